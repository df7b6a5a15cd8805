/*
 * Tests the share poster screen. It reads a cached realtime weather payload stored under
 * realtimeDataKeyPrefix plus the id of the region passed as EXTRA_REGION. The poster starts on the
 * first daily forecast and switches to the second when the tomorrow row is tapped, and the AQI
 * label pairs a number with a grade word. The save and share rows are then pressed to show how far
 * each gets here.
 */
package com.oh.app.module.share

import android.content.Intent
import android.view.View
import com.oh.app.R
import com.oh.app.repositories.region.Region
import com.oh.app.repositories.request.RequestManager
import com.oh.app.text
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.KeyValueStore
import unnamed.WeChatApiHolder

@RunWith(RobolectricTestRunner::class)
class ShareScreenTest {

    private val app = RuntimeEnvironment.getApplication()

    // The date pattern is hidden (ShareActivity.kt:59), so the poster's date is empty; the save permission's name
    // (:132) and WeChat's package name (:234) are hidden, so saving and the WeChat share stop there.
    @Test
    fun posterShowsTodayThenTomorrowAndSaveAndWeChatStopAtTheirHiddenNames() {
        val region = Region("110101", "Dongcheng", "", 0, "")
        // Key is the prefix plus 110101. Today's AQI comes from airQuality.current and tomorrow's
        // from the first infos entry.
        KeyValueStore[RequestManager.cacheName].putString(RequestManager.realtimeDataKeyPrefix + region.id,
            """{"current":{"temperature":"20","condition":{"description":"Cloudy"}},
            "dailyForecasts":[{"highTemp":"25","lowTemp":"16","weather":{"description":"Cloudy"}},
            {"highTemp":"22","lowTemp":"14","weather":{"description":"Light rain"}}],
            "airQuality":{"current":{"value":"42"},"infos":[{"aqiValue":"120"}]}}""")
        val screen = Robolectric.buildActivity(ShareActivity::class.java,
            Intent(app, ShareActivity::class.java).putExtra(ShareActivity.EXTRA_REGION, region)).setup().get()

        assertEquals("Cloudy", screen.text(R.id.share_weather_title))
        // High then low: 25 and 16 from the first forecast.
        assertEquals("25~16°", screen.text(R.id.share_temperature_label))
        assertEquals("", screen.text(R.id.share_date_label))
        assertEquals("Dongcheng", screen.text(R.id.share_region_label))
        // 42 is graded 优 here and 120 is graded 轻度 after the switch.
        assertEquals("42 优", screen.text(R.id.share_aqi_label))

        screen.findViewById<View>(R.id.share_tomorrow_layout).performClick()
        // Tapping shows the tomorrow underline.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.share_tomorrow_bottom_view).visibility)
        assertEquals("Light rain", screen.text(R.id.share_weather_title))
        assertEquals("22~14°", screen.text(R.id.share_temperature_label))
        assertEquals("120 轻度", screen.text(R.id.share_aqi_label))

        screen.findViewById<View>(R.id.share_download_layout).performClick()
        // Saving asks for exactly one permission before writing anything.
        assertArrayEquals(arrayOf(""), shadowOf(screen).lastRequestedPermission.requestedPermissions)
        // Drains any started activity, so the null check after the share click sees only what that
        // click starts.
        shadowOf(screen).nextStartedActivity
        // The download label keeps its resource text, since nothing was saved.
        assertEquals(app.getString(R.string.share_download), screen.text(R.id.tv_download))

        val weChat = screen.findViewById<View>(R.id.share_wx_layout)
        assertEquals(View.VISIBLE, weChat.visibility)
        weChat.performClick()
        assertEquals("", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(screen).nextStartedActivity)
        // The share row is visible, but the click starts nothing and WeChatApiHolder's api reports
        // the app as not installed.
        assertFalse(WeChatApiHolder.api!!.isWXAppInstalled)
    }
}
