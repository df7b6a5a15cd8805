/*
 * Robolectric tests drive the spoken weather report: a broadcast to OhWidgetMangerInitReceiver
 * makes TtsManager create an engine, and the report is spoken only once the engine's init listener
 * reports success. The SpeakingTextToSpeech shadow keeps isSpeaking true from the first spoken
 * text until a stop, so a test can see a second request stop the first. The local hour decides
 * between the morning and the evening wording, so weatherAt moves the default time zone. The
 * Before and After steps reset TtsManager's shared engine state and restore the zone.
 */
package com.oh.app.module.appwidgetcenter

import android.content.Intent
import android.speech.tts.TextToSpeech
import android.text.format.DateUtils
import com.oh.app.currentRegionHasWeather
import com.oh.app.idle
import java.util.Calendar
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowTextToSpeech
import unnamed.TtsManager

// Robolectric's engine never says it is speaking: this one speaks from a text until it is stopped.
@Implements(TextToSpeech::class)
class SpeakingTextToSpeech : ShadowTextToSpeech() {
    @Implementation
    fun isSpeaking(): Boolean = lastSpokenText != null && !isStopped
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SpeakingTextToSpeech::class])
class SpokenReportTest {

    private val app = RuntimeEnvironment.getApplication()
    private val zone = TimeZone.getDefault()

    @Before
    fun noEngineYet() {
        // TtsManager keeps its engine across tests, so clearing it makes each report create and
        // initialise a fresh one.
        TtsManager.tts = null
        TtsManager.ready = false
    }

    @After
    fun zoneBack() = TimeZone.setDefault(zone)

    // Picks a time zone whose clock reads the hour, and stores the region's weather for its today and tomorrow.
    private fun weatherAt(hour: Int) {
        val utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        // Adding 24 before the modulo keeps the offset between 0 and 23: at 14:00 UTC, hour 8
        // gives (8 - 14 + 24) % 24 = 18, and GMT+18:00 then reads 08:00.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+%02d:00".format((hour - utcHour + 24) % 24)))
        val now = System.currentTimeMillis()
        currentRegionHasWeather(
            """{"airQuality":{"current":{"value":"80"}},"dailyForecasts":[
            {"date":$now,"highTemp":"25","lowTemp":"16","windMin":"3","windMax":"4","humidity":"60",
            "weather":{"description":"Cloudy"},"nightCondition":{"description":"Clear"}},
            {"date":${now + DateUtils.DAY_IN_MILLIS},"weather":{"description":"Rain"}}]}""")
    }

    // Its action is hidden (OhWidgetMangerInitReceiver.kt:28), so it answers a broadcast with an empty action.
    private fun reportAsked(): ShadowTextToSpeech {
        app.sendBroadcast(Intent("").setClass(app, OhWidgetMangerInitReceiver::class.java))
        idle()
        // Shadow.extract returns the shadow of the engine that TtsManager created for this
        // broadcast.
        return Shadow.extract(TtsManager.tts)
    }

    // The greetings and the words between the parts are hidden (OhWidgetMangerInitReceiver.kt:54-83).
    @Test
    fun morningReportIsSpokenOnceTheEngineIsReadyAndASecondAskStopsIt() {
        weatherAt(8)
        val engine = reportAsked()
        // Nothing is spoken until the engine reports ready.
        assertNull(engine.lastSpokenText)
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        // Once ready, the morning text must carry the region, today's description, the high and
        // low, both wind bounds, the humidity and the level 良 for an AQI of 80.
        assertEquals("Oh WeatherPudongCloudy，25度16度3460良", engine.lastSpokenText)

        // A second request while speaking stops the engine instead of speaking again, so only one
        // text is ever spoken.
        reportAsked()
        assertTrue(engine.isStopped)
        assertEquals(1, engine.spokenTextList.size)
    }

    @Test
    fun eveningReportTellsTonightAndTomorrow() {
        // At 20:00 the report must speak tonight's condition and tomorrow's weather in place of
        // today's daytime description.
        weatherAt(20)
        reportAsked().onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals("Oh WeatherPudong今夜Clear，明天Rain，25度16度3460良",
            Shadow.extract<ShadowTextToSpeech>(TtsManager.tts).lastSpokenText)
    }
}
