/*
 * Shows a paged list of knowledge items in a RecyclerView, always ending with one footer row that
 * reads loading, error or no more. makeFirstPage builds and installs a fresh adapter with all item
 * renderers and the first page. appendPage and the makeBottomItem methods then work on that
 * installed adapter by swapping its last entry, so they do nothing until makeFirstPage has run.
 * hasMoreData is the shared paging state: it is set from each page's size, and
 * makeBottomItemNoMore forces it false.
 */
package com.lorvavik.jx.module.student.obser

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvavik.jx.lib.baseutil.U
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
import com.lorvavik.jx.module.student.obser.bean.MMKnowledgeListResp
import com.lorvavik.jx.module.student.obser.widgets.MMSubjectTitleText

class MMMainListHelper {

    companion object {
        /**
         * A page with at least this many items means more may follow: 20 items set hasMoreData
         * true, 19 set it false.
         */
        const val page_size = 20
    }

    var hasMoreData = true
        private set

    /**
     * The footer beans are single instances for each helper, so the makeBottomItem methods can
     * compare the last list entry against them and skip a swap that changes nothing.
     */
    private val noMoreItemBean = CommonNoMoreFooterItemBean().apply {
        text = "以上为全部知识点"
    }

    private val errorItemBean = CommonErrorFooterItemBean().apply {
        text = "加载失败"
    }

    private val loadingItemBean = CommonLoadingFooterItemBean()

    fun makeFirstPage(recyclerView: RecyclerView, list: List<MMKnowledgeListResp.Item>) {
        hasMoreData = list.size >= page_size

        val inflate = { layoutId: Int, parent: ViewGroup ->
            LayoutInflater.from(recyclerView.context).inflate(layoutId, parent, false)
        }

        // A new adapter on each call throws away any earlier list, scroll content and footer.
        val adapter = OKRecyclerViewAdapter()
        adapter.register(CommonLoadingFooterItemBean::class.java, LoadingItem())
        adapter.register(CommonErrorFooterItemBean::class.java, ErrorItem())
        adapter.register(CommonNoMoreFooterItemBean::class.java, NoMoreItem(showLine = true))
        adapter.register(MMKnowledgeListResp.Item::class.java, object :
            OKRecyclerViewItem<MMKnowledgeListResp.Item>() {
            override fun onCreateView(parent: ViewGroup): View {
                return inflate(R.layout.mm_layout_knowledge_list_item, parent)
            }

            override fun onBind(holder: RecyclerView.ViewHolder, data: MMKnowledgeListResp.Item) {
                // bind subject text
                if (data.subject_name.isNullOrEmpty()) {
                    holder.itemView.findViewById<MMSubjectTitleText>(R.id.subject).visibilityGone()
                } else {
                    holder.itemView.findViewById<MMSubjectTitleText>(R.id.subject).visibilityShow()
                    // Only the first character of the subject name is shown; substring(0, 1)
                    // cannot fail here because null and empty names were handled above.
                    holder.itemView.findViewById<MMSubjectTitleText>(R.id.subject).text =
                        data.subject_name!!.substring(0, 1)
                }

                // bind kn title
                val kn_title = holder.itemView.findViewById<TextView>(R.id.title)
                // The title starts with enough spaces to fill at least 26dp in the title's own
                // paint, so the name text begins after that gap.
                kn_title.text =
                    holder.itemView.findViewById<TextView>(R.id.title)
                        .getEmptyStringByTargetWidth(U.dp2px(26)) + data.k_name

                // bind kn tag
                val kn_tag = holder.itemView.findViewById<TextView>(R.id.tag_from)
                // The tag shows only when the flag is set and the description has text; otherwise
                // it is hidden, so a recycled row never keeps an old tag.
                if (data.k_tag_is_show && !data.k_tag_desc.isNullOrEmpty()) {
                    kn_tag.text = data.k_tag_desc
                    kn_tag.visibility = View.VISIBLE
                } else {
                    kn_tag.visibility = View.GONE
                }

                // bind kn image
                val iconView = holder.itemView.findViewById<ImageView>(R.id.image)
                // Image height follows the card width, which is the screen width minus 25dp on
                // each side. Adding 0.5 before toInt rounds to the nearest pixel: a 1000px card
                // gives 348.62 + 0.5, so 349px.
                val cardWidth = U.getPhoneScreenWidth() - U.dp2px(25) * 2
                val iconAspectRatio = 0.34862384f
                val iconRealHeight = iconAspectRatio * cardWidth + 0.5f
                iconView.layoutParams.height = iconRealHeight.toInt()

                // The degree is matched after uppercasing, so "a" and "A" give the same icon. Null
                // or unknown values fall to null.
                val degreeIconResId = when(data.k_degree?.uppercase()) {
                    "0" -> R.drawable.ic_mm_k_degree_0
                    "1" -> R.drawable.ic_mm_k_degree_ok
                    "A" -> R.drawable.ic_mm_k_degree_a
                    "B" -> R.drawable.ic_mm_k_degree_b
                    "C" -> R.drawable.ic_mm_k_degree_c
                    else -> null
                }
                if (degreeIconResId != null) {
                    iconView.setImageResource(degreeIconResId)
                } else {
                    // The image is cleared so a recycled row does not keep the previous item's
                    // icon.
                    iconView.setImageDrawable(null)
                }

                holder.itemView.setOnClickListener {
                    MagicMirrorDetailHelper.onItemMirrorDetailClick(data)
                }
            }
        })
        // The items go first and exactly one footer follows them, which the other methods rely on
        // when they replace the last entry.
        adapter.list.addAll(list)
        adapter.list.add(if (hasMoreData) loadingItemBean else noMoreItemBean)
        recyclerView.adapter = adapter
    }

    /**
     * Removes the last entry, which is the footer, appends the new items, then adds a footer
     * chosen from this page's size and redraws everything. hasMoreData changes even when the
     * adapter is not an OKRecyclerViewAdapter.
     */
    fun appendPage(recyclerView: RecyclerView, list: List<MMKnowledgeListResp.Item>) {
        hasMoreData = list.size >= page_size
        (recyclerView.adapter as? OKRecyclerViewAdapter)?.let { adapter ->
            if (adapter.list.isNotEmpty()) {
                adapter.list.remove(adapter.list.last())
            }
            adapter.list.addAll(list)
            adapter.list.add(if (hasMoreData) loadingItemBean else noMoreItemBean)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Swaps the footer to loading unless it already is. hasMoreData is left as it is, and an empty
     * list is left untouched.
     */
    fun makeBottomItemLoading(recyclerView: RecyclerView) {
        (recyclerView.adapter as? OKRecyclerViewAdapter)?.let { adapter ->
            if (adapter.list.isNotEmpty() && adapter.list.last() != loadingItemBean) {
                adapter.list.remove(adapter.list.last())
                adapter.list.add(loadingItemBean)
                adapter.notifyDataSetChanged()
            }
        }
    }

    fun makeBottomItemNoMore(recyclerView: RecyclerView) {
        // Of the footer methods, only this one changes hasMoreData.
        hasMoreData = false
        (recyclerView.adapter as? OKRecyclerViewAdapter)?.let { adapter ->
            if (adapter.list.isNotEmpty() && adapter.list.last() != noMoreItemBean) {
                adapter.list.remove(adapter.list.last())
                adapter.list.add(noMoreItemBean)
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Swaps the footer to the error row unless it is already there; hasMoreData keeps its value.
     */
    fun makeBottomItemError(recyclerView: RecyclerView) {
        (recyclerView.adapter as? OKRecyclerViewAdapter)?.let { adapter ->
            if (adapter.list.isNotEmpty() && adapter.list.last() != errorItemBean) {
                adapter.list.remove(adapter.list.last())
                adapter.list.add(errorItemBean)
                adapter.notifyDataSetChanged()
            }
        }
    }
}
