package com.lorvavik.jx.lib.widget.skin.list

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lorvavik.jx.lib.widget.R
import com.lorvavik.jx.lib.widget.skin.OKTextView

class ListItem5(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val contentView = LayoutInflater.from(context).inflate(R.layout.layout_list_item5, this, false)

    private val lineView: View = contentView.findViewById(R.id.line)
    private val titleView: TextView = contentView.findViewById(R.id.title)
    private val subTitleView: TextView = contentView.findViewById(R.id.subTitle)
    private val rightTextView: TextView = contentView.findViewById(R.id.rightText)
    private val iconView: ImageView = contentView.findViewById(R.id.icon)
    private val unreadCount: OKTextView = contentView.findViewById(R.id.unread)

    init {
        addView(contentView)
        setUIInfoFromAttributes(attrs)
    }

    override fun setOnClickListener(l: OnClickListener?) {
        contentView.setOnClickListener(l)
    }

    private fun setUIInfoFromAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ListItem5)
            val uiInfo = UIInfo()
            // -1 marks "no icon"; only ids of 1 or more are shown.
            uiInfo.iconRes = typedArray.getResourceId(R.styleable.ListItem5_li5_iconSrc, -1)
            uiInfo.showLine = typedArray.getBoolean(R.styleable.ListItem5_li5_showLine, false)
            uiInfo.title = typedArray.getString(R.styleable.ListItem5_li5_title)
            uiInfo.subTitle = typedArray.getString(R.styleable.ListItem5_li5_subTitle)
            uiInfo.rightText = typedArray.getString(R.styleable.ListItem5_li5_rightText)
            uiInfo.showNotice = typedArray.getBoolean(R.styleable.ListItem5_li5_showNotice, false)
            typedArray.recycle()
            setUIInfo(uiInfo)
        }
    }

    // Height is always taken from the inflated content's layout params.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(contentView.layoutParams.height, MeasureSpec.EXACTLY))
    }

    /**
     * Unset until setUIInfo runs, which happens in init only when attrs is non-null; calling
     * updateUI before that throws.
     */
    private lateinit var currentUIInfo: UIInfo

    fun setUIInfo(info: UIInfo) {
        currentUIInfo = info
        titleView.text = info.title ?: ""
        subTitleView.text = info.subTitle ?: ""
        rightTextView.text = info.rightText ?: ""

        lineView.visibility = if (info.showLine) View.VISIBLE else View.GONE
        // showNotice controls only whether the unread badge is visible; its text comes from
        // setUnReadCount.
        unreadCount.visibility = if (info.showNotice) View.VISIBLE else View.GONE

        if (info.iconRes != null && info.iconRes!! >= 1) {
            iconView.visibility = View.VISIBLE
            iconView.setImageResource(info.iconRes!!)
        } else {
            iconView.visibility = View.GONE
        }
    }

    fun updateUI(apply: (info: UIInfo) -> Unit) {
        // Values set through setUnReadCount, setSubTitle, setRightText or setTitleText are not
        // stored here, so this call replaces them with the stored UIInfo.
        currentUIInfo.apply(apply)
        setUIInfo(currentUIInfo)
    }

    private fun setUnreadVisible(visible: Boolean) {
        unreadCount.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setUnReadCount(count: Int) {
        setUnReadCount(count, 99)
    }

    /**
     * With maxLimit 99: count 5 shows "5", 150 shows "99+". A count of 0 or below hides the badge
     * and clears its text.
     */
    fun setUnReadCount(count: Int, maxLimit: Int) {
        if (count> 0) {
            setUnreadVisible(true)
            if (count > maxLimit) {
                unreadCount.text = "$maxLimit+"
            } else {
                unreadCount.text = "$count"
            }
        } else {
            setUnreadVisible(false)
            unreadCount.text = ""
        }
    }

    fun setSubTitle(subTitle: String) {
        subTitleView.text = subTitle
    }

    fun setRightText(rightText: String) {
        rightTextView.text = rightText
    }

    fun setTitleText(title: String?) {
        titleView.text = title
    }

    class UIInfo {
        var iconRes: Int? = null
        var title: String? = null
        var subTitle: String? = null
        var rightText: String? = null
        var showNotice: Boolean = false
        var showLine: Boolean = false
    }

}
