/*
 * Draws one day cell in the calendar grid and sends taps back through listener. All fields are set
 * by WeatherCalendarSubItem1 before binding. The cell shows the weather icon, the rain label, the
 * date text and the temperature. A cell with a null day is a padding slot: it turns invisible but
 * keeps its place in the grid. The companion holds the date formatter that the page uses to build
 * dateText, and the click handler that forwards this cell's day to the listener.
 */
package com.oh.app.module.day40.item

import android.content.Context
import android.view.View

import com.oh.app.R
import com.oh.app.databinding.Day40ItemWeatherCalendarCellBinding

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

import java.text.SimpleDateFormat
import java.util.Locale

import unnamed.AbstractAdapterItem
import unnamed.DailyForecast
import unnamed.OnDaySelectedListener
import unnamed.StringDecoder

class WeatherCalendarSubItem2(context: Context) : AbstractAdapterItem<WeatherCalendarSubItem2.ViewHolder>() {

    var dateText: String = ""
    var temperatureText: String = ""
    var showRain: Boolean = false
    var selectedDate: String = ""
    var listener: OnDaySelectedListener? = null
    var day: DailyForecast? = null

    companion object {
        val DATE_FORMAT = SimpleDateFormat(StringDecoder.decode(""), Locale.ENGLISH)
        fun onItemClick(item: WeatherCalendarSubItem2, view: View?) {
            // Hands over item.day unchanged, so the receiver sets it as the selected day and
            // redraws the header.
            item.listener?.onDaySelected(item.day)
        }
    }

    override fun getLayoutId(): Int = R.layout.day40_item_weather_calendar_cell

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): ViewHolder {
        return ViewHolder(Day40ItemWeatherCalendarCellBinding.bind(view), adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>?, holder: ViewHolder, position: Int, payloads: MutableList<Any>?) {
        // INVISIBLE rather than GONE keeps the empty slot, so later days stay in their weekday
        // columns.
        if (day == null) {
            holder.binding.root.visibility = View.INVISIBLE
        } else {
            holder.binding.root.visibility = View.VISIBLE
            // Falls back to the unknown-weather icon when the weather or its icon is missing.
            holder.binding.weatherIconView.setImageResource(day?.weather?.iconRes ?: R.drawable.weather_icon_unknow)
            if (showRain) {
                holder.binding.rainLabel.visibility = View.VISIBLE
            } else {
                holder.binding.rainLabel.visibility = View.INVISIBLE
            }

            holder.binding.dateLabel.text = dateText
            holder.binding.temperatureLabel.text = temperatureText
        }
        // Set on every bind because recycled holders would otherwise keep a listener tied to an
        // earlier item.
        holder.binding.root.setOnClickListener {
            onItemClick(this, it)
        }

        // Padding cells have empty dateText, so they are never highlighted even if the keys match.
        if (selectedDate == day?.dateKey && dateText.isNotEmpty()) {
            holder.binding.cellLayout.setBackgroundResource(R.drawable.calendar_day_selected)
        } else {
            // Resets the background explicitly so a recycled holder loses any earlier highlight.
            holder.binding.cellLayout.setBackgroundResource(R.color.white_00_transparent)
        }
    }

    override fun equals(other: Any?): Boolean = other === this

    override fun hashCode(): Int = WeatherCalendarSubItem2::class.java.hashCode()

    class ViewHolder(val binding: Day40ItemWeatherCalendarCellBinding, adapter: FlexibleAdapter<*>)
        : FlexibleViewHolder(binding.root, adapter)
}
