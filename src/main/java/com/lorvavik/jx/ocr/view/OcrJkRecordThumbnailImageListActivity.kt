/*
 * Shows one instruction's record photos as a three-column thumbnail grid and opens the detail
 * screen for a tapped photo. The launch extras give the instruction id and title, and a missing id
 * closes the screen at once. Each load goes through startLoad. Its callbacks decide which single
 * child of bottomContainer is visible: loading, error or data. makeList fills the adapter's list,
 * and that same list is handed to the detail screen on click. Pull-to-refresh and the error
 * layout's retry button both call startLoad again, and no load-more paging is done.
 */
package com.lorvavik.jx.ocr.view

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.jx.lib.widget.pullRefresh.OKRefreshLayout
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.model.bean.JkDetailData
import com.lorvavik.jx.ocr.model.bean.JkDetailItem
import com.lorvavik.jx.ocr.model.http.OcrJkHttp
import com.lorvavik.jx.ocr.view.entry.visibleSingleChild
import com.lorvavik.jx.ocr.widget.OcrSimpleLoadingProgressBar
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.internal.dp2px
import com.lorvavik.phone.bridge.internal.setOnClickListener2
import com.lorvavik.phone.bridge.internal.toastOnFailed
import com.lorvavik.phone.bridge.internal.value
import com.lorvavik.phone.bridge.ui.ErrorLayout
import com.lorvavik.phone.bridge.ui.base.OkayBaseActivity
import com.lorvavik.phone.bridge.ui.pullRefresh.setEnableLoadMoreCompat

class OcrJkRecordThumbnailImageListActivity : OkayBaseActivity() {

    /**
     * Stays 0 only until onCreate reads the extra, and every request and detail launch uses it.
     */
    private var instructId = 0L
    private val adapter = Adapter()
    /**
     * Passed to every fetchDetail call as its cancel handle.
     */
    private val cancel = HttpCancel()

    companion object {
        fun launch(context: Context, instructID: Long, instructTitle: String?) {
            val intent = Intent(context, OcrJkRecordThumbnailImageListActivity::class.java)
            intent.putExtra("id", instructID)
            intent.putExtra("title", instructTitle)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // -1 means no id extra was passed. An id explicitly passed as -1 is treated the same way
        // and also closes the screen.
        instructId = intent.getLongExtra("id", -1)
        if (instructId == -1L) {
            finish()
            return
        }
        setContentView(R.layout.ocr_activity_jk_record_thumbnail_image_list)

        findViewById<ImageView>(R.id.backIcon).setOnClickListener { finish() }
        findViewById<TextView>(R.id.titleTextView).text = intent.getStringExtra("title") ?: ""

        // Side length of a square cell: the screen width minus 48dp, split into three. For
        // example, if dp2px(48) gives 144 on a 1080-pixel-wide screen, each item is (1080 - 144) /
        // 3 = 312 pixels.
        adapter.itemRectLength = ((resources.displayMetrics.widthPixels - dp2px(48)) / 3f).toInt()
        // Passes the adapter's whole current list and the shown title, so the detail screen gets
        // the same photos as the grid.
        adapter.onItemClick = {
            OcrJkRecordDetailActivity.launcherActivityFromRecordList(
                context = this,
                title = findViewById<TextView>(R.id.titleTextView).text?.toString(),
                instructId = instructId,
                photoId = it.photoId.value(),
                list = adapter.list
            )
        }

        // Only pull-to-refresh is enabled, because the endpoint returns the full list in one
        // response.
        findViewById<OKRefreshLayout>(R.id.rfMagic).setEnableLoadMoreCompat(false)
        findViewById<OKRefreshLayout>(R.id.rfMagic).setOnRefreshListener { startLoad() }

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                outRect.top = dp2px(9)
                // Column index is pos % 3. Column c is shifted by c × (9dp minus the spare space
                // in a grid cell). With a 1080-pixel parent, 312-pixel items and dp2px(9) = 27,
                // column 0 gets 0, column 1 gets 27 - 48 = -21 and column 2 gets -42.
                val pos = parent.getChildLayoutPosition(view)
                outRect.left =
                    dp2px(9) * (pos % 3) - (parent.width / 3 - adapter.itemRectLength) * (pos % 3)
            }
        })

        // Shows the loading child first, so the error layout is hidden while the retry runs.
        findViewById<ErrorLayout>(R.id.errorLayout).components.retryButton.setOnClickListener2 {
            visibleSingleChild(
                findViewById<FrameLayout>(R.id.bottomContainer),
                findViewById<OcrSimpleLoadingProgressBar>(R.id.loadingLayout)
            )
            startLoad()
        }

        visibleSingleChild(
            findViewById<FrameLayout>(R.id.bottomContainer),
            findViewById<OcrSimpleLoadingProgressBar>(R.id.loadingLayout)
        )
        startLoad()
    }

    private fun startLoad() {
        OcrJkHttp.fetchDetail(
            instructId = instructId,
            cancelHandle = cancel,
            success = body@{
                // The response can arrive after the screen is closing, and then the views are left
                // alone.
                if (isFinishing) {
                    return@body
                }
                findViewById<OKRefreshLayout>(R.id.rfMagic).finishRefresh()
                val list = it?.list
                // A null body and an empty list are both treated as an error. The error layout
                // then replaces any data already shown, and toastOnFailed gets null instead of a
                // message.
                if (list.isNullOrEmpty()) {
                    visibleSingleChild(
                        findViewById<FrameLayout>(R.id.bottomContainer),
                        findViewById<ErrorLayout>(R.id.errorLayout)
                    )
                    toastOnFailed(null)
                } else {
                    it?.list?.let { list1 -> makeList(list1) }
                }
            },
            failed = body@{ msg, _ ->
                if (isFinishing) {
                    return@body
                }
                findViewById<OKRefreshLayout>(R.id.rfMagic).finishRefresh()
                // When data from an earlier load is already shown, a failed refresh keeps it
                // visible and only shows the toast.
                if (adapter.list.isEmpty()) {
                    visibleSingleChild(
                        findViewById<FrameLayout>(R.id.bottomContainer),
                        findViewById<ErrorLayout>(R.id.errorLayout)
                    )
                }
                toastOnFailed(msg)
            }
        )
    }

    private fun makeList(list: List<JkDetailItem>) {
        visibleSingleChild(
            findViewById<FrameLayout>(R.id.bottomContainer),
            findViewById<FrameLayout>(R.id.dataLayout)
        )
        // Replaces the contents of the same list object the click handler passes on, instead of
        // swapping in a new list.
        adapter.list.clear()
        adapter.list.addAll(list)
        // Setting the adapter again on every successful load makes the RecyclerView rebind all
        // items from the new list.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }
}
