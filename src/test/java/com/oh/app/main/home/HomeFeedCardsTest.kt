/*
 * Robolectric tests check the cards in the home feed's RecyclerView, reading each one by adapter
 * position after openHome or a full MainActivity start. The tall h2000dp screen lets the adapter
 * bind every card at once, so findViewHolderForAdapterPosition finds them without scrolling.
 * InfoLoader.channels is a shared setting that fills the news card's channel strip, and the After
 * step empties it so later tests start without channels.
 */
package com.oh.app.main.home

import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.obraren.content.info.InfoLoader
import com.oh.app.R
import com.oh.app.idle
import com.oh.app.main.MainActivity
import com.oh.app.module.videos.WeatherVideoListActivity
import com.oh.app.openHome
import com.oh.app.repositories.request.RequestManager
import com.zhpan.bannerview.BannerViewPager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.KeyValueStore

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class HomeFeedCardsTest {

    // The feed: the 40-day card, the video card, the news card and the Baidu news card.
    private fun AppCompatActivity.card(position: Int) =
        findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(position)!!.itemView

    @After
    fun noChannels() {
        InfoLoader.channels = emptyList()
    }

    @Test
    fun videoCardShowsTheStoredVideosAndOpensTheVideoList() {
        // The feed's keys are hidden (WeatherVideoItem.kt:86-91): title, cover and address are read under "".
        val rain = "file:///sdcard/Movies/rain.mp4"
        // The card must show the first entry's address as its title, and its banner is expected to
        // hold three pages for these four entries.
        KeyValueStore["weather_videos"].putString("videos", """{"":[{"":"$rain"},{"":"b"},{"":"c"},{"":"d"}]}""")
        val home = openHome()
        val card = home.card(1)
        assertEquals(rain, card.findViewById<TextView>(R.id.tv_title).text.toString())
        // The banner's first child is a view group whose first child is taken as the RecyclerView
        // of pages, whose adapter count gives the page count.
        val pages = (card.findViewById<BannerViewPager<*>>(R.id.vp_videos).getChildAt(0) as ViewGroup).getChildAt(0)
        assertEquals(3, (pages as RecyclerView).adapter!!.itemCount)

        card.performClick()
        assertEquals(WeatherVideoListActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
    }

    @Test
    fun newsCardListsTheLoadersChannelsAndLoadsTheChosenOnesNews() {
        InfoLoader.channels = listOf("1001", "1057", "1081")
        val card = openHome().card(2)
        val strip = card.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(3, strip.adapter!!.itemCount)

        // Clicking the second item selects channel 1057: its news must fill the container, and
        // only that item takes the highlighted color.
        strip.getChildAt(1).performClick()
        idle()
        val container = card.findViewById<ViewGroup>(R.id.news_container_view).getChildAt(0) as ViewGroup
        assertEquals("News feed 1057", (container.getChildAt(0) as TextView).text.toString())
        assertEquals(card.context.getColor(R.color.news_title_highlighted), (strip.getChildAt(1) as TextView).currentTextColor)
        assertEquals(card.context.getColor(R.color.news_title_normal), (strip.getChildAt(0) as TextView).currentTextColor)
    }

    @Test
    fun newsCardLoadsTheFirstChannelsNewsWhenTheFeedIsShownAgain() {
        InfoLoader.channels = listOf("1013", "1068", "1009")
        // Building MainActivity instead of calling openHome runs the feed inside the real main
        // screen.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val container = main.card(2).findViewById<ViewGroup>(R.id.news_container_view).getChildAt(0) as ViewGroup
        // After the update broadcast, the news card must reload its first channel, 1013.
        RequestManager.sendWeatherUpdateBroadcast()
        idle()
        assertEquals("News feed 1013", (container.getChildAt(0) as TextView).text.toString())
    }
}
