/*
 * Passes each ability call on to the first page in AppPageRecord.all that implements
 * IStudentMainActivityAbility. If no such page is found, getters return null and actions do
 * nothing.
 */
package com.lorvavik.jx.module.base.commonLogic.activityAbility

import android.app.Activity
import android.view.View
import com.lorvavik.jx.lib.baseutil.AppPageRecord

object StudentMainActivityAbility : IStudentMainActivityAbility {

    override fun getTabViewByKey(key: String): View? {
        return getTarget()?.getTabViewByKey(key)
    }

    override fun getActivity(): Activity? {
        return getTarget()?.getActivity()
    }

    override fun changeTab(toTop: Boolean, key: String) {
        getTarget()?.changeTab(toTop, key)
    }

    override fun openOcrCamera() {
        getTarget()?.openOcrCamera()
    }

    override fun openOcrRecord() {
        getTarget()?.openOcrRecord()
    }

    override fun updateNewTaskMessage(block: (List<String>, Int) -> Unit) {
        getTarget()?.updateNewTaskMessage(block)
    }

    /**
     * Looks up the target again on every call and returns the first match in the iteration order
     * of AppPageRecord.all.
     */
    private fun getTarget(): IStudentMainActivityAbility? {
        AppPageRecord.all.forEach {
            if (it is IStudentMainActivityAbility) {
                return it
            }
        }
        return null
    }
}
