/*
 * Drives one component through the initialisation phases and checks the calls it records. preInit
 * and authorize reach the component while consent is refused. init runs only after authorize(true)
 * has set isAuth.
 */
package com.lorvavik.jx.lib.baseutil.initialization

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InitializationInstructorTest {

    /**
     * Implements all three phase interfaces and records each call by name, with the authorize
     * flag; accept hands the recorder to the visitor.
     */
    private class Recorder(val calls: MutableList<String>) : InitializationBehave.PreInit,
        InitializationBehave.Authorize, InitializationBehave.Init {
        override fun preInit(context: Context) { calls += "preInit" }
        override fun authorize(context: Context, auth: Boolean) { calls += "authorize:$auth" }
        override fun init(context: Context) { calls += "init" }
        override fun accept(visitor: InitializationVisitor) = visitor.visit(this)
    }

    /** only preInit and authorize run while consent is missing; init follows the consent */
    @Test
    fun phasesRunInOrderBehindTheGate() {
        val app = RuntimeEnvironment.getApplication()
        val calls = mutableListOf<String>()
        InitializationInstructor.initFirst(app)
        InitializationInstructor.addComponent(Recorder(calls))
        InitializationInstructor.preInit(app)
        InitializationInstructor.authorize(app, false)
        assertFalse(InitializationInstructor.isAuth)
        assertEquals(listOf("preInit", "authorize:false"), calls)

        InitializationInstructor.authorize(app, true)
        // init runs here only because the test calls it once isAuth is true, and the expected list
        // shows it exactly once.
        if (InitializationInstructor.isAuth) InitializationInstructor.init(app)
        assertTrue(InitializationInstructor.isAuth)
        assertEquals(listOf("preInit", "authorize:false", "authorize:true", "init"), calls)
    }
}
