/*
 * Compact day summary card: init inflates its layout as a child and binds four labels, then
 * bindDayInfo fills the date, weather, temperature range and air-quality label from a CityWeather.
 * Either the primary or the secondary daily forecast is picked, and every missing value along the
 * way falls back to empty text.
 */
package com.oh.app.main.home.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.oh.app.R
import com.oh.app.databinding.MainWeatherDayInfoViewBinding
import com.oh.app.main.view.CircleCornerLabel
import com.oh.app.view.OhTypefaceTextView
import unnamed.AqiLevelResolver
import unnamed.CityWeather
import unnamed.DateFormatter
import unnamed.ListJoiner
import unnamed.StringDecoder

class WeatherDayInfoView(context: Context, attrs: AttributeSet?)
    : ConstraintLayout(context, attrs) {

    /**
     * Mirrors the date label in a second format for callers; it is cleared together with the label
     * when no date is available.
     */
    var dateText: String = ""
        private set
    private lateinit var binding: MainWeatherDayInfoViewBinding

    init {
        // Inflated without attaching and then added by hand, so the layout's root becomes a child
        // of this view.
        val view = LayoutInflater.from(context).inflate(R.layout.main_weather_day_info_view, this, false).apply {
            addView(this)
        }

        val aqiLabel = view.findViewById<CircleCornerLabel>(R.id.aqi_label)
            ?: throw NullPointerException(StringDecoder.decode("") + view.resources.getResourceName(R.id.aqi_label))
        val dateLabel = view.findViewById<AppCompatTextView>(R.id.date_label)
            ?: throw NullPointerException(StringDecoder.decode("") + view.resources.getResourceName(R.id.date_label))
        val temperatureLabel = view.findViewById<OhTypefaceTextView>(R.id.temperature_label)
            ?: throw NullPointerException(StringDecoder.decode("") + view.resources.getResourceName(R.id.temperature_label))
        val weatherLabel = view.findViewById<AppCompatTextView>(R.id.weather_label)
            ?: throw NullPointerException(StringDecoder.decode("") + view.resources.getResourceName(R.id.weather_label))
        binding = MainWeatherDayInfoViewBinding(view as ConstraintLayout, aqiLabel, dateLabel, temperatureLabel,
            weatherLabel)
    }

    @SuppressLint("")
    fun bindDayInfo(cityWeather: CityWeather?, usePrimary: Boolean) {
        // A null cityWeather or forecast list leaves forecast null, which the code below turns
        // into blank fields.
        val forecast
                =
            if (usePrimary) cityWeather?.dailyForecasts?.let { ListJoiner.pickPrimary(it) }
            else cityWeather?.dailyForecasts?.let { ListJoiner.pickSecondary(it) }

        val date = forecast?.date
        if (date != null) {
            dateText = DateFormatter.formatDateText(date)
            binding.dateLabel.text = DateFormatter.formatDateLabel(date)

        } else {
            dateText = ""
            binding.dateLabel.text = ""
        }

        binding.weatherLabel.text = forecast?.weather?.description ?: ""
        // Example: low 12 and high 20 give "12~20°"; with no forecast both sides are empty and the
        // label reads "~°".
        binding.temperatureLabel.text = "${forecast?.lowTemp ?: ""}~${forecast?.highTemp ?: ""}\u00b0"

        val aqiText = cityWeather?.airQuality?.current?.value ?: ""
        // The level text derived from the raw value also chooses the corner color, so the label
        // text and its fill always come from the same level.
        val aqiLevel = AqiLevelResolver.levelText(aqiText)
        val aqiColor = AqiLevelResolver.levelColor(aqiLevel)
        binding.aqiLabel.text = aqiLevel
        binding.aqiLabel.setCornerFillColor(aqiColor)
    }
}
