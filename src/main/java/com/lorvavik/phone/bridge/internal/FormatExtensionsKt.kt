/*
 * Null fallbacks: numbers become zero, Boolean false, String empty; Int and Boolean convert with 1
 * meaning true.
 */
package com.lorvavik.phone.bridge.internal

internal fun Int?.value() = this ?: 0
internal fun Double?.value() = this ?: 0.0
internal fun Float?.value() = this ?: 0F
internal fun Long?.value() = this ?: 0L
internal fun Boolean?.value():Boolean = this == true

internal fun String?.toSafeInt(): Int {
    return try {
        this?.toInt() ?: 0
    } catch (e: Throwable) {
        0
    }
}

internal fun Boolean?.toInt():Int = if (this == true) 1 else 0
internal fun Int?.toBoolean():Boolean = this != null && this == 1

internal fun String?.value():String = this ?: ""
