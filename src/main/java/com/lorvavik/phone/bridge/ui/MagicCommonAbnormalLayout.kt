/*
 * Builds a reusable abnormal-state view from an icon, two text lines and an optional button,
 * filled either from XML attributes or by calling set and its helpers. The init block inflates the
 * layout and binds the four views before either constructor body runs, so the attribute code in
 * the two-argument constructor can already use them. A null text hides its line, and the icon size
 * can be given in pixels or in dp.
 */
package com.lorvavik.phone.bridge.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.lorvavik.phone.bridge.R
import com.lorvavik.phone.bridge.internal.dp2px
import com.lorvavik.phone.bridge.internal.setOnClickListener2

internal class MagicCommonAbnormalLayout : FrameLayout {
    val tv1: TextView
    val tv2: TextView
    val iv: ImageView
    val button1: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.magic_sdk_common_abnormal_layout, this, true)
        tv1 = findViewById(R.id.tv1)
        tv2 = findViewById(R.id.tv2)
        iv = findViewById(R.id.icon)
        button1 = findViewById(R.id.button1)
    }

    /**
     * Reads no attributes, so the layout's defaults stay until set is called.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.MagicCommonAbnormalLayout)
        // -1 marks a missing icon, and the texts are applied only together with an icon, so
        // ab_text1 or ab_text2 without ab_icon are ignored.
        val id = ta.getResourceId(R.styleable.MagicCommonAbnormalLayout_ab_icon, -1)
        val text1 = ta.getString(R.styleable.MagicCommonAbnormalLayout_ab_text1)
        val text2 = ta.getString(R.styleable.MagicCommonAbnormalLayout_ab_text2)
        if (id > 0) {
            set(id, text1, text2)
        }

        // getDimension already converts the declared unit to pixels; -1 means unset, and the icon
        // is resized only when both sizes are given.
        val width = ta.getDimension(R.styleable.MagicCommonAbnormalLayout_ab_icon_width, -1f)
        val height = ta.getDimension(R.styleable.MagicCommonAbnormalLayout_ab_icon_height, -1f)

        if (width > -1f && height > -1f) {
            setIconSizePX(width.toInt(), height.toInt())
        }

        val tv1Size = ta.getDimension(R.styleable.MagicCommonAbnormalLayout_ab_text1_size, -1f)

        // The pixel unit keeps the converted value from being scaled a second time.
        if (tv1Size > -1f) tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv1Size)

        val tv2Size = ta.getDimension(R.styleable.MagicCommonAbnormalLayout_ab_text2_size, -1f)

        if (tv2Size > -1f) tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv2Size)

        // Must come after every attribute read, since the TypedArray cannot be used once recycled.
        ta.recycle()
    }

    fun setIconSizePX(widthPX: Int, heightPX: Int) {
        // Changes the existing layout params in place, and requestLayout makes the new size take
        // effect.
        iv.layoutParams.apply {
            height = heightPX
            width = widthPX
        }
        iv.requestLayout()
    }

    fun setIconSize(widthDP: Int, heightDP: Int) {
        iv.layoutParams.apply {
            height = context.dp2px(heightDP)
            width = context.dp2px(widthDP)
        }
        iv.requestLayout()
    }

    fun setButton1(show: Boolean, text: String, onClick: () -> Unit = {}) {

        // The text and listener are set even when the button is hidden, and the default onClick
        // does nothing.
        button1.visibility = if (show) VISIBLE else GONE
        button1.text = text
        button1.setOnClickListener2 { onClick.invoke() }
    }

    fun set(res: Int, tv1Text: String?, tv2Text: String?) {
        set(
            ResourcesCompat.getDrawable(resources, res, null)!!, tv1Text, tv2Text
        )
    }

    fun set(icon: Drawable, tv1Text: String?, tv2Text: String?) {
        // The icon is always replaced, and each text line is shown only when its text is non-null.
        iv.setImageDrawable(icon)
        if (tv1Text != null) {
            tv1.visibility = VISIBLE
            tv1.text = tv1Text
        } else {
            tv1.visibility = GONE
        }

        if (tv2Text != null) {
            tv2.visibility = VISIBLE
            tv2.text = tv2Text
        } else {
            tv2.visibility = GONE
        }
    }
}
