/*
 * Shows a student task web page inside an activity that hosts a web view. onCreate reads the extra
 * from the saved state or the launch intent, sets up the title bar and web view, then syncs
 * cookies for the host. The page loads only after the cookie sync callback fires, and it uses the
 * same request id as the sync. The view stays transparent until load progress passes 80, and a
 * load error swaps it for a retry layout. Closing or destroying the activity clears cookies and
 * tears the web view down.
 */
package com.lorvavik.jx.module.student.space

import android.os.Bundle
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.visibilityGone
import com.lorvavik.jx.lib.baseutil.ext.visibilityShow
import com.lorvavik.jx.lib.http.toastNetworkError
import com.lorvavik.jx.lib.http.util.AppRequestId
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.base.ui.ext.StudentSpaceActivityExtra
import com.lorvavik.jx.module.base.values.OkayUrls
import kotlinx.android.synthetic.main.stu_activity_space_main.*

/**
 * 学生作业
 */
class StudentTaskActivity:OkayBaseActivity() {
    var ext:StudentSpaceActivityExtra? = null
    private val baseUrl = OkayUrls.studentSpaceHost
    // Lazy, so ext is read on first use, after onCreate has assigned it. With no extra or no path,
    // the value is the host plus a trailing slash.
    private val loadUrl:String by lazy {
        "$baseUrl/" + (ext?.path ?: "")
    }
    private val cookieCross = "cross_app=2"
    private val cookieVersion = "is_new_okay=1"
    /**
     * 生产测试域名配置
     */
    object DomainAdrress{
        const val test = ".xk12.cn"
        const val formal = ".okjiaoyu.cn"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stu_activity_space_main)

        // Saved state takes priority over the intent. A missing or wrongly typed value leaves ext
        // null.
        ext = getExtraInfo(savedInstanceState ?: intent?.extras)

        initTitle()
        initWebView()
        startTaskWeb()
    }

    private fun getExtraInfo(it:Bundle?):StudentSpaceActivityExtra?{
        return it?.getSerializable("key_extra___") as? StudentSpaceActivityExtra
    }

    private fun initWebView()
    {
        studentSpace.run {
            onCreate()
            // On a load error the web view is hidden and the retry layout is shown in its place.
            onReceiveErrorListeners.add {
                errorLayout.visibilityShow()
                studentSpace.visibilityGone()
            }
        }
        errorLayout.setRetryClickListener {
            if (U.isNetworkAvailable().not()){
                toastNetworkError()
            }else{
                retryReal()
            }
        }
    }

    private fun retryReal()
    {
        studentSpace.visibilityShow()
        // Made transparent again so the reload stays hidden until progress passes 80 in
        // startTaskWeb's listener.
        studentSpace.alpha = 0f
        studentSpace.onResume()
        studentSpace.reload()
        errorLayout.visibilityGone()
    }

    private fun initTitle()
    {
        titleLayout.changeUI {
            showBackArrow = true
            showCloseArrow = false
            titleString = ext?.title
            backArrowPressed = {
                if (studentSpace.canGoBack()){
                    studentSpace.goBack()
                }else {
                    closeTask()
                }
            }
            closeArrowPressed = {
                closeTask()
            }
        }
    }

    private fun startTaskWeb()
    {
        progressBar.bindWebView(studentSpace)

        studentSpace.run {
            val id = AppRequestId.genRequestId()
            onLoadingProgressListeners.add {
                // Reveals the page once progress exceeds 80, for example at 81. Alpha then stays 1
                // for later pages.
                if (it > 80 && alpha == 0f){
                    studentSpace.alpha = 1f
                }
                // The close arrow is shown only while the web view has history to go back through.
                changeTitleBackUI(studentSpace.canGoBack())
            }
            onSyncCookiesSuccess.add {
                startLoadUrl(it)
            }
            // The same id goes into the requestId cookie and, through the success callback, into
            // the page load.
            syncCookie(baseUrl,getCookie(id),id)
        }

    }

    private fun startLoadUrl(requestId:String){
        studentSpace.loadUrl(loadUrl,requestId)
    }

    private fun changeTitleBackUI(isCanBack:Boolean)
    {
        titleLayout.changeUI {
            showCloseArrow = isCanBack
        }
    }

    override fun onBackPressed() {
        if (studentSpace.canGoBack()){
            studentSpace.goBack()
        }else {
            super.onBackPressed()
        }
    }

    private fun closeTask()
    {
        onCloseStudentSpace()
        finish()
    }

    private fun getCookie(requestId: String):List<String>
    {
        return arrayListOf<String>().apply {
            add(cookieCross)
            add(cookieVersion)
            add("student_web_id=${OKUser.token}")
            // The cookie domain follows the host: a host containing the test suffix gets that
            // suffix, and any other host gets the formal one.
            if (baseUrl.contains(DomainAdrress.test)){
                add("Domain=${DomainAdrress.test}")
            }else {
                add("Domain=${DomainAdrress.formal}")
            }
            add("Path=/")
            add("requestId=$requestId")
        }
    }

    private fun onCloseStudentSpace()
    {
        progressBar.end()
        // Also reached from onDestroy, so after closeTask calls finish this cleanup runs a second
        // time.
        studentSpace?.run {
            clearCookie()
            onDestroy()
            taskLayout.removeView(studentSpace)
        }
    }

    override fun onDestroy() {
        onCloseStudentSpace()
        super.onDestroy()
    }
}
