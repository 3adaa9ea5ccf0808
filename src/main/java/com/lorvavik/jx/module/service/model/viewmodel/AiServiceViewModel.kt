/*
 * Loads the AI service page for a student through two chained POST requests and publishes the
 * assembled result through LiveData. getAiService fetches bound devices and parts and sets
 * hasDeviceOfChild, then passes the response data to getHelpServices. That method fetches
 * highlighted help services keyed by the first device's sign. Its success and failure callbacks
 * both build the page with getAiServicePage, so a page is published whether or not this second
 * request succeeds. Only a failure of the first request skips page assembly: existing content is
 * re-posted with a toast, otherwise an empty failed bean is posted.
 */
package com.lorvavik.jx.module.service.model.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorvavik.jx.lib.http.OkayHttpPost
import com.lorvavik.jx.lib.http.OkayHttpPostEntity
import com.lorvavik.jx.lib.http.toastNetworkError
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.jx.module.service.model.bean.AiServiceBean
import com.lorvavik.jx.module.service.model.bean.Business
import com.lorvavik.jx.module.service.model.bean.Machine
import com.lorvavik.jx.module.service.model.bean.Machines
import com.lorvavik.jx.module.service.model.bean.MemberZone
import com.lorvavik.jx.module.service.model.bean.Service
import com.lorvavik.jx.module.service.model.bean.SoftWare
import com.lorvavik.jx.module.service.model.bean.StuMachineName
import com.lorvavik.jx.module.service.model.bean.StudentMachineInfo
import com.lorvavik.jx.module.service.model.bean.origin.Data
import com.lorvavik.jx.module.service.model.bean.origin.Device
import com.lorvavik.jx.module.service.model.bean.origin.DeviceInfo
import com.lorvavik.jx.module.service.model.bean.origin.HelpServices
import com.lorvavik.jx.module.service.model.bean.origin.Part
import com.lorvavik.jx.module.student.R
import com.lorvavik.phone.bridge.internal.value

class AiServiceViewModel : ViewModel() {
    /**
     * Written only from the request callbacks, on the first request's failure or on either outcome
     * of the second request, so observers get exactly one new value per getAiService call.
     */
    val aiServiceBean = MutableLiveData<AiServiceBean>()

    /**
     * Starts false and becomes true when the first response lists at least one device; it is reset
     * to false only when the first request fails with no page content already shown, otherwise it
     * keeps its previous value.
     */
    var hasDeviceOfChild = MutableLiveData(false)

    /**
     * 组装AI服务页数据：
     * variety：未绑定时为“AI服务”，已绑定时为“我的”+机型名称和序列号；
     * muteVariety：依次为机型信息、会员专区、软件服务，新东方学生再加业务服务。
     * 软件服务接口没有数据时使用默认的“AI服务咨询”，软件服务最后总是追加“更多”。
     *
     * @param isSuccess 接口是否成功
     * @param isXdf 是否是新东方
     * @param bindInfo 绑定的设备信息
     * @param parts 包件列表
     * @param helpService 软件服务列表
     * @return AiService数据
     */
    private fun getAiServicePage(
        isSuccess: Boolean = true,
        isXdf: Boolean = false,
        bindInfo: List<Device>? = null,
        parts: List<Part>? = null,
        helpService:List<HelpServices.HelpService>? =null
    ): AiServiceBean {
        // Always receives exactly one header entry: a Machines wrapper when unbound, or a
        // StuMachineName built from the first device only, with any further devices in bindInfo
        // ignored.
        val variety: MutableList<Any> = ArrayList()

        //我的xx
        if (bindInfo.isNullOrEmpty()) {
            //当前未绑定，显示AI服务
            val machine: MutableList<Machine> = ArrayList()
            machine.add(
                Machine("AI服务")
            )
            variety.add(Machines(machine))
        } else {
            //当前已绑定，显示对应机型信息
            variety.add(
                StuMachineName(
                    "我的" + bindInfo[0].deviceModel.value(),
                    bindInfo[0].sn.value()
                )
            )
        }

        // Entries are added in a fixed order, so index 0 is always the machine block, 1 the member
        // zone and 2 the software block, with the business block at index 3 only for XDF students,
        // giving a size of 3 or 4.
        val muteVariety= ArrayList<Any>()

        //机型
        if (bindInfo.isNullOrEmpty()) {
            // Unbound placeholder carries no title, only the machine icon.
            val machine: MutableList<Machine> = ArrayList()
            machine.add(
                Machine(
                    null,
                    R.drawable.icon_ai_service_machine
                )
            )
            muteVariety.add(Machines(machine))
        } else {
            // When parts is null, the parts argument passed here is null rather than an empty
            // list.
            muteVariety.add(
                StudentMachineInfo(
                    bindInfo[0].deviceModel.value(),
                    bindInfo[0].deviceSign.value(),
                    bindInfo[0].pic.value(),
                    parts?.map {
                        // Fully qualified because the simple name Part refers to the imported
                        // origin type, which is the mapping source here.
                        com.lorvavik.jx.module.service.model.bean.Part( it.name.value(),it.pic.value(),it.id.value(),it.url.value())
                    }
                )
            )
        }

        //会员专区
        muteVariety.add(
            MemberZone("会员专区", "进入会员专区，享受专属服务")
        )

        //获取sn
        val sn = if (bindInfo?.isNotEmpty().value()) {
            // Uses deviceSign, not the sn field shown in the header, and matches the lmm value
            // sent by getHelpServices; it is an empty string when nothing is bound.
            bindInfo?.get(0)?.deviceSign.value()
        } else {
            ""
        }

        //软件服务
        if (helpService.isNullOrEmpty()) {
            // Fallback used when the help service response has no list, or the request failed and
            // helpService was left at its null default.
            val softWareService: MutableList<Service> = ArrayList()
            softWareService.add(
                Service(
                    "AI服务咨询",
                    R.drawable.bg_ai_service_item,
                    R.drawable.icon_ai_service_item,
                    null,
                    R.drawable.bg_ai_service_item_shadow
                )
            )
            softWareService.add(
                Service(
                    "更多",
                    R.drawable.bg_ai_service_more_item,
                    R.drawable.icon_ai_service_more_item,
                    null,
                    R.drawable.bg_ai_service_more_item_shadow
                )
            )
            muteVariety.add(
                SoftWare(
                    "软件服务",
                    sn,
                    softWareService
                )
            )
        } else {
            val softWareService: MutableList<Service> = ArrayList()

            // The index decides background and shadow styling for the first three services only;
            // with five services, indices 3 and 4 get 0 for both. The icon is left null and the
            // checked icon and url come from the response.
            helpService?.forEachIndexed { index, service ->
                val width: Int
                val checkedImage: Int
                when (index) {
                    0 -> {
                        width = R.drawable.bg_ai_service_item
                        checkedImage = R.drawable.bg_ai_service_item_shadow
                    }

                    1 -> {
                        width = R.drawable.bg_ai_service_business_item
                        checkedImage = R.drawable.bg_ai_service_business_item_shadow
                    }

                    2 -> {
                        width = R.drawable.bg_ai_service_color_orange
                        checkedImage = R.drawable.bg_ai_service_shadow_color_orange
                    }

                    else -> {
                        width = 0
                        checkedImage = 0
                    }
                }
                softWareService.add(
                    Service(
                        service.name.value(),
                        width,
                        null,
                        service.checkedIcon.value(),
                        checkedImage,
                        service.url
                    )
                )
            }

            // "更多" is appended in both branches, so the software list holds the service count plus
            // one, or exactly two in the fallback branch.
            softWareService.add(
                Service(
                    "更多",
                    R.drawable.bg_ai_service_more_item,
                    R.drawable.icon_ai_service_more_item,
                    null,
                    R.drawable.bg_ai_service_more_item_shadow
                )
            )
            muteVariety.add(
                SoftWare(
                    "软件服务",
                    sn,
                    softWareService
                )
            )
        }
        //业务服务
        if (isXdf) {
            // Added only when isXdf is true, so non-XDF pages have no business block at all.
            val businessService: MutableList<Service> = ArrayList()
            businessService.add(
                Service(
                    "业务服务咨询",
                    R.drawable.bg_ai_service_business_item,
                    R.drawable.icon_ai_service_business_item,
                    null,
                    R.drawable.bg_ai_service_business_item_shadow
                )
            )
            muteVariety.add(
                Business("业务服务", businessService)
            )
        }
        // Both callers leave isSuccess at its default of true, so any page built here is marked
        // successful even when the help service request failed.
        return AiServiceBean(isSuccess, variety, muteVariety)
    }

    /**
     * The default studentId is read from OKUser each time the method is called without an
     * argument.
     */
    fun getAiService( studentId:String= OKUser.uid.value()) {
        // 先查询绑定的机型，再根据机型查询软件服务后组装页面数据
        val url = OkayUrls.getBaseHost() + "sapi/mall/goods/device_and_goods_list"

        OkayHttpPostEntity(url, DeviceInfo::class.java)
            .params { p ->
                p.put("studentId", studentId)
                p.put("isPart", 1)
            }
            .onSuccess { json ->
               val data= json.data

                // False both when data is null and when deviceInfo is empty.
                hasDeviceOfChild.value = data?.deviceInfo.isNullOrEmpty().not()

                // 查询软件服务
                getHelpServices(data)
            }
            .onFailed { msg, code ->
                // 获取数据失败时，页面中已有数据则保留数据并提示网络错误，没有的话只显示失败信息
                if (aiServiceBean.value?.aiService.isNullOrEmpty().not() || aiServiceBean.value?.machineTitles.isNullOrEmpty().not()) {
                    // Setting the same instance again still dispatches to observers, so the UI
                    // receives a completion signal while keeping the content it already shows.
                    aiServiceBean.value = aiServiceBean.value
                    toastNetworkError()
                } else {
                    hasDeviceOfChild.value = false
                    // Single-argument bean with the success flag false, used when there is no
                    // earlier content to keep.
                    aiServiceBean.value = AiServiceBean(false)
                }
            }
            .gzip(false)
            .request()
    }

    private fun getHelpServices(
        data: Data?
    ) {
        val deviceInfo = data?.deviceInfo
        val parts = data?.partList
        val url = OkayUrls.getBaseHost() + "sapi/message/help/list"
        // The lmm parameter is the first device's sign, or an empty string when nothing is bound,
        // so unbound students still get a request.
        OkayHttpPostEntity(url, HelpServices::class.java)
            .params { p ->
                p.put("lmm", if (deviceInfo?.isNotEmpty().value()) deviceInfo?.get(0)?.deviceSign.value() else "")
                p.put("serviceType", 2)
                p.put("isHighlight", true)
            }
            .onSuccess { resp ->
                // byXdf为2时是新东方学生，显示业务服务
                val isXdf = data?.byXdf.value()==2
                // isXdf is taken from the first response's data captured in this closure, not from
                // this response.
                aiServiceBean.value =
                    getAiServicePage(isXdf = isXdf, bindInfo = deviceInfo, parts = parts, helpService =resp.data?.list)
            }
            .onFailed { _, _ ->
                //当接口请求失败不影响业务使用，将默认显示ai服务选项
               val  isXdf=   data?.byXdf.value()==2
                // helpService is left at its null default, which makes getAiServicePage use the
                // fallback software list.
                aiServiceBean.value = getAiServicePage(isXdf = isXdf,bindInfo = deviceInfo, parts = parts)

            }
            .gzip(false)
            .request()
    }
}
