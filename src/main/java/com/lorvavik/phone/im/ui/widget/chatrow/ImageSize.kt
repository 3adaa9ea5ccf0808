package com.lorvavik.phone.im.ui.widget.chatrow

/** A picture's size in px. */
data class ImageSize(val width: Int, val height: Int)
