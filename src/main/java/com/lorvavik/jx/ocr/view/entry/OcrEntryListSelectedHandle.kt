package com.lorvavik.jx.ocr.view.entry

/** Lets the entry's caller mark the picked item in the list once it is accepted. */
interface OcrEntryListSelectedHandle {
    /**
     * id is the picked item's id. Implementations redraw their list to mark it.
     */
    fun notifySelected(id: Long)
}
