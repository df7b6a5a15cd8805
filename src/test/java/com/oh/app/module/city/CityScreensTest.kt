/*
 * Robolectric tests for city management: CityListActivity's rows, edit mode, reminder button and
 * add limit; the path from CityChooseActivity through CityBoardActivity back to the list; and
 * locating the current city. Regions are stored with saveRegions before an activity opens, and
 * RegionManager.load() re-reads storage to prove what a screen saved. Rows are read by laying out
 * the RecyclerView and gathering each row's visible texts, so a row is checked as an ordered list
 * of its shown words.
 */
package com.oh.app.module.city

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.idle
import com.oh.app.repositories.OhWeather
import com.oh.app.repositories.region.Region
import com.oh.app.repositories.request.RequestManager
import com.oh.app.saveRegions
import com.oh.app.supplyLocation
import com.oh.app.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.KeyValueStore
import unnamed.RegionManager

@RunWith(RobolectricTestRunner::class)
class CityScreensTest {

    // OhWeather keeps the weather it read beyond a test.
    @Before
    fun forgetWeather() = OhWeather.weatherCache.clear()

    /**
     * Stores a realtime record for the region code in the request cache, so a city row can show
     * that temperature without a network call.
     */
    private fun weather(code: String, temperature: String) = KeyValueStore[RequestManager.cacheName].putString(
        RequestManager.realtimeDataKeyPrefix + code,
        """{"current":{"temperature":"$temperature","condition":{"type":"CLOUDY","description":"Cloudy"}}}""")

    /**
     * Walks the view tree depth-first. A view that is not VISIBLE is skipped together with its
     * children, and empty texts are dropped. A TextView is matched before the ViewGroup branch is
     * tried.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun rows(activity: android.app.Activity): List<View> {
        // idle() runs queued main-looper work first, so adapter updates are applied before the
        // list is laid out.
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // A RecyclerView creates its child rows only when it is laid out; the exact 1080 × 4000
        // size gives room for every row these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun rowTexts(activity: android.app.Activity) = rows(activity).map { texts(it) }

    /**
     * first throws NoSuchElementException when no row shows the text, which fails the test.
     */
    private fun row(activity: android.app.Activity, text: String) = rows(activity).first { text in texts(it) }

    private fun cityList(intent: Intent? = null) = Robolectric.buildActivity(CityListActivity::class.java, intent).setup().get()

    /**
     * pudong is the only one of these three regions with a third field and a non-zero fourth; its
     * row is the one expected to carry the located mark.
     */
    private val pudong = Region("310115", "浦东新区", "陆家嘴", 1, "上海市,上海市,浦东新区")
    private val nanshan = Region("440305", "南山区", "", 0, "广东省,深圳市,南山区")
    private val xihu = Region("330106", "西湖区", "", 0, "浙江省,杭州市,西湖区")

    @Test
    fun myCitiesShowEachCityWithItsWeatherAndTheLocatedOneMarked_backWithNoCityStays() {
        saveRegions(pudong, nanshan)
        weather("310115", "21")
        weather("440305", "28")
        val activity = cityList()
        // The located row lists its third field before the name, and each row ends with its stored
        // temperature and a degree sign.
        assertEquals(listOf(listOf("陆家嘴", "浦东新区", "Set as reminder city", "21°"),
            listOf("南山区", "Set as reminder city", "28°")), rowTexts(activity))
        val located = rows(activity)[0].findViewById<TextView>(R.id.title_label)
        // Index 2 of compoundDrawables is the right-hand drawable.
        assertNotNull(located.compoundDrawables[2])
        assertNull(row(activity, "南山区").findViewById<TextView>(R.id.title_label).compoundDrawables[2])
        val icon = row(activity, "南山区").findViewById<ImageView>(R.id.weather_icon_view)
        assertEquals(R.drawable.weather_icon_unknow, shadowOf(icon.drawable).createdFromResId)
        row(activity, "南山区").performClick()
        assertEquals("440305", RegionManager.currentRegion()!!.id)
        assertTrue(activity.isFinishing)

        // With no regions saved, the back arrow is hidden and only the locate row remains;
        // pressing back shows a toast instead of leaving.
        saveRegions()
        val empty = cityList()
        assertEquals(View.GONE, empty.findViewById<View>(R.id.iv_back).visibility)
        assertEquals(listOf(listOf("Locate my city")), rowTexts(empty))
        empty.onBackPressed()
        // The message is a hidden string (CityListActivity.kt:107): the toast shows with no words.
        assertEquals("", ShadowToast.getTextOfLatestToast())
        assertFalse(empty.isFinishing)
    }

    @Test
    fun editRemovesACityAndFinishSavesTheList_theLocateRowComesBack() {
        saveRegions(nanshan, xihu)
        val activity = cityList()
        // With no located region, the list opens on the locate row.
        assertEquals("Locate my city", rowTexts(activity)[0].single())
        // Edit mode hides the locate row and the reminder buttons and turns the add button into
        // Finish.
        activity.findViewById<View>(R.id.edit_label).performClick()
        assertEquals("Finish", activity.text(R.id.add_city_button))
        assertEquals(listOf(listOf("南山区"), listOf("西湖区")), rowTexts(activity))
        row(activity, "西湖区").findViewById<View>(R.id.remove_icon_view).performClick()
        val end = System.currentTimeMillis() + 5000
        // Each pass calls rows(), which idles the looper. The loop therefore waits until the
        // removed row has left the layout, giving up after five seconds.
        while (rows(activity).size > 1 && System.currentTimeMillis() < end) Thread.sleep(5)
        // Finish saves the edited list and leaves edit mode, and the locate row comes back.
        activity.findViewById<View>(R.id.add_city_button).performClick()
        RegionManager.load()
        assertEquals(listOf("440305"), RegionManager.regions.map { it.id })
        assertEquals("Add city", activity.text(R.id.add_city_button))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.edit_label).visibility)
        assertEquals(listOf(listOf("Locate my city"), listOf("南山区", "Set as reminder city")), rowTexts(activity))
    }

    @Test
    fun removeIconIsOffForTheLocatedCityAndTheLastCity() {
        saveRegions(pudong, nanshan)
        val activity = cityList()
        activity.findViewById<View>(R.id.edit_label).performClick()
        val icon = { text: String -> row(activity, text).findViewById<ImageView>(R.id.remove_icon_view) }
        // The located city here, and a lone city below, get the disabled icon and no click
        // listener, so neither can be removed.
        assertEquals(R.drawable.ic_city_remove_disabled, shadowOf(icon("陆家嘴").drawable).createdFromResId)
        assertFalse(icon("陆家嘴").hasOnClickListeners())
        assertEquals(R.drawable.ic_city_remove, shadowOf(icon("南山区").drawable).createdFromResId)

        saveRegions(nanshan)
        val single = cityList()
        single.findViewById<View>(R.id.edit_label).performClick()
        val last = row(single, "南山区").findViewById<ImageView>(R.id.remove_icon_view)
        assertEquals(R.drawable.ic_city_remove_disabled, shadowOf(last.drawable).createdFromResId)
        assertFalse(last.hasOnClickListeners())
    }

    @Test
    fun reminderButtonMakesThatCityTheOnlyReminderCity() {
        // The first region starts with 4 in its fourth field. After the button on 南山区 is pressed,
        // isReminderCity holds only for 南山区.
        saveRegions(Region("310115", "浦东新区", "", 4, ""), nanshan)
        val activity = cityList()
        row(activity, "南山区").findViewById<View>(R.id.remind_label).performClick()
        assertEquals("Reminder city set", ShadowToast.getTextOfLatestToast())
        RegionManager.load()
        assertEquals(listOf(false, true), RegionManager.regions.map { it.isReminderCity() })
        val again = cityList()
        // drop(1) skips the locate row that heads the list.
        assertEquals(listOf(listOf("浦东新区", "Set as reminder city"),
            listOf("南山区", "Reminder", "Current reminder city")), rowTexts(again).drop(1))
    }

    @Test
    fun addOpensTheChooser_withNineCitiesItShowsTheLimitMessage() {
        saveRegions(nanshan)
        val activity = cityList()
        activity.findViewById<View>(R.id.add_city_button).performClick()
        assertEquals(CityChooseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Nine regions, 440301 to 440309; with these the add button starts nothing.
        saveRegions(*(1..9).map { Region("44030$it", "District $it", "", 0, "") }.toTypedArray())
        val full = cityList()
        full.findViewById<View>(R.id.add_city_button).performClick()
        assertNull(shadowOf(full).nextStartedActivity)
        // The limit message is a hidden string (CityListActivity.kt:188).
        assertEquals("", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun choosingAGroupOpensItsBoardAndPickingACityAddsItToTheList() {
        saveRegions(xihu)
        val chooser = Robolectric.buildActivity(CityChooseActivity::class.java).setup().get()
        assertEquals("Add city", chooser.supportActionBar!!.title)
        // Each group row shows a province and then a city, flattened here into one list.
        assertEquals(listOf("北京市", "北京市", "上海市", "上海市", "浙江省", "杭州市", "广东省", "广州市", "深圳市",
            "四川省", "成都市"), rowTexts(chooser).flatten())
        row(chooser, "深圳市").findViewById<View>(R.id.title_label).performClick()
        val boardIntent = shadowOf(chooser).nextStartedActivity
        val board = Robolectric.buildActivity(CityBoardActivity::class.java, boardIntent).setup().get()
        assertEquals(listOf("福田区", "南山区"), rowTexts(board).flatten())
        row(board, "南山区").findViewById<View>(R.id.title_label).performClick()
        val back = shadowOf(board).nextStartedActivity
        assertEquals(CityListActivity::class.java.name, back.component!!.className)
        // The board returns to the list with FLAG_ACTIVITY_CLEAR_TOP. Opening the list with that
        // intent shows 南山区 added after the saved 西湖区.
        assertTrue(back.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertEquals(listOf(listOf("Locate my city"), listOf("西湖区", "Set as reminder city"),
            listOf("南山区", "Set as reminder city")), rowTexts(cityList(back)))
    }

    @Test
    fun locateRowLocatesAndTheLocatedCityThenHeadsTheList() {
        // Coarse location is granted and supplyLocation is given 朝阳区, so that locating can finish
        // under the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        supplyLocation("朝阳区")
        saveRegions(nanshan)
        val activity = cityList()
        row(activity, "Locate my city").performClick()
        idle()
        // The located region 110105 goes to the front of the saved regions.
        assertEquals(listOf("110105", "440305"), RegionManager.regions.map { it.id })
        assertEquals(listOf(listOf("三里屯", "朝阳区", "Set as reminder city"), listOf("南山区", "Set as reminder city")),
            rowTexts(cityList()))
    }
}
