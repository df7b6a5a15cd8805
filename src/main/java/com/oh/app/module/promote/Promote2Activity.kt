/*
 * Shows the page opened by Promote1Activity after a result. It sets a title built from a random
 * number, loads an express ad, and wires two buttons that each log an event and then close the
 * screen. Back presses are ignored, so those buttons are the only way out.
 */
package com.oh.app.module.promote

import android.os.Bundle
import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.app.R
import com.oh.app.databinding.ActivityPromote2Binding
import com.oh.framework.app.base.BaseAppCompatActivity
import java.util.Random
import unnamed.EventLogger
import unnamed.Promote2AdListener
import unnamed.ScreenStateListener
import unnamed.StatusBarHelper
import unnamed.StringDecoder

class Promote2Activity : BaseAppCompatActivity(), ScreenStateListener {
    /**
     * Passing 0, 0 after super.finish() removes the closing animation.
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

    lateinit var binding: ActivityPromote2Binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPromote2Binding.inflate(layoutInflater).apply {
            setContentView(root)
        }
        StatusBarHelper.forActivity(this).apply {
            setup()
        }
        // nextInt(31) gives 0 to 30, so the title number falls in 30 to 60 inclusive; for example,
        // a draw of 12 yields 42. A new number is drawn on every onCreate.
        binding.titleLabel.text = getString(
            R.string.promote_result_title, Random().nextInt(31) + 30
        )
        binding.actionButton.setOnClickListener {
            EventLogger.track(
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode("")
            )
            finish()
        }
        binding.closeView.setOnClickListener {
            EventLogger.track(
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode("")
            )
            finish()
        }
        val expressAdView = OhExpressAdView(this, StringDecoder.decode(""))
        expressAdView.setExpressAdViewListener(Promote2AdListener(this))
        binding.adContainerLayout.addView(expressAdView)
        EventLogger.log(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""))
        EventLogger.track(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""))
    }

}
