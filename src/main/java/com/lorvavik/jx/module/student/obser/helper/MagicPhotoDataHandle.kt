/*
 * Turns LearningAnalysisListResp items into per-month groups of LearningAnalysisListBean chunks,
 * then into a flat, newest-first list for display. getHashMapbyList builds the map for a first
 * page, addToHashMapbyList extends an existing map with a later page, and getViewListData sorts
 * and flattens either result. Every chunk is created holding one item, so no chunk is ever empty.
 */
package com.lorvavik.jx.module.student.obser.helper

import android.util.Log
import com.lorvavik.jx.module.student.obser.bean.LearningAnalysisListResp
import com.lorvavik.jx.module.student.obser.bean.item.LearningAnalysisListBean
import com.lorvavik.jx.module.student.obser.util.convertDate
import com.lorvavik.jx.module.student.obser.util.getYearMonthKey
import com.lorvavik.jx.module.student.obser.util.getYearandMonth

object MagicPhotoDataHandle {

    // Groups items by month; each bean holds at most 3 items, only the first bean of a month shows the time
    fun getHashMapbyList(respList: List<LearningAnalysisListResp.Item>): HashMap<String, ArrayList<LearningAnalysisListBean>> {
        val data: HashMap<String, ArrayList<LearningAnalysisListBean>> = hashMapOf()
        // list and bean track the month list and chunk created most recently, so an item whose key
        // already exists goes into that chunk instead of one looked up by key.
        var list: ArrayList<LearningAnalysisListBean>? = null
        var bean: LearningAnalysisListBean? = null
        for (item in respList.iterator()) {
            val time = getYearandMonth(item.created_at)
            val key = getYearMonthKey(item.created_at)
            if (!data.containsKey(key)) {
                list = arrayListOf()
                bean = LearningAnalysisListBean()
                bean.timeText = time
                bean.isShowTime = true
                bean.list = arrayListOf()
                bean.list.add(item)
                list.add(bean)
                data.put(key, list)
            } else {
                // Example: seven items of one month give chunks of 3, 3 and 1; only the first has
                // isShowTime set, though every chunk carries timeText.
                if (bean!!.list.size >= 3) {
                    bean = LearningAnalysisListBean()
                    bean.timeText = time
                    bean.list = arrayListOf()
                    bean.list.add(item)
                    list!!.add(bean)
                    data.put(key, list)
                } else {
                    bean.list.add(item)
                    data.put(key, list!!)
                }
            }
        }
        return data
    }

    fun addToHashMapbyList(
        respList: List<LearningAnalysisListResp.Item>,
        data: HashMap<String, ArrayList<LearningAnalysisListBean>>
    ): HashMap<String, ArrayList<LearningAnalysisListBean>> {
        for (item in respList.iterator()) {
            val time = getYearandMonth(item.created_at)
            val key = getYearMonthKey(item.created_at)

            if (data.containsKey(key)) {
                val list = data.get(key)
                // The open chunk is found by key as the last entry of that month's list, so a
                // later page keeps filling a month the previous page started.
                val bean = list?.get(list.size - 1)
                if (bean!!.list.size >= 3) {
                    val bean1 = LearningAnalysisListBean()
                    bean1.list = arrayListOf()
                    bean1.list.add(item)
                    bean1.timeText = time
                    list!!.add(bean1)
                    data.put(key, list)
                } else {
                    bean.list.add(item)
                    data.put(key, list!!)
                }
            } else {
                val bean = LearningAnalysisListBean()
                val list: ArrayList<LearningAnalysisListBean> = arrayListOf<LearningAnalysisListBean>()
                bean.timeText = time
                bean.isShowTime = true
                bean.list = arrayListOf()
                bean.list.add(item)
                list.add(bean)
                data.put(key, list)
            }
        }
        // The passed map is changed in place and the same instance is returned.
        return data
    }

    fun getViewListData(map: HashMap<String, ArrayList<LearningAnalysisListBean>>): List<Any> {
        // Keys are ordered by convertDate, descending, so the newest month comes first.
        val treeMap = map.toSortedMap(Comparator<String> { o1, o2 ->
            if (convertDate(o1) > convertDate(o2))
                -1
            else if (convertDate(o1) < convertDate(o2))
                1
            else 0
        })
        val viewList = arrayListOf<LearningAnalysisListBean>()
        viewList.clear()
        for (entry in treeMap.entries) {
            val key = entry.key
            val value = entry.value
            // Chunks keep their order within a month, so the time-showing chunk stays ahead of its
            // continuations.
            for (item in value.iterator()) {
                viewList.add(item)
            }
        }

        Log.d(MagicPhotoListHelper.TAG, "view数据的长度=====" + viewList.size)

        viewList.forEach {
            // list[0] always exists, since each chunk is created with one item.
            Log.d(MagicPhotoListHelper.TAG, "view数据的开始时间====" + it.list[0].task_id)
        }
        return viewList
    }


}
