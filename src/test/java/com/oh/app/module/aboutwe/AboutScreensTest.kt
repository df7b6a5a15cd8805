/*
 * Robolectric tests open the terms and privacy screens the way the app does. A launcher is called
 * with a plain caller activity, the intent it started is taken from the caller, and the activity
 * class that intent names is built with it. Each screen must show its header title, load its
 * bundled asset page into the WebView inside TempWebView, and finish when the home item is chosen.
 */
package com.oh.app.module.aboutwe

import android.app.Activity
import android.webkit.WebView
import com.oh.app.R
import com.oh.app.common.OhAppCompatActivity
import com.oh.app.module.account.PrivacyPolicyLauncher
import com.oh.app.module.account.TermsOfServiceLauncher
import com.oh.app.text
import com.oh.app.utils.TempWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class AboutScreensTest {

    private val caller = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun openThroughLauncher(launch: () -> Unit, title: String, page: String) {
        launch()
        val intent = shadowOf(caller).nextStartedActivity
        // asSubclass fails if the launcher starts a class that is not an OhAppCompatActivity, and
        // the intent is passed on so the screen receives whatever the launcher put in it.
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className)
            .asSubclass(OhAppCompatActivity::class.java), intent).setup().get()
        assertEquals(title, activity.text(R.id.header_title_label))
        val webView = activity.findViewById<TempWebView>(R.id.oh_web_view)
        // The WebView is TempWebView's first child, and lastLoadedUrl is the URL its latest load
        // call received.
        assertEquals(page, shadowOf(webView.getChildAt(0) as WebView).lastLoadedUrl)
        // The Up button's id, android.R.id.home, arrives as a menu selection that must finish the
        // screen.
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun termsOfServiceLauncherOpensTheTermsPage() {
        openThroughLauncher({ TermsOfServiceLauncher(caller) }, "Terms of Service",
            "file:///android_asset/terms_of_service.html")
    }

    @Test
    fun privacyPolicyLauncherOpensThePolicyPage() {
        openThroughLauncher({ PrivacyPolicyLauncher(caller) }, "Privacy Policy",
            "file:///android_asset/privacy_policy.html")
    }
}
