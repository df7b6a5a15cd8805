/*
 * Tests a popup that shows the battery level and charging state. battery() sets the BatteryManager
 * shadow's remaining charge time and sends a sticky ACTION_BATTERY_CHANGED broadcast, so the popup
 * reads the last state when it launches and updates while it is open.
 */
package com.oh.app.module.smartday.screen

import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.view.View
import android.widget.TextView
import com.oh.app.R
import com.oh.app.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BatteryAlertTest {

    private val app = RuntimeEnvironment.getApplication()
    private val batteryManager = shadowOf(app.getSystemService(Context.BATTERY_SERVICE) as BatteryManager)

    /**
     * The level is out of a scale of 100, so it reads as a percent; minutes are turned into the
     * milliseconds that setChargeTimeRemaining takes.
     */
    private fun battery(level: Int, status: Int, minutesToFull: Long) {
        batteryManager.setChargeTimeRemaining(minutesToFull * 60_000)
        // Sticky, so a receiver registered after the send still gets the last state, as the popup
        // built afterwards does.
        @Suppress("DEPRECATION")
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, level)
            .putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
            .putExtra(BatteryManager.EXTRA_STATUS, status))
        // Runs the main looper so any registered receiver handles the broadcast before the
        // assertions.
        idle()
    }

    @Test
    fun popupShowsTheBatteryLevelAndChargingStateFromTheBroadcast() {
        battery(57, BatteryManager.BATTERY_STATUS_CHARGING, 95)
        val popup = Robolectric.buildActivity(KingDay2Activity::class.java).setup().get()
        val level = popup.findViewById<TextView>(R.id.battery_level_label)
        val charge = popup.findViewById<TextView>(R.id.charge_desc_label)
        assertEquals("Current battery level 57%", level.text.toString())
        // 95 minutes is shown as 1 h 35 min.
        assertEquals("Current battery: 1 h 35 min", charge.text.toString())

        battery(96, BatteryManager.BATTERY_STATUS_CHARGING, 12)
        assertEquals("Current battery level 96%", level.text.toString())
        // Under an hour, 12 minutes shows minutes only.
        assertEquals("Current battery: 12 min", charge.text.toString())

        battery(100, BatteryManager.BATTERY_STATUS_FULL, 0)
        assertEquals("Current battery level 100%", level.text.toString())
        // STATUS_FULL shows full, with the charge time at 0.
        assertEquals("Current battery: full", charge.text.toString())

        popup.findViewById<View>(R.id.close_image_view).performClick()
        assertTrue(popup.isFinishing)
    }
}
