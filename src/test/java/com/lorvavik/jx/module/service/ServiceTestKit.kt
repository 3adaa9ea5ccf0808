/*
 * Prepares one signed-in student for the service tests. It first touches Backend.server and
 * registers the Robolectric application. It then builds the HTTP client with suppliers of the
 * current token and uid, and stores a token for uid in user storage. Finally it tells the backend
 * that this token belongs to uid.
 */
package com.lorvavik.jx.module.service

import android.os.Looper
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.http.OkayHttp
import com.lorvavik.jx.lib.http.core.HttpClient
import com.lorvavik.jx.lib.http.core.HttpClientInitConfig
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.account.data.bean.TokenUidResp
import com.lorvavik.jx.module.account.data.model.UserInfoStorage
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend
import server.BackendServer

/** the app, its HTTP client and backend, and student [uid] signed in */
fun signIn(uid: String) {
    Backend.server
    GlobalApplication.setApplication(RuntimeEnvironment.getApplication())
    HttpClient.initClient(HttpClientInitConfig())
    OkayHttp.offerUserInfo({ OKUser.token }, { OKUser.uid })
    // Both sides use "tk-" plus uid, so stu-m signs in with tk-stu-m and its requests match the
    // backend's session.
    UserInfoStorage.save(TokenUidResp().apply { data = TokenUidResp.Data().apply { token = "tk-$uid"; this.uid = uid } })
    BackendServer.signIn(uid, "tk-$uid")
}

