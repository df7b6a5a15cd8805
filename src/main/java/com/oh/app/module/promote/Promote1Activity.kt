/*
 * Runs a three-second progress screen with an express ad while a ScanController works. onCreate
 * records each showing in the key-value store, takes over any controller still in
 * ScanController.pending, and drives a 0 to 100 ValueAnimator that updates the button label and
 * slides its background in. A controller result opens Promote2Activity and a close finishes the
 * screen. The screen also closes itself after 30 seconds, and 8 seconds after showLottieAnimation
 * runs. onDestroy cancels the controller's task and clears its result.
 */
package com.oh.app.module.promote

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.app.R
import com.oh.app.databinding.ActivityPromote1Binding
import com.oh.framework.app.base.BaseAppCompatActivity
import com.oh.framework.app.base.BaseApplication
import unnamed.EventLogger
import unnamed.KeyValueStore
import unnamed.Promote1AdListener
import unnamed.PromoteAnimatorListener
import unnamed.ScanController
import unnamed.ScreenMetrics
import unnamed.ScreenStateListener
import unnamed.StatusBarHelper
import unnamed.StringDecoder

class Promote1Activity : BaseAppCompatActivity(), ScreenStateListener {
    /**
     * Passing 0, 0 removes the exit animation, so the screen closes with no transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    companion object {
        @JvmField
        val TAG = StringDecoder.decode("")
    }

    override fun onBackPressed() {
        // Back navigation is ignored on this screen
    }

    lateinit var binding: ActivityPromote1Binding
    lateinit var scanController: ScanController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPromote1Binding.inflate(layoutInflater).apply {
            setContentView(root)
        }
        StatusBarHelper.forActivity(this).apply {
            setup()
        }
        // Stamps this showing's time and increments the show count, which starts from 0 when
        // nothing is stored yet.
        KeyValueStore[PromoteManager.storeName].run {
            putLong(PromoteManager.lastShownKey, System.currentTimeMillis())
            putInt(PromoteManager.countKey, getInt(PromoteManager.countKey, 0) + 1)
        }
        // Reuse a pending controller only if it still holds a task or a result
        scanController = ScanController.pending.also {
            // Pending is cleared before the check, so a controller rejected by takeIf is dropped
            // rather than left for a later screen.
            ScanController.pending = null
        }?.takeIf {
            it.task != null || it.result != null
        } ?: ScanController(this, null)
        scanController.listener = object : ScanController.Listener {
            override fun onResult() = this@Promote1Activity.openResultPage()
            override fun onClose() = this@Promote1Activity.finish()
        }
        scanController.start()
        binding.closeView.setOnClickListener {
            EventLogger.track(
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode("")
            )
            finish()
        }
        val expressAdView = OhExpressAdView(this, StringDecoder.decode(""))
        expressAdView.setExpressAdViewListener(Promote1AdListener(this))
        binding.adContainerLayout.addView(expressAdView)
        ValueAnimator.ofInt(0, 100).apply {
            // Screen width is cached on first use
            if (ScreenMetrics.width == null) {
                ScreenMetrics.width = BaseApplication.getContext().resources.displayMetrics.widthPixels
            }
            val buttonWidth = ScreenMetrics.width!!.toFloat()
            binding.buttonBgView.translationX = -buttonWidth
            addUpdateListener {
                val progress = it.animatedValue as Int
                binding.actionButton.text = getString(
                    R.string.promote_scanning_button, progress
                )
                // At fraction 0 the offset is the full negative width and at fraction 1 it is 0;
                // on a 1080 px screen, halfway gives -540 px.
                binding.buttonBgView.translationX = (1 - it.animatedFraction) * -buttonWidth
            }
            addListener(PromoteAnimatorListener(this@Promote1Activity, expressAdView))
            duration = 3000
            start()
        }
        EventLogger.log(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""))
        EventLogger.track(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""))
        // Closes the screen after 30 seconds even if the controller never reports; the isFinishing
        // check skips a second finish if it already closed.
        binding.root.postDelayed({
            if (!isFinishing) finish()
        }, 30000)
        EventLogger.log(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""))
    }

    /**
     * The 30-second timer from onCreate keeps running, so whichever delay ends first closes the
     * screen.
     */
    fun showLottieAnimation() {
        binding.adContainerLayout.removeAllViews()
        binding.primaryContent.visibility = View.GONE
        binding.lottieView.visibility = View.VISIBLE
        binding.lottieView.playAnimation()
        binding.root.postDelayed({
            if (!isFinishing) finish()
        }, 8000)
    }

    /**
     * Finishing is posted to a later pass of the message loop, after startActivity has been
     * called.
     */
    private fun openResultPage() {
        startActivity(Intent(this, Promote2Activity::class.java))
        binding.root.post {
            if (!isFinishing) finish()
        }
    }

    /**
     * Clearing task and result means takeIf in onCreate would reject this controller even if it
     * were put back in pending.
     */
    override fun onDestroy() {
        super.onDestroy()
        scanController.task?.cancel()
        scanController.task = null
        scanController.result = null
    }
}
