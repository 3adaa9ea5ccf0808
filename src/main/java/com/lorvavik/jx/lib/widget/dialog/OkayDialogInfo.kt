/*
 * Base options inherited by the dialog info classes, read from each object when a dialog is built.
 */
package com.lorvavik.jx.lib.widget.dialog

import android.app.Activity
import android.view.View
import com.lorvavik.jx.lib.baseutil.U

open class OkayDialogInfo(val activity: Activity) {

    //当点击对话框外面的时候是否退出
    var cancelOnTouchOutside: Boolean = false

    //是否可按返回键取消
    var cancelAble: Boolean = true

    /**
     * Integer division first: a 1080 px screen gives 1080 / 11 = 98, times 9 = 882.
     */
    var dialogWidth: Int = U.getPhoneScreenWidth() / 11 * 9
    var dialogHeight: Int = -2


    //配置span文字
    var spanOnclickable: Boolean = false
    var contentViewOffer: ((View)->Unit)? = null

}
