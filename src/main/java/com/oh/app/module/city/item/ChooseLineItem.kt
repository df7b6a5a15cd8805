/*
 * Defines a list item that only inflates a fixed layout and binds no data to it; every instance
 * shares one hash code while equality is by identity.
 */
package com.oh.app.module.city.item

import android.view.View
import com.oh.app.R
import com.oh.app.databinding.CityItemChooseLineBinding
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import unnamed.AbstractAdapterItem

class ChooseLineItem : AbstractAdapterItem<ChooseLineItem.ViewHolder>() {

    /**
     * Nothing is bound because the layout shows nothing that depends on item state, so a recycled
     * holder needs no reset.
     */
    override fun bindViewHolder(
        adapter: FlexibleAdapter<*>,
        holder: ViewHolder,
        position: Int,
        payloads: List<*>
    ) {
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): ViewHolder {
        return ViewHolder(CityItemChooseLineBinding.bind(view), adapter)
    }

    /**
     * Equal items always share a hash because equals is identity; unrelated instances simply
     * collide.
     */
    override fun hashCode(): Int = ChooseLineItem::class.java.hashCode()

    override fun getLayoutId(): Int = R.layout.city_item_choose_line

    override fun equals(other: Any?): Boolean = other === this

    class ViewHolder(binding: CityItemChooseLineBinding, adapter: FlexibleAdapter<*>) :
        FlexibleViewHolder(binding.root, adapter)
}
