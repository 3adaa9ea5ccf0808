package com.lorvavik.jx.lib.widget.dialog

/**
 * One shared instance for the process, so getOkayDialog always returns this object.
 */
private val OkayDialog: OkayDialogInterface = OkayDialogImpl()

fun getOkayDialog(): OkayDialogInterface {
    return OkayDialog
}
