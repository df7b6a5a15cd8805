/*
 * Shows a detail screen for one life index entry passed in the launching intent, together with a
 * weather summary for the current region and an express ad. onCreate inflates the layout and reads
 * the entry from the intent. It then sets up a translucent status bar and a toolbar with an up
 * arrow, attaches the ad view, and fills the labels from cached weather and the entry. The ad view
 * is kept in a field so onDestroy can release it, and the toolbar's up item closes the screen.
 */
package com.oh.app.module.lifeindex

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MenuItem
import com.oh.ad.core.OhAds
import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.app.R
import com.oh.app.common.OhAppCompatActivity
import com.oh.app.databinding.ActivityLifeIndexBinding
import com.oh.app.repositories.OhWeather
import com.oh.app.repositories.weather.LifeIndexData
import com.oh.framework.app.base.BaseApplication
import java.util.Date
import unnamed.DateFormatter
import unnamed.RegionManager
import unnamed.StatusBarHelper
import unnamed.StringDecoder

class LifeIndexActivity : OhAppCompatActivity() {
    companion object {
        @JvmField
        val EXTRA_LIFE_INDEX_DATA = StringDecoder.decode("")
    }

    lateinit var binding: ActivityLifeIndexBinding
    /**
     * Null when the extra is absent, so each later read goes through a safe call.
     */
    var lifeIndexData: LifeIndexData? = null
    var adView: OhExpressAdView? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLifeIndexBinding.inflate(layoutInflater)
        setContentView(binding.root)

        lifeIndexData = intent?.getParcelableExtra(EXTRA_LIFE_INDEX_DATA)


        // Status Bar
        with(StatusBarHelper.forActivity(this)) {
            setTranslucent()
            applyStyle()
        }
        // The translucent status bar lets content draw beneath it, so the root is pushed down by
        // exactly the status bar height.
        binding.root.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)

        // Toolbar
        binding.toolbar.title = ""
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        // Ad
        val posId = StringDecoder.decode(if (OhAds.isNatureUser()) "" else "")
        // The ad is attached before the data steps, so it still shows when the weather lookup
        // below returns early.
        adView = OhExpressAdView(this, posId).also {
            binding.expressAdContainer.addView(it)
        }

        // Data
        val region = RegionManager.instance.currentRegion() ?: return
        val weatherData = OhWeather.instance.getWeather(region.id) ?: return
        val conditionText = weatherData.current?.condition?.description ?: ""
        val tempRange = String.format(StringDecoder.decode(""), weatherData.current?.highTemp, weatherData.current?.lowTemp)

        val today = DateFormatter.formatDate(Date())
        // Dates are matched as formatted strings, so a forecast counts as today whenever
        // DateFormatter gives it the same text as now; the first such entry wins.
        val todayForecast = weatherData.dailyForecasts.find {
            DateFormatter.formatDate(it.date) == today
        }
        val todayHighTemp = todayForecast?.highTemp ?: ""
        val todayLowTemp = todayForecast?.lowTemp ?: ""
        // Show today's forecast range when available, otherwise the current description
        if (todayHighTemp.isNotEmpty() && todayLowTemp.isNotEmpty()) {
            binding.lifeIndexBody.text = conditionText + todayLowTemp + "~" + todayHighTemp + StringDecoder.decode("") + tempRange
        } else {
            binding.lifeIndexBody.text = conditionText + weatherData.current?.summary + "\n" + tempRange
        }
        binding.lifeIndexTitle.text = lifeIndexData?.title ?: ""
        binding.lifeIndexSubtitle.text = lifeIndexData?.subtitle ?: ""

        binding.headerTitleLabel.text = lifeIndexData?.detail ?: ""

        // The entry type picks a localized suggestion from app resources through the application
        // context; a null entry or an unlisted type yields empty text.
        binding.lifeIndexSuggest.text = with(lifeIndexData) {
            when (this?.type) {
                LifeIndexData.MORNING_SPORT -> BaseApplication.getContext().getString(R.string.aqi_life_index_suggest_morning_sport)
                LifeIndexData.TRAVEL -> BaseApplication.getContext().getString(R.string.aqi_life_index_suggest_travel)
                LifeIndexData.TRAFFIC -> BaseApplication.getContext().getString(R.string.aqi_life_index_suggest_traffic)
                LifeIndexData.AIRING -> BaseApplication.getContext().getString(R.string.aqi_life_index_suggest_airing)
                LifeIndexData.ALLERGY -> BaseApplication.getContext().getString(R.string.aqi_life_index_suggest_allergy)
                LifeIndexData.SPORT -> BaseApplication.getContext().getString(R.string.aqi_life_index_suggest_sport)
                LifeIndexData.COMFORT -> BaseApplication.getContext().getString(R.string.aqi_life_index_suggest_comfort)
                LifeIndexData.DRESSING -> BaseApplication.getContext().getString(R.string.aqi_life_index_suggest_dressing)
                LifeIndexData.UV -> BaseApplication.getContext().getString(R.string.aqi_life_index_suggest_uv)
                LifeIndexData.AIR_POLLUTION -> BaseApplication.getContext().getString(R.string.aqi_life_index_suggest_air_pollution)
                LifeIndexData.NIGHT_LIFE -> BaseApplication.getContext().getString(R.string.aqi_life_index_suggest_night_life)
                LifeIndexData.AC -> BaseApplication.getContext().getString(R.string.aqi_life_index_suggest_ac)
                LifeIndexData.UMBRELLA -> BaseApplication.getContext().getString(R.string.aqi_life_index_suggest_umbrella)
                LifeIndexData.ROAD_CONDITION -> BaseApplication.getContext().getString(R.string.aqi_life_index_suggest_road_condition)
                LifeIndexData.KITE_FLYING -> BaseApplication.getContext().getString(R.string.aqi_life_index_suggest_kite_flying)
                LifeIndexData.DATING -> BaseApplication.getContext().getString(R.string.aqi_life_index_suggest_dating)
                LifeIndexData.FLU -> BaseApplication.getContext().getString(R.string.aqi_life_index_suggest_flu)
                LifeIndexData.SHOPPING -> BaseApplication.getContext().getString(R.string.aqi_life_index_suggest_shopping)
                LifeIndexData.HAIR_DRESSING -> BaseApplication.getContext().getString(R.string.aqi_life_index_suggest_hair_dressing)
                LifeIndexData.MAKEUP -> BaseApplication.getContext().getString(R.string.aqi_life_index_suggest_makeup)
                LifeIndexData.FISHING -> BaseApplication.getContext().getString(R.string.aqi_life_index_suggest_fishing)
                LifeIndexData.BEER -> BaseApplication.getContext().getString(R.string.aqi_life_index_suggest_beer)
                LifeIndexData.CAR_WASHING -> BaseApplication.getContext().getString(R.string.aqi_life_index_suggest_car_washing)
                LifeIndexData.CHILL -> BaseApplication.getContext().getString(R.string.aqi_life_index_suggest_chill)
                LifeIndexData.BOATING -> BaseApplication.getContext().getString(R.string.aqi_life_index_suggest_boating)
                LifeIndexData.MOOD -> BaseApplication.getContext().getString(R.string.aqi_life_index_suggest_mood)
                LifeIndexData.SUNSCREEN -> BaseApplication.getContext().getString(R.string.aqi_life_index_suggest_sunscreen)
                else -> ""
            }
        }
        // Falls back to the air pollution icon when the entry or its iconRes is null.
        binding.lifeIndexIcon.setImageResource(lifeIndexData?.iconRes ?: R.drawable.aqi_icon_air_pollution)
    }

    override fun onDestroy() {
        super.onDestroy()
        // adView is assigned before any early return in onCreate, so the ad is released here
        // whenever onCreate got that far.
        adView?.destroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow enabled in onCreate arrives as android.R.id.home; the screen finishes,
            // and super's result is still returned.
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
