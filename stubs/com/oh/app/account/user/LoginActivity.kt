package com.oh.app.account.user

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.oh.app.R

// Stands in for the account system's sign-in screen: sign-in is not rebuilt, so it only says so.
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.account_login_unavailable) })
    }

    companion object {
        val launcher = ScreenLauncher(LoginActivity::class.java)
    }
}
