/*
 * Shows OMS intervention instruction items as RecyclerView rows, highlights the row whose
 * instructId equals selectedID, and passes taps to the onItemClick callback given at construction.
 * The caller fills list and sets selectedID directly, and the adapter never notifies itself, so a
 * notify call must follow either change. Each row uses an anonymous ViewHolder and reaches its
 * child views through synthetic properties on itemView.
 */
package com.lorvavik.jx.ocr.view.entry

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.model.bean.OcrOmsInterventionInstructionListResp
import com.lorvavik.phone.bridge.internal.setOnClickListener2
import kotlinx.android.synthetic.main.ocr_item_instruction_list_oms.view.*

internal class OMSInstructionListAdapter(
    private val onItemClick: (item: OcrOmsInterventionInstructionListResp.Item) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Public and mutable; getItemCount and onBindViewHolder both index into it by position.
    val list: ArrayList<OcrOmsInterventionInstructionListResp.Item> = arrayListOf()
    // Null means no row is highlighted.
    var selectedID: Long? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.ocr_item_instruction_list_oms,
            parent,
            false
        )
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val item = list[position]
        holder.itemView.setBackgroundResource(
            if (selectedID == null || selectedID != item.instructId) {
                R.drawable.ocr_bg_instruction_list
            } else {
                R.drawable.ocr_bg_instruction_list_selected
            }
        )

        // Replaced on every bind, so a recycled view reports the item it currently shows.
        holder.itemView.setOnClickListener2 {
            onItemClick(item)
        }

        holder.itemView.run {
            titleTextView.text = item.title
            contentTextView.text = item.content
            overdueTextView.text = item.expireTag
        }
    }
}
