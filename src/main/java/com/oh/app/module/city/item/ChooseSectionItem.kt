package com.oh.app.module.city.item

import android.view.View
import com.oh.app.R
import com.oh.app.databinding.CityItemChooseSectionBinding
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import unnamed.AbstractAdapterItem

class ChooseSectionItem(val title: String) : AbstractAdapterItem<ChooseSectionItem.ViewHolder>() {

    override fun bindViewHolder(
        adapter: FlexibleAdapter<*>,
        holder: ViewHolder,
        position: Int,
        payloads: List<*>
    ) {
        // The title is set again on every bind because recycled holders may still show another
        // section's text.
        holder.binding.titleLabel.text = title
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): ViewHolder {
        return ViewHolder(CityItemChooseSectionBinding.bind(view), adapter)
    }

    /**
     * The hash is constant for the class, which keeps equal items (only the same instance) on one
     * hash.
     */
    override fun hashCode(): Int = ChooseSectionItem::class.java.hashCode()

    override fun getLayoutId(): Int = R.layout.city_item_choose_section

    override fun equals(other: Any?): Boolean = other === this

    class ViewHolder(val binding: CityItemChooseSectionBinding, adapter: FlexibleAdapter<*>) :
        FlexibleViewHolder(binding.root, adapter)
}
