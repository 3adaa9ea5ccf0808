/*
 * Configures the shared HTTP library when this object is first referenced. It registers a request
 * interceptor and sends server error codes to logout handling on the main thread. It also supplies
 * the login token and uid, and rewrites one error code before response callbacks run.
 */
package com.lorvavik.jx.module.base.modules

import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.http.OkayHttp
import com.lorvavik.jx.lib.http.core.HttpClient
import com.lorvavik.jx.lib.http.core.HttpClientInitConfig
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.commonLogic.OKLogout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Interceptor

object OkayHttpInitializer {
    init {
        //初始化网络请求框架
        HttpClient.initClient(HttpClientInitConfig().apply {
            // Passes each request through unchanged.
            interceptors.add(Interceptor { chain ->
                val request = chain.request()
                chain.proceed(request)

            })
        })
        // Codes not listed fall to the empty else branch and are ignored.
        OkayHttp.setServerAbnormalCodeListener { detailCode ->
            if (U.isInMainThread()) {
                when (detailCode.ecode) {
                    9040003, 1004, 1900, 1903 -> {
                        OKLogout.handleTokenInvalid(detailCode.emsg)
                    }
                    9040012 -> {
                        //账号被踢
                        OKLogout.handleAccountDisplacement(detailCode.emsg)
                    }
                    // These codes get the same displacement handling as 9040012.
                    40003, 70005, 70033, 240002, 240004, 70004 -> {
                        OKLogout.handleAccountDisplacement(detailCode.emsg)
                    }
                    else -> {
                    }
                }
            } else {
                // Calls from other threads are moved to the main dispatcher, so the logout
                // handlers run on the main thread; this when block must match the one above.
                GlobalScope.launch(Dispatchers.Main) {
                    when (detailCode.ecode) {
                        9040003, 1004, 1900, 1903 -> {
                            //token失效
                            OKLogout.handleTokenInvalid(detailCode.emsg)
                        }
                        9040012 -> {
                            //账号被踢
                            OKLogout.handleAccountDisplacement(detailCode.emsg)
                        }
                        40003, 70005, 70033, 240002, 240004, 70004 -> {
                            OKLogout.handleAccountDisplacement(detailCode.emsg)
                        }
                        else -> {
                        }
                    }
                }
            }
        }

        // Lambdas read the token and uid when the library calls them, so later login changes are
        // picked up.
        OkayHttp.offerUserInfo({
            OKUser.token
        }, {
            OKUser.uid
        })

        OkayHttp.setGlobalResponseListenerBeforeCallback { url, response ->
            if (1015 == response.meta?.ecode) {
                response.meta?.ecode = 0
            }
        }
    }
}
