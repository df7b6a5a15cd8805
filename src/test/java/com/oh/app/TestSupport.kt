package com.oh.app

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.oh.app.main.home.HomeFragment
import com.oh.app.repositories.region.Region
import com.oh.app.repositories.request.RequestManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.KeyValueStore
import unnamed.RegionManager

// Setup that several tests share.

// Pudong (310115) becomes the only and the current region, with the weather JSON cached as its entry.
fun currentRegionHasWeather(json: String) {
    val region = Region("310115", "Pudong", "", 0, "")
    RegionManager.regions.clear()
    RegionManager.regions.add(region)
    RegionManager.select(region)
    KeyValueStore[RequestManager.cacheName].putString(RequestManager.realtimeDataKeyPrefix + region.id, json)
}

// The regions become the saved list, in this order.
fun saveRegions(vararg regions: Region) {
    RegionManager.regions.clear()
    RegionManager.regions.addAll(regions)
    RegionManager.save()
}

// HomeFragment() as MainViewController creates it, on show in its activity.
fun openHome(): AppCompatActivity {
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, HomeFragment()).commitNow()
    shadowOf(Looper.getMainLooper()).idle()
    return activity
}

// Runs the main looper until work that ends on other threads is done, ten seconds at most.
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}
