package com.lorvavik.jx.ocr.internal.screen

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Implementations supply adaptView and adaptViewsRecursive. The getter and the scale helpers are
 * default methods that delegate to PxScaleCore, so their results depend on PxScaleCore.init having
 * run.
 */
interface IScreenAdapter {


    /**
     * layout 中使用法：
     * <pre>
     *      <View
     *          tools:context=".view.activity.ActivitySplash"
     *          adapter:scale_width="48"/>
     * </pre>
     *
     * xml 定义自定义属性
     * <pre>
     *  <declare-styleable name="ScaleAttributeSet">
     *         <attr name="scale_width" format="dimension" />
     *         <attr name="scale_height" format="dimension" />
     *         <attr name="scale_padding" format="dimension" />
     *         <attr name="scale_padding_left" format="dimension" />
     *         <attr name="scale_padding_top" format="dimension" />
     *         <attr name="scale_padding_right" format="dimension" />
     *         <attr name="scale_padding_bottom" format="dimension" />
     *         <attr name="scale_margin" format="dimension" />
     *         <attr name="scale_margin_left" format="dimension" />
     *         <attr name="scale_margin_top" format="dimension" />
     *         <attr name="scale_margin_right" format="dimension" />
     *         <attr name="scale_margin_bottom" format="dimension" />
     *         <attr name="scale_text_size" format="dimension" />
     *    </declare-styleable>
     * </pre>
     *
     * 将 layout 中定义的尺寸一一处理
     */
    fun adaptView(view: View)

    /**
     * 递归获取所有控件，并使用 Scale Tag 转换的控件 width ,height ,padding ,margin  text_size 属性
     *
     * @param onInterceptAdapt 添加拦截处理，优先处理，返回 true 表示已经使用了自定义方案处理，跳过默认处理
     */
    fun adaptViewsRecursive(viewGroup: ViewGroup,
                            onInterceptAdapt: (View) -> Boolean)

    /**
     * 获取 Activity Content View
     */
    fun getActivityContentView(activity: Activity): FrameLayout = activity.window.decorView.findViewById<FrameLayout>(android.R.id.content)


    /**
     * Zero stays zero without reading PxScaleCore. Other values are scaled and rounded, e.g. 100
     * px with scaleHorizontal 3.0 gives 300.
     */
    fun scaleWidth(widthPx: Int) = if (widthPx == 0) 0 else PxScaleCore.getScaleWidth(widthPx)

    /**
     * The Float form keeps the fraction and does no rounding.
     */
    fun scaleWidthFloat(widthPx: Float) = if (widthPx == 0f) 0f else PxScaleCore.getScaleWidthFloat(widthPx)

    /**
     * Heights use the vertical ratio, whose base already excludes the status bar.
     */
    fun scaleHeight(heightPx: Int) = if (heightPx == 0) 0 else PxScaleCore.getScaleHeight(heightPx)

    fun scaleHeightFloat(heightPx: Float) = if (heightPx == 0f) 0f else PxScaleCore.getScaleHeightFloat(heightPx)

}
