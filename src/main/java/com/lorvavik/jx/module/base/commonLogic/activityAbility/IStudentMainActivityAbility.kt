/*
 * Features of the student main page that other modules call: tab lookup and switching, OCR camera
 * and record, and updating the unread badge.
 */
package com.lorvavik.jx.module.base.commonLogic.activityAbility

import android.app.Activity
import android.view.View

interface IStudentMainActivityAbility {

    fun getTabViewByKey(key: String): View?

    fun getActivity(): Activity?

    fun changeTab(toTop: Boolean, key: String)

    fun openOcrCamera()

    fun openOcrRecord()

    /** [block]用于更新未读消息 */
    fun updateNewTaskMessage(block: (readTabKeys: List<String>, badgeNumber: Int) -> Unit)
}
