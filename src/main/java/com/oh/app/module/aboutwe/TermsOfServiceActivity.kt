/*
 * Screen showing the terms of service in a web view under a toolbar whose up arrow closes it.
 * onCreate binds the views, sets up the status bar and toolbar, then decides the source: if the
 * resolved channel is one of five listed names, a bundled asset file is loaded; otherwise the
 * service URL string resource is used.
 */
package com.oh.app.module.aboutwe

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.oh.ad.core.OhAds
import com.oh.app.R
import com.oh.app.common.OhAppCompatActivity
import com.oh.app.databinding.ActivityTermsOfServiceBinding
import com.oh.app.utils.TempWebView
import com.oh.app.view.RobotoMediumTextView
import unnamed.ChannelConfig
import unnamed.CollectionUtils
import unnamed.MenuItemHelper
import unnamed.StatusBarHelper
import unnamed.StringDecoder

class TermsOfServiceActivity : OhAppCompatActivity() {

    private lateinit var binding: ActivityTermsOfServiceBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No parent is given; any required child missing from the layout makes the lookups below
        // throw NullPointerException with its resource name.
        val view = layoutInflater.inflate(R.layout.activity_terms_of_service, null, false)
        val headerTitleLabel = view.findViewById<RobotoMediumTextView>(R.id.header_title_label)
            ?: throw NullPointerException(StringDecoder.decode("") + view.resources.getResourceName(R.id.header_title_label))
        val ohWebView = view.findViewById<TempWebView>(R.id.oh_web_view)
            ?: throw NullPointerException(StringDecoder.decode("") + view.resources.getResourceName(R.id.oh_web_view))
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
            ?: throw NullPointerException(StringDecoder.decode("") + view.resources.getResourceName(R.id.toolbar))
        binding = ActivityTermsOfServiceBinding(view as ConstraintLayout, headerTitleLabel, ohWebView, toolbar)
        setContentView(binding.root)
        StatusBarHelper.of(this).run {
            configure()
            commit()
        }
        // Padding the root by the status bar height pushes the toolbar below the status bar area
        // set up just before.
        binding.root.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
        binding.toolbar.title = ""
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val showWebViewList =
            CollectionUtils.toArrayList(
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""))
        var channel = OhAds.obrarenChannel
        // Null, empty or the decoded sentinel value all count as no channel; the stored channel
        // key is then read, and if it is absent the default channel is used.
        if (channel.isNullOrEmpty() || channel == StringDecoder.decode("")) {
            channel = ChannelConfig.readString(ChannelConfig.channelKey) ?: ChannelConfig.defaultChannel
        }
        if (showWebViewList.contains(channel)) {
            binding.ohWebView.loadAssetFile(StringDecoder.decode(""))
        } else {
            binding.ohWebView.loadUrl(getString(R.string.obraren_service_url))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Finishing on home does not consume the event; super still receives every item.
        val id = MenuItemHelper.checkedItemId("CAYOLQ==", item)
        if (id == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
