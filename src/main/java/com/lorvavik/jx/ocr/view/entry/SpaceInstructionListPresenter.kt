/*
 * Pages through instructions five at a time, using a cursor. id holds the instructId of the last
 * loaded item and is sent as the offset of the next request. Results and errors go to view only
 * while it is set.
 */
package com.lorvavik.jx.ocr.view.entry

class SpaceInstructionListPresenter {

    private val pageSize = 5
    private var id = 0L
    private val model = OcrEntryModel2()

    var view: SpaceInstructionListView? = null

    fun loadFirstPage() {
        // The old cursor is kept so that a failed reload can restore it.
        val lastId = id
        id = 0L
        model.loadSpaceInstructionList(0L, pageSize, success = {
            // 处理第一页请求成功
            view?.apply {
                // The cursor is updated inside view?.apply, so a response that arrives after the
                // view is detached leaves id unchanged.
                id = if (it.isEmpty()) {
                    0L
                } else {
                    it.last().instructId
                }
                onFirstPageLoaded(it)
            }
        }, failed = { msg, code ->
            // 处理请求失败
            id = lastId
            view?.onFirstPageError(code, msg)
        })
    }

    fun loadNextPage() {
        model.loadSpaceInstructionList(id, pageSize, success = {
            // 处理请求成功
            view?.apply {
                // An empty page keeps the cursor, so the next call asks for the same offset again.
                id = if (it.isEmpty()) {
                    id
                } else {
                    it.last().instructId
                }
                onNextPageLoaded(it)
            }
        }, failed = { msg, code ->
            // 处理请求失败
            view?.onNextPageError(code, msg)
        })
    }

    /**
     * Cancels pending requests, zeroes the cursor and detaches the view.
     */
    fun reset() {
        clear()
        view = null
    }

    fun clear() {
        model.cancel()
        id = 0L
    }
}
