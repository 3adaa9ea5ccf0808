package com.lorvavik.jx.lib.widget.dialog

/**
 * One shared instance for the process, so getOkayDialog always returns this object.
 */
private val OkayDialog: OkayDialogInterface = OkayDialogImpl()

fun getOkayDialog(): OkayDialogInterface {
    return OkayDialog
}

/** The same instance, for the Kotlin callers that read it as a value. */
@get:JvmName("okayDialog")
val okayDialog: OkayDialogInterface get() = OkayDialog
