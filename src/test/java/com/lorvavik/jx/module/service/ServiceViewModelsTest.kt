package com.lorvavik.jx.module.service

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import com.lorvavik.jx.lib.http.OkayHttp
import com.lorvavik.jx.module.service.model.bean.Business
import com.lorvavik.jx.module.service.model.bean.Machines
import com.lorvavik.jx.module.service.model.bean.MemberZone
import com.lorvavik.jx.module.service.model.bean.SoftWare
import com.lorvavik.jx.module.service.model.bean.StuMachineName
import com.lorvavik.jx.module.service.model.bean.StudentMachineInfo
import com.lorvavik.jx.module.service.model.viewmodel.AiServiceViewModel
import com.lorvavik.jx.module.student.R
import com.lorvavik.jx.module.student.databinding.ServiceActivityHardwareServiceBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.ServiceApi
import server.waitFor

/** The view models of the tab and the help screens against the backend, and the screens' toastError binding. */
@RunWith(RobolectricTestRunner::class)
class ServiceViewModelsTest {

    /** a student with a machine: "我的<model>" + SN, the machine with its parts, member zone, highlighted software services + "更多", business services for XDF */
    @Test
    fun tabPageHoldsTheStudentsMachineAndParts() {
        signIn("vm-m")
        ServiceApi.bindDevice("vm-m", "X1", "SN001", "sign-x1").part("p1", "触控笔", "u1")
        ServiceApi.setXdf("vm-m", true)
        val vm = AiServiceViewModel().apply { getAiService() }
        waitFor { vm.aiServiceBean.value != null }
        val page = vm.aiServiceBean.value!!
        assertEquals(listOf("我的X1", "SN001"), (page.machineTitles!!.single() as StuMachineName).let { listOf(it.name, it.sn) })
        val (machine, member, software, business) = page.aiService!!
        machine as StudentMachineInfo
        assertEquals(listOf("X1", "sign-x1", "触控笔(p1) u1"), listOf(machine.deviceModel, machine.deviceSign, machine.parts!!.single().let { "${it.name}(${it.id}) ${it.path}" }))
        assertEquals("会员专区", (member as MemberZone).title)
        assertEquals(listOf("使用指南", "更多"), (software as SoftWare).list.map { it.title })
        assertEquals("sign-x1", software.deviceSign)
        assertEquals("业务服务", (business as Business).title)
        assertEquals(true, vm.hasDeviceOfChild.value)
    }

    /** without a machine: "AI服务" and the machine pager, no business card */
    @Test
    fun studentWithoutDeviceGetsAiService() {
        signIn("vm-none")
        val vm = AiServiceViewModel().apply { getAiService() }
        waitFor { vm.aiServiceBean.value != null }
        val page = vm.aiServiceBean.value!!
        assertEquals("AI服务", (page.machineTitles!!.single() as Machines).machines.single().title)
        assertEquals(listOf(Machines::class, MemberZone::class, SoftWare::class), page.aiService!!.map { it::class })
        assertFalse(vm.hasDeviceOfChild.value!!)
    }

    /** the hardware list holds the items of the given machine only, the software list all software items */
    @Test
    fun helpListsFollowTheMachineAndServiceType() {
        signIn("vm-h")
        ServiceApi.bindDevice("vm-h", "X2", "SN002", "sign-h")
        ServiceApi.addHelp("vm-h", 3, "屏幕问题", "sign-h", false)
        ServiceApi.addHelp("vm-h", 3, "别的机型", "sign-other", false)
        val hardware = HardwareServiceViewModel().apply { loadList("sign-h") }
        val software = SoftwareServiceViewModel().apply { loadList("sign-h") }
        waitFor { hardware.list.value != null && software.list.value != null }
        assertEquals(listOf("屏幕问题"), hardware.list.value!!.map { it.name })
        assertEquals(listOf("使用指南", "账号与会员"), software.list.value!!.map { it.name })
    }

    /** a refused request reaches the screen's layout through the toastError binding */
    @Test
    fun refusalIsToastedThroughTheBinding() {
        signIn("vm-x")
        OkayHttp.offerUserInfo({ null }, { "vm-x" })
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val binding = DataBindingUtil.setContentView<ServiceActivityHardwareServiceBinding>(activity, R.layout.service_activity_hardware_service)
        binding.lifecycleOwner = activity
        binding.vm = HardwareServiceViewModel().apply { loadList("") }
        waitFor { ShadowToast.getTextOfLatestToast() == "登录已失效" }
    }
}
