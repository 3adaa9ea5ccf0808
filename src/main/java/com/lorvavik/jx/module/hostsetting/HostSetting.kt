/*
 * Always reports Release as the host type, and setHostType ignores its argument, so calling it
 * changes nothing.
 */
package com.lorvavik.jx.module.hostsetting

/**
 * Host切换设置
 */
object HostSetting {

    private var currentHostType: HostType = HostType.Release

    fun setHostType(type: HostType){
        // 不保存切换，始终使用正式环境
    }

    /**
     * 获取当前环境类型，固定为正式环境
     */
    fun getCurrentHostType(): HostType {
        return HostType.Release
    }

}
