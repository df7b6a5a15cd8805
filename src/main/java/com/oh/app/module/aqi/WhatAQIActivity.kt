/*
 * Shows a static screen explaining what AQI is, with a header, six level rows and an HTML body
 * text. onCreate inflates the layout by hand and looks up every view by id, throwing as soon as
 * one is missing. It then wraps the views in the binding and sets it as content. After that it
 * applies status bar handling, makes the toolbar the action bar with an up arrow, and fills the
 * body text. onOptionsItemSelected closes the screen when that up arrow is pressed, and no other
 * state is kept.
 */
package com.oh.app.module.aqi

import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.oh.app.R
import com.oh.app.common.OhAppCompatActivity
import com.oh.app.databinding.ActivityWhatAqiBinding
import com.oh.app.view.RobotoMediumTextView
import unnamed.MenuItemHelper
import unnamed.StatusBarHelper
import unnamed.StringDecoder

class WhatAQIActivity : OhAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent and attachToRoot false, so the root is only attached to the
        // window by setContentView below.
        val view = layoutInflater.inflate(R.layout.activity_what_aqi, null, false)

        // Fails with the resource name of the first view missing from the layout
        fun missingView(id: Int): Nothing {
            val resourceName = view.resources.getResourceName(id)
            throw NullPointerException(StringDecoder.decode("") + resourceName)
        }

        // missingView returns Nothing, so every lookup below yields a non-null view. The first
        // missing id throws, and the lookups after it never run.
        val headerTitleLabel = view.findViewById<RobotoMediumTextView>(R.id.header_title_label)
            ?: missingView(R.id.header_title_label)
        val iconLevel1 = view.findViewById<AppCompatImageView>(R.id.icon_level_1)
            ?: missingView(R.id.icon_level_1)
        val iconLevel2 = view.findViewById<AppCompatImageView>(R.id.icon_level_2)
            ?: missingView(R.id.icon_level_2)
        val iconLevel3 = view.findViewById<AppCompatImageView>(R.id.icon_level_3)
            ?: missingView(R.id.icon_level_3)
        val iconLevel4 = view.findViewById<AppCompatImageView>(R.id.icon_level_4)
            ?: missingView(R.id.icon_level_4)
        val iconLevel5 = view.findViewById<AppCompatImageView>(R.id.icon_level_5)
            ?: missingView(R.id.icon_level_5)
        val iconLevel6 = view.findViewById<AppCompatImageView>(R.id.icon_level_6)
            ?: missingView(R.id.icon_level_6)
        val level1Subtitle = view.findViewById<AppCompatTextView>(R.id.level_1_subtitle)
            ?: missingView(R.id.level_1_subtitle)
        val level1Title = view.findViewById<RobotoMediumTextView>(R.id.level_1_title)
            ?: missingView(R.id.level_1_title)
        val level2Subtitle = view.findViewById<AppCompatTextView>(R.id.level_2_subtitle)
            ?: missingView(R.id.level_2_subtitle)
        val level2Title = view.findViewById<RobotoMediumTextView>(R.id.level_2_title)
            ?: missingView(R.id.level_2_title)
        val level3Subtitle = view.findViewById<AppCompatTextView>(R.id.level_3_subtitle)
            ?: missingView(R.id.level_3_subtitle)
        val level3Title = view.findViewById<RobotoMediumTextView>(R.id.level_3_title)
            ?: missingView(R.id.level_3_title)
        val level4Subtitle = view.findViewById<AppCompatTextView>(R.id.level_4_subtitle)
            ?: missingView(R.id.level_4_subtitle)
        val level4Title = view.findViewById<RobotoMediumTextView>(R.id.level_4_title)
            ?: missingView(R.id.level_4_title)
        val level5Subtitle = view.findViewById<AppCompatTextView>(R.id.level_5_subtitle)
            ?: missingView(R.id.level_5_subtitle)
        val level5Title = view.findViewById<RobotoMediumTextView>(R.id.level_5_title)
            ?: missingView(R.id.level_5_title)
        val level6Subtitle = view.findViewById<AppCompatTextView>(R.id.level_6_subtitle)
            ?: missingView(R.id.level_6_subtitle)
        val level6Title = view.findViewById<RobotoMediumTextView>(R.id.level_6_title)
            ?: missingView(R.id.level_6_title)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
            ?: missingView(R.id.toolbar)
        val tvWhat = view.findViewById<AppCompatTextView>(R.id.tv_what)
            ?: missingView(R.id.tv_what)
        val whatAqiLevelLabel = view.findViewById<RobotoMediumTextView>(R.id.what_aqi_level_label)
            ?: missingView(R.id.what_aqi_level_label)

        // The root must be a ConstraintLayout or this cast throws. The arguments must follow the
        // binding constructor's parameter order, and views of the same type could be swapped
        // without a compile error.
        val binding = ActivityWhatAqiBinding(view as ConstraintLayout,
            headerTitleLabel, iconLevel1, iconLevel2, iconLevel3, iconLevel4,
            iconLevel5, iconLevel6, level1Subtitle, level1Title, level2Subtitle,
            level2Title, level3Subtitle, level3Title, level4Subtitle, level4Title,
            level5Subtitle, level5Title, level6Subtitle, level6Title, toolbar,
            tvWhat, whatAqiLevelLabel)
        setContentView(binding.root)
        // Runs prepare before adjust on the helper obtained for this activity. The padding line
        // below then reads the helper's statusBarHeight.
        StatusBarHelper.of(this).apply {
            prepare()
            adjust()
        }
        // Pushes the content below the status bar by its height, and resets the other three sides
        // to 0, replacing any padding from the layout.
        binding.root.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
        // Gives the toolbar a non-null empty title before it becomes the action bar, so no title
        // text is shown.
        binding.toolbar.title = ""
        setSupportActionBar(binding.toolbar)
        // The up arrow's clicks arrive in onOptionsItemSelected as android.R.id.home.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The string resource is parsed as HTML, so its markup renders as styled text rather than
        // literal tags.
        binding.tvWhat.text = Html.fromHtml(resources.getString(R.string.aqi_what_body))
    }

    /**
     * Only the home item gets extra handling. super is still called for every item, and its result
     * is what gets returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The id is read through MenuItemHelper and its result is compared against
        // android.R.id.home.
        when (MenuItemHelper.getItemId("CAYOLQ==", item)) {
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
