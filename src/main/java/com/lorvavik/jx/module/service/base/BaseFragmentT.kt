/*
 * Base fragment that inflates its data-binding layout from layoutId in onCreateView. In
 * onViewCreated it calls init before bind, and in onDestroyView it unbinds the binding. binding
 * can be used only between onCreateView and onDestroyView.
 */
package com.lorvavik.jx.module.service.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.lorvavik.jx.module.base.ui.OkayBaseFragment

abstract class BaseFragmentT <B : ViewDataBinding> : OkayBaseFragment() {

    protected lateinit var binding: B
    protected var mActivity: AppCompatActivity? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {


        binding = DataBindingUtil.inflate(inflater, layoutId, container, false)
        // With a lifecycle owner set, LiveData used in the layout updates the views while this
        // fragment is active.
        binding.setLifecycleOwner(this)
        return binding.root
    }

    @get:LayoutRes
    abstract val layoutId: Int

    abstract fun init(savedInstanceState: Bundle?)
    abstract fun bind()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init(savedInstanceState)
        bind()

    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // mActivity stays null if the host is not an AppCompatActivity, and onDetach clears it
        // again, so callers must handle null.
        if (context is AppCompatActivity) {
            mActivity = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        mActivity = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding.unbind()
    }


}
