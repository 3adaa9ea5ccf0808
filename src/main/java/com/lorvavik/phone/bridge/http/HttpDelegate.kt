package com.lorvavik.phone.bridge.http

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean

import org.json.JSONObject

interface HttpDelegate {

    /**
     * Parameters are filled into a mutable map through the callback. If failed returns true, the
     * failure counts as handled by the caller; a failure without an HTTP code passes null.
     */
    fun <T: HttpBaseBean> get(
        clazz:Class<T>,
        url: String,
        params:(params:MutableMap<String, String>) -> Unit,
        cancelHandle:HttpCancel,
        success: (bean:T) -> Unit,
        failed:(msg:String, code:Int?) -> Boolean
    )

    /**
     * 如果post出现了404，这有可能是框架不支持post请求
     */
    fun <T: HttpBaseBean> post(
        clazz:Class<T>,
        url: String,
        params:(params:JSONObject) -> Unit,
        cancelHandle:HttpCancel,
        success: (bean:T) -> Unit,
        failed:(msg:String, code:Int?) -> Boolean
    )

}
