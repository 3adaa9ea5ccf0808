/*
 * Relative agreement page paths that the dialogs append to OkayUrls.h5Host.
 */
package com.lorvavik.jx.module.base.agreement

object PrivacyProtocolUrls {
    const val userProtocol = "plusapi/pages/useragreement?config_sign=USER_PROTOCOL&product_id=3"

    const val agreementUrl = "plusapi/pages/useragreement?config_sign=PRIVACY_PROTOCOL&product_id=3"
}
