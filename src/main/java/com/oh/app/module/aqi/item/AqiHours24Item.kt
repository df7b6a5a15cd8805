/*
 * Shows a horizontal strip of hourly sub-items inside one list row, driven by a nested
 * FlexibleAdapter that the view holder owns. bindViewHolder rebuilds the holder's subItems list
 * from data.hours, keeping at most 24 entries, and hands that same list to the nested adapter with
 * only the last entry showing its values. A touch listener in the holder maps the touch x position
 * to a column index and moves the shown-values marker to that column.
 */
package com.oh.app.module.aqi.item

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.databinding.AqiItemHours24InfoBinding
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import unnamed.AbstractAdapterItem
import unnamed.AirQualityData

class AqiHours24Item(val context: Context) : AbstractAdapterItem<AqiHours24Item.ViewHolder>() {

    var data: AirQualityData? = null

    override fun getLayoutId(): Int {
        return R.layout.aqi_item_hours24_info
    }

    override fun createViewHolder(
        view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder?>?>,
    ): ViewHolder {
        return ViewHolder(context, AqiItemHours24InfoBinding.bind(view), adapter)
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder?>?>, holder: ViewHolder,
        position: Int, payloads: MutableList<Any?>?,
    ) {
        // The mutable property is read once into a local, so the null check and the loop see the
        // same value.
        val data = data
        holder.subItems.clear()
        // Hours after the first 24 are skipped. Null data or null hours leave the list empty,
        // which clears the strip and also removes the placeholder added in init.
        data?.hours?.forEach {
            if (holder.subItems.size < 24) {
                val subItem = AqiHours24SubItem(holder.context)
                subItem.data = it
                holder.subItems.add(subItem)
            }
        }
        // Only the last entry added, at index min(count, 24) - 1, starts with its values shown.
        // lastOrNull turns an empty list into a no-op.
        holder.subItems.lastOrNull()?.setValuesVisible(true)
        holder.subItemAdapter.updateDataSet(holder.subItems, false)
    }

    override fun equals(other: Any?): Boolean {
        return other === this
    }

    override fun hashCode(): Int {
        return AqiHours24Item::class.java.hashCode()
    }

    @SuppressLint("ClickableViewAccessibility")
    class ViewHolder(
        val context: Context, val binding: AqiItemHours24InfoBinding, adapter: FlexibleAdapter<*>,
    ) : FlexibleViewHolder(binding.root, adapter) {

        /**
         * Owned by the holder and shared with subItemAdapter. bindViewHolder clears and refills
         * it, so it reflects the most recent bind.
         */
        val subItems = ArrayList<AqiHours24SubItem>()
        val subItemAdapter = FlexibleAdapter(subItems)
        /**
         * Used to turn the 30dp column width into pixels.
         */
        val density = context.resources.displayMetrics.density

        init {
            binding.airRecyclerView.layoutManager =
                SmoothScrollLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            binding.airRecyclerView.adapter = subItemAdapter
            binding.airRecyclerView.setHasFixedSize(true)
            binding.airRecyclerView.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // select the hour column under the touch point; each column is 30dp wide
                    val x = event.x
                    val childAt = binding.airRecyclerView.getChildAt(0)
                    // Index = whole columns from the first visible child's left edge, plus that
                    // child's adapter position. Example: density 2 gives 60px columns. With the
                    // first child at position 5 and left -20, a touch at x 100 gives (100+20)/60 =
                    // 2, so column 7. With no children, column 0 is used.
                    val touchedPosition = if (childAt == null) {
                        0
                    } else {
                        val childAdapterPosition = binding.airRecyclerView.getChildAdapterPosition(childAt)
                        ((x - childAt.left) / (density * 30.0f)).toInt() + childAdapterPosition
                    }
                    // An index outside the list, such as a touch past the last column, changes
                    // nothing.
                    if (touchedPosition >= 0 && touchedPosition < subItems.size) {
                        for (subItem in subItems) {
                            subItem.setValuesVisible(false)
                        }
                        subItems[touchedPosition].setValuesVisible(true)
                    }
                }
                // Returning false leaves the event unconsumed, so the RecyclerView still scrolls.
                false
            }

            // Adds a single placeholder sub-item so the strip has one column before the first bind
            // replaces it.
            subItems.add(AqiHours24SubItem(context))
            subItemAdapter.updateDataSet(subItems, false)
        }
    }
}
