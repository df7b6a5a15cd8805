/*
 * Robolectric tests for the air-quality screens: AirQualityActivity opened with the extras a
 * pollutant row sends, the marker placed on AirLegendView, AqiLevelResolver's band limits for six
 * pollutants, and the WhatAQIActivity explainer. Each test builds its own activity or view from
 * the application context, so no state passes between tests.
 */
package com.oh.app.module.aqi

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.oh.app.R
import com.oh.app.module.aqi.view.AirLegendView
import com.oh.app.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem
import unnamed.AqiLevelResolver
import unnamed.StringDecoder

@RunWith(RobolectricTestRunner::class)
class AirQualityScreensTest {

    /**
     * The application object Robolectric creates for each test; the intents and the legend view
     * are built on it.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun pollutantRowOpensTheDetailScreenWhoseHiddenKeysNameNoPollutant() {
        // As AqiAirSetItem's PM2.5 row builds it (AqiAirSetItem.kt:202-210).
        val intent = Intent(context, AirQualityActivity::class.java)
        intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""))
        intent.putExtra(StringDecoder.decode(""), "60")
        // setup() runs create, start and resume, so the labels are filled before they are read.
        val activity = Robolectric.buildActivity(AirQualityActivity::class.java, intent).setup().get()
        // Both keys are the same hidden string: the value replaces the pollutant, and no hidden code matches it.
        assertEquals("", activity.text(R.id.header_title_label))
        assertEquals("", activity.text(R.id.top_title_label))
        assertEquals("", activity.text(R.id.section_value_2))
    }

    @Test
    fun legendMarksTheValueInsideItsBand() {
        val legend = AirLegendView(context, null)
        val level = AqiLevelResolver.pm25Level("60")
        // AirQualityActivity.kt:85: 60 lies 25/40 into the second of six bands.
        legend.setLevel(level, "60 $level", 1f / 6f + 25f / 40f / 6f)
        // The fraction comes to about 0.167 + 0.104 = 0.271 of the width. Measuring at an exact
        // 601 px width, then laying out at the measured height, gives the label and triangle real
        // positions; without layout their left and width stay zero. That puts both centres near
        // 0.271 × 601 ≈ 163 px.
        legend.measure(View.MeasureSpec.makeMeasureSpec(601, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        legend.layout(0, 0, 601, legend.measuredHeight)
        val label = legend.binding.topTitleLabel
        assertEquals("60 良", label.text.toString())
        // The label's centre must land within 1 px of 163, while the triangle is allowed 3 px.
        assertEquals(163f, label.left + label.width / 2f, 1f)
        val triangle = legend.binding.topTriangle
        assertEquals(163f, triangle.left + triangle.width / 2f, 3f)
    }

    @Test
    fun pollutantLevelsChangeJustAboveEachLegendLimit() {
        // The legend limits of AirQualityActivity.kt: a limit itself belongs to the band below it.
        val levels = listOf("优", "良", "轻度", "中度", "重度", "严重")
        // Each entry pairs a resolver with its five limits, and five limits split values into the
        // six levels.
        val pollutants = listOf<Pair<(String) -> String, List<Int>>>(
            AqiLevelResolver::pm25Level to listOf(35, 75, 115, 150, 250),
            AqiLevelResolver::pm10Level to listOf(50, 150, 250, 350, 420),
            AqiLevelResolver::so2Level to listOf(50, 150, 475, 800, 1600),
            AqiLevelResolver::no2Level to listOf(100, 200, 700, 1200, 2340),
            AqiLevelResolver::coLevel to listOf(5, 10, 35, 60, 90),
            AqiLevelResolver::o3Level to listOf(160, 200, 300, 400, 800))
        for ((levelOf, limits) in pollutants) {
            assertEquals("优", levelOf("0"))
            // Example for PM2.5 at band 1: "75" must still read 良, and "75.5" must read 轻度.
            limits.forEachIndexed { band, limit ->
                assertEquals(levels[band], levelOf("$limit"))
                assertEquals(levels[band + 1], levelOf("$limit.5"))
            }
        }
        // A value that is not a number, such as "-", is expected to fall into the first level.
        assertEquals("优", AqiLevelResolver.pm25Level("-"))
    }

    @Test
    fun whatAqiShowsTheExplainerWithItsLevelsAndUpClosesIt() {
        val activity = Robolectric.buildActivity(WhatAQIActivity::class.java,
            Intent(context, WhatAQIActivity::class.java)).setup().get()
        assertEquals(context.getString(R.string.aqi_what_body),
            activity.text(R.id.tv_what))
        val levels = listOf(R.id.level_1_title, R.id.level_2_title, R.id.level_3_title, R.id.level_4_title,
            R.id.level_5_title, R.id.level_6_title).map { activity.findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("Excellent", "Good", "Lightly polluted", "Moderately polluted", "Heavily polluted",
            "Severely polluted"), levels)
        assertEquals("0-50", activity.text(R.id.level_1_subtitle))
        // Selecting the home (Up) item must finish the activity.
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(activity.isFinishing)
    }
}
