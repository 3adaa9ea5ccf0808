/*
 * Default result codes. getResult reports NOTHING when an intent has no stored code.
 */
package com.lorvavik.jx.module.base.ui.result

/**
 * @Description 设置ActivityResult时，如果不想自己传递Result code，那么可以从这里去取
 */

object ActivityResultCode {

    const val SUCCESS = 0
    const val FAIL = -1

    /**
     * 表明没有返回结果
     */
    const val NOTHING = -2
}
