/*
 * A snapshot that changes only when refresh runs; readers see the values of the last refresh.
 */
package unnamed

import com.oh.app.repositories.OhWeather
import com.oh.app.repositories.weather.AlarmData

// The current region's severe-weather alarms, and when the newest of them was issued (0 when there is none).
object ExtremeDayCache {

    var alarms: List<AlarmData> = emptyList()
        private set
    var lastUpdateTime = 0L
        private set

    fun refresh() {
        // When there is no current region or no cached weather, the list is empty and the time is
        // 0.
        alarms = RegionManager.currentRegion()?.let { OhWeather.getWeather(it.id)?.alarms }.orEmpty()
        lastUpdateTime = alarms.maxOfOrNull { it.updateTime } ?: 0L
    }
}
