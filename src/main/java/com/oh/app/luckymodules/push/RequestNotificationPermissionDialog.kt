package com.oh.app.luckymodules.push

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.oh.app.R

// Asks the user to allow notifications; its button opens the app's notification settings.
class RequestNotificationPermissionDialog(private val activity: Activity) : AlertDialog(activity) {

    init {
        setTitle(R.string.notification_permission_title)
        setMessage(activity.getString(R.string.notification_permission_message))
        setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.notification_permission_open)) { _, _ ->
            activity.startActivity(Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName))
        }
        setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.notification_permission_later)) { _, _ -> }
    }
}
