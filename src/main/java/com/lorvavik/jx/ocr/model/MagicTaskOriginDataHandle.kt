/*
 * Flattens a task-list response into display rows: each entry of the current list, then each entry
 * of the previous list, becomes a new InfoItem carrying a group label from getTimeText. tagKeyList
 * persists across calls as the set of labels already given a header. Only the first row of a group
 * not seen before gets isShowTime; rows whose label was already seen join the earlier group with
 * no header. getViewData clears that set and starts a fresh list, while addDataToList appends to a
 * list from earlier calls, so getViewData must run first for headers to stay consistent. The date
 * helpers turn second-based timestamps into Chinese-style date text and drop the year when it
 * matches the server's current year.
 */
package com.lorvavik.jx.ocr.model

import android.util.Log
import java.text.SimpleDateFormat

object MagicTaskOriginDataHandle {



    /**
     * Labels that already have a header row. Every call shares this list and only getViewData
     * resets it, so it must survive between getViewData and later addDataToList calls that extend
     * the same rows.
     */
    var tagKeyList = ArrayList<String>()

    //处理原始数据
    fun getViewData(data: MagicTaskOiriginListResp.Data ):List<Any>{


        // A new list on every call, so the result never shares rows with an earlier result.
        var viewData = ArrayList<Any>()

        viewData.clear()
        // Forgetting old labels makes the first group of this page show its header again.
        tagKeyList.clear()

        // Year prefix of the server time, used to decide whether labels drop their year. It is
        // empty when currentTime is zero or less, and then no non-empty label is shortened,
        // because its first five characters never equal an empty string.
        val thisYear = getThisYear(data.currentTime)

        Log.e("hzl","thisYear="+thisYear)



        //处理data.list
        if (data?.list != null && data.list?.info != null && data.list.info.size>0){

            var tv_time = getTimeText(data.list,thisYear)

            // A new label opens a group: it is recorded, and only the first copied row is flagged
            // to show it. For example, three entries give one header row followed by two plain
            // rows, because bo is cleared after the first.
            if (!tagKeyList.contains(tv_time)) {
                tagKeyList.add(tv_time)

                var bo = true
                data.list.info.forEach {
                    // Each row is a fresh InfoItem copied field by field rather than the response
                    // entry itself, and each row also stores the server time as sevisceTime.
                    val infoItem = MagicTaskOiriginListResp.InfoItem()
                    if (bo) {
                        infoItem.isShowTime = true
                        bo = false
                    }
                    infoItem.tv_time = tv_time
                    infoItem.taskName = it.taskName
                    infoItem.questionCount = it.questionCount
                    infoItem.publishTime = it.publishTime
                    infoItem.endTime = it.endTime
                    infoItem.taskType = it.taskType
                    infoItem.taskTypeName = it.taskTypeName
                    infoItem.taskId = it.taskId
                    infoItem.sevisceTime = data.currentTime

                    viewData.add(infoItem)

                }

            } else {
                //只需要把数据添加到对应的list即可
                data.list.info.forEach {
                    // The label already has a header from an earlier group, so none of these rows
                    // sets isShowTime and they read as part of that group.
                    val infoItem = MagicTaskOiriginListResp.InfoItem()
                    infoItem.tv_time = tv_time
                    infoItem.taskName = it.taskName
                    infoItem.questionCount = it.questionCount
                    infoItem.publishTime = it.publishTime
                    infoItem.endTime = it.endTime
                    infoItem.taskType = it.taskType
                    infoItem.taskTypeName = it.taskTypeName
                    infoItem.taskId = it.taskId
                    infoItem.sevisceTime = data.currentTime

                    viewData.add(infoItem)

                }

            }

        }


        // The previous list is handled after the current one, so its rows always follow. If its
        // label equals the current list's label, the previous list's rows get no header of their
        // own.
        if (data?.prevList != null && data.prevList?.info != null && data.prevList.info.size>0){

            //开始处理tag显示问题，如果*数据为空，默认显示动态生成的tag，
            var tv_time =getTimeText(data.prevList,thisYear)

            if (!tagKeyList.contains(tv_time)){

                tagKeyList.add(tv_time)

                var bo = true; //列表里每组中第一个数据显示时间tag...
                data.prevList.info.forEach {
                    val infoItem = MagicTaskOiriginListResp.InfoItem()
                    if (bo){

                        infoItem.isShowTime=true
                        bo = false
                    }
                    infoItem.tv_time = tv_time
                    infoItem.taskName = it.taskName
                    infoItem.questionCount = it.questionCount
                    infoItem.publishTime = it.publishTime
                    infoItem.endTime = it.endTime
                    infoItem.taskType = it.taskType
                    infoItem.taskTypeName = it.taskTypeName
                    infoItem.taskId = it.taskId
                    infoItem.sevisceTime = data.currentTime

                    viewData.add(infoItem)


                }

            }else{
                //只需要把数据添加到对应的list即可
                data.prevList.info.forEach {
                    val infoItem = MagicTaskOiriginListResp.InfoItem()
                    infoItem.tv_time = tv_time
                    infoItem.taskName = it.taskName
                    infoItem.questionCount = it.questionCount
                    infoItem.publishTime = it.publishTime
                    infoItem.endTime = it.endTime
                    infoItem.taskType = it.taskType
                    infoItem.taskTypeName = it.taskTypeName
                    infoItem.taskId = it.taskId
                    infoItem.sevisceTime = data.currentTime

                    viewData.add(infoItem)


                }

            }

        }



        return viewData
    }


    //添加数据

    fun addDataToList(data: MagicTaskOiriginListResp.Data,
                      oldList:List<MagicTaskOiriginListResp.InfoItem>):List<Any>{

        // The caller's list is cast and appended to in place, so oldList must be an ArrayList at
        // run time; the returned value is that same object with the new rows at its end.
        var  viewData = oldList as ArrayList<MagicTaskOiriginListResp.InfoItem>

        val thisYear = getThisYear(data.currentTime)

        Log.e("hzl","thisYear="+thisYear)



        //处理data.list
        if (data?.list != null && data.list?.info != null && data.list.info.size>0){

            var tv_time = getTimeText(data.list,thisYear)

            // tagKeyList still holds labels from the last getViewData and any addDataToList calls
            // since, so a page that continues the last group adds rows without a second header.
            if (!tagKeyList.contains(tv_time)) {
                tagKeyList.add(tv_time)

                var bo = true
                data.list.info.forEach {
                    val infoItem = MagicTaskOiriginListResp.InfoItem()
                    if (bo) {
                        infoItem.isShowTime = true
                        bo = false
                    }
                    infoItem.tv_time = tv_time
                    infoItem.taskName = it.taskName
                    infoItem.questionCount = it.questionCount
                    infoItem.publishTime = it.publishTime
                    infoItem.endTime = it.endTime
                    infoItem.taskType = it.taskType
                    infoItem.taskTypeName = it.taskTypeName
                    infoItem.taskId = it.taskId
                    infoItem.sevisceTime = data.currentTime

                    viewData.add(infoItem)

                }

            } else {
                //只需要把数据添加到对应的list即可
                data.list.info.forEach {
                    val infoItem = MagicTaskOiriginListResp.InfoItem()
                    infoItem.tv_time = tv_time
                    infoItem.taskName = it.taskName
                    infoItem.questionCount = it.questionCount
                    infoItem.publishTime = it.publishTime
                    infoItem.endTime = it.endTime
                    infoItem.taskType = it.taskType
                    infoItem.taskTypeName = it.taskTypeName
                    infoItem.taskId = it.taskId
                    infoItem.sevisceTime = data.currentTime

                    viewData.add(infoItem)

                }

            }

        }


        if (data?.prevList != null && data.prevList?.info != null && data.prevList.info.size>0){

            //开始处理tag显示问题，如果*数据为空，默认显示动态生成的tag，
            var tv_time =getTimeText(data.prevList,thisYear)

            if (!tagKeyList.contains(tv_time)){

                tagKeyList.add(tv_time)

                var bo = true; //列表里每组中第一个数据显示时间tag...
                data.prevList.info.forEach {
                    val infoItem = MagicTaskOiriginListResp.InfoItem()
                    if (bo){

                        infoItem.isShowTime=true
                        bo = false
                    }
                    infoItem.tv_time = tv_time
                    infoItem.taskName = it.taskName
                    infoItem.questionCount = it.questionCount
                    infoItem.publishTime = it.publishTime
                    infoItem.endTime = it.endTime
                    infoItem.taskType = it.taskType
                    infoItem.taskTypeName = it.taskTypeName
                    infoItem.taskId = it.taskId
                    infoItem.sevisceTime = data.currentTime

                    viewData.add(infoItem)


                }

            }else{
                //只需要把数据添加到对应的list即可
                data.prevList.info.forEach {
                    val infoItem = MagicTaskOiriginListResp.InfoItem()
                    infoItem.tv_time = tv_time
                    infoItem.taskName = it.taskName
                    infoItem.questionCount = it.questionCount
                    infoItem.publishTime = it.publishTime
                    infoItem.endTime = it.endTime
                    infoItem.taskType = it.taskType
                    infoItem.taskTypeName = it.taskTypeName
                    infoItem.taskId = it.taskId
                    infoItem.sevisceTime = data.currentTime
                    viewData.add(infoItem)


                }

            }

        }



        return viewData
    }



    /**
     * Formats a second-based timestamp to minute precision and drops the leading year segment when
     * it equals the year of seviceTime. A beanTime of zero or less yields an empty string.
     */
    fun getTextView(beanTime:Long, seviceTime:Long):String{

        var thisYear = getThisYear(seviceTime)

        var time = getTime(beanTime)

        //如果是今年的话，只显示后面的日期即可
        var year = time.take(5)
        var a_time = time
        if (year==thisYear){
            a_time = time.drop(5)
        }

       return a_time

    }


    /**
     * Builds the group label: a non-empty tag from the response is used as is. An empty tag yields
     * the start date, a hyphen, then the end date, each from getYearAndMonth and shortened to
     * month and day when its year equals thisYear. A date of zero or less gives an empty side, so
     * a missing start produces a label that begins with the hyphen.
     */
    fun getTimeText(
        timeBean: MagicTaskOiriginListResp.TimeBean,
        thisYear: String) :String{
        var title_time = ""
        if ("" == timeBean.tag) {
            var endTimeS = getYearAndMonth(timeBean.endDate)
                var yearS = endTimeS.take(5)
                if (yearS==thisYear){
                    endTimeS = endTimeS.drop(5)
                }

            var  startTimeS = getYearAndMonth(timeBean.startDate)
            yearS = startTimeS.take(5)
            if (yearS==thisYear){
                startTimeS = startTimeS.drop(5)
            }

             title_time = "$startTimeS-$endTimeS"

        } else {
             title_time = timeBean.tag
        }
        return title_time

    }


   /**
    * Timestamps arrive in seconds, so multiplying by 1000 gives the milliseconds SimpleDateFormat
    * expects, rendered in the device's default time zone. Zero or negative means no time and
    * returns an empty string.
    */
   fun getTime (time:Long):String{
        if (time<=0){
            return ""
        }
        return  SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(time*1000)
    }



    /**
     * Same conversion as getTime but to day precision; getTimeText uses it for both ends of a
     * group label.
     */
    fun getYearAndMonth( time:Long):String{
        if (time<=0){
            return ""
        }
        return  SimpleDateFormat("yyyy年MM月dd日").format(time*1000)
    }

    /**
     * Returns the year with its 年 suffix, the text the other two formats begin with. For
     * four-digit years that is five characters, which is why callers compare it against take(5) of
     * their output.
     */
    fun getThisYear( time:Long):String{
        if (time<=0){
            return ""
        }
        return  SimpleDateFormat("yyyy年").format(time*1000)
    }




}
