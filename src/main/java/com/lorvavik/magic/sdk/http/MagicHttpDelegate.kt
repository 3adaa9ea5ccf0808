package com.lorvavik.magic.sdk.http

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean
import org.json.JSONObject

/**
 * Transport the host app supplies; parses responses into the given bean class.
 */
interface MagicHttpDelegate {

    /**
     * 快递post方法，更简化，更便捷，更省力~~
     *
     * @param clazz 返回对象的类
     * @param url 请求的url
     * @param onFillParams 要填充入请求的参数
     * @param cancelHandle 用于取消该请求
     * @param onSuccess 请求成功后的动作
     * @param onFailed 请求失败后的动作，返回true表示已处理，false表示未处理
     */
    fun <T : HttpBaseBean> post(
        clazz: Class<T>,
        url: String,
        onFillParams: (JSONObject) -> Unit,
        cancelHandle: HttpCancel,
        onSuccess: (T) -> Unit,
        onFailed: (String, Int) -> Boolean
    )

    /**
     * 获取http的地址
     */
    val magicHttpHost: MagicHttpHost
}
