/*
 * A settings screen that builds its view binding by hand from an inflated layout and wires rows
 * for account, a toggle feature and notifications to private handlers in the companion object.
 * Those handlers work through shared singletons: the login state, a key-value store holding the
 * toggle and notification flags, and a permission dispatcher. Both onCreate and onResume set the
 * toggle switch from stored state, and onResume hides the notification prompt button once the
 * post-notification permission is granted. When a permission request returns, the activity
 * restarts itself with clear-top and shows a toast.
 */
package com.oh.app.module.setting

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.oh.app.R
import com.oh.app.account.user.LoginActivity
import com.oh.app.account.user.ProfileActivity
import com.oh.app.account.user.UserSystemManager
import com.oh.app.common.OhAppCompatActivity
import com.oh.app.databinding.ActivitySettingBinding
import com.oh.app.module.toggle.ToggleStateReceiver
import com.oh.app.permission.PermissionDispatcher
import com.oh.app.view.RobotoMediumTextView

import unnamed.EventLogger
import unnamed.KeyValueStore
import unnamed.NotificationPrefs
import unnamed.StatusBarHelper
import unnamed.StringDecoder
import unnamed.ToggleSettings

/**
 * Implementing the callback lets the activity pass itself to requestPermission, so results arrive
 * in onReturn.
 */
class SettingActivity : OhAppCompatActivity(), PermissionDispatcher.PermissionCallback {

    /**
     * Assigned in onCreate before any listener is set or onResume runs; reading it earlier throws.
     */
    lateinit var binding: ActivitySettingBinding

    companion object {
        /**
         * The handlers are private extensions with the activity as receiver, so they can reach
         * binding and act as a Context.
         */
        private fun SettingActivity.onAccountClick() {
            if (UserSystemManager.instance.isLoggedIn()) {
                ProfileActivity.launcher.startActivity(this@onAccountClick)
            } else {
                LoginActivity.launcher.startActivity(this@onAccountClick)
                // The tracking event is sent only on the logged-out path, after the login screen
                // is started.
                EventLogger.instance.track(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""))
            }
        }

        private fun SettingActivity.onToggleTouchClick() {
            // The new state is the inverse of what the switch currently shows, because the tap
            // lands on the surrounding row.
            val isEnable = !binding.toggleSwitchView.isChecked
            KeyValueStore.instance.getStore(ToggleSettings.storeName).putBoolean(ToggleSettings.key, isEnable)
            // The store is written before this explicit broadcast to ToggleStateReceiver goes out.
            sendBroadcast(Intent(this@onToggleTouchClick, ToggleStateReceiver::class.java))
            // The switch is set from ToggleSettings rather than from isEnable, so it shows what
            // ToggleSettings reports after the write.
            binding.toggleSwitchView.isChecked = ToggleSettings.instance.isEnabled()
        }

        private fun SettingActivity.onGoToNotificationClick() {
            // The same permission request is reachable from both the button and the permission
            // row.
            PermissionDispatcher.instance.requestPermission(this@onGoToNotificationClick, PermissionDispatcher.PermissionType.POST_NOTIFICATION, this@onGoToNotificationClick)
        }

        private fun SettingActivity.onNotificationPermissionClick() {
            PermissionDispatcher.instance.requestPermission(this@onNotificationPermissionClick, PermissionDispatcher.PermissionType.POST_NOTIFICATION, this@onNotificationPermissionClick)
        }

        private fun SettingActivity.onNotificationSwitchClick() {
            // A missing key counts as enabled. For example, with no stored value getBoolean
            // returns true, so the switch becomes false and false is then stored.
            binding.scNotification.isChecked = !NotificationPrefs.store.getBoolean(NotificationPrefs.key, true)
            NotificationPrefs.store.putBoolean(NotificationPrefs.key, binding.scNotification.isChecked)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent because the root is handed to setContentView later.
        val view = layoutInflater.inflate(R.layout.activity_setting, null, false)
        // every bound view must be present in the layout
        fun missingView(id: Int): Nothing =
            throw NullPointerException(StringDecoder.decode("") + view.resources.getResourceName(id))

        val btnGoToNotification = view.findViewById<Button>(R.id.btn_go_to_notification)
            ?: missingView(R.id.btn_go_to_notification)
        val headerTitleLabel = view.findViewById<RobotoMediumTextView>(R.id.header_title_label)
            ?: missingView(R.id.header_title_label)
        val llAccount = view.findViewById<LinearLayout>(R.id.ll_account)
            ?: missingView(R.id.ll_account)
        val llNotification = view.findViewById<LinearLayout>(R.id.ll_notification)
            ?: missingView(R.id.ll_notification)
        val llNotificationPermission = view.findViewById<LinearLayout>(R.id.ll_notification_permission)
            ?: missingView(R.id.ll_notification_permission)
        val scNotification = view.findViewById<SwitchCompat>(R.id.sc_notification)
            ?: missingView(R.id.sc_notification)
        val toggleSwitchView = view.findViewById<SwitchCompat>(R.id.toggle_switch_view)
            ?: missingView(R.id.toggle_switch_view)
        val toggleTitleLabel = view.findViewById<AppCompatTextView>(R.id.toggle_title_label)
            ?: missingView(R.id.toggle_title_label)
        val toggleTouchView = view.findViewById<LinearLayout>(R.id.toggle_touch_view)
            ?: missingView(R.id.toggle_touch_view)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
            ?: missingView(R.id.toolbar)
        val tvAccount = view.findViewById<AppCompatTextView>(R.id.tv_account)
            ?: missingView(R.id.tv_account)
        // The cast throws if the layout root is not a ConstraintLayout, and the views must be
        // passed in the binding constructor's parameter order.
        binding = ActivitySettingBinding(view as ConstraintLayout,
                btnGoToNotification, headerTitleLabel, llAccount, llNotification, llNotificationPermission,
                scNotification, toggleSwitchView, toggleTitleLabel, toggleTouchView, toolbar, tvAccount)
        setContentView(binding.root)

        val statusBarHelper = StatusBarHelper.of(this)
        statusBarHelper.setTransparentStatusBar()
        statusBarHelper.adjust()
        // The top padding matches the status bar height so content starts below the now
        // transparent status bar.
        binding.root.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)

        // The title is cleared before the toolbar becomes the action bar, and the up arrow is
        // handled in onOptionsItemSelected.
        binding.toolbar.title = ""
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.llAccount.setOnClickListener {
            onAccountClick()
        }
        binding.btnGoToNotification.setOnClickListener {
            onGoToNotificationClick()
        }
        binding.llNotificationPermission.setOnClickListener {
            onNotificationPermissionClick()
        }
        binding.toggleSwitchView.isChecked = ToggleSettings.instance.isEnabled()
        binding.toggleTouchView.setOnClickListener {
            onToggleTouchClick()
        }
        // Uses the same true default as the switch handler, so the first tap turns notifications
        // off.
        binding.scNotification.isChecked = NotificationPrefs.store.getBoolean(NotificationPrefs.key, true)
        binding.llNotification.setOnClickListener {
            onNotificationSwitchClick()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item finishes the screen, and the item is still passed to super.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        binding.toggleSwitchView.isChecked = ToggleSettings.instance.isEnabled()
        // The button is only ever hidden here; nothing in this code makes it visible again.
        if (PermissionDispatcher.instance.checkPermission(this, PermissionDispatcher.PermissionType.POST_NOTIFICATION) == PermissionDispatcher.PermissionResult.GRANTED) {
            binding.btnGoToNotification.visibility = View.GONE
        }
    }

    override fun onReturn(type: PermissionDispatcher.PermissionType) {
        val refresh = Intent(this, SettingActivity::class.java)
        // With CLEAR_TOP, any activities above an existing instance of this screen in the task are
        // finished before it is started again, so the views are rebuilt.
        refresh.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(refresh)
        // The toast appears on every return, whatever the permission type or outcome.
        Toast.makeText(this, StringDecoder.decode(""), Toast.LENGTH_SHORT).show()
    }
}
