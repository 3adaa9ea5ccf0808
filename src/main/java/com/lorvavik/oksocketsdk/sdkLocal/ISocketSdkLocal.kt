package com.lorvavik.oksocketsdk.sdkLocal

import com.lorvavik.oksocketsdk.ISocketMessage
import com.lorvavik.oksocketsdk.OkSocketConnectState
import com.lorvavik.oksocketsdk.sdk.OkSocketSdkOption

import org.json.JSONException
import org.json.JSONObject

interface ISocketSdkLocal {
    /**
     * socket连接
     */
    fun connect(url: String, option: OkSocketSdkOption)

    /**
     * socket断开连接
     */
    fun disconnect()

    /**
     * socket 连接状态
     */
    fun getState(): OkSocketConnectState?

    /**
     * socket 监听状态
     */

    fun setStateListener(listener: IOkSocketStateListener?)

    /**
     * 取消 socket 状态监听
     */
    fun removeStateListener(listener: IOkSocketStateListener?)

    /**
     * 监听 socket 消息
     * @param cmd 消息key
     * @param listener 消息回调
     */
    fun onMessage(cmd: String, listener: ISocketMessage)

    /**
     * 不监听 socket 消息
     * @param cmd 监听消息key
     */
    fun offMessage(cmd: String)

    /**
     * 不监听 socket 消息
     * @param cmd 监听消息key
     * @param iSocketMessageHash ISocketMessage 哈希值 为参数0时，自动根据顺序，依次cancel()对应监听
     */
    fun offMessage(cmd: String, iSocketMessageHash: Int)

    /**
     * 发送socket消息
     * @param cmd 消息key
     * @param message 消息内容
     */
    @Throws(JSONException::class)
    fun sendMessage(cmd: String, message: String)

    /**
     * 发送socket消息
     * @param cmd 消息key
     * @param message 消息内容
     */
    fun sendMessage(cmd: String, message: JSONObject)
}
