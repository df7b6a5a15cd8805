/*
 * Tests the settings screen against stored preferences. The toggle switch starts from the
 * ToggleSettings store and the notification switch from NotificationPrefs, and tapping a row flips
 * both its switch and the stored value. The second test blocks notifications through the
 * NotificationManager shadow, so a button to the system notification settings appears. On return
 * (pause then resume) the screen restarts itself with FLAG_ACTIVITY_CLEAR_TOP and shows a toast.
 */
package com.oh.app.module.setting

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.oh.app.R
import com.oh.app.account.user.LoginActivity
import com.oh.app.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.KeyValueStore
import unnamed.NotificationPrefs
import unnamed.ToggleSettings

@RunWith(RobolectricTestRunner::class)
class SettingScreenTest {

    @Test
    fun accountRowOpensLoginAndSwitchesShowAndStoreThePreferences() {
        // The two stored values are opposite, so each switch is seen to read its own store rather
        // than a shared default.
        KeyValueStore[ToggleSettings.storeName].putBoolean(ToggleSettings.key, false)
        NotificationPrefs.store.putBoolean(NotificationPrefs.key, true)
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val toggle = screen.findViewById<SwitchCompat>(R.id.toggle_switch_view)
        val notifications = screen.findViewById<SwitchCompat>(R.id.sc_notification)

        assertEquals("Account", screen.text(R.id.tv_account))
        screen.findViewById<View>(R.id.ll_account).performClick()
        // nextStartedActivity removes the intent it returns, so later checks see only later
        // starts.
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        assertFalse(toggle.isChecked)
        assertTrue(notifications.isChecked)
        // The clicks go to the rows, not the switches; each click inverts the switch and the
        // stored value together.
        screen.findViewById<View>(R.id.toggle_touch_view).performClick()
        screen.findViewById<View>(R.id.ll_notification).performClick()
        assertTrue(toggle.isChecked)
        assertFalse(notifications.isChecked)
        assertTrue(ToggleSettings.instance.isEnabled())
        // The default of true means only an explicitly stored false passes.
        assertFalse(NotificationPrefs.store.getBoolean(NotificationPrefs.key, true))
    }

    // The Toast's text is hidden (SettingActivity.kt:145), so it is empty.
    @Test
    fun notificationPermissionButtonShowsOnlyWhenBlockedAndTheScreenReloadsOnReturn() {
        val app = RuntimeEnvironment.getApplication()
        // Notifications are enabled by default here, so the button stays gone.
        assertEquals(View.GONE, Robolectric.buildActivity(SettingActivity::class.java).setup().get()
            .findViewById<View>(R.id.btn_go_to_notification).visibility)

        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        val controller = Robolectric.buildActivity(SettingActivity::class.java).setup()
        val screen = controller.get()
        val button = screen.findViewById<View>(R.id.btn_go_to_notification)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(screen).nextStartedActivity.action)

        // Returning from settings is simulated as pause then resume; the screen relaunches itself
        // instead of refreshing in place.
        controller.pause().resume()
        val reload = shadowOf(screen).nextStartedActivity
        assertEquals(SettingActivity::class.java.name, reload.component!!.className)
        // The flags must equal CLEAR_TOP exactly, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, reload.flags)
        assertEquals("", ShadowToast.getTextOfLatestToast())
    }
}
