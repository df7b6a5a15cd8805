/*
 * Tests the rain radar screen. open() selects one region, sets the last known position, and caches
 * radar frames as PNG files of the given widths, so the bitmap width tells which frame is on
 * screen. The activity is only created and started. Playback is awaited through the play icon
 * turning into pause, and frames then advance with main-looper time. Further tests cover an empty
 * cache and a screen destroyed before its frames were loaded.
 */
package com.oh.app.module.rainradar

import android.content.Intent
import android.os.Looper
import android.widget.ImageView
import android.widget.SeekBar
import com.amap.api.maps.MapView
import com.oh.app.R
import com.oh.app.idleUntil
import com.oh.app.module.location.LocationManager
import com.oh.app.repositories.OhWeather
import com.oh.app.repositories.region.Region
import com.oh.app.repositories.request.RequestManager
import com.oh.app.selectOnlyRegion
import com.oh.app.text
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import unnamed.KeyValueStore

@RunWith(RobolectricTestRunner::class)
class RainRadarTest {

    /**
     * JUnit deletes this folder after each test, so the frame files exist only for that test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication()
    private val looper = shadowOf(Looper.getMainLooper())

    /**
     * With no widths nothing is written to the cache, which drives the no-frames path.
     */
    private fun open(vararg frameWidths: Int): ActivityController<RainRadarActivity> {
        val region = Region("310115", "Pudong", "", 0, "Shanghai,Shanghai,Pudong")
        selectOnlyRegion(region)
        LocationManager.latitude = 31.2f
        LocationManager.longitude = 121.5f
        val items = frameWidths.mapIndexed { i, width ->
            val file = File(folder.root, "$i.png")
            // Each frame is a blank image 10 pixels high; its width is the only thing that tells
            // frames apart, and file i is frame i.
            ImageIO.write(BufferedImage(width, 10, BufferedImage.TYPE_INT_ARGB), "png", file)
            """{"imageUrl":"${file.toURI()}"}"""
        }
        if (items.isNotEmpty()) {
            KeyValueStore[RequestManager.cacheName].putString(RequestManager.rainRadarDataKey,
                """{"items":[${items.joinToString(",")}]}""")
        }
        // Cleared before each build so the screen starts without an in-memory weather object.
        OhWeather.cachedWeather = null
        // Stops after start because resume reaches the connectivity lookup that throws, as the
        // second test shows.
        return Robolectric.buildActivity(RainRadarActivity::class.java, Intent(app, RainRadarActivity::class.java))
            .create().start()
    }

    /**
     * Identifies the shown drawable by the resource id Robolectric records when creating it.
     */
    private fun RainRadarActivity.playIcon() =
        shadowOf(findViewById<ImageView>(R.id.iv_play).drawable).createdFromResId

    private fun RainRadarActivity.waitForPlayback() {
        // Playback begins only after the frames load; the pause icon is the signal.
        idleUntil { playIcon() == R.drawable.svg_radar_pause }
        assertEquals(R.drawable.svg_radar_pause, playIcon())
    }

    @Test
    fun radarCentresOnTheLastPositionAndPlaysTheCachedFrames() {
        val activity = open(20, 40).get()
        val map = activity.findViewById<MapView>(R.id.map_view).map
        // Rounded to one decimal because the camera holds floats: 31.2f read as a double is about
        // 31.2000008, which rounds to 31.2.
        assertEquals(listOf(31.2, 121.5, 7.0), map.cameraPosition.run {
            listOf(target.latitude, target.longitude, zoom.toDouble()) }.map { Math.round(it * 10) / 10.0 })
        assertEquals("Pudong", activity.text(R.id.tv_current_region))

        val slider = activity.findViewById<SeekBar>(R.id.slider)
        // A single ground overlay whose image is swapped for each frame.
        val overlay = map.groundOverlays.single()
        activity.waitForPlayback()
        // Seven 80 ms steps after playback begins leave the slider at 8, showing the 40-wide
        // frame.
        looper.idleFor(Duration.ofMillis(80L * 7))
        assertEquals(8, slider.progress)
        assertEquals(40, overlay.image.bitmap.width)

        activity.findViewById<ImageView>(R.id.iv_play).performClick()
        assertEquals(R.drawable.svg_radar_play, activity.playIcon())
        // Paused, so 800 ms more leaves the slider at 8.
        looper.idleFor(Duration.ofMillis(800))
        assertEquals(8, slider.progress)
        slider.progress = 3
        // Moving the slider by hand to 3 swaps the overlay to the 20-wide frame.
        assertEquals(20, overlay.image.bitmap.width)
        assertEquals("", activity.text(R.id.tv_time))

        // Zoom in raises the zoom from 7 to 8; relocate then recentres on the changed latitude and
        // keeps zoom 8.
        activity.findViewById<ImageView>(R.id.iv_zoom_in).performClick()
        LocationManager.latitude = 30.0f
        activity.findViewById<ImageView>(R.id.iv_relocate).performClick()
        assertEquals(listOf(30.0, 121.5, 8.0), map.cameraPosition.run {
            listOf(target.latitude, target.longitude, zoom.toDouble()) }.map { Math.round(it * 10) / 10.0 })
    }

    @Test
    fun radarWithoutCachedFramesStillPlaysAndStopsAtTheHiddenNetworkCheck() {
        val controller = open()
        controller.get().waitForPlayback()
        // Without cached frames the overlay still exists but has no image.
        assertNull(controller.get().findViewById<MapView>(R.id.map_view).map.groundOverlays.single().image)
        // resume is where the connectivity lookup runs, and here it throws a NullPointerException
        // naming ConnectivityManager.
        val error = assertThrows(NullPointerException::class.java) { controller.resume() }
        assertTrue("ConnectivityManager" in error.message!!)
    }

    @Test
    fun radarLeftBeforeItsFramesCameInDoesNotPlayAfterwards() {
        val left = open(20, 40)
        // Destroyed before its frames were loaded; the second screen reaching playback shows that
        // loading had time to finish.
        left.stop().destroy()
        open().get().waitForPlayback()
        // Alternates looper runs with short real sleeps, so work finishing on another thread can
        // post back and be run.
        repeat(20) { looper.idle(); Thread.sleep(5) }
        // The destroyed screen still shows the play icon and slider 0, so it never started
        // playing.
        assertEquals(R.drawable.svg_radar_play, left.get().playIcon())
        assertEquals(0, left.get().findViewById<SeekBar>(R.id.slider).progress)
    }
}
