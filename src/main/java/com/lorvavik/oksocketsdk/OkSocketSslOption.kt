package com.lorvavik.oksocketsdk

import com.lorvavik.oksocketsdk.io.client.IO

/**
 * The socket options (reconnection, reconnectionDelay, reconnectionDelayMax, reconnectionAttempts
 * of socket.io), plus headers that IO.socket sends with every request of the connection.
 */
class OkSocketSslOption : IO.Options() {
    var headers: Map<String, String>? = null
}
