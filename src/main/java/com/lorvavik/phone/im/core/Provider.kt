package com.lorvavik.phone.im.core

/** A value read again on every use (host, user, token), so it may change after init. */
interface Provider<T> {
    fun get(): T
}
