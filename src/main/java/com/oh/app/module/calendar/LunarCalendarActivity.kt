/*
 * Shows a single day's calendar details for the Date passed in the DATE_EXTRA intent extra, or for
 * the current moment when none is passed. onCreate does all the work in one pass: it wraps that
 * date in a LunarDate, fills the text views with the Gregorian date, lunar month and day, week,
 * zodiac, ganzhi, yi/ji lists, month length, constellation and bazi, and then attaches an express
 * ad view. The weather summary comes from OhWeather for the current region. The only other
 * callback closes the screen from the toolbar's up arrow.
 */
package com.oh.app.module.calendar

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.text.format.DateUtils
import android.view.MenuItem
import com.nlf.calendar.util.LunarUtil
import com.nlf.calendar.util.SolarUtil
import com.oh.ad.core.OhAds
import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.app.common.OhAppCompatActivity
import com.oh.app.databinding.ActivityLunarCalendarBinding
import com.oh.app.repositories.OhWeather
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import unnamed.ConstellationHelper
import unnamed.LunarDate
import unnamed.RegionManager
import unnamed.StatusBarHelper
import unnamed.StringDecoder

class LunarCalendarActivity : OhAppCompatActivity() {

    lateinit var binding: ActivityLunarCalendarBinding
    /**
     * Assigned once in onCreate before any view reads it, so nothing may touch it before onCreate
     * runs.
     */
    lateinit var lunarDate: LunarDate

    @SuppressLint("")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLunarCalendarBinding.inflate(layoutInflater)
        setContentView(binding.root)

        StatusBarHelper.from(this).apply {
            setTranslucent()
            refresh()
        }
        // The status bar is made translucent just above, so the root is padded by its height to
        // keep the toolbar out from under it.
        binding.root.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
        binding.toolbar.title = ""
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing intent, missing extra or null value all fall back to the current time.
        val date = intent?.getSerializableExtra(DATE_EXTRA) as Date? ?: Date()
        lunarDate = LunarDate(date)

        binding.tvDate.text = SimpleDateFormat(StringDecoder.decode(""), Locale.getDefault()).format(date.time)
        binding.tvLunarDate.text = "${lunarDate.monthName()}月${lunarDate.dayName()}"
        try {
            binding.tvLunarDate.typeface = Typeface.createFromAsset(assets, StringDecoder.decode(""))
        } catch (ignored: Throwable) {
            // The custom font is optional; keep the default typeface.
        }
        val calendar = Calendar.getInstance().apply { setTime(date) }
        // WEEK_OF_YEAR follows the default locale's rules for the first day of the week and for
        // week one.
        val week = calendar.get(Calendar.WEEK_OF_YEAR)
        binding.tvLunarDetail.text = buildString {
            append("第").append(week).append(StringDecoder.decode(""))
            append(SolarUtil.WEEK[lunarDate.weekIndex]).append(StringDecoder.decode(""))
            // The zodiac table is read one entry past zodiacIndex, so zodiacIndex 0 reads entry 1;
            // the same offset is applied to MONTH and DAY below.
            append(LunarUtil.SHENGXIAO[lunarDate.zodiacIndex + 1]).append(' ')
            append(lunarDate.yearGanzhi()).append(StringDecoder.decode(""))
            append(lunarDate.monthGanzhi()).append(StringDecoder.decode(""))
            append(lunarDate.dayGanzhi()).append('日')
        }
        binding.tvYi.text = lunarDate.yiList().take(4).joinToString(" ")
        binding.tvJi.text = lunarDate.jiList().take(4).joinToString(" ")
        val weatherItem = OhWeather.getWeather(RegionManager.currentRegion()?.id ?: "")
        if (weatherItem != null) {
            // Matches forecasts against the real current day, not against the shown date; if no
            // forecast matches, the text keeps its layout value.
            for (item in weatherItem.dailyForecasts) {
                if (DateUtils.isToday(item.date.time)) {
                    binding.tvMoonPhase.text = item.summary
                    break
                }
            }
        } else {
            binding.tvMoonPhase.text = StringDecoder.decode("")
        }
        // Finds the month's length: for Jan 31, adding a month clamps to Feb 29 (2024), day 1
        // gives Feb 1, and minus one day gives Jan 31, so maxDay is 31.
        val monthCal = Calendar.getInstance().apply { setTime(date) }
        monthCal.add(Calendar.MONTH, 1)
        monthCal.set(Calendar.DAY_OF_MONTH, 1)
        monthCal.add(Calendar.DAY_OF_MONTH, -1)
        val maxDay = monthCal.get(Calendar.DAY_OF_MONTH)
        binding.tvMonthDays.text = "$maxDay"
        binding.tvConstellation.text = ConstellationHelper.fromCalendar(calendar).constellationName
        val tiangan = lunarDate.yearGanzhi() + lunarDate.monthGanzhi()
        val dizhi = lunarDate.dayGanzhi() + LunarUtil.MONTH[lunarDate.monthIndex + 1] + LunarUtil.DAY[lunarDate.dayIndex + 1]
        binding.tvTiangan.text = tiangan
        binding.tvDizhi.text = dizhi
        binding.tvBazi.text = tiangan + dizhi

        // The ad placement code depends on whether OhAds reports a nature user.
        val code = if (OhAds.isNatureUser()) "" else ""
        val adLayout = OhExpressAdView(this, StringDecoder.decode(code))
        binding.adLayout.addView(adLayout)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        // Home still falls through to super after finish(), and the result of super is returned.
        return super.onOptionsItemSelected(item)
    }

    companion object {
        @JvmField
        val DATE_EXTRA: String = StringDecoder.decode("")
    }
}
