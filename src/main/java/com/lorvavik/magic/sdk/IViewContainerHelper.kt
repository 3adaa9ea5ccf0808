package com.lorvavik.magic.sdk

import android.view.View

/**
 * Switches a container between its loading, error, empty and data views.
 */
interface IViewContainerHelper {

    /**
     * 为[container]的支持布局切换
     * @param loading 加载View
     * @param error 错误View
     * @param empty 空界面View
     * @param data 数据界面View
     */
    fun initLayoutChangeAble(container: View, loading: View, error: View, empty: View, data: View)

    /**
     * 切入加载界面
     */
    fun showLoadingLayout(container: View)
    /**
     * 切入错误界面
     */
    fun showErrorLayout(container: View)
    /**
     * 切入空数据界面
     */
    fun showEmptyLayout(container: View)
    /**
     * 切入有数据（主显示界面）
     */
    fun showDataLayout(container: View)
}
