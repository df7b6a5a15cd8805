/*
 * Robolectric tests drive MainActivity the way the launcher does: startMain builds EnterActivity
 * from the launch intent, lets a second of delayed work pass, and builds MainActivity from the
 * intent EnterActivity started. Assertions read the tab strip through its TabContentView custom
 * views, the visible texts of a view tree, and the dialogs Robolectric records as shown. Each test
 * stages state before a start through saveRegions, KeyValueStore entries and OhAds.isNatureUser,
 * and the timestamps in the preference stores decide which once-a-day dialogs appear. reset
 * restores the ad flag and empties the region list, because both are shared singletons that later
 * tests would otherwise inherit.
 */
package com.oh.app.main

import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.text.Spanned
import android.text.format.DateUtils
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.oh.ad.core.OhAds
import com.oh.app.R
import com.oh.app.enter.EnterActivity
import com.oh.app.idle
import com.oh.app.idleUntil
import com.oh.app.luckymodules.push.RequestNotificationPermissionDialog
import com.oh.app.main.view.TabContentView
import com.oh.app.module.city.CityListActivity
import com.oh.app.repositories.region.Region
import com.oh.app.repositories.request.RequestManager
import com.oh.app.saveRegions
import con.op.wea.hh.LocationPermissionManager
import con.op.wea.hh.NotificationPermissionPrompt
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import unnamed.RegionManager

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private val app = RuntimeEnvironment.getApplication()
    private val hour = DateUtils.HOUR_IN_MILLIS

    @After
    fun reset() {
        // true is the default the tab test relies on, since it sets the flag to false to get the
        // three-tab layout.
        OhAds.isNatureUser = true
        RegionManager.regions.clear()
    }

    private fun startMain(): MainActivity {
        // Finishes the activity that the previous start left in MainActivity.activity, so a test
        // that starts the screen several times does not stack live instances.
        MainActivity.activity?.get()?.finish()
        val launcher = Robolectric.buildActivity(EnterActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // EnterActivity moves on only after a delay, and advancing a second of looper time lets it
        // start the next activity so that nextStartedActivity is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val intent = shadowOf(launcher).nextStartedActivity
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /**
     * An invisible view hides its whole subtree, so the list holds only what a user can see, depth
     * first in child order; non-text leaves such as images add nothing.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun tabs(main: MainActivity) = main.findViewById<TabLayout>(R.id.tab_layout).let { bar ->
        (0 until bar.tabCount).map { bar.getTabAt(it)!!.customView as TabContentView }
    }

    /**
     * lastOrNull picks the newest dialog that is still showing and contains the view id, so a
     * dialog dismissed earlier in the same test is never returned again.
     */
    private fun shownDialog(id: Int): Dialog? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }

    @Test
    fun launcherLeadsToTheMainScreenWithItsTabsAndHomeSelected() {
        val main = startMain()
        // single() fails if a tab shows more or fewer than one visible text, and the fourth tab's
        // one text is empty.
        assertEquals(listOf("Home", "Forecast", "Tools", "", "Profile"), tabs(main).map { texts(it).single() })
        assertEquals(listOf(true, false, false, false, false), tabs(main).map { it.isUserSelected })
        assertEquals(0, main.findViewById<ViewPager>(R.id.view_pager).currentItem)

        // With the flag off, a fresh start drops the Tools tab and the empty tab, leaving three.
        OhAds.isNatureUser = false
        assertEquals(listOf("Home", "Forecast", "Profile"), tabs(startMain()).map { texts(it).single() })
    }

    @Test
    fun tappingATabShowsItsPage() {
        saveRegions(Region("310115", "Shanghai", "Pudong", 0, ""), Region("110105", "Beijing", "", 0, ""))
        val main = startMain()
        val pager = main.findViewById<ViewPager>(R.id.view_pager)
        // Clicking the tab's own view goes through TabLayout's selection path instead of setting
        // the pager directly.
        main.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.view.performClick()
        idle()

        assertEquals(1, pager.currentItem)
        assertEquals(listOf(false, true, false, false, false), tabs(main).map { it.isUserSelected })
        val page = main.pagerController.fragments[1]
        // Only the shown page is resumed, and the home page at index 0 must have left the resumed
        // state.
        assertTrue(page.isResumed && !main.pagerController.fragments[0].isResumed)
        // The page is expected to show Pudong for the first region, whose third field is set, and
        // Beijing for the second, whose third field is empty.
        assertEquals(setOf("Pudong", "Beijing"), texts(page.requireView()).toSet())
    }

    @Test
    fun backShowsTheExitDialogWithTheCityWeatherAndAnAd() {
        saveRegions(Region("310115", "Shanghai", "Pudong", 1, ""))
        // The cached entry holds only temperature and condition, which the dialog must turn into
        // "21°C Cloudy", and the CLOUDY type is expected to give the unknown icon.
        KeyValueStore[RequestManager.cacheName].putString(RequestManager.realtimeDataKeyPrefix + "310115",
            """{"current":{"temperature":"21","condition":{"type":"CLOUDY","description":"Cloudy"}}}""")
        val main = startMain()

        main.onBackPressed()
        idle()
        val dialog = shownDialog(R.id.action_button_1)!!
        val title = dialog.findViewById<TextView>(R.id.title_label).text as Spanned
        assertEquals("Pudong", title.toString().trim())
        // Exactly one ImageSpan must sit in the title alongside the region name.
        assertEquals(1, title.getSpans(0, title.length, ImageSpan::class.java).size)
        assertEquals("21°C Cloudy", dialog.findViewById<TextView>(R.id.subtitle_label).text.toString())
        assertEquals(R.drawable.weather_icon_unknow,
            shadowOf(dialog.findViewById<ImageView>(R.id.weather_icon_view).drawable).createdFromResId)
        assertEquals(listOf("Ad"), texts(dialog.findViewById(R.id.ad_container_layout)))

        // Both the close view and the second button must dismiss the dialog and keep the activity
        // running; each round presses back again to reopen the dialog.
        for (stay in listOf(R.id.close_view, R.id.action_button_2)) {
            main.onBackPressed()
            val shown = shownDialog(stay)!!
            shown.findViewById<View>(stay).performClick()
            assertFalse(shown.isShowing || main.isFinishing)
        }
        main.onBackPressed()
        // Only the first action button finishes the activity.
        shownDialog(R.id.action_button_1)!!.findViewById<View>(R.id.action_button_1).performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun mainScreenStartsAgainAfterTheLocatedCitysWeatherRefresh() {
        saveRegions(Region("110105", "朝阳区", "三里屯", 1, ""))
        var refreshed = false
        // The refresh ends on other threads and signals through the callback, and idleUntil keeps
        // the looper moving until then; the main screen must still build all five tabs afterwards.
        RequestManager.requestWeatherData("110105", true) { refreshed = true }
        idleUntil { refreshed }
        assertTrue(refreshed)
        assertEquals(listOf("Home", "Forecast", "Tools", "", "Profile"), tabs(startMain()).map { texts(it).single() })
    }

    private fun lastAskedForLocation(time: Long) =
        KeyValueStore[LocationPermissionManager.PREFS_NAME].putLong(LocationPermissionManager.KEY_LAST_REQUEST_TIME, time)

    private fun answerLocationDialog(button: Int) {
        shownDialog(button)!!.findViewById<View>(button).performClick()
        idle()
    }

    @Test
    fun locationDialogAtMostOnceADayAndWhereItsAnswersLead() {
        // One hour ago is within the day, so no dialog appears and the screen goes straight to the
        // city list.
        lastAskedForLocation(System.currentTimeMillis() - hour)
        val askedToday = startMain()
        assertNull(shownDialog(android.R.id.button1))
        assertEquals(CityListActivity::class.java.name, shadowOf(askedToday).nextStartedActivity.component!!.className)

        // Twenty-five hours ago is past the day, so the dialog shows, and the negative answer
        // still leads to the city list.
        lastAskedForLocation(System.currentTimeMillis() - 25 * hour)
        val notNow = startMain()
        answerLocationDialog(android.R.id.button2)
        assertEquals(CityListActivity::class.java.name, shadowOf(notNow).nextStartedActivity.component!!.className)

        // Asked before and Android would not ask again: the settings screen and a message.
        lastAskedForLocation(System.currentTimeMillis() - 25 * hour)
        val allow = startMain()
        answerLocationDialog(android.R.id.button1)
        // The started intent names no component, so it resolves by its action rather than by a
        // class of this app; the single toast is the message that goes with it.
        assertNull(shadowOf(allow).nextStartedActivity.component)
        assertEquals(1, ShadowToast.shownToastCount())

        // Never asked: Android refuses the request for the hidden permission name (README).
        lastAskedForLocation(0)
        startMain()
        // The exception escapes from the click into the test, so assertThrows has to wrap the
        // answer itself.
        val refused = assertThrows(IllegalArgumentException::class.java) { answerLocationDialog(android.R.id.button1) }
        assertTrue(refused.message!!.endsWith("must not contain null or empty values"))
    }

    /**
     * Counts every prompt shown since the test began, not just those still on screen, so the
     * totals below accumulate across starts.
     */
    private fun notificationPrompts() = ShadowDialog.getShownDialogs().count { it is RequestNotificationPermissionDialog }

    @Test
    fun notificationPromptWithCitiesAndNotificationsOffAtMostOnceADayAndThreeTimes() {
        val region = Region("310115", "Shanghai", "Pudong", 0, "")
        saveRegions(region)
        startMain()
        // Notifications are on by default, so a saved city alone gives no prompt.
        assertEquals(0, notificationPrompts())

        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        // An empty region list with notifications off still gives no prompt, so both conditions
        // are needed.
        saveRegions()
        startMain()
        assertEquals(0, notificationPrompts())

        saveRegions(region)
        startMain()
        // Two starts give one prompt, because the second falls within the day of the first.
        startMain()
        assertEquals(1, notificationPrompts())

        val prompts = NotificationPermissionPrompt.prefs
        // Moving the last prompt 25 hours back opens a new day and so a second prompt.
        prompts.putLong(NotificationPermissionPrompt.KEY_LAST_PROMPT_TIME, System.currentTimeMillis() - 25 * hour)
        startMain()
        assertEquals(2, notificationPrompts())

        prompts.putLong(NotificationPermissionPrompt.KEY_LAST_PROMPT_TIME, System.currentTimeMillis() - 25 * hour)
        // A count of 3 blocks the prompt even after a day has passed, so the total stays at two.
        prompts.putInt(NotificationPermissionPrompt.KEY_PROMPT_COUNT, 3)
        startMain()
        assertEquals(2, notificationPrompts())
    }
}
