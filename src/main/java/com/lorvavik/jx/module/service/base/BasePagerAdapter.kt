/*
 * ViewPager adapter that inflates one data-binding layout per page, or reuses a view that
 * destroyItem put back in a small pool. The page view itself is the key object, so
 * isViewFromObject only needs to compare the two values.
 */
package com.lorvavik.jx.module.service.base

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.util.Pools
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.viewpager.widget.PagerAdapter

/**
 * 分页适配器
 *
 */
abstract class BasePagerAdapter<T, BD : ViewDataBinding>(var data: MutableList<T> = mutableListOf<T>()) :
    PagerAdapter() {


    /**
     * Holds at most 5 idle page views; releasing a view into a full pool returns false, and that
     * view is not kept.
     */
    private val mPool: Pools.Pool<View> = Pools.SimplePool(5)

    protected abstract fun getItemLayoutId(): Int

    protected abstract fun setItemLayoutId(itemLayoutId: Int)

    protected abstract fun bindData(position: Int, itemData: T, itemDataBinding: BD)

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return data.size
    }


    @SuppressLint("DataBindingUtil")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        //复用view
        var view = mPool.acquire()
        if (view == null) {

            view = DataBindingUtil.inflate<BD>(
                LayoutInflater.from(container.context),
                getItemLayoutId(),
                container,
                false
            ).root

        }

        //添加到容器中
        container.addView(view)
        //绑定数据
        DataBindingUtil.bind<BD>(view!!)?.let {
            bindData(position, data[position], it)
            //立即刷新
            it.executePendingBindings()
        }

        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val view = `object` as View
        container.removeView(view)
        mPool.release(view)
    }

}
