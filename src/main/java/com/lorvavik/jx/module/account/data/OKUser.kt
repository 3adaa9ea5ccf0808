/*
 * Exposes the signed-in user's token, uid and IM credentials by reading UserInfoStorage on each
 * access, so the values follow saves and deletions at once. Login state comes from
 * OKAccountDataInterface.
 */
package com.lorvavik.jx.module.account.data

import com.lorvavik.jx.lib.baseutil.getLocalStorage
import com.lorvavik.jx.module.account.data.model.UserInfoStorage

@Suppress("unused")
object OKUser {

    private const val LAST_ACC = "_last_acc__"

    /**
     * JvmName stops this property's getter from clashing on the JVM with the explicit getToken
     * function below; the same applies to uid and getUid.
     */
    @get:JvmName("tokenValue")
    val token: String?
        get() {
            return UserInfoStorage.get()?.data?.token
        }

    @get:JvmName("uidValue")
    val uid: String?
        get() {
            return UserInfoStorage.get()?.data?.uid
        }

    fun getToken(): String? = token

    fun getUid(): String? = uid

    /**
     * 当前用户是否处于已登陆状态
     */
    fun isLogin(): Boolean {
        return OKAccountDataInterface.isLogin()
    }

    val emuid: String?
        get() {
            return UserInfoStorage.get()?.data?.emuid
        }

    val emupwd: String?
        get() {
            return UserInfoStorage.get()?.data?.emupwd
        }


    /**
     * 上次登录过程中，登录成功时被记录的，用户在输入框输入的用户凭证
     */
    var inputAccountWhenLastLoginSuccess: String? = null
        get() {
            // Local storage is read only while the cached field is null, and the setter updates
            // memory and storage together.
            if (field == null) {
                field = getLocalStorage().get(LAST_ACC)
            }
            return field
        }
        set(value) {
            field = value
            getLocalStorage().save(LAST_ACC, value)
        }

}
