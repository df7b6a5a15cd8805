/*
 * Shows the CityData list passed in the launching intent as a three-column grid of ChooseCellItem
 * cells, under a toolbar whose up arrow closes the screen. onCreate does all the work in one pass:
 * status bar and toolbar, adapter, filling items from the extra, then a single push to the
 * adapter.
 */
package com.oh.app.module.city

import android.os.Bundle
import android.view.MenuItem
import com.oh.app.common.OhAppCompatActivity
import com.oh.app.databinding.ActivityCityBoardBinding
import com.oh.app.module.city.item.ChooseCellItem
import com.oh.app.module.city.model.CityData
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager
import unnamed.AbstractAdapterItem
import unnamed.MenuItemHelper
import unnamed.StatusBarHelper
import unnamed.StringDecoder

class CityBoardActivity : OhAppCompatActivity() {
    
    companion object {
        
        @JvmField
        val EXTRA_CITY_LIST = StringDecoder.decode("")
    }
    
    private lateinit var binding: ActivityCityBoardBinding
    private lateinit var adapter: FlexibleAdapter<AbstractAdapterItem<*>>
    
    private val items = ArrayList<AbstractAdapterItem<*>>()
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        binding = ActivityCityBoardBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        with(StatusBarHelper) {
            from(this@CityBoardActivity)
                .setTranslucent()
                .applyStyle()
        }
        binding.root.setPadding(0, StatusBarHelper.height, 0, 0)
        
        binding.toolbar.title = ""
        setSupportActionBar(binding.toolbar)
        
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        
        adapter = FlexibleAdapter(items)
        binding.recyclerView.layoutManager = SmoothScrollGridLayoutManager(this, 3)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.setHasFixedSize(true)
        
        // Any failure while reading the extra is swallowed, so items keeps whatever was added
        // before it; a missing extra just leaves the grid empty.
        try {
            val cityList = intent?.getParcelableArrayListExtra<CityData>(EXTRA_CITY_LIST)
            
            cityList?.let {
                val spacing = (resources.displayMetrics.density * 4).toInt()
                
                it.forEach {
                    // The column is items.size % 3, matching the span count of 3, and only the
                    // middle column gets spacing (4 dp in pixels) as its last two arguments. For
                    // example, the fifth city sees size 4, and 4 % 3 = 1, so it gets spacing.
                    when (items.size % 3) {
                        0 -> items.add(ChooseCellItem(this, it, 0, 0))
                        1 -> items.add(ChooseCellItem(this, it, spacing, spacing))
                        2 -> items.add(ChooseCellItem(this, it, 0, 0))
                    }
                }
            }
            
        } catch (ignore: Throwable) {
        }
        
        // Runs even after a caught failure, so the adapter shows whatever items holds.
        adapter.updateDataSet(items, false)
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        
        // The helper's result is compared with android.R.id.home, the up arrow enabled in
        // onCreate.
        when (MenuItemHelper.itemId("CAYOLQ==", item)) {
            
            android.R.id.home ->
                finish()
        }
        
        return super.onOptionsItemSelected(item)
    }
}
