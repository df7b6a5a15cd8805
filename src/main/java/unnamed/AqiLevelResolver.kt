/*
 * Maps pollutant concentrations and AQI strings to one of six level names, and a level name to its
 * colour in the legend. bandOf counts how many limits the value is above and uses that count as
 * the index, so each call's limits must be in ascending order and five long.
 */
package unnamed

import androidx.core.content.ContextCompat
import com.oh.app.R
import com.oh.framework.app.base.BaseApplication

// The air-quality level of a pollutant concentration or of an AQI: the six bands of the AQI legend, the band's upper
// limit included.
object AqiLevelResolver {

    private val levels = listOf("优", "良", "轻度", "中度", "重度", "严重")
    private val levelColors = listOf(R.color.aqi_level_1, R.color.aqi_level_2, R.color.aqi_level_3, R.color.aqi_level_4,
        R.color.aqi_level_5, R.color.aqi_level_6)

    private fun bandOf(value: String, vararg limits: Float): String {
        val concentration = value.toFloatOrNull() ?: 0f
        // Example: pm25Level("80") is above 35 and 75 only, so the count is 2 and it gets the
        // third level. Exactly 75 counts 1, because the comparison is strict. Input that is not a
        // number reads as 0 and gets the first level.
        return levels[limits.count { concentration > it }]
    }

    fun pm25Level(value: String): String = bandOf(value, 35f, 75f, 115f, 150f, 250f)

    fun pm10Level(value: String): String = bandOf(value, 50f, 150f, 250f, 350f, 420f)

    fun so2Level(value: String): String = bandOf(value, 50f, 150f, 475f, 800f, 1600f)

    fun no2Level(value: String): String = bandOf(value, 100f, 200f, 700f, 1200f, 2340f)

    fun coLevel(value: String): String = bandOf(value, 5f, 10f, 35f, 60f, 90f)

    fun o3Level(value: String): String = bandOf(value, 160f, 200f, 300f, 400f, 800f)

    // The level of an air-quality index value.
    fun levelOf(value: String): String = bandOf(value, 50f, 100f, 150f, 200f, 300f)

    // An AQI's level; no level for a value that is not a number.
    fun levelText(aqi: String): String = if (aqi.toFloatOrNull() == null) "" else levelOf(aqi)

    // The colour of a level in the legend; transparent for no level.
    fun levelColor(level: String): Int {
        val index = levels.indexOf(level)
        // levelColors must match levels item for item, because the index found in one list picks
        // the entry in the other. A name that is not a level gives 0.
        return if (index < 0) 0 else ContextCompat.getColor(BaseApplication.getContext(), levelColors[index])
    }

    fun describe(value: String): String = levelOf(value)
}
