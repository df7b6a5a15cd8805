/*
 * Turns each click in the exit dialog into one call of the shared callback. The call passes the
 * dialog and whether to leave, so the caller decides what happens to both.
 */
package con.op.wea.hh

import android.app.Dialog
import android.view.View

// The exit dialog's buttons: the first action button leaves the app, the close view and the second one stay.
object HomeBackAlert {

    fun onCloseClick(callback: (Dialog, Boolean) -> Unit, dialog: Dialog, view: View) = callback(dialog, false)

    fun onActionButton1Click(callback: (Dialog, Boolean) -> Unit, dialog: Dialog, view: View) = callback(dialog, true)

    fun onActionButton2Click(callback: (Dialog, Boolean) -> Unit, dialog: Dialog, view: View) = callback(dialog, false)
}
