/*
 * Switches a container among loading, error, empty and data views; initLayoutChangeAble pairs the
 * container with its four optional views, and each show method is keyed by that container.
 */
package com.lorvavik.phone.bridge

import android.view.View

/**
 * 搜题网络请求只有四种状态：
 * <p></p>
 * 1.loading
 * <p></p>
 * 2.error
 * <p></p>
 * 3.empty
 * <p></p>
 * 4.data
 */
interface IViewContainerHelper {

    fun initLayoutChangeAble(
        container:View,
        loading:View?,
        error:View?,
        empty:View?,
        dta:View?
                             )

    fun showLoadingLayout(container:View)
    fun showErrorLayout(container:View)
    fun showEmptyLayout(container:View)
    fun showDataLayout(container:View)
}
