/*
 * Resolves skin color keys into concrete colors and passes them to the OKView background builder.
 * Two key holders, one for solid and one for gradient backgrounds, are read and stored under fixed
 * keys in the same way as the OKView info objects. setSKinUI and setSKinUIWithGradation let a
 * caller edit a holder and then translate it. Each key is resolved with SkinResource.getColor,
 * missing pressed and disabled colors fall back to the normal ones, and the result is written
 * through setUIInfo. setUIFromXML reads the ok_ attributes from layout XML and sends them down one
 * of those two paths.
 */
package com.lorvavik.jx.lib.widget.skin

import android.util.AttributeSet
import android.widget.TextView
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.lib.widget.R

/**
 * Every SkinAble is also an OKView, so the info objects and notifyUIInfoChanged are available to
 * the functions below.
 */
interface SkinAble : OKView{
}

/**
 * Returns the stored solid key holder, creating and storing an empty one on first use; fields a
 * setSKinUI block does not assign keep their earlier values.
 */
val SkinAble.bgInfoKeys: SkinViewBGInfoKeys
    get() = (getKeyValue("skinable_backgroundInfo") ?: SkinViewBGInfoKeys().also {
        setKeyValue("skinable_backgroundInfo", it)
    }) as SkinViewBGInfoKeys

val SkinAble.bgGradationInfoKeys: SkinViewBGGradationInfoKeys
    get() = (getKeyValue("skinable_backgroundGradationInfo") ?: SkinViewBGGradationInfoKeys().also {
        setKeyValue("skinable_backgroundGradationInfo", it)
    }) as SkinViewBGGradationInfoKeys

/**
 * Gradient info is cleared first so that the solid colors set below do not trip the both-set
 * check. normalBackgroundColor is always set, either to the resolved color or to 0, so the solid
 * branch always runs; with no normalColor key, the fill is transparent.
 */
fun SkinAble.setUIByBGKeys() {
    (this as OKView).clearGradationColorInfo()

    // Applied only to TextView receivers and only when a key is present; otherwise the current
    // text color is left untouched.
    if (this is TextView && this@setUIByBGKeys.bgInfoKeys.textColor != null) {
        this.setTextColor(SkinResource.getColor(this@setUIByBGKeys.bgInfoKeys.textColor!!))
    }

    setUIInfo { strokeInfo, cornerInfo, bgInfo, _ ->
        cornerInfo.cornerRadiusRule = bgInfoKeys.cornerRule

        bgInfo.normalBackgroundColor =
            if (bgInfoKeys.normalColor == null) 0 else SkinResource.getColor(bgInfoKeys.normalColor!!)

        // Falls back to the normal color assigned just above, so this order matters; a normalColor
        // with a null pressedColor gives the same fill in both states.
        bgInfo.pressedBackgroundColor = if (bgInfoKeys.pressedColor == null) {
            bgInfo.normalBackgroundColor
        } else {
            SkinResource.getColor(bgInfoKeys.pressedColor!!)
        }

        // No disabled key exists, so a disabled view shows the normal fill; the stroke colors
        // below follow the same fallbacks.
        bgInfo.disabledBackgroundColor = bgInfo.normalBackgroundColor
        // A null or non-positive width keeps strokeFlag at 0, so no stroke is drawn even if stroke
        // colors are set.
        strokeInfo.strokeWidth = bgInfoKeys.strokeWidth
        strokeInfo.strokeNormalColor =
            if (bgInfoKeys.strokeNormalColor == null) 0 else SkinResource.getColor(bgInfoKeys.strokeNormalColor!!)

        strokeInfo.strokePressedColor = if (bgInfoKeys.strokePressedColor == null) {
            strokeInfo.strokeNormalColor
        } else {
            SkinResource.getColor(bgInfoKeys.strokePressedColor!!)
        }

        strokeInfo.strokeDisabledColor = strokeInfo.strokeNormalColor
    }
}

/**
 * Works like setUIByBGKeys for gradients. Solid info is cleared, each missing start or end color
 * becomes 0, pressed falls back to normal, and disabled always equals normal. Both normal colors
 * are always assigned, so the gradient branch runs; a start key with a null end gives a fade from
 * that color to transparent.
 */
fun SkinAble.setUIByGradationBGKeys() {
    (this as OKView).clearBackgroundColorInfo()
    if (this is TextView && this@setUIByGradationBGKeys.bgGradationInfoKeys.textColor != null) {
        this.setTextColor(SkinResource.getColor(this@setUIByGradationBGKeys.bgGradationInfoKeys.textColor!!))
    }

    setUIInfo { strokeInfo, cornerInfo, _, gInfo ->
        cornerInfo.cornerRadiusRule = bgGradationInfoKeys.cornerRule

        gInfo.normalGradationColorStart = if (bgGradationInfoKeys.normalColorStart != null) {
            SkinResource.getColor(bgGradationInfoKeys.normalColorStart!!)
        } else 0

        gInfo.normalGradationColorEnd = if (bgGradationInfoKeys.normalColorEnd != null) {
            SkinResource.getColor(bgGradationInfoKeys.normalColorEnd!!)
        } else 0

        gInfo.pressedGradationColorStart = if (bgGradationInfoKeys.pressedColorStart == null) {
            gInfo.normalGradationColorStart
        } else {
            SkinResource.getColor(bgGradationInfoKeys.pressedColorStart!!)
        }
        gInfo.pressedGradationColorEnd = if (bgGradationInfoKeys.pressedColorEnd == null) {
            gInfo.normalGradationColorEnd
        } else {
            SkinResource.getColor(bgGradationInfoKeys.pressedColorEnd!!)
        }

        gInfo.disabledGradationColorStart = gInfo.normalGradationColorStart
        gInfo.disabledGradationColorEnd = gInfo.normalGradationColorEnd

        // true becomes "1", which notifyUIInfoChanged turns into TOP_BOTTOM; false gives
        // LEFT_RIGHT.
        gInfo.orientation = if (bgGradationInfoKeys.isVertical) "1" else "0"

        strokeInfo.strokeWidth = bgGradationInfoKeys.strokeWidth
        strokeInfo.strokeNormalColor = if (bgGradationInfoKeys.strokeNormalColor == null) {
            0
        } else {
            SkinResource.getColor(bgGradationInfoKeys.strokeNormalColor!!)
        }

        strokeInfo.strokePressedColor = if (bgGradationInfoKeys.strokePressedColor == null) {
            strokeInfo.strokeNormalColor
        } else {
            SkinResource.getColor(bgGradationInfoKeys.strokePressedColor!!)
        }
        strokeInfo.strokeDisabledColor = strokeInfo.strokeNormalColor
    }
}

/**
 * The caller edits the solid key holder, and then text color and background are rebuilt from it;
 * any gradient info is dropped along the way.
 */
fun SkinAble.setSKinUI(block: (SkinViewBGInfoKeys) -> Unit) {
    block(this@setSKinUI.bgInfoKeys)
    setUIByBGKeys()
}

/**
 * Same as setSKinUI for the gradient holder; any solid info is dropped.
 */
fun SkinAble.setSKinUIWithGradation(block: (SkinViewBGGradationInfoKeys) -> Unit) {
    block(this@setSKinUIWithGradation.bgGradationInfoKeys)
    setUIByGradationBGKeys()
}

/**
 * Reads the ok_ attributes with the application context and applies at most one look, in the order
 * solid, gradient, stroke only, text color only. If none is present, nothing is changed and the
 * view keeps its XML background.
 */
fun setUIFromXML(
    view: SkinAble,
    attrs: AttributeSet,
    styleable: IntArray
) = with(view) {
    // Each attribute's index is its position in the passed styleable array, found with indexOf, so
    // any styleable that lists these attribute ids can use this parser.
    val array =
        GlobalApplication.getApplication().obtainStyledAttributes(attrs, styleable)

    // 对应自定义属性 ok_cornerRule 的值
    val cornerRule =
        array.getString(styleable.indexOf(R.attr.ok_cornerRule)) ?: "0,0,0,0"

    // 对应自定义属性 ok_backgroundColor 系列的值
    val normalColorKey =
        array.getString(styleable.indexOf(R.attr.ok_backgroundColor))
    val pressColorKey =
        array.getString(styleable.indexOf(R.attr.ok_backgroundColorPressed))
    val normalColorStartKey =
        array.getString(styleable.indexOf(R.attr.ok_backgroundColorStart))
    val normalColorEndKey =
        array.getString(styleable.indexOf(R.attr.ok_backgroundColorEnd))
    val pressedColorStartKey =
        array.getString(styleable.indexOf(R.attr.ok_backgroundColorPressedStart))
    val pressedColorEndKey =
        array.getString(styleable.indexOf(R.attr.ok_backgroundColorPressedEnd))
    // 对应自定义属性 ok_backgroundColorIsVertical 的值
    val isVertical =
        array.getBoolean(styleable.indexOf(R.attr.ok_backgroundColorIsVertical), false)
    // 对应自定义属性 ok_textColor 的值
    val textColorKey = try {
        // Read inside try so that a throw here gives null, meaning no text color, and inflation
        // goes on.
        array.getString(styleable.indexOf(R.attr.ok_textColor))
    } catch (ignore: Throwable) {
        null
    }
    // 对应自定义属性 ok_strokeColor 的值
    val strokeColorKey =
        array.getString(styleable.indexOf(R.attr.ok_strokeColor))
    // 对应自定义属性 ok_strokeColorPressed 的值
    val strokePressedColorKey =
        array.getString(styleable.indexOf(R.attr.ok_strokeColorPressed))
    // 对应自定义属性 ok_strokeWidth 的值
    val strokeWidth =
        array.getDimension(styleable.indexOf(R.attr.ok_strokeWidth), 0f)


    val hasTextColor = textColorKey != null
    // Only the normal and pressed keys count, and any one of them makes the solid path win.
    val hasSolidColor = normalColorKey != null
            || pressColorKey != null
    val hasGradientColor = (normalColorStartKey != null
            || normalColorEndKey != null
            || pressedColorStartKey != null
            || pressedColorEndKey != null)
    // The same test as strokeFlag: a positive width plus at least one stroke color key.
    val hasStroke = strokeWidth > 0 &&
            (strokeColorKey != null || strokePressedColorKey != null)

    // error throws IllegalStateException, so a layout that sets both fails to inflate.
    if (hasSolidColor && hasGradientColor) {
        error("不能同时设置纯色和渐变色信息")
    }

    if (hasSolidColor) { // 解析设置纯色信息
        setSKinUI {
            it.cornerRule = cornerRule
            // Keeps any text color key already in the holder when the attribute is absent.
            it.textColor = textColorKey ?: it.textColor
            it.normalColor = normalColorKey
            it.pressedColor = pressColorKey
            // getDimension returns pixels as a float and toInt truncates, e.g. 2.7 becomes 2; this
            // value goes to setStroke as pixels, while corner rule values pass through U.dp2px.
            it.strokeWidth = strokeWidth.toInt()
            it.strokeNormalColor = strokeColorKey
            it.strokePressedColor = strokePressedColorKey
        }
    } else if (hasGradientColor) { // 解析设置渐变色信息
        setSKinUIWithGradation {
            it.cornerRule = cornerRule
            it.textColor = textColorKey ?: it.textColor
            it.normalColorStart = normalColorStartKey
            it.normalColorEnd = normalColorEndKey
            it.pressedColorStart = pressedColorStartKey
            it.pressedColorEnd = pressedColorEndKey
            it.isVertical = isVertical
            it.strokeWidth = strokeWidth.toInt()
            it.strokeNormalColor = strokeColorKey
            it.strokePressedColor = strokePressedColorKey
        }
    } else if (hasStroke) { // 解析设置边框信息
        // 设置控件边框
        setSKinUI {
            // This path also runs through setUIByBGKeys, so the stroke is drawn over a solid fill
            // that is the holder's normalColor, or 0 when the holder has none.
            it.cornerRule = cornerRule
            it.textColor = textColorKey ?: it.textColor
            it.strokeWidth = strokeWidth.toInt()
            it.strokeNormalColor = strokeColorKey
            it.strokePressedColor = strokePressedColorKey
        }
    } else if (hasTextColor) { // 解析设置文本色
        // Text-only attributes still replace the background: setUIByBGKeys draws a solid drawable
        // filled with the holder's normalColor, or 0, using this cornerRule.
        setSKinUI {
            it.textColor = textColorKey
            it.cornerRule = cornerRule
        }
    }

    // Every value used above has already been copied out of the TypedArray before it is recycled.
    array.recycle()
}
