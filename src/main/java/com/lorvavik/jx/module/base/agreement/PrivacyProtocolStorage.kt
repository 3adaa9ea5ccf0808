/*
 * Keeps the agreement state as string values in local storage: whether the first-launch agreement
 * was accepted, the known version, and the pending update's status, title and content.
 * PrivacyProtocolModel writes the version and update fields after each pull, and the update dialog
 * reads the content. needUserAgreePrivacyProtocol combines the opened flag and the update status
 * to decide whether a prompt is due.
 */
package com.lorvavik.jx.module.base.agreement

import com.lorvavik.jx.lib.baseutil.getLocalStorage

object PrivacyProtocolStorage {

    //第一次启动app时，是否确定过隐私政策协议
    private const val privacy_protocol_first_opend = "privacy_protocol_first_opend"
    //协议版本
    private const val privacy_protocol_version = "privacy_protocol_version"

    //用户协议和隐私协议更新情况
    private const val privacy_protocol_update_status = "privacy_protocol_update_status"
    //协议更新标题
    private const val privacy_protocol_update_title = "privacy_protocol_update_title"
    //协议更新内容
    private const val privacy_protocol_update_content = "privacy_protocol_update_content"
    /**
     * 保存隐私政策协议点击状态
     */
    fun savePrivacyProtocolOpened(isOpended: String){
        // Only the value "1" counts as agreed in needUserAgreePrivacyProtocol; any other string,
        // or no value, leaves the prompt due.
        getLocalStorage().save(privacy_protocol_first_opend, isOpended)
    }

    /**
     * 获取隐私政策协议点击状态
     */
    fun getPrivacyProtocolOpened(): String?{
        return getLocalStorage().get(privacy_protocol_first_opend)
    }

    /**
     * 保存协议版本号
     */
    fun savePrivacyProtocolVersion(version: String){
        getLocalStorage().save(privacy_protocol_version, version)
    }

    /**
     * 获取协议版本号
     */
    fun getPrivacyProtocolVersion(): String?{
        return getLocalStorage().get(privacy_protocol_version)
    }

    /**
     * 保存用户协议和隐私协议更新情况
     */
    fun savePrivacyProtocolUpdateStatus(status: String){
        getLocalStorage().save(privacy_protocol_update_status, status)
    }

    /**
     * 获取用户协议和隐私协议更新情况
     */
    fun getPrivacyProtocolUpdateStatus() = getLocalStorage().get(privacy_protocol_update_status) ?: ""

    /**
     * 保存协议更新标题
     */
    fun savePrivacyProtocolUpdateTitle(title: String){
        getLocalStorage().save(privacy_protocol_update_title, title)
    }

    /**
     * 获取协议更新标题
     */
    fun getPrivacyProtocolUpdateTitle() = getLocalStorage().get(privacy_protocol_update_title) ?: ""

    /**
     * 保存协议更新内容
     */
    fun savePrivacyProtocolUpdateContent(content: String){
        getLocalStorage().save(privacy_protocol_update_content, content)
    }

    /**
     * 获取协议更新内容
     */
    fun getPrivacyProtocolUpdateContent() = getLocalStorage().get(privacy_protocol_update_content) ?: ""


    /**
     * 判断用户是否需要同意隐私协议(需要同意就弹窗)
     */
    fun needUserAgreePrivacyProtocol(): Boolean{
        // True unless the first-launch flag is stored as "1" and the update status is not "1".
        // Example: opened "1" with status "0" gives false. Opened "1" with status "1" gives true.
        // An unset opened flag gives true whatever the status.
        return !(getPrivacyProtocolOpened() == "1" && getPrivacyProtocolUpdateStatus() != "1")
    }
}
