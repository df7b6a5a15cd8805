package com.oh.app.module.city

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.oh.app.R
import com.oh.app.common.OhAppCompatActivity
import com.oh.app.databinding.ActivityCityChooseBinding
import com.oh.app.module.city.item.ChooseCellItem
import com.oh.app.module.city.item.ChooseLineItem
import com.oh.app.module.city.item.ChooseSectionItem
import com.oh.app.module.city.model.CityData
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import unnamed.AbstractAdapterItem
import unnamed.RegionManager
import unnamed.StatusBarHelper

// The groups of the region catalogue, a city's districts under its province; a group opens its districts' board.
class CityChooseActivity : OhAppCompatActivity() {

    private lateinit var binding: ActivityCityChooseBinding
    private lateinit var adapter: FlexibleAdapter<AbstractAdapterItem<*>>

    private val items = ArrayList<AbstractAdapterItem<*>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityCityChooseBinding.inflate(layoutInflater)
        setContentView(binding.root)

        StatusBarHelper.from(this).setTranslucent().applyStyle()
        binding.root.setPadding(0, StatusBarHelper.height, 0, 0)

        binding.toolbar.title = getString(R.string.activity_city_add)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        adapter = FlexibleAdapter(items)
        binding.recyclerView.layoutManager = SmoothScrollLinearLayoutManager(this)
        binding.recyclerView.adapter = adapter

        RegionManager.queryDistricts(null, null).groupBy { it.province }.forEach { (province, districts) ->
            items.add(ChooseSectionItem(province))
            districts.groupBy { it.city }.entries.forEachIndexed { index, (city, cityDistricts) ->
                if (index > 0) {
                    items.add(ChooseLineItem())
                }
                val group = ArrayList(cityDistricts.map {
                    CityData("${it.province},${it.city},${it.name}", it.name, it.code, false)
                })
                items.add(ChooseCellItem(this, CityData("$province,$city", city, "", false), 0, 0).also {
                    it.listener = { openBoard(group) }
                })
            }
        }
        adapter.updateDataSet(items, false)
    }

    private fun openBoard(cityList: ArrayList<CityData>) {
        startActivity(Intent(this, CityBoardActivity::class.java)
            .putParcelableArrayListExtra(CityBoardActivity.EXTRA_CITY_LIST, cityList))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
