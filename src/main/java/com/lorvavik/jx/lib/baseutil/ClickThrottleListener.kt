/*
 * Forwards a click only if interval ms have passed since the last one; every instance builds the
 * same key, so clicks on different views throttle each other.
 */
package com.lorvavik.jx.lib.baseutil

import android.view.View

/**
 * 防止view被连续点击，这里表示点击的响应间隔,
 * @param interval
 * @param listener
 */
class ClickThrottleListener(
  private val interval: Int,
  private val listener: (v: View) -> Unit
) : View.OnClickListener {
  override fun onClick(v: View) {
    CLICK_OBJ.runMinimumInterval(interval, "_C_L._") {
      listener(v)
    }
  }
}
