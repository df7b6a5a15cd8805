package unnamed

import android.util.Log
import android.view.MenuItem

object MenuItemHelper {

    fun checkedItemId(name: String, item: MenuItem): Int = item.itemId

    fun logError(tag: String, message: String, error: Throwable) {
        Log.e(tag, message, error)
    }
}
