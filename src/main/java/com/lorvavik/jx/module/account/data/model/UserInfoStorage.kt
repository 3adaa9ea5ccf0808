/*
 * Keeps the login token response in memory and also stores it as JSON under a fixed local-storage
 * key. The stored copy is loaded once, when the object is first used. Get, save and delete are
 * synchronized. Invalid records are discarded both when loading and when reading.
 */
package com.lorvavik.jx.module.account.data.model

import com.alibaba.fastjson.JSON
import com.lorvavik.jx.lib.baseutil.getLocalStorage
import com.lorvavik.jx.module.account.data.bean.TokenUidResp

object UserInfoStorage {

    private const val key = "ok_uif_ttb.inf"


    @Volatile
    private var info: TokenUidResp? = null

    init {
        getLocalStorage().get(key)?.let { cache ->
            try {
                info = JSON.parseObject(cache, TokenUidResp::class.java)
                if (!valid(info)) {
                    delete()
                }
            } catch (e: Throwable) {
                delete()
            }
        }
    }

    @Synchronized
    fun save(bean: TokenUidResp): Boolean {
        if (!valid(bean)) {
            throw IllegalStateException("user info is invalid")
        }
        // Memory is updated only after the write succeeds, so a false return leaves the previous
        // record in place.
        if(!getLocalStorage().save(key, JSON.toJSONString(bean))) {
            return false
        }
        info = bean
        onUserTokenInfoSaved()
        return true
    }

    @Synchronized
    fun get(): TokenUidResp? {
        if (info != null && !valid(info)) {
            delete()
        }
        return info
    }

    @Synchronized
    fun delete() {
        info = null
        getLocalStorage().delete(key)
    }

    /**
     * A record is valid only when data exists and both token and uid are non-blank, so values made
     * only of whitespace fail.
     */
    fun valid(info: TokenUidResp?): Boolean {
        val data = info?.data
        return data != null
                && !data.token.isNullOrBlank()
                && !data.uid.isNullOrBlank()
    }

    private fun onUserTokenInfoSaved() {
        // 无操作
    }

}
