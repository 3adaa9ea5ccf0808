/*
 * Loads paged clap records and reports each load through LiveData, with separate fields for
 * first-page and next-page results and errors. pageNo is the page the next request asks for and
 * moves forward only on success. requestGen lets a first-page reload discard next-page answers
 * still in flight. All requests share one HttpCancel handle, which cancelLoading and onCleared
 * use.
 */
package com.lorvavik.jx.ocr.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lorvavik.jx.ocr.model.bean.ClapDetailData
import com.lorvavik.jx.ocr.model.bean.OcrOkayHttpMeta
import com.lorvavik.jx.ocr.model.http.OcrClapHttp
import com.lorvavik.phone.bridge.http.HttpCancel

class OcrClapRecordModel : ViewModel() {

	val firstPageData = MutableLiveData<ArrayList<ClapDetailData>>()
	val firstPageError = MutableLiveData<OcrOkayHttpMeta>()
	val nextPageData = MutableLiveData<ArrayList<ClapDetailData>>()
	val nextPageError = MutableLiveData<OcrOkayHttpMeta>()

	var pageNo = 1
	private val cancelHandle = HttpCancel()
	private var requestGen = 0
	private var isLoading:Boolean = false

	fun loadFirstPage() {
		// Example: at pageNo 3, a reload asks for page 1. Success leaves pageNo at 2, and failure
		// restores 3 so a later loadNextPage resumes where it was.
		val lastPageNo = pageNo
		pageNo = 1
		requestGen++
		isLoading = true

		OcrClapHttp.fetchList(pageNo,cancelHandle,
				{
					pageNo++
					isLoading = false
					firstPageData.value = it
				}, { msg, code ->
			pageNo = lastPageNo
			isLoading = false
			firstPageError.value = OcrOkayHttpMeta().also {
				it.emsg = msg
				it.ecode = code
			}
		})
	}

	fun loadNextPage() {
		isLoading = true
		val gen = requestGen

		OcrClapHttp.fetchList(pageNo,cancelHandle,
				{
					if (gen != requestGen) return@fetchList
					pageNo++
					isLoading = false
					nextPageData.value = it
				}, { msg, code ->
			if (gen != requestGen) return@fetchList
			isLoading = false
			nextPageError.value = OcrOkayHttpMeta().also {
				it.emsg = msg
				it.ecode = code
			}
		})
	}


	override fun onCleared() {

		cancelLoading()
	}

	fun cancelLoading() {
		cancelHandle.cancel()
		isLoading = false
	}

	fun isLoading() : Boolean{
		return isLoading
	}


}
