package com.oh.app.enter

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.oh.app.R
import com.oh.app.common.OhAppCompatActivity
import com.oh.app.main.MainActivity

// The launcher: the splash picture, then the main screen.
class EnterActivity : OhAppCompatActivity() {

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enter)
        handler.postDelayed({ enter() }, SPLASH_MILLIS)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    // A main screen that sent the user here first hears that the splash is over; else the main screen is started.
    private fun enter() {
        val main = MainActivity.activity?.get()
        if (main != null && !main.isFinishing && !main.isDestroyed) {
            sendBroadcast(Intent(ACTION_ENTER_FINISHED).setPackage(packageName))
        } else {
            startActivity(Intent(this, MainActivity::class.java)
                .putExtra(MainActivity.EXTRA_FROM_ENTER, true)
                .putExtra(MainActivity.EXTRA_SHOW_ENTER, true))
        }
        finish()
        overridePendingTransition(0, 0)
    }

    companion object {
        const val ACTION_ENTER_FINISHED = "com.oh.app.action.ENTER_FINISHED"
        private const val SPLASH_MILLIS = 1000L
    }
}
