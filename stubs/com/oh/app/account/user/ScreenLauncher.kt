package com.oh.app.account.user

import android.app.Activity
import android.content.Context
import android.content.Intent

// Stands in for the account system's screen launchers: opens the screen by its explicit Intent.
class ScreenLauncher(private val screen: Class<out Activity>) {

    fun startActivity(context: Context) {
        val intent = Intent(context, screen)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
