package unnamed

import android.util.Log
import android.view.MenuItem

object MenuItemHelper {

    fun checkedItemId(name: String, item: MenuItem): Int = item.itemId

    fun resolveId(name: String, item: MenuItem): Int = item.itemId

    fun itemIdOf(name: String, item: MenuItem): Int = item.itemId

    fun getItemId(name: String, item: MenuItem): Int = item.itemId

    // The number a value string holds, null when it holds none.
    fun parseValue(name: String, value: String, text: String): Float? = text.toFloatOrNull()

    fun logError(tag: String, message: String, error: Throwable) {
        Log.e(tag, message, error)
    }
}
