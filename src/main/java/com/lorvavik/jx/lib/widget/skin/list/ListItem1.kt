/*
 * A list row that inflates a layout holding a title, subtitle, icon, divider and red dot, adds it
 * as its only child, and fills it from XML attributes during construction. setUIInfo applies a
 * whole UIInfo at once, while setRedShow and setSubTitle change single parts later. Clicks are
 * routed to the inflated child, and the row's height is forced to that child's layout height.
 */
package com.lorvavik.jx.lib.widget.skin.list

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lorvavik.jx.lib.widget.R

class ListItem1(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * attachToRoot is false so the layout root keeps its own layoutParams, which onMeasure reads.
     * Because of that, the child must be added by hand in init.
     */
    private val contentView = LayoutInflater.from(context).inflate(R.layout.layout_list_item1, this, false)

    private val lineView = contentView.findViewById<View>(R.id.line)
    private val titleView = contentView.findViewById<TextView>(R.id.title)
    private val subTitleView = contentView.findViewById<TextView>(R.id.subTitle)
    private val iconView = contentView.findViewById<ImageView>(R.id.icon)
    private val noticeView = contentView.findViewById<View>(R.id.red)

    /**
     * Property initializers run before this block, so all child views are already found when the
     * attributes are applied.
     */
    init {
        addView(contentView)
        setUIInfoFromAttributes(attrs)
    }

    /**
     * The listener is set on the inflated child rather than on this FrameLayout, so the row itself
     * never holds the listener.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        contentView.setOnClickListener(l)
    }

    private fun setUIInfoFromAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ListItem1)
            val uiInfo = UIInfo()
            // A missing iconSrc yields -1. setUIInfo treats that as below 1 and hides the icon.
            uiInfo.iconRes = typedArray.getResourceId(R.styleable.ListItem1_li1_iconSrc, -1)
            uiInfo.showLine = typedArray.getBoolean(R.styleable.ListItem1_li1_showLine, false)
            uiInfo.title = typedArray.getString(R.styleable.ListItem1_li1_title)
            uiInfo.subTitle = typedArray.getString(R.styleable.ListItem1_li1_subTitle)
            uiInfo.showNotice = typedArray.getBoolean(R.styleable.ListItem1_li1_showNotice, false)
            // The values are already copied into uiInfo, so the array can be recycled before they
            // are applied.
            typedArray.recycle()
            setUIInfo(uiInfo)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's height spec is ignored. For example, a root layout height of 120px gives an
        // exact 120px spec whatever the parent asks for.
        super.onMeasure(widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(contentView.layoutParams.height, View.MeasureSpec.EXACTLY))
    }

    fun setUIInfo(uiInfo: UIInfo) {
        titleView.text = uiInfo.title ?: ""
        subTitleView.text = uiInfo.subTitle ?: ""
        lineView.visibility = if (uiInfo.showLine) View.VISIBLE else View.GONE
        noticeView.visibility = if (uiInfo.showNotice) View.VISIBLE else View.GONE
        val iconRes = uiInfo.iconRes
        // A null, zero or negative id hides the icon; any id of 1 or more shows it and loads that
        // resource.
        if (iconRes == null || iconRes < 1) {
            iconView.visibility = View.GONE
        } else {
            iconView.visibility = View.VISIBLE
            iconView.setImageResource(iconRes)
        }
    }

    class UIInfo {
        var subTitle: String? = null // 副标题文字
        var showLine: Boolean = false // 是否显示分割线
        var title: String? = null
        var iconRes: Int? = null // 图标id
        var showNotice: Boolean = false // 是否显示红点
    }

    // 直接设置红点的显示或隐藏
    fun setRedShow(isRed: Boolean) {
        noticeView.visibility = if (isRed) View.VISIBLE else View.GONE
    }

    fun setSubTitle(subTitle: String?) {
        // Null and "" both clear the subtitle to empty text.
        if (subTitle.isNullOrEmpty()) {
            subTitleView.text = ""
        } else {
            subTitleView.text = subTitle
        }
    }
}
