/*
 * Animator teardown that removes listeners so cancel fires no callbacks, plus rounded dp-to-pixel
 * conversion.
 */
package com.lorvavik.phone.bridge.internal

import android.animation.ValueAnimator
import android.content.Context

fun ValueAnimator?.cancel2(){
    this?.removeAllUpdateListeners()
    this?.removeAllListeners()
    this?.cancel()
}

fun Context.dp2px(dp: Int): Int {
    val density = resources.displayMetrics.density
    // 3dp at density 1.5 gives 4.5 + .5, which truncates to 5.
    return ((dp * density) + .5f).toInt()
}
