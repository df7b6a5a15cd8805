/*
 * Builds a paged 40-day weather calendar card: bindViewHolder splits the days list into pages of
 * 21 cells (three weeks of seven), padding the front with nulls so the first day falls in its
 * weekday column, and wraps each page in a WeatherCalendarSubItem1. The ViewHolder shows these
 * pages in a horizontal snapping list with a page indicator, and keeps the selected day. A header
 * above the pages shows that day's date, temperature and weather. Tapping a cell calls the
 * holder's listener, which updates selectedDay and calls bindHeader; bindHeader pushes the new
 * selection key into every page and refreshes them so the highlight moves.
 */
package com.oh.app.module.day40.item

import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.oh.app.R
import com.oh.app.common.RecyclerPageHelper
import com.oh.app.databinding.Day40ItemWeatherCalendarBinding

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import eu.davidea.viewholders.FlexibleViewHolder

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import unnamed.AbstractAdapterItem
import unnamed.DailyForecast
import unnamed.OnDaySelectedListener
import unnamed.StringDecoder

class WeatherCalendarItem(val context: Context) : AbstractAdapterItem<WeatherCalendarItem.ViewHolder>() {

    companion object {
        val DATE_FORMAT = SimpleDateFormat(StringDecoder.decode(""), Locale.ENGLISH)
    }

    /**
     * Source forecast list; while null, bindViewHolder builds no pages, the indicator gets zero
     * pages and the header falls back to defaults.
     */
    var days: List<DailyForecast>? = null

    override fun getLayoutId(): Int = R.layout.day40_item_weather_calendar

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): ViewHolder {
        return ViewHolder(Day40ItemWeatherCalendarBinding.bind(view), adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>, holder: ViewHolder, position: Int, payloads: MutableList<Any>?) {
        val days = days
        holder.subItems.clear()
        // Each bind resets the selection to the first day, so a rebind drops any earlier tap.
        holder.selectedDay = days?.firstOrNull()

        days?.let {
            val weeks = ArrayList<DailyForecast?>()
            val firstDay = days.firstOrNull()
            val time = firstDay?.date
            // Pad the first week so the first day lands in its weekday column
            time?.let { date ->
                val cal = java.util.Calendar.getInstance()
                cal.time = date
                // DAY_OF_WEEK runs from 1 to 7, so a first day with value 4 adds three null cells
                // and one with value 1 adds none.
                for (i in 1 until cal[java.util.Calendar.DAY_OF_WEEK]) {
                    weeks.add(null)
                }
            }

            // Each page holds three weeks
            it.forEach { day ->
                weeks.add(day)
                // Padding counts toward the 21, so with three nulls the first page holds 18 real
                // days and later pages hold 21.
                if (weeks.size == 21) {
                    WeatherCalendarSubItem1(context).let { sub ->
                        sub.listener = holder.listener
                        // This title comes from the previous selection; bindHeader at the end of
                        // this bind replaces it on every page.
                        sub.updateTitle(holder.currentTitle)
                        sub.days = ArrayList(weeks)
                        holder.subItems.add(sub)
                    }
                    weeks.clear()
                }
            }
            // Emits the final partial page: 40 days after three padding cells make 43 cells,
            // giving pages of 21, 21 and 1.
            if (weeks.isNotEmpty()) {
                WeatherCalendarSubItem1(context).let { sub ->
                    sub.listener = holder.listener
                    sub.updateTitle(holder.currentTitle)
                    sub.days = ArrayList(weeks)
                    holder.subItems.add(sub)
                }
                weeks.clear()
            }
        }

        // Sets the indicator to the page count with page 0 current, because the rebuilt list
        // starts at its first page.
        holder.binding.indicatorView.updateIndicators(holder.subItems.size, 0)
        holder.bindHeader()
    }

    /**
     * Equality is identity only, while hashCode is the same for every instance of this class.
     */
    override fun equals(other: Any?): Boolean = other === this

    override fun hashCode(): Int = WeatherCalendarItem::class.java.hashCode()

    class ViewHolder(val binding: Day40ItemWeatherCalendarBinding,
                     adapter: FlexibleAdapter<*>) : FlexibleViewHolder(binding.root, adapter) {

        var selectedDay: DailyForecast? = null
        // The same list object backs the nested adapter, so clearing and refilling it here and
        // then calling updateDataSet refreshes the pages.
        val subItems = ArrayList<AbstractAdapterItem<*>>()
        val adapter = FlexibleAdapter(subItems)
        val snapHelper = PagerSnapHelper()
        val pageHelper = RecyclerPageHelper()
        var currentTitle: String = ""
        // Passed to every page and from there to every cell, so a tap anywhere in the grid comes
        // back here.
        val listener = object : OnDaySelectedListener {
            @SuppressLint("")
            override fun onDaySelected(day: DailyForecast?) {
                selectedDay = day
                bindHeader()
            }
        }

        init {
            // Pages scroll horizontally, and the PagerSnapHelper stops scrolling on one whole page
            // at a time.
            binding.recyclerView.layoutManager = SmoothScrollLinearLayoutManager(binding.root.context,
                    RecyclerView.HORIZONTAL, false)
            binding.recyclerView.adapter = this.adapter
            binding.recyclerView.setHasFixedSize(true)
            snapHelper.attachToRecyclerView(binding.recyclerView)
            pageHelper.attach(binding.recyclerView)
            // Keeps the indicator's current page in step with the page the list has settled on.
            pageHelper.onPageSelectedListener = object : RecyclerPageHelper.OnPageSelectedListener {
                override fun onPageSelected(i: Int) {
                    binding.indicatorView.updateIndicators(subItems.size, i)
                }
            }
        }

        @SuppressLint("")
        fun bindHeader() {
            // This key is what each cell compares with its own day's dateKey to decide whether to
            // draw the selected background.
            currentTitle = selectedDay?.dateKey ?: ""
            subItems.forEach {
                if (it is WeatherCalendarSubItem1){
                    it.updateTitle(currentTitle)
                }
            }

            // With no day selected, the label shows the current date.
            binding.dateLabel.text = DATE_FORMAT.format(selectedDay?.date ?: Date())
            // Gives "high/low°", for example "30/22°" for a high of 30 and a low of 22; a missing
            // value leaves its side blank, as in "/22°".
            binding.temperatureLabel.text = StringBuilder().append(selectedDay?.highTemp ?: "").append('/').append(selectedDay?.lowTemp ?: "").append('\u00b0').toString()
            binding.weatherTypeLabel.text = selectedDay?.weather?.description ?: ""
            // INVISIBLE hides the AQI label but keeps its space in the layout.
            binding.aqiLabel.visibility = View.INVISIBLE
            // Rebinds every page so its cells pick up the new title and redraw the selection
            // highlight.
            adapter.updateDataSet(subItems, false)
        }
    }
}
