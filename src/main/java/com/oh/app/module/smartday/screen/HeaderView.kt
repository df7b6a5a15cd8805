/*
 * Shows a header with the battery percentage and a level gauge, a formatted date/time line, and
 * the current weather with an air-quality reading. At construction it inflates its layout,
 * connects to the battery monitor, asks the battery service once whether the device has a battery,
 * registers a listener, and fills in battery, time and weather. The saved hasBattery flag decides
 * whether the gauge is shown and whether animateVisibility runs. The companion's static helpers
 * take the view as an argument and pass level and time-tick updates on to the instance methods.
 */
package com.oh.app.module.smartday.screen

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.RemoteException
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.oh.app.R
import com.oh.app.module.smartday.view.BatteryLevelView
import com.oh.app.repositories.OhWeather
import com.oh.batterymonitor.OhBatteryMonitor
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import unnamed.AnimationEndListener
import unnamed.AqiLevelResolver
import unnamed.BatteryListener
import unnamed.RegionManager
import unnamed.StringDecoder

class HeaderView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    val containerView: View
    val batteryLabel: TextView
    val batteryView: BatteryLevelView
    val descLabel: TextView
    /**
     * The pattern comes from StringDecoder and uses the default locale; updateTime formats a fresh
     * Date with it on every call.
     */
    val dateFormat = SimpleDateFormat(StringDecoder.decode(""), Locale.getDefault())
    val weatherIcon: AppCompatImageView
    val weatherLabel: TextView
    val flagLabel1: TextView
    val flagLabel2: TextView
    /**
     * Built with this view and registered with the monitor in init.
     */
    val batteryListener = BatteryListener(this)

    var timer: Timer? = null
    /**
     * Set only in init; it stays false when the service is null or the remote call throws.
     */
    var hasBattery = false
    var pendingState = false
    var isReleased = false

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.smart_locker_header_view, this, true)

        containerView = root.findViewById(R.id.container_view)
        batteryLabel = root.findViewById(R.id.battery_level_label)
        batteryView = root.findViewById(R.id.battery_view)
        descLabel = root.findViewById(R.id.desc_label)
        weatherIcon = root.findViewById(R.id.weather_icon)
        weatherLabel = root.findViewById(R.id.weather_label)
        flagLabel1 = root.findViewById(R.id.flag_label_1)
        flagLabel2 = root.findViewById(R.id.flag_label_2)

        // connect runs before batteryService is read, so the hasBattery check below sees whatever
        // the monitor holds after connecting.
        OhBatteryMonitor.instance.connect()
        hasBattery = try {
            OhBatteryMonitor.batteryService?.hasBattery() ?: false
        } catch (e: RemoteException) {
            e.printStackTrace()
            false
        }

        OhBatteryMonitor.instance.addListener(batteryListener)

        // Fills battery, time and weather once, so the header has content before any listener
        // callback.
        refreshStatus()
        updateWeather()
    }

    @SuppressLint("")
    fun updateTime() {
        descLabel.text = dateFormat.format(Date())
    }

    @SuppressLint("")
    fun updateWeather() {
        // Falls back from the current region to the default region; if neither exists, the weather
        // views keep their earlier content.
        val region = RegionManager.instance.currentRegion() ?: RegionManager.instance.defaultRegion() ?: return
        val weather = OhWeather.instance.getWeather(region.id) ?: return
        val condition = weather.current?.condition
        val temperature = weather.current?.temperature
        // A missing condition uses the fallback weather icon.
        weatherIcon.setImageResource(condition?.iconRes ?: R.drawable.weather_icon_unknow)
        weatherLabel.text = "${condition?.description ?: ""} $temperature${StringDecoder.decode("")}"
        weatherLabel.visibility = View.VISIBLE
        // The flag container is looked up by id on each call, not kept in a field.
        findViewById<ViewGroup>(R.id.flag_container).visibility = View.VISIBLE
        // flagLabel2 shows the raw AQI value and flagLabel1 shows the resolver's level text for
        // that same value.
        val aqi = weather.airQuality.current.value
        flagLabel2.text = aqi
        flagLabel1.text = AqiLevelResolver.instance.resolve(aqi)
    }

    fun setBatteryPercent(percent: Int) {
        // The percent text is set even with no battery; only the gauge is hidden, and GONE means
        // it takes no layout space.
        batteryLabel.text = context.getString(R.string.smart_locker_battery_level_percent, percent)
        if (hasBattery) {
            batteryView.visibility = View.VISIBLE
            batteryView.setPercent(percent)
        } else {
            batteryView.visibility = View.GONE
        }
    }

    fun refreshStatus() {
        setBatteryPercent(OhBatteryMonitor.instance.getBatteryLevel())
        updateTime()
    }

    companion object {
        @JvmField
        val PLACEHOLDER_TEXT = StringDecoder.decode("")

        // Fades the container out when the battery state changes.
        @JvmStatic
        fun animateVisibility(headerView: HeaderView, show: Boolean) {
            // This only animates when the requested state differs from hasBattery, e.g. hasBattery
            // false and show true; equal values return at once.
            if (headerView.hasBattery == show) {
                return
            }
            // Runs 300 ms from 1 to 0 on containerView, and AnimationEndListener receives the view
            // and the requested state for the end step.
            ObjectAnimator.ofFloat(headerView.containerView, StringDecoder.decode(""), 1f, 0f)
                    .apply {
                        duration = 300
                        addListener(AnimationEndListener(headerView, show))
                    }
                    .start()
        }

        @JvmStatic
        fun onBatteryLevelChanged(headerView: HeaderView, level: Int) {
            // Only the text and the gauge value change here; the gauge's visibility still follows
            // hasBattery.
            headerView.setBatteryPercent(level)
        }

        @JvmStatic
        fun onTimeTick(headerView: HeaderView) {
            // descLabel changes only when updateTime runs, through here, refreshStatus or init.
            headerView.updateTime()
        }
    }

}
