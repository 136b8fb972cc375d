/*
 * Converts between Date and "yyyy-MM-dd" (or a given pattern) strings and does day arithmetic with
 * Calendar in the default time zone. A parsing failure falls back to the current time instead of
 * throwing, and a formatting failure to "". One shared instance is reached through getInstance.
 */
package app.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class DateUtil {
    companion object {
        private var instance: DateUtil? = null

        @Synchronized
        fun getInstance(): DateUtil {
            return instance ?: DateUtil().also { instance = it }
        }
    }

    /**
     * 计算两个时间相差的天数
     */
    fun daysBetween(date1: Date, date2: Date): Long {
        // nd is the milliseconds in a day, 86,400,000. Both dates are formatted and reparsed to
        // drop their time of day, so 23:00 on one day and 01:00 the next count as one day apart.
        // The result is positive when date1 is later.
        val nd: Long = 1000 * 24 * 60 * 60.toLong()
        val d1 = parseDate(
            formatDate(date1)
        )
        val d2 = parseDate(
            formatDate(date2)
        )
        val diff = d1.time - d2.time
        // 计算差多少天; rounded, as a day with a daylight-saving change is an hour short or long
        return Math.round(diff.toDouble() / nd)
    }

    /**
     * 时间格式化
     */
    fun formatDate(date: Date): String {
        Logger.logMessage(date.toString())
        if (ValueUtil.isEmpty(date)) {
            return ""
        }
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        try {
            return sdf.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 解析时间
     */
    fun parseDate(date: String): Date {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        try {
            return sdf.parse(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Date()
    }

    /**
     * 根据格式解析时间
     */
    fun parseDateWithPattern(
        date: String,
        format: String
    ): Date {
        Logger.logTaggedMessage("DateUtil", date + "format：" + format + "--yyyy-MM-dd HH:mm:ss")
        val sdf = SimpleDateFormat(format)
        try {
            return sdf.parse(date)
        } catch (e: Exception) {
            Logger.logTaggedMessage("DateUtil", e.message)
            e.printStackTrace()
        }
        return Date()
    }

    /**
     * 获取当前年
     */
    val currentYear: Int
        get() {
            val cal = Calendar.getInstance()
            return cal[Calendar.YEAR]
        }

    /**
     * 获取指定年月有多少天
     */
    fun getMaxDayOfMonth(year: Int, month: Int): Int {
        // Sets day 1 and rolls the day back by one, which wraps within the same month to its last
        // day instead of moving to the previous month. Months start at 0, so month 1 in a leap
        // year gives 29.
        val cal = Calendar.getInstance()
        cal[Calendar.YEAR] = year
        cal[Calendar.MONTH] = month
        cal[Calendar.DATE] = 1
        cal.roll(Calendar.DATE, -1)
        return cal[Calendar.DATE]
    }

    /**
     * 获取明天的时间字符串
     */
    val tomorrowDate: String
        get() {
            val cal = Calendar.getInstance()
            // Adds one day to now; add carries into the next month or year, so the last day of a
            // month gives the first of the next.
            cal.add(Calendar.DATE, 1)
            val date: Date = cal.getTime()
            return formatDate(date)
        }
}
