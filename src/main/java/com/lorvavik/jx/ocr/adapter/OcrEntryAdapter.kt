/*
 * Shows a mixed RecyclerView list of intervention-instruction items and task items, each
 * implementing IData and reporting its own ItemType. getItemViewType turns that type into its enum
 * ordinal. onCreateViewHolder turns the ordinal back into an ItemType to inflate the matching
 * layout and holder, and onBindViewHolder casts both holder and element to match. setData replaces
 * the list, appendData extends it, and updateDataSelected tracks one current selection, redrawing
 * the rows whose flags change. Row taps go to the single registered OnItemClickListener.
 */
package com.lorvavik.jx.ocr.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.model.OcrTaskAdapterDataHandler
import com.lorvavik.jx.ocr.model.bean.OcrOmsInterventionInstructionListResp
import com.lorvavik.jx.ocr.model.bean.OcrTaskListResp

class OcrEntryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list: setData replaces it, appendData grows it, and updateSelectedUI searches it to
     * find which row to redraw.
     */
    private var mList: ArrayList<IData> = ArrayList()
    /**
     * Holds the item last passed to updateDataSelected, or null before the first call; it is
     * compared by equality to skip repeat selections.
     */
    private var currentSelected: IData? = null

    /**
     * Each element's type must match its class, because binding casts OmsInterventionInstruction
     * elements to OcrOmsInterventionInstructionListResp.Item and TASK elements to
     * OcrTaskListResp.InfoItem; any other pairing throws ClassCastException.
     */
    interface IData {
        val type: ItemType
        var selected: Boolean
    }

    /**
     * The ordinal serves as the RecyclerView view type, and each constant carries the layout
     * inflated for it.
     */
    enum class ItemType(val layoutId: Int) {
        OmsInterventionInstruction(R.layout.ocr_item_oms_intervention_instruction_origin),
        TASK(R.layout.ocr_item_task_origin)
    }

    override fun getItemViewType(position: Int): Int {
        return mList[position].type.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inverts getItemViewType: ordinal 1 yields TASK, which inflates the task layout into a
        // MagicItemHolder.
        val type = ItemType.values()[viewType]
        when (type) {
            ItemType.OmsInterventionInstruction -> {
                return OmsInterventionInstructionItemHoloder(
                    LayoutInflater.from(parent.context).inflate(type.layoutId, parent, false)
                )
            }
            ItemType.TASK -> {
                return MagicItemHolder(LayoutInflater.from(parent.context).inflate(type.layoutId, parent, false))
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = ItemType.values()[getItemViewType(position)]
        when (type) {
            ItemType.OmsInterventionInstruction -> {
                val holoder = holder as OmsInterventionInstructionItemHoloder
                val data = mList[position] as OcrOmsInterventionInstructionListResp.Item
                // The listener is set again on every bind, so a tap reports the element now at
                // this position rather than one the recycled view showed before.
                holoder.item_container.setOnClickListener {
                    if (null != onItemClickListener) {
                        onItemClickListener?.onClick(data)
                    }
                }
                holoder.item_container.setBackgroundResource(
                    if (data.selected)
                        R.drawable.ocr_task_origin_bg_selected
                    else
                        R.drawable.ocr_oms_instruction_bg_unselected
                )
                holoder.item_tv_title.text = data.title
                holoder.item_tv_content.text = data.content
                // The tip row is shown only when expireTag has text; both null and empty hide it.
                holoder.item_ll_tip.visibility = if (data.expireTag.isNullOrEmpty()) View.GONE else View.VISIBLE
                holoder.item_tv_tip.text = data.expireTag
            }
            ItemType.TASK -> {
                val holder = holder as MagicItemHolder
                val data = mList[position] as OcrTaskListResp.InfoItem
                holder.rlContainer.setOnClickListener {
                    if (null != onItemClickListener) {
                        onItemClickListener?.onClick(data)
                    }
                }
                // isShowTime comes from the item itself, so this adapter does not decide which
                // rows show a time header.
                holder.tv_time.visibility = if (data.isShowTime) View.VISIBLE else View.GONE
                holder.tv_time.text = data.tv_time
                holder.rlContainer.setBackgroundResource(
                    if (data.selected) R.drawable.ocr_task_origin_bg_selected else R.drawable.ocr_task_origin_bg_unselected
                )
                holder.tv_taskname.text = data.taskName
                holder.tv_des.text = "习题${data.questionCount}"
                // Publish and end times are both formatted against the item's sevisceTime through
                // OcrTaskAdapterDataHandler.getTextView.
                holder.tv_publishtime.text = "发布时间：${
                    OcrTaskAdapterDataHandler.getTextView(
                        beanTime = data.publishTime,
                        serviceTime = data.sevisceTime
                    )
                }"
                // The deadline row must be made visible again here, because a recycled holder may
                // have had it hidden for an item without endTime.
                if (data.endTime != null) {
                    holder.tv_aborttime.visibility = View.VISIBLE
                    holder.tv_aborttime.text = "截止时间：${
                        OcrTaskAdapterDataHandler.getTextView(
                            beanTime = data.endTime!!,
                            serviceTime = data.sevisceTime
                        )
                    }"
                } else {
                    holder.tv_aborttime.visibility = View.GONE
                }
                holder.item_tv_tag.text = data.taskTypeName
            }
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    fun setData(list: List<IData>) {
        // A new list is created so later appends do not change the caller's list, and the whole
        // list is refreshed because old and new contents are not compared.
        mList = ArrayList()
        mList.addAll(list)
        notifyDataSetChanged()
    }

    fun appendData(list: List<IData>) {
        // For example, with 5 rows and 3 appended, positions 5 to 7 are announced as inserted;
        // start must be read before addAll.
        val start = mList.size
        mList.addAll(list)
        this.notifyItemRangeInserted(start, list.size)
    }
    
    private fun updateSelectedUI(data: IData, selected: Boolean) {
        data.selected = selected
        // indexOf matches by equality and returns the position of the first equal element.
        notifyItemChanged(mList.indexOf(data))
    }

    fun updateDataSelected(data: IData) {
        // Selecting an item equal to the current one changes nothing and redraws nothing.
        if (currentSelected == data) {
            return
        }
        if (null != currentSelected) {
            updateSelectedUI(currentSelected!!, false)
        }
        
        currentSelected = data
        // The new item keeps the selected flag it already has; this call only records it as
        // current and redraws its row, so it is highlighted only if its flag was already true.
        updateSelectedUI(data, data.selected)
    }

    private var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onClick(data: IData)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Each view is looked up once when the holder is created; a layout missing any of these ids
     * makes the non-null property assignment fail.
     */
    class OmsInterventionInstructionItemHoloder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val item_container: ViewGroup = itemView.findViewById(R.id.item_container)
        val item_ll_tip: ViewGroup = itemView.findViewById(R.id.item_ll_tip)
        val item_tv_title: TextView = itemView.findViewById(R.id.item_tv_title)
        val item_tv_content: TextView = itemView.findViewById(R.id.item_tv_content)
        val item_tv_tip: TextView = itemView.findViewById(R.id.item_tv_tip)
    }

    /**
     * Each view is found once per holder so that binding only sets text, visibility and
     * backgrounds.
     */
    class MagicItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_hint: TextView = itemView.findViewById(R.id.tv_hint)
        var tv_time: TextView = itemView.findViewById(R.id.tv_time)
        var rlContainer: RelativeLayout = itemView.findViewById(R.id.rlContainer)
        var tv_taskname: TextView = itemView.findViewById(R.id.tv_taskname)
        var tv_des: TextView = itemView.findViewById(R.id.tv_des)
        var tv_publishtime: TextView = itemView.findViewById(R.id.tv_publishtime)
        var tv_aborttime: TextView = itemView.findViewById(R.id.tv_aborttime)
        var item_tv_tag: TextView = itemView.findViewById(R.id.item_tv_tag)
    }
}
