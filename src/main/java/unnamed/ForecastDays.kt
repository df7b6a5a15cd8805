package unnamed

import com.oh.app.repositories.OhWeather
import java.util.Calendar

// A region's forecast for today (firstDay) and tomorrow (secondDay) from its cached weather, picked by date.
fun String.firstDay(): DailyForecast? = forecastDay(this, 0)

fun String.secondDay(): DailyForecast? = forecastDay(this, 1)

private fun forecastDay(cityCode: String, daysFromToday: Int): DailyForecast? {
    val day = DateFormatter.format(Calendar.getInstance().apply { add(Calendar.DATE, daysFromToday) }.time)
    return OhWeather.getWeather(cityCode)?.dailyForecasts?.firstOrNull { DateFormatter.format(it.date) == day }
}
