package com.lorvavik.jx.lib.widget.skin.list

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lorvavik.jx.lib.widget.R
import com.lorvavik.jx.lib.widget.skin.SkinResource

class ListItem3(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    /**
     * Inflated with this as root but not attached, so the layout's own root params are kept;
     * onMeasure reads their height and init adds the view.
     */
    private val contentView = LayoutInflater.from(context).inflate(R.layout.layout_list_item3, this, false)
    val textLeft: TextView = contentView.findViewById(R.id.title)
    val textRight: TextView = contentView.findViewById(R.id.subTitle)
    private val lineView: View = contentView.findViewById(R.id.line)
    val arrowNext: ImageView = contentView.findViewById(R.id.arrow)

    init {
        addView(contentView)
        setUIInfoFromAttributes(attrs)
    }

    /**
     * The listener goes on the inflated content, not on this frame, so taps on the content fire
     * it.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        contentView.setOnClickListener(l)
    }

    // Height is always taken from the inflated content's layout params.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's height spec is ignored: a 56dp layout root always measures 56dp tall,
        // whatever the parent offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(contentView.layoutParams.height, MeasureSpec.EXACTLY))
    }

    private fun setUIInfoFromAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            // attrs is null when built from code, so no UIInfo is applied and the texts stay as
            // the layout defines them.
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ListItem3)
            val uiInfo = UIInfo()
            uiInfo.title = typedArray.getString(R.styleable.ListItem3_li3_title)
            uiInfo.subtitle = typedArray.getString(R.styleable.ListItem3_li3_subTitle)
            uiInfo.showLine = typedArray.getBoolean(R.styleable.ListItem3_li3_showLine, false)
            uiInfo.subtitleColorDeep = typedArray.getBoolean(R.styleable.ListItem3_li3_subTitleColorDeep, false)
            typedArray.recycle()
            setUIInfo(uiInfo)
        }
    }

    fun setLeftText(text: String) {
        textLeft.text = text
    }

    fun setRightText(text: String) {
        textRight.text = text
    }

    // callers also use the property form (`rightText = tel`, tel may be null)
    var rightText: String?
        get() = textRight.text.toString()
        /**
         * Renamed on the JVM because the property setter would otherwise clash with
         * setRightText(String).
         */
        @JvmName("rightText") set(v) { textRight.text = v }

    fun setRightTextColorDeep(deep: Boolean) {
        textRight.setTextColor(SkinResource.getColor(if (deep) R.string.skin_c4 else R.string.skin_c6))
    }

    fun setRedShow(isRed: Boolean) {
        // Looked up on each call rather than cached; the spot must be a NoticeSpot inside the
        // inflated layout.
        findViewById<NoticeSpot>(R.id.red).visibility = if (isRed) View.VISIBLE else View.GONE
    }

    fun setUIInfo(info: UIInfo) {
        // A null title or subtitle clears the text rather than keeping the previous one.
        textLeft.text = info.title ?: ""
        textRight.text = info.subtitle ?: ""
        lineView.visibility = if (info.showLine) View.VISIBLE else View.GONE
        setRightTextColorDeep(info.subtitleColorDeep)
    }

    class UIInfo {
        var title: String? = null
        var subtitle: String? = null
        var showLine: Boolean = false
        var subtitleColorDeep: Boolean = false
    }

}
