/*
 * Configures and runs one multipart file upload. Chained setters collect headers, params, files, a
 * cancel handle and callbacks, and then upload builds the request. In the 2xx branch upload calls
 * exactly one of failed or success, while a cancelled task gets no callback. Params are flattened
 * from JSON into strings and common headers are added on each request. The call runs either on the
 * caller's thread or in a coroutine.
 */
package com.lorvavik.jx.lib.http

import com.alibaba.fastjson.JSON
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.http.core.HttpCancelHandle
import com.lorvavik.jx.lib.http.core.HttpClient
import com.lorvavik.jx.lib.http.core.HttpResponse
import com.lorvavik.jx.lib.http.core.HttpStringMap
import com.lorvavik.jx.lib.http.core.UploadFileInfo
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import java.util.ArrayList
import java.util.Collections

/**
 * 文件上传，使用同步还是异步
 * 请决定好
 */
class OkayHttpFileUploadEntity<T : OkayHttpBaseResponse>(private val url: String, private val clz: Class<T>) {

    private val params = OkayHttpBaseParams()
    /**
     * This is a synchronized list, so single add and read calls from different threads do not
     * corrupt it; it starts with room for nine entries.
     */
    private val files = Collections.synchronizedList(ArrayList<UploadFileInfo>(9))

    @Volatile
    private var header: HttpStringMap? = null

    @Volatile
    private var cancelHandle: HttpCancelHandle? = null

    @Volatile
    private var success: ((T) -> Unit)? = null

    @Volatile
    private var failed: ((String?, Int?) -> Unit)? = null


    //===============链式调用区============================

    /**
     * 添加请求头
     */
    fun header(block: HttpStringMap.() -> Unit): OkayHttpFileUploadEntity<T> {
        // Created on first use, so repeated header calls add to the same map instead of replacing
        // it.
        if (header == null) {
            header = HttpStringMap()
        }
        header!!.block()
        return this
    }

    /**
     * 添加请求参数; the block gets the params both as receiver and as argument
     */
    fun params(block: OkayHttpBaseParams.(OkayHttpBaseParams) -> Unit): OkayHttpFileUploadEntity<T> {
        params.block(params)
        return this
    }

    fun files(block: MutableList<UploadFileInfo>.(MutableList<UploadFileInfo>) -> Unit): OkayHttpFileUploadEntity<T> {
        files.block(files)
        return this
    }

    fun cancelHandle(cancelHandle: HttpCancelHandle?): OkayHttpFileUploadEntity<T> {
        this.cancelHandle = cancelHandle
        return this
    }

    fun onSuccess(block: (T) -> Unit): OkayHttpFileUploadEntity<T> {
        this.success = block
        return this
    }

    fun onFailed(block: (String?, Int?) -> Unit): OkayHttpFileUploadEntity<T> {
        this.failed = block
        return this
    }

    //===============文件上传区============================


    /**
     * 上传文件
     * [async] true异步调用，false同步调用
     */
    fun upload(async: Boolean = true) {
        // Throws IllegalStateException before any request is made if no file was added, so files
        // must be called first.
        check(files.isNotEmpty()) {
            "files is empty"
        }
        // Maps the raw response to the callbacks.
        val task: (resp: HttpResponse) -> Unit = { resp ->
            when (resp.code) {
                HttpResponse.code_task_cancel -> { //取消任务了
                }
                HttpResponse.code_network_error -> { //网络错误
                    failed?.invoke("网络不给力", null)
                }
                in 200..299 -> { //接口返回结果
                    // A body that fails to parse becomes null. That leads to the ecode == null
                    // branch and a generic failure.
                    val response = runCatching {
                        JSON.parseObject(resp.bodyString, clz)
                    }.getOrNull()
                    // The global listener sees every parsed body, error responses included, before
                    // the per-request callbacks run.
                    response?.also {
                        globalResponseListenerBeforeCallback?.invoke(url,it)
                    }
                    val ecode: Int? = response?.meta?.ecode
                    val emsg: String = response?.meta?.emsg?:"网络不给力"
                    if (ecode == null) {
                        failed?.invoke("网络不给力", null)
                    } else if (ecode != 0) {
                        failed?.invoke(emsg, ecode)
                        response?.meta?.also {
                            serverAbnormalCodeListener?.invoke(it)
                        }
                    } else {
                        success?.invoke(response as T)
                    }
                }
                else -> { //其它出错了
                    failed?.invoke("网络不给力", null)
                }
            }
        }
        val doRequest: () -> HttpResponse = {
            val params = HttpStringMap().apply {
                // Each present value is sent in its toString form, so numbers and booleans become
                // plain strings.
                params.keys().forEach {
                    val value = params.opt(it)
                    if (value == null) {
                        //直接跳过处理，因为null就表示没有这个字段
                    } else {
                        put(it, value.toString())
                    }
                }
            }
            val header = header ?: HttpStringMap(1, 1.0f).also { header = it }
            //每次请求都带上基础参数
            putCommonHeader(header)
            HttpClient.url(url)
                .cancelHandle(cancelHandle)
                .header(header)
                .multipartPost(MultipartBody.FORM)
                .files(files)
                .params(params)
                .doRequest()
        }
        if (async) { //异步处理
            // The request runs inside U.withIOContext, and the result is handed to task after it
            // returns, all within httpScope.
            httpScope.launch {
                val response = U.withIOContext { doRequest() }
                task.invoke(response)
            }
        } else { //同步处理
            // Synchronous mode blocks the calling thread for the whole request and runs the
            // callbacks on it.
            task.invoke(doRequest())
        }
    }

}
