/*
 * Checks the weather repository against its persistent cache under Robolectric. Raw JSON is
 * written into the request cache and read back through OhWeather. RequestManager's refresh is run
 * and timed by the weatherTimeKey stamp. The region list is saved by RegionManager and reloaded.
 * Every test seeds or inspects the cache directly, and broadcasts tallies the intents the app has
 * sent to itself so each test can assert how many its calls added.
 */
package com.oh.app.repositories

import com.oh.app.idleUntil
import com.oh.app.repositories.region.Region
import com.oh.app.repositories.request.RequestManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.KeyValueStore
import unnamed.RegionManager

@RunWith(RobolectricTestRunner::class)
class WeatherDataTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Opened under the name RequestManager uses, so entries put here are the ones the code under
     * test must find.
     */
    private val cache = KeyValueStore[RequestManager.cacheName]

    /**
     * Only intents addressed to this app's package count: with a null action every such intent
     * counts, otherwise only those with that action. The tally is cumulative within a test method,
     * so later asserts expect running totals.
     */
    private fun broadcasts(action: String? = null) = shadowOf(app).broadcastIntents
        .count { (action == null || it.action == action) && it.`package` == app.packageName }

    @Test
    fun regionWeatherIsReadFromTheRequestCache() {
        // A full realtime entry keyed by region id, with temperature, condition, air quality, one
        // daily forecast and one alarm, each checked below.
        cache.putString(RequestManager.realtimeDataKeyPrefix + "310115", """{"current":{"temperature":"21",
            "condition":{"type":"CLOUDY","description":"Cloudy"}},"airQuality":{"current":{"value":"42"}},
            "dailyForecasts":[{"date":"2024-05-01","dateKey":"05/01","highTemp":"25","lowTemp":"16",
            "weather":{"description":"Light rain","rainy":true}}],"alarms":[{"type":"Rainstorm","level":"blue"}]}""")
        // Truncated JSON under a second region id, so the asserts can require that a broken entry
        // gives null rather than an exception.
        cache.putString(RequestManager.realtimeDataKeyPrefix + "440305", "{\"current\": [")

        val weather = OhWeather.getWeather("310115")!!
        assertEquals("21", weather.current?.temperature)
        assertEquals("Cloudy", weather.current?.condition?.description)
        assertEquals("42", weather.airQuality.current.value)
        // Each forecast flattens in the order dateKey, low, high, description, so the single
        // forecast gives 05/01, 16, 25, Light rain.
        assertEquals(listOf("05/01", "16", "25", "Light rain"), weather.dailyForecasts.flatMap {
            listOf(it.dateKey, it.lowTemp, it.highTemp, it.weather.description) })
        assertTrue(weather.dailyForecasts[0].weather.isRainy)
        assertEquals("blue", weather.alarms!![0].level)
        // An id with no cache entry at all must also give null.
        assertNull(OhWeather.getWeather("000000"))
        assertNull(OhWeather.getWeather("440305"))
    }

    @Test
    fun refreshEndsAfterItsFourFailedRequestsAndSkipsWithinTenMinutes() {
        var finished = 0
        // The first refresh is asynchronous: its callback has not run when the call returns, so
        // idleUntil waits for it. It must then have run exactly once, sent one broadcast and
        // stamped a time within the last minute.
        RequestManager.requestWeatherData("310115", false) { finished++ }
        assertEquals(0, finished)
        idleUntil { finished > 0 }
        assertEquals(1, finished)
        assertEquals(1, broadcasts())
        assertTrue(cache.getLong(RequestManager.weatherTimeKey, 0) > System.currentTimeMillis() - 60000)

        // A stamp five minutes old lies inside the ten-minute window. An unforced refresh must
        // then call back at once, still broadcast, and leave the stamp untouched.
        val fiveMinutesAgo = System.currentTimeMillis() - 5 * 60 * 1000
        cache.putLong(RequestManager.weatherTimeKey, fiveMinutesAgo)
        RequestManager.requestWeatherData("310115", false) { finished++ }
        assertEquals(2, finished)
        assertEquals(2, broadcasts())
        assertEquals(fiveMinutesAgo, cache.getLong(RequestManager.weatherTimeKey, 0))

        // Passing true forces the refresh past the window, so it is asynchronous again and must
        // move the stamp beyond the five-minutes-ago value.
        RequestManager.requestWeatherData("310115", true) { finished++ }
        assertEquals(2, finished)
        idleUntil { finished > 2 }
        assertEquals(3, finished)
        assertEquals(3, broadcasts())
        assertTrue(cache.getLong(RequestManager.weatherTimeKey, 0) > fiveMinutesAgo)
    }

    @Test
    fun regionListIsSavedAndReadBack() {
        // Loading first starts the list from what is stored. The later clear and load then prove
        // the edits below were persisted, not just held in memory.
        RegionManager.load()
        val shanghai = Region("310115", "Pudong", "", 0, "Shanghai,Shanghai,Pudong")
        val shenzhen = Region("440305", "Nanshan", "Science Park", 0, "Guangdong,Shenzhen,Nanshan")
        val beijing = Region("110105", "Chaoyang", "", 0, "Beijing,Beijing,Chaoyang")
        // After these moves the list is beijing then shenzhen, and shanghai is gone.
        RegionManager.regions.addAll(listOf(shanghai, shenzhen, beijing))
        RegionManager.regions.remove(beijing)
        RegionManager.regions.add(0, beijing)
        RegionManager.regions.remove(shanghai)
        // The test expects this flag bit to make shenzhen the located region after the reload, and
        // its reminder mark to survive too.
        shenzhen.flags = shenzhen.flags or 1
        shenzhen.markAsReminderCity()
        // All the list edits plus select must together send exactly one regionsChangedAction
        // broadcast.
        RegionManager.select(beijing)
        assertEquals(1, broadcasts(RegionManager.regionsChangedAction))

        RegionManager.regions.clear()
        RegionManager.load()
        assertEquals(listOf("110105", "440305"), RegionManager.regions.map { it.id })
        assertEquals("110105", RegionManager.currentRegion()?.id)
        val located = RegionManager.locatedRegion()!!
        assertEquals(listOf("440305", "Nanshan", "Science Park", "Guangdong,Shenzhen,Nanshan"),
            listOf(located.id, located.name, located.displayName, located.fullName))
        assertTrue(located.isReminderCity())
    }

    @Test
    fun radarFramesAreParsedFromTheRadarCache() {
        cache.putString(RequestManager.rainRadarDataKey,
            """{"items":[{"imageUrl":"radar/0.png"},{"imageUrl":"radar/1.png"}]}""")
        // Clearing the held copy means the items must come from the radar entry just written.
        OhWeather.cachedWeather = null
        assertEquals(listOf("radar/0.png", "radar/1.png"), OhWeather.loadCachedWeather()?.items?.map { it.imageUrl })
    }
}
