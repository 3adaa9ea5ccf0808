/*
 * Settings given to IMCore and KFClient. userIconUrl calls its Provider's get() on every read,
 * while historyUrl and readReceiptUrl are fixed strings.
 */
package com.lorvavik.phone.im.core

class ParamProvider(
    val socketUrlProvider: Provider<String>,
    val uidProvider: Provider<Long>,
    val unameProvider: Provider<String>,
    val tokenProvider: Provider<String>,
    val urlProvider: Provider<String>,
    val userIconProvider: Provider<String>,
    val historyUrl: String,
    val readReceiptUrl: String
)
