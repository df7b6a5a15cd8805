/*
 * Thin formatting and logging helpers; log writes value.toString() at debug level, so a null value
 * logs as the text null.
 */
package unnamed

import android.content.Context
import android.util.Log

object NullSafety {

    // A legend marker's text: the value and its level.
    fun formatLevel(value: String, level: String): String = "$value $level"

    fun log(tag: String, value: Any?) {
        Log.d(tag, value.toString())
    }

    // Its one caller passes a hidden string (ToggleManager.kt:89), so what it did can't be told: it is logged.
    fun apply(context: Context, text: String) {
        Log.d(context.packageName, text)
    }
}
