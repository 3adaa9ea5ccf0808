/*
 * Saves the account of the last successful login under one fixed local-storage key, and reads it
 * back from that same key.
 */
package com.lorvavik.jx.module.account.data.model

import com.lorvavik.jx.lib.baseutil.get
import com.lorvavik.jx.lib.baseutil.getLocalStorage

object LastLoginInfo {
    /** 获取上次登录的账号 */
    fun getLastAccount(): String? {
        return getLocalStorage().get<String>(KEY_LAST_ACCOUNT)
    }

    /** 登录成功时调用，保存账号[account]信息 */
    internal fun saveAccountOnLoginSuccess(account: String): Boolean {
        return getLocalStorage().save(KEY_LAST_ACCOUNT, account)
    }

    private const val KEY_LAST_ACCOUNT = "_last_acc__"
}
