/*
 * Holds the bridge module's configuration: each setter stores a host implementation in an internal
 * top-level variable that bridge code reads, as httpDelegate does, and the current uid is loaded
 * from and saved to a disk cache and published through uidObservable. init must run first, since
 * it creates the lateinit cache; calling notifySwitchUser with a changed non-null uid before init
 * throws.
 */
package com.lorvavik.phone.bridge

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lorvavik.phone.bridge.http.HttpDelegate
import com.lorvavik.phone.bridge.internal.internalApplicationContext
import com.lorvavik.phone.bridge.internal.internalClickHelper
import com.lorvavik.phone.bridge.internal.internalHttpDelegate
import com.lorvavik.phone.bridge.internal.internalLF
import com.lorvavik.phone.bridge.internal.internalNetHelper
import com.lorvavik.phone.bridge.internal.internalPermissionRequester
import com.lorvavik.phone.bridge.internal.internalTF
import com.lorvavik.phone.bridge.internal.internalUploader
import com.lorvavik.phone.bridge.internal.internalViewContainerHelper
import com.lorvavik.phone.bridge.internal.cache.BridgeSDKDiskCache

/**
 * BridgeSDK 入口
 * <p></p>
 * 1. 可以设置网络框架
 * <p></p>
 * 2. 可以设置登录账号信息
 */
public object BridgeSDKInterface {

    private lateinit var bridgeSDKDiskCache:BridgeSDKDiskCache

    private var _uid:String? = null

    private val _uidObservable = MutableLiveData<String>()

    val uidObservable:LiveData<String> = _uidObservable

    /**
     * 初始化SDK
     */
    public fun init(context: Context) {
        internalApplicationContext = context
        bridgeSDKDiskCache = BridgeSDKDiskCache(context)
        _uid = bridgeSDKDiskCache.getUid()
        // LiveData.setValue must be called on the main thread, here and in notifySwitchUser; a
        // stored null uid is emitted as null.
        _uidObservable.value = _uid
    }

    /**
     * 通知uid变化了
     */
    public fun notifySwitchUser(uid:String?) {
        // Only a changed uid counts: "a" to "a" or null to null does nothing, while "a" to null
        // emits null and saves null.
        if (_uid != uid) {
            _uid = uid
            _uidObservable.value = _uid
            bridgeSDKDiskCache.saveUid(uid)
        }
    }

    /**
     * 设置Toast工厂
     */
    public fun setToastFactory(factory:IToastFactory) {
        // Each setter simply overwrites the previous value, so the last call wins.
        internalTF = factory
    }

    /**
     * 设置Loading工厂
     */
    public fun setLoadingFactory(factory:ILoadingFactory) {
        internalLF = factory
    }

    /**
     * 设置文件上传工厂
     */
    public fun setUploaderFactory(factory:IUploaderFactory) {
        internalUploader = factory
    }

    /**
     * 设置网络请求框架
     */
    public fun setHttpDelegate(delegate:HttpDelegate) {
        internalHttpDelegate = delegate
    }

    /**
     * 设置网络请求帮助
     */
    public fun setNetHelper(netHelper: INetHelper) {
        internalNetHelper = netHelper
    }

    /**
     * 设置View点击帮助者
     */
    public fun setClickHelper(clickHelper: IClickHelper) {
        internalClickHelper = clickHelper
    }

    /**
     * 设置页面状态切换帮助者
     */
    public fun setViewContainerHelper(viewContainerHelper: IViewContainerHelper) {
        internalViewContainerHelper = viewContainerHelper
    }

    /**
     * 设置权限请求者
     */
    public fun setPermissionRequester(permissionRequester: IPermissionRequester) {
        internalPermissionRequester = permissionRequester
    }
}
