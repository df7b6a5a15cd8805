/*
 * A list row made of a single title label from its layout; binding sets nothing. Day15ForecastItem
 * checks inner clicks by type, and a click on this row clears showMore so that every day is
 * listed.
 */
package com.oh.app.main.home.item

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.databinding.MainItemDay15ForecastSub3Binding
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import unnamed.AbstractAdapterItem
import unnamed.StringDecoder

class Day15ForecastSubItem3 : AbstractAdapterItem<Day15ForecastSubItem3.ViewHolder>() {
    /**
     * Apart from the cast, nothing is bound; the text comes from the layout itself.
     */
    override fun bindViewHolder(adapter: FlexibleAdapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>?) {
        holder as ViewHolder

    }

    /**
     * If title_label is missing from the layout, a NullPointerException naming it is thrown
     * instead of a binding being returned.
     */
    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): RecyclerView.ViewHolder {
        val titleLabel = view.findViewById<AppCompatTextView>(R.id.title_label)
        if (titleLabel == null) {
            val resourceName = view.resources.getResourceName(R.id.title_label)
            throw NullPointerException(StringDecoder.decode("") + resourceName)
        }
        val binding = MainItemDay15ForecastSub3Binding(view as ConstraintLayout, titleLabel)
        return ViewHolder(binding, adapter)
    }

    override fun getLayoutId() = R.layout.main_item_day15_forecast_sub3

    /**
     * Identity equality makes each row instance distinct from any other row.
     */
    override fun equals(other: Any?) = other === this

    override fun hashCode() = javaClass.hashCode()

    class ViewHolder(binding: MainItemDay15ForecastSub3Binding, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(binding.root, adapter)
}
