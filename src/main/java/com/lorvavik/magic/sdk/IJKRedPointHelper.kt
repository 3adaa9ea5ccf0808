/*
 * Declares an unread red-point counter that can be incremented, cleared, read through
 * redPointCount, and observed as an Int either bound to a lifecycle or forever.
 */
package com.lorvavik.magic.sdk

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

interface IJKRedPointHelper {

    val redPointCount: Int

    /**
     * 新增一个未读批改红点
     */
    fun appendRedPoint()

    /**
     * 清空所有未读红点
     */
    fun clearRedPoint()

    fun observe(owner: LifecycleOwner, observer: Observer<Int>)

    fun observeForever(observer: Observer<Int>)
}
