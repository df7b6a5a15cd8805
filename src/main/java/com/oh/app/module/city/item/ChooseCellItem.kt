package com.oh.app.module.city.item

import android.content.Context
import android.content.Intent
import android.view.View
import com.oh.app.R
import com.oh.app.databinding.CityItemChooseCellBinding
import com.oh.app.module.city.CityListActivity
import com.oh.app.module.city.model.CityData
import com.oh.app.repositories.region.Region
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import unnamed.AbstractAdapterItem
import unnamed.RegionManager

// A place to choose: a group of the chooser when a listener takes the tap, else a city that the tap adds.
class ChooseCellItem(val context: Context, val city: CityData, val leftSpacing: Int, val rightSpacing: Int) :
    AbstractAdapterItem<ChooseCellItem.ViewHolder>() {

    var listener: ((ChooseCellItem) -> Unit)? = null

    override fun bindViewHolder(
        adapter: FlexibleAdapter<*>,
        holder: ViewHolder,
        position: Int,
        payloads: List<*>
    ) {
        holder.binding.root.setPadding(leftSpacing, 0, rightSpacing, 0)
        holder.binding.titleLabel.text = city.name
        holder.binding.titleLabel.setOnClickListener { onCellClick(this@ChooseCellItem, it) }
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): ViewHolder {
        return ViewHolder(CityItemChooseCellBinding.bind(view), adapter)
    }

    override fun hashCode(): Int = ChooseCellItem::class.java.hashCode()

    override fun getLayoutId(): Int = R.layout.city_item_choose_cell

    override fun equals(other: Any?): Boolean = other === this

    class ViewHolder(val binding: CityItemChooseCellBinding, adapter: FlexibleAdapter<*>) :
        FlexibleViewHolder(binding.root, adapter)

    private companion object {

        fun onCellClick(item: ChooseCellItem, view: View) {
            val listener = item.listener
            if (listener != null) {
                listener(item)
                return
            }
            val city = item.city
            val region = Region(city.code, city.name, "", 0, city.path)
            if (!RegionManager.regions.contains(region)) {
                RegionManager.regions.add(region)
                RegionManager.save()
            }
            item.context.startActivity(
                Intent(item.context, CityListActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
        }
    }
}
