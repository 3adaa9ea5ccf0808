/*
 * Runs lazy loading for fragments hosted in a ViewPager by turning the create and visibility-hint
 * callbacks into three hooks: a preload once the activity is created, a lazy load on the first
 * visible show, and visibility changes after that. Three private flags hold the state, and reset
 * clears them on construction, on onDestroyView and on onDestroy. A visible hint that arrives
 * before onActivityCreated is saved by clearing mFirstFixed. onActivityCreated then replays that
 * hint as the first show, so the hooks still fire in the order preload, first show, changes.
 */
package com.lorvavik.phone.bridge.ui.base

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.viewpager.widget.ViewPager

abstract class OkayBasePageFragment : OkayBaseFragment() {

    @LayoutRes
    abstract fun getContentViewLayoutId(): Int
    abstract fun getTitle(): String
    /** 标志位，标志已经初始化完成。 */
    private var mCreated: Boolean = false

    /** 是否已被展示过一次。 */
    private var mFirstShowed: Boolean = false

    /** 是否第一次fixed */
    private var mFirstFixed: Boolean = true

    init {
        reset()
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A container that is null or is not a ViewPager throws, so this fragment only inflates
        // inside a pager.
        if (container !is ViewPager){
            throw IllegalArgumentException("必须结合ViewPager使用")
        }
        // With a null root, the view is not attached here and the XML root's layout params are not
        // resolved against a parent.
        return inflater.inflate(getContentViewLayoutId(),null) as ViewGroup
    }

    final override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Preload runs once per creation cycle; onDestroyView clears mCreated, so a recreated view
        // preloads again.
        if (!isCreated()) {
            mCreated = true
            onCreatedPreloadForViewPager(savedInstanceState)
            checkFixed()
        }
    }

    final override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // 等待并保存fixed状态
        if (needWaitFixed(isVisibleToUser)) {
            return
        }

        // After the first show, every hint, true or false, goes to onVisibleChangedForViewPager.
        // Before it, only a true hint counts and a false one is dropped.
        if (isFirstShowed()){
            onVisibleChangedForViewPager(isVisibleToUser)
        }else if (isVisibleToUser){
            // 检查fixed并触发fragment第一次展示事件
            checkAndNotifyFirstVisible()
        }

    }

    /**
     * 重置标志位
     */
    private fun reset() {
        mFirstShowed = false
        mFirstFixed = true
        mCreated = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        reset()
    }

    override fun onDestroy() {
        super.onDestroy()
        reset()
    }

    protected fun isCreated():Boolean{
        return mCreated
    }

    protected  fun isFirstShowed():Boolean{
        return mFirstShowed
    }
    /** 当fragment第一次展示且fixed时通知fragment */
    private fun checkAndNotifyFirstVisible() {
        if (!mFirstShowed) {
            // 当用户被展示第一次时才会用到
            mFirstShowed = true
            onFirstShowedLazyLoadForViewPager()
        }
    }

    /** 是否需要等待fixed */
    private fun needWaitFixed(isVisibleToUser: Boolean): Boolean {
        // 还未初始化
        if (!isCreated()) {
            // 保存fixed
            if (isVisibleToUser) {
                // The false value tells checkFixed that a visible hint came in early.
                mFirstFixed = false
            }
            // 让fragment保持不可见事件，等待初始化完成
            return true
        }
        return false
    }

    /** 检查fixed */
    private fun checkFixed() {
        // Example: a visible hint arrives, then onActivityCreated runs; the order is preload
        // first, then onFirstShowedLazyLoadForViewPager.
        if (!mFirstFixed) {
            // 如果取消过fixed，这里恢复一下
            mFirstFixed = true
            // 检查fixed并触发fragment第一次展示事件
            checkAndNotifyFirstVisible()
        }
    }

    abstract fun onCreatedPreloadForViewPager(savedInstanceState: Bundle?)

    abstract fun onFirstShowedLazyLoadForViewPager()

    abstract fun onVisibleChangedForViewPager(isVisible: Boolean)

    /**
     * Also reports detached until onActivityCreated has run, and again after the view or the
     * fragment is destroyed.
     */
    public override val hasDetachedActivity: Boolean
        get() = !mCreated || super.hasDetachedActivity
}
