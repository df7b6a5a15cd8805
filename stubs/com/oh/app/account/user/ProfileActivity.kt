package com.oh.app.account.user

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.oh.app.R

// Stands in for the account system's profile screen: no one is signed in, so it has no profile to show.
class ProfileActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.account_profile_unavailable) })
    }

    companion object {
        val launcher = ScreenLauncher(ProfileActivity::class.java)
    }
}
