/*
 * Draws one cell of a temperature line chart inside a FlexibleAdapter list. Before binding, the
 * owner sets previousTemp, dayTemp and nextTemp, the shared minTemp..maxTemp range, and isRainy.
 * bindPosition turns these into 0..1 ratios and flags on drawLineView, and it picks the rain tip
 * background. The item keeps the last ViewHolder it was bound to, so setSelectedState can restyle
 * a visible cell at once without rebinding. bindPosition re-applies the selection styling on every
 * bind, so recycled views show the right state.
 */
package com.oh.app.module.day40.item

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.databinding.Day40ItemTemperatureLineBinding
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import unnamed.AbstractAdapterItem
import unnamed.StringDecoder

class TemperatureLineItem : AbstractAdapterItem<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * The line background colour for a selected cell; unselectedColor below is used for all
         * other cells.
         */
        val selectedColor = Color.parseColor(StringDecoder.decode(""))

        val unselectedColor = Color.parseColor(StringDecoder.decode(""))
    }

    /**
     * Changed only through setSelectedState and read again on every bind.
     */
    private var selected = false

    var previousTemp: Int = 0

    var nextTemp = 0

    var dayTemp = 0

    var minTemp: Int = 0

    var maxTemp: Int = 0

    var isRainy = false

    /**
     * The holder this item was last bound to. It is null before the first bind, and in that case
     * setSelectedState only records the flag.
     */
    private var viewHolder: ViewHolder? = null

    fun setSelectedState(selected: Boolean) {
        // An unchanged state returns early and skips the redundant restyling.
        if (this.selected == selected) {
            return
        }
        this.selected = selected
        if (selected) {
            viewHolder?.binding?.lineView?.setBackgroundColor(selectedColor)
            viewHolder?.binding?.drawLineView?.drawCircle = true
        } else {
            viewHolder?.binding?.lineView?.setBackgroundColor(unselectedColor)
            viewHolder?.binding?.drawLineView?.drawCircle = false
        }
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<*>,
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any?>?
    ) {
        holder as ViewHolder
        // Stored before bindPosition runs, because bindPosition reaches the views only through
        // this field.
        viewHolder = holder
        bindPosition(position)
    }

    fun bindPosition(position: Int) {
        viewHolder?.run {
            if (selected) {
                binding.lineView.setBackgroundColor(selectedColor)
                binding.drawLineView.drawCircle = true
            } else {
                binding.lineView.setBackgroundColor(unselectedColor)
                binding.drawLineView.drawCircle = false
            }
            if (isRainy) {
                binding.rainView.setBackgroundResource(R.drawable.shape_rain_tip_2)
            } else {
                binding.rainView.setBackgroundResource(R.drawable.shape_rain_tip_1)
            }
            // Position 0 draws only the outgoing half of the line and position 39 only the
            // incoming half, so the line stops at those cells.
            when (position) {
                0 -> {
                    binding.drawLineView.drawStart = false
                    binding.drawLineView.drawEnd = true
                    binding.drawLineView.invalidate()
                }
                39 -> {
                    binding.drawLineView.drawStart = true
                    binding.drawLineView.drawEnd = false
                    binding.drawLineView.invalidate()
                }
            }
            binding.drawLineView.startTrend = previousTemp
            binding.drawLineView.endTrend = nextTemp
            // Ratios place each temperature within the min..max range
            val diff = (maxTemp - minTemp).toFloat()
            // When all temperatures are equal the range is zero, and dividing by it would give NaN
            // or infinity, so every point is placed at ratio 0.
            if (diff == 0f) {
                binding.drawLineView.startRatio = 0f
                binding.drawLineView.midRatio = 0f
                binding.drawLineView.endRatio = 0f
            } else {
                // With min 10 and max 20, temperatures of 12, 15 and 18 give ratios of 0.2, 0.5
                // and 0.8.
                binding.drawLineView.startRatio = (previousTemp - minTemp) / diff
                binding.drawLineView.midRatio = (dayTemp - minTemp) / diff
                binding.drawLineView.endRatio = (nextTemp - minTemp) / diff
            }
            binding.drawLineView.invalidate()
        }
    }

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<*>
    ): RecyclerView.ViewHolder {
        return ViewHolder(Day40ItemTemperatureLineBinding.bind(view), adapter)
    }

    /**
     * Every instance returns the same hash while equals compares identity, so each item stays
     * distinct without breaking the equals/hashCode contract.
     */
    override fun hashCode(): Int {
        return TemperatureLineItem::class.java.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return other === this
    }

    override fun getLayoutRes(): Int {
        return R.layout.day40_item_temperature_line
    }

    class ViewHolder(val binding: Day40ItemTemperatureLineBinding, adapter: FlexibleAdapter<*>)
        : FlexibleViewHolder(binding.root, adapter)
}
