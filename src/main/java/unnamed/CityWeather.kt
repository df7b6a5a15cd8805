/*
 * Mutable holders that form one tree: CityWeather contains Current, daily forecasts, air-quality
 * data and alarms. Each class has a no-argument constructor and defaults. Nullable fields mark
 * values that may be missing. The others start empty, at the epoch, or as new nested objects, so
 * reading a fresh object never meets null for them.
 */
package unnamed

import com.oh.app.R
import com.oh.app.repositories.weather.AlarmData
import com.oh.framework.app.base.BaseApplication
import java.util.Date

// A region's weather as the cache holds it: the JSON keys are these field names.
class CityWeather {
    var cityCode: String? = null
    var current: Current? = null
    var dailyForecasts: List<DailyForecast> = emptyList()
    var trendList: List<DailyForecast> = emptyList()
    var airQuality: AirQualityData = AirQualityData()
    var alarms: List<AlarmData>? = null
}

class Current {
    var temperature: String? = null
    var highTemp: String? = null
    var lowTemp: String? = null
    var summary: String? = null
    var windDirection: String? = null
    var windLevel: String? = null
    var condition: WeatherCondition = WeatherCondition()
}

class WeatherCondition {
    var type: String = ""
    var description: String = ""
    var isRainy: Boolean = false

    // The icon drawable named after the condition type, weather_icon_unknow when there is none.
    val iconRes: Int
        get() {
            val context = BaseApplication.getContext()
            // Example: type "Sunny" looks for the drawable weather_icon_sunny, and getIdentifier
            // gives 0 when there is no such drawable. lowercase() uses the root locale, so the
            // name found does not depend on the device language. The lookup runs again on every
            // read.
            val id = context.resources.getIdentifier("weather_icon_" + type.lowercase(), "drawable", context.packageName)
            return if (id != 0) id else R.drawable.weather_icon_unknow
        }
}

class DailyForecast {
    /**
     * The epoch until a real date is set.
     */
    var date: Date = Date(0)
    var dateKey: String = ""
    var highTemp: String = ""
    var lowTemp: String = ""
    var summary: String? = null
    var weather: WeatherCondition = WeatherCondition()
    var nightCondition: WeatherCondition = WeatherCondition()
    var windMin: String = ""
    var windMax: String = ""
    var humidity: String = ""

    val temperatureRange: String
        get() = "$lowTemp~$highTemp°"

    // The day's temperature as a number: its high (a hot day is one whose high reaches 35).
    val temperature: Int
        get() = highTemp.toIntOrNull() ?: 0
}

class AirQualityData {
    var current: CurrentAirQuality = CurrentAirQuality()
    var infos: List<AirQualityInfo> = emptyList()
    var hours: List<AqiHourInfo> = emptyList()
}

class CurrentAirQuality {
    var value: String = ""
}

class AirQualityInfo {
    var date: Date? = null
    var dateKey: String = ""
    var aqiValue: String = ""
}

class AqiHourInfo {
    var value: String = ""
}
