package launcher

import org.junit.runner.JUnitCore
import server.Backend
import kotlin.system.exitProcess

/**
 * Starts the backend stand-in (which points the app's hosts at it), then starts the app under
 * Robolectric (AppLauncher) outside of a test run: mvn -q test-compile exec:exec@run-app
 */
fun main() {
    println("backend stand-in: ${Backend.server.url()}")
    val result = JUnitCore.runClasses(AppLauncher::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    // exitProcess ends the JVM while the server is still running; the code is 0 only on success.
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
