package com.lorvavik.jx.module.student.obser

import android.graphics.Rect
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.jx.lib.widget.common.OKTitleLayout
import com.lorvavik.jx.module.student.obser.bean.VideoUrlResp

/** The lesson list's title: the knowledge point's name and a back arrow that closes the page. */
class TitleUiChanger(private val fragment: Fragment) : (OKTitleLayout.UIInfo, OKTitleLayout.UIInfo) -> Unit {
    override fun invoke(info: OKTitleLayout.UIInfo, ignored: OKTitleLayout.UIInfo) {
        // The title stays null when the fragment is not an ObserLessonListFragment or its kinfo is
        // missing.
        info.titleString = (fragment as? ObserLessonListFragment)?.info?.kinfo?.kname
        info.showBackArrow = true
        // Finishes the whole activity, not just this fragment. Once detached, activity is null and
        // nothing happens.
        info.backArrowPressed = { fragment.activity?.finish() }
    }
}

/** Leaves [space] px below each row of the lesson list. */
class LessonItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only the bottom gets space, so the last row also keeps space below it.
        outRect.set(0, 0, 0, space)
    }
}

/** The url of a lesson video in one definition (1 720p, 2 1080p, 3 2k), or null. */
class VideoUrlPicker(private val data: VideoUrlResp.Data) : (Int) -> String? {
    /**
     * The first match wins. The result is null when list is null or lacks the definition, for
     * example asking for 3 when only 1 and 2 are listed.
     */
    override fun invoke(definition: Int): String? = data.list?.firstOrNull { it.definition == definition }?.url
}
