/*
 * Handles the answer to a permission dialog. The dialog is always dismissed, and a negative answer
 * does nothing more. On a positive answer it asks for the permission again with request code 1002,
 * unless on API 23+ the system would no longer show a rationale; in that case it opens a settings
 * screen and shows a long toast.
 */
package com.oh.app.module.location

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.core.app.ActivityCompat
import unnamed.MenuItemHelper
import unnamed.LocationHelper
import unnamed.StringDecoder

class NeedPermissionDialogCallback(private val helper: LocationHelper) : (Dialog, Boolean)->Unit {
    override fun invoke(dialog: Dialog, positive: Boolean) {
        helper.activity.dismissDialog(dialog)
        if (positive) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !helper.activity.shouldShowRequestPermissionRationale(StringDecoder.decode(""))) {
                try {
                    val intent = Intent(StringDecoder.decode(""))
                    helper.activity.startActivity(intent)
                } catch (e: Throwable) {
                    // Fallback when the first intent cannot start: the intent's data is a Uri
                    // built from this app's package name, and it is started with
                    // FLAG_ACTIVITY_NEW_TASK.
                    try {
                        val intent = Intent()
                        intent.action = StringDecoder.decode("")
                        intent.data = Uri.fromParts(StringDecoder.decode(""), helper.activity.packageName, null)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        helper.activity.startActivity(intent)
                    } catch (thr: Throwable) {
                        MenuItemHelper.logError("", "", thr)
                    }
                }
                // Shown even when both intents failed to start.
                Toast.makeText(helper.activity, StringDecoder.decode(""), Toast.LENGTH_LONG).show()
            } else {
                // The result comes back to the activity with request code 1002.
                ActivityCompat.requestPermissions(helper.activity, arrayOf(StringDecoder.decode("")), 1002)
            }
        }
    }

}
