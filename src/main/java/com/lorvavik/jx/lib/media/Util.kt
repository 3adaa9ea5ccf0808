/*
 * Turns milliseconds into clock text and drops partial seconds. Minutes and seconds always get two
 * digits, and hours appear unpadded only when they are not zero.
 */
package com.lorvavik.jx.lib.media

fun formatMillisecond(ms: Long): String {
    if (ms <= 0) return "00:00"

    val second = (ms / 1000).toInt()
    val hour = second / 60 / 60
    // For example, 3725000 ms gives second 3725, hour 1, minute 2 and sec 5, so the result is
    // "1:02:05".
    val minute = (second - hour * 60 * 60) / 60
    val sec = second % 60
    val format = StringBuilder()

    if (hour != 0) {
        format.append(hour)
        format.append(":")
    }
    format.append(when {
        minute == 0 -> "00:"
        minute >= 10  -> "$minute:"
        else -> "0$minute:"
    })
    format.append(when {
        sec >= 10 -> "$sec"
        else -> "0$sec"
    })

    return format.toString()
}
