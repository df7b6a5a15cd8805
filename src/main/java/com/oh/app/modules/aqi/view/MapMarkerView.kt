/*
 * Builds the content for a map station marker. It shows the station's AQI with its level
 * description, tints the label outline and pointer triangle with the level color, and names the
 * station and, when given, the city.
 */
package com.oh.app.modules.aqi.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.oh.app.databinding.MapMarkerInfoWindowBinding
import nc.rehtae.wytuaeb.locky.AqiLevels
import nc.rehtae.wytuaeb.locky.StationAqiData

class MapMarkerView : LinearLayout {

  /**
   * Inflated and attached in the property initializer, which runs for either constructor before
   * the view is used.
   */
  private val binding = MapMarkerInfoWindowBinding.inflate(LayoutInflater.from(context), this, true)

  constructor(context: Context?) : super(context)

  constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

  fun bind(stationAqiData: StationAqiData, cityName: String) {
    // A null AQI becomes an empty string, so the label then shows only the level description after
    // a space.
    val aqi = stationAqiData.aqi ?: ""
    val aqiDesc = AqiLevels.getLevel(aqi)
    val levelColor = AqiLevels.getColor(aqiDesc)

    binding.aqiLevel.text = "$aqi $aqiDesc"
    binding.aqiLevel.setCornerFillColor(levelColor)
    binding.triangle.setShapeFillColor(levelColor)
    binding.tvStationName.text = stationAqiData.stationName
    // An empty city hides the region name and the bottom triangle; nothing in bind sets them back
    // to VISIBLE.
    if (cityName.isNotEmpty()) {
      binding.tvRegionName.text = cityName
    } else {
      binding.tvRegionName.visibility = View.GONE
      binding.bottomTriangle.visibility = View.GONE
    }
  }
}
