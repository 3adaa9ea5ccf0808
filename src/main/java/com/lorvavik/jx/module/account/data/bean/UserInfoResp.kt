/*
 * Every field is a nullable string, so a key missing from the answer leaves null.
 */
package com.lorvavik.jx.module.account.data.bean

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse

/** The student's profile (sapi/passport/profile/student_info). */
class UserInfoResp : OkayHttpBaseResponse() {
    var data: Data? = null

    class Data {
        var name: String? = null
        /** "1" male, "2" female */
        var gender: String? = null
        var area_name: String? = null
        var grade_info: String? = null
        /**
         * Kept as text; nothing here loads the image.
         */
        var head_img_url: String? = null
        var tel: String? = null
    }
}
