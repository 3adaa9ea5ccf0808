/*
 * Supplies a multi-type list that picks each row's binder by the item's class: machines, a student
 * machine, the member zone, software services and business services each have their own binder.
 * All of these binders are registered in the constructor. Most binders are anonymous subclasses
 * that turn clicks into navigation. They open the chat screen with an IMExtra whose channel is "2"
 * and whose source depends on the entry point, start a service screen with the device sign under
 * "device", or open a service path as a web page. Every callback captures the nullable
 * FragmentActivity passed in.
 */
package com.lorvavik.jx.module.service.adapter

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.drakeet.multitype.MultiTypeAdapter
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.service.HardwareServiceActivity
import com.lorvavik.jx.module.service.SoftwareServiceActivity
import com.lorvavik.jx.module.service.adapter.viewbinder.BusinessServiceViewBinder
import com.lorvavik.jx.module.service.adapter.viewbinder.MachinesViewBinder
import com.lorvavik.jx.module.service.adapter.viewbinder.MemberZoneViewBinder
import com.lorvavik.jx.module.service.adapter.viewbinder.SoftWareServiceViewBinder
import com.lorvavik.jx.module.service.adapter.viewbinder.StudentMachineViewBinder
import com.lorvavik.jx.module.service.model.bean.Business
import com.lorvavik.jx.module.service.model.bean.Machines
import com.lorvavik.jx.module.service.model.bean.MemberZone
import com.lorvavik.jx.module.service.model.bean.Service
import com.lorvavik.jx.module.service.model.bean.SoftWare
import com.lorvavik.jx.module.service.model.bean.StudentMachineInfo
import com.lorvavik.phone.bridge.internal.value
import com.lorvavik.phone.im.api.manager.IMExtra
import com.lorvavik.phone.im.manager.IMComplaintManager
import com.lorvavik.phone.im.ui.activity.ChatImActivity

class AiServiceAdapter(activity: FragmentActivity?) : MultiTypeAdapter() {


    /**
     * Lazy, but the init block reads it during construction, so it is built then; the same holds
     * for the other lazy binders.
     */
    private val mSoftWareServiceViewBinder by lazy {
        object : SoftWareServiceViewBinder() {
            override fun onServiceItemClick(
                position: Int, size: Int, service: Service, deviceSign: String
            ) {
                // The last position opens the full software list instead of a service. With size
                // 4, position 3 starts SoftwareServiceActivity and positions 0 to 2 go on to the
                // path check. Nothing happens here when activity is null.
                if (position == size - 1) {
                    activity?.let {
                        val intent = Intent(it, SoftwareServiceActivity::class.java)
                        intent.putExtra("device", deviceSign)
                        it.startActivity(intent)
                    }
                } else {
                    // A service with a null or empty path opens chat with source "4"; any other
                    // path is opened as a web page through ActRouteUtil.
                    if (service.path.isNullOrEmpty().value()) {
                        ChatImActivity.launchChatImActivity(
                            activity,
                            IMExtra().apply {
                                channel = "2"
                                source = "4"
                            },
                            IMComplaintManager.imComplaintParam
                        )
                    } else {
                        service.path?.let {
                            ActRouteUtil.launchWebActivity(it)
                        }
                    }
                }
            }
        }
    }

    private val mBusinessServiceViewBinder by lazy {
        object : BusinessServiceViewBinder() {
            /**
             * The position is ignored, so every business row opens the same chat, with source "6".
             */
            override fun onServiceItemClick(position: Int) {
                ChatImActivity.launchChatImActivity(
                    activity,
                    IMExtra().apply {
                        channel = "2"
                        source = "6"
                    },
                    IMComplaintManager.imComplaintParam
                )
            }
        }
    }

    private val mStudentMachineViewBinder by lazy {
        object : StudentMachineViewBinder() {
            override fun onPartClick(path: String) {
            }

            /**
             * Source "1", with the device model passed as shopId.
             */
            override fun aiConsultClick(deviceModel: String) {
                ChatImActivity.launchChatImActivity(
                    activity,
                    IMExtra().apply {
                        channel = "2"
                        source = "1"
                        shopId = deviceModel
                    },
                    IMComplaintManager.imComplaintParam
                )
            }

            /**
             * Source "3"; shopId joins both values, so name "X1" and id "42" give "X1(42)".
             */
            override fun onMessageClick(id: String, name: String) {
                ChatImActivity.launchChatImActivity(
                    activity,
                    IMExtra().apply {
                        channel = "2"
                        source = "3"
                        shopId = "$name($id)"
                    },
                    IMComplaintManager.imComplaintParam
                )
            }

            /**
             * Opens HardwareServiceActivity with the device sign under the same "device" extra
             * that the software screen receives; skipped when activity is null.
             */
            override fun commonProblemClick(deviceSign: String) {
                activity?.let {
                    val intent = Intent(it, HardwareServiceActivity::class.java)
                    intent.putExtra("device", deviceSign)
                    it.startActivity(intent)
                }
            }
        }
    }

    /**
     * Has no click overrides, so it is created eagerly as a plain instance.
     */
    private val mMemberZoneItemViewBinder = MemberZoneViewBinder()

    private val mMachinesViewBinder by lazy {
        object : MachinesViewBinder() {
            /**
             * Only channel is set here, so source and shopId keep whatever values IMExtra starts
             * with.
             */
            override fun onAiConsultClick() {
                ChatImActivity.launchChatImActivity(
                    activity,
                    IMExtra().apply {
                        channel = "2"
                    },
                    IMComplaintManager.imComplaintParam
                )
            }

            override fun onPageSelected(position: Int) = Unit
        }
    }

    /**
     * Each item class maps to one binder, and a row's binder is chosen by the runtime class of its
     * item.
     */
    init {
        register(Machines::class.java, mMachinesViewBinder)
        register(StudentMachineInfo::class.java, mStudentMachineViewBinder)
        register(MemberZone::class.java, mMemberZoneItemViewBinder)
        register(SoftWare::class.java, mSoftWareServiceViewBinder)
        register(Business::class.java, mBusinessServiceViewBinder)
    }
}
