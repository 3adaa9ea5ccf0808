/*
 * Maps the client type to the string codes used by the connection, with the other fields passed
 * through unchanged. Student and parent phones share the login type "2" but differ in user type,
 * role and tty.
 */
package com.lorvavik.phone.im.core.internal.kf

import com.lorvavik.phone.im.core.ClientType

internal data class KFParamProvider(
    private val clientType: ClientType,
    val socketUrl: String,
    val uid: Long,
    val uname: String,
    val token: String,
    val historyUrl: String,
) {
    // 登录类型：手机端为 2
    val loginType: String
        get() = when (clientType) {
            // Both client types give "2". Because the when is used as an expression, adding a
            // ClientType value stops this getter and the three below from compiling until that
            // value is covered.
            ClientType.PHONE_STUDENT, ClientType.PHONE_PARENT -> "2"
        }

    // 用户类型
    val userType: String
        get() = when (clientType) {
            ClientType.PHONE_STUDENT -> "2"
            ClientType.PHONE_PARENT -> "3"
        }

    // 角色类型：S 表示学生，P 表示家长
    val role: String
        get() = when (clientType) {
            ClientType.PHONE_STUDENT -> "S"
            ClientType.PHONE_PARENT -> "P"
        }

    // 端类型：学生为 3，家长为 4
    val tty: String
        get() = when (clientType) {
            ClientType.PHONE_STUDENT -> "3"
            ClientType.PHONE_PARENT -> "4"
        }

    /**
     * This gives the same value as role, so it changes whenever role does.
     */
    val messageRole: String
        get() = role
}
