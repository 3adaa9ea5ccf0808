/*
 * Base for dialog fragments that inflate their own view and show it in a full-screen dialog with a
 * transparent background and dim level mDimAmount. onActivityCreated attaches the view as dialog
 * content and sets the owner activity. Then initWindow sizes the window and installs this as key
 * listener. Back then goes to onBackPress, which dismisses only while isCancle is true and always
 * consumes the key. show first dismisses any dialog under the same class-name tag.
 */
package com.lorvavik.phone.im.ui.dialog

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

abstract class BaseDialogFragment : DialogFragment(), DialogInterface.OnKeyListener {
    open val onBackPress: () -> Boolean = {
        if (isCancle) dismiss()
        true
    }
    protected var mDimAmount = 0.0f
    var isCancle = true
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Back returns onBackPress's result. Other keys return false, leaving them to the dialog.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            //得到DialogFragment的onBackPressed（）函数
            onBackPress()
        } else false
    }

    fun show(manager: FragmentManager?) {
        try {
            (manager?.findFragmentByTag(this@BaseDialogFragment::class.java.name) as? DialogFragment)?.dismiss()
            manager?.apply {
                super.show(this, this@BaseDialogFragment::class.java.name)
            }
        } catch (e: IllegalStateException) {
        }
    }

    private fun initWindow() {
        dialog?.apply {
            window?.apply {
                setBackgroundDrawable(ColorDrawable(0))
                attributes?.apply {
                    dimAmount = mDimAmount
                    // -1 is MATCH_PARENT in both directions, so the dialog fills the screen.
                    width = -1
                    height = -1
                    window!!.attributes = this
                }
            }
            setOnKeyListener(this@BaseDialogFragment)
        }
    }

    /**
     * Uses the fragment's own view as the dialog content and attaches the owner activity.
     * */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // With showsDialog false the superclass returns early and skips its own dialog setup. The
        // content view and owner activity are then attached below instead.
        if (showsDialog) {
            showsDialog = false
        }
        super.onActivityCreated(savedInstanceState)
        showsDialog = true
        view?.let { contentView ->
            dialog?.apply {
                setContentView(contentView)
            }
        }
        activity?.apply {
            dialog?.setOwnerActivity(this)
        }
        initWindow()
    }
}
