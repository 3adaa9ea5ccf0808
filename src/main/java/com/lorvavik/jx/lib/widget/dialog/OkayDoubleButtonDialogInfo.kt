/*
 * Holds the texts, click callbacks and view hooks for the two-button dialogs that OkayDialogImpl
 * passes to RemindDialog. Texts start empty, and every callback, hook and the span list start
 * null. Each member can be reached both as a Kotlin property and through explicit get/set methods
 * that read and write the same field.
 */
package com.lorvavik.jx.lib.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import com.lorvavik.jx.lib.widget.textspan.TextSpanEntity

/**
 * All callbacks and the span list start as null, meaning unset. Callers use both the property form
 * (`onLeftClick = ...`) and the accessors below, so the properties keep other JVM names.
 */
class OkayDoubleButtonDialogInfo(activity: Activity) : OkayDialogInfo(activity) {
    /**
     * Texts default to empty, and nothing in this class checks that they are set before a dialog
     * is shown.
     */
    var title: String = ""
    var content: CharSequence = ""
    var buttonTextLeft: String = ""
    var buttonTextRight: String = ""
    /**
     * Private fields, reachable only through the get/set methods below.
     */
    private var titleViewOffer: ((TextView) -> Unit)? = null
    private var contentTextViewOffer: ((TextView) -> Unit)? = null
    /**
     * Without JvmName the generated getter would be getTextSpans, the same JVM signature as the
     * explicit method below, and the class would not compile.
     */
    @get:JvmName("textSpans") @set:JvmName("textSpans") var textSpans: List<TextSpanEntity>? = null
    @get:JvmName("onLeftClick") @set:JvmName("onLeftClick") var onLeftClick: ((Dialog) -> Unit)? = null
    @get:JvmName("onRightClick") @set:JvmName("onRightClick") var onRightClick: ((Dialog) -> Unit)? = null
    private var buttonLeftOffer: ((TextView) -> Unit)? = null
    private var buttonRightOffer: ((TextView) -> Unit)? = null
    /**
     * Takes a String rather than the Dialog, unlike the two button callbacks.
     */
    @get:JvmName("onSpanTextClick") @set:JvmName("onSpanTextClick") var onSpanTextClick: ((String) -> Unit)? = null


    fun getTitleViewOffer(): ((TextView) -> Unit)? {
        return titleViewOffer
    }

    fun setTitleViewOffer(titleViewOffer: ((TextView) -> Unit)?) {
        this.titleViewOffer = titleViewOffer
    }

    fun getContentTextViewOffer(): ((TextView) -> Unit)? {
        return contentTextViewOffer
    }

    fun setContentTextViewOffer(contentTextViewOffer: ((TextView) -> Unit)?) {
        this.contentTextViewOffer = contentTextViewOffer
    }

    fun getTextSpans(): List<TextSpanEntity>? {
        return textSpans
    }

    fun setTextSpans(textSpans: List<TextSpanEntity>?) {
        this.textSpans = textSpans
    }

    /**
     * Returns the same field the onLeftClick property uses, so a value set either way is seen by
     * both.
     */
    fun getOnLeftClick():((Dialog)->Unit)?{
        return onLeftClick
    }

    fun setOnLeftClick(onLeftClick: ((Dialog)->Unit)?) {
        this.onLeftClick = onLeftClick
    }

    fun getOnRightClick():((Dialog)->Unit)?{
        return onRightClick
    }

    fun setOnRightClick(onRightClick: ((Dialog)->Unit)?) {
        this.onRightClick = onRightClick
    }

    fun getButtonLeftOffer():((TextView)->Unit)?{
        return buttonLeftOffer
    }

    fun setButtonLeftOffer(buttonLeftOffer: ((TextView)->Unit)?) {
        this.buttonLeftOffer = buttonLeftOffer
    }

    fun getButtonRightOffer():((TextView)->Unit)?{
        return buttonRightOffer
    }

    fun setButtonRightOffer(buttonRightOffer: ((TextView)->Unit)?) {
        this.buttonRightOffer = buttonRightOffer
    }

    fun getOnSpanTextClick():((String)->Unit)?{
        return onSpanTextClick
    }

    /**
     * Replaces any earlier callback, and passing null clears it.
     */
    fun setOnSpanTextClick(onSpanTextClick: ((String)->Unit)?) {
        this.onSpanTextClick = onSpanTextClick
    }


}
