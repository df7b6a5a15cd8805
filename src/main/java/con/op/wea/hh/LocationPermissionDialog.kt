/*
 * Builds a two-button AlertDialog that reports the user's choice to one callback; the caller shows
 * it.
 */
package con.op.wea.hh

import android.app.Activity
import android.app.Dialog
import androidx.appcompat.app.AlertDialog
import com.oh.app.R

// Asks whether the app may use the location; the callback hears the dialog and the answer.
object LocationPermissionDialog {

    fun create(activity: Activity, callback: (Dialog, Boolean) -> Unit): Dialog {
        // The dialog is declared before it is assigned so the button lambdas can capture it. They
        // run only on a click, after create() has set it.
        lateinit var dialog: AlertDialog
        // The dialog is not cancelable, so back presses and outside taps do nothing and only a
        // button closes it.
        dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.location_permission_title)
            .setMessage(R.string.location_permission_message)
            .setPositiveButton(R.string.location_permission_allow) { _, _ -> callback(dialog, true) }
            .setNegativeButton(R.string.location_permission_deny) { _, _ -> callback(dialog, false) }
            .setCancelable(false)
            .create()
        return dialog
    }
}
