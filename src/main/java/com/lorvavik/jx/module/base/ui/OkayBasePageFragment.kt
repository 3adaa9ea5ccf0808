/*
 * Base for fragments hosted in a ViewPager that turns onActivityCreated and setUserVisibleHint
 * into three callbacks: a preload once created, a lazy load on first visibility, and visibility
 * changes after that. Three flags carry the state: mCreated is set in onActivityCreated,
 * mFirstShowed is set once the lazy load has fired, and mFirstFixed records a visible hint that
 * came before creation so it can be replayed. A hint that comes too early is held back, and
 * checkFixed delivers the first-visible call right after the preload. Destroying the view or the
 * fragment resets every flag, so a new view gets the preload and the lazy load again.
 */
package com.lorvavik.jx.module.base.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.log.OkayLog

/**
 * fragment基类
 * 根据在viewPager中使用 onActivityCreated() 和 setUserVisibleHint() 调用时机不一样简单做优化处理
 * 约定以 setUserVisibleHint(true)设置可见 作为主要逻辑依据
 */
@SuppressLint("ValidFragment")
abstract class OkayBasePageFragment : OkayBaseFragment() {

    init {
        reset()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The lifecycle logic depends on setUserVisibleHint calls, which a ViewPager adapter
        // drives.
        if (container !is ViewPager) {
            throw IllegalArgumentException("必须结合ViewPager使用")
        }

        // With a null parent, the root's layout_ attributes are not resolved against the
        // container.
        return inflater.inflate(getContentViewLayoutId(), null) as ViewGroup
    }

    /**
     * 只是作为预加载，不能真正产生逻辑处理操作，因为页面还不可见，不能忽略是否可见处理操作
     *
     * Fragment的onActivityCreated()方法在Activity调用onCreate()方法之后调用.
     */
    final override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Guards the preload so it runs once per view; onDestroyView resets mCreated.
        if (!isCreated()) {
            /***
             * 这里已经运行到Created状态，表示onViewCreated()已被调用过，就不用再等待fix
             * 该状态不会在setUserVisibleHint()之前调用，所以不用额外处理
             */
            mCreated = true
            onCreatedPreloadForViewPager(savedInstanceState)
            val globalLogTag = OkayLog.globalLogTag
            if (U.isDebugAPK()) {
                Log.e(globalLogTag, javaClass.simpleName + "(" + getTitle() + "):onCreatedPreloadForViewPager(" + savedInstanceState + ")预加载")
            }
            // Example: setUserVisibleHint(true) arrives first and sets mFirstFixed to false, so
            // here the lazy load fires right after the preload.
            checkFixed()
        }
    }

    /**
     * 判断等待fix和判断是否需要懒加载处理
     */
    final override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Before creation the hint is dropped; only a true hint is remembered, through
        // mFirstFixed, for checkFixed to replay.
        if (needWaitFixed(isVisibleToUser)) {
            /***
             * 没fix前，不进行懒加载或onVisibleChangedForViewPager的处理，不处理这种情况
             * 1.等待fix是否可见，进行懒加载处理
             * 2.或等待fix时，先回来进行setUserVisibleHint(true)处理，而fix后，不进行懒加载，而只进行onVisibleChangedForViewPager处理
             */
            return
        }

        // 首次可见之后，进行可见变化处理
        if (isFirstShowed) {
            val globalLogTag = OkayLog.globalLogTag
            if (U.isDebugAPK()) {
                Log.e(globalLogTag, javaClass.simpleName + "(" + getTitle() + "):onVisibleChangedForViewPager( " +
                    isVisibleToUser +
                    " )")
            }
            // Once the page has been shown, every later hint is forwarded, repeated values
            // included.
            onVisibleChangedForViewPager(isVisibleToUser)
        } else if (isVisibleToUser) {
            // 首次可见进行懒加载处理
            checkAndNotifyFirstVisible()
        }
    }

    private fun reset() {
        mFirstShowed = false
        mFirstFixed = true
        mCreated = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the flags here makes a recreated view run the preload and the first-visible
        // lazy load again.
        reset()
    }

    override fun onDestroy() {
        super.onDestroy()
        reset()
    }

    /**
     * 已执行onActivityCreated标识
     */
    private var mCreated = false
    protected fun isCreated(): Boolean {
        return mCreated
    }

    /**
     * 首次可见标识
     */
    private var mFirstShowed = false
    protected val isFirstShowed: Boolean
        get() = mFirstShowed

    /**
     * 检查并通知首次可见
     */
    private fun checkAndNotifyFirstVisible() {
        if (!mFirstShowed) {
            mFirstShowed = true
            val globalLogTag = OkayLog.globalLogTag
            if (U.isDebugAPK()) {
                Log.e(globalLogTag, javaClass.simpleName + "(" + getTitle() + ") onFirstShowedLazyLoadForViewPager() 懒加载")
            }
            onFirstShowedLazyLoadForViewPager()
        }
    }

    /**
     * 是否需要等待fix
     */
    private fun needWaitFixed(isVisibleToUser: Boolean): Boolean {
        // Returns true for every hint before creation and false for every hint after it.
        return if (!isCreated()) {
            if (isVisibleToUser) {
                mFirstFixed = false
            }
            true
        } else false
    }

    /***
     * 等待fix标识(防止先于Created调用，只有在onViewCreated()已调用完成情况的setUserVisibleHint()才生效)
     *
     * onViewCreated() 比 onActivityCreate() 先调用
     * 1.前面判断了setUserVisibleHint()没有先于onActivityCreated()方法之前调用,
     * 2.这里判断已让onActivityCreated()方法已经被调用，所以这里就可以不用判断实际等待fixed的状态，即可直接用isCreate进行处理，因为onViewCreated()肯定是调用过了
     */
    private var mFirstFixed = true

    /**
     * 检查状态
     */
    private fun checkFixed() {
        if (!mFirstFixed) {
            mFirstFixed = true
            checkAndNotifyFirstVisible()
        }
    }

    /**
     * Counts as detached until onActivityCreated has run, as well as when the activity is missing
     * or finishing.
     */
    override val hasDetachedActivity: Boolean
        get() = !isCreated() || super.hasDetachedActivity

    /**
     * 设置页面资源
     */
    abstract fun getContentViewLayoutId(): Int

    /**
     * 获取标题
     */
    abstract fun getTitle(): String

    /**
     * 预加载处理，适合非耗时逻辑处理，如有耗时则重写[onFirstShowedLazyLoadForViewPager]
     */
    abstract fun onCreatedPreloadForViewPager(savedInstanceState: Bundle?)

    /**
     * 可见发生改变
     */
    abstract fun onVisibleChangedForViewPager(isVisible: Boolean)

    /**
     * 首次可见时处理数据 懒加载
     * 可处理耗时操作
     */
    abstract fun onFirstShowedLazyLoadForViewPager()
}
