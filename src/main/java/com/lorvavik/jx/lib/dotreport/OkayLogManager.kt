package com.lorvavik.jx.lib.dotreport

import android.content.Context
import com.alibaba.fastjson.JSON
import com.lorvavik.jx.lib.baseutil.o.DeviceInfo
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/**
 * Both providers must be set (through init or setTokenProvider/setUidProvider) before getToken or
 * getUid are called. Otherwise lateinit access throws. Events need init(context, host, appName)
 * first.
 */
object OkayLogManager {
    //获取当前用户的token，必须设置
    lateinit var tokenProvider: () -> String?
        private set
    //获取当前用户身份的uid，必须设置
    lateinit var uidProvider: () -> String?
        private set
    private lateinit var host: String
    private lateinit var appName: String
    private val client by lazy { OkHttpClient() }

    //供业务方进行初始化参数传递
    fun  init(uid : (() ->String), token:(()->String)){
        this.uidProvider = uid
        this.tokenProvider = token
    }

    /** [host] is the point host (ending in "/"); device info is read through [context]. */
    fun init(context: Context, host: String, appName: String) {
        DeviceInfo.init(context.applicationContext, DeviceInfo.getChannel())
        this.host = host
        this.appName = appName
    }

    fun setTokenProvider(provider: () -> String?) {
        tokenProvider = provider
    }

    fun setUidProvider(provider: () -> String?) {
        uidProvider = provider
    }

    /**
     * One event: the common params (user, device, app) plus what [info] supplies, posted to
     * `{host}log/report` as {"app_name", "logs": [event]} with the token and uid headers, in the
     * background; a failed post is dropped.
     */
    fun addCommonEvent(info: SupplyInfoInterface) {
        val log = OkayLogUtil.getCommonParams()
        info.supply(log.click_info, log.screen_info)
        val body = JSON.toJSONString(mapOf("app_name" to appName, "logs" to listOf(log)))
        val request = Request.Builder().url(host + "log/report")
            .header("token", getToken() ?: "").header("u", log.user_info.system_id ?: "")
            .post(body.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {}

            override fun onResponse(call: Call, response: Response) = response.close()
        })
    }

    /** fills the event (e_key, e_desc ...) and the page (module, url, tag, source) of one report */
    interface SupplyInfoInterface {
        fun supply(clickInfo: OkayLogInfo.ClickInfo, screenInfo: OkayLogInfo.ScreenInfo)
    }
}

/**
 * The provider is called on each use, so the token is always current.
 */
fun getToken(): String? = OkayLogManager.tokenProvider()

fun getUid(): String? = OkayLogManager.uidProvider()
