/*
 * Holds relative page paths for two agreements that differ only in their config_sign query value.
 */
package com.lorvavik.jx.module.student.constant

object StudentUrlConstant {
    const val agreementUrl = "plusapi/pages/useragreement?config_sign=PRIVACY_PROTOCOL&product_id=3"
    const val userProtocol = "plusapi/pages/useragreement?config_sign=USER_PROTOCOL&product_id=3"
}
