/*
 * Docks an OcrClapResultCollapseView at the bottom of a given FrameLayout and forwards state, id
 * and failure updates to it. The From value decides the wait tip, the load-error handling and the
 * retake button. attach must run first, because every method except detach and clear reads
 * resultView, and only attach sets it.
 */
package com.lorvavik.jx.ocr.util

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lorvavik.jx.ocr.model.bean.ClapDetailData
import com.lorvavik.jx.ocr.widget.OcrClapResultCollapseView

class OcrClapResultCollapseViewHelper(private val from: From) {

    private lateinit var rootView: FrameLayout
    private lateinit var resultView: OcrClapResultCollapseView
    /**
     * Kept so that a view built by a later attach starts with the last id from updateIds; it is
     * null until updateIds is called.
     */
    private var picId: Long? = null

    fun attach(root: FrameLayout) {
        rootView = root
        val context = rootView.context

        val view = OcrClapResultCollapseView(context)
        view.updateIds(picId)
        // Both sources get the same wait tip; only CAMERA ignores load errors.
        when (from) {
            From.CAMERA -> {
                view.setWaitTip("诊断结果需要一段时间哦～\n你可以先行离开返回首页学习")
                view.setIgnoreLoadError(true)
            }
            From.RECORD_DETAIL -> {
                view.setWaitTip("诊断结果需要一段时间哦～\n你可以先行离开返回首页学习")
                view.setIgnoreLoadError(false)
            }
            else -> {

            }
        }
        resultView = view

        // Full width and content height, pinned to the root's bottom edge.
        val param = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM
        )
        rootView.addView(resultView, param)
    }

    fun onRetake(block: () -> Unit) {
        resultView.setOnRetakeClickListener(View.OnClickListener { block() })
    }

    fun updateFailReason(failReason: String?) {
        resultView.updateFailReason(failReason)
    }

    fun updateIds(picId: Long?) {
        this.picId = picId
        resultView.updateIds(picId)
    }

    /**
     * 切换状态
     */
    @SuppressLint("SetTextI18n")
    fun showOf(state: OcrClapResultCollapseView.State, isCollapse: Boolean? = null) {
        resultView.showOf(state)
        when (from) {
            From.CAMERA -> {
                // The camera flow passes true plus whether the state is WAIT; record detail passes
                // false twice.
                resultView.showRetake(true,  state == OcrClapResultCollapseView.State.WAIT)
            }
            From.RECORD_DETAIL -> {
                resultView.showRetake(false, false)
            }
            else -> {
            }
        }

        // Null leaves the footer unchanged.
        if (isCollapse != null) {
            resultView.collapseFooter(isCollapse, false)
        }
    }

    /**
     * Unlike showOf, this leaves the retake button settings untouched.
     */
    fun updateDataAndShowOf(state: OcrClapResultCollapseView.State, isCollapse: Boolean? = null) {
        resultView.updateDataAndShowOf(state)

        if (isCollapse != null) {
            resultView.collapseFooter(isCollapse, false)
        }
    }

    fun detach() {
        // Lets detach run before attach without throwing.
        if (::rootView.isInitialized) {
            rootView.removeView(resultView)
        }
    }

    fun clear() {
        if (::rootView.isInitialized) {
            resultView.clear()
        }
    }

    fun tryShowSuccessData(data: ClapDetailData) {
        resultView.tryShowSuccessData(data)
    }

    enum class From {
        CAMERA,
        RECORD_DETAIL
    }
}
