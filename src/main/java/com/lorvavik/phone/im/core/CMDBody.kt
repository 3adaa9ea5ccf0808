/*
 * Closed set of command payloads: plain text, or a marker for unsupported commands.
 */
package com.lorvavik.phone.im.core

sealed class CMDBody {

    class Text(val text: String) : CMDBody()

    object NotSupported : CMDBody()

}
