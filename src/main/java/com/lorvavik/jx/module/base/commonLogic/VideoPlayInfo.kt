/*
 * Mutable holder passed to VideoPlayEventListener hooks: url and sign are fixed, while the
 * activity, durations and play position stay null until set.
 */
package com.lorvavik.jx.module.base.commonLogic

import android.app.Activity

class VideoPlayInfo(
    val url: String,
    val sign: String
) {

    var activity: Activity? = null

    /**
     * 视频总时长
     */
    var videoTotalDuration: Long? = null

    /**
     * 当前播放进度
     */
    var videoPlayPosition: Long? = null

    /**
     * 当前页面停留时长
     */
    var currentPageStayDurationFromCreated: Long? = null

    /**
     * 当前页面回到前台这段时间内，停留时长
     */
    var currentPageStayDurationFromStart: Long? = null


}
