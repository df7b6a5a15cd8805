/*
 * Keeps one shared location state: it runs a single high-accuracy AMap fix, stores the
 * coordinates, turns the fix's adCode into a Region and reports success or failure to the
 * registered callbacks on the main thread. start() uses an atomic flag so only one request runs at
 * a time, and the listener clears that flag as soon as any result arrives. A failed fix is retried
 * through RetryLocation.task up to a limit. A fix with a full address is matched against
 * RegionManager area records first and district records second, and a match becomes the located
 * entry in RegionManager.regions, which is then saved. latitude and longitude are read from the
 * key-value store at construction and are overwritten by each fix that passes the address check.
 */
package com.oh.app.module.location

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.oh.app.repositories.region.Region
import com.oh.framework.app.base.BaseApplication
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import unnamed.DebugFlags
import unnamed.DistrictRecord
import unnamed.KeyValueStore
import unnamed.RegionManager
import unnamed.RetryLocation
import unnamed.StringDecoder

object LocationManager {

    val stringKey = StringDecoder.decode("")
    val prefsName = StringDecoder.decode("")
    val latitudeKey = StringDecoder.decode("")
    val longitudeKey = StringDecoder.decode("")

    /**
     * Set by start() and cleared first thing in each callback, so a start() made while a request
     * is outstanding returns without doing anything.
     */
    private val locating = AtomicBoolean(false)
    /**
     * Copy-on-write, so the iteration in notifyListeners is not disturbed if a callback adds or
     * removes listeners during dispatch; addIfAbsent keeps each listener in the list at most once.
     */
    private val listeners = CopyOnWriteArrayList<LocationCallback>()
    /**
     * Every result notification goes through this handler, so callbacks run on the main looper
     * whatever thread delivered the fix.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Counts failed fixes; it is set back to 0 only when it passes 5, which is when failure is
     * reported instead of retried.
     */
    private var errorCount = 0
    var latitude: Float
    var longitude: Float

    init {
        // Restore the last stored coordinates, falling back to 0 on any failure
        val store = KeyValueStore.get(StringDecoder.decode(""))
        val latitudeStoreKey = StringDecoder.decode("")
        latitude = try {
            store.mmkv?.getFloat(latitudeStoreKey, 0f) ?: 0f
        } catch (e: Throwable) {
            0f
        }
        val longitudeStoreKey = StringDecoder.decode("")
        longitude = try {
            store.mmkv?.getFloat(longitudeStoreKey, 0f) ?: 0f
        } catch (e: Throwable) {
            0f
        }
    }

    /**
     * One shared instance, so start() can unregister it before registering it again.
     */
    private val locationListener = AMapLocationListener { location ->

        fun handleLocation(location: AMapLocation) {
            // A non-zero errorCode means the fix failed. For example, failures 1 through 5 each
            // post RetryLocation.task after 200 ms, and failure 6 resets the counter and reports
            // false.
            if (location.errorCode != 0) {
                errorCount += 1
                StringDecoder.decode("")
                location.errorCode
                StringDecoder.decode("")
                location.errorInfo
                if (errorCount > 5) {
                    errorCount = 0
                    notifyOnMainThread(false)
                } else {
                    Handler(Looper.getMainLooper()).postDelayed(RetryLocation.task, 200L)
                }
            } else if (!TextUtils.isEmpty(location.adCode) &&
                !TextUtils.isEmpty(location.cityCode) &&
                !TextUtils.isEmpty(location.country) &&
                !TextUtils.isEmpty(location.province) &&
                !TextUtils.isEmpty(location.city) &&
                !TextUtils.isEmpty(location.district)) {

                // Reached only when all six address fields are non-empty; a fix that lacks any of
                // them reports false and stores nothing.
                latitude = location.latitude.toFloat()
                longitude = location.longitude.toFloat()
                val store = KeyValueStore.get(prefsName)
                store.putFloat(latitudeKey, latitude)
                store.putFloat(longitudeKey, longitude)

                if (DebugFlags.isDebug()) {
                    StringDecoder.decode("") + location.locationType
                    StringDecoder.decode("") + location.latitude
                    StringDecoder.decode("") + location.longitude
                    StringDecoder.decode("") + location.accuracy
                    StringDecoder.decode("") + location.address
                    StringDecoder.decode("") + location.country
                    StringDecoder.decode("") + location.province
                    StringDecoder.decode("") + location.city
                    StringDecoder.decode("") + location.district
                    StringDecoder.decode("") + location.street
                    StringDecoder.decode("") + location.streetNum
                    StringDecoder.decode("") + location.cityCode
                    StringDecoder.decode("") + location.adCode
                    StringDecoder.decode("") + location.poiName
                }

                val adCode = location.adCode
                // Only the first match of each query is used. An area match gives a display name
                // of four comma-joined parts (province, city, district, name), and the district
                // fallback gives three.
                val areaRecord = RegionManager.queryAreas(null, null, adCode).firstOrNull()
                val districtRecord: DistrictRecord?
                val region = if (areaRecord != null) {
                    val regionDisplayName =
                        "${areaRecord.province},${areaRecord.city},${areaRecord.district},${areaRecord.name}"
                    StringDecoder.decode("") + regionDisplayName
                    Region(areaRecord.code, areaRecord.name, location.poiName, 0, regionDisplayName)
                } else {
                    districtRecord = RegionManager.queryDistricts(null, adCode).firstOrNull()
                    if (districtRecord != null) {
                        val regionDisplayName =
                            "${districtRecord.province},${districtRecord.city},${districtRecord.name}"
                        StringDecoder.decode("") + regionDisplayName
                        Region(districtRecord.code, districtRecord.name, location.poiName, 0,
                            regionDisplayName)
                    } else {
                        // No record matches this adCode, so the fix is reported as a failure
                        // below.
                        null
                    }
                }
                if (region != null) {
                    // Mark as located and replace the previously located region, if any
                    region.flags = region.flags or 1
                    // Uses Region's equals. If an equal region is already listed, the list stays
                    // as it is. Otherwise the current located entry is overwritten field by field
                    // and keeps its position, or, if there is none, the new region goes in at
                    // index 0.
                    if (!RegionManager.regions.contains(region)) {
                        val locatedRegion = RegionManager.regions.firstOrNull { it.isLocated() }
                        if (locatedRegion != null) {
                            locatedRegion.id = region.id
                            locatedRegion.name = region.name
                            locatedRegion.displayName = region.displayName
                            locatedRegion.flags = region.flags
                            locatedRegion.fullName = region.fullName
                        } else {
                            RegionManager.regions.add(0, region)
                        }
                    }
                    // Saved in every matched case, even when the list was left unchanged.
                    RegionManager.save()
                    notifyOnMainThread(true)
                } else {
                    notifyOnMainThread(false)
                }
            } else {
                notifyOnMainThread(false)
            }
        }

        // Cleared before the result is handled, so a start() made during or after handling passes
        // the compareAndSet.
        locating.set(false)
        handleLocation(location)
    }

    /**
     * Lazily created location client.
     */
    val client: AMapLocationClient by lazy {
        // Created on first access with the application context instead of an activity's.
        AMapLocationClient(BaseApplication.getContext())
    }

    fun addListener(listener: LocationCallback) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: LocationCallback) {
        listeners.remove(listener)
    }

    /**
     * Posting instead of calling directly means listeners always run on a later main-loop turn,
     * even when this is called from the main thread.
     */
    fun notifyOnMainThread(success: Boolean) {
        mainHandler.post { notifyListeners(success) }
    }

    private fun notifyListeners(success: Boolean) {
        listeners.forEach { it.onResult(success) }
    }

    fun start() {
        StringDecoder.decode("")

        // Only the location listener resets this flag to false.
        if (!locating.compareAndSet(false, true)) {
            return
        }
        // Unregistering first stops repeated start() calls from leaving the same listener
        // registered more than once.
        client.unRegisterLocationListener(locationListener)
        client.setLocationListener(locationListener)
        // Asks for a single fix with address data, which supplies adCode and the address fields
        // the listener checks; mock locations are turned off.
        val option = AMapLocationClientOption().apply {
            setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            setNeedAddress(true)
            setOnceLocation(true)
            setWifiScan(true)
            setMockEnable(false)
            setInterval(2000L)
        }
        client.setLocationOption(option)
        client.startLocation()
    }

    /**
     * The location callback listener.
     */
    interface LocationCallback {
        /**
         * Called with whether locating succeeded.
         */
        fun onResult(success: Boolean)
    }
}
