/*
 * Declares the base host that MagicHttpDelegate exposes as magicHttpHost.
 */
package com.lorvavik.magic.sdk.http

interface MagicHttpHost {

    fun getBaseHost(): String
}
