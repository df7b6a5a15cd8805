/*
 * Refreshes cached weather for one area code by firing four network requests (realtime, forecast,
 * alarm, rain radar) and storing each parsed response in a key-value store as JSON text plus a
 * write timestamp. All four callbacks share one counter, and only the fourth one to arrive records
 * the overall update time, sends the in-app broadcast and calls the caller's callback. A refresh
 * within roughly ten minutes of the last one is skipped unless forced.
 */
package com.oh.app.repositories.request

import android.content.Intent
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.parser.Feature
import com.alibaba.fastjson.serializer.SerializerFeature
import com.oh.app.module.location.LocationManager
import com.oh.framework.app.base.BaseApplication
import unnamed.JsonMapUtils
import unnamed.KeyValueStore
import unnamed.NetworkManager
import unnamed.StringDecoder

object RequestManager {

    @JvmField
    val initialKey = StringDecoder.o("")
    
    /**
     * Action of the broadcast sent after every refresh, including one skipped by the time check.
     */
    val weatherUpdatedBroadcastAction = StringDecoder.o("")
    
    // 缓存天气数据的存储名
    @JvmField
    val cacheName = StringDecoder.o("")

    /**
     * 保存实况天气各条目更新时间的前缀
     */
    @JvmField
    val realtimeTimeKeyPrefix = StringDecoder.o("")
    
    /**
     * 保存实况天气各条目数据的前缀
     */
    @JvmField
    val realtimeDataKeyPrefix = StringDecoder.o("")

    /**
     * 保存预报天气各条目更新时间的前缀
     */
    @JvmField
    val forecastTimeKeyPrefix = StringDecoder.o("")
    
    /**
     * 保存预报天气各条目数据的前缀
     */
    @JvmField
    val forecastDataKeyPrefix = StringDecoder.o("")

    /**
     * 保存预警条目各条目更新时间的前缀
     */
    @JvmField
    val alarmTimeKeyPrefix = StringDecoder.o("")
    
    /**
     * 保存预警条目各条目数据的前缀
     */
    @JvmField
    val alarmDataKeyPrefix = StringDecoder.o("")
    /**
     * Rain radar uses fixed keys, not prefixes, because its whole response is stored as one value.
     */
    @JvmField
    val rainRadarTimeKey = StringDecoder.o("")
    @JvmField
    val rainRadarDataKey = StringDecoder.o("")
    /**
     * Written only after all four requests have called back, and read by the time check in
     * requestWeatherData.
     */
    @JvmField
    val weatherTimeKey = StringDecoder.o("")

    /**
     * setPackage limits delivery to receivers in this app's own package.
     */
    fun sendWeatherUpdateBroadcast() {
        val context = BaseApplication.getContext()
        context.sendBroadcast(Intent(weatherUpdatedBroadcastAction).apply {
            setPackage(context.packageName)
        })
    }

    /**
     * finished runs at once on the throttled path, or otherwise when the fourth request callback
     * arrives.
     */
    fun requestWeatherData(adcode: String, isForce: Boolean = false, finished: () -> Unit) {
        val cache = KeyValueStore.get(cacheName)

        // 10分钟的天气不更新，检查一下更新时间
        if (!isForce) {
            val lastUpdateTime = cache.getLong(weatherTimeKey, 0)
            // The window is 10*60*1000+1000 = 601000 ms; a last update 300000 ms ago returns
            // early, while the default of 0 means a first run always fetches.
            if (System.currentTimeMillis() - lastUpdateTime < 10 * 60 * 1000 + 1000) {
                sendWeatherUpdateBroadcast()
                finished()
                return
            }
        }

        // Each callback calls this whether its parsing worked or failed, so one broken feed does
        // not block finished; the == 4 test fires only on the fourth call, not on any later one.
        val finishIfAllFinished = object : () -> Unit {
            var count = 0
            override fun invoke() {
                if (++count == 4) {
                    cache.putLong(weatherTimeKey, System.currentTimeMillis())
                    sendWeatherUpdateBroadcast()
                    finished()
                }
            }
        }

        // 请求实况天气
        StringDecoder.o("") + adcode
        val realtimeUrl = StringDecoder.o("") + adcode
        NetworkManager().request(realtimeUrl) { responseJson ->
            StringDecoder.o("")
            StringDecoder.o("") + responseJson
            runCatching {
                // OrderedField with LinkedHashMap keeps the response's key order; a null parse
                // result is thrown so the outer getOrElse catches it.
                val jsonObject = JSON.parseObject(responseJson, LinkedHashMap::class.java, Feature.OrderedField)
                    ?: throw NullPointerException(StringDecoder.o(""))
                // Each top-level entry of the two-level map becomes its own cache item, and the
                // inner runCatching lets one bad entry, such as a non-String key failing the cast,
                // be skipped without losing the rest.
                JsonMapUtils.to2LevelMap(jsonObject, emptyMap<Any?, Any?>(), StringDecoder.o("")).forEach { (key, value) ->
                    runCatching {
                        val keyString = key as String
                        // SortField writes fields in sorted order, so the same data yields the
                        // same stored text.
                        val valueString = JSON.toJSONString(value, SerializerFeature.SortField)
                        // Time and data share the key suffix, e.g. the entry named by keyString
                        // lands under both realtimeTimeKeyPrefix+keyString and
                        // realtimeDataKeyPrefix+keyString.
                        cache.putLong(realtimeTimeKeyPrefix + keyString, System.currentTimeMillis())
                        cache.putString(realtimeDataKeyPrefix + keyString, valueString)
                    }.getOrElse { error -> StringDecoder.o("") + error }
                }
            }.getOrElse { error ->
                StringDecoder.o("") + error
            }
            // Kept outside runCatching so the counter advances even when parsing throws.
            finishIfAllFinished()
        }

        // 请求预报天气
        StringDecoder.o("") + adcode
        val forecastUrl = StringDecoder.o("") + adcode
        // Same handling as the realtime request, stored under the forecast prefixes.
        NetworkManager().request(forecastUrl) { responseJson ->
            StringDecoder.o("")
            StringDecoder.o("") + responseJson
            runCatching {
                val jsonObject = JSON.parseObject(responseJson, LinkedHashMap::class.java, Feature.OrderedField)
                    ?: throw NullPointerException(StringDecoder.o(""))
                JsonMapUtils.to2LevelMap(jsonObject, emptyMap<Any?, Any?>(), StringDecoder.o("")).forEach { (key, value) ->
                    runCatching {
                        val keyString = key as String
                        val valueString = JSON.toJSONString(value, SerializerFeature.SortField)
                        cache.putLong(forecastTimeKeyPrefix + keyString, System.currentTimeMillis())
                        cache.putString(forecastDataKeyPrefix + keyString, valueString)
                    }.getOrElse { error -> StringDecoder.o("") + error }
                }
            }.getOrElse { error ->
                StringDecoder.o("") + error
            }
            finishIfAllFinished()
        }

        // 请求预警条件
        StringDecoder.o("") + adcode
        val alarmUrl = StringDecoder.o("") + adcode
        // Same handling again, stored under the alarm prefixes.
        NetworkManager().request(alarmUrl) { json ->
            StringDecoder.o("")
            StringDecoder.o("") + json
            runCatching {
                val jsonObject = JSON.parseObject(json, LinkedHashMap::class.java, Feature.OrderedField)
                    ?: throw NullPointerException(StringDecoder.o(""))
                JsonMapUtils.to2LevelMap(jsonObject, emptyMap<Any?, Any?>(), StringDecoder.o("")).forEach { (key, value) ->
                    runCatching {
                        val keyString = key as String
                        val valueString = JSON.toJSONString(value, SerializerFeature.SortField)
                        cache.putLong(alarmTimeKeyPrefix + keyString, System.currentTimeMillis())
                        cache.putString(alarmDataKeyPrefix + keyString, valueString)
                    }.getOrElse { error -> StringDecoder.o("") + error }
                }
            }.getOrElse { error ->
                StringDecoder.o("") + error
            }
            finishIfAllFinished()
        }

        // 请求降雨雷达
        val rainRadarUrl = "" + StringDecoder.o("") + LocationManager.longitude + "" + LocationManager.latitude
        // Built from LocationManager's longitude and latitude rather than adcode.
        NetworkManager().request(rainRadarUrl) { json ->
            StringDecoder.o("")
            StringDecoder.o("") + json
            runCatching {
                val jsonObject = JSON.parseObject(json, LinkedHashMap::class.java, Feature.OrderedField)
                    ?: throw NullPointerException(StringDecoder.o(""))
                // The whole flattened map is serialized into a single string instead of one entry
                // per key.
                val valueString = JSON.toJSONString(
                    JsonMapUtils.to2LevelMap(jsonObject, emptyMap<Any?, Any?>(), StringDecoder.o("")),
                    SerializerFeature.SortField
                )
                cache.putLong(rainRadarTimeKey, System.currentTimeMillis())
                cache.putString(rainRadarDataKey, valueString)
            }.getOrElse { error ->
                StringDecoder.o("") + error
            }
            // Fourth counter call; whichever request finishes last triggers the final timestamp
            // and broadcast.
            finishIfAllFinished()
        }
    }
}
