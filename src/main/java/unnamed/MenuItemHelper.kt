/*
 * Stateless helpers: the five item-id accessors all return item.itemId and ignore name, and the
 * rest wrap float parsing, string building, logging and a guarded service start.
 */
package unnamed

import android.app.Service
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.MenuItem

object MenuItemHelper {

    fun checkedItemId(name: String, item: MenuItem): Int = item.itemId

    fun resolveId(name: String, item: MenuItem): Int = item.itemId

    fun itemIdOf(name: String, item: MenuItem): Int = item.itemId

    fun getItemId(name: String, item: MenuItem): Int = item.itemId

    fun itemId(name: String, item: MenuItem): Int = item.itemId

    // The number a value string holds, null when it holds none.
    fun parseValue(name: String, value: String, text: String): Float? = text.toFloatOrNull()

    /**
     * The caller's builder keeps everything appended, and the result includes any earlier
     * contents; a null value appends the text null.
     */
    fun appendAndBuild(builder: StringBuilder, value: Any?, suffix: Char): String =
        builder.append(value).append(suffix).toString()

    fun logError(tag: String, message: String, error: Throwable) {
        Log.e(tag, message, error)
    }

    // Starts a keep-alive service, marked as asked for by the app; a start Android refuses is logged.
    fun startService(context: Context, service: Class<out Service>, extraKey: String, starter: Context) {
        try {
            // context builds the Intent while starter issues the start; the extra is put as true
            // under the caller's key.
            starter.startService(Intent(context, service).putExtra(extraKey, true))
        } catch (e: Exception) {
            Log.w(service.simpleName, e)
        }
    }
}
