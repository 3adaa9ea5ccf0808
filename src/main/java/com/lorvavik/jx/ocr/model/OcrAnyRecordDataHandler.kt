/*
 * Groups record items by month for a list view. Each item's creation time gives a "yyyy-MM" key
 * and a "yyyy年MM月" label. Items of one month are packed into view beans of at most three items,
 * and only the first bean of a month is marked to show its label. getHashMapbyList builds a new
 * map, addToHashMapbyList merges later items into an existing map, and getViewListData flattens a
 * map into one list with the newest month first.
 */
package com.lorvavik.jx.ocr.model

import com.lorvavik.jx.ocr.model.bean.OcrAnyRecordViewBean
import com.lorvavik.jx.ocr.model.bean.OcrAnyRecrdResp
import java.text.SimpleDateFormat

object OcrAnyRecordDataHandler {


    /**
     * Expects the items of one month to arrive together, because tmpViewBean and viewBeanList
     * always refer to the month started most recently, not to the item's own key. Example: four
     * May items give two beans, one with 3 items and the label shown, and one with 1 item.
     */
    fun getHashMapbyList(respList: List<OcrAnyRecrdResp.Item>) : HashMap<String,ArrayList<OcrAnyRecordViewBean>>{
        val hashMap = HashMap<String, ArrayList<OcrAnyRecordViewBean>>()
        var tmpViewBean: OcrAnyRecordViewBean? = null
        var viewBeanList : ArrayList<OcrAnyRecordViewBean>? = null
        for( item in respList){
            val yearAndMonth = getYearandMonth(item.createAt)
            val yearMonthKey = getYearMonthKey(item.createAt)
            //如果还未加入任何一个月份
            if(!hashMap.containsKey(yearMonthKey)){
                viewBeanList= arrayListOf<OcrAnyRecordViewBean>()
                tmpViewBean = OcrAnyRecordViewBean().apply {
                    timeText =yearAndMonth
                    isShowTime=true
                    list= arrayListOf(item)
                }
                viewBeanList!!.add(tmpViewBean!!)

                hashMap[yearMonthKey] = viewBeanList!!
            }else{
                //如果该月份已添加，并且当前的OcrAnyRecordViewBean已满
                if(tmpViewBean!!.list!!.size>= 3 ){
                    // 则另开新的OcrAnyRecordViewBean
                    tmpViewBean = OcrAnyRecordViewBean().apply {
                        timeText =yearAndMonth
                        list= arrayListOf(item)
                    }
                    viewBeanList!!.add(tmpViewBean!!)
                    hashMap[yearMonthKey] = viewBeanList!!

                }else{
                    //如果已添加，且未超过当前月份OcrAnyRecordViewBean的容量
                    tmpViewBean!!.list!!.add(item)
                    hashMap[yearMonthKey] = viewBeanList!!
                }
            }
        }
        return hashMap
    }
    /**
     * Changes the passed map in place and returns that same map. Unlike getHashMapbyList, it looks
     * up the month's bean list by key for each item, so items do not have to be grouped by month,
     * and a month carried over from an earlier page keeps filling its last bean.
     */
    fun addToHashMapbyList(respList: List<OcrAnyRecrdResp.Item>,data:HashMap<String,ArrayList<OcrAnyRecordViewBean>>):HashMap<String,ArrayList<OcrAnyRecordViewBean>>{
        var hashMap = data
        var tmpViewBean: OcrAnyRecordViewBean? = null
        var viewBeanList : ArrayList<OcrAnyRecordViewBean>? = null
        for( item in respList){
            val yearAndMonth =getYearandMonth(item.createAt)
            val yearMonthKey = getYearMonthKey(item.createAt)
            //如果该月份已添加
            if(hashMap.containsKey(yearMonthKey)){
                viewBeanList = hashMap[yearMonthKey]
                // last() would throw on an empty list, but every bean list created here starts
                // with one bean.
                tmpViewBean = viewBeanList!!.last()
                //检查该月份添加的OcrAnyRecordViewBean是否已满
                if(tmpViewBean.list?.size!!>= 3){
                    //如果最后一个OcrAnyRecordViewBean中的条目数量大于等于3，则再创建一个新的OcrAnyRecordViewBean
                    tmpViewBean = OcrAnyRecordViewBean().apply {
                        list= arrayListOf<OcrAnyRecrdResp.Item>()
                        list!!.add(item)
                        timeText =yearAndMonth
                    }
                    viewBeanList!!.add(tmpViewBean!!)
                    hashMap[yearMonthKey] = viewBeanList!!
                }else{
                    //否则添加到该月份最后一个OcrAnyRecordViewBean中
                    tmpViewBean.list?.let {
                        tmpViewBean!!.list!!.add(item)
                    }
                    hashMap[yearMonthKey] = viewBeanList!!
                }
            }else{
                //如果该月份未添加
                viewBeanList= arrayListOf<OcrAnyRecordViewBean>()
                tmpViewBean = OcrAnyRecordViewBean().apply {
                    timeText =yearAndMonth
                    isShowTime=true
                    list= arrayListOf<OcrAnyRecrdResp.Item>()
                    list!!.add(item)
                }
                viewBeanList.add(tmpViewBean!!)
                hashMap?.put(yearMonthKey, viewBeanList)
            }

        }
        return hashMap!!
    }

    fun getViewListData(map: HashMap<String, ArrayList<OcrAnyRecordViewBean>>): List<Any> {
        // Keys sort in descending order of convertDate, so "2024-03" becomes "202403" and comes
        // before "202312". The empty key, used for items without a positive timestamp, converts to
        // "" and sorts last.
        val tmpMap = (map as Map<String, ArrayList<OcrAnyRecordViewBean>>).toSortedMap(compareByDescending { convertDate(it) })

        val dataList = arrayListOf<Any>()
        dataList.clear()
        for(totalData in tmpMap ){
            val yearAdnmonth= totalData.key
            var yearAdnmonthValueList = totalData.value

            // Beans keep the order they were created in, so the labelled bean stays first within
            // its month.
            for(item in yearAdnmonthValueList){
                dataList.add(item)
            }

        }
        return dataList
    }
    /**
     * Non-positive timestamps map to the empty key, which convertDate keeps empty so it sorts last.
     */
    fun getYearMonthKey(time: Long): String {
        if(time<=0) return ""
        // SimpleDateFormat uses the default time zone, so the month of a timestamp follows local
        // time. A new formatter is created on each call.
        val sdate = SimpleDateFormat("yyyy-MM")

        val date = sdate.format(time)
        return date
    }

    fun getYearandMonth(time: Long): String {
        if(time<=0) return ""
        val sdate = SimpleDateFormat("yyyy年MM月")

        val date = sdate.format(time)
        return date
    }
    fun getThisYear(): String {
        // Formats the current time as the year followed by 年.
        val sdate = SimpleDateFormat("yyyy年")

        val date = sdate.format(System.currentTimeMillis())
        return date
    }
    /**
     * Expects "yyyy-MM"; an input without a "-" (the empty key) is returned as it is.
     */
    fun convertDate(d: String): String {
        val dd = d.split("-")
        // getOrElse keeps the empty key from throwing. Zero-padded months make string order match
        // date order.
        return dd[0] + dd.getOrElse(1) { "" }
    }
}
