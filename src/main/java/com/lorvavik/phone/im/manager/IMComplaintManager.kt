/*
 * Holds one complaint parameter object that initImComplaintParam sets. Reading it before that
 * returns a new object with empty fields on every read.
 */
package com.lorvavik.phone.im.manager

import com.lorvavik.phone.im.bean.IMComplaintBean

object IMComplaintManager {
    private var imComPlaintBean: IMComplaintBean? = null



    /**
     * A later call replaces the stored value.
     */
    fun initImComplaintParam(complaint: IMComplaintBean) {
        imComPlaintBean = complaint
    }

    // 获取投诉参数，未初始化时返回字段为空串的对象
    val imComplaintParam: IMComplaintBean get() {
        return imComPlaintBean?:IMComplaintBean().apply {
            complainer = ""
            complainerId = ""
            beComplainer = ""
            beComplainerId = ""
        }

    }
}
