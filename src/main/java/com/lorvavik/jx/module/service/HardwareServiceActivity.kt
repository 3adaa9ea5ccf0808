/*
 * Shows a hardware service screen: a grid of help-service entries loaded by
 * HardwareServiceViewModel for the device named in the launching intent, plus a phone button and a
 * chat entry. onCreate binds the layout, then wires the adapter, then sets the listeners, then
 * observes the view model's list, and finally asks the view model to load. Each non-empty list
 * that arrives replaces the grid contents.
 */
package com.lorvavik.jx.module.service

import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.setOnClickListener2
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.student.R
import com.lorvavik.jx.module.student.databinding.ServiceActivityHardwareServiceBinding
import com.lorvavik.phone.im.api.manager.IMExtra
import com.lorvavik.phone.im.manager.IMComplaintManager
import com.lorvavik.phone.im.ui.activity.ChatImActivity

class HardwareServiceActivity : OkayBaseActivity() {
    private lateinit var binding: ServiceActivityHardwareServiceBinding
    private val viewModel: HardwareServiceViewModel by lazy { ViewModelProvider(this).get(HardwareServiceViewModel::class.java) }
    private val adapter = ServiceHelperAdapter()

    /**
     * Read from the "device" intent extra. It is null when the extra is absent and is passed to
     * loadList unchanged.
     */
    private var device: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.service_activity_hardware_service)
        binding.lifecycleOwner = this
        // The layout gets the view model. The lifecycleOwner set just above lets bound LiveData
        // refresh the views.
        binding.vm = viewModel
        device = intent.getStringExtra("device")
        initView()
        initListener()
        initViewModel()
        initData()
    }

    private fun initView() {
        binding.rv.adapter = adapter
        // Tapping an item without a url does nothing. The title may be null and is passed through
        // as it is.
        adapter.onJumpDetail = { url: String?, title: String? ->
            url?.let {
                ActRouteUtil.launchWebActivity(url = it, title = title) {}
            }
        }
        // Item size is derived from the measured list width, so wait for layout
        binding.rv.post {
            (binding.rv.layoutManager as? GridLayoutManager)?.spanCount?.let {
                // Integer division: a 1080 px list with spanCount 4 gives 270 px per item. A
                // layout manager that is not a GridLayoutManager leaves itemWidth at 0.
                adapter.itemWidth = binding.rv.width / it
            }
        }
    }

    private fun initListener() {
        binding.titleLayout.changeUI {
            backArrowPressed = {
                finish()
            }
            showBackArrow = true
            titleString = "硬件服务"
        }
        binding.menuRight1.setOnClickListener2(500) {
            U.callPhone(this,"tel:4000000000")
        }
        binding.llKf.setOnClickListener2(500) {
            val im = IMExtra()
            // Channel and source are both "2" for this screen's chat. The chat opens with the
            // complaint parameters held by IMComplaintManager.
            im.channel = "2"
            im.source = "2"
            ChatImActivity.launchChatImActivity(this,  im, IMComplaintManager.imComplaintParam)
        }
    }

    private fun initViewModel() {
        viewModel.list.observe(this, Observer {
            // An empty list is ignored, so the current items, background and label visibility stay
            // as they were.
            if (it.isEmpty()) {
                return@Observer
            }
            // The rounded background and the label are applied only once a non-empty list arrives.
            binding.clList.setBackgroundResource(R.drawable.service_bg_radius_8)
            binding.tvLabel1.visibility = View.VISIBLE
            adapter.setData(it)
        })
    }

    private fun initData() {
        viewModel.loadList(device)
    }


}
