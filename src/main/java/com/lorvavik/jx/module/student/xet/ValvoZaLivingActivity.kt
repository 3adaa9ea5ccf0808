/*
 * Shows a course's shop web page, live or replay, in a full-screen web container and keeps the
 * page's login token current. launch starts the activity from the application context and passes
 * the page URL, the play type, the course data and a token pair as extras. onCreate builds the web
 * view only when the network is up; otherwise it shows the error layout. The page sends events
 * through a bridge listener: action 2 triggers login, which fetches, syncs and stores a new token,
 * and action 4 sets the title bar. onStart and onStop send page show and hide reports built from
 * the same extras.
 */
package com.lorvavik.jx.module.student.xet

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.http.core.HttpCancelHandle
import com.lorvavik.jx.lib.http.toastNetworkError
import com.lorvavik.jx.lib.widget.common.CommonErrorLayout
import com.lorvavik.jx.lib.widget.common.OKTitleLayout
import com.lorvavik.jx.lib.widget.skin.SkinResource
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.student.R
import com.lorvavik.jx.module.student.bean.StuLivingListResp
import com.valvoza.shop.webcore.core.XEToken
import com.valvoza.shop.webcore.core.ValvoZaWeb
import com.valvoza.shop.webcore.core.bridge.JsBridgeListener
import com.valvoza.shop.webcore.core.bridge.JsCallbackResponse

class ValvoZaLivingActivity : OkayBaseActivity() {
    private var valvoZaWeb: ValvoZaWeb? = null
    /**
     * One handle serves every login request; onDestroy cancels it before the web view is torn
     * down.
     */
    private val loginCancelHandle = HttpCancelHandle()

    companion object {
        fun launch(
            data: StuLivingListResp.Data,
            livingType: Int,
            kv: ValvoZaLoginResp.Data,
        ) {
            val app = GlobalApplication.getApplication()
            val intent = Intent(app, ValvoZaLivingActivity::class.java)
            // Android requires this flag when an activity is started from a non-activity context
            // such as the application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("shop_url", data.course_video_url)
            intent.putExtra("type", livingType) // 1:直播，2：回放
            // Both objects are read back with getSerializableExtra, so they must travel as
            // Serializable extras.
            intent.putExtra("data", data)
            intent.putExtra("kv", kv)
            app.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stu_activity_valvoza_living)

        findViewById<OKTitleLayout>(R.id.titleLayout).changeUI {
            // The title starts blank; action 4 from the page fills in the real title later.
            it.titleString = ""
            it.backArrowPressed = { onBackPressed() }
        }

        // With no network, the web view is never built and valvoZaWeb stays null. The retry handler
        // relies on that to decide between initValvoZa and login.
        if (U.isNetworkAvailable()) {
            initValvoZa()
        } else {
            showErrorLayout()
        }
    }

    private fun initValvoZa() {
        // The web view fills the container. A missing shop_url makes it load an empty string
        // instead of failing.
        valvoZaWeb = ValvoZaWeb.with(this)
            .setWebParent(findViewById<FrameLayout>(R.id.container), ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)).useDefaultUI()
            .useDefaultTopIndicator(SkinResource.getColor(R.string.skin_c1)).buildWeb()
            .loadUrl(intent.getStringExtra("shop_url") ?: "")

        (intent.getSerializableExtra("kv") as? ValvoZaLoginResp.Data)?.let {
            valvoZaWeb?.sync(XEToken(it.token_key ?: "", it.token_value ?: ""))
        }

        // The non-null assertion holds because the field was assigned just above.
        valvoZaWeb!!.setJsBridgeListener(object : JsBridgeListener {
            override fun onJsInteract(
                action: Int,
                response: JsCallbackResponse,
            ) {
                // Unknown actions are ignored, and action 3 is matched on purpose so that it does
                // nothing.
                when (action) {
                    // 2: 登录授权过期，重新拉取 token 并调用 sync()
                    // 4: 网页标题变更
                    3 -> {}
                    2 -> login()
                    4 -> {
                        findViewById<OKTitleLayout>(R.id.titleLayout).changeUI {
                            it.titleString = response.responseData
                        }
                    }
                }
            }
        })
    }

    private fun login() {
        // On a refreshed login, the new token is synced first, then stored for reporting and for
        // ValvoZaLocal. A null response still syncs empty tokens.
        return ValvoZaModel.login(success = { data ->
            valvoZaWeb?.sync(XEToken(data?.token_key ?: "", data?.token_value ?: ""))

            /** 保存小鹅通返回的信息 */
            data?.run {
                XETEventReport.saveXETInfoToLocal(this)       // 用作上报
                ValvoZaLocal.updateKeyValue(this)
            }
        }, failed = { _, _ ->
            showErrorLayout()
        }, cancelHandle = loginCancelHandle)
    }

    override fun onPause() {
        super.onPause()
        // Lifecycle calls are forwarded so the web view pauses and resumes with the activity.
        valvoZaWeb?.onPause()
    }

    override fun onResume() {
        super.onResume()
        valvoZaWeb?.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        loginCancelHandle.cancel()
        valvoZaWeb?.onDestroy()
    }

    private fun showDataLayout() {
        findViewById<FrameLayout>(R.id.container).visibility = View.VISIBLE
        findViewById<CommonErrorLayout>(R.id.errorLayout).visibility = View.GONE
    }

    private fun showErrorLayout() {
        findViewById<FrameLayout>(R.id.container).visibility = View.GONE
        findViewById<CommonErrorLayout>(R.id.errorLayout).visibility = View.VISIBLE

        findViewById<CommonErrorLayout>(R.id.errorLayout).setRetryClickListener {
            // A null web view means the page was never built because the network was down in
            // onCreate, so a retry starts from scratch.
            if (valvoZaWeb == null) {
                if (U.isNetworkAvailable()) {
                    showDataLayout()
                    initValvoZa()
                } else {
                    toastNetworkError()
                }
            } else {
                // The web view exists here, so the error came from a failed login, and a retry
                // only fetches a new token.
                showDataLayout()
                login()
            }
        }
    }

    override fun onBackPressed() {
        val web = valvoZaWeb
        // Back first steps through the page's own history; the activity closes only when the page
        // cannot go back.
        if (web?.canGoBack() == true) {
            web?.handlerBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onStart() {
        super.onStart()
        (intent.getSerializableExtra("data") as? StuLivingListResp.Data)?.let { data ->
            intent.getIntExtra("type", -1).takeIf {
                // A missing type reads as -1 and fails this test, so no report is sent. Type 1 or
                // 2 passes and is reported as a live or replay page start.
                it > 0
            }?.let { livingType ->
                XETEventReport.onXETPageStart(data, livingType, this)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        (intent.getSerializableExtra("data") as? StuLivingListResp.Data)?.let { data ->
            intent.getIntExtra("type", -1).takeIf {
                // This matches the start check, so a stop report is sent only when a start report
                // could have been sent.
                it > 0
            }?.let { livingType ->
                XETEventReport.onXETPageStop(data, livingType, this)
            }
        }
    }
}
