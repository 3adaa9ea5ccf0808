package com.lorvavik.jx.lib.baseutil.ext

import android.app.Activity
import android.graphics.Rect
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.lorvavik.jx.lib.baseutil.U
import java.lang.ref.WeakReference

/** <Activity, Boolean> 记录容器, 记录 activity 中 键盘出现的情况 */
private val keyBoardIsShowingRecorder by lazy { HashMap<WeakReference<Activity>, Boolean>() }

/** 记录容器中 查找 指定的 activity, 找到则返回 true, 没找到或者找到了但是键盘没显示, 均返回 false, */
private fun queryKeyBoardIsShowing(activity: Activity):Boolean {
    // Linear scan because callers hold only the Activity, not the WeakReference key; entries whose
    // activity was collected are skipped but never removed.
    val entries = keyBoardIsShowingRecorder.entries
    for (mutableEntry in entries){
        val key = mutableEntry.key
        if (key?.get() == activity){
            return mutableEntry.value == true
        }
    }
    return false
}

/** 记录容器中 查找 指定的 activity, 找到则返回 true, 没找到或者找到了但是键盘没显示, 均返回 false, */
private fun queryKeyBoardIsShowing(key:WeakReference<Activity>):Boolean {
    // WeakReference uses identity equality, so this lookup only hits with the same reference
    // instance stored at registration.
    return keyBoardIsShowingRecorder[key] == true
}

/** 记录容器中 查找 指定的 activity, 找到(已注册)则返回 true, 没找到返回 false */
private fun queryKeyBoardListenerIsRegistered(activity: Activity):Boolean {
    val entries = keyBoardIsShowingRecorder.entries
    for (mutableEntry in entries){
        val key = mutableEntry.key
        if (key?.get() == activity){
            return true
        }
    }
    return false
}

/** 当前键盘是否显示 */
val Activity.keyBoardIsShowing:Boolean
    @JvmName("keyBoardIsShowing")
    get() {
        return queryKeyBoardIsShowing(this)
    }

fun getKeyBoardIsShowing(activity: Activity): Boolean = activity.keyBoardIsShowing


//键盘显示监听 -- 注册
fun Activity.registerKeyBoardListener(listener:(keyBoardIsShowing:Boolean, keyBoardHeight:Int)->Unit ){
    // One listener per activity: a second call returns early and its listener is never invoked.
    if (queryKeyBoardListenerIsRegistered(this)){
        return
    }
    val activityWeakReference = WeakReference(this)
    //1. --注册了
    keyBoardIsShowingRecorder[activityWeakReference] = false
    //记录 内容根布局
    val activityRootView = this.findViewById<ViewGroup>(android.R.id.content)
    //记录系统 状态的高度
    val systemStatusBarHeight = U.getStatusBarHeight()
    // Shared by the runnable and the layout listener; both run on the main thread, so reuse does
    // not race.
    val r = Rect()
    val runnable = object :Runnable{
        override fun run() {
            // Reads state again when it runs, so the listener gets the last recorded state after
            // 50 ms, not the state at post time.
            val rootViewHeight = activityRootView.rootView.height //rootViewHeight  包含 toobar, 状态栏, 和软键盘 的高度, 获取不稳定,根据情况偶尔不是最大的高度
            activityRootView.getWindowVisibleDisplayFrame(r)//r 高度为 可见区域的 高度, 除去了 状态栏, toolbar.  可见区域中 包含了 键盘的高度
            // Height passed is rootViewHeight minus visible frame height, e.g. 2000 - 1200 = 800
            // with the keyboard up, or about the status bar height when it is down.
            listener(queryKeyBoardIsShowing(activityWeakReference), rootViewHeight - (r.bottom - r.top))
        }
    }
    //注册界面变化的监听
    activityRootView.viewTreeObserver.addOnGlobalLayoutListener(
        object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                //activity 被销毁或正在结束时不处理
                if(this@registerKeyBoardListener.isDestroyed || this@registerKeyBoardListener.isFinishing){
                    return
                }
                activityRootView.getWindowVisibleDisplayFrame(r)
                val rootViewHeight = activityRootView.rootView.height //rootViewHeight  包含 toobar, 状态栏, 和软键盘 的高度, 获取不稳定,根据情况偶尔不是最大的高度
                // The status bar height is the threshold: a gap no larger than it counts as no
                // keyboard.
                if (rootViewHeight - (r.bottom - r.top) > systemStatusBarHeight){ //键盘弹出了
                    //如果是上次是弹出的, 无需处理
                    if (queryKeyBoardIsShowing(activityWeakReference) == true){
                        // Only state changes are reported; repeated layouts with the keyboard up
                        // do nothing.
                        return
                    }
                    //标记为 开启状态
                    keyBoardIsShowingRecorder[activityWeakReference] = true

                    //删除 上次提交的 延时
                    activityRootView.removeCallbacks(runnable)
                    // Cancelling then reposting collapses rapid toggles into one callback 50 ms
                    // after the last change.
                    activityRootView.postDelayed(runnable,50)
                }else{//键盘收起
                    //如果 上次已经是收起状态了   无需处理
                    if (queryKeyBoardIsShowing(activityWeakReference) != true){
                        return
                    }
                    //标记为 关闭状态
                    keyBoardIsShowingRecorder[activityWeakReference] = false
                    //删除 上次提交的 延时
                    activityRootView.removeCallbacks(runnable)
                    activityRootView.postDelayed(runnable,50)
                }
            }
        }
    )
}
