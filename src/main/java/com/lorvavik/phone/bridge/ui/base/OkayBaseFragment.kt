/*
 * Base fragment with a tab-switch flag, an optional Int tab callback, and a check for a missing or
 * finishing activity.
 */
package com.lorvavik.phone.bridge.ui.base

import androidx.fragment.app.Fragment

abstract class OkayBaseFragment: Fragment() {


    /*
    * 是否切换tab
    * */
    var isChangeTab = true

    var changeTab: ((tab: Int) -> Unit)? = null

    protected open val hasDetachedActivity: Boolean
        get() = activity == null || activity!!.isFinishing

}
