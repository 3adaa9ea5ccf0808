/*
 * Shows a list of knowledge items in a RecyclerView by building a fresh adapter with a single row
 * type on each call. Each row shows the subject through getSubjectText, the item name and the
 * degree through getDegree. It hides its divider on the last row and hands the clicked item to
 * MagicMirrorDetailHelper.
 */
package com.lorvavik.jx.module.student.obser

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvavik.jx.lib.widget.recyclerView.OKRecyclerViewAdapter
import com.lorvavik.jx.lib.widget.recyclerView.OKRecyclerViewItem
import com.lorvavik.jx.module.student.obser.bean.MMKnowledgeListResp
import com.lorvavik.jx.module.student.obser.util.getDegree
import com.lorvavik.jx.module.student.obser.util.getSubjectText

class AnalysisSucceedViewHelper {
    fun showKnowledge(recyclerView: RecyclerView, list: List<MMKnowledgeListResp.Item>) {
        val adapter = OKRecyclerViewAdapter()
        adapter.register(MMKnowledgeListResp.Item::class.java, object : OKRecyclerViewItem<MMKnowledgeListResp.Item>() {
            override fun onCreateView(parent: ViewGroup): View {
                return LayoutInflater.from(recyclerView.context).inflate(R.layout.obser_item_analysis_succeed, parent, false)
            }

            override fun onBind(holder: RecyclerView.ViewHolder, data: MMKnowledgeListResp.Item) {
                holder.itemView.findViewById<TextView>(R.id.subject_tv).text = getSubjectText(data.subject_name)
                holder.itemView.findViewById<TextView>(R.id.kname_tv).text = data.k_name
                holder.itemView.findViewById<TextView>(R.id.klevel_tv).text = getDegree(data.k_degree)
                // This works because the adapter holds only the items of list, so adapter
                // positions match list indices; with 3 items, the row at position 2 drops its
                // divider.
                if (holder.adapterPosition == list.size -1){
                    holder.itemView.findViewById<View>(R.id.line).visibility = View.GONE
                } else {
                    holder.itemView.findViewById<View>(R.id.line).visibility = View.VISIBLE
                }
                holder.itemView.setOnClickListener {
                    MagicMirrorDetailHelper.onItemMirrorDetailClick(data)
                }
            }
        })
        // The items are added before the adapter is attached, so the first layout already sees
        // them without a notify call.
        adapter.list.addAll(list)
        recyclerView.adapter = adapter
    }
}
