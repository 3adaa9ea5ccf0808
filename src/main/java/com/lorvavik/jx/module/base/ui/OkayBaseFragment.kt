/*
 * Base fragment that acts as a main-thread coroutine scope and hands its AppEvent members to the
 * object from getAppEvent().
 */
package com.lorvavik.jx.module.base.ui

import androidx.fragment.app.Fragment
import com.lorvavik.jx.lib.baseutil.AppEvent
import com.lorvavik.jx.lib.baseutil.getAppEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * @Description : 基础fragment
 */

abstract class OkayBaseFragment : Fragment(),
    CoroutineScope by MainScope(),
    AppEvent by getAppEvent() {

    override fun onDestroy() {
        super.onDestroy()
        // The scope is cancelled in onDestroy, not in onDestroyView.
        cancel()
    }


    /**
     * 该fragment依赖的activity已退出
     */
    open val hasDetachedActivity: Boolean get() = activity?.isFinishing ?: true
}
