/*
 * Shows a fixed list of complaint reasons and, on a tap, opens the complaint submit screen. That
 * screen gets the chosen reason and four strings read from the launching intent. onCreate reads
 * the extras first, then adds one ListItem3 row per REASON entry, and every row shares one click
 * listener. The listener turns the tapped row's child index back into a REASON entry, so row order
 * and list order must stay the same. When the submit screen returns RESULT_OK, this screen closes
 * too.
 */
package com.lorvavik.jx.module.student.message

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import com.lorvavik.jx.lib.widget.common.OKTitleLayout
import com.lorvavik.jx.lib.widget.skin.list.ListItem3
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.student.R

class IMComplaintSelectorActivity : OkayBaseActivity() {

    /**
     * Registered as a field initializer, so registration happens during construction, before the
     * activity starts.
     */
    private val submitLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_im_complaint_selector)

        getDataFromIntent()
        initView()
        initListener()
    }

    private lateinit var complainer: String  // 投诉人
    private lateinit var complainerId: String  // 投诉人id
    private lateinit var beComplainer: String  // 被投诉人
    private lateinit var beComplainerId: String  // 被投诉人id

    private fun getDataFromIntent() {
        try {
            // If any one of the four extras is absent, the elvis throw sends control to the catch,
            // which finishes the activity.
            complainer = intent.getStringExtra("COMPLAINER") ?: throw NullPointerException()
            complainerId = intent.getStringExtra("COMPLAINER_ID") ?: throw NullPointerException()
            beComplainer = intent.getStringExtra("BE_COMPLAINER") ?: throw NullPointerException()
            beComplainerId = intent.getStringExtra("BE_COMPLAINER_ID") ?: throw NullPointerException()
        } catch (e: Exception) {
            finish()
        }
    }

    private fun initView() {
        findViewById<OKTitleLayout>(R.id.titleLayout).changeUI { uiInfo ->
            uiInfo.titleString = "投诉"
            uiInfo.setShowBackArrow(true)
            uiInfo.setBackArrowPressed { finish() }
        }

        // Clearing the container first means the rows come only from REASON, so a child index
        // equals its REASON index.
        findViewById<LinearLayout>(R.id.ll_reason_container).removeAllViews()
        REASON.forEach { addReasonItem(it) }
    }

    private fun addReasonItem(reason: Pair<Int, String>) {
        val (type, content) = reason
        val width = LinearLayout.LayoutParams.MATCH_PARENT
        val height = LinearLayout.LayoutParams.WRAP_CONTENT
        val params = LinearLayout.LayoutParams(width, height)
        findViewById<LinearLayout>(R.id.ll_reason_container).addView(
                ListItem3(this@IMComplaintSelectorActivity, null).apply {
                    setUIInfo(ListItem3.UIInfo().apply {
                        title = content
                        // The divider is hidden only on the row whose type equals the last entry's
                        // type (5), so types must stay unique.
                        showLine = type != REASON.last().first
                    })
                    setOnClickListener(listenerForListItem3)
                }, params
        )
    }

    private fun initListener() {

    }

    private val listenerForListItem3 = View.OnClickListener { view ->
        // Walk up to the enclosing list item to find its position
        var parent: View = view
        // Climbs parents until it reaches a ListItem3, so a tap delivered to an inner child still
        // finds its row.
        while (parent !is ListItem3) {
            parent = parent.parent as View
        }
        val l3 = parent as ListItem3
        // Tapping the third row gives pos 2, which selects the pair with type 3.
        val pos = (l3.parent as ViewGroup).indexOfChild(l3)
        val reason = REASON[pos]
        submitLauncher.launch(
            // 进入投诉提交页
            IMComplaintSubmitActivity.getIntent(
                this@IMComplaintSelectorActivity,
                reason.first,
                reason.second,
                complainer,
                complainerId,
                beComplainer,
                beComplainerId
            ))
    }

    companion object {
        /**
         * Type code and display title pairs, and the list order sets the on-screen order.
         */
        val REASON = listOf(1 to "色情", 2 to "违法犯罪及违禁品", 3 to "政治谣言", 4 to "暴恐血腥", 5 to "其他违规内容")
    }

}
