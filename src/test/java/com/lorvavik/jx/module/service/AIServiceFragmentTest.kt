/*
 * Shows AIServiceFragment in a bare FragmentActivity against the test backend, then checks what
 * the service tab renders and where each tap leads. Each test signs a student in and seeds the
 * backend through ServiceApi. It waits for the first text that proves the data loaded, and only
 * then reads the visible texts. Taps go through clickStarts, and the started intent is compared by
 * target class, device sign, web URL or chat source.
 */
package com.lorvavik.jx.module.service

import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.ServiceApi
import server.waitFor

@RunWith(RobolectricTestRunner::class)
class AIServiceFragmentTest {

    private fun showTab(): AIServiceFragment {
        RuntimeEnvironment.setQualifiers("w360dp-h2000dp") // the whole tab on one screen, in the default sandbox
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val tab = AIServiceFragment()
        // commitNow attaches the fragment at once, so requireView works on the returned tab.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        return tab
    }

    /** the tab shows the student's machine with its parts and services; each opens what it should */
    @Test
    fun tabShowsTheStudentsMachineAndParts() {
        signIn("stu-m")
        // Binds machine X1 with serial SN001 and sign sign-x1 and gives it parts p1 and p2; the
        // sign is what the service pages later receive as their device extra.
        ServiceApi.bindDevice("stu-m", "X1", "SN001", "sign-x1").part("p1", "触控笔", null).part("p2", "充电器", null)
        // addHelp returns the item's URL, expected below as the web page's load URL.
        val tools = ServiceApi.addHelp("stu-m", 2, "学习工具", null, true)
        ServiceApi.setXdf("stu-m", true)
        val root = showTab().requireView()
        // The machine title appears only after the backend answers, so the texts are read after
        // this wait.
        waitFor { "我的X1" in root.texts() }
        val texts = root.texts()
        listOf("SN码: SN001", "触控笔", "充电器", "会员专区", "使用指南", "学习工具", "更多", "业务服务咨询")
            .forEach { assertTrue("$it in $texts", it in texts) }
        assertFalse("not highlighted", "账号与会员" in texts)

        val problems = root.viewWithText("常见问题")!!.clickStarts()
        assertEquals(HardwareServiceActivity::class.java.name, problems.component!!.className)
        assertEquals("sign-x1", problems.getStringExtra("device"))
        val more = root.viewWithText("更多")!!.clickStarts()
        assertEquals(SoftwareServiceActivity::class.java.name to "sign-x1", more.component!!.className to more.getStringExtra("device"))
        assertEquals(tools, root.viewWithText("学习工具")!!.clickStarts().getStringExtra("__web_load_url"))
        // chatSource gives screen, channel, source and shopId: the assistant uses source 1 with
        // the machine name, a part's consult source 3 with name(id), the business card source 6
        // with no shop.
        assertEquals(listOf("ChatImActivity", "2", "1", "X1"), root.viewWithText("智能客服")!!.clickStarts().chatSource())
        assertEquals(listOf("ChatImActivity", "2", "3", "触控笔(p1)"), root.viewWithText("咨询")!!.clickStarts().chatSource())
        assertEquals(listOf("ChatImActivity", "2", "6", null), root.viewWithText("业务服务咨询")!!.clickStarts().chatSource())
    }

    /** without a machine: "AI服务", the consult page, the default services, no business card */
    @Test
    fun studentWithoutDeviceSeesAiServiceAndDefaults() {
        signIn("stu-none")
        val root = showTab().requireView()
        waitFor { "AI服务" in root.texts() }
        val texts = root.texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("会员专区", "使用指南", "更多")))
        // Without a machine, neither the machine title, the serial line nor the business card is
        // shown.
        assertFalse(texts.toString(), texts.any { it.startsWith("我的") || it.startsWith("SN码") || it == "业务服务" })
        assertEquals(listOf("ChatImActivity", "2", null, null), root.viewWithText("智能客服")!!.clickStarts().chatSource())
        val more = root.viewWithText("更多")!!.clickStarts()
        // Without a machine the device extra is an empty string, not absent.
        assertEquals("", more.getStringExtra("device"))
    }
}
