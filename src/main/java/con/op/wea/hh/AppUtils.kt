/*
 * Adjusts an Intent before it starts a screen. A non-Activity context, such as the Application,
 * needs FLAG_ACTIVITY_NEW_TASK, or the start fails.
 */
package con.op.wea.hh

import android.app.Activity
import android.content.Context
import android.content.Intent

object AppUtils {

    // A screen started from outside an activity needs a task of its own.
    fun prepareIntent(intent: Intent, context: Context) {
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
}
