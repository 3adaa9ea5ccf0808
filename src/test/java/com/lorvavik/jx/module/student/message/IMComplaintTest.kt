/*
 * A Robolectric test of filing a complaint from the IM chat page, from the chat menu to the
 * complaint stored on the test upload server. It connects a chat session, opens ChatImActivity
 * with complaint parameters, and drives the reason selector and then the submit page. Each
 * following page is built from the intent the previous one started. The picture is uploaded before
 * submitting, and the test checks the fields and picture the server recorded.
 */
package com.lorvavik.jx.module.student.message

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.jx.lib.widget.skin.list.ListItem3
import com.lorvavik.jx.module.student.R
import com.lorvavik.phone.im.ChatSession
import com.lorvavik.phone.im.ChatSession.tap
import com.lorvavik.phone.im.ChatSession.waitFor
import com.lorvavik.phone.im.api.manager.IMManager
import com.lorvavik.phone.im.core.IMCore
import com.lorvavik.phone.im.manager.IMComplaintManager
import com.lorvavik.phone.im.ui.activity.ChatImActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ImApi
import server.UploadApi

@RunWith(RobolectricTestRunner::class)
class IMComplaintTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Disconnects IM after the test so the connection opened by ChatSession.start does not outlive
     * it.
     */
    @After
    fun tearDown() = IMManager.disConnect()

    /** the chat's 投诉 → a reason → a picture uploaded and the text → submitted; the page closes with OK */
    @Test
    fun aComplaintWithAPictureIsSubmitted() {
        ChatSession.start(app)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Sets the target of the complaint on the object IMComplaintManager.imComplaintParam
        // returns and passes it as the "complaint" extra; the selector later reads the name back.
        val controller = Robolectric.buildActivity(ChatImActivity::class.java, Intent(app, ChatImActivity::class.java)
            .putExtra("complaint", IMComplaintManager.imComplaintParam.apply { beComplainer = "OK智慧学习"; beComplainerId = "0" }))
        val chat = controller.setup().get()
        // The service message can only be delivered once the service client is connected.
        waitFor { IMCore.kfClient.isConnected() }
        ImApi.sendFromService(ChatSession.uid, "您好，请问有什么可以帮您？")
        val rows = chat.findViewById<RecyclerView>(com.lorvavik.phone.im.ui.R.id.recyclerView)
        // The incoming message must show as a row before the menu is used.
        waitFor { rows.adapter!!.itemCount == 1 }
        tap(chat.findViewById(com.lorvavik.phone.im.ui.R.id.ivMoreOption))
        // Taps the popup's whole content view, which opens the complaint selector.
        tap(shadowOf(app).latestPopupWindow.contentView)

        val selector = Robolectric.buildActivity(IMComplaintSelectorActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Cleared so a later read of started activities does not return the selector again.
        shadowOf(app).clearNextStartedActivities()
        assertEquals("OK智慧学习", selector.intent.getStringExtra("BE_COMPLAINER"))
        val reasons = selector.findViewById<LinearLayout>(R.id.ll_reason_container)
        // The five reasons must be listed in exactly this order.
        assertEquals(listOf("色情", "违法犯罪及违禁品", "政治谣言", "暴恐血腥", "其他违规内容"),
            (0 until reasons.childCount).map { (reasons.getChildAt(it) as ListItem3).textLeft.text.toString() })
        (reasons.getChildAt(0) as ListItem3).getChildAt(0).performClick()
        val submit = Robolectric.buildActivity(IMComplaintSubmitActivity::class.java,
            shadowOf(selector).nextStartedActivityForResult.intent).setup().get()
        val pictures = submit.findViewById<RecyclerView>(R.id.rv_pic)
        // The picture grid fills after setup; the empty slot at position 0 must exist before it is
        // tapped.
        waitFor { pictures.adapter != null && pictures.findViewHolderForAdapterPosition(0) != null }
        tap(pictures.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.fl_empty_container))
        val album = shadowOf(submit).nextStartedActivityForResult.intent
        // Answers the album request with an 80 by 60 picture made by ChatSession.
        shadowOf(submit).receiveResult(album, Activity.RESULT_OK, Intent().setData(ChatSession.picture(app, 80, 60)))
        val adapter = pictures.adapter as ImageSelectUploadAdapter
        // Waits until the picture has finished uploading, so the submit includes it.
        waitFor { adapter.dataFilterOf(ImageSelectUploadAdapter.State.UPLOADED).size == 1 }
        submit.findViewById<EditText>(R.id.et_content).setText("回复的内容不合适")
        tap(submit.findViewById(R.id.btn_submit))
        waitFor { submit.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(submit).resultCode)
        // Exactly one complaint must exist for this user.
        val complaint = UploadApi.complaints(ChatSession.uid).single()
        assertEquals(listOf("1", "色情", "回复的内容不合适", "OK智慧学习", "0"),
            listOf("comTypeId", "comType", "comContent", "beComplainer", "beComplainerId").map { complaint[it] })
        // The complaint lists its pictures by symbol; the single one must have non-empty stored
        // content on the server.
        val symbol = (complaint["pictures"] as List<*>).single() as String
        assertTrue(UploadApi.file(symbol).content.isNotEmpty())
        controller.destroy()
    }
}
