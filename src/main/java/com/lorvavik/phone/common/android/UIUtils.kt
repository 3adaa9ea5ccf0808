package com.lorvavik.phone.common.android

import com.lorvavik.jx.lib.baseutil.U

/**
 * Size helpers for the IM screens.
 */
object UIUtils {

    /** dp to px on the application's display density, rounded to the nearest pixel. */
    fun getDp(dp: Int): Int = U.dp2px(dp)
}
