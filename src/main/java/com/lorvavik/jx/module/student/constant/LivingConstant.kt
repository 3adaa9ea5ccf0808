/*
 * Shared integer codes for live-class status, content source and live-versus-playback type; the
 * groups reuse values such as 1.
 */
package com.lorvavik.jx.module.student.constant

object LivingConstant {
    /**
     * 1:正在直播类型
     */
    const val classing_type = 1

    /**
     * 非直播类型
     */
    const val notclass_type = 2

    /**
     * 1:新东方
     */
    const val source_type_xdf = 1

    /**
     * 自研
     */
    const val source_type_native = 3

    /**
     * 直播
     */
    const val type_living = 1

    /**
     * 回放
     */
    const val type_playback = 2
}
