/*
 * A home list item shows the daily forecasts of a CityWeather in a nested RecyclerView that
 * switches between two layouts. Each bind calls updateLabelColors, which first makes the
 * ViewHolder rebuild its inner item list from the weather and then recolours the two tab labels.
 * With expanded true, the inner list runs horizontally and holds one curve item per day, with
 * normalised high and low points. With expanded false, it runs vertically and holds list rows plus
 * a toggle row that limits the list to five rows or shows all of them. Label clicks change
 * expanded and clicks on the toggle row change showMore, and each change rebuilds the inner list
 * at once.
 */
package com.oh.app.main.home.item

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.common.RecycleHolderPool
import com.oh.app.databinding.MainItemDay15ForecastBinding
import com.oh.app.main.view.CircleCornerLabel
import com.oh.app.view.RobotoMediumTextView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import eu.davidea.viewholders.FlexibleViewHolder
import unnamed.AbstractAdapterItem
import unnamed.CityWeather
import unnamed.CurveCalculator
import unnamed.DateFormatter
import unnamed.EventTracker
import unnamed.StringDecoder

class Day15ForecastItem(val context: Context) : AbstractAdapterItem<Day15ForecastItem.ViewHolder>() {
    /**
     * Source data for the inner list; while it is null, every rebuild leaves the inner list empty.
     */
    var weather: CityWeather? = null
    /**
     * True selects the horizontal curve layout and highlights typeLabelList; false selects the
     * vertical rows and highlights typeLabelTrend.
     */
    var expanded = true
    /**
     * Kept on the item, not the holder, so the tracking event fires once per item instance even if
     * it is rebound to other holders.
     */
    var firstBind = true

    /**
     * Each bind rebuilds the content and sets the label listeners again, so a click always acts on
     * the holder currently bound.
     */
    override fun bindViewHolder(adapter: FlexibleAdapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>?) {
        holder as ViewHolder
        updateLabelColors(holder)
        holder.binding.apply {
            typeLabelList.setOnClickListener {
                onListLabelClick(this@Day15ForecastItem, holder, it)
            }
            typeLabelTrend.setOnClickListener {
                onTrendLabelClick(this@Day15ForecastItem, holder, it)
            }
        }
        if (firstBind) {
            firstBind = false
            EventTracker.track(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""))
        }
    }

    /**
     * Rebuilds the holder's list for the current mode, then gives the selected label black text
     * and the main fill colour and gives the other label the sub text colour and a fill value of
     * 0. Color.parseColor throws IllegalArgumentException if a decoded string is not a valid
     * colour.
     */
    fun updateLabelColors(holder: ViewHolder) {
        holder.update(expanded, weather)
        val main = Color.parseColor(StringDecoder.decode(""))
        val sub = Color.parseColor(StringDecoder.decode(""))
        if (expanded) {
            holder.binding.typeLabelList.setTextColor(Color.BLACK)
            holder.binding.typeLabelTrend.setTextColor(sub)
            holder.binding.typeLabelList.setCornerFillColor(main)
            holder.binding.typeLabelTrend.setCornerFillColor(0)
        } else {
            holder.binding.typeLabelTrend.setTextColor(Color.BLACK)
            holder.binding.typeLabelList.setTextColor(sub)
            holder.binding.typeLabelTrend.setCornerFillColor(main)
            holder.binding.typeLabelList.setCornerFillColor(0)
        }
    }

    /**
     * Builds the binding by hand, looking up the required views in a fixed order. missingId always
     * holds the id of the lookup being tried, so if, for example, title_label is absent, the
     * exception names title_label.
     */
    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): RecyclerView.ViewHolder {
        // Id of the first required view that could not be found
        var missingId = R.id.line_view
        val lineView = view.findViewById<View>(R.id.line_view)
        if (lineView != null) {
            missingId = R.id.recycler_view
            val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
            if (recyclerView != null) {
                missingId = R.id.title_label
                val titleLabel = view.findViewById<RobotoMediumTextView>(R.id.title_label)
                if (titleLabel != null) {
                    missingId = R.id.top_line_view
                    val topLineView = view.findViewById<View>(R.id.top_line_view)
                    if (topLineView != null) {
                        missingId = R.id.type_label_list
                        val typeLabelList = view.findViewById<CircleCornerLabel>(R.id.type_label_list)
                        if (typeLabelList != null) {
                            missingId = R.id.type_label_trend
                            val typeLabelTrend = view.findViewById<CircleCornerLabel>(R.id.type_label_trend)
                            if (typeLabelTrend != null) {
                                // The cast throws ClassCastException if the layout root is not a
                                // ConstraintLayout.
                                val binding = MainItemDay15ForecastBinding(view as ConstraintLayout, lineView,
                                        recyclerView, titleLabel, topLineView, typeLabelList, typeLabelTrend)
                                return ViewHolder(context, binding, adapter)
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException(StringDecoder.decode("") + resourceName)
    }

    override fun getLayoutId() = R.layout.main_item_day15_forecast

    /**
     * Equality is by identity, so two items never match each other. A hash per class keeps equal
     * items with equal hashes.
     */
    override fun equals(other: Any?) = other === this

    override fun hashCode() = javaClass.hashCode()

    companion object {
        // Switching tabs only changes expanded and rebuilds; the view argument is not read.
        fun onListLabelClick(item: Day15ForecastItem, holder: ViewHolder, view: View) {
            item.expanded = true
            item.updateLabelColors(holder)
        }

        fun onTrendLabelClick(item: Day15ForecastItem, holder: ViewHolder, view: View) {
            item.expanded = false
            item.updateLabelColors(holder)
        }
    }

    /**
     * Owns a nested RecyclerView whose FlexibleAdapter works over the items list that update
     * rebuilds.
     */
    class ViewHolder(val context: Context, val binding: MainItemDay15ForecastBinding, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(binding.root, adapter) {
        /**
         * Remembered so that a click inside the inner list can rebuild without going back to the
         * outer item.
         */
        var lastWeather: CityWeather? = null
        val items = ArrayList<AbstractAdapterItem<*>>()
        /**
         * Starts true to match the horizontal layout manager set in init; update compares against
         * it to decide whether to swap managers.
         */
        var horizontal = true
        val adapter = FlexibleAdapter<AbstractAdapterItem<*>>(items)
        /**
         * True limits the vertical rows to five and adds a Day15ForecastSubItem3 row. False shows
         * every day and adds a Day15ForecastSubItem4 row.
         */
        var showMore = true

        init {
            binding.recyclerView.layoutManager = SmoothScrollLinearLayoutManager(binding.root.context, LinearLayoutManager.HORIZONTAL, false)
            binding.recyclerView.adapter = this.adapter
            binding.recyclerView.setHasFixedSize(true)
            RecycleHolderPool.get().attach(binding.recyclerView)
            // One placeholder row is shown until the first update replaces the list.
            items.add(Day15ForecastSubItem2(context))
            this.adapter.updateDataSet(items, false)
            this.adapter.addListener(object : FlexibleAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int): Boolean {
                    // Positions outside the list, such as -1, are ignored but still reported as
                    // handled.
                    if (position >= 0 && position < items.size) {
                        val item = items[position]
                        if (item is Day15ForecastSubItem3) {
                            showMore = false
                        } else if (item is Day15ForecastSubItem4) {
                            showMore = true
                        }
                        // Rebuilds with the current orientation and the stored weather so that the
                        // changed showMore takes effect.
                        update(horizontal, lastWeather)
                    }
                    return true
                }
            })
        }

        /**
         * Clears items and rebuilds them for the given orientation. With null weather or null
         * forecasts the list ends up empty. The adapter always receives the result.
         */
        fun update(isHorizontal: Boolean, weather: CityWeather?) {
            lastWeather = weather
            // A new layout manager is created only when the orientation changes, so rebinding in
            // the same mode keeps the current manager.
            if (horizontal != isHorizontal) {
                horizontal = isHorizontal
                if (isHorizontal) {
                    binding.recyclerView.layoutManager = SmoothScrollLinearLayoutManager(binding.root.context, LinearLayoutManager.HORIZONTAL, false)
                } else {
                    binding.recyclerView.layoutManager = SmoothScrollLinearLayoutManager(binding.root.context, LinearLayoutManager.VERTICAL, false)
                }
            }
            if (isHorizontal) {
                items.clear()
                val dailyForecastList = weather?.dailyForecasts
                if (weather != null && dailyForecastList != null) {
                    var maxTemp = Int.MIN_VALUE
                    var minTemp = Int.MAX_VALUE
                    var temp: Int
                    for (dailyForecast in dailyForecastList) {
                        // A high that does not parse counts as 0 and takes part in the min and max
                        // like a real reading.
                        temp = try {
                            dailyForecast.highTemp.toIntOrNull() ?: 0
                        } catch (e: Throwable) {
                            0
                        }
                        if (temp > maxTemp) {
                            maxTemp = temp
                        }
                        if (temp < minTemp) {
                            minTemp = temp
                        }
                    }
                    // Temperatures mapped to 0..1, highest at 0; all equal gives 0.5
                    val highTempPoints = ArrayList<Float>()
                    // Example: highs 20, 25 and 30 give a range of 10 and points 1.0, 0.5 and 0.0.
                    // With an empty list the bounds stay at their extremes and the subtraction
                    // wraps to 1, but no points are added.
                    val highTempRange = (maxTemp - minTemp).toFloat()
                    for (dailyForecast in dailyForecastList) {
                        temp = try {
                            dailyForecast.highTemp.toIntOrNull() ?: 0
                        } catch (e: Throwable) {
                            0
                        }
                        if (highTempRange == 0f) {
                            highTempPoints.add(0.5f)
                        } else {
                            highTempPoints.add(1.0f - (temp - minTemp) / highTempRange)
                        }
                    }
                    // The result is read by day index below, next to the low curve.
                    val highCurves = CurveCalculator.calculate(highTempPoints)
                    // Reset so the low temperatures are scaled against their own range, not the
                    // range of the highs.
                    maxTemp = Int.MIN_VALUE
                    minTemp = Int.MAX_VALUE
                    for (dailyForecast in dailyForecastList) {
                        temp = try {
                            dailyForecast.lowTemp.toIntOrNull() ?: 0
                        } catch (e: Throwable) {
                            0
                        }
                        if (temp > maxTemp) {
                            maxTemp = temp
                        }
                        if (temp < minTemp) {
                            minTemp = temp
                        }
                    }
                    val lowTempPoints = ArrayList<Float>()
                    val lowTempRange = (maxTemp - minTemp).toFloat()
                    for (dailyForecast in dailyForecastList) {
                        temp = try {
                            dailyForecast.lowTemp.toIntOrNull() ?: 0
                        } catch (e: Throwable) {
                            0
                        }
                        if (lowTempRange == 0f) {
                            lowTempPoints.add(0.5f)
                        } else {
                            lowTempPoints.add(1.0f - (temp - minTemp) / lowTempRange)
                        }
                    }
                    val lowCurves = CurveCalculator.calculate(lowTempPoints)
                    val airQualityInfoList = weather.airQuality.infos
                    dailyForecastList.forEachIndexed { index, dailyForecast ->
                        val airQuality = airQualityInfoList.firstOrNull { it.dateKey == dailyForecast.dateKey }
                        val item = Day15ForecastSubItem1(context)
                        item.dailyForecast = dailyForecast
                        item.airQualityInfo = airQuality
                        item.dateText = ""
                        val date = dailyForecast.date
                        if (date != null) {
                            item.dateText = DateFormatter.format(date)
                        }
                        // Neighbouring points are null at the first and last day, so the end items
                        // have nothing on that side.
                        val prevHighPoint = if (index > 0) highCurves[index - 1] else null
                        val nextHighPoint = if (index < dailyForecastList.size - 1) highCurves[index + 1] else null
                        val highPoint = highCurves[index]
                        val prevLowPoint = if (index > 0) lowCurves[index - 1] else null
                        val nextLowPoint = if (index < dailyForecastList.size - 1) lowCurves[index + 1] else null
                        val lowPoint = lowCurves[index]
                        item.previousHighPoint = prevHighPoint
                        item.highPoint = highPoint
                        item.nextHighPoint = nextHighPoint
                        item.previousLowPoint = prevLowPoint
                        item.lowPoint = lowPoint
                        item.nextLowPoint = nextLowPoint
                        items.add(item)
                    }
                }
            } else {
                // The vertical mode lists the days as rows and ends with a toggle row.
                items.clear()
                val dailyForecastList = weather?.dailyForecasts
                if (weather != null && dailyForecastList != null) {
                    val airQualityInfoList = weather.airQuality.infos
                    for (dailyForecast in dailyForecastList) {
                        val airQuality = airQualityInfoList.firstOrNull { it.dateKey == dailyForecast.dateKey }
                        val item = Day15ForecastSubItem2(context)
                        item.dailyForecast = dailyForecast
                        item.airQualityInfo = airQuality
                        item.dateText = ""
                        val date = dailyForecast.date
                        if (date != null) {
                            item.dateText = DateFormatter.format(date)
                        }
                        items.add(item)
                        // Example: with 15 days and showMore true, the loop stops after the fifth
                        // row and the list ends with six items. With showMore false it holds 15
                        // rows and a Day15ForecastSubItem4.
                        if (items.size >= 5 && showMore) {
                            break
                        }
                    }
                    // The toggle row is added only when forecasts exist; without weather the
                    // vertical list is empty.
                    if (showMore) {
                        items.add(Day15ForecastSubItem3())
                    } else {
                        items.add(Day15ForecastSubItem4())
                    }
                }
            }
            // The whole rebuilt list is handed to the adapter each time, with animation turned
            // off.
            adapter.updateDataSet(items, false)
        }
    }
}
