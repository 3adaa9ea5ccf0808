/*
 * Serializable argument object for the student main screen. Callers set only the fields they need,
 * so the nullable fields stay null and needRefreshToken stays true. targetTab takes one of the tab
 * string constants declared in the companion object.
 */
package com.lorvavik.jx.module.base.ui.ext

import java.io.Serializable

/**
 * @Desc StudentMainActivity所需的参数，部分模块会跳转到StudentMainActivity，通过extra传递参数控制首页的状态
 */
class StudentMainActivityExtra : Serializable {

    /**
     * 是否需要刷新token
     */
    var needRefreshToken = true

    /**
     * 默认选项卡
     */
    var targetTab: String? = null

    /**
     * This stays null when no login type is passed.
     */
    var loginType: Int? = null

    /**
     * 直接跳转到某个页面
     */
    var jumpUrl: String? = null

    /**
     * 需要隐藏标题
     */
    var jumpUrlHideTitle: Boolean? = null


    var magicInstructionExtra: MagicInstructionExtra? = null

    var magicInstructionListExtra: MagicInstructionListExtra? = null

    var magicClapExtra: MagicClapExtra? = null

    companion object {
        /**
         * 服务页面
         */
        const val tabService = "service"

        /**
         * 魔镜
         */
        const val tabMagicMirror = "magic"

        const val tabLiving = "living"

        /**
         * 我的
         */
        const val tabMine = "mine"

        const val tabObservatory = "obser"
    }
}
