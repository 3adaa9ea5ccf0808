package server

/** The backend stand-in, started once per test sandbox; the app's hosts point at it. */
object Backend {
    val server: BackendServer by lazy {
        BackendServer.start(0).also {
            System.setProperty("okay.host", it.url())
            System.setProperty("okay.im.host", it.imSocketUrl())
            // the Qiniu stand-in uploads to this host (SmartStorageApi)
            System.setProperty("qiniu.upload.host", it.url().removePrefix("http://"))
        }
    }
}
