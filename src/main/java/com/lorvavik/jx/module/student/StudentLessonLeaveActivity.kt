/*
 * Shows the lesson leave screen: on creation it inflates its layout and then sets up the title
 * bar, so setContentView must run before initTitleLayout looks up the title view.
 */
package com.lorvavik.jx.module.student

import android.os.Bundle
import com.lorvavik.jx.lib.widget.common.OKTitleLayout
import com.lorvavik.jx.lib.widget.popwindow.OKPopupWindow
import com.lorvavik.jx.module.base.ui.OkayBaseActivity

/**
 * 排课缺席页面
 */
class StudentLessonLeaveActivity : OkayBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lessonleave_activity)
        initTitleLayout()
    }

    fun initTitleLayout() {
        findViewById<OKTitleLayout>(R.id.titleLayout).changeUI { titleLayout ->
            titleLayout.showBackArrow = true
            // The back arrow only finishes this activity, returning to the screen beneath it.
            titleLayout.backArrowPressed = {
                finish()
            }
        }
    }

    var popupWindow: OKPopupWindow.CommonOnePopupWindow? = null
}
