/*
 * Shared Robolectric helpers put the app's singletons into a known state before a screen is
 * opened. They fill RegionManager's list and selection, write weather JSON into KeyValueStore
 * under RequestManager's cache name and realtime key prefix, and feed a position and an address to
 * the Android services held by LocationManager's client. openHome then builds a host activity,
 * attaches HomeFragment and drains the main looper, so the fragment's posted work has run before a
 * test reads its views. Tests stage state first and open screens after, because these helpers only
 * store data and never redraw a screen already shown.
 */
package com.oh.app

import android.app.Activity
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.oh.app.main.home.HomeFragment
import com.oh.app.module.location.LocationManager
import com.oh.app.repositories.region.Region
import com.oh.app.repositories.request.RequestManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.KeyValueStore
import unnamed.RegionManager
import java.util.Locale
import android.location.LocationManager as AndroidLocationManager

// Setup that several tests share.

// Runs the main looper's due work.
fun idle() = shadowOf(Looper.getMainLooper()).idle()

// The text that a TextView of the screen shows.
fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

// The region becomes the only and the current region.
fun selectOnlyRegion(region: Region) {
    // RegionManager outlives a single test, so clearing first keeps regions from earlier tests
    // out; select comes after the add so the region is already in the list when it becomes
    // current.
    RegionManager.regions.clear()
    RegionManager.regions.add(region)
    RegionManager.select(region)
}

// Pudong (310115) becomes the only and the current region, with the weather JSON cached as its entry.
fun currentRegionHasWeather(json: String) {
    val region = Region("310115", "Pudong", "", 0, "")
    selectOnlyRegion(region)
    // The key is the realtime prefix followed by the region id, "310115" here, the same key the
    // screens read their weather from.
    KeyValueStore[RequestManager.cacheName].putString(RequestManager.realtimeDataKeyPrefix + region.id, json)
}

// The regions become the saved list, in this order.
fun saveRegions(vararg regions: Region) {
    RegionManager.regions.clear()
    RegionManager.regions.addAll(regions)
    // save stores the list as it now stands, so a call with no regions saves an empty list.
    RegionManager.save()
}

// LocationManager's client outlives a test, so the position and the address go to the Android services it holds.
private fun <T> clientHolds(field: String): T = LocationManager.client.javaClass.getDeclaredField(field)
    .apply { isAccessible = true }.get(LocationManager.client) as T

// The device stands in Sanlitun, in the given district of Beijing; with no district, no position is known.
fun supplyLocation(district: String?) {
    val manager = shadowOf(clientHolds<AndroidLocationManager>("manager"))
    manager.setProviderEnabled(AndroidLocationManager.GPS_PROVIDER, true)
    val position = Location(AndroidLocationManager.GPS_PROVIDER).apply { latitude = 39.93; longitude = 116.45 }
    // With a null district the provider is enabled but the last known location is null; the
    // address below is registered in either case.
    manager.setLastKnownLocation(AndroidLocationManager.GPS_PROVIDER, district?.let { position })
    shadowOf(clientHolds<Geocoder>("geocoder")).setFromLocation(listOf(Address(Locale.CHINA).apply {
        countryName = "中国"; adminArea = "北京市"; locality = "北京市"; subLocality = district; featureName = "三里屯"
    }))
}

// HomeFragment() as MainViewController creates it, on show in its activity.
fun openHome(): AppCompatActivity {
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, HomeFragment()).commitNow()
    idle()
    return activity
}

// Runs the main looper until work that ends on other threads is done, ten seconds at most.
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (!done() && System.currentTimeMillis() < end) {
        idle()
        // The short sleep gives the other threads time to progress between idles instead of
        // spinning on the looper.
        Thread.sleep(5)
    }
}
