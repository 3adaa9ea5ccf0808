/*
 * Lists camera states: initial, opening, opened, paused after opening, and two picture-taking
 * stages.
 */
package com.lorvavik.jx.ocr.view

enum class State {
    INIT,
    OPENING,
    OPENED,
    OPENED_PAUSE,
    TAKE_PICTURE_WAIT,
    TAKE_PICTURE
}
