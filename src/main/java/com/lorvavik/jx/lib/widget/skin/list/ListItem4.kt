package com.lorvavik.jx.lib.widget.skin.list

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lorvavik.jx.lib.widget.R

class ListItem4(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val contentView = LayoutInflater.from(context).inflate(R.layout.layout_list_item4, this, false)

    private val lineView: View = contentView.findViewById(R.id.line)
    private val titleView: TextView = contentView.findViewById(R.id.title)
    private val iconView: ImageView = contentView.findViewById(R.id.icon)
    private val noticeView: View = contentView.findViewById(R.id.red)

    init {
        addView(contentView)
        setUIInfoFromAttributes(attrs)
    }

    override fun setOnClickListener(l: OnClickListener?) {
        contentView.setOnClickListener(l)
    }

    private fun setUIInfoFromAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ListItem4)
            val uiInfo = UIInfo()
            // -1 marks "no icon"; setUIInfo hides the icon for it.
            uiInfo.iconRes = typedArray.getResourceId(R.styleable.ListItem4_li4_iconSrc, -1)
            uiInfo.showLine = typedArray.getBoolean(R.styleable.ListItem4_li4_showLine, false)
            uiInfo.title = typedArray.getString(R.styleable.ListItem4_li4_title)
            uiInfo.showNotice = typedArray.getBoolean(R.styleable.ListItem4_li4_showNotice, false)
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
        // Keeps the caller's object itself, so later changes to it show up on the next updateUI.
        currentUIInfo = info
        titleView.text = info.title ?: ""

        lineView.visibility = if (info.showLine) View.VISIBLE else View.GONE
        noticeView.visibility = if (info.showNotice) View.VISIBLE else View.GONE

        // Only ids of 1 or more are shown; null, 0 and -1 hide the icon.
        if (info.iconRes != null && info.iconRes!! >= 1) {
            iconView.visibility = View.VISIBLE
            iconView.setImageResource(info.iconRes!!)
        } else {
            iconView.visibility = View.GONE
        }
    }

    fun updateUI(apply: (info: UIInfo) -> Unit) {
        // Mutates the stored UIInfo, then re-applies every field.
        currentUIInfo.apply(apply)
        setUIInfo(currentUIInfo)
    }

    fun setRedShow(isRed: Boolean) {
        // Does not update currentUIInfo.showNotice, so the next setUIInfo or updateUI resets this
        // visibility.
        noticeView.visibility = if (isRed) View.VISIBLE else View.GONE
    }

    class UIInfo {
        var iconRes: Int? = null
        var title: String? = null
        var showNotice: Boolean = false
        var showLine: Boolean = false
    }

}
