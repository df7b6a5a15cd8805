/*
 * Works out the zodiac sign of a date from each Constellation's dateRange. Its daily values come
 * from a Random seeded by the date and the sign, so the same day and sign always give the same
 * result.
 */
package unnamed

import com.oh.app.module.constellation.Constellation
import java.util.Calendar
import java.util.Random

object ConstellationHelper {

    // The sign whose date range holds the day; a range starts at the "month.day" before its dash.
    fun getConstellation(calendar: Calendar): Constellation {
        val monthDay = (calendar[Calendar.MONTH] + 1) * 100 + calendar[Calendar.DAY_OF_MONTH]
        // Example: March 25 is 325. Signs whose start is later are dropped, and the latest
        // remaining start wins. A day before the earliest start in the year, such as January 5
        // (105), passes no sign through the filter, so it falls back to Capricorn.
        return Constellation.values().filter { startOf(it) <= monthDay }.maxByOrNull { startOf(it) }
            ?: Constellation.CAPRICORN
    }

    fun fromCalendar(calendar: Calendar): Constellation = getConstellation(calendar)

    fun from(calendar: Calendar): Constellation = getConstellation(calendar)

    // From 3 to 5 stars, the same all day for one sign.
    fun getOverallScore(calendar: Calendar, constellation: Constellation): Int =
        Random().apply { setSeed(calendar[Calendar.YEAR] * 1000L + calendar[Calendar.DAY_OF_YEAR] + constellation.ordinal) }
            .nextInt(3) + 3

    fun getLuckyConstellation(calendar: Calendar, constellation: Constellation): String {
        // This seed multiplies the day by 12, so it differs from getOverallScore's seed. Any sign
        // can come up, including the user's own.
        val random = Random().apply { setSeed(calendar[Calendar.YEAR] * 1000L + calendar[Calendar.DAY_OF_YEAR] * 12L + constellation.ordinal) }
        return Constellation.values()[random.nextInt(Constellation.values().size)].constellationName
    }

    private fun startOf(constellation: Constellation): Int =
        constellation.dateRange.substringBefore('-').split('.').let { it[0].toInt() * 100 + it[1].toInt() }
}
