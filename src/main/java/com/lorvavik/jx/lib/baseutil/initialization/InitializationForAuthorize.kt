/*
 * Visitor for the authorize phase: calls authorize only on Authorize components and skips every
 * other kind.
 */
package com.lorvavik.jx.lib.baseutil.initialization

import android.content.Context

/**
 * desc : 免登陆等获取了token后
 */
class InitializationForAuthorize(val context: Context) : InitializationVisitor {

    /**
     * Written by InitializationInstructor.authorize before each pass and read back through isAuth;
     * false until then.
     */
    internal var auth = false

    override fun visit(behave: InitializationBehave) {
        if (behave is InitializationBehave.Authorize) {
            behave.authorize(context, auth)
        }
    }
}
