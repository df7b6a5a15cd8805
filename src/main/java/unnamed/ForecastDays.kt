/*
 * Extension functions on a region id. They give null when the region has no cached weather or the
 * pick finds no day.
 */
package unnamed

import com.oh.app.repositories.OhWeather

// A region's forecast for today (firstDay) and tomorrow (secondDay) from its cached weather, picked by date.
fun String.firstDay(): DailyForecast? = OhWeather.getWeather(this)?.dailyForecasts?.let { ListJoiner.pickPrimary(it) }

fun String.secondDay(): DailyForecast? = OhWeather.getWeather(this)?.dailyForecasts?.let { ListJoiner.pickSecondary(it) }
