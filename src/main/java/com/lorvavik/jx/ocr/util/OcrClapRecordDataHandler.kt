/*
 * Turns pages of records into view rows grouped by the year and month of their creation time. Each
 * row holds at most three records, and the first row of a month is flagged to show the month text.
 * getHashMapbyList builds the month map for a first page, and addToHashMapbyList extends an
 * existing map with later pages. getViewListData then flattens the map, newest month first, into
 * the list that is shown.
 */
package com.lorvavik.jx.ocr.util

import com.lorvavik.jx.ocr.model.bean.ClapDetailData
import com.lorvavik.jx.ocr.model.bean.OcrAnyRecordViewBean
import java.text.SimpleDateFormat
import kotlin.comparisons.compareByDescending

object OcrClapRecordDataHandler {

    /**
     * key 格式应该是 2019-10，value是 list<OcrAnyRecordViewBean>
     * key作为排序使用
     */
    fun getHashMapbyList(respList: List<ClapDetailData>): HashMap<String, ArrayList<OcrAnyRecordViewBean>> {
        val map = HashMap<String, ArrayList<OcrAnyRecordViewBean>>()
        // data and mlist track the last row and row list created, and the else branch appends to
        // them, so records of one month need to arrive one after another.
        var data : OcrAnyRecordViewBean? = null
        var mlist: ArrayList<OcrAnyRecordViewBean>? = null
        respList.forEachIndexed { index, clapDetailData ->
            clapDetailData.let { resp ->
                val yearandMonthText = getYearandMonth(resp.createAt)
                val yearMonthKey = getYearMonthKey(resp.createAt)
                if (!map.containsKey(yearMonthKey)) {
                    mlist = arrayListOf()
                    data = OcrAnyRecordViewBean().apply {
                        timeText = yearandMonthText
                        isShowTime = true
                        list = arrayListOf(resp)
                    }
                    mlist?.add(data!!)
                    map[yearMonthKey] = mlist!!
                } else {
                    // Example: seven records in 2019-10 give rows of 3, 3 and 1 records, and only
                    // the first row has isShowTime set.
                    if (data?.list?.size!! >= 3) {
                        data = OcrAnyRecordViewBean().apply {
                            timeText = yearandMonthText
                            list = arrayListOf(resp)
                        }
                        mlist!!.add(data!!)
                        map[yearMonthKey] = mlist!!
                    } else {
                        data?.list?.add(resp)
                        map[yearMonthKey] = mlist!!
                    }
                }
            }
        }
        return map
    }

    /**
     * 处理分页数据，添加到map中
     */
    fun addToHashMapbyList(
        respList: List<ClapDetailData>,
        data: HashMap<String, ArrayList<OcrAnyRecordViewBean>>
    ): HashMap<String, ArrayList<OcrAnyRecordViewBean>> {
        respList.forEachIndexed { index, clapDetailData ->
            clapDetailData.let { resp ->
                val yearandMonthText = getYearandMonth(resp.createAt)
                val yearMonthKey = getYearMonthKey(resp.createAt)
                // Unlike the first-page builder, this looks up the month's own row list, so a page
                // that continues a month fills that month's last row before opening a new one.
                if (data.containsKey(yearMonthKey)) {
                    val list = data[yearMonthKey]
                    val lastData = list!![list.size - 1]
                    if (lastData.list?.size!! >= 3) {
                        val ocrAnyRecordViewBean = OcrAnyRecordViewBean().apply {
                            this.list = arrayListOf<ClapDetailData>()
                            this.list.add(resp)
                            timeText = yearandMonthText
                        }
                        list.add(ocrAnyRecordViewBean)
                        data[yearMonthKey] = list
                    } else {
                        lastData.list.add(resp)
                        data[yearMonthKey] = list
                    }
                } else {
                    val mlist = arrayListOf<OcrAnyRecordViewBean>()
                    val ocrAnyRecordViewBean = OcrAnyRecordViewBean().apply {
                        timeText = yearandMonthText
                        isShowTime = true
                        list = arrayListOf<ClapDetailData>()
                        list.add(resp)
                    }
                    mlist.add(ocrAnyRecordViewBean)
                    data[yearMonthKey] = mlist
                }
            }
        }
        // The map passed in is changed in place and returned as is.
        return data
    }

    /**
     * 转成列表数据
     */
    fun getViewListData(map: HashMap<String, ArrayList<OcrAnyRecordViewBean>>): List<Any> {
        // Sorts months newest first; the empty key of records without a time (time <= 0) sorts
        // last.
        val sortedMap = map.toSortedMap(compareByDescending {
            convertDate(it)
        })
        val list = arrayListOf<Any>()
        list.clear()
        // Rows within each month keep their insertion order.
        sortedMap.forEach{
            it.value.forEach{
                list.add(it)
            }
        }
        return list
    }

    fun getYearMonthKey(time: Long): String{
        // Non-positive times map to the empty key and empty month text, so all such records share
        // one group.
        if (time <=0){
            return ""
        }
        // The time is read as milliseconds in the default time zone; for example, a time in
        // October 2019 gives 2019-10.
        val sdf = SimpleDateFormat("yyyy-MM")
        return sdf.format(time)
    }


    fun getYearandMonth(time: Long): String {
        if (time <=0){
            return ""
        }

        // This is the same month as the key, in display form such as 2019年10月.
        val sdf = SimpleDateFormat("yyyy年MM月")
        return sdf.format(time)
    }

    //获取当前年份
    fun getThisYear(): String {
        // Formats the current clock time as year text, such as 2019年.
        val sdf = SimpleDateFormat("yyyy年")
        return sdf.format(System.currentTimeMillis())
    }

    /**
     * 参数为2019-12  转换成string类型为 201912 用于map的排序
     */
    fun convertDate(d: String): String {
        val dateList = d.split("-")
        // "2019-12" becomes "201912"; zero-padded months keep string order equal to date order.
        // The empty key stays empty.
        return dateList.joinToString("")
    }



}
