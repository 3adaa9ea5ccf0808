/*
 * Sends one POST that sets a knowledge entry's study status, passing the given degree id, entry id
 * and type with the signed-in user's token and uid. It reports the outcome through success, or
 * through failed with a message and optional code.
 */
package com.lorvavik.jx.module.student.obser.vm

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse
import com.lorvavik.jx.lib.http.OkayHttpPost
import com.lorvavik.jx.lib.http.OkayHttpPostEntity
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.values.OkayUrls

fun addToMagicMirror(
    k_degree_id: Int?,
    k_id: Int,
    k_type: Int,
    success: () -> Unit,
    failed: (String, Int?) -> Unit
) {
    val url = OkayUrls.baseHost + "sapi/content/witch/change_k_state"
    OkayHttpPost()
        .entity(url, OkayHttpBaseResponse::class.java)
        .params {
            put("k_degree_id", k_degree_id)
            put("k_id", k_id)
            put("k_type", k_type)
            // Every call sends status 2, and callers cannot pick another value.
            put("study_status", 2)
            put("token", OKUser.token)
            put("uid", OKUser.uid)
        }
        .onSuccess {
            success()
        }.onFailed { msg, code ->
            failed(msg, code)
        }.request()
}
