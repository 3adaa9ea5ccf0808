/*
 * Flattens a task-list response into display rows for an adapter, grouping the current list and
 * the previous list under period labels. getViewData clears the shared tagKeyList and derives the
 * year prefix from the server time. It then walks data.list followed by data.prevList, copying
 * each info entry into a new InfoItem that carries its group's label and the server time. Labels
 * come from getTimeText, which uses the tag when it is non-empty, or else builds a start-end range
 * from second-based timestamps, dropping the year when it matches the server year. Only the first
 * row of a group whose label is new gets isShowTime set.
 */
package com.lorvavik.jx.ocr.model

import android.util.Log

import com.lorvavik.jx.ocr.model.bean.OcrTaskListResp

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 * As a singleton, tagKeyList is state shared by every call to getViewData.
 */
object OcrTaskAdapterDataHandler {
    // 已生成的时间标签，用于去重
    private val tagKeyList = ArrayList<String>()

    fun getViewData(data: OcrTaskListResp.Data): List<OcrTaskListResp.InfoItem> {
        val dataList = ArrayList<OcrTaskListResp.InfoItem>()
        // Reset on each call, so label de-duplication spans only the list and prevList of this one
        // response.
        tagKeyList.clear()
        // Gives the four-digit year followed by 年; when currentTime <= 0 it gives an empty string.
        val thisYear = getThisYear(data.currentTime)
        Log.e("taskdata","thisYear="+thisYear)
        // When list is null or its info is empty, no rows are produced for the current period.
        if (data.list != null && data.list!!.info != null && data.list!!.info.size > 0) {
            val timeBean = data.list
            val time1_new = getTimeText(timeBean, thisYear)
            // A label not seen before starts a new group whose first row carries the header.
            if (!tagKeyList.contains(time1_new)) {
                tagKeyList.add(time1_new!!)
                // 每个时间段只在第一条上显示时间
                var flag = true
                // Each source item is copied field by field into a fresh InfoItem, so the
                // response's own items are left unmodified.
                for (item in data.list!!.info) {
                    val new = OcrTaskListResp.InfoItem()
                    if (flag) {
                        new.isShowTime = true
                        flag = false
                    }
                    new.tv_time = time1_new!!
                    new.taskName = item.taskName
                    new.questionCount = item.questionCount
                    new.publishTime = item.publishTime
                    new.endTime = item.endTime
                    new.taskType = item.taskType
                    new.taskTypeName = item.taskTypeName
                    new.taskId = item.taskId

                    // Every row carries the response's currentTime in server seconds.
                    new.sevisceTime=data.currentTime
                    dataList.add(new)
                }
            } else {
                // Rows under a repeated label are added without isShowTime, so they continue the
                // earlier group's header.
                for (item in data.list!!.info) {
                    val new = OcrTaskListResp.InfoItem()

                    new.tv_time = time1_new!!
                    new.taskName = item.taskName
                    new.questionCount = item.questionCount
                    new.publishTime = item.publishTime
                    new.endTime = item.endTime
                    new.taskType = item.taskType
                    new.taskTypeName = item.taskTypeName
                    new.taskId = item.taskId

                    new.sevisceTime=data.currentTime
                    dataList.add(new)
                }
            }
        }
        // The previous-period list is handled after the current one, so its rows always follow the
        // current rows in the output.
        if (data.prevList != null && data.prevList!!.info != null && data.prevList!!.info.size > 0) {
            val timeBean = data.prevList
            val time1_new = getTimeText(timeBean, thisYear)
            // When prevList yields the same label as list, this branch is skipped and its rows
            // join the existing header.
            if (!tagKeyList.contains(time1_new)) {
                tagKeyList.add(time1_new!!)
                var flag = true
                for (item in data.prevList!!.info) {
                    val new = OcrTaskListResp.InfoItem()
                    if (flag) {
                        new.isShowTime = true
                        flag = false
                    }
                    new.tv_time = time1_new!!
                    new.taskName = item.taskName
                    new.questionCount = item.questionCount
                    new.publishTime = item.publishTime
                    new.endTime = item.endTime
                    new.taskType = item.taskType
                    new.taskTypeName = item.taskTypeName
                    new.taskId = item.taskId

                    new.sevisceTime=data.currentTime
                    dataList.add(new)
                }
            } else {
                for (item in data.prevList!!.info) {
                    val new = OcrTaskListResp.InfoItem()

                    new.tv_time = time1_new!!
                    new.taskName = item.taskName
                    new.questionCount = item.questionCount
                    new.publishTime = item.publishTime
                    new.endTime = item.endTime
                    new.taskType = item.taskType
                    new.taskTypeName = item.taskTypeName
                    new.taskId = item.taskId

                    new.sevisceTime=data.currentTime
                    dataList.add(new)
                }
            }

        }
        // Empty when neither list has entries.
        return dataList
    }

    /**
     * Formats a second-based timestamp as yyyy年MM月dd日 HH:mm and strips the first five characters
     * when they equal the year of serviceTime. For example, a same-year time becomes MM月dd日 HH:mm.
     * A beanTime <= 0 gives an empty string.
     */
    fun getTextView(beanTime: Long, serviceTime: Long): String {
        val thisYear = getThisYear(serviceTime)

        var time = ""
        time = getTime(beanTime)
        // The comparison assumes a four-digit year plus 年, which is five characters.
        val year = time.take(5)

        // 今年的时间不显示年份
        if (year == thisYear) {
            time = time.drop(5)
        }

        return time

    }

    /**
     * 获取时间文本
     */
    private fun getTimeText(timeBean: OcrTaskListResp.TimeBean, thisYear: String): String {
        val time1_new: String
        // Only an empty tag triggers a built range. Within the server year it reads MM月dd日-MM月dd日;
        // a side in another year keeps its yyyy年 prefix.
        if ("" == timeBean.tag) {
            var time1 = getYearAndMonth(timeBean.endDate)

            // A non-positive endDate gives an empty string here, leaving that side of the range
            // empty.
            val year1 = time1!!.take(5)


            if (year1 == thisYear) {
                time1 = time1.drop(5)
            }

            var time2 = getYearAndMonth(timeBean.startDate)

            val year2 = time2!!.take(5)

            if (year2 == thisYear) {
                time2 = time2.drop(5)
            }
            // The start date comes first, even though the end date was formatted first.
            time1_new = time2 + "-" + time1
        } else {
            time1_new = timeBean.tag
        }

        return time1_new
    }

    // 服务器时间是以秒为单位的时间戳
    private fun getTime(time: Long): String {
        if (time <= 0) {
            return ""
        }
        // SimpleDateFormat uses the device's default time zone and locale, so the text depends on
        // device settings.
        val format = SimpleDateFormat("yyyy年MM月dd日 HH:mm")
        val d = Date(time * 1000)
        return format.format(d)
    }

    /**
     * Produces year, month and day, and returns an empty string for non-positive input.
     */
    private fun getYearAndMonth(time: Long): String {
        if (time <= 0) {
            return ""
        }
        val format = SimpleDateFormat("yyyy年MM月dd日")
        val d = Date(time * 1000)
        return format.format(d)
    }

    /**
     * Matches the first five characters of getTime and getYearAndMonth output for the same year,
     * which the take(5) checks rely on.
     */
    private fun getThisYear(time: Long): String {
        if (time <= 0) {
            return ""
        }
        val format = SimpleDateFormat("yyyy年")
        val d = Date(time * 1000)
        return format.format(d)
    }
}
