/*
 * Robolectric tests for extreme-weather alarms. Alarms are written into the request cache for a
 * selected region, with ages relative to now. ExtremeDayActivity is then created, and
 * ExtremeDayView is built to see whether it holds an ExtremeDayCardView.
 * ExtremeDayFeature.isEnabled is shared static state that the card test switches on and off.
 */
package com.oh.app.module.extremeday

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.text.format.DateUtils
import android.widget.TextView
import com.oh.app.R
import com.oh.app.repositories.region.Region
import com.oh.app.repositories.request.RequestManager
import com.oh.app.selectOnlyRegion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.ExtremeDayCardView
import unnamed.ExtremeDayFeature
import unnamed.KeyValueStore

@RunWith(RobolectricTestRunner::class)
class ExtremeDayTest {

    private val app = RuntimeEnvironment.getApplication()
    private val hour = DateUtils.HOUR_IN_MILLIS

    private fun storeAlarms(regionId: String, vararg alarms: Pair<String, Long>) {
        // Each alarm's updateTime is the current time minus its age in milliseconds, so ages such
        // as hour or 30 * hour set how old it looks.
        val json = alarms.joinToString(",") { (title, age) ->
            """{"type":"Rainstorm","level":"","title":"$title","content":"$title text",
               "updateTime":${System.currentTimeMillis() - age}}"""
        }
        KeyValueStore[RequestManager.cacheName].putString(RequestManager.alarmDataKeyPrefix + regionId,
            """{"alarms":[$json]}""")
    }

    private fun selectRegion(): Region {
        val region = Region("310115", "Pudong", "Lujiazui", 0, "Shanghai,Shanghai,Pudong")
        selectOnlyRegion(region)
        return region
    }

    @Test
    fun alarmScreenStartedWithARegionStopsAtItsHiddenExtraKeys() {
        val region = selectRegion()
        storeAlarms(region.id, "Rainstorm blue alert" to hour, "Gale yellow alert" to hour)
        val intent = Intent(app, ExtremeDayActivity::class.java).putExtra(ExtremeDayActivity.REGION_EXTRA, region)
        val error = assertThrows(ClassCastException::class.java) {
            Robolectric.buildActivity(ExtremeDayActivity::class.java, intent).create()
        }
        assertTrue("AlarmData" in error.message!!)
    }

    @Test
    fun extremeDayCardShowsForFreshUndismissedAlarmsWithTheFeatureOnAndNoWidgetPlaced() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A new ExtremeDayView is built on every call, so each check sees the state at that
        // moment. The card is the view's one child, and null means nothing is shown.
        fun card() = ExtremeDayView(activity, null).let { if (it.childCount == 1) it.getChildAt(0) as ExtremeDayCardView else null }
        val region = selectRegion()
        ExtremeDayFeature.isEnabled = true
        // Of these two, only the alarm an hour old is shown; the one 30 hours old is left out.
        storeAlarms(region.id, "Old heat alert" to 30 * hour, "Rainstorm blue alert" to hour)

        val shown = card()!!
        assertEquals("Rainstorm blue alert", shown.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("Rainstorm blue alert text", shown.findViewById<TextView>(R.id.tv_content).text.toString())

        ExtremeDayFeature.isEnabled = false
        assertEquals(null, card())
        ExtremeDayFeature.isEnabled = true

        storeAlarms(region.id, "Old heat alert" to 25 * hour)
        // A lone alarm 25 hours old shows no card, and neither does an empty list.
        assertEquals(null, card())
        storeAlarms(region.id)
        assertEquals(null, card())

        storeAlarms(region.id, "Rainstorm blue alert" to hour)
        val widgets = shadowOf(AppWidgetManager.getInstance(activity))
        // While a widget from WidgetViewProvider is bound, the card is not shown; rebinding id 1
        // to another provider brings it back.
        widgets.bindAppWidgetId(1, ComponentName(activity, "com.oh.app.module.appwidget.WidgetViewProvider"))
        assertEquals(null, card())
        widgets.bindAppWidgetId(1, ComponentName(activity, "other.Provider"))

        // Closing the card keeps it away for views built later, even with the same fresh alarm
        // still stored.
        card()!!.findViewById<TextView>(R.id.tv_close).performClick()
        assertEquals(null, card())
    }
}
