/*
 * String codes for reported log events: page appear and dismiss markers, then module codes, then
 * codes for full-screen video page types.
 */
package com.lorvavik.jx.lib.dotreport

object OkayLogConstants {
    val e_page_appear_point="e_p_s" //打点开始
    val e_page_dismiss_point="e_p_e" //打点结束

    ///////////////////////////////////屏幕-模块/////////////////////////////////////////
	val e_ok_cloudclass_module = "e_s_ok_cloudclass_m"
	val e_gxt_module = "e_s_gxt_m"
	val e_mj_module = "e_s_mj_m"

    ///////////////////////////////////屏幕-视频播放类型/////////////////////////////////////////
	val e_ok_broadst = "e_s_ok_broadcast_p"//直播大屏
	val e_ok_rebroadcast = "e_s_ok_rebroadcast_p" //录播大屏
	val e_obser_video = "e_s_obser_video_p" //旁听视频大屏
	val e_mirror_video = "e_s_mirror_video_p" //镜像视频大屏
}
