/*
 * Holds the analysis status and intent-source constants used by the factory and screens, along
 * with small helpers that turn a subject, a timestamp or a mastery degree into display text.
 */
package com.lorvavik.jx.module.student.obser.util

import java.text.SimpleDateFormat

//分析失败
const val ANALYSEING_FAILED_STATUS = 2
//分析成功
const val ANALYSEING_SUCCEED_STATUS = 1
//正在分析
const val ANALYSEING_STATUS = 0
const val INTENT_FROM_WITH_ID="1"
const val INTENT_FROM_WITH_DATA="2"
/**
 * For "数学" this returns "数", and an empty subject returns "".
 */
fun getSubjectText(subject: String): String {

    //取科目名称的首字
    return when (subject) {
        "" -> ""
        else -> subject.substring(0, 1)
    }

}

fun getUplodTime(time: Long): String {

    // A zero or negative timestamp returns "" instead of being formatted.
    if (time <= 0) {
        return ""
    }

    // The pattern uses the default time zone and locale, and the Long value is formatted as epoch
    // milliseconds.
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
    return simpleDateFormat.format(time)
}

fun getYearMonthKey(time: Long): String {

    if (time <= 0) {
        return ""
    }

    val simpleDateFormat = SimpleDateFormat("yyyy-MM")
    return simpleDateFormat.format(time)
}

fun getYearandMonth(time: Long): String {
    if (time <= 0) {
        return ""
    }
    val simpleDateFormat = SimpleDateFormat("yyyy年MM月")
    return simpleDateFormat.format(time)
}

/**
 * 获取今年
 */
fun getThisYear(): String {
    val simpleDateFormat = SimpleDateFormat("yyyy年")
    return simpleDateFormat.format(System.currentTimeMillis())
}

/**
 * "1" gives "掌握层级A", "0" gives "掌握层级C", and any other value is upper-cased, so "b" gives "掌握层级B".
 */
fun getDegree(degree: String): String {
    return StringBuilder("掌握层级").append(
        when (degree) {
            "1" -> "A"
            "0" -> "C"
            else -> degree.toUpperCase()
        }
    ).toString()
}

/**
 * 日期进行裁剪，由yyyy-mm-dd 到 yyyymm
 * @param d yyyy-mm-dd
 */
fun convertDate(d: String): String {
    // Input without a "-" (the empty key) is returned as it is; "2021-03-05" gives "202103".
    val s = d.split("-")
    // Only the first two parts are kept, so "2021-03" gives "202103".
    return "${s[0]}${s.getOrElse(1) { "" }}"
}
