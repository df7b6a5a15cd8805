/*
 * Shows a row of indicator dots as a horizontal, non-scrolling RecyclerView backed by a
 * FlexibleAdapter. updateIndicators rebuilds the shared items list with one IndicatorItem per
 * position and marks the one at the selected index. It then hands that list to the adapter, and
 * each item's bindViewHolder colors its card according to that flag. Scrolling in both directions
 * and touch interception are turned off, so the row stays still and leaves gestures to its
 * children.
 */
package com.oh.app.module.day40.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.oh.app.R
import com.oh.app.databinding.Day40IndicatorViewBinding

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import eu.davidea.viewholders.FlexibleViewHolder

import unnamed.AbstractAdapterItem
import unnamed.StringDecoder

class IndicatorView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    /**
     * The adapter is built on this same list, and updateIndicators both changes it in place and
     * passes it back to updateDataSet.
     */
    val items = ArrayList<AbstractAdapterItem<*>>()
    private lateinit var adapter: FlexibleAdapter<AbstractAdapterItem<*>>

    var fixedSize = true

    init {
        setLayoutManager(SmoothScrollLinearLayoutManager(context, HORIZONTAL, false))
        adapter = FlexibleAdapter(items)
        setAdapter(adapter)
        setHasFixedSize(true)

    }


    fun updateIndicators(size: Int, selectedIndex: Int) {
        items.clear()
        // A selectedIndex outside 0 until size leaves every item unselected, and a size of 0
        // empties the row.
        for (index in 0 until size) {
            items.add(IndicatorItem().apply {
                selected = index == selectedIndex
            })
        }
        // The second argument, false, asks the adapter not to animate this change.
        adapter.updateDataSet(items, false)
    }


    override fun canScrollVertically(direction: Int): Boolean {
        return false
    }

    override fun canScrollHorizontally(direction: Int): Boolean {
        return false
    }

    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        return false
    }


    /**
     * The item layout's root is a CardView, and createViewHolder casts the inflated view to it.
     */
    class IndicatorItem: AbstractAdapterItem<IndicatorItem.ViewHolder>() {

        class ViewHolder(val binding: Day40IndicatorViewBinding, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(binding.root, adapter)

        var selected = false

        override fun bindViewHolder(adapter: FlexibleAdapter<*>, holder: ViewHolder, position: Int, payloads: MutableList<Any>?) {
           if (selected) {
               holder.binding.root.setCardBackgroundColor(Color.parseColor(StringDecoder.decode("")))
           } else {
               holder.binding.root.setCardBackgroundColor(Color.parseColor(StringDecoder.decode("")))
           }

        }

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): ViewHolder {
            return ViewHolder(Day40IndicatorViewBinding(view as CardView), adapter)
        }

        /**
         * Identity equality means items from one rebuild never match those from the previous one,
         * even when their selected flags are the same.
         */
        override fun equals(other: Any?): Boolean = (other === this)

        /**
         * All items share one hash code, which stays consistent with identity equals.
         */
        override fun hashCode(): Int = IndicatorItem::class.java.hashCode()

        override fun getLayoutRes(): Int = R.layout.day40_indicator_view



    }


}
