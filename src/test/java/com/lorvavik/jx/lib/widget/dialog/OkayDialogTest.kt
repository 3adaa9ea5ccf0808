/*
 * Robolectric tests of the dialog and popup helpers: the two-button and one-button dialogs built
 * from info objects, a bottom sheet over a backdrop, the loading dialog, and OKPopupWindow's
 * common popup. Each test builds the info or view, shows it, clicks the shown views and checks the
 * recorded callbacks and showing state. Callbacks are recorded in a list, so the order of clicks
 * is checked as well as the count.
 */
package com.lorvavik.jx.lib.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.lorvavik.jx.lib.startedActivity
import com.lorvavik.jx.lib.widget.R
import com.lorvavik.jx.lib.widget.popwindow.OKPopupWindow
import com.lorvavik.jx.lib.widget.textspan.TextSpanEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class OkayDialogTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = startedActivity()
    }

    /** texts shown, both buttons reach their callbacks (property and setter form), a span link too */
    @Test
    fun doubleButtonDialogShowsTextsAndCallsBack() {
        val clicks = mutableListOf<String>()
        val info = OkayDoubleButtonDialogInfo(activity).apply {
            title = "温馨提示"
            content = "请阅读《隐私政策》"
            buttonTextLeft = "取消"
            buttonTextRight = "同意"
            // Only the left callback dismisses the dialog; the right one does not, so the dialog
            // is still showing after the right click.
            onLeftClick = { clicks += "left"; it.dismiss() }
            spanOnclickable = true
        }
        info.setOnRightClick { clicks += "right" }
        // The span covers characters 3 to 9 of the nine-character content, the bracketed title at
        // its end.
        info.setTextSpans(listOf(TextSpanEntity("https://h5/privacy", 3, 9, Color.BLUE)))
        // The span callback receives the entity's link string, which is why the URL is the first
        // entry in clicks.
        info.setOnSpanTextClick { clicks += it }

        val dialog = okayDialog.showDoubleButtonDialog(info)!!
        // The returned dialog is the one the shadow saw shown last.
        assertSame(dialog, ShadowDialog.getLatestDialog())
        fun text(id: Int) = dialog.findViewById<TextView>(id)
        assertEquals("温馨提示", text(R.id.st_title).text.toString())
        assertEquals("请阅读《隐私政策》", text(R.id.st_content).text.toString())
        assertEquals("同意", text(R.id.st_right).text.toString())

        (text(R.id.st_content).text as Spanned).getSpans(0, 9, ClickableSpan::class.java)
            .single().onClick(text(R.id.st_content))
        text(R.id.st_right).performClick()
        assertTrue(dialog.isShowing)
        text(R.id.st_left).performClick()
        assertEquals(listOf("https://h5/privacy", "right", "left"), clicks)
        assertFalse(dialog.isShowing)
    }

    /** the agreement notice calls its span callback from the content, its button callback from the button */
    @Test
    fun singleButtonDialogOffersSpanAndButton() {
        val clicks = mutableListOf<String>()
        okayDialog.showSingleButtonDialog(OkaySingleButtonDialogInfo(activity).apply {
            content = "更新了《隐私政策》"
            buttonText = "我知道了"
            spanOnclickable = true
            onSpanOnclick = { clicks += "span" }
            onClick = { clicks += "button" }
        })
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        // A click on the whole content view triggers the span callback in this dialog.
        dialog.findViewById<View>(R.id.st_content).performClick()
        dialog.findViewById<View>(R.id.st_center).performClick()
        assertEquals(listOf("span", "button"), clicks)
    }

    /** the bottom sheet slides in over a backdrop; a tap on the backdrop closes it, the loading dialog shows and hides */
    @Test
    fun bottomPopAndLoadingDialogs() {
        val sheet = TextView(activity).apply { text = "分享" }
        val dialog = BottomPopDialog.show(sheet, activity)!!
        // Runs the work the show posted to the main looper before the showing state is checked.
        ShadowLooper.idleMainLooper()
        assertTrue(dialog.isShowing)
        (sheet.parent as FrameLayout).performClick()
        assertFalse(dialog.isShowing)

        val loading = OKLoadingDialog(activity)
        loading.show()
        assertTrue(loading.isShowing())
        loading.dismiss()
        assertFalse(loading.isShowing())
    }

    /** the common popup shows the caller's view over a cancel button and dims the page until cancelled */
    @Test
    fun commonPopupDimsUntilCancelled() {
        activity.setContentView(FrameLayout(activity))
        // The popup takes the activity through a WeakReference and shows the given view above its
        // cancel button.
        val popup = OKPopupWindow.CommonOnePopupWindow(WeakReference(activity), TextView(activity).apply { text = "男" })
        popup.show()
        assertTrue(popup.isShowing)
        // Showing dims the activity window to alpha 0.5, and cancelling puts it back to 1.
        assertEquals(0.5f, activity.window.attributes.alpha)
        popup.contentView.findViewById<View>(R.id.ot_cancel).performClick()
        assertFalse(popup.isShowing)
        assertEquals(1f, activity.window.attributes.alpha)
    }
}
