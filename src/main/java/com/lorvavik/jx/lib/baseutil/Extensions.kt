/*
 * Kotlin extensions for animators, dialogs, LiveData, views and RecyclerView scrolling. Each
 * scroll helper adds a new listener and keeps no handle to remove it, so calling one twice on the
 * same list doubles its callbacks. The percent and alpha helpers both use ScrollPercentListener,
 * which keeps a running vertical total and resets it at the top. runMinimumInterval and
 * clearMinimumInterval build the same key from the receiver's hashCode and outKey, so they act on
 * one timer only when given matching arguments.
 */
package com.lorvavik.jx.lib.baseutil

import android.animation.ValueAnimator
import android.app.Dialog
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.removeKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import java.util.concurrent.atomic.AtomicInteger

/**
 * Shared receiver for click throttling; its hashCode is part of the key, so this one constant
 * gives every listener the same key.
 */
const val CLICK_OBJ: String = "_x-X_x-X-x-X-xx_x-XX_x_"

/**
 * Listeners are removed before cancel so that cancelling fires no onAnimationCancel or
 * onAnimationEnd callbacks; a null animator is a no-op.
 */
fun ValueAnimator?.cancel2() {
  this?.removeAllUpdateListeners()
  this?.removeAllListeners()
  this?.cancel()
}

fun Dialog.dismiss2() {
  // Any exception thrown by dismiss is caught and discarded.
  runCatching {
    dismiss()
  }
}

fun Dialog.cancel2() {
  runCatching {
    cancel()
  }
}
/**
 * 不冲突 复数 LiveData.setValue、LiveData.postValue 的api
 * 如果在主线程，调用 setValue
 * 如果不在主线程，调用 postValue
 */
fun <T> MutableLiveData<T>.changeValue(t: T) {
  // Sets the value directly when the check on U passes and posts it otherwise; a posted value is
  // applied later, so a read straight after may still return the old value.
  if (U.isInMainThread()) value = t
  else postValue(t)
}

/**
 * 开启监听列表向上向左滑动的状态
 */
fun RecyclerView.listenSlidingStateUp(block: () -> Unit): RecyclerView {
  addOnScrollListener(object : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
      // Horizontal movement is checked first, so a diagonal scroll calls block once; it runs on
      // every scroll frame, not once per gesture.
      if (dx > 0) {
        block()
      } else if (dy > 0) {
        block()
      }
    }
  })
  return this
}

/**
 * 开启监听列表向下向右滑动的状态
 */
fun RecyclerView.listenSlidingStateDown(block: () -> Unit): RecyclerView {
  addOnScrollListener(object : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
      // Same as listenSlidingStateUp, but for negative deltas.
      if (dx < 0) {
        block()
      } else if (dy < 0) {
        block()
      }
    }
  })
  return this
}

/**
 * 判断列表是否在顶部
 */
fun RecyclerView.atTop(isVerticalLayout: Boolean = true): Boolean =
  if (isVerticalLayout) !canScrollVertically(-1)
  else !canScrollHorizontally(-1)

/**
 * 判断列表是否在底部
 */
fun RecyclerView.atBottom(isVerticalLayout: Boolean = true): Boolean =
  if (isVerticalLayout) !canScrollVertically(1)
  else !canScrollHorizontally(1)

/**
 * 监听列表滚动，每次滚动时回调最后一个可见子View的position距离条目总数的差值
 */
fun RecyclerView.listenLastChildViewPosition(block: (Int) -> Unit): RecyclerView {
  addOnScrollListener(object : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
      // Takes the last child in layout order; with 20 items and that child at adapter position 17,
      // block receives 3.
      getChildAt(childCount - 1)?.let {
        val last = getChildAdapterPosition(it)
        // A child with no adapter position (-1) is skipped.
        if (last > -1) block(adapter!!.itemCount - last)
      }
    }
  })
  return this
}

fun RecyclerView.listenScrollPercentBy(fullPercentValue: Int, block: (Float) -> Unit) {
  //竖直方向上的滑动总距离
  val innerScrollTotalDY = AtomicInteger(0)
  // Each call gets its own counter; with fullPercentValue 400, a total of 100 gives 0.25 and a
  // total of 600 is capped at 1.
  addOnScrollListener(ScrollPercentListener(this, innerScrollTotalDY) {
    /*
     * 计算出来的最大偏移量可能是一个很大的值，需要根据实际业务除以一个合适的值，
     * 让偏移量在可接受的范围
     */
    val percent = (it / fullPercentValue.toFloat()).let { p ->
      if (p > 1) 1F else p
    }
    block(percent)
  })
}

/**
 * Starts every view at alpha 0 and fades it in with scrolling: with fullDistance 400, a total of
 * 200 gives alpha 0.5, and 400 or more gives 1.
 */
fun RecyclerView.bindViewAlphaOnScroll(
  views: Array<View>,
  fullDistance: Int,
  block: ((Float) -> Unit)? = null
) {
  //初始化
  views.forEach { it.alpha = 0F }
  //竖直方向上的滑动总距离
  val innerScrollTotalDY = AtomicInteger(0)
  addOnScrollListener(ScrollPercentListener(this, innerScrollTotalDY) {
    /*
     * 计算出来的最大偏移量可能是一个很大的值，需要根据实际业务除以一个合适的值，
     * 让偏移量在可接受的范围
     */
    val offset = it.toFloat()
    //定义实时percent，也可以根据需求定义为非实时的变化值
    var percent = offset / fullDistance.toFloat()

    percent = if (percent > 1) 1F else percent
    views.forEach { view ->
      view.alpha = percent
    }
    // block receives the same capped value after the views are updated.
    block?.invoke(percent)
  })
}

fun RecyclerView.listenScrollY(block: (dy: Int) -> Unit) {
  // Running total captured by this listener only; it is separate from any ScrollPercentListener
  // counter.
  var y = 0
  addOnScrollListener(object : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
      // Resets only on a scroll-state change while at the vertical top; otherwise y keeps summing
      // dy and can go negative.
      if (atTop()) {
        y = 0
        block(0)
      }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
      y += dy
      block(y)
    }
  })
}

/**
 * 在最小的时间间隔内只可以执行一次
 * @param interval 最小时间间隔
 * @param outKey 自定义Key 用来手动取消最小时间间隔 [clearMinimumInterval]
 */
inline fun Any.runMinimumInterval(interval: Int, outKey: String? = null, block: () -> Unit) {
  // The key joins the receiver's hashCode with outKey or a fixed default suffix, so receivers with
  // equal hashes and the same outKey share one timer.
  val s = "${hashCode()}_${outKey ?: "__Yt8k_O9s8dF989sD_YU6d8fU"}"
  // A missing value, or one that is not a Long, counts as 0, so a first call runs.
  val l: Long = (getKeyValue(s) as? Long) ?: 0L
  val t1 = System.currentTimeMillis()
  // The comparison is strict: with interval 500 and the last run at 1000, a call at 1500 is
  // skipped and one at 1501 runs.
  if (t1 - l > interval) {
    block()
    // The timestamp is stored after block, so if block throws, no window starts and the next call
    // runs again.
    setKeyValue(s, t1)
  }
}

/**
 * 清理手动设置的最小时间间隔
 * [runMinimumInterval]
 */
fun Any.clearMinimumInterval(outKey: String? = null) {
  // Must rebuild the exact key used by runMinimumInterval, so pass the same receiver and outKey;
  // the next run is then not throttled.
  val s = "${hashCode()}_${outKey ?: "__Yt8k_O9s8dF989sD_YU6d8fU"}"
  removeKeyValue(s)
}

/** The owner-first form of [clearMinimumInterval]. */
@JvmName("clearMinimumIntervalOf")
fun clearMinimumInterval(owner: Any, outKey: String?) = owner.clearMinimumInterval(outKey)

/**
 * When attach is true, LayoutInflater returns this parent rather than the inflated view; when it
 * is false, the parent only supplies layout params.
 */
fun ViewGroup.inflateView(@LayoutRes res: Int, attach: Boolean = false): View {
  return LayoutInflater.from(context).inflate(res, this, attach)
}

/**
 * View在父容器中扩大手势触发区域
 * @param size（扩大尺寸）
 */
fun View.expandTouchArea(size: Int) {
  val view = this
  val parentView = parent as? View
  // Posted so the hit rect is read after layout, and a view without a View parent is left
  // unchanged; the parent holds a single touchDelegate, so expanding a sibling later replaces this
  // one.
  parentView?.post {
    val rect = Rect()
    getHitRect(rect)
    // Each side grows by size: a 40 by 40 view with size 10 gets a 60 by 60 touch area.
    rect.top -= size
    rect.bottom += size
    rect.left -= size
    rect.right += size
    //为view的父view设置触摸代理
    parentView.touchDelegate = TouchDelegate(rect, view)
  }
}
