/*
 * Robolectric tests drive HomeFragment through the region list and the cached weather it reads.
 * storeWeather writes a JSON entry per region under the realtime cache key, selectRegions sets the
 * list and the current region, and openHome shows the fragment. A region change or an update
 * broadcast must redraw the today and tomorrow views and the 40-day card without reopening the
 * screen. The last test checks AqiLevelResolver on its own, at each band's edges and with an empty
 * value.
 */
package com.oh.app.main.home

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.idle
import com.oh.app.main.home.view.WeatherDayInfoView
import com.oh.app.module.day40.Day40Activity
import com.oh.app.openHome
import com.oh.app.repositories.region.Region
import com.oh.app.repositories.request.RequestManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.AqiLevelResolver
import unnamed.KeyValueStore
import unnamed.RegionManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    private val pudong = Region("310115", "Pudong", "", 0, "")
    private val nanshan = Region("440305", "Nanshan", "", 0, "")

    /**
     * Dates come from the device clock and default locale, so the expected labels match the day
     * the app itself computes.
     */
    private fun day(offset: Int, pattern: String) = SimpleDateFormat(pattern, Locale.getDefault())
        .format(Calendar.getInstance().apply { add(Calendar.DATE, offset) }.time)

    // Yesterday, today and tomorrow: "description low~high" each.
    private fun storeWeather(region: Region, aqi: String, summary: String, vararg days: String) {
        // Entry i is dated i - 1 days from today, so the first string is yesterday and the second
        // is today; in the first test "Sunny 10~20" is yesterday and "Cloudy 16~25" today.
        val forecasts = days.mapIndexed { i, it ->
            val description = it.substringBeforeLast(' ')
            // Splitting at the last space keeps multi-word descriptions whole: "Light rain 14~19"
            // gives "Light rain", "14" and "19".
            val (low, high) = it.substringAfterLast(' ').split('~')
            """{"date":"${day(i - 1, "yyyy-MM-dd")}","lowTemp":"$low","highTemp":"$high",
                "weather":{"description":"$description"}}"""
        }
        KeyValueStore[RequestManager.cacheName].putString(RequestManager.realtimeDataKeyPrefix + region.id,
            """{"current":{"summary":"$summary"},"airQuality":{"current":{"value":"$aqi"}},
            "dailyForecasts":[${forecasts.joinToString(",")}]}""")
    }

    private fun selectRegions(current: Region, vararg regions: Region) {
        RegionManager.regions.clear()
        RegionManager.regions.addAll(regions)
        // The current region need not come first in the list; it is selected only after the list
        // is filled.
        RegionManager.select(current)
    }

    private fun AppCompatActivity.dayInfo(id: Int) = findViewById<WeatherDayInfoView>(id).let { view ->
        listOf(R.id.date_label, R.id.weather_label, R.id.temperature_label, R.id.aqi_label)
            .map { view.findViewById<TextView>(it).text.toString() }
    }

    /**
     * Child 0 is the first laid-out row, which is the 40-day card while the feed sits at its top.
     */
    private fun AppCompatActivity.day40Card(): View =
        findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0)

    @Test
    fun homeShowsTodayAndTomorrowOfTheCurrentRegionOrNothingWithoutWeather() {
        selectRegions(pudong, pudong)
        storeWeather(pudong, "78", "", "Sunny 10~20", "Cloudy 16~25", "Light rain 14~19")
        val home = openHome()
        // Because the first entry is yesterday, today shows the second entry, and an AQI of 78
        // must read 良, the band that starts at 51.
        assertEquals(listOf(day(0, "MM/dd"), "Cloudy", "16~25°", "良"), home.dayInfo(R.id.today_info_view))
        assertEquals(listOf(day(1, "MM/dd"), "Light rain", "14~19°", "良"), home.dayInfo(R.id.tomorrow_info_view))

        selectRegions(nanshan, nanshan)
        val empty = openHome()
        // Without a cache entry the labels are empty, and the temperature keeps only its separator
        // and unit.
        assertEquals(listOf("", "", "~°", ""), empty.dayInfo(R.id.today_info_view))
        assertEquals(listOf("", "", "~°", ""), empty.dayInfo(R.id.tomorrow_info_view))
    }

    @Test
    fun day40CardShowsItsBodyAndOpensTheFortyDayScreenWithTheRegion() {
        selectRegions(pudong, pudong)
        storeWeather(pudong, "30", "Rain in the afternoon", "Cloudy 16~25")
        val home = openHome()
        val card = home.day40Card()
        assertEquals("Rain in the afternoon", card.findViewById<TextView>(R.id.body_label).text.toString())
        assertEquals("40-day forecast", card.findViewById<TextView>(R.id.title_label).text.toString())

        card.performClick()
        val started = shadowOf(home).nextStartedActivity
        assertEquals(Day40Activity::class.java.name, started.component?.className)
        // The region travels as a Parcelable extra and must keep its id.
        assertEquals("310115", started.getParcelableExtra<Region>(Day40Activity.EXTRA_REGION)?.id)
    }

    @Test
    fun homeFollowsTheRegionChangeAndTheWeatherUpdate() {
        selectRegions(pudong, pudong, nanshan)
        storeWeather(pudong, "30", "Pudong today", "Sunny 10~20", "Cloudy 16~25")
        storeWeather(nanshan, "160", "Nanshan today", "Sunny 20~30", "Thunderstorm 24~31")
        val home = openHome()

        // Selecting through RegionManager, with no reopen, must redraw the home screen; 160 reads
        // 中度.
        RegionManager.select(nanshan)
        idle()
        assertEquals(listOf(day(0, "MM/dd"), "Thunderstorm", "24~31°", "中度"), home.dayInfo(R.id.today_info_view))
        assertEquals("Nanshan today", home.day40Card().findViewById<TextView>(R.id.body_label).text.toString())
        home.day40Card().performClick()
        assertEquals("440305", shadowOf(home).nextStartedActivity.getParcelableExtra<Region>(Day40Activity.EXTRA_REGION)?.id)

        storeWeather(nanshan, "350", "Nanshan later", "Sunny 20~30", "Heavy rain 22~27")
        // Overwriting the cache alone changes nothing on screen until the update broadcast; 350
        // then reads 严重.
        RequestManager.sendWeatherUpdateBroadcast()
        idle()
        assertEquals(listOf(day(0, "MM/dd"), "Heavy rain", "22~27°", "严重"), home.dayInfo(R.id.today_info_view))
        assertEquals("Nanshan later", home.day40Card().findViewById<TextView>(R.id.body_label).text.toString())
    }

    @Test
    fun aqiLevelsFollowTheSixBandsWithEachUpperLimitIncluded() {
        // Pairs such as 50 and 51, 200 and 201, and 300 and 301 sit on either side of a limit and
        // show each limit belongs to the lower band; an empty value gives an empty text.
        assertEquals(listOf("优", "优", "良", "轻度", "中度", "重度", "重度", "严重", ""),
            listOf("0", "50", "51", "150", "200", "201", "300", "301", "").map { AqiLevelResolver.levelText(it) })
    }
}
