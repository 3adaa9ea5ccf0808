/*
 * Keeps the last agreement version and the latest update status in local storage under two fixed
 * keys.
 */
package com.lorvavik.jx.module.student.agreement

import com.lorvavik.jx.lib.baseutil.getLocalStorage

/**
 * @Description : 协议更新保存的数据
 */
object AgreementUpdateStorage {
    //上次版本保存
    private var agree_version = "agree_version"

    fun saveAgreeVersion(version: String) {
        getLocalStorage().save(agree_version, version)
    }

    val agreeVersion: String?
        get() = getLocalStorage().get(agree_version)

    private var agree_update_status = "agree_update_status"


    fun saveAgreeStatus(status: String) {
        getLocalStorage().save(agree_update_status, status)
    }

    /**
     * Gives an empty string when no status has been saved, while agreeVersion can be null.
     */
    val agreeStatus: String
        get() = getLocalStorage().get(agree_update_status) ?: ""


}
