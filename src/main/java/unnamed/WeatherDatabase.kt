/*
 * getCityWeather merges whichever cached entries exist into one JSON object; an absent entry is
 * skipped, and null means none of the three exist.
 */
package unnamed

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.oh.app.repositories.request.RequestManager

// Reads a region's weather from the cache RequestManager fills: its realtime, forecast and alarm entries together.
object WeatherDatabase {

    val instance: WeatherDatabase
        get() = this

    fun getCityWeather(cityId: String): CityWeather? {
        val cache = KeyValueStore[RequestManager.cacheName]
        val entries = listOf(RequestManager.realtimeDataKeyPrefix, RequestManager.forecastDataKeyPrefix,
            RequestManager.alarmDataKeyPrefix).mapNotNull { cache.getString(it + cityId, null) }
        if (entries.isEmpty()) {
            return null
        }
        val json = JSONObject()
        // putAll runs in list order, so a key found in several entries keeps the alarm value over
        // the forecast one over the realtime one.
        entries.forEach { json.putAll(JSON.parseObject(it)) }
        return json.toJavaObject(CityWeather::class.java).also { it.cityCode = cityId }
    }
}
