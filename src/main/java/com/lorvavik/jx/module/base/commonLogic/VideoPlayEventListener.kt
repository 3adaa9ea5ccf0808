/*
 * Video page lifecycle hooks; every method has an empty default, so implementers override
 * selectively.
 */
package com.lorvavik.jx.module.base.commonLogic

/**
 * 播放视频时的页面生命周期监听
 */
interface VideoPlayEventListener {

    fun pageCreate(info: VideoPlayInfo) {}

    fun pageStart(info: VideoPlayInfo) {}

    fun pageStop(info: VideoPlayInfo) {}

    fun pageDestroy(info: VideoPlayInfo) {}
}
