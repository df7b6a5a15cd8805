// Stand-in for the ArkCalendar almanac library, which no registry serves: it reads the day from cn.6tail's lunar library.
package com.ark.calendar

import android.content.Context
import com.nlf.calendar.Lunar
import java.util.Calendar

class ArkCalendar(context: Context, calendar: Calendar) {

    private val lunar = Lunar.fromDate(calendar.time)
    private val eightChar = lunar.eightChar

    val zodiac: String
        get() = lunar.yearShengXiao

    val eraYear: String
        get() = lunar.yearInGanZhi

    val eraMonth: String
        get() = lunar.monthInGanZhi

    val eraDay: String
        get() = lunar.dayInGanZhi

    fun getLunarDate(): String = lunar.monthInChinese + "月" + lunar.dayInChinese

    fun getYi(): List<String> = lunar.dayYi

    fun getJi(): List<String> = lunar.dayJi

    fun getTiangan(): String = eightChar.yearGan + eightChar.monthGan + eightChar.dayGan + eightChar.timeGan

    fun getDizhi(): String = eightChar.yearZhi + eightChar.monthZhi + eightChar.dayZhi + eightChar.timeZhi

    fun getBazi(): String = eightChar.toString()
}
