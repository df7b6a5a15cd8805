/*
 * Renders one page of the calendar as a seven-column grid of WeatherCalendarSubItem2 cells, one
 * for each entry in days, null padding entries included. On each bind it clears the holder's cell
 * list and makes new cells, giving each one the shared day listener, the selected key from title,
 * the rain flag and text for the date and temperature. The parent item sets listener, title and
 * days before this page is bound, and changes title later through updateTitle.
 */
package com.oh.app.module.day40.item

import android.content.Context
import android.view.View

import com.oh.app.R
import com.oh.app.databinding.Day40ItemWeatherCalendarSubBinding

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager
import eu.davidea.viewholders.FlexibleViewHolder

import java.util.Date

import unnamed.AbstractAdapterItem
import unnamed.DailyForecast
import unnamed.OnDaySelectedListener
import unnamed.StringDecoder

class WeatherCalendarSubItem1(val context: Context) : AbstractAdapterItem<WeatherCalendarSubItem1.ViewHolder>() {

    /**
     * The selected day's dateKey, passed to each cell for the highlight check.
     */
    var title: String = ""
    var listener: OnDaySelectedListener? = null
    /**
     * Up to 21 entries: nulls are padding cells before the first day.
     */
    var days: List<DailyForecast?>? = null

    fun updateTitle(title: String) {
        this.title = title
    }

    override fun getLayoutId(): Int = R.layout.day40_item_weather_calendar_sub

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): ViewHolder {
        return ViewHolder(Day40ItemWeatherCalendarSubBinding.bind(view), adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>, holder: ViewHolder, position: Int, payloads: MutableList<Any>?) {
        holder.listener = listener
        // The holder may be reused for another page, so its old cells are dropped before new ones
        // are built.
        holder.subItems.clear()

        days?.forEach { day ->
            WeatherCalendarSubItem2(context).let {
                it.listener = holder.listener
                it.selectedDate = title
                it.day = day
                // Days whose weather is missing, or whose weather does not report isRainy, count
                // as not rainy.
                it.showRain = if (day?.weather?.isRainy ?: false) true else false
                it.dateText = day?.date?.let {
                    val dateStr = WeatherCalendarSubItem2.DATE_FORMAT.format(it)
                    // The day's formatted date decides the label: a match with today's formatted
                    // date gives a fixed text, a date with a certain prefix gives what follows the
                    // prefix plus a suffix, and any other date gives what comes before a
                    // delimiter.
                    when (dateStr) {
                        WeatherCalendarSubItem2.DATE_FORMAT.format(Date()) -> StringDecoder.decode("")
                        else -> if (dateStr.startsWith(StringDecoder.decode(""))) {
                            "${dateStr.substringAfter(StringDecoder.decode(""))}${StringDecoder.decode("")}"
                        } else {
                            dateStr.substringBefore(StringDecoder.decode(""))
                        }
                    }
                } ?: ""
                // Same high/low° text as the header; for example, a high of 30 and a low of 22
                // give "30/22°".
                it.temperatureText = "${day?.highTemp ?: ""}/${day?.lowTemp ?: ""}°"
                holder.subItems.add(it)
            }
        }
        // The holder's subItems also backs its adapter, so this redraws the grid with the new
        // cells.
        holder.adapter.updateDataSet(holder.subItems, false)
    }

    override fun equals(other: Any?): Boolean = other === this

    override fun hashCode(): Int = WeatherCalendarSubItem1::class.java.hashCode()

    class ViewHolder(val binding: Day40ItemWeatherCalendarSubBinding, adapter: FlexibleAdapter<*>)
                    : FlexibleViewHolder(binding.root, adapter) {

        var listener: OnDaySelectedListener? = null
        val subItems = ArrayList<AbstractAdapterItem<*>>()
        val adapter = FlexibleAdapter(subItems)

        init {
            // Seven columns lay out each week as one row, so a full page of 21 cells fills three
            // rows.
            binding.subRecyclerView.layoutManager = SmoothScrollGridLayoutManager(binding.root.context, 7)
            binding.subRecyclerView.adapter = this.adapter
            binding.subRecyclerView.setHasFixedSize(true)
        }
    }
}
