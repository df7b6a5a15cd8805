/*
 * Runs a full-screen activity base that can appear over the lock screen, keeps at most one live
 * instance through a shared static reference, and closes itself when a matching broadcast arrives.
 * onCreate finishes any earlier instance, reads the index extra and, unless DeviceState reports a
 * special ROM or device, shows over the keyguard, dismisses a non-secure keyguard and draws under
 * a transparent status bar. closeAndBroadcast finishes the screen, starts KeyguardDismissActivity
 * for a locked secure keyguard, and broadcasts ACTION_CLOSE with the index inside the app's
 * package.
 */
package com.oh.app.smartlock

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.oh.app.common.KeyguardDismissActivity
import com.oh.framework.app.base.BaseAppCompatActivity
import unnamed.DeviceState
import unnamed.KeyguardDismissCallback
import unnamed.StringDecoder

abstract class BaseZodiacActivity : BaseAppCompatActivity(){

    /**
     * Set from EXTRA_INDEX; becomes 1 when the intent lacks that extra and keeps its old value
     * only when the intent is null.
     */
    var index: Int = 0
    /**
     * True between onResume and onPause.
     */
    @JvmField
    var isResumed: Boolean = false



    companion object {
        @JvmField
        val LABEL: String = StringDecoder.decode("")

        init {
            StringDecoder.decode("")
            StringDecoder.decode("")
        }

        @JvmField
        val EXTRA_INDEX: String = StringDecoder.decode("")

        @JvmField
        val ACTION_CLOSE: String = StringDecoder.decode("")

        init {
            StringDecoder.decode("")
        }

        /**
         * Most recently created instance; onDestroy clears it only when it still points to the
         * instance being destroyed, so a newer instance is not lost.
         */
        @JvmField
        var currentActivity: BaseZodiacActivity? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Finishing the earlier instance first keeps at most one of these screens open across
        // subclasses.
        currentActivity?.let{activity ->
            if(!activity.isFinishing){
                activity.finish()
            }
        }
        currentActivity = this


        index = intent?.getIntExtra(EXTRA_INDEX, 1) ?: index

        StringDecoder.decode("")
        if (!DeviceState.isSpecialRom() && !DeviceState.isSpecialDevice()) {
            // If isKeyguardSecure throws, the keyguard counts as not secure, so dismissal is then
            // requested.
            val keyguardManager = getSystemService(StringDecoder.decode("")) as KeyguardManager?
            val keyguardSecure = keyguardManager?.let {
                try {
                    it.isKeyguardSecure
                } catch (throwable: Throwable) {

                    false
                }
            } ?: false
            // setShowWhenLocked exists from API 27; older releases use the window flag instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true)
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            }

            // A secure keyguard needs the user to unlock it, so only a non-secure one is dismissed
            // here; requestDismissKeyguard exists from API 26.
            if(!keyguardSecure) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    keyguardManager?.requestDismissKeyguard(this, KeyguardDismissCallback())
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
                }
            }

            val decorView = window.decorView

            // These layout flags let content draw behind the status bar, which is then made
            // transparent.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

            window.statusBarColor = Color.TRANSPARENT
        }

        // Registered once per onCreate and removed in onDestroy, so each instance holds exactly
        // one registration.
        registerReceiver(closeReceiver, IntentFilter(StringDecoder.decode("")))
    }

    override fun onDestroy() {
        super.onDestroy()

        StringDecoder.decode("")
        unregisterReceiver(closeReceiver)
        if (currentActivity === this) currentActivity = null
    }

    /**
     * Empty on purpose in effect: the back key never closes this screen.
     */
    override fun onBackPressed() {
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A relaunch into the existing instance updates the index the same way onCreate does.
        index = intent?.getIntExtra(EXTRA_INDEX, 1) ?: index
    }

    override fun onPause() {
        super.onPause()

        StringDecoder.decode("")
        isResumed = false
    }

    override fun onResume() {
        super.onResume()

        StringDecoder.decode("")
        isResumed = true
    }

    override fun onStart() {
        super.onStart()

        StringDecoder.decode("")
    }

    override fun onStop() {
        super.onStop()

        StringDecoder.decode("")
    }

    fun closeAndBroadcast() {
        // Makes repeat calls, such as the receiver firing after a manual close, do nothing, so one
        // close broadcast goes out per instance.
        if (isFinishing) {

            return
        }
        finish()
        overridePendingTransition(R.anim.smart_lock_enter, R.anim.smart_lock_exit)

        if(!DeviceState.isSpecialDevice() && !DeviceState.isSpecialRom()) {
            val keyguardManager = getSystemService(StringDecoder.decode("")) as KeyguardManager?
            if(keyguardManager != null && keyguardManager.isKeyguardLocked && keyguardManager.isKeyguardSecure) {
                val intent = Intent(this, KeyguardDismissActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                or Intent.FLAG_ACTIVITY_NEW_TASK
                                or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                try {
                    startActivity(intent)
                } catch (e: Exception) { }
            }
        }

        // setPackage limits delivery to receivers inside this app.
        val intent = Intent(ACTION_CLOSE)
                .putExtra(EXTRA_INDEX, index)
                .setPackage(packageName)

        sendBroadcast(intent)
    }

    val closeReceiver: BroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Intents without an action are ignored.
            val action = intent?.action ?: return

            if (StringDecoder.decode("") != action) {
                return
            }

            // Closing happens only when both the action and this string extra equal their decoded
            // constants.
            val name = intent.getStringExtra(StringDecoder.decode(""))
            if (StringDecoder.decode("") != name) {
                return
            }

            StringDecoder.decode("")
            StringDecoder.decode("")
            closeAndBroadcast()
        }

    }

}
