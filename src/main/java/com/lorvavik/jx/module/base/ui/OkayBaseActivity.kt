/*
 * Base activity that is its own main-thread coroutine scope and hands its AppEvent members to the
 * object from getAppEvent(). On create it asks for a light status bar, and on destroy it cancels
 * the scope, so coroutines started from the activity end with it.
 */
package com.lorvavik.jx.module.base.ui

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lorvavik.jx.lib.baseutil.AppEvent
import com.lorvavik.jx.lib.baseutil.getAppEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * @Description : 基类Activity，集成activity and coroutine
 */
abstract class OkayBaseActivity : AppCompatActivity(),
    CoroutineScope by MainScope(),
    AppEvent by getAppEvent() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        makeStatusBar()
    }

    /**
     * 浅色状态栏（深色图标）
     */
    protected open fun makeStatusBar() {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23; on older devices the status bar is left as
        // it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            // The flag is assigned rather than ORed in, so any other system UI visibility flags on
            // the decor view are cleared.
            val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            // setSystemUiVisibility 设置系统状态栏状态
            decorView.systemUiVisibility = option
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }
}
