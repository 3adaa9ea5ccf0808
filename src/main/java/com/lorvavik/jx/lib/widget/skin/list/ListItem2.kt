/*
 * A two-text list row that inflates a layout with a left text, a right text and a divider, adds it
 * as its only child, and fills it from XML attributes when built. Later, the texts can be set one
 * at a time or through setUIInfo. The right text is also exposed as a property and as its
 * TextView. Clicks go to the inflated child, and the height is fixed to the child's layout height.
 */
package com.lorvavik.jx.lib.widget.skin.list

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.lorvavik.jx.lib.widget.R

class ListItem2(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * attachToRoot is false so the root keeps its layoutParams for onMeasure; the child is added
     * in init.
     */
    private val contentView = LayoutInflater.from(context).inflate(R.layout.layout_list_item2, this, false)
    private val textLeft = contentView.findViewById<TextView>(R.id.title)
    private val textRight = contentView.findViewById<TextView>(R.id.subTitle)
    private val lineView = contentView.findViewById<View>(R.id.line)

    init {
        addView(contentView)
        setUIInfoFromAttributes(attrs)
    }

    override fun setOnClickListener(l: OnClickListener?) {
        contentView.setOnClickListener(l)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is always exactly the inflated root's layoutParams height, whatever height
        // the parent offers.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(contentView.layoutParams.height, MeasureSpec.EXACTLY))
    }

    private fun setUIInfoFromAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ListItem2)
            val uiInfo = UIInfo()
            // Attributes that are absent come back null, and setUIInfo shows them as empty text.
            uiInfo.title = typedArray.getString(R.styleable.ListItem2_li2_title)
            uiInfo.subtitle = typedArray.getString(R.styleable.ListItem2_li2_subTitle)
            uiInfo.showLine = typedArray.getBoolean(R.styleable.ListItem2_li2_showLine, false)
            typedArray.recycle()
            setUIInfo(uiInfo)
        }
    }

    fun setLeftText(text: String) {
        textLeft.text=text
    }
    fun setRightText(text: String){
        textRight.text=text
    }
    /**
     * toString returns the plain text now shown; any spans on it are dropped.
     */
    fun getRightText(): String{
        return textRight.text.toString()
    }

    // callers also use the property form (`rightText = ...`)
    var rightText: String
        /**
         * Both accessors are renamed to rightText on the JVM so they don't collide with the
         * explicit getRightText and setRightText, which share their default signatures. The getter
         * and setter still differ by parameter count.
         */
        @JvmName("rightText") get() = getRightText()
        @JvmName("rightText") set(v) = setRightText(v)
    /**
     * Hands out the live right TextView, so changes made through it show directly in the row. A
     * later setRightText or setUIInfo replaces its text.
     */
    fun getRightTextView(): TextView {
        return textRight
    }

    /**
     * A null title or subtitle is shown as empty text, and the divider is hidden with GONE unless
     * showLine is true.
     */
    fun setUIInfo(uiInfo: UIInfo) {
        textLeft.text = uiInfo.title ?: ""
        textRight.text = uiInfo.subtitle ?: ""
        lineView.visibility = if (uiInfo.showLine) View.VISIBLE else View.GONE
    }

    class UIInfo {
        var title: String? = null
        var subtitle: String? = null // 副标题文字
        var showLine: Boolean = false
    }
}
