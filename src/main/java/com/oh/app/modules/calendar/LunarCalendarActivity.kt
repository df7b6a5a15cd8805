/*
 * Shows today's solar and lunar date details on a single screen, all filled once in onCreate. An
 * ArkCalendar built from the current moment supplies the lunar date, zodiac, era fields, yi/ji
 * lists and the tiangan, dizhi and bazi texts. Cached weather for the current region supplies the
 * moon phase, and plain Calendar arithmetic supplies the days in the month. The binding must be
 * assigned before any view is touched.
 */
package com.oh.app.modules.calendar

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.text.format.DateUtils
import android.view.MenuItem
import com.ark.calendar.ArkCalendar
import com.oh.app.R
import com.oh.app.common.OhAppCompatActivity
import com.oh.app.databinding.ActivityLunarCalendarBinding
import com.oh.app.repositories.OhWeather
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import unnamed.ConstellationHelper
import unnamed.RegionManager
import unnamed.StatusBarHelper

class LunarCalendarActivity : OhAppCompatActivity() {

    lateinit var binding: ActivityLunarCalendarBinding
    lateinit var arkCalendar: ArkCalendar

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLunarCalendarBinding.bind(layoutInflater.inflate(R.layout.activity_lunar_calendar, null, false))
        setContentView(binding.root)

        val statusBarHelper = StatusBarHelper.of(this)
        statusBarHelper.init()
        statusBarHelper.refresh()
        // Pads the root by the status bar height so the content starts below the status bar.
        binding.root.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)

        // The title is blanked before the toolbar becomes the action bar, so no title text is
        // shown.
        binding.toolbar.title = ""
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val calendar = Calendar.getInstance()
        // The same calendar instance feeds the solar date, week number and weekday, so all of them
        // describe one moment.
        arkCalendar = ArkCalendar(this, calendar)

        val astro = arkCalendar.zodiac
        // 公历 & 农历
        val solarDateFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
        binding.tvDate.text = solarDateFormat.format(calendar.time)
        binding.tvLunarDate.text = arkCalendar.getLunarDate()
        // If the font cannot be loaded, the error is swallowed and the lunar date keeps its
        // default typeface.
        try {
            binding.tvLunarDate.typeface = Typeface.createFromAsset(assets, "fonts/CalendarFont.ttf")
        } catch (ignored: Throwable) {}
        val simpleWeekDateFormat = SimpleDateFormat("E", Locale.getDefault())
        // WEEK_OF_YEAR follows the default locale's first-day-of-week rules, so the week number
        // can differ between locales.
        binding.tvLunarDetail.text = "第${calendar[Calendar.WEEK_OF_YEAR]}周 " +
                "${simpleWeekDateFormat.format(calendar.time)} " +
                "属$astro " +
                "${arkCalendar.eraYear}年 " +
                "${arkCalendar.eraMonth}月 " +
                "${arkCalendar.eraDay}日"

        //宜、忌
        val chnYiList = ArrayList<String>()
        val chnJiList = ArrayList<String>()
        // Keeps at most five entries per list: i is incremented after each add, so the loop breaks
        // after the fifth item, and shorter lists are taken whole.
        val fixTotal = 5

        var i = 0
        for (item in arkCalendar.getYi()) {
            chnYiList.add(item)
            if (++i == fixTotal) {
                break
            }
        }
        i = 0
        for (item in arkCalendar.getJi()) {
            chnJiList.add(item)
            if (++i == fixTotal) {
                break
            }
        }
        binding.tvYi.text = chnYiList.joinToString("  ")
        binding.tvJi.text = chnJiList.joinToString("  ")

        //月相
        val regionId: String = RegionManager.instance.currentRegion()?.id ?: ""
        val weather = OhWeather.getWeather(regionId)
        // With no weather, "无" is shown. With weather but no day dated today, the text is left
        // unchanged.
        if (weather != null) {
            weather.dailyForecasts.firstOrNull { day ->
                DateUtils.isToday(day.date.time)
            }?.let {
                binding.tvMoonPhase.text = it.summary
            }
        } else {
            binding.tvMoonPhase.text = "无"
        }

        //天数
        val newMonth = Calendar.getInstance().apply {
            add(Calendar.MONTH, 1)
            set(Calendar.DATE, 1)
            add(Calendar.DATE, -1)
        }
        val days = newMonth[Calendar.DATE]
        binding.tvMonthDays.text = "$days"

        //星座
        val currentCalendar = Calendar.getInstance()
        binding.tvConstellation.text = ConstellationHelper.from(currentCalendar).constellationName

        //天干
        binding.tvTiangan.text = arkCalendar.getTiangan()

        //地支
        binding.tvDizhi.text = arkCalendar.getDizhi()

        //八字
        binding.tvBazi.text = arkCalendar.getBazi()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow closes the screen, but the call still falls through to super, and its
        // result is returned.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
