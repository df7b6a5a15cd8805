/*
 * Turns a broadcast into a spoken weather report, or stops one that is already playing. When the
 * speech engine is idle, it reads the current region's weather and its first two forecast days,
 * then builds one sentence: a greeting with the app name and region, conditions chosen by hour,
 * then temperatures, wind, humidity and air quality. The TextToSpeech engine lives on TtsManager,
 * is built once on the application context and is reused. While TtsManager.ready is false, the
 * text is stored as a Runnable in pendingSpeech instead of being spoken.
 */
package com.oh.app.module.appwidgetcenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.speech.tts.TextToSpeech
import com.oh.app.R
import com.oh.app.repositories.OhWeather
import com.oh.app.repositories.region.Region
import java.util.Calendar
import unnamed.AqiLevelResolver
import unnamed.CityWeather
import unnamed.RegionManager
import unnamed.StringDecoder
import unnamed.TextAppender
import unnamed.TtsManager
import unnamed.WeatherFormat
import unnamed.firstDay
import unnamed.secondDay

class OhWidgetMangerInitReceiver : BroadcastReceiver() {

  override fun onReceive(context: Context?, intent: Intent?) {
    // Both arguments come from the framework; if either is missing the broadcast is dropped with
    // no side effects.
    if (context == null || intent == null) {
      return
    }
    // Only one action is matched; every other action falls through the when and does nothing.
    when (intent.action) {
      StringDecoder.decode("") -> {
        // A null engine counts as not speaking, so the first broadcast after start always takes
        // the speak branch.
        val isSpeaking = TtsManager.tts?.isSpeaking ?: false
        StringDecoder.decode("") + isSpeaking
        if (isSpeaking) {
          StringDecoder.decode("")
          TtsManager.stop()
        } else {
          // Each lookup is chained with safe calls, so a missing region, weather entry or forecast
          // day ends up as null here.
          val currentRegion: Region? = RegionManager.currentRegion()
          val weather: CityWeather? = currentRegion?.let { OhWeather.getWeather(it.id) }
          val firstDay = weather?.cityCode?.firstDay()
          val secondDay = weather?.cityCode?.secondDay()
          // If any of the four values is null, spokenText is an empty string, and that empty text
          // still goes through the speech path below.
          val spokenText = if (currentRegion != null &&
              weather != null &&
              firstDay != null &&
              secondDay != null
            ) {
              val currentCondition = firstDay.weather
              val nightCondition = firstDay.nightCondition
              val nextDayCondition = secondDay.weather
              val aqi = AqiLevelResolver.describe(weather.airQuality.current.value)
              val calendar = Calendar.getInstance()
              val builder = StringBuffer()
              val appName = context.getString(R.string.app_name)
              val hour = calendar.get(Calendar.HOUR_OF_DAY)
              // HOUR_OF_DAY is 0..23 and the four ranges cover it without gaps, so exactly one
              // branch runs. From 5 to 17 the text uses today's condition. At 20 or 3, for
              // example, it uses tonight's condition together with tomorrow's.
              when (hour) {
                in 5..11 -> {
                  TextAppender.appendGreeting("", StringBuilder(), appName, "", builder)
                  builder.append(
                      "${TextAppender.appendRegion("", currentRegion.name, builder)}${StringDecoder.decode("")}${currentCondition.description}，",
                  )
                }
                in 12..17 -> {
                  TextAppender.appendGreeting("", StringBuilder(), appName, "", builder)
                  builder.append(
                      "${TextAppender.appendRegion("", currentRegion.name, builder)}${StringDecoder.decode("")}${currentCondition.description}，",
                  )
                }
                in 18..23 -> {
                  TextAppender.appendGreeting("", StringBuilder(), appName, "", builder)
                  builder.append(
                      "${TextAppender.appendRegion("", currentRegion.name, builder)}${StringDecoder.decode("")}${WeatherFormat.formatConditions(nightCondition, nextDayCondition)}，",
                  )
                }
                in 0..4 -> {
                  TextAppender.appendGreeting("", StringBuilder(), appName, "", builder)
                  builder.append(
                      "${TextAppender.appendRegion("", currentRegion.name, builder)}${StringDecoder.decode("")}${WeatherFormat.formatConditions(nightCondition, nextDayCondition)}，",
                  )
                }
              }
              builder
                  .append("${StringDecoder.decode("")}${WeatherFormat.formatTemperature(firstDay.highTemp)}")
                  .append("${StringDecoder.decode("")}${WeatherFormat.formatTemperature(firstDay.lowTemp)}")
                  .append("${firstDay.windMin}${firstDay.windMax}${StringDecoder.decode("")}")
                  .append("${StringDecoder.decode("")}${firstDay.humidity}")
                  .append(StringDecoder.decode("") + aqi)
                  .toString()
            } else {
              ""
            }
          StringDecoder.decode("")
          if (TtsManager.tts?.isSpeaking == true) {
            TtsManager.stop()
          }
          // The application context outlives this receiver's context, so the cached engine does
          // not hold on to a short-lived one.
          val appContext = context.applicationContext
          if (TtsManager.tts == null) {
            TtsManager.tts = TextToSpeech(appContext) { status ->
              TtsManager.onInit(appContext, status)
            }
          }
          // Queue the text until the engine reports it is ready.
          if (!TtsManager.ready) {
            // Each new broadcast replaces any earlier pending Runnable, so only the latest text is
            // kept.
            TtsManager.pendingSpeech = Runnable { TtsManager.speakText(spokenText) }
          } else {
            // QUEUE_FLUSH drops whatever the engine had queued. The text itself also serves as the
            // utterance ID.
            TtsManager.tts?.speak(spokenText, TextToSpeech.QUEUE_FLUSH, null, spokenText)
          }
        }
      }
    }
  }
}
