package com.lorvavik.jx.ocr.view.entry

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.jx.ocr.widget.dp2px

/**
 * TaskInstructionListFragment's row spacing: rows keep 6dp above and below their card, so 12dp
 * stand between two cards; the first row gets 6dp more above it and the last 6dp more below it,
 * so the list's ends have the same 12dp.
 */
internal class TaskInstructionItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A view with no adapter position gets -1 here and no extra top space.
        val position = parent.getChildAdapterPosition(view)
        outRect.top = if (position == 0) view.context.dp2px(6) else 0
        // The count comes from the current layout pass. A single row gets the extra 6dp at both
        // ends.
        outRect.bottom = if (position == state.itemCount - 1) view.context.dp2px(6) else 0
    }
}
