/*
 * Loads the OMS instruction list in pages of five through OcrEntryModel2, using the instructId of
 * the last received item as the cursor for the next request. Results and errors go to the attached
 * view, and when view is null the callbacks do nothing, not even move the cursor. loadFirstPage
 * should come before loadNextPage, and reset detaches the view and rewinds the cursor.
 */
package com.lorvavik.jx.ocr.view.entry

internal class OMSInstructionListPresenter {

    private val pageSize = 5

    var view: OMSInstructionListView? = null
    private val model = OcrEntryModel2()
    // ID of the last loaded item, used as the cursor for the next page
    private var currentLastID = 0L

    fun loadFirstPage() {
        // A cursor of 0 asks for the first page.
        model.loadOMSInstructionList(0, pageSize, {
            view?.apply {
                currentLastID = if (it.isEmpty()) {
                    0L
                } else {
                    it.last().instructId
                }
                onFirstPageLoaded(it)
            }
        }, { message, code ->
            view?.apply {
                // The model's error callback gives the message first, while the view takes the
                // code first.
                onFirstPageError(code, message)
            }
        })
    }

    fun loadNextPage() {
        model.loadOMSInstructionList(currentLastID, pageSize, {
            view?.apply {
                // An empty page leaves the cursor where it was, so the next call asks from the
                // same point.
                currentLastID = if (it.isEmpty()) {
                    currentLastID
                } else {
                    it.last().instructId
                }
                onNextPageLoaded(it)
            }
        }, { message, code ->
            view?.apply {
                onNextPageError(code, message)
            }
        })
    }

    fun reset() {
        model.cancel()
        // Cleared so that callbacks arriving after reset reach no view.
        view = null
        currentLastID = 0L
    }
}
