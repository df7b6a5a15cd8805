package unnamed

import android.view.MenuItem

object MenuItemHelper {

    fun checkedItemId(name: String, item: MenuItem): Int = item.itemId
}
