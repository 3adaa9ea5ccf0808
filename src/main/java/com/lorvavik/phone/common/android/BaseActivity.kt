/*
 * Abstract activity base that lets subclasses tint the status bar through StatusBarUtil, using
 * opaque white when they pass a null color.
 */
package com.lorvavik.phone.common.android

import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lorvavik.phone.common.utils.statusbar.StatusBarUtil

/**
 * 基础Activity
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    protected fun makeStatusBarColor(color: Int?) {
        StatusBarUtil.makeStatusBarColor(this, color ?: Color.parseColor("#FFFFFFFF"))
    }
}
