/*
 * Builds one POST request whose body is the string form of the collected params, sends it, and
 * turns the HTTP result into a call of the success or failure block. Each builder method stores
 * one setting and returns the same entity, so calls chain before request(). request() sends either
 * inside httpScope or on the calling thread. The response handler parses the body into clz, reads
 * meta.ecode to choose a callback, optionally notifies the global listeners, and then logs the
 * exchange.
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

/**
 * clz is the class fastjson parses the response body into; T extends OkayHttpBaseResponse so that
 * meta can be read from it.
 */
class OkayHttpPostEntity<T : OkayHttpBaseResponse> constructor(private val url : String,
                                                               private val clz : Class<T>){

    private val params = OkayHttpBaseParams()
    @Volatile
    private var header : HttpStringMap? = null
    @Volatile
    private var cancelHandle : HttpCancelHandle? = null
    @Volatile
    private var successBlock : ((T)->Unit)? = null
    @Volatile
    private var failedBlock : ((String, Int?)->Unit)? = null
    @Volatile
    private var gzip : Boolean = false
    @Volatile
    private var ignoreGlobalAbnormalCodeListener : Boolean = false
    @Volatile
    private var ignoreGlobalResponseBeanListener : Boolean = false

    /** the block gets the params both as receiver and as argument: `params { put(..) }` and `params { it.put(..) }` */
    fun params(block : OkayHttpBaseParams.(OkayHttpBaseParams)->Unit) : OkayHttpPostEntity<T>{
        block.invoke(params, params)
        return this
    }

    fun cancelHandle(cancelHandle : HttpCancelHandle?): OkayHttpPostEntity<T>{
        this.cancelHandle = cancelHandle
        return this
    }

    fun header(block: HttpStringMap.(HttpStringMap) -> Unit): OkayHttpPostEntity<T>{
        // The map is created on first use, so blocks from repeated header() calls all add to the
        // same map.
        if (header == null){
            header = HttpStringMap()
        }
        block.invoke(header!!, header!!)
        return this
    }

    /** after `OkayHttpPost().url(url)`: the same request parsed into [type] */
    fun <R : OkayHttpBaseResponse> setResponseType(type: Class<R>) = OkayHttpPostEntity(url, type)

    fun onSuccess(block: (T) -> Unit): OkayHttpPostEntity<T>{
        successBlock = block
        return this
    }

    fun onFailed(block: (String, Int?) -> Unit): OkayHttpPostEntity<T>{
        failedBlock = block
        return this
    }

    fun gzip(gzip : Boolean) : OkayHttpPostEntity<T>{
        this.gzip = gzip
        return this
    }

    /**
     * 忽略公共监听的异常code
     */
    fun ignoreGlobalAbnormalCodeListener(ignore : Boolean): OkayHttpPostEntity<T>{
        this.ignoreGlobalAbnormalCodeListener = ignore
        return this
    }

    /**
     * 忽略服务器返回数据的全局监听
     */
    fun ignoreGlobalResponseBeanListener(ignore : Boolean): OkayHttpPostEntity<T>{
        this.ignoreGlobalResponseBeanListener = ignore
        return this
    }

    /**
     * 发起请求，async为true时在httpScope中异步执行
     */
    fun request(async: Boolean = true) {
        // A cancelled response calls neither block. Every other code ends in at most one call, to
        // successBlock or failedBlock, and logPrint then runs whatever the code.
        val task = { response : HttpResponse ->
            when {
                response.code == HttpResponse.code_task_cancel -> {

                }

                response.code == HttpResponse.code_network_error -> {
                    failedBlock?.invoke("网络不给力", null)
                }
                response.code in 200..299 -> {
                    //200~300的HttpResponseCode
                    var responseBean : T? = null
                    // A parse failure is only logged. responseBean stays null, so meta and code
                    // are null and the null branch below reports the failure.
                    try {
                        responseBean = JSON.parseObject(response.bodyString ,clz)
                    }catch (e : Throwable){
                        OkayLog.printError(message = "parseObject error : ${e.message}")
                    }

                    // The global listener sees the parsed bean before the per-request callbacks
                    // do.
                    if (!ignoreGlobalResponseBeanListener){
                        responseBean?.let {
                            globalResponseListenerBeforeCallback?.invoke(url, it)
                        }
                    }

                    val meta = responseBean?.meta
                    val code = meta?.ecode//code
                    val message = meta?.emsg?:"网络不给力"

                    // For example, a 200 response with meta.ecode 1001 and emsg null calls
                    // failedBlock with the fixed network-error text and 1001, then
                    // serverAbnormalCodeListener with that meta.
                    when (code) {
                        0 -> {
                            // Code 0 can only come from a non-null bean, so the non-null assertion
                            // here holds.
                            successBlock?.invoke(responseBean!!)

                        }
                        null -> {
                            failedBlock?.invoke("网络不给力", null)
                        }
                        else -> {
                            failedBlock?.invoke(message, code)

                            if (!ignoreGlobalAbnormalCodeListener){
                                ///全局分发异常的code
                                serverAbnormalCodeListener?.invoke(responseBean!!.meta!!)
                            }
                        }
                    }

                }
                else -> {
                    failedBlock?.invoke("网络不给力", null)
                }
            }

            //当然要打印返回值
            logPrint(response)
        }

        val request = {
            if (header == null) {
                // If header() was never called, an empty map is made here so putCommonHeader
                // always has a map to fill.
                header = HttpStringMap(10, 1.0f)
            }
            putCommonHeader(header!!)
            HttpClient.url(url)
                .header(header)
                .gzip(gzip)
                .cancelHandle(cancelHandle)
                .contentPost()
                .body(params.toString())
                .doRequest()

        }

        // With async false, the caller blocks until doRequest returns, and the callbacks run on
        // the caller's thread.
        if (async){
            httpScope.launch {
                val response = U.withIOContext {
                    request()
                }
                task(response)
            }
        }else{
            val response = request()
            task(response)
        }

    }

    /**
     * Writes the url, the requestid header, the status, params, headers and body as one log entry,
     * and only when U.isDebugAPK() is true.
     */
    private fun logPrint(response: HttpResponse){
        if (!U.isDebugAPK()){
            return;
        }
        if (U.isDebugAPK()){
            Log.e("okay_http_log",
                    "\n" +
                    "|\n" +
                    "|\n" +
                    "|\n" +
                    "url: ${url}\n" +
                    "requestID: ${header?.get("requestid")}\n" +
                    "http code : ${response.code}\n" +
                    "上行参数 ： $params" +
                    "\nheader : $header" +
                    "\n服务器返回数据： ${response.bodyString}"+
                    "\n" +
                    "|\n" +
                    "|\n")
        }
    }
}
