/*
 * Draws one daily cell in the AQI row: two date labels, the AQI value, a coloured level label and
 * a curve segment. The parent item sets airQualityRecord and the three curve points before adding
 * the cell to its nested adapter. bindViewHolder then reads them, formats the date two ways,
 * resolves the level label from the value and the colour from that label, and hands the neighbour
 * points to CurveView so segments meet across cells. With no record or no date, fallback text is
 * shown, and a missing value is treated as an empty string.
 */
package com.oh.app.module.aqi.item

import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.databinding.AqiItemAirQualitySubBinding
import com.oh.app.main.view.CircleCornerLabel
import com.oh.app.main.view.CurveView
import com.oh.app.view.OhTypefaceTextView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import java.text.SimpleDateFormat
import java.util.Locale
import unnamed.AbstractAdapterItem
import unnamed.AirQualityInfo
import unnamed.AqiLevelResolver
import unnamed.CurveCalculator
import unnamed.DateFormatter
import unnamed.StringDecoder

class AqiAirQualitySubItem : AbstractAdapterItem<RecyclerView.ViewHolder>() {

    var airQualityRecord: AirQualityInfo? = null
    /**
     * Uses the English locale, so month and day names do not follow the device language.
     */
    val dateFormat = SimpleDateFormat(StringDecoder.decode(""), Locale.ENGLISH)
    /**
     * previousPoint is null for the first cell, and nextPoint is null for the last record.
     * currentPoint is always set by the parent before binding.
     */
    var previousPoint: CurveCalculator.CurvePoint? = null
    var currentPoint: CurveCalculator.CurvePoint? = null
    var nextPoint: CurveCalculator.CurvePoint? = null

    /**
     * Both colours are parsed once per instance and passed to the curve on every bind.
     */
    val lineColor = Color.parseColor(StringDecoder.decode(""))
    val fillColor = Color.parseColor(StringDecoder.decode(""))

    override fun getLayoutRes(): Int = R.layout.aqi_item_air_quality_sub

    /**
     * Equality is by identity, with one hash code shared by all instances.
     */
    override fun equals(other: Any?): Boolean {
        return other === this
    }

    override fun hashCode(): Int {
        return AqiAirQualitySubItem::class.java.hashCode()
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): RecyclerView.ViewHolder {
        // Fails with the resource name of the first view missing from the layout
        fun missingView(id: Int): Nothing {
            val resourceName = view.resources.getResourceName(id)
            throw NullPointerException(StringDecoder.decode("") + resourceName)
        }

        val aqiLevelLabel = view.findViewById<CircleCornerLabel>(R.id.aqi_level_label)
            ?: missingView(R.id.aqi_level_label)
        val curveView = view.findViewById<CurveView>(R.id.curve_view)
            ?: missingView(R.id.curve_view)
        val dayLabel1 = view.findViewById<AppCompatTextView>(R.id.day_label_1)
            ?: missingView(R.id.day_label_1)
        val dayLabel2 = view.findViewById<AppCompatTextView>(R.id.day_label_2)
            ?: missingView(R.id.day_label_2)
        val levelValueLabel = view.findViewById<OhTypefaceTextView>(R.id.level_value_label)
            ?: missingView(R.id.level_value_label)
        // The root doubles as the binding's root and as its separate root-layout field, so it is
        // passed twice.
        val rootLayout = view as ConstraintLayout
        val binding = AqiItemAirQualitySubBinding(rootLayout, aqiLevelLabel, curveView, dayLabel1, dayLabel2,
            levelValueLabel, rootLayout)
        return ViewHolder(binding, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>, holder: RecyclerView.ViewHolder, position: Int,
        payloads: List<Any?>) {
        holder as ViewHolder
        // Inside apply, this is the date. The elvis branch runs only when the record or its date
        // is null, since apply returns a non-null receiver.
        airQualityRecord?.date?.apply {
            holder.binding.dayLabel1.text = DateFormatter.format(this)
            holder.binding.dayLabel2.text = dateFormat.format(this)
        } ?: apply {
            holder.binding.dayLabel1.text = StringDecoder.decode("")
            holder.binding.dayLabel2.text = StringDecoder.decode("")
        }
        // A missing record or value becomes an empty string, which is still passed to the resolver
        // and shown as the value.
        val levelValue = airQualityRecord?.aqiValue ?: ""
        // The colour is resolved from the label, not from the number, so two values with the same
        // label share a colour.
        val level = AqiLevelResolver.resolveLabel(levelValue)
        holder.binding.levelValueLabel.text = levelValue
        holder.binding.aqiLevelLabel.text = level
        holder.binding.aqiLevelLabel.setCornerFillColor(AqiLevelResolver.resolveColor(level))
        // The neighbour points let the view join this cell's segment to the cells on either side;
        // a null point marks an end of the row.
        holder.binding.curveView.update(previousPoint, currentPoint, nextPoint,
            false, false, lineColor, fillColor)
    }

    /**
     * A plain holder that only keeps the binding for bindViewHolder.
     */
    class ViewHolder(
        val binding: AqiItemAirQualitySubBinding, adapter: FlexibleAdapter<*>
    ) : FlexibleViewHolder(binding.root, adapter)
}
