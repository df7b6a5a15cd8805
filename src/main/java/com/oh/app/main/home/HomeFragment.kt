package com.oh.app.main.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.oh.app.databinding.FragmentHomeBinding
import com.oh.app.main.home.item.Day40ForecastItem
import com.oh.app.module.feednews.NewsContentItem
import com.oh.app.module.feednews.NewsContentItem2
import com.oh.app.module.videos.WeatherVideoItem
import com.oh.app.repositories.OhWeather
import com.oh.app.repositories.request.RequestManager
import eu.davidea.flexibleadapter.FlexibleAdapter
import unnamed.AbstractAdapterItem
import unnamed.RegionManager

// The home tab: the current region's today and tomorrow, and its feed of cards, shown again when the region or its
// weather changes.
class HomeFragment : Fragment() {

    private var binding: FragmentHomeBinding? = null
    private val items = ArrayList<AbstractAdapterItem<*>>()
    private lateinit var adapter: FlexibleAdapter<AbstractAdapterItem<*>>
    private lateinit var day40Item: Day40ForecastItem

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            update()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentHomeBinding.inflate(inflater, container, false)
        this.binding = binding
        day40Item = Day40ForecastItem(requireActivity())
        items.clear()
        items.add(day40Item)
        items.add(WeatherVideoItem(requireActivity()))
        items.add(NewsContentItem(requireActivity(), NewsContentItem.TAG))
        items.add(NewsContentItem2(requireActivity(), NewsContentItem2.TAG))
        adapter = FlexibleAdapter(items)
        binding.recyclerView.layoutManager = LinearLayoutManager(inflater.context)
        binding.recyclerView.adapter = adapter
        update()
        requireContext().registerReceiver(receiver, IntentFilter().apply {
            addAction(RegionManager.regionsChangedAction)
            addAction(RequestManager.weatherUpdatedBroadcastAction)
        })
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireContext().unregisterReceiver(receiver)
        binding = null
    }

    private fun update() {
        val binding = binding ?: return
        val region = RegionManager.currentRegion()
        val weather = region?.let { OhWeather.getWeather(it.id) }
        binding.todayInfoView.bindDayInfo(weather, true)
        binding.tomorrowInfoView.bindDayInfo(weather, false)
        day40Item.region = region
        day40Item.bodyText = weather?.current?.summary ?: ""
        adapter.updateDataSet(items, false)
    }
}
