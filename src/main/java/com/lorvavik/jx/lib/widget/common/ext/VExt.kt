/*
 * Adds a lambda-based shortcut for watching an EditText's text.
 */
package com.lorvavik.jx.lib.widget.common.ext

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

fun EditText.onTextChanged(block: (CharSequence) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
        override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            // Only the new text is forwarded, and a null sequence becomes an empty string; each
            // call adds another watcher rather than replacing one.
            block.invoke(charSequence ?: "")
        }

        override fun afterTextChanged(editable: Editable?) {}
    })
}
