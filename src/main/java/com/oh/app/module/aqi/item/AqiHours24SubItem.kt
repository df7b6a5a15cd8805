/*
 * Draws one hourly air-quality bar in a 24-hour list shown by a FlexibleAdapter. On each bind,
 * AqiLevelResolver turns the hour's value into a level, which picks the bar's background, its
 * height percent and the tip colour. The tip is shifted at the list ends, and the hour label is
 * shown on every other row. The item keeps its last bound holder, so setValuesVisible can show or
 * hide the tips at once without a rebind. The valuesVisible flag is also read by later binds.
 */
package com.oh.app.module.aqi.item

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.oh.app.R
import com.oh.app.databinding.AqiItemHours24InfoSubBinding
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import java.util.Calendar
import java.util.Date
import unnamed.AbstractAdapterItem
import unnamed.AqiHourInfo
import unnamed.AqiLevelResolver
import unnamed.StringDecoder.decode

class AqiHours24SubItem(context: Context) : AbstractAdapterItem<AqiHours24SubItem.ViewHolder>() {

    /**
     * Set on each bind and never cleared here, so after the holder is reused it can still point at
     * a row that now shows another item.
     */
    var viewHolder: ViewHolder? = null
    @JvmField
    var valuesVisible = false

    /**
     * Pixels per dp, used to scale the tip offsets: at density 3, 14 dp becomes 42 px.
     */
    val density = context.resources.displayMetrics.density

    var data: AqiHourInfo? = null
    /**
     * The hour of day when this item was built, with no leading zero (for example "9"). It is not
     * refreshed, so an item kept past the hour still marks the earlier hour as current.
     */
    var hour = ""

    init {
        val cal = Calendar.getInstance()
        cal.setTime(Date())
        hour = cal.get(Calendar.HOUR_OF_DAY).toString()
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>,
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        viewHolder = holder

        // A null data or null value is passed on as an empty string, so the bind still runs to the
        // end.
        val value = data?.value ?: ""
        val level = AqiLevelResolver.instance.level(value)
        // Any level that matches none of the branches gets bg_1.
        val drawableRes = when (level) {
            decode("") -> {
                R.drawable.shape_aqi_hours24_value_bg_2
            }
            decode("") -> {
                R.drawable.shape_aqi_hours24_value_bg_3
            }
            decode("") -> {
                R.drawable.shape_aqi_hours24_value_bg_4
            }
            decode("") -> {
                R.drawable.shape_aqi_hours24_value_bg_5
            }
            decode("") -> {
                R.drawable.shape_aqi_hours24_value_bg_6
            }
            else -> R.drawable.shape_aqi_hours24_value_bg_1
        }
        holder.binding.valueView.setBackgroundResource(drawableRes)
        (holder.binding.valueView.layoutParams as ConstraintLayout.LayoutParams).apply {
            // The bar's height is a fraction of its constraint area. Assigning layoutParams back
            // makes the new percent take effect.
            matchConstraintPercentHeight = AqiLevelResolver.instance.heightPercent(value)
            holder.binding.valueView.layoutParams = this
        }

        // The first row moves the tip right (+14 dp) and its pointer right (+7 dp), and the last
        // row moves them left. Middle rows reset to 0 because a reused holder may still carry an
        // offset. A one-item list takes the first-row branch.
        if (position == 0) {
            holder.binding.dataTipView.translationX = density * 14
            holder.binding.dateTipBottomView.translationX = density * 7
        } else if (position == adapter.itemCount - 1) {
            holder.binding.dataTipView.translationX = density * -14
            holder.binding.dateTipBottomView.translationX = density * -7
        } else {
            holder.binding.dataTipView.translationX = 0F
            holder.binding.dateTipBottomView.translationX = 0F
        }

        // Applied on every bind, so a reused holder follows this item's flag and not the previous
        // one.
        if (valuesVisible) {
            holder.binding.dataTipView.visibility = View.VISIBLE
            holder.binding.dateTipBottomView.visibility = View.VISIBLE
        } else {
            holder.binding.dataTipView.visibility = View.GONE
            holder.binding.dateTipBottomView.visibility = View.GONE
        }

        // The current hour gets its own label instead of the hour number
        if (hour != data?.hour) {
            holder.binding.hoursLabel.text = data?.hour + decode("")
        } else {
            holder.binding.hoursLabel.text = decode("")
        }
        // Position 0 gives 1 % 2 == 1, so the label is shown, and position 1 hides it. INVISIBLE
        // keeps the label's space, so rows stay aligned.
        if ((position + 1) % 2 == 1) {
            holder.binding.hoursLabel.visibility = View.VISIBLE
        } else {
            holder.binding.hoursLabel.visibility = View.INVISIBLE
        }

        val color = AqiLevelResolver.instance.levelColor(level)
        holder.binding.dataTipView.text = "$value $level"
        holder.binding.dataTipView.setCornerFillColor(color)
        holder.binding.dateTipBottomView.setShapeFillColor(color)
    }

    /**
     * Before the first bind, only the flag is stored. After that, the remembered holder is updated
     * at once.
     */
    fun setValuesVisible(visible: Boolean) {
        valuesVisible = visible
        val vh = viewHolder ?: return
        if (visible) {
            vh.binding.dataTipView.visibility = View.VISIBLE
            vh.binding.dateTipBottomView.visibility = View.VISIBLE
        } else {
            vh.binding.dataTipView.visibility = View.GONE
            vh.binding.dateTipBottomView.visibility = View.GONE
        }
    }

    /**
     * Equality is by identity only, and every instance shares one hash code. So distinct items
     * never compare equal, while all of them land in the same hash bucket.
     */
    override fun equals(other: Any?): Boolean {
        return other === this
    }

    override fun hashCode(): Int {
        return AqiHours24SubItem::class.java.hashCode()
    }

    override fun getLayoutRes(): Int = R.layout.aqi_item_hours24_info_sub

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder {
        return ViewHolder(AqiItemHours24InfoSubBinding.bind(view), adapter)
    }

    class ViewHolder(
        val binding: AqiItemHours24InfoSubBinding,
        adapter: FlexibleAdapter<*>
    ) : FlexibleViewHolder(binding.root, adapter)
}
