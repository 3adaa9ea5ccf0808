package com.lorvavik.jx.module.base.modules

import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.widget.screen.PxScaleCore

/**
 * The screen scales of lib.widget's px adaptation (also used by the OCR camera's layouts) are
 * measured once from the display.
 */
internal object WidgetInitializer {
    init {
        // Measured once per process. Later display changes are not read again here.
        PxScaleCore.init(GlobalApplication.getApplication())
    }
}
