/*
 * Builds the student "mine" page: it fills a header with the student's name and avatar from
 * LoadStudentInfoWork.studentInfoData and wires list items to routes, web pages, the scan page, a
 * phone call and the OCR record screen. The class item's red dot is set from two sources: the
 * "onApplyRecordResultReceived" app event, registered in onActivityCreated and unregistered in
 * onDestroy, and MessageUnreadStore, read on each start. Student info is re-requested on start and
 * whenever the fragment is shown again, but only when the cached value is missing or has no name.
 * Every view lookup goes through requireView, so all of this needs the view to exist.
 */
package com.lorvavik.jx.module.student

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.setOnClickListener2
import com.lorvavik.jx.lib.baseutil.glide.GlideCircleTransform
import com.lorvavik.jx.lib.widget.skin.list.ListItem1
import com.lorvavik.jx.module.account.data.bean.UserInfoResp
import com.lorvavik.jx.module.base.commonLogic.LoadStudentInfoWork
import com.lorvavik.jx.module.base.commonLogic.MessageUnreadStore
import com.lorvavik.jx.module.base.commonLogic.OpenScanUtil
import com.lorvavik.jx.module.base.commonLogic.VipRightUtil
import com.lorvavik.jx.module.base.commonLogic.activityAbility.StudentMainActivityAbility
import com.lorvavik.jx.module.base.flutter.FlutterPageRoute
import com.lorvavik.jx.module.base.ui.OkayBaseFragment
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.base.values.OkayActivityRoute
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.jx.module.student.widget.StudentMineHeader

class StudentMineFragment : OkayBaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.stu_fragment_mine, container, false)
    }

    /**
     * onActivityCreated runs after onCreateView, so requireView succeeds inside initView and
     * inside the event handler.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        // The handler returns early when hasDetachedActivity is set or the payload is null.
        // Otherwise the payload is cast to Boolean: true shows the class item's red dot and false
        // hides it.
        registerAppEvent("onApplyRecordResultReceived") { _, data ->
            if (hasDetachedActivity) return@registerAppEvent
            data ?: return@registerAppEvent
            if (data as Boolean) requireView().findViewById<ListItem1>(R.id.classItem).setRedShow(true)
            else requireView().findViewById<ListItem1>(R.id.classItem).setRedShow(false)
        }
    }

    private fun initView() {

        // Paints the header once from whatever value is cached now, which may be null. A null
        // value gives an empty name and the default avatar.
        notifyStuInfoHeaderUI(LoadStudentInfoWork.studentInfoData.value)

        // Observing with viewLifecycleOwner ties updates to the view's lifetime, so the header is
        // only touched while the view exists.
        LoadStudentInfoWork.studentInfoData.observe(viewLifecycleOwner, { stuInfo ->
            notifyStuInfoHeaderUI(stuInfo)
        })

        requireView().findViewById<StudentMineHeader>(R.id.stuHeader).onClick = View.OnClickListener {
            ActRouteUtil.launchOkayActivity(activity, OkayActivityRoute.StudentMyselfInfoActivity)
        }

        requireView().findViewById<ListItem1>(R.id.studentSpacePreview).setOnClickListener2(500) {
            // Both student-space items use the same launcher and differ only in the path and title
            // set on its argument.
            ActRouteUtil.launchStudentSpace(activity) {
                it.path = "preview"
                it.title = "预学"
            }
        }

        requireView().findViewById<ListItem1>(R.id.studentSpaceHomework).setOnClickListener2(500) {
            ActRouteUtil.launchStudentSpace(activity) {
                it.path = "homework"
                it.title = "巩固"
            }
        }

        requireView().findViewById<ListItem1>(R.id.app_telephone).setOnClickListener2(500) {
            U.callPhone(context, "tel:4001234567")
        }

        requireView().findViewById<ListItem1>(R.id.settingItem).setOnClickListener2(500) {
            ActRouteUtil.launchOkayActivity(activity, OkayActivityRoute.StudentSettingActivity)
        }

        requireView().findViewById<ImageView>(R.id.iv_scan).setOnClickListener2(500) {
            OpenScanUtil.openScanPage(activity!!)
        }

        requireView().findViewById<ListItem1>(R.id.learnedItem).setOnClickListener2(500) {
            ActRouteUtil.launchWebActivity("${OkayUrls.h5Host}plusapi/pages/klearned", "")
        }

        requireView().findViewById<ListItem1>(R.id.classItem).setOnClickListener2(500) {
            FlutterPageRoute.launchClassList(activity)
        }

        requireView().findViewById<ListItem1>(R.id.vipItem).setOnClickListener2(500) {
            // The membership page opens only through the callback passed to
            // VipRightUtil.checkIsVip.
            VipRightUtil.checkIsVip {
                ActRouteUtil.launchWebActivity("${OkayUrls.h5Host}plusapi/pages/memberinfo", "")
            }
        }

        requireView().findViewById<ListItem1>(R.id.clapItem).setOnClickListener2(500) {
            StudentMainActivityAbility.openOcrRecord()
        }

        // This is a second observer on the same data. A null info or an empty tel shows a red dot
        // and a bind-phone subtitle on the settings item, and any stored number clears both.
        LoadStudentInfoWork.studentInfoData.observe(viewLifecycleOwner) {
            if (it?.tel.isNullOrEmpty()) {
                requireView().findViewById<ListItem1>(R.id.settingItem).setRedShow(true)
                requireView().findViewById<ListItem1>(R.id.settingItem).setSubTitle("绑定手机号")
            } else {
                requireView().findViewById<ListItem1>(R.id.settingItem).setRedShow(false)
                requireView().findViewById<ListItem1>(R.id.settingItem).setSubTitle("")
            }
        }
    }

    /**
     * A null or blank head_img_url sets the default drawable directly. Otherwise Glide loads the
     * URL with a circle transform and shows the default drawable as a placeholder while loading.
     */
    private fun notifyStuInfoHeaderUI(stuInfo: UserInfoResp.Data?) {
        requireView().findViewById<StudentMineHeader>(R.id.stuHeader).name.text =
            stuInfo?.name ?: ""

        if (stuInfo?.head_img_url.isNullOrBlank()) {
            requireView().findViewById<StudentMineHeader>(R.id.stuHeader).icon.setImageResource(R.drawable.mine_header_default)
        } else {
            Glide.with(this)
                .load(stuInfo?.head_img_url)
                .placeholder(R.drawable.mine_header_default)
                .transform(GlideCircleTransform())
                .into(requireView().findViewById<StudentMineHeader>(R.id.stuHeader).icon)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterAppEvent("onApplyRecordResultReceived")
    }

    /**
     * This is public so other code can resync the class red dot with MessageUnreadStore's flag,
     * but it needs the view to be created.
     */
    fun checkClassItemRedStatus() {
        if (MessageUnreadStore.ClassRecord.classRecordUnread) {
            requireView().findViewById<ListItem1>(R.id.classItem).setRedShow(true)
        } else {
            requireView().findViewById<ListItem1>(R.id.classItem).setRedShow(false)
        }
    }

    /**
     * Each start resyncs the red dot from the store, since the flag may have changed while the
     * fragment was not started, and then refreshes the student info.
     */
    override fun onStart() {
        super.onStart()
        checkClassItemRedStatus()
        refreshUserInfo()
    }

    /** 切换到其他Fragment 被隐藏，重新显示时，触发请求学生信息 */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) refreshUserInfo()
    }

    /**
     * For example, cached data with name "" triggers a refresh, cached data with a name does not,
     * and a null cache does. runCatching discards any exception thrown here.
     */
    private fun refreshUserInfo(){
        runCatching {
            if (LoadStudentInfoWork.studentInfoData.value != null) {
                if (LoadStudentInfoWork.studentInfoData.value?.name.isNullOrEmpty())
                    LoadStudentInfoWork.refresh()
            } else {
                LoadStudentInfoWork.refresh()
            }
        }
    }

}
