/*
 * Holds a response's HTTP code and body text, and the negative codes mark a network error or
 * cancellation instead of a server code.
 */
package com.lorvavik.jx.lib.http.core

class HttpResponse {
    // 服务器返回的http code
    var code: Int = 0
    var bodyString: String? = null


    companion object {
        /**
         * 网络异常，因此也没有http code
         */
        val code_network_error = -1

        /**
         * 任务被取消
         */
        val code_task_cancel = -2
    }
}
