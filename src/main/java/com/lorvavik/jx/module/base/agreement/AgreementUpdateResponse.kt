/*
 * Holds the parsed agreement-update reply: an update status, a version string, and the updated
 * protocol's title and content.
 */
package com.lorvavik.jx.module.base.agreement

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse

class AgreementUpdateResponse: OkayHttpBaseResponse() {
    var data: Data? = null

    class Data {
        var update_status: Int = 0

        var version: String? = null

        var protocol_info: ProtocolInfoBean? = null

        class ProtocolInfoBean {
            var title: String? = null
            var content: String? = null
        }
    }
}
