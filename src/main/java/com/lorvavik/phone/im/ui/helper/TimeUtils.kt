/*
 * Formats a timestamp into a short label for chat screens by comparing it with the current time in
 * the default time zone. getTimeStringAutoShort picks the case: same day, yesterday, within a
 * week, same year or an earlier year. It hands each pattern to getTimeString, which turns a
 * formatting error into an empty string. The outer method also logs any other exception and
 * returns an empty string. The object keeps no mutable state.
 */
package com.lorvavik.phone.im.ui.helper

import android.util.Log

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

object TimeUtils {

    /**
     * Sunday-first labels, indexed by Calendar.DAY_OF_WEEK minus one.
     */
    private val weekday = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
        "星期六")

    /**
     * 获取时间字符串，格式化失败时返回空字符串
     */
    private fun getTimeString(dt: Date, pattern: String): String {
        var s = ""
        try {
            // A new formatter is built on every call, so callers share no formatter instance.
            val sdf = SimpleDateFormat(pattern)
            sdf.timeZone = TimeZone.getDefault()
            s = sdf.format(dt)
        } catch (e: Exception) {

        }

        return s
    }

    /**
     * 获取友好时间显示
     *
     * 若是今年的
     * 今天的  显示  [时间]
     * IM聊天：昨天的显示  昨天 [时间]；距离当前不足 168小时的显示  [星期] [时间]；其余显示  [日期] [时间]
     * 非IM聊天：显示  [MM/dd]
     *
     * 若不是今年的     显示  [日期]，IM聊天时再加上 [时间]
     *
     * @param srcDate：原始时间
     * @param isIMChatting：是否是IM的聊天时间
     * @return 出错时返回空字符串
     */
    @JvmOverloads
    fun getTimeStringAutoShort(srcDate: Date, isIMChatting: Boolean = false): String {
        var timeString = ""
        try {
            val nowDateCalendar = GregorianCalendar()
            nowDateCalendar.time = Date()
            val currentYear = nowDateCalendar.get(Calendar.YEAR)
            val currentMonth = nowDateCalendar.get(Calendar.MONTH) + 1
            val currentDay = nowDateCalendar.get(Calendar.DAY_OF_MONTH)

            val srcDateCalendar = GregorianCalendar()
            srcDateCalendar.time = srcDate

            val srcDateYear = srcDateCalendar.get(Calendar.YEAR)
            val srcDateMonth = srcDateCalendar.get(Calendar.MONTH) + 1
            val srcDateDay = srcDateCalendar.get(Calendar.DAY_OF_MONTH)

            // Built once with a leading space and appended to the date part by the IM and
            // other-year branches.
            val partTimeStr = " " + getTimeString(srcDate, "HH:mm")

            if (currentYear == srcDateYear) {
                // For example, a source time two days back at 09:30, with the current time at
                // 15:00, gives a diff of 53 hours and 30 minutes.
                val diff = nowDateCalendar.timeInMillis - srcDateCalendar.timeInMillis
                // Integer division truncates, so 53.5 hours becomes 53 and 167.9 hours becomes
                // 167.
                val distanceDayByHour = diff / (60 * 60 * 1000)

                // The year already matched, so month and day together identify today.
                if (currentMonth == srcDateMonth && currentDay == srcDateDay) {
                    timeString = getTimeString(srcDate, "HH:mm")//今天的
                } else if (isIMChatting) {//若是IM的聊天时间
                    val yesterdayCalendar = GregorianCalendar()
                    yesterdayCalendar.add(Calendar.DAY_OF_MONTH, -1)
                    // Only month and day are compared, against a calendar moved back one day from
                    // the current time.
                    if (srcDateMonth == yesterdayCalendar.get(Calendar.MONTH) + 1 && srcDateDay == yesterdayCalendar.get(Calendar.DAY_OF_MONTH)) {
                        timeString = "昨天$partTimeStr"//昨天的
                    } else {
                        // With the example above, 53 is less than 168, so the label is the weekday
                        // name followed by " 09:30".
                        if (distanceDayByHour < 7 * 24) {//一星期内
                            timeString = weekday[srcDateCalendar.get(Calendar.DAY_OF_WEEK) - 1] + partTimeStr
                        } else {
                            timeString = getTimeString(srcDate, "yyyy/M/d") + partTimeStr
                        }
                    }
                } else {
                    // Outside IM, every same-year date that is not today shows only "MM/dd", with
                    // no time and no weekday.
                    timeString = getTimeString(srcDate, "MM/dd")
                }
            } else {
                //不是今年的，显示年份  yyyy/M/d
                timeString = if (isIMChatting) {
                    getTimeString(srcDate, "yyyy/M/d") + partTimeStr
                } else {
                    getTimeString(srcDate, "yyyy/M/d")
                }
            }
        } catch (e: Exception) {
            // The exception is logged, not rethrown, and the caller gets an empty string.
            Log.e("TimeUtils", "计算出错" + "---" + e.message)
            timeString = ""
        }

        return timeString
    }
}
