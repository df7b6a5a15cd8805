/*
 * Exercises locating end to end. LocationManager is fed a supplied district, RegionManager holds
 * the saved region list, and LocationHelper drives the dialogs. A listener appends each onResult
 * outcome to heard, and ids() reads the region order. The main looper is advanced by hand, so
 * location results, retries and dialog timers only happen when a test idles. The last two tests
 * follow the locating dialog and the permission dialog's two buttons.
 */
package com.oh.app.module.location

import android.Manifest
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.oh.app.common.OhAppCompatActivity
import com.oh.app.idleUntil
import com.oh.app.repositories.region.Region
import com.oh.app.repositories.request.RequestManager
import com.oh.app.saveRegions
import com.oh.app.supplyLocation
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.KeyValueStore
import unnamed.LocationHelper
import unnamed.RegionManager

@RunWith(RobolectricTestRunner::class)
class LocateTest {

    /**
     * Outcomes in arrival order; each test compares the whole list, so an extra or duplicate
     * callback fails the assertion.
     */
    private val heard = mutableListOf<Boolean>()
    private val listener = object : LocationManager.LocationCallback {
        override fun onResult(success: Boolean) {
            heard += success
        }
    }

    /**
     * Ids in RegionManager's current order; where the located district lands in this list is what
     * the first two tests check.
     */
    private fun ids() = RegionManager.regions.map { it.id }

    /**
     * Collects texts depth-first in child order, so expected lists follow layout order; views that
     * are neither TextView nor ViewGroup contribute nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Moves the paused main-looper clock forward by millis and runs every task that became due;
     * with 0 it runs only tasks already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun locatingMakesTheAddressedDistrictTheLocatedCity() {
        // The 310115 region is saved with 1 in its fourth field and 440305 with 0; after locating,
        // 310115 is gone, 110105 takes first place and 440305 keeps its place.
        saveRegions(Region("310115", "浦东新区", "", 1, ""), Region("440305", "南山区", "", 0, ""))
        LocationManager.addListener(listener)
        supplyLocation("朝阳区")
        LocationManager.start()
        idle()
        assertEquals(listOf(true), heard)
        // Reloads from storage, so the order checked is the one that was saved, not only the
        // in-memory list.
        RegionManager.load()
        assertEquals(listOf("110105", "440305"), ids())
        val located = RegionManager.locatedRegion()!!
        // One fix yields three names: the district, a finer display name, and a comma-joined
        // province,city,district full name.
        assertEquals(listOf("朝阳区", "三里屯", "北京市,北京市,朝阳区"), listOf(located.name, located.displayName,
            located.fullName))
        assertEquals(39.93f, LocationManager.latitude)
        assertEquals(116.45f, LocationManager.longitude)

        // A second fix in another district reports false, and the list stays exactly as the first
        // fix left it.
        supplyLocation("密云区")
        LocationManager.start()
        idle()
        assertEquals(listOf(true, false), heard)
        assertEquals(listOf("110105", "440305"), ids())
        LocationManager.removeListener(listener)
    }

    @Test
    fun locatedCityGoesFirstWhenNoneWasLocated_noPositionIsReportedAfterFiveRetries() {
        // No saved region carries the 1 flag here, so the located district is inserted in front of
        // 440305 instead of replacing an entry.
        saveRegions(Region("440305", "南山区", "", 0, ""))
        LocationManager.addListener(listener)
        supplyLocation("海淀区")
        LocationManager.start()
        idle()
        assertEquals(listOf("110108", "440305"), ids())

        // With no position supplied, nothing is reported by 900 ms, false arrives by 1100 ms, and
        // the earlier located district stays first.
        supplyLocation(null)
        LocationManager.start()
        idle(900)
        assertEquals(listOf(true), heard)
        idle(200)
        assertEquals(listOf(true, false), heard)
        assertEquals(listOf("110108", "440305"), ids())
        LocationManager.removeListener(listener)
    }

    @Test
    fun locateFlowShowsSearchingThenTheFoundPlaceAndClosesByItself() {
        // Granted up front so locate shows the progress dialog directly rather than the permission
        // dialog used in the last test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        saveRegions()
        // Handle taken before locating; the weather time key rising above 0 is the sign that a
        // weather request ran for the new city.
        val weather = KeyValueStore[RequestManager.cacheName]
        supplyLocation("朝阳区")
        val activity = Robolectric.buildActivity(OhAppCompatActivity::class.java).setup().get()
        LocationHelper(activity).locate(true)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Before the looper runs, the dialog shows only the locating text.
        assertEquals(listOf("Locating…"), texts(dialog.window!!.decorView))
        idle()
        assertEquals(listOf("三里屯"), texts(dialog.window!!.decorView))
        assertEquals(listOf("110105"), ids())
        // The located city's weather is asked for (its addresses are hidden: the refresh ends with nothing new).
        idleUntil { weather.getLong(RequestManager.weatherTimeKey, 0) > 0 }
        assertTrue(weather.getLong(RequestManager.weatherTimeKey, 0) > 0)
        // 1500 ms after the place appears, the dialog has closed itself without any button.
        idle(1500)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun permissionDialogOkAsksAndroidOrOpensSettingsWhenAndroidWillNoLongerAsk() {
        val activity = Robolectric.buildActivity(OhAppCompatActivity::class.java).setup().get()
        // Each call starts a fresh locate and returns the newest dialog, so every button press
        // acts on a dialog of its own.
        val permissionDialog = {
            LocationHelper(activity).locate(true)
            ShadowDialog.getLatestDialog() as AlertDialog
        }
        // The permission's name is hidden (""): asked to, Android refuses the request and the job stops there.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale("", true)
        permissionDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The failure only happens when the looper runs the queued request, so the exception
        // escapes idle() and is caught here.
        val refused = assertThrows(IllegalArgumentException::class.java) { idle() }
        assertTrue(refused.message!!.contains("empty"))

        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale("", false)
        // The negative button only dismisses; no activity is started.
        permissionDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        val dialog = permissionDialog()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)
        // With no rationale to show, the positive button starts an activity and shows a toast
        // instead of asking again.
        assertNotNull(shadowOf(activity).nextStartedActivity)
        assertTrue(ShadowToast.showedToast(""))
    }
}
