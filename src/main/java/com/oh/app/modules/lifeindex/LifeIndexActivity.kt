/*
 * Shows one life index entry, passed in through the intent, next to today's weather for the
 * current region and a banner ad. onCreate inflates the layout and binds its views by hand. It
 * then makes the status bar transparent, sets up a toolbar with an up arrow, and puts an ad view
 * in its container. The entry's text, a suggestion chosen by the entry's type, and its icon are
 * applied only when a current region and that region's weather are both found. The ad view kept in
 * a field is destroyed in onDestroy, and the toolbar's home item finishes the activity.
 */
package com.oh.app.modules.lifeindex

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.app.R
import com.oh.app.common.OhAppCompatActivity
import com.oh.app.databinding.ActivityLifeIndexBinding
import com.oh.app.repositories.OhWeather
import com.oh.app.repositories.weather.LifeIndexData
import com.oh.app.view.RobotoMediumTextView
import com.oh.framework.app.base.BaseApplication
import java.util.Date
import unnamed.DateFormatter
import unnamed.RegionManager
import unnamed.StatusBarHelper

class LifeIndexActivity : OhAppCompatActivity() {
    /**
     * Held so onDestroy can release the ad view made in onCreate; it stays null until onCreate
     * reaches the ad setup.
     */
    private var adView: OhExpressAdView? = null
    private lateinit var binding: ActivityLifeIndexBinding
    /**
     * The entry read from the intent; when it is null, the header, title and body get empty text
     * and the icon uses the air pollution drawable.
     */
    private var lifeIndexData: LifeIndexData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent and not attached, so setContentView below is what attaches it to
        // the window.
        val root = layoutInflater.inflate(R.layout.activity_life_index, null, false)

        // Looks up a child view, failing with its resource name when the layout lacks it
        fun <T : View> requireChild(id: Int): T = root.findViewById<T>(id)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

        val centerLayout: ConstraintLayout = requireChild(R.id.center_layout)
        val expressAdContainer: FrameLayout = requireChild(R.id.express_ad_container)
        val headerTitleLabel: RobotoMediumTextView = requireChild(R.id.header_title_label)
        val lifeIndexBody: AppCompatTextView = requireChild(R.id.life_index_body)
        val lifeIndexIcon: AppCompatImageView = requireChild(R.id.life_index_icon)
        val lifeIndexSubtitle: AppCompatTextView = requireChild(R.id.life_index_subtitle)
        val lifeIndexSuggest: AppCompatTextView = requireChild(R.id.life_index_suggest)
        val lifeIndexTitle: RobotoMediumTextView = requireChild(R.id.life_index_title)
        val sectionTitle1: RobotoMediumTextView = requireChild(R.id.section_title_1)
        val toolbar: Toolbar = requireChild(R.id.toolbar)
        // The root must be a ConstraintLayout or the cast throws; any missing child has already
        // thrown in requireChild, naming the resource.
        binding = ActivityLifeIndexBinding(
            root as ConstraintLayout, centerLayout, expressAdContainer, headerTitleLabel, lifeIndexBody,
            lifeIndexIcon, lifeIndexSubtitle, lifeIndexSuggest, lifeIndexTitle, sectionTitle1, toolbar
        )
        setContentView(binding.root)

        // A null intent or a missing extra leaves the entry null, which the weather branch below
        // tolerates through its safe calls.
        lifeIndexData = intent?.getParcelableExtra("EXTRA_LIFE_INDEX_TYPE")

        StatusBarHelper.with(this).apply {
            setTransparent()
            setLightStatusBar()
        }
        // Top padding equal to the status bar height keeps the toolbar from drawing under the now
        // transparent status bar.
        binding.root.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
        binding.toolbar.title = ""
        setSupportActionBar(binding.toolbar)
        // The up arrow's clicks reach onOptionsItemSelected as android.R.id.home.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The ad view goes into its container before any weather lookup, so the ad shows even when
        // the region or weather is missing.
        val expressAdView = OhExpressAdView(this, "BannerInApp150")
        adView = expressAdView
        binding.expressAdContainer.addView(expressAdView)

        // Text, suggestion and icon are filled only when both a current region and its weather
        // exist; otherwise the layout's own defaults stay.
        val region = RegionManager.currentRegion()
        if (region != null) {
            val weather = OhWeather.getWeather(region.id)
            if (weather != null) {
                val current = weather.current
                // Without current conditions the condition text is empty; for example, direction
                // "北" and level "3" make the wind text "北风3级".
                val condition = current?.condition?.description ?: ""
                val windDescription = String.format("%s风%s级", current?.windDirection, current?.windLevel)
                // Today's date and each forecast date pass through the same formatter, so matching
                // compares formatted strings, not Date values.
                val today = DateFormatter.format(Date())
                // Matches the forecast dated today; with no match the subtitle falls back to the
                // current temperature.
                val todayForecast = weather.dailyForecasts.firstOrNull { DateFormatter.format(it.date) == today }
                val todayHigh = todayForecast?.highTemp ?: ""
                val todayLow = todayForecast?.lowTemp ?: ""
                // For example, low "12" and high "20" give "<condition>12~20°".
                if (todayHigh.isNotEmpty() && todayLow.isNotEmpty()) {
                    // First line holds the condition and today's low to high range, second line
                    // the wind text.
                    binding.lifeIndexSubtitle.text = "${condition}${todayLow}~${todayHigh}°\n${windDescription}"
                } else {
                    // Used when no forecast matches today or either bound is empty; the current
                    // temperature is appended as given, with no degree sign added.
                    binding.lifeIndexSubtitle.text = "${condition}${current?.temperature}\n${windDescription}"
                }

                binding.headerTitleLabel.text = lifeIndexData?.name ?: ""
                binding.lifeIndexTitle.text = lifeIndexData?.title ?: ""
                binding.lifeIndexBody.text = lifeIndexData?.body ?: ""

                // A null entry or a type not listed below leaves this empty, so the suggestion
                // view is cleared rather than keeping its layout text.
                var suggest = ""
                // Each known type string maps to exactly one suggestion string resource, loaded
                // through the application context, not the activity.
                when (lifeIndexData?.type) {
                    "carWashing" -> suggest = BaseApplication.instance.getString(R.string.aqi_life_index_suggest_car_washing)
                    "kiteflying" -> suggest = BaseApplication.instance.getString(R.string.aqi_life_index_suggest_kite_flying)
                    "sunscreen" -> suggest = BaseApplication.instance.getString(R.string.aqi_life_index_suggest_sunscreen)
                    "hairDressing" -> suggest = BaseApplication.instance.getString(R.string.aqi_life_index_suggest_hair_dressing)
                    "roadCondition" -> suggest = BaseApplication.instance.getString(R.string.aqi_life_index_suggest_road_condition)
                    "airing" -> suggest = BaseApplication.instance.getString(R.string.aqi_life_index_suggest_airing)
                    "umbrella" -> suggest = BaseApplication.instance.getString(R.string.aqi_life_index_suggest_umbrella)
                    "dating" -> suggest = BaseApplication.instance.getString(R.string.aqi_life_index_suggest_dating)
                    "makeup" -> suggest = BaseApplication.instance.getString(R.string.aqi_life_index_suggest_makeup)
                    "traffic" -> suggest = BaseApplication.instance.getString(R.string.aqi_life_index_suggest_traffic)
                    "allergy" -> suggest = BaseApplication.instance.getString(R.string.aqi_life_index_suggest_allergy)
                    "travel" -> suggest = BaseApplication.instance.getString(R.string.aqi_life_index_suggest_travel)
                    "fishing" -> suggest = BaseApplication.instance.getString(R.string.aqi_life_index_suggest_fishing)
                    "dressing" -> suggest = BaseApplication.instance.getString(R.string.aqi_life_index_suggest_dressing)
                    "shopping" -> suggest = BaseApplication.instance.getString(R.string.aqi_life_index_suggest_shopping)
                    "ac" -> suggest = BaseApplication.instance.getString(R.string.aqi_life_index_suggest_ac)
                    "uv" -> suggest = BaseApplication.instance.getString(R.string.aqi_life_index_suggest_uv)
                    "flu" -> suggest = BaseApplication.instance.getString(R.string.aqi_life_index_suggest_flu)
                    "beer" -> suggest = BaseApplication.instance.getString(R.string.aqi_life_index_suggest_beer)
                    "mood" -> suggest = BaseApplication.instance.getString(R.string.aqi_life_index_suggest_mood)
                    "boating" -> suggest = BaseApplication.instance.getString(R.string.aqi_life_index_suggest_boating)
                    "chill" -> suggest = BaseApplication.instance.getString(R.string.aqi_life_index_suggest_chill)
                    "sport" -> suggest = BaseApplication.instance.getString(R.string.aqi_life_index_suggest_sport)
                    "airPollution" -> suggest = BaseApplication.instance.getString(R.string.aqi_life_index_suggest_air_pollution)
                    "comfort" -> suggest = BaseApplication.instance.getString(R.string.aqi_life_index_suggest_comfort)
                    "nightLife" -> suggest = BaseApplication.instance.getString(R.string.aqi_life_index_suggest_night_life)
                    "morningSport" -> suggest = BaseApplication.instance.getString(R.string.aqi_life_index_suggest_morning_sport)
                }

                binding.lifeIndexSuggest.text = suggest
                // The entry's own icon resource wins; the air pollution drawable is used only when
                // the entry is null or its icon resource is.
                binding.lifeIndexIcon.setImageResource(lifeIndexData?.iconRes ?: R.drawable.aqi_icon_air_pollution)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The ad view is released after the activity's own teardown; it is null only if onCreate
        // never created it.
        adView?.destroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Finishing here closes this screen on the up arrow instead of relying on a parent
            // activity declaration.
            android.R.id.home -> {
                finish()
            }
        }
        // Every item, home included, still goes to the superclass, whose result is returned
        // unchanged.
        return super.onOptionsItemSelected(item)
    }
}
