/*
 * Shows one list entry holding a five-column row of daily AQI cells joined by a curve.
 * bindViewHolder reads data.records and scales each record's AQI value into a 0..1 height, then
 * passes the heights to CurveCalculator to get curve points. It then builds one sub item for each
 * of the first five records, giving each its record plus the point before, at and after it, so
 * neighbouring cells can draw connected segments. The ViewHolder owns a nested FlexibleAdapter
 * over its own subItems list, and every bind clears that list and refills it.
 */
package com.oh.app.module.aqi.item

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.databinding.AqiItemAirQualityBinding
import com.oh.app.view.RobotoMediumTextView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager
import eu.davidea.viewholders.FlexibleViewHolder
import unnamed.AbstractAdapterItem
import unnamed.AirQualityData
import unnamed.CurveCalculator
import unnamed.StringDecoder

/**
 * context is only used to build the grid layout manager in the ViewHolder.
 */
class AqiAirQualityItem(val context: Context) : AbstractAdapterItem<RecyclerView.ViewHolder>() {

    /**
     * Read on every bind. If it is null, or has no records, the nested row ends up empty.
     */
    var data: AirQualityData? = null

    override fun getLayoutRes(): Int = R.layout.aqi_item_air_quality

    /**
     * Equality is by identity only, while every instance shares one hash code.
     */
    override fun equals(other: Any?): Boolean {
        return other === this
    }

    override fun hashCode(): Int {
        return AqiAirQualityItem::class.java.hashCode()
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): RecyclerView.ViewHolder {
        // Fails with the resource name of the first view missing from the layout
        fun missingView(id: Int): Nothing {
            val resourceName = view.resources.getResourceName(id)
            throw NullPointerException(StringDecoder.decode("") + resourceName)
        }

        val airRecyclerView = view.findViewById<RecyclerView>(R.id.air_recycler_view)
            ?: missingView(R.id.air_recycler_view)
        val aqiDays5Label = view.findViewById<RobotoMediumTextView>(R.id.aqi_days5_label)
            ?: missingView(R.id.aqi_days5_label)
        val topLineView = view.findViewById<View>(R.id.top_line_view)
            ?: missingView(R.id.top_line_view)
        val topSpace = view.findViewById<View>(R.id.top_space)
            ?: missingView(R.id.top_space)
        // The item layout's root must be a ConstraintLayout or this cast throws.
        val binding = AqiItemAirQualityBinding(view as ConstraintLayout, airRecyclerView, aqiDays5Label,
            topLineView, topSpace)
        return ViewHolder(context, binding, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>, holder: RecyclerView.ViewHolder, position: Int,
        payloads: List<Any?>) {
        holder as ViewHolder
        // Copied to a local so the whole bind works on one value even if the property is
        // reassigned.
        val data = data
        // Cleared first so a rebind does not append to earlier cells, including the placeholder
        // added in the ViewHolder's init.
        holder.subItems.clear()
        data?.records?.run {
            // Starts at the extremes so the first value replaces both, e.g. 50 sets max and min to
            // 50.
            var max: Int = Integer.MIN_VALUE
            var min: Int = Integer.MAX_VALUE
            forEach {
                val value = try {
                    // An empty or non-numeric value counts as 0, which also pulls min down to 0
                    // for the whole row.
                    it.aqiValue.toIntOrNull() ?: 0
                } catch (e: Throwable) {
                    0
                }
                max = Math.max(max, value)
                min = Math.min(min, value)
            }
            // Highest value maps to 0, lowest to 1; a flat series sits in the middle
            val yValues = ArrayList<Float>().apply {
                val differ = (max - min).toFloat()
                this@run.forEach {
                    val value = try {
                        it.aqiValue.toIntOrNull() ?: 0
                    } catch (e: Throwable) {
                        0
                    }
                    if (differ == 0f) {
                        add(0.5f)
                    } else {
                        // Example: values 50, 100, 150 give min 50 and differ 100, so the heights
                        // are 1.0, 0.5 and 0.0. The Int numerator is divided by a Float, so the
                        // division is not truncated.
                        add(1.0f - (value - min) / differ)
                    }
                }
            }
            val curvePoints = CurveCalculator.calculatePoints(yValues)
            // Only indexes 0..4 get cells, matching the five grid columns. The neighbour check
            // uses the full list size, so the fifth cell still gets a next point when a sixth
            // record exists.
            forEachIndexed { index, airQualityData ->
                if (index <= 4) {
                    holder.subItems.add(AqiAirQualitySubItem().apply {
                        airQualityRecord = airQualityData
                        nextPoint = if (index < size - 1) {
                            curvePoints[index + 1]
                        } else {
                            null
                        }
                        previousPoint = if (index > 0) {
                            curvePoints[index - 1]
                        } else {
                            null
                        }
                        currentPoint = curvePoints[index]
                    })
                }
            }
        }
        // Hands the refilled list to the nested adapter without animation.
        holder.subAdapter.updateDataSet(holder.subItems, false)
    }

    class ViewHolder(
        val context: Context,
        val binding: AqiItemAirQualityBinding,
        adapter: FlexibleAdapter<*>
    ) : FlexibleViewHolder(binding.root, adapter) {

        /**
         * This same list backs subAdapter, and bindViewHolder mutates it before calling
         * updateDataSet.
         */
        val subItems = ArrayList<AbstractAdapterItem<*>>()
        val subAdapter = FlexibleAdapter<AbstractAdapterItem<*>>(subItems)

        init {
            // Five columns, so up to five sub items fill one row.
            binding.airRecyclerView.layoutManager = SmoothScrollGridLayoutManager(context, 5)
            binding.airRecyclerView.adapter = subAdapter
            binding.airRecyclerView.setHasFixedSize(true)

            // A placeholder cell with no record or points is shown until the first bind replaces
            // it.
            subItems.add(AqiAirQualitySubItem())
            subAdapter.updateDataSet(subItems, false)
        }
    }
}
