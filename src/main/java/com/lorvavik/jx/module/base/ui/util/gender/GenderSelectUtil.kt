/*
 * Shows a two-option gender popup and reports the pick to a callback: ot_male sends 1, ot_formale
 * sends 2, and then the popup closes. All state lives in this singleton and is shared between
 * calls. The popup and its views are built on first show, and dismissal clears the popup so the
 * next show inflates a fresh one for the given activity.
 */
package com.lorvavik.jx.module.base.ui.util.gender

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.lorvavik.jx.lib.widget.popwindow.OKPopupWindow
import com.lorvavik.jx.lib.widget.skin.OKTextView
import com.lorvavik.jx.module.base.R
import java.lang.ref.WeakReference

object GenderSelectUtil {

    private var gender: Int = 0

    private var popupWindow: OKPopupWindow.CommonOnePopupWindow? = null

    private var male: OKTextView? = null

    private var formale: OKTextView? = null

    private var callback: GenderSelectCallback? = null

    fun showGenderPopupWindow(
        activity: Activity,
        genderCallback: GenderSelectCallback
    ) {
        if (popupWindow == null) {
            popupWindow = OKPopupWindow.CommonOnePopupWindow(
                WeakReference(activity),
                initLogoutView(activity)
            )
        }
        // This is replaced on every call, and the click handlers read it at click time, so the
        // latest caller receives the pick.
        callback = genderCallback
        popupWindow?.setOnDismissListener {
            if (popupWindow != null) {
                popupWindow?.onDismiss()
                // Clearing the field makes the next call rebuild the popup instead of reusing one
                // tied to an earlier activity.
                popupWindow = null
            }
        }
        popupWindow?.show()
    }

    private fun initLogoutView(activity: Activity): View {
        val layoutInflater: LayoutInflater =
            activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater.inflate(R.layout.gender_select_popwindow_layout, null)
        male = view.findViewById(R.id.ot_male)
        male?.setOnClickListener {
            gender = 1
            callback?.selectGender(gender)
            popupWindow?.dismiss()
        }

        formale = view.findViewById(R.id.ot_formale)
        formale?.setOnClickListener {
            gender = 2
            callback?.selectGender(gender)
            popupWindow?.dismiss()
        }

        return view
    }

    interface GenderSelectCallback {
        fun selectGender(gender: Int)
    }
}
