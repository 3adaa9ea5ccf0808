/*
 * Activity base that inflates the ViewBinding class named as its generic argument and sets that
 * binding's root as the content view in onCreate.
 */
package com.lorvavik.phone.common.android

import android.os.Bundle
import androidx.viewbinding.ViewBinding
import kotlin.LazyThreadSafetyMode

/**
 * 支持ViewBinding的Activity
 */
abstract class SupportedViewBindingActivity<VB : ViewBinding> : BaseActivity(),
    ViewBindingOwner<VB> {

    /**
     * Unsynchronized lazy: the first read does the reflective inflation and needs the activity's
     * layoutInflater.
     */
    override val binding: VB by lazy(LazyThreadSafetyMode.NONE) {
        ViewBindingUtils.inflate(this, layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }
}
