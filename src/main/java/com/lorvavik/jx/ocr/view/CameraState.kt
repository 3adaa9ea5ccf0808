package com.lorvavik.jx.ocr.view

/**
 * States of OcrCameraActivity's camera, from closed through opening, opened, paused and taking a
 * picture (the same set as State of the older camera, with CLOSED for INIT).
 */
enum class CameraState {
    /**
     * The state before opening and after closing.
     */
    CLOSED,
    OPENING,
    OPENED,
    OPENED_PAUSE,
    TAKE_PICTURE_WAIT,
    TAKE_PICTURE
}
