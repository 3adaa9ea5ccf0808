/*
 * Collects registration details, checks them and submits them through
 * OKAccountDataInterface.register, then reports the outcome to a listener. Phone number and sign
 * are fixed at construction, while the other fields are public and filled in later. Callers are
 * expected to check infoNotAvailableMessage before they call register.
 */
package com.lorvavik.jx.module.student.register

import android.text.TextUtils

import com.lorvavik.jx.module.account.data.OKAccountDataInterface

class PhoneInfoRegisterPresenter (phoneNumber: String?,registerSign : String?){
    private val phoneNumber : String? = phoneNumber
    private val registerSign : String? = registerSign
    var gender : Int = 0
    var gradeId : Int = 0
    var name : String? = null
    var regionCode : String? = null
    var stageId : Int = 0
    var listener : RegisterResponseListener? = null

    fun register(){
        OKAccountDataInterface.register(
            OKAccountDataInterface.RegisterInfoBean().also {
                it.gender = gender
                it.grade_id = gradeId
                it.name = name
                it.phone = phoneNumber
                // regionCode must hold integer text here, because it is converted with toInt.
                it.region_code = regionCode?.toInt()
                it.stage_id = stageId
                it.sign = registerSign
            },{
            // If no listener is set, the result of the request is dropped.
            listener?.onResponse(true,null,null)
        },{ message, code ->
            listener?.onResponse(false,message,code)
        })
    }

    /**
     * Checks run in a fixed order and the first failure decides the message, so a missing phone
     * number is reported even when every other field is empty too. A name must be 2 to 7
     * characters long, so a 1-character name fails.
     */
    fun infoNotAvailableMessage() : String?{
        return if (TextUtils.isEmpty(phoneNumber)) {
            "手机号码缺失"
        }else if (TextUtils.isEmpty(registerSign)){
            "注册校验码缺失"
        } else if (gender == 0){
            "请选择性别"
        }else if (gradeId == 0){
            "请选择年级"
        }else if (name.isNullOrEmpty() || name!!.length < 2 || name!!.length > 7 || !isChinese(name!!)){
            "姓名请输入2-7位汉字"
        }else if (TextUtils.isEmpty(regionCode)){
            "请选择区域"
        }else if (stageId == 0){
            "请选择学段"
        }else{
            null
        }
    }

    /**
     * Looser than infoNotAvailableMessage: the name only has to be non-empty, with no check on its
     * length or its characters.
     */
    fun isInfoComplete() : Boolean{
        return !TextUtils.isEmpty(phoneNumber)
                && !TextUtils.isEmpty(registerSign)
                && !TextUtils.isEmpty(name)
                && !TextUtils.isEmpty(regionCode)
                && gender != 0
                && gradeId != 0
                && stageId!= 0
    }

    private fun isChinese(str : String) : Boolean{
        // Matches one or more characters, all in the range U+4E00 through U+9FA5; an empty string
        // does not match.
        return "^[\u4E00-\u9FA5]+$".toRegex().matches(str)
    }

    interface  RegisterResponseListener{
        fun onResponse(success: Boolean , failMessage : String? , failCode : Int?)
    }
}
