/*
 * Fills fixed Chinese sentence templates with condition descriptions and appends the degree word
 * to a temperature string.
 */
package unnamed

// Weather words for the spoken report.
object WeatherFormat {

    // Tonight's condition, then tomorrow's.
    fun formatConditions(night: WeatherCondition, nextDay: WeatherCondition): String =
        "今夜${night.description}，明天${nextDay.description}"

    fun formatTemperature(temperature: String): String = "${temperature}度"
}
