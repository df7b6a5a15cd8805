/*
 * Defines the list row that starts a location request when tapped. The item creates its location
 * helper when constructed from the given context and binds only a click listener that calls the
 * helper through a companion function.
 */
package com.oh.app.module.city.item

import android.content.Context
import android.view.View
import com.oh.app.R
import com.oh.app.common.OhAppCompatActivity
import com.oh.app.databinding.CityItemRegionListLocateBinding
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import unnamed.AbstractAdapterItem
import unnamed.LocationHelper

class RegionListLocateItem(val context: Context) : AbstractAdapterItem<RegionListLocateItem.ViewHolder>() {

    /**
     * The cast means the context must be an OhAppCompatActivity or construction throws; setting
     * this to null turns taps into no-ops.
     */
    var locationHelper: LocationHelper? = LocationHelper(context as OhAppCompatActivity)

    override fun bindViewHolder(
        adapter: FlexibleAdapter<*>,
        holder: ViewHolder,
        position: Int,
        payloads: List<*>
    ) {
        // The listener is set on every bind so a recycled holder always calls back into this item.
        holder.binding.root.setOnClickListener { onLocateClick(this@RegionListLocateItem, it) }
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): ViewHolder {
        return ViewHolder(CityItemRegionListLocateBinding.bind(view), adapter)
    }

    override fun hashCode(): Int = RegionListLocateItem::class.java.hashCode()

    override fun getLayoutId(): Int = R.layout.city_item_region_list_locate

    override fun equals(other: Any?): Boolean = other === this

    class ViewHolder(val binding: CityItemRegionListLocateBinding, adapter: FlexibleAdapter<*>) :
        FlexibleViewHolder(binding.root, adapter)

    private companion object {

        fun onLocateClick(item: RegionListLocateItem, view: View) {
            // The safe call skips the request when no helper is held.
            item.locationHelper?.requestLocation(true)
        }
    }
}
