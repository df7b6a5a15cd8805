/*
 * refresh replaces both fields together from RegionManager.currentRegion and OhWeather; until it
 * first runs both are null, and weather is null whenever region is.
 */
package unnamed

import com.oh.app.repositories.OhWeather
import com.oh.app.repositories.region.Region

// The region and weather the ongoing notification shows, read again from the region list and the weather cache.
object NotificationGate {

    val instance: NotificationGate
        get() = this

    var region: Region? = null
    var weather: CityWeather? = null

    fun refresh() {
        region = RegionManager.currentRegion()
        weather = region?.let { OhWeather.getWeather(it.id) }
    }
}
