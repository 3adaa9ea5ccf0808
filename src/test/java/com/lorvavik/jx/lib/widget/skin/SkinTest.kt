/*
 * Checks that skin keys on the OK views turn into a GradientDrawable background. An inflated
 * layout takes the colour of its XML key, and setSKinUI later swaps the background and text colour
 * for skin string resources. It also checks that skin_c1 to skin_c11 are distinct, and that one
 * view can't take both a solid colour and a gradient.
 */
package com.lorvavik.jx.lib.widget.skin

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import com.lorvavik.jx.lib.startedActivity
import com.lorvavik.jx.lib.widget.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkinTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = startedActivity()
    }

    /** XML skin keys become a rounded background in the key's colour; code can change the keys later */
    @Test
    fun skinKeysColourAViewFromXmlAndCode() {
        val root = LayoutInflater.from(activity).inflate(R.layout.ocr_tack_pic_dialog, null)
        val button = root.findViewById<OKTextView>(R.id.tv_close)
        // The drawable's colour is a ColorStateList, so its default colour is what gets compared.
        assertEquals(Color.parseColor("#45C4D9"), (button.background.current as GradientDrawable).color!!.defaultColor)

        button.setSKinUI {
            it.normalColor = activity.getString(R.string.skin_c10)
            it.textColor = activity.getString(R.string.skin_c3)
        }
        assertEquals(Color.parseColor("#DCE0E9"), (button.background.current as GradientDrawable).color!!.defaultColor)
        assertEquals(Color.parseColor("#333333"), button.currentTextColor)
        // Each skin_c id is found by reflection on R.string; a set of size 11 means no two of the
        // eleven keys hold the same value.
        assertEquals(11, (1..11).map { activity.getString(R.string::class.java.getField("skin_c$it").getInt(null)) }.toSet().size)
    }

    /** a solid colour and a gradient on one view is refused */
    @Test(expected = IllegalStateException::class)
    fun solidAndGradientTogetherFail() {
        // The exception is expected from this setUIInfo call once both the solid colour and the
        // gradient start are set.
        OKFrameLayout(activity).setUIInfo { _, _, bg, gradient ->
            bg.normalBackgroundColor = Color.WHITE
            gradient.normalGradationColorStart = Color.BLACK
        }
    }
}
