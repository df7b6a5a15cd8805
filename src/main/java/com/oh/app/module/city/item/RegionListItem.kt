/*
 * Builds one row of the city list for a saved region, filling it from the region, the cached
 * weather for its id, the adapter's current item count and the item's edit mode. Each bind sets
 * every view property in both branches so recycled holders carry nothing over. Taps are routed to
 * companion functions: a row tap selects the region, a remove tap hands the item to the listener,
 * and a reminder tap makes this region the flagged reminder city and saves. The visuals depend on
 * state read only during bind, so changes to edit mode, flags or weather show up only after a
 * rebind.
 */
package com.oh.app.module.city.item

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.oh.app.R
import com.oh.app.databinding.CityItemRegionListRemindBinding
import com.oh.app.repositories.OhWeather
import com.oh.app.repositories.region.Region
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import unnamed.AbstractAdapterItem
import unnamed.CurrentReminderClickListener
import unnamed.RegionManager

class RegionListItem(val context: Context, val region: Region) : AbstractAdapterItem<RegionListItem.ViewHolder>() {

    /**
     * Read during bind to switch controls and during row taps to ignore them.
     */
    var editMode = false
    /**
     * Receives this item on remove taps; while null those taps do nothing.
     */
    var listener: ((RegionListItem) -> Unit)? = null

    override fun bindViewHolder(
        adapter: FlexibleAdapter<*>,
        holder: ViewHolder,
        position: Int,
        payloads: List<*>
    ) {
        // An empty display name puts the raw name in the title and hides the subtitle; otherwise
        // the display name is the title and the raw name the subtitle.
        if (region.displayName.isEmpty()) {
            holder.binding.titleLabel.text = region.name
            holder.binding.subtitleLabel.text = ""
            holder.binding.subtitleLabel.visibility = View.GONE
        } else {
            holder.binding.titleLabel.text = region.displayName
            holder.binding.subtitleLabel.text = region.name
            holder.binding.subtitleLabel.visibility = View.VISIBLE
        }
        // Edit mode swaps the weather info for the remove icon and edit controls.
        if (editMode) {
            holder.binding.removeIconView.visibility = View.VISIBLE
            holder.binding.editLayout.visibility = View.VISIBLE
            holder.binding.weatherInfoLayout.visibility = View.GONE
        } else {
            holder.binding.removeIconView.visibility = View.GONE
            holder.binding.editLayout.visibility = View.GONE
            holder.binding.weatherInfoLayout.visibility = View.VISIBLE
        }
        // A reminder city gets the passive label with the shared click listener; any other region
        // gets a label that sets it as the reminder city.
        if (region.isReminderCity()) {
            holder.binding.remindTipLabel.visibility = View.VISIBLE
            holder.binding.remindLabel.text = context.getString(R.string.current_reminder_city)
            holder.binding.remindLabel.setTextColor(ContextCompat.getColor(context, R.color.reminder_label_color))
            holder.binding.remindLabel.setBackgroundResource(R.drawable.bg_current_reminder_city)
            holder.binding.remindLabel.setOnClickListener(CurrentReminderClickListener)
        } else {
            holder.binding.remindTipLabel.visibility = View.GONE
            holder.binding.remindLabel.text = context.getString(R.string.set_reminder_city)
            holder.binding.remindLabel.setTextColor(ContextCompat.getColor(context, R.color.white_color))
            holder.binding.remindLabel.setBackgroundResource(R.drawable.bg_set_reminder_city)
            holder.binding.remindLabel.setOnClickListener { setReminderCity(this@RegionListItem, it) }
        }
        // Weather may be missing or lack current conditions; INVISIBLE rather than GONE keeps the
        // icon's space so the row layout does not shift.
        val weather = OhWeather.getWeather(region.id)
        val current = weather?.current
        if (current != null) {
            holder.binding.temperatureLabel.text = context.getString(R.string.temperature, current.temperature)
            holder.binding.weatherIconView.visibility = View.VISIBLE
            holder.binding.weatherIconView.setImageResource(current.condition.iconRes)
        } else {
            holder.binding.temperatureLabel.text = ""
            holder.binding.weatherIconView.visibility = View.INVISIBLE
        }
        // With one item or none in the adapter, removal is disabled so the list cannot be emptied.
        val count = adapter.currentItems.size
        if (count > 1) {
            holder.binding.removeIconView.setOnClickListener { onDeleteClick(this@RegionListItem, it) }
            holder.binding.removeIconView.setImageResource(R.drawable.ic_city_remove)
        } else {
            holder.binding.removeIconView.setOnClickListener(null)
            holder.binding.removeIconView.setImageResource(R.drawable.ic_city_remove_disabled)
        }
        // A located region never offers removal, overriding the count check above.
        if (region.isLocated()) {
            holder.binding.titleLabel.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(context, R.drawable.ic_city_location),
                null
            )
            holder.binding.removeIconView.setOnClickListener(null)
            holder.binding.removeIconView.setImageResource(R.drawable.ic_city_remove_disabled)
        } else {
            holder.binding.titleLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            // Replaces the listener set earlier with the remove handler, which behaves the same.
            // For example, count 3 and not located gives an active icon; count 3 and located, or
            // count 1, gives the disabled icon with no listener.
            if (count > 1) {
                holder.binding.removeIconView.setOnClickListener { onRemoveClick(this@RegionListItem, it) }
                holder.binding.removeIconView.setImageResource(R.drawable.ic_city_remove)
            }
        }
        holder.binding.root.setOnClickListener { onRegionClick(this@RegionListItem, it) }
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): ViewHolder {
        return ViewHolder(CityItemRegionListRemindBinding.bind(view), adapter)
    }

    override fun hashCode(): Int = RegionListItem::class.java.hashCode()

    override fun getLayoutId(): Int = R.layout.city_item_region_list_remind

    override fun equals(other: Any?): Boolean = other === this

    class ViewHolder(val binding: CityItemRegionListRemindBinding, adapter: FlexibleAdapter<*>) :
        FlexibleViewHolder(binding.root, adapter) {
        init {
            // Forwards touches on the optional drag handle to the view holder's own touch handling
            // so the adapter can start a drag.
            binding.dragIconView?.setOnTouchListener(this)
        }
    }

    private companion object {

        /**
         * Ignored in edit mode; otherwise the host Activity, if it is one, is finished before the
         * region is selected.
         */
        fun onRegionClick(item: RegionListItem, view: View) {
            if (item.editMode) {
                return
            }
            val context = item.context
            if (context is Activity) {
                context.finish()
            }
            RegionManager.select(item.region)
        }

        fun onDeleteClick(item: RegionListItem, view: View) {
            item.listener?.invoke(item)
        }

        fun onRemoveClick(item: RegionListItem, view: View) {
            item.listener?.invoke(item)
        }

        /**
         * Adds the region to the managed list if absent so the saved set contains the new reminder
         * city.
         */
        fun setReminderCity(item: RegionListItem, view: View) {
            val region = item.region
            if (!RegionManager.regions.contains(region)) {
                RegionManager.regions.add(region)
            }
            // Clear the reminder flag on every region before marking this one
            RegionManager.regions.forEach {
                // The mask removes only the bit with value 4, for example flags 5 become 1 and
                // other bits survive.
                it.flags = it.flags and 4.inv()
            }
            // Marking after the clear leaves this region as the only one flagged.
            region.markAsReminderCity()
            // Persists the changed list and flags before the confirmation toast.
            RegionManager.save()
            Toast.makeText(item.context, R.string.set_reminder_city_success, Toast.LENGTH_SHORT).show()
        }
    }
}
