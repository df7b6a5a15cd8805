/*
 * Both pickers go through pickDay, which matches forecasts by their DateFormatter strings rather
 * than exact timestamps and returns the first match or null.
 */
package unnamed

import java.util.Calendar

// Picks the day a summary shows from a region's daily forecasts by its date: today (primary) or tomorrow (secondary).
object ListJoiner {

    fun pickPrimary(list: List<DailyForecast>): DailyForecast? = pickDay(list, 0)

    fun pickSecondary(list: List<DailyForecast>): DailyForecast? = pickDay(list, 1)

    private fun pickDay(list: List<DailyForecast>, daysFromToday: Int): DailyForecast? {
        // Calendar.add rolls over month and year ends, so on 31 December an offset of 1 gives 1
        // January.
        val day = DateFormatter.format(Calendar.getInstance().apply { add(Calendar.DATE, daysFromToday) }.time)
        return list.firstOrNull { DateFormatter.format(it.date) == day }
    }
}
