/*
 * Keeps a running vertical scroll total in the given AtomicInteger and passes it to callback after
 * each scroll. Whenever rv cannot scroll up, the total is reset to 0, so callers see 0 at the top.
 * State changes report only in that case.
 */
package com.lorvavik.jx.lib.baseutil

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.atomic.AtomicInteger

/**
 * @param innerScrollTotalDY 滚动的距离
 * @param callback           滚动距离回调
 */
class ScrollPercentListener constructor(
  //用于计算的RecyclerView
  private val rv: RecyclerView,
  //竖直方向上的滑动总距离
  private val innerScrollTotalDY: AtomicInteger,
  //用于计算的回调
  private val callback: (Int) -> Unit
) : RecyclerView.OnScrollListener() {

  override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
    if (!ViewCompat.canScrollVertically(rv, -1)) {
      //到达顶部，重置最新滚动总距离为0
      innerScrollTotalDY.set(0)
      //初始化即通知，防止出现初始化不正确问题
      callback(innerScrollTotalDY.get())
    }
  }

  override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
    if (!ViewCompat.canScrollVertically(rv, -1)) {
      innerScrollTotalDY.set(0)
      callback(innerScrollTotalDY.get())
    } else {
      // dy is negative when scrolling up, so the total falls back toward 0.
      innerScrollTotalDY.set(innerScrollTotalDY.get() + dy)
      callback(innerScrollTotalDY.get())
    }
  }
}
