/*
 * Hosts a ViewPager with two pages that cannot be swiped: phone binding and SMS-code verification.
 * The start page depends on whether the cached student info holds a phone number. The title bar
 * shows the current page's getTitle() at startup and after each page change, and its back arrow
 * finishes the activity.
 */
package com.lorvavik.jx.module.student.modify

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lorvavik.jx.module.base.commonLogic.LoadStudentInfoWork
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.student.R
import com.lorvavik.phone.bridge.ui.base.OkayBasePageFragment
import kotlinx.android.synthetic.main.activity_logged_forget_password_identification.*

class LoggedForgetPasswordForIdentificationActivity : OkayBaseActivity() {

    // List order must match the POSITION constants: index 0 is the bind page and index 1 is the
    // SMS page.
    private val fs = arrayListOf<OkayBasePageFragment>(
            LoggedForgetPasswordForBindPhoneFragment(),
            LoggedForgetPasswordForVerificationSMSCodeFragment())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logged_forget_password_identification)

        initView()
        initListener()
    }

    private fun initView() {
        // Swiping is turned off, so only code can change the page.
        viewPager.setPageAble(false)
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = fs[position]

            override fun getCount(): Int = fs.size

            override fun getPageTitle(position: Int): CharSequence? = fs[position].getTitle()
        }

        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                updateTitle()
            }
        })

        // If no student info is loaded, the value is null, isNullOrEmpty is true, and the bind
        // page is shown.
        val data = LoadStudentInfoWork.studentInfoData.value
        if (data?.tel.isNullOrEmpty()) {
            viewPager.currentItem = POSITION_BIND_PHONE

        } else {
            viewPager.currentItem = POSITION_SMS_CODE
        }

        // Called directly because setting currentItem to 0 may not change the page, so
        // onPageSelected would not update the title.
        updateTitle()
    }

    private fun updateTitle() {
        titleLayout.changeUI {
            it.setShowBackArrow(true)
            it.setTitleString(fs[viewPager.currentItem].getTitle())
            it.setBackArrowPressed {
                finish()
            }
        }
    }

    private fun initListener() {

    }

    companion object {
        private const val POSITION_BIND_PHONE = 0
        private const val POSITION_SMS_CODE = 1

        /**
         * Passes no extras; the start page is chosen later from the cached student info.
         */
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, LoggedForgetPasswordForIdentificationActivity::class.java))
        }
    }
}
