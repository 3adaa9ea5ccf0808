/*
 * Hosts the chat screen. The companion helper starts it with an IMExtra and a complaint bean as
 * serializable extras. onCreate connects kfClient, reads both extras back, inflates the layout and
 * calls initFragment. initFragment puts a ChatImFragment into the container: it reuses one already
 * held under the tag, or builds a new one whose arguments carry the same two values.
 */
package com.lorvavik.phone.im.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lorvavik.phone.common.android.BaseActivity
import com.lorvavik.phone.im.api.manager.IMExtra
import com.lorvavik.phone.im.bean.IMComplaintBean
import com.lorvavik.phone.im.core.IMCore
import com.lorvavik.phone.im.ui.R
import com.lorvavik.phone.im.ui.fragment.ChatImFragment

class ChatImActivity : BaseActivity() {
    val TAG = "ChatImActivity"
    val CHATFRAGMENT_NAME = "ChatImFragment"

    var imExtra: IMExtra? = null
    var imComplaintBean: IMComplaintBean? = null

    companion object {
        /**
         * Does nothing when activity is null. Either value may be null. "data" and "complaint" are
         * the keys that onCreate reads back.
         */
        fun launchChatImActivity(activity: Activity?, info: IMExtra?, complaint: IMComplaintBean?) {
            activity?.apply {
                Intent(this, ChatImActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtra("data", info)
                    putExtra("complaint", complaint)
                }.also {
                    startActivity(it)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
            makeStatusBarColor(null)
        // Runs on every onCreate, recreation included, before the extras are read.
        IMCore.kfClient.connect()

        // The as? cast turns a missing or differently typed extra into null rather than throwing.
        imExtra = intent.getSerializableExtra("data") as? IMExtra
        imComplaintBean = intent.getSerializableExtra("complaint") as? IMComplaintBean

        setContentView(R.layout.activity_chat_im)
        initFragment()
    }

    fun initFragment() {
        // After recreation the fragment manager may already hold the fragment under this tag. It
        // is then re-committed with replace, so no second copy is added. commitAllowingStateLoss
        // lets the commit run even after state was saved.
        supportFragmentManager.findFragmentByTag(CHATFRAGMENT_NAME)?.let {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, it, CHATFRAGMENT_NAME)
                .commitAllowingStateLoss()
        } ?: kotlin.run {
            // imExtra and the complaint bean go into the fragment arguments under the same keys;
            // named through this@ChatImActivity, as the fragment has fields of the same names.
            ChatImFragment()
                .apply {
                    arguments = Bundle().apply {
                        putSerializable("data", this@ChatImActivity.imExtra)
                        putSerializable("complaint", this@ChatImActivity.imComplaintBean)
                    }
                }
                .let {
                    supportFragmentManager.beginTransaction()
                        .add(R.id.container, it, CHATFRAGMENT_NAME)
                        .commitAllowingStateLoss()
                }
        }
    }

    /**
     * Only forwards to the superclass; no results are handled here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
