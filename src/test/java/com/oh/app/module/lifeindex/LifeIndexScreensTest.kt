/*
 * Checks two life-index screens, the one in this package and the one in modules.lifeindex imported
 * as SecondLifeIndexActivity. Both are opened with the same dressing LifeIndexData, each under its
 * own extra key. Before every test the current region gets a weather payload whose first daily
 * forecast carries an earlier date and whose second is dated today. The expected 16~25 therefore
 * proves each screen picks today's entry instead of the first one.
 */
package com.oh.app.module.lifeindex

import android.content.Intent
import com.oh.app.R
import com.oh.app.currentRegionHasWeather
import com.oh.app.repositories.weather.LifeIndexData
import com.oh.app.text
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import com.oh.app.modules.lifeindex.LifeIndexActivity as SecondLifeIndexActivity

@RunWith(RobolectricTestRunner::class)
class LifeIndexScreensTest {

    private val app = RuntimeEnvironment.getApplication()
    private val dressing = LifeIndexData(LifeIndexData.DRESSING, "穿衣指数", "Dressing", "较舒适", "建议着薄外套",
        R.drawable.aqi_icon_air_pollution)

    // The current region is cloudy, 16 to 25 today, with an east wind of level 3.
    @Before
    fun currentRegionHasTodaysWeather() {
        // Formats with Locale.US in the yyyy-MM-dd form of the forecast dates, so the match with
        // today does not depend on the device locale.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        currentRegionHasWeather(
            """{"current":{"temperature":"21","windDirection":"东","windLevel":"3","condition":{"description":"Cloudy"}},
            "dailyForecasts":[{"date":"2000-01-01","highTemp":"1","lowTemp":"0"},{"date":"$today","highTemp":"25","lowTemp":"16"}]}""")
    }

    /**
     * The extra key is a parameter because each screen reads the index under a different key;
     * setup fills the views before they are read.
     */
    private fun open(type: Class<out android.app.Activity>, key: String) =
        Robolectric.buildActivity(type, Intent(app, type).putExtra(key, dressing)).setup().get()

    // The temperature format and the text between the range and it are hidden (module/lifeindex/LifeIndexActivity.kt:62,72).
    @Test
    fun lifeIndexShowsTheIndexPassedInWithTodaysWeather() {
        val screen = open(LifeIndexActivity::class.java, LifeIndexActivity.EXTRA_LIFE_INDEX_DATA)
        assertEquals("穿衣指数", screen.text(R.id.header_title_label))
        assertEquals("Dressing", screen.text(R.id.life_index_title))
        assertEquals("较舒适", screen.text(R.id.life_index_subtitle))
        // For DRESSING the suggestion comes from the aqi_life_index_suggest_dressing resource, not
        // from the advice text carried in the data.
        assertEquals(app.getString(R.string.aqi_life_index_suggest_dressing), screen.text(R.id.life_index_suggest))
        // Condition followed directly by low~high: 16 and 25 come from today's forecast, while the
        // first entry's 0 and 1 are skipped.
        assertEquals("Cloudy16~25", screen.text(R.id.life_index_body))
    }

    @Test
    fun secondLifeIndexShowsTheIndexPassedInWithTodaysWeather() {
        val screen = open(SecondLifeIndexActivity::class.java, "EXTRA_LIFE_INDEX_TYPE")
        assertEquals("穿衣指数", screen.text(R.id.header_title_label))
        assertEquals("Dressing", screen.text(R.id.life_index_title))
        // This screen puts the data's advice text in the body and moves the weather line into the
        // subtitle.
        assertEquals("建议着薄外套", screen.text(R.id.life_index_body))
        assertEquals(app.getString(R.string.aqi_life_index_suggest_dressing), screen.text(R.id.life_index_suggest))
        // Two lines: condition and range with a degree sign, then the current block's direction 东
        // and level 3, giving 东风3级.
        assertEquals("Cloudy16~25°\n东风3级", screen.text(R.id.life_index_subtitle))
    }
}
