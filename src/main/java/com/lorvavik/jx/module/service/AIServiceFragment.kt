package com.lorvavik.jx.module.service

import android.os.Bundle
import android.view.View
import com.lorvavik.jx.lib.baseutil.ext.setOnClickListener2
import com.lorvavik.jx.module.service.adapter.AiServiceAdapter
import com.lorvavik.jx.module.service.adapter.TitleAdapter
import com.lorvavik.jx.module.service.base.BaseFragmentT
import com.lorvavik.jx.module.service.model.viewmodel.AiServiceViewModel
import com.lorvavik.jx.module.student.R
import com.lorvavik.jx.module.student.databinding.HdAiServiceFragmentBinding
import androidx.lifecycle.ViewModelProvider

/**
 * The AI-service tab of the main page: the header ("AI服务", or "我的<model>" with its SN) over
 * the cards of AiServiceAdapter (machine and its parts, member zone, software services, business
 * services for XDF students), all from AiServiceViewModel. Loads when its view is made, and again
 * through loadData() (StudentMainActivity: the tab tapped again); a failed first load shows a
 * retry text.
 */
class AIServiceFragment : BaseFragmentT<HdAiServiceFragmentBinding>() {

    /**
     * Lazy because the fragment isn't attached yet when it is constructed. Scoped to the fragment,
     * so it outlives a recreated view.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(AiServiceViewModel::class.java) }

    /**
     * Only one header is shown, so a tap has nothing to switch to.
     */
    private val titleAdapter = object : TitleAdapter() {
        // one header at a time: nothing to switch to
        override fun onTitleClickListener(position: Int) = Unit
    }

    override val layoutId: Int = R.layout.hd_ai_service_fragment

    override fun init(savedInstanceState: Bundle?) {
        binding.vm = viewModel
        binding.rvTitle.adapter = titleAdapter
        binding.rvService.adapter = AiServiceAdapter(requireActivity())
        // The failure text doubles as the retry button.
        binding.tvFailed.setOnClickListener2 { loadData() }
    }

    override fun bind() {
        // viewLifecycleOwner stops the observation with the view, so a recreated view doesn't add
        // a second observer.
        viewModel.aiServiceBean.observe(viewLifecycleOwner) { bean ->
            binding.tvFailed.visibility = if (bean.isSuccess) View.GONE else View.VISIBLE
            // A failed load keeps the previous cards under the retry text.
            if (!bean.isSuccess) return@observe
            titleAdapter.items = bean.machineTitles.orEmpty()
            titleAdapter.notifyDataSetChanged()
            (binding.rvService.adapter as AiServiceAdapter).let {
                it.items = bean.aiService.orEmpty()
                it.notifyDataSetChanged()
            }
        }
        loadData()
    }

    /** (re)loads the signed-in student's machines and services */
    fun loadData() {
        // Ignored while there is no view. bind() loads once the view is made.
        if (view != null) viewModel.getAiService()
    }
}
