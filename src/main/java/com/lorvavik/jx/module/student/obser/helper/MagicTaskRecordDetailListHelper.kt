/*
 * Singleton that hands a list of strings to a MyViewPagerAdapter as its data and holds a more-data
 * flag.
 */
package com.lorvavik.jx.module.student.obser.helper

import com.lorvavik.jx.module.student.obser.adapter.MyViewPagerAdapter

object MagicTaskRecordDetailListHelper {

    var TAG: String = MagicTaskRecordDetailListHelper::class.java.simpleName

    var hasMoreData = true


    fun getFirstPage(adapter: MyViewPagerAdapter, list: List<String>) {
        adapter.setDatas(list as MutableList<Any>?)
    }

}
