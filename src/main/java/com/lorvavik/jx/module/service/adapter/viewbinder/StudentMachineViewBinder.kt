package com.lorvavik.jx.module.service.adapter.viewbinder

import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.module.service.adapter.PartsAdapter
import com.lorvavik.jx.module.service.base.BaseViewBinder
import com.lorvavik.jx.module.service.base.BaseViewHolder
import com.lorvavik.jx.module.service.model.bean.Part
import com.lorvavik.jx.module.service.model.bean.StudentMachineInfo
import com.lorvavik.jx.module.service.utlis.loadImage
import com.lorvavik.jx.module.student.R
import com.lorvavik.jx.module.student.databinding.ViewBinderStudentMachineInfoBinding

/**
 * Multitype item binder for one StudentMachineInfo card; subclasses supply the four click
 * callbacks that the card and its parts list forward to.
 */
abstract class StudentMachineViewBinder :BaseViewBinder<StudentMachineInfo,ViewBinderStudentMachineInfoBinding>(){

    abstract fun onMessageClick(id:String,name:String)//咨询数
    abstract fun onPartClick(path: String)//维修流程
    abstract fun aiConsultClick(deviceModel:String)
    abstract fun commonProblemClick(deviceSign:String)


    /**
     * Defaults to the student machine card layout; setting it swaps it, and the new id is read
     * when the next view holder is created.
     */
    override var itemLayoutId = R.layout.view_binder_student_machine_info


    override fun bindData(
        holder: BaseViewHolder<ViewBinderStudentMachineInfoBinding>,
        itemData: StudentMachineInfo,
        itemDataBinding: ViewBinderStudentMachineInfoBinding,
    ) {
        // Eight dp converted to pixels, used as the corner radius of the device image.
        val image = U.dp2px(8f)
        itemDataBinding.let { dataBinding ->
            itemData.let { mData ->

                dataBinding.ivImage.loadImage(
                    mData.image,
                    radius = image.toFloat()
                )
                //常见问题
                dataBinding.tvProblem.setOnClickListener {
                    // clicks within 500 ms of the last stored click time are ignored
                    val clickKey = "_x-X_x-X-x-X-xx_x-XX_x_".hashCode().toString() + "__C_L._"
                    // A missing or non-Long stored value counts as 0, so the first click always
                    // passes.
                    val lastClick = "_x-X_x-X-x-X-xx_x-XX_x_".getKeyValue(clickKey) as? Long ?: 0L
                    val now = System.currentTimeMillis()
                    if (now - lastClick > 500) {
                        commonProblemClick(mData.deviceSign)
                        "_x-X_x-X-x-X-xx_x-XX_x_".setKeyValue(clickKey, now)
                    }
                }

                //智能客服
                dataBinding.tvAiConsult.setOnClickListener {
                    // clicks within 500 ms of the last stored click time are ignored
                    val clickKey = "_x-X_x-X-x-X-xx_x-XX_x_".hashCode().toString() + "__C_L._"
                    val lastClick = "_x-X_x-X-x-X-xx_x-XX_x_".getKeyValue(clickKey) as? Long ?: 0L
                    val now = System.currentTimeMillis()
                    if (now - lastClick > 500) {
                        aiConsultClick(mData.deviceModel)
                        "_x-X_x-X-x-X-xx_x-XX_x_".setKeyValue(clickKey, now)
                    }
                }

                // The adapter is cleared first, so when parts is null the list shows nothing
                // rather than what a previous bind of this recycled holder left.
                dataBinding.rvParts.adapter = null
                mData.parts?.let{
                    // Copies the parts into a new mutable list so the adapter's own edits do not
                    // touch mData.parts.
                    val list = mutableListOf<Part>()
                    list.addAll(it)

                    // A fresh adapter is created on every bind; its callbacks forward to this
                    // binder's abstract click handlers.
                    dataBinding.rvParts.adapter = object :PartsAdapter(list){
                        override fun onMessageClick(id: String, name: String) {
                            this@StudentMachineViewBinder.onMessageClick(id,name)
                        }

                        override fun onPartClick(path: String) {
                            this@StudentMachineViewBinder.onPartClick(path)
                        }
                    }
                }
            }

        }
    }
}
