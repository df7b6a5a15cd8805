/*
 * Adapter item for one constellation in a FlexibleAdapter choice list. createViewHolder binds the
 * row's name and date views into a ViewHolder. bindViewHolder fills them and sets the background
 * from the mutable selected flag.
 */
package com.oh.app.module.constellation

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.databinding.LayoutConstellationChooseItemBinding
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import unnamed.AbstractAdapterItem
import unnamed.StringDecoder

class ConstellationItem(val constellation: Constellation) : AbstractAdapterItem<RecyclerView.ViewHolder>() {

    /**
     * Read only in bindViewHolder, so a change shows only after the adapter rebinds this item.
     */
    var selected = false

    override fun getLayoutResId(): Int {
        return R.layout.layout_constellation_choose_item
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): RecyclerView.ViewHolder {
        // missingId tracks which lookup is in progress, so the exception names the view that was
        // absent, tv_date first and then tv_name.
        var missingId = R.id.tv_date
        val tvDate = view.findViewById<AppCompatTextView>(R.id.tv_date)
        if (tvDate != null) {
            missingId = R.id.tv_name
            val tvName = view.findViewById<AppCompatTextView>(R.id.tv_name)
            if (tvName != null) {
                val binding = LayoutConstellationChooseItemBinding(view as LinearLayout, tvDate, tvName)
                return ViewHolder(binding, adapter)
            }
        }
        throw NullPointerException(StringDecoder.decode("") + view.resources.getResourceName(missingId))
    }

    /**
     * Identity equality makes every item distinct, even two items for the same constellation.
     */
    override fun equals(other: Any?) = other === this

    /**
     * All items share one hash code. This stays consistent with identity equality but puts every
     * item in the same bucket.
     */
    override fun hashCode() = ConstellationItem::class.java.hashCode()

    override fun bindViewHolder(adapter: FlexibleAdapter<*>?, holder: RecyclerView.ViewHolder?, position: Int, payloads: MutableList<Any?>?) {
        // Expects the holder made by createViewHolder; any other holder type fails the cast.
        holder as ViewHolder
        holder.binding.tvName.text = constellation.constellationName
        holder.binding.tvDate.text = constellation.dateRange
        if (selected) {
            holder.binding.root.setBackgroundResource(R.drawable.bg_constellation_selected)
        } else {
            // A colour resource is used as the background when the item is not selected.
            holder.binding.root.setBackgroundResource(R.color.white_color)
        }
    }

    class ViewHolder(
        val binding: LayoutConstellationChooseItemBinding,
        adapter: FlexibleAdapter<*>
    ) : FlexibleViewHolder(
        binding.root,
        adapter
    )
}
