/*
 * Holds the process-wide IM setup. The first init call installs the logger and stores the context,
 * client type and parameter provider; any later call only logs a warning and changes nothing. The
 * lazy kfClient checks initialization and then builds a KFClient from the socket SDK instance, the
 * client type and the parameters, so it must be read only after init.
 */
package com.lorvavik.phone.im.core

import android.content.Context
import com.lorvavik.oksocketsdk.sdkLocal.OkSocketSdkLocal
import com.lorvavik.phone.im.core.internal.kf.KFClient
import com.lorvavik.phone.im.core.internal.log.setLogger
import com.lorvavik.phone.im.core.log.IMLogger

object IMCore {
    var initialized = false
        private set
    private lateinit var context: Context
    private lateinit var clientType: ClientType
    private lateinit var paramProvider: ParamProvider

    fun init(
        context: Context,
        clientType: ClientType,
        paramProvider: ParamProvider,
        logger: IMLogger? = null
    ) {
        if (initialized) {
            logger?.log(IMLogger.Level.WARNING, "已经初始化过.")
            return
        }
        initialized = true
        setLogger(logger)
        IMCore.context = context
        IMCore.clientType = clientType
        IMCore.paramProvider = paramProvider
        logger?.log(IMLogger.Level.DEBUG, "初始化.")
    }

    internal fun requireInitialized() {
        require(initialized) {
            "请先初始化!"
        }
    }

    /**
     * Calls the provider on every read. Before init the lateinit paramProvider is unset, so
     * reading this throws.
     */
    val userIconUrl: String
        get() = paramProvider.userIconProvider.get()

    /**
     * Built once and cached. If it is read before init, require throws IllegalArgumentException;
     * nothing is cached, so the next read tries again.
     */
    val kfClient: Client by lazy {
        requireInitialized()
        KFClient(OkSocketSdkLocal.getInstance(), clientType, paramProvider)
    }
}
