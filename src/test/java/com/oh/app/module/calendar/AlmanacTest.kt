/*
 * Robolectric tests for two lunar almanac screens: LunarCalendarActivity in this package, and the
 * one in modules.calendar imported as ArkLunarCalendarActivity. Expected values come from the
 * lunar-java Lunar class for the same date, so the tests check what each screen picks and how it
 * formats it. The moon phase comes from a forecast stored for the current region. A fixed date is
 * passed through DATE_EXTRA.
 */
package com.oh.app.module.calendar

import android.content.Intent
import android.os.SystemClock
import com.nlf.calendar.Lunar
import com.oh.app.R
import com.oh.app.currentRegionHasWeather
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import com.oh.app.modules.calendar.LunarCalendarActivity as ArkLunarCalendarActivity
import com.oh.app.text

@RunWith(RobolectricTestRunner::class)
class AlmanacTest {

    private val app = RuntimeEnvironment.getApplication()

    // The current region has today's forecast, whose summary is the moon phase. Android's clock (read by
    // DateUtils.isToday) is set to the real time.
    private fun todayHasMoonPhase(phase: String) {
        // Robolectric's SystemClock starts at its own fixed time, so setting it to the wall clock
        // is what lets the forecast dated today count as today.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        // Formatting in Locale.US keeps the date digits in yyyy-MM-dd whatever the default locale
        // is.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        currentRegionHasWeather(
            """{"dailyForecasts":[{"date":"$today","summary":"$phase"}]}""")
    }

    private fun open(type: Class<out android.app.Activity>, date: Date? = null): android.app.Activity {
        val intent = Intent(app, type)
        // With no date extra, the screen is expected to show today.
        if (date != null) intent.putExtra(LunarCalendarActivity.DATE_EXTRA, date)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun almanacShowsTodaysLunarDateAndMoonPhase() {
        todayHasMoonPhase("上弦月")
        val lunar = Lunar.fromDate(Date())
        val screen = open(LunarCalendarActivity::class.java)
        // The lunar month and day in Chinese, with 月 between them, give for example 正月初一 for the
        // festival date below.
        assertEquals(lunar.monthInChinese + "月" + lunar.dayInChinese, screen.text(R.id.tv_lunar_date))
        // Only the first four yi and ji entries are shown, joined by one space.
        assertEquals(lunar.dayYi.take(4).joinToString(" "), screen.text(R.id.tv_yi))
        assertEquals(lunar.dayJi.take(4).joinToString(" "), screen.text(R.id.tv_ji))
        assertEquals("上弦月", screen.text(R.id.tv_moon_phase))
    }

    // Spring Festival 2024, a Saturday. The date pattern and the detail line's separators are hidden strings
    // (module/calendar/LunarCalendarActivity.kt:49,59-63), so the solar date shows empty and the words run together.
    @Test
    fun almanacShowsTheDatePassedIn() {
        // Calendar.set leaves the current seconds and milliseconds in place; only the date matters
        // to these checks.
        val date = Calendar.getInstance().apply { set(2024, Calendar.FEBRUARY, 10, 9, 0) }
        val screen = open(LunarCalendarActivity::class.java, date.time)
        val lunar = Lunar.fromDate(date.time)
        assertEquals("", screen.text(R.id.tv_date))
        assertEquals("正月初一", screen.text(R.id.tv_lunar_date))
        // The week number is read from the same Calendar, so it follows the default locale's week
        // rules.
        assertEquals("第${date[Calendar.WEEK_OF_YEAR]}六龙 甲辰丙寅甲辰日", screen.text(R.id.tv_lunar_detail))
        assertEquals(lunar.dayYi.take(4).joinToString(" "), screen.text(R.id.tv_yi))
        assertEquals("甲辰丙寅", screen.text(R.id.tv_tiangan))
        assertEquals("甲辰正初一", screen.text(R.id.tv_dizhi))
        assertEquals("甲辰丙寅甲辰正初一", screen.text(R.id.tv_bazi))
    }

    @Test
    fun almanacShowsTheMonthLengthAndSignOfTheDatePassedIn() {
        val date = Calendar.getInstance().apply { set(2024, Calendar.FEBRUARY, 10, 9, 0) }
        val screen = open(LunarCalendarActivity::class.java, date.time)
        // 29 is the day count of the lunar month holding this date, and 10 February falls in 水瓶座.
        assertEquals("29", screen.text(R.id.tv_month_days))
        assertEquals("水瓶座", screen.text(R.id.tv_constellation))
    }

    @Test
    fun secondAlmanacShowsTodaysSolarAndLunarDateAndMoonPhase() {
        todayHasMoonPhase("满月")
        val now = Date()
        val lunar = Lunar.fromDate(now)
        val screen = open(ArkLunarCalendarActivity::class.java)
        assertEquals(SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(now), screen.text(R.id.tv_date))
        assertEquals(lunar.monthInChinese + "月" + lunar.dayInChinese, screen.text(R.id.tv_lunar_date))
        assertEquals(true, screen.text(R.id.tv_lunar_detail).contains("属${lunar.yearShengXiao} ${lunar.yearInGanZhi}年"))
        // This screen shows five yi and ji entries joined by two spaces, unlike the first screen's
        // four joined by one.
        assertEquals(lunar.dayYi.take(5).joinToString("  "), screen.text(R.id.tv_yi))
        assertEquals(lunar.dayJi.take(5).joinToString("  "), screen.text(R.id.tv_ji))
        assertEquals(lunar.eightChar.toString(), screen.text(R.id.tv_bazi))
        assertEquals("满月", screen.text(R.id.tv_moon_phase))
    }
}
