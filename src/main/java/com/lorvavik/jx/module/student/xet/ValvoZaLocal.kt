/*
 * Fetches, caches and reads back the current user's token key/value pair, stored as a JSON string
 * in local storage. loadKevValueAndSaved gets the pair from ValvoZaModel.login and saves it,
 * updateKeyValue overwrites the record with a given bean, and getLocalKeyValue parses it back. All
 * three use a record name derived from the current uid, so each account has its own record. A
 * record is written only when both token_key and token_value are non-null, and a record read back
 * without both is returned as null.
 */
package com.lorvavik.jx.module.student.xet

import com.alibaba.fastjson.JSON
import com.lorvavik.jx.lib.baseutil.getLocalStorage
import com.lorvavik.jx.lib.http.core.HttpCancelHandle
import com.lorvavik.jx.module.account.data.OKUser
import kotlin.DeprecationLevel

/**
 * 可以封装App级别与小鹅通token相关的本地操作，比如存key value，获取key value等操作
 */
object ValvoZaLocal {
    /**
     * 从服务器加载KeyValue并保存在本地。
     */
    fun loadKevValueAndSaved(
        success: (bean: ValvoZaLoginResp.Data) -> Unit,
        failed: (String?) -> Unit
    ) {
        // Without a logged-in uid there is no record to write, so failure is reported with a null
        // message and no request is sent.
        val uid = OKUser.getUid()
        if (uid == null) {
            failed(null)
            return
        }
        ValvoZaModel.login({
            // A response missing either part counts as a failure, so a half-filled pair is never
            // cached here.
            if (it?.token_key != null && it.token_value != null) {
                getLocalStorage().save(getFileName(uid), JSON.toJSONString(it))
                success(it)
            } else {
                failed(null)
            }

        }, { message, code ->
            failed(message)
        }, HttpCancelHandle())
    }

    /**
     * 更新本地保存的小鹅通TokenKeyValue
     */
    fun updateKeyValue(bean: ValvoZaLoginResp.Data) {
        // An incomplete bean is ignored and the stored record stays as it was.
        if (bean.token_key == null || bean.token_value == null) {
            return
        }
        val uid = OKUser.getUid()
        uid ?: return
        getLocalStorage().save(getFileName(uid), JSON.toJSONString(bean))
    }

    /**
     * 获取当前用户在本地保存的小鹅通TokenKeyValue。
     * @return null 没有记录，或记录有误
     */
    fun getLocalKeyValue(): ValvoZaLoginResp.Data? {
        val uid = OKUser.getUid()
        uid ?: return null
        // A missing or unparsable record gives null instead of an exception.
        try {
            val data =
                JSON.parseObject(getLocalStorage().get(getFileName(uid)), ValvoZaLoginResp.Data::class.java)
            return if (data != null && data.token_key != null && data.token_value != null) {
                data
            } else null

        } catch (e: Throwable) {
            return null
        }
    }

    /**
     * One record per user, so switching accounts never reads another user's token; uid "42" gives
     * "valvoza_kv_42".
     */
    private fun getFileName(uid: String): String {
        return "valvoza_kv_$uid"
    }

    @Deprecated(level = DeprecationLevel.ERROR, message = "")
    fun clearKeyValue(uid: String) {
    }
}
