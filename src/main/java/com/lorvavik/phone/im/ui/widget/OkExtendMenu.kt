package com.lorvavik.phone.im.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorvavik.phone.im.ui.R

/**
 * The chat's extend panel: a row of items, each an icon over its name; a tap hands the item to
 * the listener set with initOnItemClick.
 */
class OkExtendMenu(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    class OkExtendMenuBean {
        var tvName: String? = null
        /** drawable res id of the icon */
        var ivUrl: Int = 0
    }

    private var onItemClick: (OkExtendMenuBean) -> Unit = {}

    init {
        orientation = HORIZONTAL
    }

    fun setData(list: List<OkExtendMenuBean>?) {
        // Each call replaces the whole row; a null or empty list leaves the panel empty.
        removeAllViews()
        list?.forEach { bean ->
            val item = LayoutInflater.from(context).inflate(R.layout.ok_chat_extend_menu_item, this, false)
            item.findViewById<ImageView>(R.id.iv_extend_icon).setImageResource(bean.ivUrl)
            item.findViewById<TextView>(R.id.tv_extend_name).text = bean.tvName
            item.contentDescription = bean.tvName
            // The lambda reads onItemClick at tap time, so initOnItemClick works whether it is
            // called before or after setData.
            item.setOnClickListener { onItemClick(bean) }
            addView(item)
        }
    }

    fun initOnItemClick(listener: (OkExtendMenuBean) -> Unit) {
        onItemClick = listener
    }
}
