/*
 * A chainable builder for one HTTP GET whose JSON body is parsed into the caller's response type
 * and sent to success or failure callbacks. Each setter stores one field and returns the same
 * instance, and request() reads those fields only when it runs, so it must come last. request()
 * fills the header map with common headers, sends through HttpClient, then sorts the result by
 * HTTP status and then by the business code in meta. In async mode the send runs inside
 * U.withIOContext within httpScope, and the result is handled back in that coroutine; in sync mode
 * both steps run on the caller's thread.
 */
package com.lorvavik.jx.lib.http

import android.util.Log
import com.alibaba.fastjson.JSON
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.http.core.HttpCancelHandle
import com.lorvavik.jx.lib.http.core.HttpClient
import com.lorvavik.jx.lib.http.core.HttpResponse
import com.lorvavik.jx.lib.http.core.HttpStringMap
import com.lorvavik.jx.lib.log.OkayLog
import kotlinx.coroutines.launch

class OkayHttpGetEntity<T : OkayHttpBaseResponse>(private val url: String, private val clz: Class<T>) {
    @Volatile
    private var cancelHandle: HttpCancelHandle? = null

    @Volatile
    private var header: HttpStringMap? = null

    /**
     * Created once and never replaced, so repeated params() calls add to the same map.
     */
    private val params = HttpStringMap()

    @Volatile
    private var successBlock: ((T) -> Unit)? = null

    @Volatile
    private var failedBlock: ((String, Int?) -> Unit)? = null

    /*默认不对请求的body数据做Gzip压缩*/
    @Volatile
    private var gzip: Boolean = false

    /*忽略全局 业务码异常的监听器*/
    @Volatile
    private var ignoreGlobalAbnormalCodeListener: Boolean = false

    /*忽略全局 业务响应数据的监听器*/
    @Volatile
    private var ignoreGlobalResponseBeanListener: Boolean = false

    /** the block gets the params both as receiver and as argument */
    fun params(block: HttpStringMap.(HttpStringMap) -> Unit): OkayHttpGetEntity<T> {
        // Passing params as both receiver and argument lets the block write either put(...) or
        // it.put(...) on the same map.
        block(params, params)
        return this
    }

    fun cancelHandle(cancelHandle: HttpCancelHandle?): OkayHttpGetEntity<T> {
        this.cancelHandle = cancelHandle
        return this
    }

    fun header(block: HttpStringMap.() -> Unit): OkayHttpGetEntity<T> {
        // The header map is made on the first header() call and then reused, so later calls add to
        // it.
        val curHeader = this.header ?: HttpStringMap().also { this.header = it }
        block(curHeader)
        return this
    }


    fun onSuccess(block: (T) -> Unit): OkayHttpGetEntity<T> {
        this.successBlock = block
        return this
    }

    fun onFailed(block: (String, Int?) -> Unit): OkayHttpGetEntity<T> {
        this.failedBlock = block
        return this
    }

    /*默认不对请求的body数据做Gzip压缩*/
    fun gzip(gzip: Boolean): OkayHttpGetEntity<T> {
        this.gzip = gzip
        return this
    }

    /*忽略全局 业务码异常的监听器*/
    fun ignoreGlobalAbnormalCodeListener(ignore: Boolean): OkayHttpGetEntity<T> {
        this.ignoreGlobalAbnormalCodeListener = ignore
        return this
    }

    /*忽略全局 业务响应数据的监听回调器*/
    fun ignoreGlobalResponseBeanListener(ignore: Boolean): OkayHttpGetEntity<T> {
        this.ignoreGlobalResponseBeanListener = ignore
        return this
    }

    /*默认 启动异步请求*/
    fun request(async: Boolean = true) {
        // Common headers are put after any caller headers, so on a shared key such as token the
        // common value is written last.
        val postDoRequest = {
            if (this.header == null) {
                this.header = HttpStringMap(10, 1.0f)
            }
            putCommonHeader(this.header!!)
            HttpClient.url(this.url).header(this.header).gzip(gzip).cancelHandle(this.cancelHandle).get().params(this.params).doRequest()
        }
        val afterDoRequest: (HttpResponse) -> Unit = { response ->
            when (response.code) {
                // A cancelled task calls neither callback, but the response is still logged.
                HttpResponse.code_task_cancel -> {/*任务被取消*/
                }
                HttpResponse.code_network_error ->
                    this.failedBlock?.invoke(commonRequestErrorMessage, null)
                in 200..299 -> {
                    /*解析json数据*/
                    val json: T? = runCatching {
                        JSON.parseObject(response.bodyString, clz)
                    }.onFailure { e ->
                        if (U.isDebugAPK()) Log.e(OkayLog.globalLogTag, "parseObject error : ${e.message}")
                    }.getOrNull()

                    // The global listener sees every parsed bean before the per-request callbacks,
                    // even when its ecode signals an error.
                    if (!ignoreGlobalResponseBeanListener && json != null) {
                        globalResponseListenerBeforeCallback?.invoke(this.url, json)/*全局单独的response响应监听*/
                    }

                    val ecode = json?.meta?.ecode
                    val emsg = json?.meta?.emsg ?: commonRequestErrorMessage
                    // For example, ecode 0 calls onSuccess, a missing meta or ecode gives
                    // ("网络不给力", null), and ecode 401 with emsg "x" gives ("x", 401) and then the
                    // global abnormal-code listener.
                    when (ecode) {
                        commonServerSuccessCode -> this.successBlock?.invoke(json as T)
                        null -> this.failedBlock?.invoke(commonRequestErrorMessage, null)
                        else -> {
                            this.failedBlock?.invoke(emsg, ecode)
                            if (!ignoreGlobalAbnormalCodeListener) {
                                // A non-null ecode can only come from a non-null json and meta, so
                                // these !! cannot throw here.
                                serverAbnormalCodeListener?.invoke(json!!.meta!!)
                            }
                        }
                    }
                }
                else -> {
                    // Any other status outside 200..299 gets the generic message with no code.
                    this.failedBlock?.invoke(commonRequestErrorMessage, null)
                }
            }

            logPrint(response)/*Response打印*/
        }

        if (async) {
            httpScope.launch {
                U.withIOContext { postDoRequest.invoke() }.also { afterDoRequest.invoke(it) }
            }
        } else {
            postDoRequest.invoke().also { response ->
                afterDoRequest.invoke(response)
            }
        }


    }

    /**
     * Prints only in debug builds; requestid is read back from the header map that putCommonHeader
     * filled.
     */
    private fun logPrint(response: HttpResponse) {
        if (!U.isDebugAPK()) return
        if (U.isDebugAPK())
            Log.e(HTTP_LOG_TAG, ("\n" +
                    "|\n" +
                    "|\n" +
                    "|\n" +
                    "url: $url\n" +
                    "requestID: ${header?.get("requestid")}\n" +
                    "http code : ${response.code}\n" +
                    "上行参数 ： $params\n" +
                    "header : $header\n" +
                    "服务器返回数据： ${response.bodyString}\n" +
                    "|\n" +
                    "|\n" +
                    "").toString())
    }
}
