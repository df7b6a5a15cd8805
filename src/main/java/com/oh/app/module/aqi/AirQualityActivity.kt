/*
 * Shows a detail screen for one air pollutant chosen by a string code passed in the launching
 * intent, together with its reading. onCreate reads both extras into fields, sets up a translucent
 * status bar and a toolbar with an up button, and then branches once on the code. Each branch
 * fills the header, the legend's seven labels, the resolved level, an indicator position on a 0 to
 * 1 scale, an image and two description texts. An unmatched code leaves all of these at their
 * layout defaults. onOptionsItemSelected closes the screen when the up button is pressed.
 */
package com.oh.app.module.aqi

import android.os.Bundle
import android.view.MenuItem
import com.oh.app.R
import com.oh.app.common.OhAppCompatActivity
import com.oh.app.databinding.ActivityAqiAirQualityBinding
import unnamed.AqiLevelResolver
import unnamed.MenuItemHelper
import unnamed.NullSafety
import unnamed.StatusBarHelper
import unnamed.StringDecoder

class AirQualityActivity : OhAppCompatActivity() {

    companion object {

        @JvmField
        val EXTRA_POLLUTANT_TYPE = StringDecoder.decode("")
        @JvmField
        val EXTRA_AQI_VALUE = StringDecoder.decode("")

        /**
         * Each code selects one branch of the when in onCreate, so a caller must send exactly one
         * of these values under EXTRA_POLLUTANT_TYPE.
         */
        @JvmField
        val CODE_PM25 = StringDecoder.decode("")
        @JvmField
        val CODE_PM10 = StringDecoder.decode("")
        @JvmField
        val CODE_SO2 = StringDecoder.decode("")
        @JvmField
        val CODE_NO2 = StringDecoder.decode("")
        @JvmField
        val CODE_CO = StringDecoder.decode("")
        @JvmField
        val CODE_O3 = StringDecoder.decode("")
    }

    /**
     * Assigned in onCreate before any view access; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityAqiAirQualityBinding

    /**
     * Both default to an empty string and are overwritten in onCreate, so they are never null even
     * when the intent lacks the extras.
     */
    @JvmField
    var pollutantType = ""
    @JvmField
    var aqiValue = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAqiAirQualityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing intent or extra falls back to an empty string, which no pollutant branch is
        // meant to handle, so the screen then shows only its layout defaults.
        pollutantType =
            intent?.getStringExtra(EXTRA_POLLUTANT_TYPE) ?: ""
        aqiValue = intent?.getStringExtra(EXTRA_AQI_VALUE) ?: ""

        val statusBarHelper = StatusBarHelper.create(this)
        statusBarHelper.setTranslucent()
        statusBarHelper.setLightMode()
        // Top padding equal to the status bar height keeps the content from being drawn under the
        // now translucent status bar.
        binding.root.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)

        // The toolbar title is cleared because the pollutant name is shown in headerTitleLabel
        // instead.
        binding.toolbar.title = ""
        setSupportActionBar(binding.toolbar)
        // supportActionBar is only non-null after setSupportActionBar, so this must follow the
        // previous line; the up arrow it enables is handled in onOptionsItemSelected.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The legend has six equal bands; the value is placed proportionally inside its band.
        when (pollutantType) {
            CODE_PM25 -> {
                binding.headerTitleLabel.setText(getString(R.string.aqi_air_title_pm25))
                // Seven labels mark the edges of the six legend bands, lowest first.
                binding.airLegendView.setLegendValues(
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode("")
                )
                // The level string feeds both the formatted label and setLevel, so all three
                // legend inputs stay consistent with the same aqiValue.
                val pollutantLevel = AqiLevelResolver.pm25Level(aqiValue)
                val formattedLevel = NullSafety.formatLevel(aqiValue, pollutantLevel)
                // If parseValue yields null the indicator sits at 0. Otherwise each branch adds
                // the band's start (k/6) to the fraction covered within it; for 100 this is 2/6 +
                // (100-75)/40/6 = 0.3333 + 0.1042 = 0.4375.
                val aqiIndicatorPosition = MenuItemHelper.parseValue("", aqiValue, aqiValue)
                    ?.let {
                        when {
                            // Values above the top edge are clamped to 1. At each band edge the
                            // adjacent formulas agree, e.g. 35 gives 35/35/6 = 1/6 from the lowest
                            // band, so the indicator moves continuously.
                            it > 500f -> 1f
                            it > 250f -> 5f / 6f + (it-250)/250/6
                            it > 150f -> 4f / 6f + (it-150)/100/6
                            it > 115f -> 3f / 6f + (it-115)/35/6
                            it > 75f -> 2f / 6f + (it-75)/40/6
                            it > 35f -> 1f / 6f + (it-35)/40/6
                            else -> 0f / 6f + (it-0)/35/6
                        }
                    } ?: 0f
                // setLevel receives the raw level, its formatted text and the 0 to 1 position
                // computed above.
                binding.airLegendView.setLevel(pollutantLevel, formattedLevel, aqiIndicatorPosition)
                binding.tableImageView.setImageResource(R.drawable.png_aqi_air_pm25)
                binding.sectionValue2.setText(getString(R.string.aqi_air_desc_pm25_source))
                binding.sectionValue3.setText(getString(R.string.aqi_air_desc_pm25_effect))
            }
            CODE_PM10 -> {
                binding.headerTitleLabel.setText(getString(R.string.aqi_air_title_pm10))
                binding.airLegendView.setLegendValues(
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode("")
                )
                val pollutantLevel = AqiLevelResolver.pm10Level(aqiValue)
                val formattedLevel = NullSafety.formatLevel(aqiValue, pollutantLevel)
                // Same band scheme with PM10 edges; for 300 the position is 3/6 + (300-250)/100/6
                // = 0.5 + 0.0833 = 0.5833.
                val aqiIndicatorPosition = MenuItemHelper.parseValue("", aqiValue, aqiValue)
                    ?.let {
                        when {
                            // Anything over 600 pins the indicator at the right end.
                            it > 600f -> 1f
                            it > 420f -> 5f / 6f + (it-420)/180/6
                            it > 350f -> 4f / 6f + (it-350)/70/6
                            it > 250f -> 3f / 6f + (it-250)/100/6
                            it > 150f -> 2f / 6f + (it-150)/100/6
                            it > 50f -> 1f / 6f + (it-50)/100/6
                            else -> 0f / 6f + (it-0)/50/6
                        }
                    } ?: 0f
                binding.airLegendView.setLevel(pollutantLevel, formattedLevel, aqiIndicatorPosition)
                binding.tableImageView.setImageResource(R.drawable.png_aqi_air_pm10)
                binding.sectionValue2.setText(getString(R.string.aqi_air_desc_pm10_source))
                binding.sectionValue3.setText(getString(R.string.aqi_air_desc_pm10_effect))
            }
            CODE_SO2 -> {
                binding.headerTitleLabel.setText(getString(R.string.aqi_air_title_so2))
                binding.airLegendView.setLegendValues(
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode("")
                )
                val pollutantLevel = AqiLevelResolver.so2Level(aqiValue)
                val formattedLevel = NullSafety.formatLevel(aqiValue, pollutantLevel)
                // SO2 edges; for 1000 the position is 4/6 + (1000-800)/800/6 = 0.6667 + 0.0417 =
                // 0.7083.
                val aqiIndicatorPosition = MenuItemHelper.parseValue("", aqiValue, aqiValue)
                    ?.let {
                        when {
                            // Values over 2100 are clamped to 1.
                            it > 2100f -> 1f
                            it > 1600f -> 5f / 6f + (it-1600)/500/6
                            it > 800f -> 4f / 6f + (it-800)/800/6
                            it > 475f -> 3f / 6f + (it-475)/325/6
                            it > 150f -> 2f / 6f + (it-150)/325/6
                            it > 50f -> 1f / 6f + (it-50)/100/6
                            else -> 0f / 6f + (it-0)/50/6
                        }
                    } ?: 0f
                binding.airLegendView.setLevel(pollutantLevel, formattedLevel, aqiIndicatorPosition)
                binding.tableImageView.setImageResource(R.drawable.png_aqi_air_so2)
                binding.sectionValue2.setText(getString(R.string.aqi_air_desc_so2_source))
                binding.sectionValue3.setText(getString(R.string.aqi_air_desc_so2_effect))
            }
            CODE_NO2 -> {
                binding.headerTitleLabel.setText(getString(R.string.aqi_air_title_no2))
                binding.airLegendView.setLegendValues(
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode("")
                )
                val pollutantLevel = AqiLevelResolver.no2Level(aqiValue)
                val formattedLevel = NullSafety.formatLevel(aqiValue, pollutantLevel)
                // NO2 edges; for 150 the position is 1/6 + (150-100)/100/6 = 0.1667 + 0.0833 =
                // 0.25.
                val aqiIndicatorPosition = MenuItemHelper.parseValue("", aqiValue, aqiValue)
                    ?.let {
                        when {
                            // Values over 3840 are clamped to 1.
                            it > 3840f -> 1f
                            it > 2340f -> 5f / 6f + (it-2340)/1500/6
                            it > 1200f -> 4f / 6f + (it-1200)/1140/6
                            it > 700f -> 3f / 6f + (it-700)/500/6
                            it > 200f -> 2f / 6f + (it-200)/500/6
                            it > 100f -> 1f / 6f + (it-100)/100/6
                            else -> 0f / 6f + (it-0)/100/6
                        }
                    } ?: 0f
                binding.airLegendView.setLevel(pollutantLevel, formattedLevel, aqiIndicatorPosition)
                binding.tableImageView.setImageResource(R.drawable.png_aqi_air_no2)
                binding.sectionValue2.setText(getString(R.string.aqi_air_desc_no2_source))
                binding.sectionValue3.setText(getString(R.string.aqi_air_desc_no2_effect))
            }
            CODE_CO -> {
                binding.headerTitleLabel.setText(getString(R.string.aqi_air_title_co))
                binding.airLegendView.setLegendValues(
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode("")
                )
                val pollutantLevel = AqiLevelResolver.coLevel(aqiValue)
                val formattedLevel = NullSafety.formatLevel(aqiValue, pollutantLevel)
                // CO uses much smaller edges than the other pollutants; for 7 the position is 1/6
                // + (7-5)/5/6 = 0.1667 + 0.0667 = 0.2333.
                val aqiIndicatorPosition = MenuItemHelper.parseValue("", aqiValue, aqiValue)
                    ?.let {
                        when {
                            // Values over 150 are clamped to 1.
                            it > 150f -> 1f
                            it > 90f -> 5f / 6f + (it-90)/60/6
                            it > 60f -> 4f / 6f + (it-60)/30/6
                            it > 35f -> 3f / 6f + (it-35)/25/6
                            it > 10f -> 2f / 6f + (it-10)/25/6
                            it > 5f -> 1f / 6f + (it-5)/5/6
                            else -> 0f / 6f + (it-0)/5/6
                        }
                    } ?: 0f
                binding.airLegendView.setLevel(pollutantLevel, formattedLevel, aqiIndicatorPosition)
                binding.tableImageView.setImageResource(R.drawable.png_aqi_air_co)
                binding.sectionValue2.setText(getString(R.string.aqi_air_desc_co_source))
                binding.sectionValue3.setText(getString(R.string.aqi_air_desc_co_effect))
            }
            CODE_O3 -> {
                binding.headerTitleLabel.setText(getString(R.string.aqi_air_title_o3))
                binding.airLegendView.setLegendValues(
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode("")
                )
                val pollutantLevel = AqiLevelResolver.o3Level(aqiValue)
                val formattedLevel = NullSafety.formatLevel(aqiValue, pollutantLevel)
                // O3 edges, with a wide lowest band up to 160; for 180 the position is 1/6 +
                // (180-160)/40/6 = 0.25.
                val aqiIndicatorPosition = MenuItemHelper.parseValue("", aqiValue, aqiValue)
                    ?.let {
                        when {
                            // Values over 1200 are clamped to 1.
                            it > 1200f -> 1f
                            it > 800f -> 5f / 6f + (it-800)/400/6
                            it > 400f -> 4f / 6f + (it-400)/400/6
                            it > 300f -> 3f / 6f + (it-300)/100/6
                            it > 200f -> 2f / 6f + (it-200)/100/6
                            it > 160f -> 1f / 6f + (it-160)/40/6
                            else -> 0f / 6f + (it-0)/160/6
                        }
                    } ?: 0f
                binding.airLegendView.setLevel(pollutantLevel, formattedLevel, aqiIndicatorPosition)
                binding.tableImageView.setImageResource(R.drawable.png_aqi_air_o3)
                binding.sectionValue2.setText(getString(R.string.aqi_air_desc_o3_source))
                binding.sectionValue3.setText(getString(R.string.aqi_air_desc_o3_effect))
            }
        }
    }

    /**
     * Handles only the toolbar's up button; every other item falls through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The id obtained from MenuItemHelper is compared with android.R.id.home, the id the up
        // arrow enabled in onCreate reports.
        when (MenuItemHelper.itemIdOf("CAYOLQ==", item)) {
            android.R.id.home -> {
                finish()
            }
        }
        // The superclass is still consulted after finish(), so its return value decides whether
        // the event counts as consumed.
        return super.onOptionsItemSelected(item)
    }
}
