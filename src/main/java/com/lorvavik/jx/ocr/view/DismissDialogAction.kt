/*
 * Function object that dismisses whatever dialog it is invoked with.
 */
package com.lorvavik.jx.ocr.view

import android.app.Dialog

internal object DismissDialogAction : (Dialog) -> Unit {

    override fun invoke(dialog: Dialog) {
        dialog.dismiss()
    }
}
