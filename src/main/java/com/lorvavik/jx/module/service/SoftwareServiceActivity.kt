/*
 * Shows a grid of service entries for the device named by the "device" intent extra, plus buttons
 * for a phone call and an in-app chat. onCreate binds the layout and view model first, then sets
 * up the adapter and listeners, then subscribes to the view model's list. It asks the view model
 * to load only at the end, so the observer is already attached when data is requested. Tapping an
 * entry with a non-null url opens it as a web page through the adapter's onJumpDetail callback.
 */
package com.lorvavik.jx.module.service

import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.student.R
import com.lorvavik.jx.module.student.databinding.ServiceActivitySoftwareServiceBinding
import com.lorvavik.phone.im.api.manager.IMExtra
import com.lorvavik.phone.im.manager.IMComplaintManager
import com.lorvavik.phone.im.ui.activity.ChatImActivity

class SoftwareServiceActivity : OkayBaseActivity() {

    private lateinit var binding: ServiceActivitySoftwareServiceBinding
    private val viewModel by lazy { ViewModelProvider(this).get(SoftwareServiceViewModel::class.java) }
    private val adapter = ServiceHelperAdapter()
    private var device = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView<ServiceActivitySoftwareServiceBinding>(this, R.layout.service_activity_software_service)
        binding.lifecycleOwner = this
        binding.vm = viewModel
        initView()
        initListener()
        initViewModel()
        initData()
    }

    private fun initView() {
        binding.rv.apply {
            adapter = this@SoftwareServiceActivity.adapter
        }
        adapter.onJumpDetail = { url, title ->
            if(url != null) {
                ActRouteUtil.launchWebActivity(url, title) {

                }
            }
        }
        // Posting waits until the RecyclerView has been laid out, because its width is 0 before
        // that. For example, a width of 1080 with spanCount 3 gives an itemWidth of 360. With any
        // layout manager other than GridLayoutManager, itemWidth is left unchanged.
        binding.rv.post {
            val layoutManager = binding.rv.layoutManager
            if(layoutManager is GridLayoutManager){
                val spanCount = layoutManager.spanCount
                val with = binding.rv.width / spanCount
                adapter.itemWidth = with
            }
        }
    }

    private fun initListener() {
        binding.titleLayout.changeUI {
            backArrowPressed = this@SoftwareServiceActivity::finish
            showBackArrow = true
            titleString = "软件服务"
        }
        binding.menuRight1.setThrottledClickListener(500) {
            U.callPhone(this@SoftwareServiceActivity, "tel:4000000000")
        }
        binding.llKf.setThrottledClickListener(500) {
            val extra = IMExtra()
            extra.channel = "2"
            extra.source = "5"
            ChatImActivity.launchChatImActivity(this@SoftwareServiceActivity, extra, IMComplaintManager.imComplaintParam)
        }
    }

    /**
     * Runs [action] only if more than [interval] ms have passed since the last accepted click.
     * The timestamp is stored under one shared key, so all listeners set this way throttle each other.
     */
    private fun View.setThrottledClickListener(interval: Int, action: (View) -> Unit) {
        setOnClickListener { v ->
            val key = "_x-X_x-X-x-X-xx_x-XX_x_"
            val tagKey = "${key.hashCode()}__C_L._"
            // A missing or non-Long stored value counts as 0, so the first click always passes the
            // check.
            val last = key.getKeyValue(tagKey) as? Long ?: 0L
            val now = System.currentTimeMillis()
            if (now - last > interval) {
                action(v)
                // The timestamp is saved only after action finishes without throwing, and rejected
                // clicks never move it. With a 500 ms interval, clicks at 1000, 1400 and 1600 ms
                // run the action at 1000 and at 1600.
                key.setKeyValue(tagKey, now)
            }
        }
    }

    private fun initViewModel() {
        viewModel.list.observe(this) {
            // An empty list returns early, so the background, the label and the adapter contents
            // stay as they were.
            if(it.isEmpty()){
                return@observe
            }
            binding.clList.setBackgroundResource(R.drawable.service_bg_radius_8)
            binding.tvLabel1.visibility = View.VISIBLE
            adapter.setData(it)
        }
    }

    private fun initData() {
        // A missing extra becomes an empty string, and it is still passed on to loadList.
        device = intent.getStringExtra("device") ?: ""
        viewModel.loadList(device)
    }
}
