/*
 * Shows task items as RecyclerView rows, with the same selection and click pattern as the OMS
 * adapter but keyed on taskId and highlighting an inner itemLayout. Each row has an optional time
 * header, the task name, a type badge whose drawable and text colour depend on taskType, the
 * question count, the publish time and an optional deadline. Times are formatted by
 * OcrTaskAdapterDataHandler.getTextView together with the item's sevisceTime. The caller fills
 * list and sets selectedID, then notifies the adapter.
 */
package com.lorvavik.jx.ocr.view.entry

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.model.OcrTaskAdapterDataHandler
import com.lorvavik.jx.ocr.model.bean.OcrTaskListResp
import com.lorvavik.phone.bridge.internal.setOnClickListener2
import kotlinx.android.synthetic.main.ocr_item_task_instruction_list.view.*

internal class TaskInstructionListAdapter(
    private val onItemClick: (item: OcrTaskListResp.InfoItem) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val list: ArrayList<OcrTaskListResp.InfoItem> = arrayListOf()
    // Compared against taskId; null highlights nothing.
    var selectedID: Long? = null

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.ocr_item_task_instruction_list,
            parent,
            false
        )
        return object : RecyclerView.ViewHolder(view) {}
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val item = list[position]
        holder.itemView.run {
            // The highlight goes on itemLayout, not on the whole row view.
            itemLayout.setBackgroundResource(
                if (selectedID == null || selectedID != item.taskId) {
                    R.drawable.ocr_bg_instruction_list
                } else {
                    R.drawable.ocr_bg_instruction_list_selected
                }
            )

            // Set on the row view on every bind, so a recycled row reports the item it currently
            // shows.
            setOnClickListener2 {
                onItemClick(item)
            }

            // The text is set even when hidden, so the header only depends on isShowTime.
            timeTextView.visibility = if (item.isShowTime) View.VISIBLE else View.GONE
            timeTextView.text = item.tv_time
            knameTextView.text = item.taskName
            kTypeTextView.text = item.taskTypeName

            // Types 1 and 3 share a text colour but use different drawables, and any other type
            // reuses the type 1 drawable with its own colour.
            when (item.taskType) {
                1 -> {
                    kTypeTextView.setBackgroundResource(R.drawable.ocr_task_instruction_list_type_test)
                    kTypeTextView.setTextColor(Color.parseColor("#42B869"))
                }

                2 -> {
                    kTypeTextView.setBackgroundResource(R.drawable.ocr_task_instruction_list_type_preview)
                    kTypeTextView.setTextColor(Color.parseColor("#6868C1"))
                }

                3 -> {
                    kTypeTextView.setBackgroundResource(R.drawable.ocr_task_instruction_list_type_work)
                    kTypeTextView.setTextColor(Color.parseColor("#42B869"))
                }

                else -> {
                    kTypeTextView.setBackgroundResource(R.drawable.ocr_task_instruction_list_type_test)
                    kTypeTextView.setTextColor(Color.parseColor("#367BF6"))
                }
            }

            // The labels are built by concatenating fixed text rather than using string resources,
            // which is what the SetTextI18n suppression covers.
            exerciseCountTextView.text = "共" + item.questionCount + "道习题"
            publishTextView.text = "发布时间：" + OcrTaskAdapterDataHandler.getTextView(
                item.publishTime,
                item.sevisceTime
            )
            // The GONE branch matters because a recycled row could still show the previous item's
            // deadline.
            if (item.endTime != null) {
                deadlineTextView.visibility = View.VISIBLE
                deadlineTextView.text =
                    "截止时间：" + OcrTaskAdapterDataHandler.getTextView(
                        item.endTime!!,
                        item.sevisceTime
                    )
            } else {
                deadlineTextView.visibility = View.GONE
            }
        }
    }
}
