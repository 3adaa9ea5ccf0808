/*
 * Every level is nullable, so callers must check data and list before reading items.
 */
package com.lorvavik.jx.module.service.model.bean.origin

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse

/**
 * Answer of sapi/message/help/list: the help items in data.list.
 */
class HelpServices : OkayHttpBaseResponse() {
    var data: Data? = null

    class Data {
        /**
         * Null when the key is absent, which is not the same as an empty list.
         */
        var list: List<HelpService>? = null
    }

    class HelpService {
        var name: String? = null
        var icon: String? = null
        var url: String? = null
        var checkedIcon: String? = null
    }
}
