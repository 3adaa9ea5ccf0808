/*
 * Shows an icon, two optional text lines and an optional button, all inflated from
 * common_abnormal_layout into this frame. Both constructors inflate the layout and cache the four
 * child views. The attribute constructor then reads the CommonAbnormalLayout styleable attributes
 * and applies them through set and setIconSizePX. At runtime, callers change the content with set,
 * the icon size with setIconSize or setIconSizePX, and the button with setButton1.
 */
package com.lorvavik.jx.lib.widget.common

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.lib.widget.R
import com.lorvavik.jx.lib.widget.skin.OKFrameLayout

open class CommonAbnormalLayout :OKFrameLayout{

    val tv1: TextView
    val tv2: TextView
    val iv: ImageView
    val button1: TextView

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.common_abnormal_layout, this, true)
        this.tv1 = findViewById(R.id.tv1)
        this.tv2 = findViewById(R.id.tv2)
        this.iv =findViewById(R.id.icon)
        this.button1=findViewById(R.id.button1)
    }

    constructor(context: Context, attrs: AttributeSet?):super(context,attrs){
        LayoutInflater.from(context).inflate(R.layout.common_abnormal_layout, this, true)
        this.tv1 = findViewById(R.id.tv1)
        this.tv2 = findViewById(R.id.tv2)
        this.iv =findViewById(R.id.icon)
        this.button1=findViewById(R.id.button1)

         // getDimension returns pixels, and -1 stands for an attribute that was not given.
         val  typedArray=context.obtainStyledAttributes(attrs,R.styleable.CommonAbnormalLayout)

        val mResource = typedArray.getResourceId(R.styleable.CommonAbnormalLayout_ab_icon, -1)
        val tv1Text = typedArray.getString(R.styleable.CommonAbnormalLayout_ab_text1)
        val tv2Text = typedArray.getString(R.styleable.CommonAbnormalLayout_ab_text2)

        // Icon and texts are applied only when ab_icon names a resource, so texts given without an
        // icon are ignored here.
        if(mResource>0){
             set(mResource,tv1Text,tv2Text)
        }

        val iconWidth= typedArray.getDimension(R.styleable.CommonAbnormalLayout_ab_icon_width,-1f)
        val iconHeight= typedArray.getDimension(R.styleable.CommonAbnormalLayout_ab_icon_height,-1f)
        // The size changes only when both width and height are given; giving just one leaves the
        // icon at its layout size.
        if(iconWidth>-1&&iconHeight>-1){
            setIconSizePX(iconWidth.toInt(),iconHeight.toInt())
        }

        val text1_size= typedArray.getDimension(R.styleable.CommonAbnormalLayout_ab_text1_size,-1f)
        if(text1_size>-1){
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, text1_size)
        }

        val text2_size= typedArray.getDimension(R.styleable.CommonAbnormalLayout_ab_text2_size,-1f)
        if(text2_size>-1){
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, text2_size)
        }

        // Recycled after the last read, so typedArray must not be used after this point.
        typedArray.recycle()
    }


    /**
     * Takes pixels as they are, whereas setIconSize converts dp through U.dp2px first.
     */
    fun  setIconSizePX(widthPX:Int,heightPX:Int){
        iv.getLayoutParams().height = heightPX
        iv.getLayoutParams().width = widthPX
        iv.requestLayout();
    }

    fun  setIconSize(widthDP:Int,heightDP:Int){
        iv.getLayoutParams().height = U.dp2px(heightDP)
        iv.getLayoutParams().width = U.dp2px(widthDP)
        iv.requestLayout();
    }

    fun  setButton1(show:Boolean,text: String, onClick: (() -> Unit)?){
        // The text is set even when the button is hidden.
        button1.visibility = if (show) View.VISIBLE else View.GONE
        button1.text = text
        // ignores repeated clicks within the interval
        button1.setOnClickListener(object : View.OnClickListener {
            private val interval = 500
            override fun onClick(view: View) {
                // Every instance uses the same constant key, so all of them read and store the
                // same last-click time.
                val tagKey = "_x-X_x-X-x-X-xx_x-XX_x_"
                val key = tagKey.hashCode().toString() + "__C_L._"
                // A missing or non-Long stored value counts as 0, so the first click always
                // passes.
                val time = tagKey.getKeyValue(key) as? Long ?: 0L
                val now = System.currentTimeMillis()
                // Example: clicks at 1000 ms and 1400 ms are 400 ms apart, which is not over 500,
                // so the second click is dropped; a click at 1501 ms runs. The time is stored even
                // when onClick is null.
                if (now - time > interval) {
                    onClick?.invoke()
                    tagKey.setKeyValue(key, now)
                }
            }
        })
    }
    /**
     * 设置UI,res是本地图片
     */
    fun set(res: Int, tv1Text: String?, tv2Text: String?) {
        // The non-null assertion throws if the resource resolves to no drawable.
        val icon = ResourcesCompat.getDrawable(this.resources, res, null)!!
        set(icon,tv1Text, tv2Text)
    }

    /**
     * 设置UI,icon是drawable
     */
    fun set(icon: Drawable, tv1Text: String?, tv2Text: String?) {
        iv.setImageDrawable(icon)
        // A null text hides its TextView with GONE so it takes no space, while an empty string
        // still shows it.
        if (tv1Text != null) {
            tv1.visibility  =View.VISIBLE
            tv1.text = tv1Text
        } else {
            tv1.visibility = View.GONE
        }
        if (tv2Text != null) {
            tv2.visibility = View.VISIBLE
            tv2.text = tv2Text
        } else {
            tv2.visibility = View.GONE
        }
    }

}
