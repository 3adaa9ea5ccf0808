/*
 * Gender code strings, kept as text for comparison with string fields.
 */
package com.lorvavik.jx.module.account.data.constant

object UserInfoConstant {

    // 性别: 1-男，2-女
    const val gender_nan = "1"
    const val gender_nv = "2"

}
