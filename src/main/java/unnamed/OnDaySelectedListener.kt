/*
 * The day passed may be null, so listeners handle the case of no day.
 */
package unnamed

// Hears the day picked in the 40-day calendar.
interface OnDaySelectedListener {
    fun onDaySelected(day: DailyForecast?)
}
