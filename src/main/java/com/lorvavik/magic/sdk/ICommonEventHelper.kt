/*
 * Declares shared event notifications: results after a comment is submitted, results after a
 * capture is analysed, a new instruction push, and a student switch. It also registers and removes
 * forever-observers of Event, and MagicSDKInterface.init registers a RedPointEventObserver through
 * observeForeverEvent.
 */
package com.lorvavik.magic.sdk

import androidx.lifecycle.Observer
import com.lorvavik.phone.ocr.api.internal.event.Event

interface ICommonEventHelper {

    /**
     * 提交批语后通知结果
     */
    fun notifyJKResult(id: Long, picId: Long)

    /**
     * 拍摄分析后通知结果
     */
    fun notifyClapResult(picId: Long)

    /**
     * 接收到新的指令信息推送
     */
    fun notifyNewJKPush()

    /**
     * 切换学生账号后通知
     */
    fun notifySwitchStudent(studentId: String)

    /**
     * 注册公共的事件响应，这边避免java调用java问题
     */
    fun observeForeverEvent(observer: Observer<Event>)

    /**
     * 清除公共事件相应，[observer]为注册表示
     */
    fun removeObserve(observer: Observer<Event>)
}
