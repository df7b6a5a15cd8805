/*
 * Formats a Date as month/day in the default locale; all four names give the same result. Example:
 * March 5 gives "03/05".
 */
package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// A day as "MM/dd", the form of a forecast's date key.
object DateFormatter {

    /**
     * A new formatter is made on each call because a SimpleDateFormat is not thread-safe to share.
     */
    fun format(date: Date): String = SimpleDateFormat("MM/dd", Locale.getDefault()).format(date)

    fun formatDate(date: Date): String = format(date)

    fun formatDateText(date: Date): String = format(date)

    fun formatDateLabel(date: Date): String = format(date)
}
