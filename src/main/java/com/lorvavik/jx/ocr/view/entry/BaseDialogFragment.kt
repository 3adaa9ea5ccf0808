/*
 * Provides a base for full-screen dialog fragments. show() first dismisses any fragment registered
 * under the same class-name tag. onActivityCreated attaches the content view and owner activity
 * itself, then initWindow makes the window transparent, match-parent in both directions and dimmed
 * by mDimAmount. It also routes key events to onKey, where back runs onBackPress.
 */
package com.lorvavik.jx.ocr.view.entry

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

abstract class BaseDialogFragment : DialogFragment(), DialogInterface.OnKeyListener {

    /**
     * This is copied into the window's dimAmount in initWindow, so subclasses must set it before
     * onActivityCreated. The default 0 means nothing behind the dialog is dimmed.
     */
    protected var mDimAmount: Float = 0f

    var isCancle = true

    /**
     * Back is consumed even when isCancle is false, so the dialog then stays open and default back
     * handling never runs.
     */
    open val onBackPress = {
        if (isCancle){
            dismiss()
        }
        true
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPress.invoke()
        } else false
    }

    /**
     * The class-name tag allows one instance per class. A null manager does nothing, and an
     * IllegalStateException is swallowed, leaving the dialog unshown.
     */
    fun show(manager: FragmentManager?) {
        try {
            val prevTF = manager?.findFragmentByTag(this.javaClass.name)
            (prevTF as? DialogFragment)?.dismiss()
            manager?.let {
                super.show(it, this.javaClass.name)
            }

        } catch (e: IllegalStateException) {
        }
    }

    private fun initWindow() {
        val window = dialog?.window
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            //设置dialog的属性
            val attributes = window.attributes
            attributes?.run {
                dimAmount = mDimAmount
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
                window.attributes = this
            }
        }
        dialog?.setOnKeyListener(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // showsDialog is false only during the super call, so the base class skips its dialog
        // setup there. The content view and owner activity are attached below instead.
        if (showsDialog) {
            showsDialog = false
        }

        super.onActivityCreated(savedInstanceState)
        showsDialog = true

        view?.let{
            val dialog = dialog
            dialog?.setContentView(it)
        }

        activity?.let {
            val dialog = dialog
            dialog?.setOwnerActivity(it)
        }

        // This runs after the content view is set, so the window attributes apply to the attached
        // dialog.
        initWindow()
    }
}
