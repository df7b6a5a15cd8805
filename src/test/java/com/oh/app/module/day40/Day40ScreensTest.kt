/*
 * Robolectric tests for the 40-day screens: Day40Activity, the rain trend detail list, the paged
 * WeatherCalendarItem and TrendLabel. storeTrend writes a 40-day trend for one region into the
 * request cache, and each screen reads it back through OhWeather. The expected rows and cells
 * therefore follow from the formulas in storeTrend.
 */
package com.oh.app.module.day40

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.module.day40.item.WeatherCalendarItem
import com.oh.app.module.day40.item.WeatherCalendarSubItem1
import com.oh.app.module.day40.item.WeatherCalendarSubItem2
import com.oh.app.module.day40.view.TrendLabel
import com.oh.app.repositories.region.Region
import com.oh.app.repositories.request.RequestManager
import com.oh.app.text
import con.op.wea.hh.AppUtils
import eu.davidea.flexibleadapter.FlexibleAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.KeyValueStore
import unnamed.StringDecoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class Day40ScreensTest {

    private val app = RuntimeEnvironment.getApplication()
    private val region = Region("310115", "Pudong", "", 0, "")

    // 40 days from Wednesday 2024-05-01: every fifth day rainy, the high 30 + i % 8 (35 and more on 3 days of 8).
    private fun storeTrend() {
        // A single Calendar is advanced one day per entry. Date and key are formatted before the
        // advance, so entry i is 1 May plus i days.
        val start = Calendar.getInstance().apply { time = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2024-05-01")!! }
        val days = (0 until 40).joinToString(",") { i ->
            val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(start.time)
            val key = SimpleDateFormat("MM/dd", Locale.US).format(start.time)
            start.add(Calendar.DATE, 1)
            """{"date":"$date","dateKey":"$key","highTemp":"${30 + i % 8}","lowTemp":"${20 + i % 3}",
               "weather":{"description":"${if (i % 5 == 0) "Rain" else "Cloudy"}","rainy":${i % 5 == 0}}}"""
        }
        KeyValueStore[RequestManager.cacheName].putString(RequestManager.realtimeDataKeyPrefix + region.id,
            """{"trendList":[$days]}""")
    }

    // The chart's fill colour is hidden (TemperatureTableItem.kt:37): Color.parseColor("") fails as the card is made.
    @Test
    fun day40ScreenTakesTheRegionAndStopsAtTheChartsHiddenColour() {
        storeTrend()
        val intent = Intent(app, Day40Activity::class.java).putExtra(Day40Activity.EXTRA_REGION, region)
        val controller = Robolectric.buildActivity(Day40Activity::class.java, intent)
        // create() is expected to throw while it builds the chart card, and the stack trace must
        // pass through TemperatureTableItem.
        val error = assertThrows(StringIndexOutOfBoundsException::class.java) { controller.create() }
        assertTrue(error.stackTrace.any { it.className == "com.oh.app.module.day40.item.TemperatureTableItem" })
        // The title was filled from the region extra before the throw, so get() still shows
        // Pudong.
        assertEquals("Pudong", controller.get().text(R.id.title_label))
    }

    // The date pattern is hidden (Days40RainTrendDetailActivity.kt:69-70), so the date column is empty.
    @Test
    fun rainTrendDetailStartedAsTheChartStartsItListsTheRainyDays() {
        storeTrend()
        val intent = Intent(app, Days40RainTrendDetailActivity::class.java)
        intent.putExtra(StringDecoder.decode(""), region)
        AppUtils.prepareIntent(intent, app)
        val screen = Robolectric.buildActivity(Days40RainTrendDetailActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_trend)
        // Rainy entries are those with i % 5 == 0, that is i = 0, 5, …, 35: eight rows.
        assertEquals(8, list.adapter!!.itemCount)
        // Temperatures read low~high. Entry 0 gives 20~30, and entry 5 gives 20 + 2 = 22 and 30 +
        // 5 = 35.
        assertEquals(listOf("", "Rain", "20~30"), row(list.getChildAt(0)))
        assertEquals(listOf("", "Rain", "22~35"), row(list.getChildAt(1)))

        screen.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(screen.isFinishing)
    }

    private fun row(view: View) =
        listOf(R.id.tv_date, R.id.tv_weather, R.id.tv_temperature).map { view.findViewById<TextView>(it).text.toString() }

    // Each page of the calendar holds three weeks; the first week is padded up to the first day's weekday. A day picked
    // in a page's cell shows in the header. The header's date pattern is hidden (WeatherCalendarItem.kt:30).
    @Test
    fun calendarPagesThreeWeeksAndShowsThePickedDay() {
        storeTrend()
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val days = com.oh.app.repositories.OhWeather.getWeather(region.id)!!.trendList
        val inflater = LayoutInflater.from(activity)
        // The item is bound by hand through FlexibleAdapter's item calls, with no RecyclerView.
        val item = WeatherCalendarItem(activity).apply { this.days = days }
        val adapter = FlexibleAdapter(listOf(item))
        val holder = item.createViewHolder(inflater.inflate(R.layout.day40_item_weather_calendar, null), adapter)
        item.bindViewHolder(adapter, holder, 0, mutableListOf())

        val pages = holder.subItems.map { it as WeatherCalendarSubItem1 }
        // 1 May 2024 is a Wednesday, so the first page holds three empty cells and then days 0 to
        // 17, making 21 cells. The second page holds days 18 to 38, and the third holds only day
        // 39.
        assertEquals(listOf(21, 21, 1), pages.map { it.days!!.size })
        assertEquals(listOf(null, null, null, days[0]), pages[0].days!!.take(4))
        assertEquals(days[18], pages[1].days!![0])
        assertEquals(days[39], pages[2].days!![0])
        fun header() = listOf(R.id.date_label, R.id.temperature_label, R.id.weather_type_label)
            .map { holder.binding.root.findViewById<TextView>(it).text.toString() }
        // The header starts on day 0: high 30, low 20, rainy.
        assertEquals(listOf("", "30/20°", "Rain"), header())

        val page = pages[1]
        val pageHolder = page.createViewHolder(inflater.inflate(R.layout.day40_item_weather_calendar_sub, null), adapter)
        page.bindViewHolder(adapter, pageHolder, 1, mutableListOf())
        val cells = pageHolder.subItems.map { it as WeatherCalendarSubItem2 }
        assertEquals(days.subList(18, 39), cells.map { it.day })
        // Cells 0 to 7 are days 18 to 25. Only 20 and 25 are multiples of 5, hence rain in cells 2
        // and 7.
        assertEquals(listOf(false, false, true, false, false, false, false, true), cells.take(8).map { it.showRain })
        // Day 18 gives a high of 30 + 18 % 8 = 32 and a low of 20 + 18 % 3 = 20.
        assertEquals("32/20°", cells[0].temperatureText)

        val cell = cells[3]
        val cellHolder = cell.createViewHolder(inflater.inflate(R.layout.day40_item_weather_calendar_cell, null), adapter)
        cell.bindViewHolder(adapter, cellHolder, 3, mutableListOf())
        // Clicking cell 3 (day 21) updates the header: high 30 + 5 = 35, low 20 + 0 = 20, and
        // Cloudy because 21 is not a multiple of 5. currentTitle becomes that day's key.
        cellHolder.binding.root.performClick()
        assertEquals(listOf("", "35/20°", "Cloudy"), header())
        assertEquals(days[21].dateKey, holder.currentTitle)
    }

    // A label whose type is set again shows the one text of its new type.
    @Test
    fun trendLabelSetTwiceShowsOneText() {
        val label = TrendLabel(app)
        label.setType(TrendLabel.TYPE_COOLING)
        label.setType(TrendLabel.TYPE_HEATING)
        assertEquals(1, label.childCount)
        assertEquals(app.getString(R.string.days40_label_heating), (label.getChildAt(0) as TextView).text.toString())
    }
}
