/*
 * Binds a 40-day temperature chart card in a FlexibleAdapter list: a summary line counting hot and
 * rainy days, a 40-column grid of TemperatureLineItem bars, four date labels, two axis labels and
 * a floating tip that follows the selected day. The outer item holds the forecast list and region
 * and, on bind, rebuilds the ViewHolder's bar items, then selects day 0. The ViewHolder owns the
 * inner adapter and a touch listener that maps finger x to a column, updates selection state and
 * moves the tip. A tap on the bottom layout opens Days40RainTrendDetailActivity with the region as
 * an extra.
 */
package com.oh.app.module.day40.item

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.TypefaceSpan
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.databinding.Day40ItemTemperatureTableBinding
import com.oh.app.module.day40.Days40RainTrendDetailActivity
import com.oh.app.repositories.region.Region
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager
import eu.davidea.viewholders.FlexibleViewHolder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import unnamed.AbstractAdapterItem
import con.op.wea.hh.AppUtils
import unnamed.DailyForecast
import unnamed.StringDecoder
import unnamed.TypefaceLoader

class TemperatureTableItem(
    val context: Context
) : AbstractAdapterItem<RecyclerView.ViewHolder>() {
    /**
     * Read on each bind; when null, only the click listener is set and the chart keeps its old
     * content.
     */
    var temperatures: List<DailyForecast>? = null
    var region: Region? = null
    val fillColor = Color.parseColor(StringDecoder.decode(""))

    override fun onBindViewHolder(adapter: FlexibleAdapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: List<*>?) {
        val vh = holder as ViewHolder
        vh.binding.dataTipView.setCornerFillColor(fillColor)
        vh.temperatures = temperatures
        // Reset to -1 so the selectPosition(0) call below is not skipped by its same-position
        // early return when day 0 was already selected.
        vh.selectedPosition = -1
        temperatures?.let { forecast ->
            vh.lineItems.clear()
            var hotDayCount = 0
            var rainyDayCount = 0
            forecast.forEach {
                // A day counts as hot at 35 degrees or more; each rainy day is counted on its own,
                // so one day can add to both counts.
                if (it.temperature >= 35) {
                    ++hotDayCount
                }
                if (it.weather.isRainy) {
                    ++rainyDayCount
                }
            }
            var description = if (hotDayCount > 0) {
                context.getString(R.string.days40_hot_day_description, hotDayCount)
            } else ""
            val rainyDesc = if (rainyDayCount > 0) {
                context.getString(R.string.days40_rain_day_description, rainyDayCount)
            } else ""
            // Either part may be empty; when both are, the label ends up with an empty string.
            description = when {
                description.isNotEmpty() && rainyDesc.isNotEmpty() -> description + "" + rainyDesc
                description.isEmpty() -> rainyDesc
                else -> description
            }
            val spannableStr = SpannableString(description)
            val typeface = TypefaceLoader.load(StringDecoder.decode("") + context.getString(R.string.font_harmony_os_sans_sc_medium))
            if (typeface != null) {
                val hotNum = StringDecoder.decode("")
                val hotIndex = description.indexOf(hotNum, startIndex = 0, ignoreCase = false)
                val hotEnd = hotNum.length + hotIndex
                // The size span is applied only when the match exists and ends before the last
                // character of the text.
                if (hotIndex >= 0 && hotEnd < description.length) {
                    // The TypefaceSpan(Typeface) constructor needs API 28, so older devices get
                    // only the size change.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        spannableStr.setSpan(TypefaceSpan(typeface), hotIndex, hotEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                    spannableStr.setSpan(RelativeSizeSpan(1.22f), hotIndex, hotEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                // The search starts where rainyDesc begins in the joined text, so a matching digit
                // in the hot-day part is not picked up; when rainyDesc is empty the search starts
                // at the end and finds nothing.
                val index = description.indexOf(rainyDayCount.toString(), startIndex = description.length - rainyDesc.length, ignoreCase = false)
                val end = rainyDayCount.toString().length + index
                if (index >= 0 && end < description.length) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        spannableStr.setSpan(TypefaceSpan(typeface), index, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                    spannableStr.setSpan(RelativeSizeSpan(1.22f), index, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
            vh.binding.descLabel.text = spannableStr
            // Start at the opposite extremes so the first forecast value replaces both bounds.
            var maxTemp = Int.MIN_VALUE
            var minTemp = Int.MAX_VALUE
            forecast.forEach { weather ->
                val currTemp = weather.temperature
                if (currTemp > maxTemp) {
                    maxTemp = currTemp
                }
                if (currTemp < minTemp) {
                    minTemp = currTemp
                }
            }
            forecast.forEachIndexed { i, weather ->
                if (i < 40) {
                    // Neighbours beyond either end of the list are passed as 0.
                    val previousTemp = if (i - 1 in forecast.indices) forecast[i - 1].temperature else 0
                    val nextTemp = if (i + 1 in forecast.indices) forecast[i + 1].temperature else 0
                    vh.lineItems.add(TemperatureLineItem().apply {
                        isRainy = weather.weather.isRainy
                        this.maxTemp = maxTemp
                        this.minTemp = minTemp
                        this.previousTemp = previousTemp
                        dayTemp = weather.temperature
                        this.nextTemp = nextTemp
                        bindPosition(i)
                    })
                }
            }
            vh.lineAdapter.updateDataSet(vh.lineItems, false)
            // The new items start unselected, so the first bar is marked here to match the tip
            // placed by selectPosition(0).
            vh.lineItems.firstOrNull()?.setSelectedState(true)
            vh.selectPosition(0)

            // Falls back to today when the forecast is empty.
            val labelDate = Calendar.getInstance().apply {
                time = forecast.firstOrNull()?.date ?: Date()
            }
            (0 until 4).forEach { i ->
                val labelStr = dateFormat.format(labelDate.time)
                when (i) {
                    0 -> vh.binding.dateLabel1.text = labelStr
                    1 -> vh.binding.dateLabel2.text = labelStr
                    2 -> vh.binding.dateLabel3.text = labelStr
                    3 -> vh.binding.dateLabel4.text = labelStr
                }
                // Labels sit 13 days apart, showing the first forecast date plus 0, 13, 26 and 39
                // days.
                labelDate.add(Calendar.DATE, 13)
            }
            // Pulls the axis labels inward from the extremes; for max 30 and min 10, offset is 20
            // / 0.5 * 0.167 / 2 = 3.34, giving top label 26 and bottom label 13 after truncation.
            val offset = (maxTemp - minTemp).toFloat() / 0.5f * 0.167f / 2
            vh.binding.leftLabel1.text = (maxTemp - offset).toInt().toString()
            vh.binding.leftLabel3.text = (minTemp + offset).toInt().toString()
        }
        // Set outside the null check, so the card opens the detail screen even with no forecast.
        vh.binding.bottomLayout.setOnClickListener { view ->
            val intent = Intent(context, Days40RainTrendDetailActivity::class.java)
            intent.putExtra(StringDecoder.decode(""), region)
            AppUtils.prepareIntent(intent, context)
            context.startActivity(intent)
        }
    }

    override fun onCreateViewHolder(view: View, adapter: FlexibleAdapter<*>): RecyclerView.ViewHolder {
        return ViewHolder(Day40ItemTemperatureTableBinding.bind(view), adapter)
    }

    /**
     * Every instance of this class hashes alike, which stays consistent with the identity equals
     * below.
     */
    override fun hashCode(): Int {
        return this::class.java.hashCode()
    }

    override fun getLayoutId(): Int {
        return R.layout.day40_item_temperature_table
    }

    override fun equals(other: Any?): Boolean {
        return other === this
    }

    @SuppressLint("ClickableViewAccessibility")
    class ViewHolder(
        val binding: Day40ItemTemperatureTableBinding,
        adapter: FlexibleAdapter<*>
    ) : FlexibleViewHolder(binding.root, adapter) {
        /**
         * Kept so selectPosition can build tip text for the touched day.
         */
        var temperatures: List<DailyForecast>? = null
        val lineItems = ArrayList<TemperatureLineItem>()
        /**
         * Wraps lineItems; onBindViewHolder refills that list and pushes it through updateDataSet.
         */
        val lineAdapter: FlexibleAdapter<TemperatureLineItem> = FlexibleAdapter(lineItems)
        var selectedPosition = -1

        init {
            // 40 spans so each day's bar takes one equal-width column.
            binding.recyclerView.layoutManager = SmoothScrollGridLayoutManager(binding.root.context, 40)
            binding.recyclerView.adapter = lineAdapter
            binding.recyclerView.setHasFixedSize(true)
            // Select the column under the finger; the grid always has 40 columns.
            binding.recyclerView.setOnTouchListener { _, event ->
                val rowWidth = binding.recyclerView.width / 40f
                // For an 800-pixel-wide grid each column is 20 pixels, so a touch at x = 105
                // selects index 5.
                val index = (event.x / rowWidth).toInt()
                lineItems.forEach { it.setSelectedState(false) }
                if (index in lineItems.indices) {
                    lineItems[index].setSelectedState(true)
                    selectPosition(index)
                }
                // Consuming every event keeps the grid from handling touches itself, so dragging
                // only moves the selection.
                true
            }
        }

        @SuppressLint("")
        fun selectPosition(position: Int) {
            // Skips repeated work while the finger stays in one column.
            if (position == selectedPosition) {
                return
            }
            selectedPosition = position
            (binding.dataTipView.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                // Places the tip along the card width; day 20 gives a bias of 0.5, the centre.
                horizontalBias = position / 40f
                binding.dataTipView.layoutParams = this
            }
            temperatures?.let { forecast ->
                if (position in forecast.indices) {
                    val weather = forecast[position]

                    val dateStr = dateFormat.format(weather.date)
                    // Shows the day's range as low~high with a degree sign, for example 18~26°.
                    val tempStr = "${weather.lowTemp}~${weather.highTemp}\u00b0"
                    binding.dataTipView.text = "$dateStr ${weather.weather.description} $tempStr"
                }
            }
        }
    }

    companion object {
        /**
         * One formatter shared by the date labels and the tip text of every instance.
         */
        val dateFormat = SimpleDateFormat(StringDecoder.decode(""), Locale.ENGLISH)
    }
}
