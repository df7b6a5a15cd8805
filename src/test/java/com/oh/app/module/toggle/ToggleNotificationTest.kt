/*
 * Tests the ongoing weather notification. With the toggle stored off, ToggleStateReceiver is sent
 * a broadcast and a weather refresh posts nothing. After the toggle is turned on from the settings
 * screen, a second refresh posts notification 860001. Its RemoteViews are inflated to read the
 * region, temperature and weather line. OhAds.isNatureUser is set to false for the test and set
 * back after.
 */
package com.oh.app.module.toggle

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.oh.ad.core.OhAds
import com.oh.app.R
import com.oh.app.currentRegionHasWeather
import com.oh.app.idle
import com.oh.app.module.setting.SettingActivity
import com.oh.app.repositories.request.RequestManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.KeyValueStore
import unnamed.ToggleSettings

@RunWith(RobolectricTestRunner::class)
class ToggleNotificationTest {

    private val app = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @After
    fun organicUserAgain() {
        // Sets the flag back to true after each test, because the test below sets it to false.
        OhAds.isNatureUser = true
    }

    // The seven actions the notification is refreshed on are hidden (ToggleManager.kt:97-103), so they are all empty:
    // the weather refresh's broadcast, whose action is hidden too (RequestManager.kt:19), is the one that matches.
    private fun weatherRefreshed() {
        // Sends the broadcast, then runs the looper so any registered receiver handles it.
        RequestManager.sendWeatherUpdateBroadcast()
        idle()
    }

    @Test
    fun toggleOnPostsTheCurrentRegionsWeatherAndOffPostsNone() {
        currentRegionHasWeather(
            """{"current":{"temperature":"21","highTemp":"25","lowTemp":"16","condition":{"description":"Cloudy"}}}""")
        // Set before any toggle broadcast or refresh, so the notification code sees it.
        OhAds.isNatureUser = false

        KeyValueStore[ToggleSettings.storeName].putBoolean(ToggleSettings.key, false)
        // An explicit broadcast to ToggleStateReceiver after storing false, so it acts on the off
        // state.
        app.sendBroadcast(Intent(app, ToggleStateReceiver::class.java))
        idle()
        weatherRefreshed()
        assertEquals(0, notifications.size())

        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Turns the toggle on through its row, as in the settings test.
        settings.findViewById<View>(R.id.toggle_touch_view).performClick()
        idle()
        weatherRefreshed()
        // RemoteViews.apply inflates the content view into real views under a FrameLayout parent,
        // so its texts can be read.
        val shown = notifications.getNotification(860001).contentView.apply(app, FrameLayout(app))
        assertEquals("Pudong", shown.findViewById<TextView>(R.id.toggle_region_label).text.toString())
        assertEquals("21°", shown.findViewById<TextView>(R.id.toggle_temperature_label).text.toString())
        // Condition, then low~high from the current block's lowTemp 16 and highTemp 25.
        assertEquals("Cloudy 16~25°", shown.findViewById<TextView>(R.id.toggle_weather_label).text.toString())
    }
}
