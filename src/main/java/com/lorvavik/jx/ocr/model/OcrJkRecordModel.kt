/*
 * Pages through jk records and publishes each result as LiveData, with separate fields for
 * first-page and next-page data and errors. loadFirstPage restarts at page 1 and increments
 * requestGen. loadNextPage remembers the generation it started under and ignores its callback if a
 * reload happened since. isLoading is readable from outside but changed only here, and
 * cancelLoading clears it after cancelling the shared handle.
 */
package com.lorvavik.jx.ocr.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lorvavik.jx.ocr.model.bean.OcrJkRecordResp
import com.lorvavik.jx.ocr.model.bean.OcrOkayHttpMeta
import com.lorvavik.jx.ocr.model.http.OcrJkHttp
import com.lorvavik.phone.bridge.http.HttpCancel

class OcrJkRecordModel : ViewModel() {

	val firstPageData = MutableLiveData<OcrJkRecordResp.Data>()
	val firstPageError = MutableLiveData<OcrOkayHttpMeta>()
	val nextPageData = MutableLiveData<OcrJkRecordResp.Data>()
	val nextPageError = MutableLiveData<OcrOkayHttpMeta>()

	var pageNo = 1

	private val cancelHandle = HttpCancel()
	private var requestGen = 0
	var isLoading = false
		private set

	fun loadFirstPage() {
		val lastPageNo = pageNo
		pageNo = 1
		requestGen++
		isLoading = true
		OcrJkHttp.fetchList(pageNo,cancelHandle,
				{
				pageNo++
				isLoading = false
				firstPageData.value = it
			},{ msg, code ->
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

		OcrJkHttp.fetchList(pageNo,cancelHandle,
				{
					// Without this check, a stale page answer arriving after a reload would
					// advance pageNo past the reloaded first page and publish data from the old
					// listing.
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

}
