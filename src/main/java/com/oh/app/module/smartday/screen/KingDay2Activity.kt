/*
 * Shows a full-screen battery alert, possibly over the lock screen, with the battery level, the
 * estimated time left to full charge and an express ad. onCreate sets the window flags and hides
 * the app icon and name when AdPlacementHelper.check accepts the resolved channel. It then fills
 * the labels, registers a BatteryListener with OhBatteryMonitor and puts a new OhExpressAdView
 * into the ad container. Listener callbacks are posted through the handler to refresh the labels,
 * and onResume refreshes the remaining time. onDestroy unregisters the listener, destroys the ad
 * view and stops the battery service.
 */
package com.oh.app.module.smartday.screen

import android.app.KeyguardManager
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.view.View
import android.view.WindowManager
import com.oh.ad.core.OhAds
import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.app.R
import com.oh.app.ads.AdAnalytics
import com.oh.app.databinding.ActivityBatteryAlertBinding
import com.oh.batterymonitor.OhBatteryMonitor
import com.oh.framework.app.base.BaseAppCompatActivity
import unnamed.AdPlacementHelper
import unnamed.ChannelConfig
import unnamed.DeviceState
import unnamed.EventLogger
import unnamed.ExpressAdListener
import unnamed.ScreenStateListener
import unnamed.StatusBarHelper
import unnamed.StringDecoder

class KingDay2Activity : BaseAppCompatActivity(), ScreenStateListener {

    private lateinit var binding: ActivityBatteryAlertBinding

    /**
     * A Handler built with no Looper argument binds to the thread that constructs the activity, so
     * the listener's posted updates run there rather than on the caller's thread.
     */
    private val handler = Handler()
    /**
     * One instance is kept so that the object registered in onCreate is the same one removed in
     * onDestroy.
     */
    private val batteryListener = BatteryListener()
    /**
     * Stays null until onCreate creates the view; onDestroy uses it to destroy the ad.
     */
    private var expressAdView: OhExpressAdView? = null

    override fun finish() {
        super.finish()
        // Passing zero for both animations removes the exit transition, and this has to follow
        // super.finish() to apply to this close.
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityBatteryAlertBinding.inflate(layoutInflater)
        setContentView(binding.root)
        StatusBarHelper.instance.attach(this).setup()

        // The lock-screen window setup runs only when both DeviceState checks return false;
        // otherwise the window keeps its default flags.
        if (!DeviceState.instance.isKeyguardBypassed() && !DeviceState.instance.isScreenOff()) {
            // Any failure while getting the service or reading isKeyguardSecure counts as not
            // secure, so keyguard dismissal is still requested.
            val isKeyguardSecure: Boolean = try {
                (getSystemService(StringDecoder.decode("")) as KeyguardManager?)?.isKeyguardSecure ?: false
            } catch (ignore: Throwable) {
                false
            }

            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            // Dismissal is only requested for a non-secure keyguard, so a secure one still asks
            // the user to unlock after the alert.
            if (!isKeyguardSecure) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
            }
            // The stable, fullscreen layout lets content draw behind the status bar, which is made
            // transparent on the next line.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
        }

        // 没有有效渠道时回退到本地保存的渠道
        val channel = OhAds.obrarenChannel
        // A null or empty value, or one equal to the decoded string, falls back to the stored
        // channel and then to ChannelConfig.defaultChannel.
        val obrarenChannel = if (channel.isNullOrEmpty() || channel == StringDecoder.decode("")) {
            ChannelConfig.instance.getChannel(ChannelConfig.channelKey) ?: ChannelConfig.defaultChannel
        } else {
            channel
        }

        // When the check returns true, the app icon and name are removed from the layout;
        // otherwise they stay visible.
        if (AdPlacementHelper.check(
                true,
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                obrarenChannel,
                StringDecoder.decode(""),
                StringDecoder.decode(""))
        ) {
            binding.appIconImageView.visibility = View.GONE
            binding.appNameLabel.visibility = View.GONE
        }

        // Sets the level once from the current reading; later values arrive through
        // BatteryListener.onBatteryLevelUpdated.
        binding.batteryLevelLabel.text = getString(R.string.battery_alert_current_battery_level, OhBatteryMonitor.getBatteryLevel())
        binding.closeImageView.setOnClickListener(::onCloseClicked)

        // Shows an estimate right away. The listener is registered before requestChargingStatus,
        // so anything reported through it reaches this activity.
        updateRemainingTime(OhBatteryMonitor.getBatteryRemainingTimeInMin())
        OhBatteryMonitor.addBatteryLevelListener(batteryListener)
        OhBatteryMonitor.requestChargingStatus()

        val adContainer = binding.adContainer

        // The start event is sent before the ad view exists, and the same AdAnalytics object goes
        // to ExpressAdListener to report later ad events.
        val adAnalytics = AdAnalytics(StringDecoder.decode(""), StringDecoder.decode(""))
        adAnalytics.sendStart()
        val expressAdView = OhExpressAdView(this, StringDecoder.decode(""))
        this.expressAdView = expressAdView
        expressAdView.setExpressAdViewListener(ExpressAdListener(adAnalytics))
        // Clears the container so only this ad view is in it.
        adContainer.removeAllViews()
        adContainer.addView(expressAdView)

        EventLogger.log(StringDecoder.decode(""), null)
        EventLogger.log(StringDecoder.decode(""), null)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Removing the listener first stops the monitor from calling into this activity while its
        // views are being torn down.
        OhBatteryMonitor.removeBatteryLevelListener(batteryListener)

        expressAdView?.destroy()

        OhBatteryMonitor.release()
        val batteryService = OhBatteryMonitor.batteryService
        if (batteryService != null) {
            try {
                // A RemoteException from stop is printed and swallowed, so destruction finishes
                // either way.
                batteryService.stop()
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Bound to the close icon by method reference in onCreate.
     */
    fun onCloseClicked(view: View) {
        finish()
    }

    /**
     * An inner class, so its callbacks can reach the activity's handler and binding.
     */
    private inner class BatteryListener : OhBatteryMonitor.OnBatteryLevelListener {

        /**
         * Charging-type changes and charge-complete events are ignored here.
         */
        override fun onBatteryChargingStatusChanged(chargingType: Int) {
            // no opt
        }

        override fun onBatteryCharged(lastChargingTimestamp: Int) {
            // no opt
        }

        /**
         * Posting through the handler moves the label update onto the handler's thread, whatever
         * thread the monitor calls from.
         */
        override fun onBatteryLevelUpdated(batteryChargingType: Int, batteryLevel: Int) {
            handler.post {
                showBatteryLevel(this@KingDay2Activity, batteryLevel)
            }
        }

        override fun onBatteryRemainingTimeUpdated(remainingTimeInMin: Int) {
            handler.post {
                postRemainingTime(this@KingDay2Activity, remainingTimeInMin)
            }
        }

        private fun postRemainingTime(activity: KingDay2Activity, remainingTimeInMin: Int) {
            activity.updateRemainingTime(remainingTimeInMin)
        }

        private fun showBatteryLevel(activity: KingDay2Activity, batteryLevel: Int) {
            activity.binding.batteryLevelLabel.text = activity.resources.getString(R.string.battery_alert_current_battery_level, batteryLevel)
        }
    }

    override fun onResume() {
        super.onResume()

        updateRemainingTime(OhBatteryMonitor.getBatteryRemainingTimeInMin())
    }

    /**
     * 传入到充满电的剩余分钟数
     */
    private fun updateRemainingTime(remainingTimeInMin: Int) {
        // For 125 minutes the label shows 2 hours and 5 minutes. For exactly 60 it uses the
        // minutes-only text. Zero or a negative value shows the full-battery text.
        binding.chargeDescLabel.text =
            when {
                remainingTimeInMin > 60 -> getString(R.string.battery_alert_current_battery_hour_and_minutes,
                    remainingTimeInMin / 60,
                    remainingTimeInMin % 60)
                remainingTimeInMin > 0 -> getString(R.string.battery_alert_current_battery_minutes, remainingTimeInMin)
                else -> getString(R.string.battery_alert_current_battery_full)
            }
    }
}
