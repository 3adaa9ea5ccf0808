/*
 * Loads a task list page by page for an attached view, keeping the startTime of the latest
 * response as the cursor for the next request. Call loadFirstPage before loadNextPage, and call
 * reset to cancel the model and detach the view.
 */
package com.lorvavik.jx.ocr.view.entry

import com.lorvavik.jx.ocr.model.OcrTaskAdapterDataHandler

internal class TaskInstructionPresenter {
    private var currentLastTime: Long = 0

    var view: TaskInstructionListView? = null

    private val model = OcrEntryModel2()

    fun loadFirstPage() {
        model.loadTaskList(
            lastTime = 0,
            onResp = {
                view?.apply {
                    // The cursor only advances while a view is attached, so responses that arrive
                    // after reset change nothing.
                    currentLastTime = it.startTime

                    onFirstPageLoaded(OcrTaskAdapterDataHandler.getViewData(it))
                }
            }, onFailed = { msg, code ->
                view?.apply {
                    onFirstPageError(code, msg)
                }
            })
    }

    fun loadNextPage() {

        model.loadTaskList(
            lastTime = currentLastTime,
            onResp = {
                view?.apply {
                    currentLastTime = it.startTime

                    onNextPageLoaded(OcrTaskAdapterDataHandler.getViewData(it))
                }

            }, onFailed = { msg, code ->
                view?.apply {
                    onNextPageError(code, msg)
                }
            })
    }

    fun reset() {
        model.cancel()
        view = null
        currentLastTime = 0
    }

}
