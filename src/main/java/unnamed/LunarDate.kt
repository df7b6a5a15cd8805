/*
 * Wraps one Lunar object built from the given Date and exposes its fields either as zero-based
 * indexes or as the library's Chinese-text names and lists.
 */
package unnamed

import com.nlf.calendar.Lunar
import java.util.Date

// A day of the Chinese lunar calendar; the indexes count from 0 into the lunar library's name tables.
class LunarDate(date: Date) {

    private val lunar = Lunar.fromDate(date)

    val weekIndex: Int
        get() = lunar.week

    val zodiacIndex: Int
        get() = lunar.yearZhiIndex

    /**
     * abs folds a negative month onto its positive one before the shift to zero-based, so -4 and 4
     * both give 3.
     */
    val monthIndex: Int
        get() = Math.abs(lunar.month) - 1

    val dayIndex: Int
        get() = lunar.day - 1

    fun monthName(): String = lunar.monthInChinese

    fun dayName(): String = lunar.dayInChinese

    fun yearGanzhi(): String = lunar.yearInGanZhi

    fun monthGanzhi(): String = lunar.monthInGanZhi

    fun dayGanzhi(): String = lunar.dayInGanZhi

    fun yiList(): List<String> = lunar.dayYi

    fun jiList(): List<String> = lunar.dayJi
}
