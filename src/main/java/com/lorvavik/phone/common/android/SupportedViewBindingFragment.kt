/*
 * Fragment base that holds its ViewBinding only while the view exists. onCreateView inflates it by
 * reflection against the container without attaching it, and onDestroyView clears it so the
 * destroyed view is not kept.
 */
package com.lorvavik.phone.common.android

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

/**
 * 支持ViewBinding的Fragment
 */
abstract class SupportedViewBindingFragment<VB : ViewBinding> : BaseFragment(),
    ViewBindingOwner<VB> {

    private var _binding: VB? = null

    @Suppress("PropertyName")
    override val binding: VB
        get() = _binding ?: throw IllegalStateException("该属性仅在onCreateView和onDestroyView之间有效!")

    /**
     * Final so subclasses cannot swap out inflation; the fragment manager adds the returned root
     * to the container itself.
     */
    final override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ViewBindingUtils.inflate(this, inflater, container)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
