package com.lorvavik.phone.bridge.http

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean

import org.json.JSONObject

interface HttpDelegate {

    /**
     * Parameters are filled into a mutable map through the callback. If onFailed returns true, the
     * failure counts as handled by the caller.
     */
    fun <T: HttpBaseBean> get(
        clazz:Class<T>,
        url: String,
        onFillParams:(params:MutableMap<String, String>) -> Unit,
        cancelHandle:HttpCancel,
        onSuccess: (bean:T?) -> Unit,
        onFailed:(msg:String, code:Int) -> Boolean
    )

    /**
     * 如果post出现了404，这有可能是框架不支持post请求
     */
    fun <T: HttpBaseBean> post(
        clazz:Class<T>,
        url: String,
        onFillParams:(params:JSONObject) -> Unit,
        cancelHandle:HttpCancel,
        onSuccess: (bean:T?) -> Unit,
        onFailed:(msg:String, code:Int) -> Boolean
    )

}
