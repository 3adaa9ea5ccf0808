/*
 * Passes the list of detail picture items unchanged to the view pager adapter's setDatas to show
 * the first page.
 */
package com.lorvavik.jx.ocr.model

import com.lorvavik.jx.ocr.adapter.OcrOrderAnalyseViewPagerAdapter
import com.lorvavik.jx.ocr.model.bean.OcrAnyDetailPictureResp

object OcrAnyDetaiHelper {

    var TAG= OcrAnyDetaiHelper ::class.java.simpleName
    fun getFirstPage(adapter: OcrOrderAnalyseViewPagerAdapter, list: List<OcrAnyDetailPictureResp.Item>){

       adapter.setDatas(list)
    }
}
