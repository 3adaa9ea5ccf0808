/*
 * Drives a paged knowledge list in a RecyclerView. makeFirstPage builds the adapter with a header
 * row, the page's items and one footer row; makeNextPage appends pages and the makeFooter methods
 * swap the footer. These methods keep a footer bean as the last element, because each of them
 * replaces whatever is last. hasMoreData is public and is set from each page's size and cleared by
 * makeFooterNoMore. The companion helpers pick each row's level icon and show its difficult and
 * important tags.
 */
package com.lorvavik.jx.module.student.obser

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvavik.jx.lib.baseutil.inflateView
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.lib.baseutil.ext.visibilityGone
import com.lorvavik.jx.lib.baseutil.ext.visibilityShow
import com.lorvavik.jx.lib.widget.recyclerView.CommonErrorFooterItemBean
import com.lorvavik.jx.lib.widget.recyclerView.CommonLoadingFooterItemBean
import com.lorvavik.jx.lib.widget.recyclerView.CommonNoMoreFooterItemBean
import com.lorvavik.jx.lib.widget.recyclerView.ErrorItem
import com.lorvavik.jx.lib.widget.recyclerView.LoadingItem
import com.lorvavik.jx.lib.widget.recyclerView.NoMoreItem
import com.lorvavik.jx.lib.widget.recyclerView.OKRecyclerViewAdapter
import com.lorvavik.jx.lib.widget.recyclerView.OKRecyclerViewItem
import com.lorvavik.jx.module.student.obser.bean.KListHeaderItemBean
import com.lorvavik.jx.module.student.obser.bean.ObserKListResp

class KListHelper {
    companion object {
        const val pageSize = 20
        /**
         * A page with at least this many items counts as possibly followed by more; for example,
         * 10 items set hasMoreData true and 9 set it false.
         */
        const val pageSizeMin = 10

        /**
         * Checks the digits 1 to 4 in order and returns the first match, so "12" gives level 1 and
         * "43" gives level 3. A string containing none of them falls back to level 1.
         */
        fun getLevelIcon(diff: String): Int {
            return when {
                diff.contains("1") -> {
                    R.drawable.ic_level_1
                }

                diff.contains("2") -> {
                    R.drawable.ic_level_2
                }

                diff.contains("3") -> {
                    R.drawable.ic_level_3
                }

                diff.contains("4") -> {
                    R.drawable.ic_level_4
                }

                else -> {
                    R.drawable.ic_level_1
                }
            }
        }

        /**
         * Shows the container only when kinfo marks the item as difficult or important with the
         * value 1, then shows just the matching tags. A null item, a null kinfo or any other flag
         * value hides the whole container.
         */
        fun makeTagLayout(container: View, data: ObserKListResp.DataItem?) {
            val is_difficult = data?.kinfo?.is_difficult
            val is_important = data?.kinfo?.is_important

            var showDif = is_difficult == 1
            var showImp = is_important == 1

            if (showDif || showImp) {
                container.visibilityShow()
                container.findViewById<TextView>(R.id.difTag).visibility =
                    if (showDif) View.VISIBLE else View.GONE
                container.findViewById<TextView>(R.id.impTag).visibility =
                    if (showImp) View.VISIBLE else View.GONE
            } else {
                container.visibilityGone()
            }
        }
    }

    // 没有更多数据
    private val noMoreBean: CommonNoMoreFooterItemBean = CommonNoMoreFooterItemBean().apply {
        text = "以上为全部知识点"
    }
    /**
     * Each footer is a single instance kept by the helper, so the makeFooter methods can compare
     * the last element against it and skip a redundant refresh.
     */
    private val errorBean: CommonErrorFooterItemBean = CommonErrorFooterItemBean().apply {
        text = "加载失败"
    }
    private val loadingBean: CommonLoadingFooterItemBean = CommonLoadingFooterItemBean().apply {
        text = "加载中"
    }


    /**
     * Set by makeFirstPage and makeNextPage from the page size and cleared by makeFooterNoMore;
     * the loading and error footer methods leave it unchanged.
     */
    var hasMoreData = false

    fun makeFirstPage(recyclerView: RecyclerView, dataList: List<ObserKListResp.DataItem>) {
        hasMoreData = dataList.size >= pageSizeMin

        val adapter = OKRecyclerViewAdapter()
        // Footer and header types are registered alongside the item type because one adapter list
        // holds all three kinds of rows.
        adapter.register(CommonLoadingFooterItemBean::class.java, LoadingItem())
        adapter.register(CommonErrorFooterItemBean::class.java, ErrorItem())
        adapter.register(CommonNoMoreFooterItemBean::class.java, NoMoreItem(showLine = false))
        adapter.register(KListHeaderItemBean::class.java, object : OKRecyclerViewItem<KListHeaderItemBean>() {
            override fun onCreateView(parent: ViewGroup): View {
                return parent.inflateView(R.layout.obser_item_klist_header, false)
            }

            override fun onBind(holder: RecyclerView.ViewHolder, data: KListHeaderItemBean) {
            }
        })
        adapter.register(ObserKListResp.DataItem::class.java, object : OKRecyclerViewItem<ObserKListResp.DataItem>() {
            override fun onCreateView(parent: ViewGroup): View {
                return parent.inflateView(R.layout.obser_item_klist, false)
            }

            override fun onBind(holder: RecyclerView.ViewHolder, data: ObserKListResp.DataItem) {
                bindView(recyclerView, holder, data)
            }
        })
        // Order matters: the header comes first, then the items, then exactly one footer, which
        // the later calls expect to find at the end.
        adapter.list.add(KListHeaderItemBean())
        adapter.list.addAll(dataList)
        adapter.list.add(if (hasMoreData) loadingBean else noMoreBean)
        recyclerView.adapter = adapter
    }

    /**
     * Hides the subject label when sname is null or empty. It passes an empty diff when kinfo or
     * diff is null, and that falls back to the level 1 icon.
     */
    private fun bindView(recyclerView: RecyclerView, holder: RecyclerView.ViewHolder, data: ObserKListResp.DataItem) {
        val subjectText = holder.itemView.findViewById<TextView>(R.id.subjectText)
        if (data.sinfo?.sname.isNullOrEmpty()){
            subjectText.visibilityGone()
        } else {
            subjectText.visibilityShow()
            subjectText.text = data.sinfo?.sname
        }


        holder.itemView.findViewById<TextView>(R.id.nameText).text = data.kinfo?.kname
        holder.itemView.findViewById<ImageView>(R.id.levelIcon).setImageResource(getLevelIcon(data.kinfo?.diff ?: ""))
        makeTagLayout(holder.itemView.findViewById<LinearLayout>(R.id.tagContainer), data)
        holder.itemView.setOnClickListener {

            // 防抖动
            val intervalMs = 500
            // Every row uses this same key pair, so taps on different rows share one 500 ms
            // window.
            val key = "_x-X_x-X-x-X-xx_x-XX_x_"
            val s = key.hashCode().toString() + "__C_L._"
            // A missing or non-Long stored value counts as 0, so the first tap is always accepted.
            val lastClickTime = key.getKeyValue(s) as? Long ?: 0L
            val now = System.currentTimeMillis()
            // The gap must be strictly more than 500 ms: after a tap at 600, a tap at 1000 is
            // dropped and one at 1101 is accepted.
            if (now - lastClickTime > intervalMs) {
                if (data.kinfo != null) {
                    ObserLessonListActivity.launch(recyclerView.context, data)
                }

                // The time is recorded even when kinfo is null and nothing is launched, so that
                // tap still starts a new window.
                key.setKeyValue(s, now)
            }
        }
    }

    /**
     * Expects the adapter built by makeFirstPage: it drops the trailing footer, appends the page
     * plus a footer chosen by the same size rule, then rebinds every row. With any other adapter
     * the list is left untouched, but hasMoreData is still updated.
     */
    fun makeNextPage(recyclerView: RecyclerView, dataList: List<ObserKListResp.DataItem>) {
        hasMoreData = dataList.size >= pageSizeMin

        val adapter = recyclerView.adapter
        if (adapter is OKRecyclerViewAdapter) {
            // Assumes the list is non-empty and ends with a footer; last() throws on an empty
            // list.
            adapter.list.remove(adapter.list.last())

            adapter.list.addAll(dataList)

            // 增加footer
            adapter.list.add(if (hasMoreData) loadingBean else noMoreBean)

            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Replaces the footer with the no-more row and skips the refresh when that row is already
     * last.
     */
    fun makeFooterNoMore(recyclerView: RecyclerView) {
        hasMoreData = false
        val adapter = recyclerView.adapter
        if (adapter is OKRecyclerViewAdapter) {
            val last = adapter.list.last()
            if (last == noMoreBean) {
                return
            }
            adapter.list.remove(last)
            adapter.list.add(noMoreBean)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Uses the same replace-last pattern as makeFooterNoMore but leaves hasMoreData as it is.
     */
    fun makeFooterLoading(recyclerView: RecyclerView) {
        val adapter = recyclerView.adapter
        if (adapter is OKRecyclerViewAdapter) {
            val last = adapter.list.last()
            if (last == loadingBean) {
                return
            }
            adapter.list.remove(last)
            adapter.list.add(loadingBean)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Works like makeFooterLoading with the error footer, comparing against the shared errorBean
     * instance.
     */
    fun makeFooterError(recyclerView: RecyclerView) {
        val adapter = recyclerView.adapter
        if (adapter is OKRecyclerViewAdapter) {
            val last = adapter.list.last()
            if (last == errorBean) {
                return
            }
            adapter.list.remove(last)
            adapter.list.add(errorBean)
            adapter.notifyDataSetChanged()
        }
    }
}
