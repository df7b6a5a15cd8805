/*
 * Robolectric tests that launch three web-page activities with an explicit intent. Each test reads
 * the last URL given to the WebView, which sits as the first child of the page's container. The
 * feedback and covid pages are also checked for a toolbar up arrow, and the feedback page for
 * finishing on Back.
 */
package com.oh.app.module.info

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.oh.app.R
import com.oh.app.module.covid.CovidActivity
import com.oh.app.module.covid.CovidWebView
import com.oh.app.module.feedback.FeedbackActivity
import com.oh.app.module.travel.TravelActivity
import com.oh.app.utils.TempWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The addresses of these pages are hidden strings, so each page is asked for the empty address the code builds.
@RunWith(RobolectricTestRunner::class)
class WebPagesTest {

    /**
     * Runs the full setup lifecycle (create, start, resume, visible), so onCreate has already
     * loaded the page before any assertion reads it.
     */
    private fun <T : Activity> open(type: Class<T>): T =
        Robolectric.buildActivity(type, Intent(RuntimeEnvironment.getApplication(), type)).setup().get()

    /**
     * Expects the WebView at child index 0; any other first child makes the cast throw
     * ClassCastException instead of failing an assertion.
     */
    private fun loadedUrl(page: android.view.ViewGroup) = shadowOf(page.getChildAt(0) as WebView).lastLoadedUrl

    @Test
    fun travelPageLoadsItsAddress() {
        val activity = open(TravelActivity::class.java)
        assertEquals("", loadedUrl(activity.findViewById<TempWebView>(R.id.oh_web_view)))
    }

    @Test
    fun feedbackPageLoadsItsAddressShowsUpArrowAndBackLeavesWithNoHistory() {
        val activity = open(FeedbackActivity::class.java)
        assertEquals("", loadedUrl(activity.binding.ohWebView))
        assertNotNull(activity.findViewById<Toolbar>(R.id.toolbar).navigationIcon)
        // Nothing was navigated after the first load, so the WebView has no page to go back to and
        // Back is expected to finish the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun covidPageLoadsItsAddressAndShowsUpArrow() {
        val activity = open(CovidActivity::class.java)
        assertEquals("", loadedUrl(activity.findViewById<CovidWebView>(R.id.oh_web_view)))
        assertNotNull(activity.findViewById<Toolbar>(R.id.toolbar).navigationIcon)
    }
}
