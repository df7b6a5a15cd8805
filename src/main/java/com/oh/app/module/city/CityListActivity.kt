/*
 * Lists the regions saved in RegionManager.regions and lets the user reorder or remove them in an
 * edit mode, or open CityChooseActivity to add one. Edit state lives only in editLabel's
 * visibility: hidden means editing, and toggleEditMode flips it while turning drag on or off and
 * syncing each RegionListItem. Edits stay in the adapter until the confirm button writes the
 * deduplicated order back to RegionManager and saves it. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, rebuilds the list whenever it fires.
 */
package com.oh.app.module.city

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.oh.app.R
import com.oh.app.common.OhAppCompatActivity
import com.oh.app.databinding.ActivityCityListBinding
import com.oh.app.module.city.item.RegionListItem
import com.oh.app.module.city.item.RegionListLocateItem
import com.oh.app.module.deviceInfo.ReportDeviceInfo
import com.oh.app.repositories.region.Region
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import java.util.Collections
import unnamed.AbstractAdapterItem
import unnamed.RegionManager
import unnamed.StatusBarHelper
import unnamed.StringDecoder

class CityListActivity : OhAppCompatActivity() {
    
    private lateinit var binding: ActivityCityListBinding
    private lateinit var adapter: FlexibleAdapter<AbstractAdapterItem<*>>
    
    private val items = ArrayList<AbstractAdapterItem<*>>()
    /**
     * Rebuilds the whole list through the companion's onRegionChanged on any matching broadcast.
     */
    private val regionChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) = onRegionChanged(this@CityListActivity)
    }
    
    /**
     * Requires binding and adapter to be initialised, because isEditing reads binding and the last
     * steps use adapter.
     */
    private fun updateRegionItems() {
        
        items.clear()
        
        val inEditMode = isEditing()
        
        // The locate entry is offered only when no located region exists and the list is not being
        // edited.
        if (RegionManager.locatedRegion() == null && inEditMode.not()) {
            items.add(RegionListLocateItem(this))
        }
        
        val list = RegionManager.regions
        
        list.forEach {
            RegionListItem(this, it).also {
                it.editMode = inEditMode
                // Removing a row touches only the local list, with animation; RegionManager
                // changes only when edits are confirmed.
                it.listener = { target ->
                    items.remove(target)
                    adapter.updateDataSet(items, true)
                }
            }.also {
                items.add(it)
            }
        }
        
        adapter.updateDataSet(items, false)
        // The back arrow is hidden when no regions exist, matching onBackPressed, which refuses to
        // leave in that case.
        binding.ivBack.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
    }
    
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.animation_slide_in_from_right, R.anim.animation_slide_out_to_left)
    }
    
    private fun toggleEditMode() {
        
        // The new state is the opposite of the current one, and the visibility changes below are
        // what store it.
        val isEditing = !isEditing()
        
        when {
            isEditing -> {
                binding.editLabel.visibility = View.GONE
                binding.addCityButton.setText(R.string.add_city_finish)
                
                // The locate entry can't be edited, so it is dropped for the length of the edit.
                items.firstOrNull { it is RegionListLocateItem }?.let { items.remove(it) }
            }
            else -> {
                binding.editLabel.visibility = View.VISIBLE
                binding.addCityButton.setText(R.string.activity_city_add)
                
                // Put the locate entry back at the top when no located region exists
                if (RegionManager.locatedRegion() == null && items.none { it is RegionListLocateItem }) {
                    items.add(0, RegionListLocateItem(this))
                }
            }
        }
        
        // Dragging works only while editing, both by long press and by handle.
        adapter.setLongPressDragEnabled(isEditing)
        adapter.setHandleDragEnabled(isEditing)
        
        items.forEach {
            when (it) {
                is RegionListItem ->
                    it.editMode = isEditing
            }
        }
        adapter.updateDataSet(items, false)
    }
    
    /**
     * Reads binding, so it must not be called before onCreate inflates it.
     */
    private fun isEditing() = binding.editLabel.visibility != View.VISIBLE
    
    override fun onBackPressed() {
        // With no saved regions the screen stays open and shows a toast, so the user can't leave
        // without a region.
        when (RegionManager.regions.isEmpty()) {
            true ->
                Toast.makeText(this, StringDecoder.decode(""), Toast.LENGTH_SHORT).show()
            else ->
                finish()
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        binding = ActivityCityListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        with(StatusBarHelper) {
            from(this@CityListActivity)
                .setTranslucent()
                .applyStyle()
        }
        binding.root.setPadding(0, StatusBarHelper.height, 0, 0)
        
        binding.ivBack.setOnClickListener { onBackClick(this, it) }
        
        // The adapter must exist before updateRegionItems runs at the end of onCreate.
        adapter = FlexibleAdapter(items)
        binding.recyclerView.layoutManager = SmoothScrollLinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.setHasFixedSize(true)
        
        binding.editLabel.setOnClickListener { onEditClick(this, it) }
        binding.addCityButton.setOnClickListener { onConfirmClick(this, it) }
        
        try {
            // Failed registration is swallowed, and onDestroy swallows the matching unregister
            // failure.
            registerReceiver(regionChangedReceiver, IntentFilter(StringDecoder.decode("")))
        } catch (ignore: Throwable) {
        }
        
        updateRegionItems()
    }
    
    companion object {
        
        fun onRegionChanged(activity: CityListActivity) {
            activity.updateRegionItems()
        }
        
        fun onBackClick(activity: CityListActivity, v: View) {
            activity.finish()
        }
        
        fun onEditClick(activity: CityListActivity, v: View) = activity.toggleEditMode()
        
        /**
         * Has three branches: confirm the edits if editing, otherwise refuse at nine or more
         * regions, otherwise open the chooser.
         */
        fun onConfirmClick(activity: CityListActivity, v: View) = when {
            activity.isEditing() -> {
                
                with(activity) {
                    
                    items.clear()
                    // adapter.currentItems reflects drags and removals, so the edited order is
                    // copied back into items.
                    items.addAll(Collections.unmodifiableList(adapter.currentItems))
                    adapter.updateDataSet(items, false)
                    
                    items.map { it as? RegionListItem }.filterNotNull().map { it.region }
                        .let { originList ->
                            val uniqueList = ArrayList<Region>()
                            // Keeps the first copy of each region in order, using equality through
                            // contains; for example, [A, B, A] becomes [A, B].
                            originList.forEach { region -> if (uniqueList.contains(region).not()) uniqueList.add(region) }
                            uniqueList
                        }.also {
                            // Replaces the stored list completely, then persists it.
                            RegionManager.regions.clear()
                            RegionManager.regions.addAll(it)
                            RegionManager.save()
                        }.also {
                            // Reports device info only when a current region exists, passing its
                            // id.
                            RegionManager.currentRegion()?.let { region ->
                                ReportDeviceInfo.reportDeviceInfo(region.id)
                            }
                        }
                    
                    // Leaves edit mode, which restores the labels and may re-add the locate entry.
                    toggleEditMode()
                }
                
                Unit
            }
            
            // Adding is blocked at the limit: with 9 saved regions a toast appears, with 8 the
            // chooser opens.
            RegionManager.regions.size >= 9 -> {
                
                Toast.makeText(activity, StringDecoder.decode(""), Toast.LENGTH_SHORT).show()
                
                Unit
            }
            
            else -> {
                
                activity.startActivity(Intent(activity, CityChooseActivity::class.java))
                
                Unit
            }
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        
        try {
            // Errors are ignored here, for example when registration in onCreate had failed.
            unregisterReceiver(regionChangedReceiver)
        } catch (ignore: Throwable) {
        }
    }
}
