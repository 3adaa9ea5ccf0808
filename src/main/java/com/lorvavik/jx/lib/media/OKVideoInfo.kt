package com.lorvavik.jx.lib.media

/**
 * What OKVideoPanel.setup plays: the url, the title shown on top, fake-live mode (no seeking,
 * no time, position kept at the end on completion), the position to start from (ms, 0 = start)
 * and a callback for each completion.
 */
class OKVideoInfo(val url: String) {
    var title: String? = null
    var fakeLiving: Boolean = false
    var startPosition: Long = 0L
    /**
     * When null, nothing is called on completion.
     */
    var onComplete: (() -> Unit)? = null
}
