package com.oh.app.module.day40

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.oh.app.common.OhAppCompatActivity
import com.oh.app.databinding.ActivityDay40Binding
import com.oh.app.module.day40.item.TemperatureTableItem
import com.oh.app.module.day40.item.WeatherCalendarItem
import com.oh.app.repositories.OhWeather
import com.oh.app.repositories.region.Region
import eu.davidea.flexibleadapter.FlexibleAdapter
import unnamed.AbstractAdapterItem
import unnamed.StringDecoder

// The 40-day forecast of the region that Day40ForecastItem passes: its temperature chart and its calendar.
class Day40Activity : OhAppCompatActivity() {

    companion object {
        // The key Day40ForecastItem puts the region under (hidden there).
        val EXTRA_REGION: String = StringDecoder.decode("")
    }

    private lateinit var binding: ActivityDay40Binding
    private val items = ArrayList<AbstractAdapterItem<*>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDay40Binding.inflate(layoutInflater)
        setContentView(binding.root)
        val region = intent?.getParcelableExtra<Region>(EXTRA_REGION)
        binding.titleLabel.text = region?.let { if (it.displayName.isNotEmpty()) it.displayName else it.name } ?: ""
        val days = region?.let { OhWeather.getWeather(it.id) }?.trendList.orEmpty()
        items.add(TemperatureTableItem(this).apply {
            temperatures = days
            this.region = region
        })
        items.add(WeatherCalendarItem(this).apply { this.days = days })
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = FlexibleAdapter(items)
    }
}
