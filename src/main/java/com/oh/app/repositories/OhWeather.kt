/*
 * Gives one shared access point to weather data. It asks RequestManager to fetch data for all
 * saved regions or for one city. Results are read back from WeatherDatabase and the key-value
 * cache. getWeather refreshes an in-memory map from the database before it looks up a city, and
 * loadCachedWeather parses the stored JSON once and keeps the result.
 */
package com.oh.app.repositories

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.parser.Feature
import com.oh.app.repositories.request.RequestManager
import unnamed.CityWeather
import unnamed.KeyValueStore
import unnamed.RegionManager
import unnamed.StringDecoder
import unnamed.Weather
import unnamed.WeatherDatabase
import unnamed.WeatherParser

object OhWeather {

    val instance: OhWeather
        get() = this

    val TAG: String = StringDecoder.decode("")

    init {
        StringDecoder.decode("")
    }

    val weatherCache = HashMap<String, CityWeather>()
    var cachedWeather: Weather? = null

    fun requestWeatherForRegions(force: Boolean) {
        StringDecoder.decode("")

        val cityIds = RegionManager.instance.regions.map { it.id }

        // With no saved regions, no request is made.
        if (cityIds.isNotEmpty()) {
            // All region ids go into one request, and its completion callback does nothing.
            RequestManager.requestWeatherData(cityIds.joinToString(separator = StringDecoder.decode("")), force) {
            }
        }
    }

    fun getWeather(cityId: String): CityWeather? {
        // the built string is not used
        StringDecoder.decode("") + cityId
        //先从数据库中获取，如果能够获取，就更新天气缓存
        try {
            // A null result or a swallowed exception leaves any earlier cache entry in place, so
            // the last known weather is still returned.
            WeatherDatabase.instance.getCityWeather(cityId)?.also {
                weatherCache[cityId] = it
            }
        } catch (e: Exception) {
        }

        return weatherCache[cityId]
    }

    fun requestWeather(cityId: String, finished: () -> Unit) {
        RequestManager.requestWeatherData(cityId, true) {
            finished()
        }
    }

    /**
     * A city with no stored time gets the current time, so it looks freshly cached.
     */
    fun getCacheTime(cityId: String): Long =
        KeyValueStore[RequestManager.cacheName]
            .getLong(RequestManager.realtimeTimeKeyPrefix + cityId, System.currentTimeMillis())

    fun loadCachedWeather(): Weather? {
        // Only a non-null result is kept, so a failed parse is retried on the next call.
        if (cachedWeather == null) {
            var weather: Weather? = null
            val json = KeyValueStore[RequestManager.cacheName]
                .getString(RequestManager.rainRadarDataKey, "") ?: ""
            // the built string is not used
            StringDecoder.decode("") + json
            try {
                // OrderedField keeps the JSON key order in the map. Any parse or cast failure is
                // caught below and leaves weather null.
                val map = JSON.parseObject(json, LinkedHashMap::class.java, Feature.OrderedField) as LinkedHashMap<String, Any>
                weather = WeatherParser.parse(map)
            } catch (e: Throwable) {
                StringDecoder.decode("") + e
            }
            cachedWeather = weather
        }
        return cachedWeather
    }

}
