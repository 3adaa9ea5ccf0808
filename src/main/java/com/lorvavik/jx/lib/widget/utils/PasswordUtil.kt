/*
 * Sets an EditText to the text password input type, then uses showText to choose between showing
 * characters as typed and masking them.
 */
package com.lorvavik.jx.lib.widget.utils

import android.text.InputType
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.EditText

fun setPasswordType(edit: EditText, showText: Boolean) = with(edit) {
    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

    if (showText) {
        transformationMethod = HideReturnsTransformationMethod.getInstance()
    } else {
        transformationMethod = PasswordTransformationMethod.getInstance()
    }
}
