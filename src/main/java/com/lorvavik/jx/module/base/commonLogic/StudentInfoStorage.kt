/*
 * Caches the student's user info as a JSON string under one fixed local-storage key. Saving null
 * deletes the entry, and reading returns null when the stored value cannot be parsed.
 */
package com.lorvavik.jx.module.base.commonLogic

import com.alibaba.fastjson.JSON
import com.lorvavik.jx.lib.baseutil.localStorage
import com.lorvavik.jx.module.account.data.bean.UserInfoResp

/**
 * 学生信息的本地缓存
 */
internal object StudentInfoStorage {

    private val key = "user_inf_k_tem"

    fun save(info: UserInfoResp.Data?) {
        if (info == null) return clear()
        kotlin.runCatching {
            localStorage.save(key, JSON.toJSONString(info))
        }
    }

    fun get(): UserInfoResp.Data? {
        return kotlin.runCatching {
            JSON.parseObject(localStorage.get(key), UserInfoResp.Data::class.java)
        }.getOrNull()
    }

    private fun clear() {
        localStorage.delete(key)
    }

}
