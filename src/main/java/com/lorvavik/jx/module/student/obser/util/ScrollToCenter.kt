package com.lorvavik.jx.module.student.obser.util

import android.view.View
import android.widget.HorizontalScrollView

/**
 * <pre>
 *     desc   : 横向scrollView点击到某个view时自动将这个view滚动到中间位置,
 *
 * </pre>
 */
fun HorizontalScrollView.scrollToCenter(child: View) {
    //通过计算child的位置以及自身的宽度计算出滚动值
    val scroll = (child.left - scrollX - width / 2 + child.width / 2)
    //为了更流畅，我们这里使用smoothScrollBy方法，默认的scrollTo会比较突兀
    smoothScrollBy(scroll, 0)
}
