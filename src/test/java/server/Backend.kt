package server

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** The backend stand-in, started once per test sandbox; the app's hosts point at it. */
object Backend {
    val server: BackendServer by lazy {
        // Port 0 lets the system pick a free port.
        BackendServer.start(0).also {
            // The host properties are set once, on first access, so any code that touches server
            // also points the app at it.
            System.setProperty("okay.host", it.url())
            System.setProperty("okay.im.host", it.imSocketUrl())
            // the Qiniu stand-in uploads to this host (SmartStorageApi)
            System.setProperty("qiniu.upload.host", it.url().removePrefix("http://"))
        }
    }
}

/**
 * Runs the main looper until [done] holds, for up to 20 s: the stand-in answers on other threads,
 * and a loaded machine may be slow.
 */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    // One last check after the deadline, so a condition met during the final sleep still passes.
    assertTrue("timed out", done())
}
