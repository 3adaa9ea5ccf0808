/*
 * Closed set of chat message bodies, each reporting its Message.Chat.MimeType. Image keeps either
 * a File or a url string in obj, depending on which companion factory built it. Only the File
 * factory sets hasTemporaryFile. NotSupported keeps the raw mime symbol and body for types this
 * code doesn't handle.
 */
package com.lorvavik.phone.im.core

import java.io.File

sealed class ChatBody {
    abstract val mimeType: Message.Chat.MimeType

    data class Text(val content: String) : ChatBody() {
        override val mimeType: Message.Chat.MimeType = Message.Chat.MimeType.TEXT
    }

    data class Image(val obj: Any, val width: Int, val height: Int) : ChatBody() {
        /**
         * Declared outside the constructor, so equals, hashCode, copy and toString ignore it.
         */
        internal var hasTemporaryFile = false
        override val mimeType: Message.Chat.MimeType = Message.Chat.MimeType.IMAGE
    }

    data class NotSupported(val mimeTypeSymbol: String?, val body: String?) : ChatBody() {
        override val mimeType: Message.Chat.MimeType = Message.Chat.MimeType.NotSupported(mimeTypeSymbol)
    }

    companion object {
        @JvmStatic
        fun createText(content: String): Text {
            return Text(content)
        }

        @JvmStatic
        fun createImage(file: File, width: Int, height: Int, isTemporaryFile: Boolean): Image {
            return Image(file, width, height).apply { hasTemporaryFile = isTemporaryFile }
        }

        @JvmStatic
        fun createImage(url: String, width: Int, height: Int): Image {
            return Image(url, width, height)
        }

    }
}
