/*
 * Shows the signed-in student's profile as read-only rows. onCreate sets up the title bar and then
 * subscribes to LoadStudentInfoWork.studentInfoData. Each value it emits is drawn by setInfoUI
 * into the name, sex, region and grade rows and a circular header image, with "--" for any missing
 * or blank field.
 */
package com.lorvavik.jx.module.student

import android.os.Bundle
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.lorvavik.jx.lib.baseutil.glide.GlideCircleTransform
import com.lorvavik.jx.lib.widget.common.OKTitleLayout
import com.lorvavik.jx.lib.widget.skin.list.ListItem2
import com.lorvavik.jx.module.account.data.bean.UserInfoResp
import com.lorvavik.jx.module.base.commonLogic.LoadStudentInfoWork
import com.lorvavik.jx.module.base.ui.OkayBaseActivity

class StudentMyselfInfoActivity :OkayBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stu_activity_myselinfo)
        initTitleLayout()
        initData()
    }

    private fun initTitleLayout() {
        findViewById<OKTitleLayout>(R.id.titleLayout).changeUI {
            it.showBackArrow= true
            it.titleString = "个人信息"
            it.backArrowPressed = ::finish
        }
    }

    private fun initData() {
        // The observation is bound to this activity as lifecycle owner, and every emission,
        // including a null one, repaints all rows.
        LoadStudentInfoWork.studentInfoData.observe(this, Observer {
            setInfoUI(it)
        })
    }


    private fun setInfoUI(info: UserInfoResp.Data?) {
        findViewById<ListItem2>(R.id.li_name).rightText = getShownText(info?.name)
        // Only the gender codes "1" and "2" map to a label; any other code, or null info, falls
        // through to "--".
        findViewById<ListItem2>(R.id.li_sex).rightText = when(info?.gender){
            "1"-> "男"
            "2"-> "女"
            else ->"--"
        }
        findViewById<ListItem2>(R.id.li_region).rightText = getShownText(info?.area_name)
        findViewById<ListItem2>(R.id.li_grade).rightText = getShownText(info?.grade_info)
        // A null head_img_url is passed to Glide as an empty string rather than null.
        Glide.with(this)
            .load(info?.head_img_url?:"")
            .placeholder(R.drawable.mine_header_default)
            .transform(GlideCircleTransform())
            .into(findViewById<ImageView>(R.id.iv_header))
    }

    /**
     * For example null, "" and "   " all become "--", while "Li" is returned unchanged through the
     * smart cast.
     */
    private fun getShownText(text:String?):String = if (text.isNullOrBlank()) "--" else text

}
