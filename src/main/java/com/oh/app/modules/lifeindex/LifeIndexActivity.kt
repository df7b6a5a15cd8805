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
import com.oh.app.repositories.weather.LifeIndexData
import com.oh.app.view.RobotoMediumTextView
import java.util.Date
import com.oh.framework.app.base.BaseApplication as AppContext
import com.oh.app.common.OhAppCompatActivity as BaseActivity
import unnamed.DateFormatter
import com.oh.app.databinding.ActivityLifeIndexBinding as LifeIndexBinding
import com.oh.app.repositories.OhWeather as LifeIndexRepository
import unnamed.RegionManager as RegionRepository
import unnamed.StatusBarHelper

/**
 * Shows one life index entry passed in the intent, with today's weather summary for the current
 * region and an express ad banner.
 */
class LifeIndexActivity : BaseActivity() {
    private var adView: OhExpressAdView? = null
    private lateinit var binding: LifeIndexBinding
    private var lifeIndexData: LifeIndexData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent, so each child is looked up by hand and bundled into the
        // binding below.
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
        // Built only after every child lookup succeeds; a missing view throws with its resource
        // name before anything is shown.
        binding = LifeIndexBinding(
            root as ConstraintLayout, centerLayout, expressAdContainer, headerTitleLabel, lifeIndexBody,
            lifeIndexIcon, lifeIndexSubtitle, lifeIndexSuggest, lifeIndexTitle, sectionTitle1, toolbar
        )
        setContentView(binding.root)

        // May be null when the extra is absent; the name, title and body then show empty, the
        // suggestion stays empty and the icon falls back to the air pollution drawable.
        lifeIndexData = intent?.getParcelableExtra("EXTRA_LIFE_INDEX_TYPE")

        StatusBarHelper.with(this).apply {
            setTransparent()
            setLightStatusBar()
        }
        // The status bar is transparent, so the top padding of its height keeps the toolbar from
        // sitting beneath it.
        binding.root.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
        // Cleared before becoming the action bar so the toolbar shows no activity label; the
        // heading comes from headerTitleLabel instead.
        binding.toolbar.title = ""
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Kept in a field so onDestroy can release it.
        val expressAdView = OhExpressAdView(this, "BannerInApp150")
        adView = expressAdView
        binding.expressAdContainer.addView(expressAdView)

        // Text, suggestion and icon are filled only when both a current region and its life index
        // exist; otherwise the layout's own defaults stay.
        val region = RegionRepository.currentRegion()
        if (region != null) {
            val lifeIndex = LifeIndexRepository.getWeather(region.id)
            if (lifeIndex != null) {
                val summary = lifeIndex.current
                val level = summary?.condition?.description ?: ""
                // For example, direction "东" and level "3" give "东风3级".
                val windDescription = String.format("%s风%s级", summary?.windDirection, summary?.windLevel)
                val today = DateFormatter.format(Date())
                // Matches the forecast dated today; with no match the subtitle falls back to the
                // summary temperature.
                val timeRange = lifeIndex.dailyForecasts.firstOrNull { DateFormatter.format(it.date) == today }
                var todayHigh = timeRange?.highTemp ?: ""
                var todayLow = timeRange?.lowTemp ?: ""
                // For example, low "12" and high "20" give "<level>12~20°".
                if (todayHigh.isNotEmpty() && todayLow.isNotEmpty()) {
                    binding.lifeIndexSubtitle.text = "${level}${todayLow}~${todayHigh}°\n${windDescription}"
                } else {
                    binding.lifeIndexSubtitle.text = "${level}${summary?.temperature}\n${windDescription}"
                }

                binding.headerTitleLabel.text = lifeIndexData?.name ?: ""
                binding.lifeIndexTitle.text = lifeIndexData?.title ?: ""
                binding.lifeIndexBody.text = lifeIndexData?.body ?: ""

                var suggest = ""
                // A null or unlisted type leaves the suggestion empty.
                when (lifeIndexData?.type) {
                    "carWashing" -> suggest = AppContext.instance.getString(R.string.aqi_life_index_suggest_car_washing)
                    "kiteflying" -> suggest = AppContext.instance.getString(R.string.aqi_life_index_suggest_kite_flying)
                    "sunscreen" -> suggest = AppContext.instance.getString(R.string.aqi_life_index_suggest_sunscreen)
                    "hairDressing" -> suggest = AppContext.instance.getString(R.string.aqi_life_index_suggest_hair_dressing)
                    "roadCondition" -> suggest = AppContext.instance.getString(R.string.aqi_life_index_suggest_road_condition)
                    "airing" -> suggest = AppContext.instance.getString(R.string.aqi_life_index_suggest_airing)
                    "umbrella" -> suggest = AppContext.instance.getString(R.string.aqi_life_index_suggest_umbrella)
                    "dating" -> suggest = AppContext.instance.getString(R.string.aqi_life_index_suggest_dating)
                    "makeup" -> suggest = AppContext.instance.getString(R.string.aqi_life_index_suggest_makeup)
                    "traffic" -> suggest = AppContext.instance.getString(R.string.aqi_life_index_suggest_traffic)
                    "allergy" -> suggest = AppContext.instance.getString(R.string.aqi_life_index_suggest_allergy)
                    "travel" -> suggest = AppContext.instance.getString(R.string.aqi_life_index_suggest_travel)
                    "fishing" -> suggest = AppContext.instance.getString(R.string.aqi_life_index_suggest_fishing)
                    "dressing" -> suggest = AppContext.instance.getString(R.string.aqi_life_index_suggest_dressing)
                    "shopping" -> suggest = AppContext.instance.getString(R.string.aqi_life_index_suggest_shopping)
                    "ac" -> suggest = AppContext.instance.getString(R.string.aqi_life_index_suggest_ac)
                    "uv" -> suggest = AppContext.instance.getString(R.string.aqi_life_index_suggest_uv)
                    "flu" -> suggest = AppContext.instance.getString(R.string.aqi_life_index_suggest_flu)
                    "beer" -> suggest = AppContext.instance.getString(R.string.aqi_life_index_suggest_beer)
                    "mood" -> suggest = AppContext.instance.getString(R.string.aqi_life_index_suggest_mood)
                    "boating" -> suggest = AppContext.instance.getString(R.string.aqi_life_index_suggest_boating)
                    "chill" -> suggest = AppContext.instance.getString(R.string.aqi_life_index_suggest_chill)
                    "sport" -> suggest = AppContext.instance.getString(R.string.aqi_life_index_suggest_sport)
                    "airPollution" -> suggest = AppContext.instance.getString(R.string.aqi_life_index_suggest_air_pollution)
                    "comfort" -> suggest = AppContext.instance.getString(R.string.aqi_life_index_suggest_comfort)
                    "nightLife" -> suggest = AppContext.instance.getString(R.string.aqi_life_index_suggest_night_life)
                    "morningSport" -> suggest = AppContext.instance.getString(R.string.aqi_life_index_suggest_morning_sport)
                }

                binding.lifeIndexSuggest.text = suggest
                binding.lifeIndexIcon.setImageResource(lifeIndexData?.iconRes ?: R.drawable.aqi_icon_air_pollution)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        adView?.run { destroy() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        // Still returns the superclass result after finishing on the home button.
        return super.onOptionsItemSelected(item)
    }
}
