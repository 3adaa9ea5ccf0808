/*
 * Models an agreement update reply: a nullable payload with a version string, an integer status,
 * and a nested protocol title and content.
 */
package com.lorvavik.jx.module.student.bean

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse

class AgreementUpdateResponse : OkayHttpBaseResponse() {
    var data: Data? = null

    class Data {
        var version: String? = null
        var update_status = 0
        var protocol_info: ProtocolInfoBean? = null

        class ProtocolInfoBean {
            var title: String? = null
            var content: String? = null
        }
    }
}
