/*
 * Shows instruction items in a RecyclerView from a public list and a public selectedID. Callers
 * change these directly and must notify the adapter themselves, because nothing here calls notify.
 * Each bind chooses the background by selection and routes clicks to onItemClick with the bound
 * item. It fills three text fields and rebuilds a row of subject tags inside the item's container.
 */
package com.lorvavik.jx.ocr.view.entry

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.model.bean.OcrJkInterventionInstructionListResp
import com.lorvavik.jx.ocr.widget.dp2px
import com.lorvavik.phone.bridge.internal.setOnClickListener2

class SpaceInstructionListAdapter(
    private val onItemClick: (OcrJkInterventionInstructionListResp.Item) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val list = ArrayList<OcrJkInterventionInstructionListResp.Item>()

    var selectedID: Long? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // There is only one view type. The anonymous holder keeps no view references, so views are
        // looked up by id on every bind.
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ocr_item_instruction_list_oms, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = list[position]
        holder.itemView.apply {
            // An item is drawn as selected only when selectedID is non-null and equals its
            // instructId. For example, with selectedID 7 the item with id 7 is selected and the
            // item with id 8 is not; with null, no item is selected.
            setBackgroundResource(if (selectedID == null || selectedID != bean.instructId) R.drawable.ocr_bg_instruction_list else R.drawable.ocr_bg_instruction_list_selected)
            // The listener is replaced on every bind, so a recycled view reports the item it
            // currently shows.
            setOnClickListener2 {
                onItemClick(bean)
            }
        }
        holder.itemView.findViewById<TextView>(R.id.titleTextView).text = bean.name
        holder.itemView.findViewById<TextView>(R.id.contentTextView).text = bean.content
        holder.itemView.findViewById<TextView>(R.id.overdueTextView).text = bean.expireTag
        val subjectContainer = holder.itemView.findViewById<LinearLayout>(R.id.subjectContainer)
        makeSubject(bean, subjectContainer)
    }

    private fun makeSubject(
        bean: OcrJkInterventionInstructionListResp.Item,
        subjectContainer: LinearLayout
    ) {
        val subjectList = bean.subject
        // Old tags are removed first because the holder is recycled; without this, tags would pile
        // up across binds.
        subjectContainer.removeAllViews()
        if (subjectList.isNullOrEmpty()) {
            subjectContainer.visibility = View.GONE
        } else {
            subjectContainer.visibility = View.VISIBLE
            subjectList.forEach {
                // Blank names are skipped. If every name is blank, the container stays VISIBLE
                // with no children.
                if (!it.subjectName.isNullOrBlank()) {
                    subjectContainer.addView(createSubjectTextView(subjectContainer.context, it.subjectName!!))
                }
            }
            val gap = subjectContainer.context.dp2px(6)
            // Each tag is shifted right by i * gap. For example, with gap = 6dp the tags move by
            // 0, 6 and 12 dp. translationX does not change layout, so the row's measured width
            // does not include these offsets.
            for (i in 0 until subjectContainer.childCount) {
                subjectContainer.getChildAt(i).translationX = (i * gap).toFloat()
            }
        }
    }

    private fun createSubjectTextView(context: Context, it: String): TextView {
        return TextView(context).apply {
            text = it
            textSize = 12f
            gravity = Gravity.CENTER
            // The width wraps the text and the height fills the container's height, with 5dp of
            // padding on each side.
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setPadding(context.dp2px(5), 0, context.dp2px(5), 0)
            setBackgroundColor(Color.parseColor("#1015B0D6"))
            setTextColor(Color.parseColor("#22B2D6"))
        }
    }


    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Resets the selection and the data without notifying, so the caller must refresh the adapter
     * afterwards.
     */
    fun clear(){
        selectedID = null
        list.clear()
    }

}
