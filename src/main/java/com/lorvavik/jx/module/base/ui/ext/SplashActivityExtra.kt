/*
 * Serializable splash-screen extra whose fields all start as null. It holds three optional nested
 * extras plus a jump URL and that URL's hide-title flag.
 */
package com.lorvavik.jx.module.base.ui.ext

/**
 * Classname SplashActivityExtra
 */
class SplashActivityExtra : java.io.Serializable {

    var magicInstructionExtra: com.lorvavik.jx.module.base.ui.ext.MagicInstructionExtra? = null

    var magicInstructionListExtra: com.lorvavik.jx.module.base.ui.ext.MagicInstructionListExtra? =
        null

    var magicClapExtra: com.lorvavik.jx.module.base.ui.ext.MagicClapExtra? = null

    var transmit_jumpUrl: String? = null
    /**
     * This is nullable, so leaving it unset is different from setting it to false.
     */
    var transmit_jumpUrlHideTitle: Boolean? = null
}
