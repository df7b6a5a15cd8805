/*
 * Shows a preview of another weather widget layout, filled from the weather stored for the current
 * region. Each constructor calls initViews, which inflates, attaches and binds the layout before
 * running updateData. updateData returns early when there is no current region or no weather for
 * it.
 */
package com.oh.app.module.appwidgetcenter.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.oh.app.R
import com.oh.app.databinding.AppWidgetRemoteViewLight04Binding
import com.oh.app.repositories.OhWeather
import unnamed.RegionManager
import unnamed.StringDecoder

class WidgetViewLight04 : RelativeLayout {

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context)
    }

    lateinit var binding: AppWidgetRemoteViewLight04Binding

    fun initViews(context: Context) {
        // Passing false makes inflate return the layout's own root, which bind requires, so it is
        // attached with addView.
        val view = LayoutInflater.from(context).inflate(R.layout.app_widget_remote_view_light_04, this, false)
        addView(view)
        binding = AppWidgetRemoteViewLight04Binding.bind(view)

        updateData()
    }

    fun updateData() {
        val curRegion = RegionManager.CurrentRegion() ?: return
        val curWeather = OhWeather.instance.getWeather(curRegion.id) ?: return
        val curLiveWeather = curWeather.liveWeather

        // Use the alternate name when the region has no name of its own
        val regionName = curRegion.name
        binding.regionLabel.text = if (regionName.isEmpty()) curRegion.alternateName else curRegion.name

        // Without a live report or weather type the label is blank, and the icon below falls back
        // to the unknown one.
        val weatherTypeName = curLiveWeather?.weatherType?.name ?: ""
        binding.weatherTypeLabel.text = weatherTypeName

        // With no live report, an empty string is formatted in place of a temperature.
        val temperature = String.format(StringDecoder.decode(""), curLiveWeather?.temperature ?: "")
        binding.weatherTemperatureLabel.text = temperature

        val weatherTypeImageResId = curLiveWeather?.weatherType?.iconResId ?: R.drawable.weather_icon_unknow
        binding.weatherTypeImageView.setImageResource(weatherTypeImageResId)
    }
}
