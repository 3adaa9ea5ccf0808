/*
 * Shared click listener that ignores every click and holds no state.
 */
package com.lorvavik.jx.ocr.view

import android.view.View

internal object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
