package unnamed

import android.view.MenuItem

object MenuItemHelper {

    fun checkedItemId(name: String, item: MenuItem): Int = item.itemId

    fun getItemId(name: String, item: MenuItem): Int = item.itemId
}
