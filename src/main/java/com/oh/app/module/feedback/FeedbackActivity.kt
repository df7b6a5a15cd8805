/*
 * Shows a feedback web page under a toolbar, on a screen with a translucent status bar. onCreate
 * must run first because it sets up the binding that onBackPressed and onDestroy use. Back presses
 * first go to the web view, and the activity closes only when the web view does not take them.
 */
package com.oh.app.module.feedback

import android.os.Bundle
import android.view.MenuItem

import com.oh.app.common.OhAppCompatActivity
import com.oh.app.databinding.ActivityFeedbackBinding

import unnamed.AdPlacementHelper
import unnamed.FeedbackController
import unnamed.StatusBarHelper
import unnamed.StringDecoder

/**
 * 问题反馈页面.
 */
class FeedbackActivity : OhAppCompatActivity() {

    /**
     * Set in onCreate; onBackPressed and onDestroy read it, so neither may run before onCreate.
     */
    lateinit var binding: ActivityFeedbackBinding

    override fun onBackPressed() {
        // Only when back() returns false does the default back handling run, so a true result
        // keeps this screen open.
        if (!binding.ohWebView.back()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFeedbackBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val statusBar = StatusBarHelper.translucent(this)
        statusBar.defaultDark()
        statusBar.apply()
        // Top padding equal to the status bar height keeps the toolbar below the translucent bar.
        binding.root.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)

        binding.toolbar.title = ""
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.ohWebView.loadUrl(AdPlacementHelper.buildUrl("", StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")))
        FeedbackController(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the web view once the activity is finished with it.
        binding.ohWebView.destroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow enabled in onCreate closes the screen; the super call still runs and
            // its result is returned.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

}
