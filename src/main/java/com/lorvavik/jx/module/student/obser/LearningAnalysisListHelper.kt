/*
 * Builds and keeps up a paged RecyclerView list of learning-analysis tasks, with a footer row that
 * shows either loading or an error. makeFirstPage creates the OKRecyclerViewAdapter, registers the
 * item renderers and sets lastTaskId and hasMoreData from the first page. appendPage then swaps
 * the footer for the next page's items. The makeBottomItem methods replace or drop the last list
 * entry to change the footer, and notifyItemChanged patches one task in place from a detail
 * response. Every method after makeFirstPage acts only when the RecyclerView's adapter is an
 * OKRecyclerViewAdapter, so makeFirstPage must run first.
 */
package com.lorvavik.jx.module.student.obser

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lorvavik.jx.lib.widget.recyclerView.CommonErrorFooterItemBean
import com.lorvavik.jx.lib.widget.recyclerView.CommonLoadingFooterItemBean
import com.lorvavik.jx.lib.widget.recyclerView.ErrorItem
import com.lorvavik.jx.lib.widget.recyclerView.LoadingItem
import com.lorvavik.jx.lib.widget.recyclerView.OKRecyclerViewAdapter
import com.lorvavik.jx.lib.widget.recyclerView.OKRecyclerViewItem
import com.lorvavik.jx.module.student.obser.analyse.LAnalysisDetailActivity
import com.lorvavik.jx.module.student.obser.bean.LearningAnalysisListResp
import com.lorvavik.jx.module.student.obser.bean.LearningSituationDetailResp
import com.lorvavik.jx.module.student.obser.util.getDegree
import com.lorvavik.jx.module.student.obser.util.getSubjectText
import com.lorvavik.jx.module.student.obser.util.getUplodTime
import com.lorvavik.jx.module.student.obser.widgets.CenterAlignImageSpan

class LearningAnalysisListHelper {


    companion object {
        /**
         * A page shorter than this means the server has no more pages: 20 items keeps hasMoreData
         * true, while 13 sets it false.
         */
        const val page_size = 20

        /**
         * Compared against analyse_status_id in onBind; any other value matches no branch and
         * leaves the status icon null.
         */
        const val ANALYSIS_SUCCEED_STATUS = 1
        const val ANALYSISING_STATUS = 0
        const val ANALYSIS_FAILED_STATUS = 2
    }

    /**
     * Holds the task_id of the last item of the most recently loaded page, and is overwritten on
     * every makeFirstPage or appendPage.
     */
    var lastTaskId: Long = 0
    /**
     * Set from the page size, and cleared by makeBottomItemNoMore and notifyItemChanged.
     */
    var hasMoreData = true
        private set

    //  列表底部加载失败和加载中样式
    private val errorItemBean = CommonErrorFooterItemBean().apply {
        text = "加载失败"
    }
    private val loadingItemBean = CommonLoadingFooterItemBean()


//  加载完第一页数据后，列表第一次渲染
    fun makeFirstPage(recyclerView: RecyclerView, list:List<LearningAnalysisListResp.Item>){
        // Reads the last element without a check, so an empty list throws here; callers must pass
        // at least one item.
        lastTaskId = list[list.size - 1].task_id.toLong()
        hasMoreData = list.size >= page_size

        val adapter = OKRecyclerViewAdapter()
        adapter.register(CommonLoadingFooterItemBean::class.java, LoadingItem())
        adapter.register(CommonErrorFooterItemBean::class.java, ErrorItem())
        adapter.register(
            LearningAnalysisListResp.Item::class.java,
            object : OKRecyclerViewItem<LearningAnalysisListResp.Item>() {

                override fun onCreateView(parent: ViewGroup): View {
                    // attachToRoot is false because the RecyclerView attaches the row itself.
                    return LayoutInflater.from(recyclerView.context)
                        .inflate(R.layout.obser_item_analyse_list, parent, false)
                }

                override fun onBind(
                    holder: RecyclerView.ViewHolder,
                    data: LearningAnalysisListResp.Item
                ) {
                    val subject_name = data.subject_name
                    // Rows are recycled, so the VISIBLE branch must restore visibility that an
                    // earlier bind may have set to GONE.
                    if (subject_name == null || subject_name.isEmpty()){// 没有学科数据时不显示学科
                        holder.itemView.findViewById<TextView>(R.id.subject_tv).visibility = View.GONE
                    }else{
                        holder.itemView.findViewById<TextView>(R.id.subject_tv).visibility = View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.subject_tv).text =
                            getSubjectText(data.subject_name)
                    }

                    holder.itemView.findViewById<TextView>(R.id.upload_time).text =
                        getUplodTime(data.created_at)+"拍传"
                    var frontImage:Drawable? = null;
                    // Every known status sets the text colour, the klayout visibility and the
                    // remark, so a recycled row keeps nothing from its previous item.
                    when (data.analyse_status_id) {
                        ANALYSISING_STATUS -> {
                            frontImage = holder.itemView.context.resources
                                .getDrawable(R.drawable.obser_analysisinng_small)
                            holder.itemView.findViewById<TextView>(R.id.status_tv).setTextColor(Color.parseColor("#38C1E4"))
                            holder.itemView.findViewById<LinearLayout>(R.id.klayout).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.remark).text = "老师正在尽心为您分析中，请稍等一会…"
                        }
                        ANALYSIS_FAILED_STATUS -> {
                            frontImage = holder.itemView.context.resources
                                .getDrawable(R.drawable.obser_analysis_failed_small)
                            holder.itemView.findViewById<TextView>(R.id.status_tv).setTextColor(Color.parseColor("#FF5F5F"))
                            holder.itemView.findViewById<LinearLayout>(R.id.klayout).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.remark).text = data.fail_reason
                        }
                        ANALYSIS_SUCCEED_STATUS -> {
                            frontImage = holder.itemView.context.resources
                                .getDrawable(R.drawable.obser_analysis_succeed_small)
                            holder.itemView.findViewById<TextView>(R.id.status_tv).setTextColor(Color.parseColor("#59CA6B"))
                            holder.itemView.findViewById<LinearLayout>(R.id.klayout).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.kname_tv).text = data.k_name
                            holder.itemView.findViewById<TextView>(R.id.klevel_tv).text =
                                if(data.k_degree != null && data.k_degree.isNotEmpty()) "(" + getDegree(data.k_degree) + ")" else ""
                            holder.itemView.findViewById<TextView>(R.id.remark).text =
                                data.remark
                        }
                    }
                    // Prefixes the status text with the status icon chosen above, or shows plain
                    // text when the icon is null.
                    holder.itemView.findViewById<TextView>(R.id.status_tv).setContentWithLeftDrawable(frontImage,data.analyse_status)

                    holder.itemView.findViewById<View>(R.id.red_point).visibility = View.GONE
                    holder.itemView.tag = holder.adapterPosition
                    holder.itemView.setOnClickListener {
                        LAnalysisDetailActivity.launcherWithId(holder.itemView.context,data.task_id.toLong())
                    }
                    // The context is cast to Activity, so Glide ties the request to that
                    // activity's lifecycle; the default image shows while loading and on failure.
                    Glide.with(holder.itemView.context as Activity).load(data.image_url)
                        .placeholder(R.drawable.obser_image_default)
                        .error(R.drawable.obser_image_default)
                        .into(holder.itemView.findViewById<ImageView>(R.id.exam_paper_iv))
                }
            }
        )
        // The loading footer goes after the items only when a full page suggests more data exists.
        adapter.list.addAll(list)

        if (hasMoreData) {
            adapter.list.add(loadingItemBean)
        }
        recyclerView.adapter = adapter
    }


    /**
     * 为列表增加一页数据
     *[list]数据集
     */
    fun appendPage(recyclerView: RecyclerView, list: List<LearningAnalysisListResp.Item>) {
        lastTaskId = list[list.size - 1].task_id.toLong()
        hasMoreData = list.size >= page_size

        val adapter = recyclerView.adapter
        if (adapter is OKRecyclerViewAdapter) {
            // Drops the current last entry, which is the footer whenever the earlier page ended
            // with one, before the new items are added.
            if (adapter.list.isNotEmpty()) {
                adapter.list.remove(adapter.list.last())
            }
            adapter.list.addAll(list)
            if (hasMoreData) {
                adapter.list.add(loadingItemBean)
            }
            // Redraws the whole list, because the footer was removed and several rows were added.
            adapter.notifyDataSetChanged()
        }
    }

    fun makeBottomItemLoading(recyclerView: RecyclerView) {
        val adapter = recyclerView.adapter
        if (adapter is OKRecyclerViewAdapter) {
            // Returns early when the loading footer is already last, so it is not swapped for
            // itself.
            if (adapter.list.isEmpty() || adapter.list.last() == loadingItemBean) {
                return
            }
            // Replaces the last entry, for example the error footer, with the loading footer.
            adapter.list.remove(adapter.list.last())
            adapter.list.add(loadingItemBean)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Marks the end of the list by dropping a trailing loading footer; an error footer that is
     * last stays in place.
     */
    fun makeBottomItemNoMore(recyclerView: RecyclerView) {
        hasMoreData = false
        val adapter = recyclerView.adapter
        if (adapter is OKRecyclerViewAdapter) {
            if (adapter.list.isEmpty()) {
                return
            }
            if (adapter.list.last() == loadingItemBean) {
                adapter.list.remove(adapter.list.last())
            }
            adapter.notifyDataSetChanged()
        }
    }

    fun makeBottomItemError(recyclerView: RecyclerView) {
        val adapter = recyclerView.adapter
        if (adapter is OKRecyclerViewAdapter) {
            // Returns early when the error footer is already last, so repeated failures do not
            // stack or swap it.
            if (adapter.list.isEmpty() || adapter.list.last() == errorItemBean) {
                return
            }
            adapter.list.remove(adapter.list.last())
            adapter.list.add(errorItemBean)
            adapter.notifyDataSetChanged()
        }
    }
//刷新对应条目数据

    fun notifyItemChanged(recyclerView: RecyclerView, data: LearningSituationDetailResp.Data) {
        hasMoreData = false
        val adapter = recyclerView.adapter
        if (adapter is OKRecyclerViewAdapter) {

            // Finds the first list item whose task_id equals the response's and copies the status,
            // fail reason and remark into it; the name and degree come only from the first k_data
            // entry, and only when k_data is non-empty.
            adapter.list.forEachIndexed { index, it ->
               when (it) {
                   is LearningAnalysisListResp.Item -> {
                       if(it.task_id.toLong() == data.task_id){
                           it.analyse_status = data.analyse_status
                           it.analyse_status_id = data.analyse_status_id
                           it.fail_reason = data.fail_reason
                           it.remark = data.remark
                           data.k_data?.let { it1 ->
                               if(it1.isNotEmpty()){
                                   it.k_name = data.k_data?.get(0)?.k_name
                                   it.k_degree = data.k_data?.get(0)?.k_degree
                               }
                           }

                           // Redraws just that row and returns, so later items are not checked.
                           adapter.notifyItemChanged(index)
                           return
                       }
                   }
               }
            }


            adapter.notifyItemChanged(1)
        }
    }

    /**
     * TextView 设置左边文本的左侧图片
     *
     * @param leftImage 左侧图片，为空时只设置文本
     * @param text 文本内容
     */
    private fun TextView.setContentWithLeftDrawable(leftImage: Drawable?, text: String) {
        // The placeholder characters are covered by the image span, and two spaces separate the
        // icon from the text: "Done" becomes "[icon]  Done", with the span over characters 0 to 6.
        val placeholder = "[icon]"
        val end = placeholder.length
        var sp: SpannableString? = null
        if (leftImage != null) {
            sp = SpannableString("$placeholder  $text")
            // Bounds must be set before the drawable goes into an image span; here it keeps its
            // own intrinsic size.
            leftImage.setBounds(0, 0, leftImage.intrinsicWidth, leftImage.intrinsicHeight)
            // SPAN_INCLUSIVE_EXCLUSIVE makes text inserted at the start join the span, while text
            // inserted at its end stays outside it.
            sp.setSpan(CenterAlignImageSpan(leftImage, 0x1), 0, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            this.text = sp
        } else {
            this.text = text
        }
    }

}
