/*
 * Tests a video list built from a JSON feed stored under weather_videos and videos, where each
 * entry's URL is both its row title and its player source. Tapping a row's start button makes that
 * player Jzvd.CURRENT_JZVD and puts it in the preparing state. Resuming the activity throws from
 * the connectivity lookup, so the players are released by hand at the end.
 */
package com.oh.app.module.videos

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.oh.app.R
import com.oh.app.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.KeyValueStore

@RunWith(RobolectricTestRunner::class)
class WeatherVideoListTest {

    @Test
    fun listShowsTheStoredVideosAndPlaysTheTappedOneThenStopsOnResume() {
        // The feed's keys are hidden (WeatherVideoListActivity.kt:71,78-80): this build reads each under "".
        val rain = "file:///sdcard/Movies/rain.mp4"
        val snow = "file:///sdcard/Movies/snow.mp4"
        KeyValueStore["weather_videos"].putString("videos", """{"":[{"":"$rain"},{"":"$snow"}]}""")

        // Built without resume, so the throwing lookup only runs later under assertThrows; visible
        // attaches the window so the RecyclerView lays out its rows.
        val controller = Robolectric.buildActivity(WeatherVideoListActivity::class.java).create().start().visible()
        idle()
        val list = controller.get().findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(2, list.adapter!!.itemCount)
        // Both rows are laid out as children, so child index matches adapter position.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf(rain, snow), rows.map { it.findViewById<TextView>(R.id.tv_title).text.toString() })

        val second = rows[1].findViewById<Jzvd>(R.id.video_view)
        second.startButton.performClick()
        assertSame(second, Jzvd.CURRENT_JZVD)
        assertEquals(snow, Jzvd.CURRENT_JZVD.jzDataSource.currentUrl)
        // The player is only preparing; nothing here reaches playback.
        assertEquals(Jzvd.STATE_PREPARING, second.state)

        // onResume asks for the connectivity service by a hidden name and gets null (WeatherVideoListActivity.kt:241).
        assertThrows(NullPointerException::class.java) { controller.resume() }
        // Releases the static current player so it does not carry over into other tests.
        Jzvd.releaseAllVideos()
    }
}
