/*
 * Shows one learning-analysis detail, either fetched by task id or passed in as a serialized
 * extra. onCreate reads the extras, and initView then picks the source from "from": "1" loads
 * through the view model, whose data and error LiveData switch the container between its loading,
 * empty, error and data layouts, while "2" draws the "analysis_data" extra directly. A shared
 * LiveData is observed forever so that later updates for the same task id redraw the view, and
 * onDestroy removes that observer.
 */
package com.lorvavik.jx.module.student.obser.analyse

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.initLayoutChangeAble
import com.lorvavik.jx.lib.baseutil.ext.showDataLayout
import com.lorvavik.jx.lib.baseutil.ext.showEmptyLayout
import com.lorvavik.jx.lib.baseutil.ext.showErrorLayout
import com.lorvavik.jx.lib.baseutil.ext.showLoadingLayout
import com.lorvavik.jx.lib.http.toastNetworkError
import com.lorvavik.jx.lib.http.toastOnFailed
import com.lorvavik.jx.lib.log.OkayLog
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.base.values.OkayActivityRoute
import com.lorvavik.jx.module.student.obser.R
import com.lorvavik.jx.module.student.obser.bean.LearningAnalysisDetailLiveData
import com.lorvavik.jx.module.student.obser.bean.LearningSituationDetailResp
import com.lorvavik.jx.module.student.obser.util.ConcretenessLAnalysisFactory
import com.lorvavik.jx.module.student.obser.vm.LearningAnalysisDetailViewModel

import kotlinx.android.synthetic.main.obser_activity_learning_analysis_detail.*

/**发现详情页
 */
class LAnalysisDetailActivity : OkayBaseActivity() {

    // Stays 0 when the extra is absent, and is compared against the task_id of incoming shared
    // updates.
    var task_id:Long = 0L
    var from:String? = null
    // Holds the last data drawn by showData, and being non-null is one condition for accepting
    // shared updates.
    var data:LearningSituationDetailResp.Data? = null
    // Kept so that onDestroy can remove it, since observeForever is not bound to this activity's
    // lifecycle.
    private var analysisObserver: Observer<LearningSituationDetailResp.Data?>? = null

    var TAG: String = LAnalysisDetailActivity::class.java.simpleName

    companion object{

        /**
         * Sets from to "1", so the opened screen fetches its data by id.
         */
        fun launcherWithId(context: Context,task_id:Long){
            ActRouteUtil.launchOkayActivity(context, OkayActivityRoute.LAnalysisDetailActivity) {
                it.putExtra("task_id",task_id)
                it.putExtra("from","1")
            }
        }

    }

    private val vm by lazy { ViewModelProviders.of(this).get(LearningAnalysisDetailViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.obser_activity_learning_analysis_detail)
        // This must run before initView, which branches on the from value it reads.
        initIntent()
        initTitleLayout()
        initView()
        initListener()
        initViewModel()
    }

    private fun initIntent(){
        from = intent.getStringExtra("from")
        task_id = intent.getLongExtra("task_id",0)
        if (U.isDebugAPK()) Log.e(TAG,"from = $from  task_id =$task_id")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (U.isDebugAPK()) Log.e(OkayLog.globalLogTag,"onNewIntent")
        // Replaces the stored intent so that initView's extras, including "analysis_data", come
        // from the new one. Observers are not registered again.
        setIntent(intent)
        initIntent()
        initView()
    }

    private fun initTitleLayout(){
        titleLayout.changeUI {
            it.showBackArrow = true
            it.titleString = "分析详情"
            it.backArrowPressed = {
                finish()
            }
        }
    }

    private fun initView(){
        // Registers the four child layouts that the show calls switch between.
        container.initLayoutChangeAble(loading,errorLayout,emptyLayout, dataLayout)
        when(from){
            "1" -> loadData()
            "2" -> {
                container.showDataLayout()
                var data = intent.getSerializableExtra("analysis_data") as LearningSituationDetailResp.Data
                showData(data)
            }

            else -> {
                if (U.isDebugAPK()) Log.e(TAG,"传递参数不合法")
                // Any other value, including a missing extra, closes the screen.
                finish()
            }
        }

    }

    private fun loadData(){
        container.showLoadingLayout()
        vm.loadData(task_id)
    }

    private fun initListener(){
        errorLayout.setRetryClickListener {
            // A retry reloads only when a network is available and otherwise just shows a toast.
            if(U.isNetworkAvailable()){
                loadData()
            }else{
                toastNetworkError()
            }
        }
    }

    private fun initViewModel(){
        vm.data.observe(this) {
            // A null result counts as no content and shows the empty layout.
            if(it == null){
                container.showEmptyLayout()
            }else{
                container.showDataLayout()
                showData(it)
            }
        }
        vm.error.observe(this) {
            // Once content is shown, an error keeps that content on screen and only shows a toast.
            if(dataLayout.visibility == View.VISIBLE){
                toastOnFailed(it.emsg)
            }else{
                container.showErrorLayout()
            }
        }

        //收到的发现到详情页面
        LearningAnalysisDetailLiveData.observeForever(Observer<LearningSituationDetailResp.Data?>{
            if(it != null){
                // An update is applied only while content is shown and ids match, so a screen for
                // task 42 ignores an update carrying task 41.
                if(dataLayout.visibility == View.VISIBLE && data != null){
                    //只有相同的id才展示数据
                    if(task_id == it.task_id){
                        showData(it)
                    }else{
                        if (U.isDebugAPK()) Log.e(TAG,"发送id不同")
                    }
                }else{
                    if (U.isDebugAPK()) Log.e(TAG,"当前未异常或者加载中")
                }
            }
        }.also { analysisObserver = it })

    }
    private fun showData(data: LearningSituationDetailResp.Data?){
        if(data == null){
            if (U.isDebugAPK()) Log.e(TAG,"传递序列化数据为空")
            return
        }
        this.data = data
        // Clears the previous view first so that a redraw replaces it instead of stacking beside
        // it.
        dataLayout.removeAllViews()
        dataLayout.addView(ConcretenessLAnalysisFactory.getLAnalysisView(this,data))
    }


    override fun onDestroy() {
        // Without this removal, the shared LiveData would keep calling into this destroyed
        // activity and keep it referenced.
        analysisObserver?.let { LearningAnalysisDetailLiveData.removeObserver(it) }
        analysisObserver = null
        super.onDestroy()
    }

}
