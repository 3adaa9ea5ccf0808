/*
 * Acts as the SDK's configuration entry point: the host app calls init with a Context and then the
 * set methods. Each setter stores its argument in a top-level internal variable that the rest of
 * the SDK reads. init also builds the student disk cache, restores the red-point state of the
 * cached student, and subscribes the red-point helper to common events. The two getters expose the
 * internal common-event and red-point helpers. Setters do no validation and simply overwrite any
 * earlier value when called again.
 */
package com.lorvavik.magic.sdk

import android.content.Context
import com.lorvavik.magic.sdk.http.IUrls
import com.lorvavik.magic.sdk.http.MagicHttpDelegate
import com.lorvavik.magic.sdk.http._httpDelegate
import com.lorvavik.magic.sdk.http._urlDelegate
import com.lorvavik.magic.sdk.internal.cache.JKRedPointHelper
import com.lorvavik.magic.sdk.internal.cache.StudentDiskCache
import com.lorvavik.magic.sdk.internal.internalApplicationContext
import com.lorvavik.magic.sdk.internal.internalClickHelper
import com.lorvavik.magic.sdk.internal.internalCommonEventHelper
import com.lorvavik.magic.sdk.internal.internalJKRedPointHelper
import com.lorvavik.magic.sdk.internal.internalLF
import com.lorvavik.magic.sdk.internal.internalNetHelper
import com.lorvavik.magic.sdk.internal.internalPermissionRequester
import com.lorvavik.magic.sdk.internal.internalTF
import com.lorvavik.magic.sdk.internal.internalUploader
import com.lorvavik.magic.sdk.internal.internalViewContainerHelper
import com.lorvavik.magic.sdk.internal.mock as internalMock

object MagicSDKInterface {
    /**
     * Holds the student id read from the disk cache in init, and stays null when none is cached.
     */
    private var studentId: String? = null
    /**
     * Created in init from the same context that init receives.
     */
    private lateinit var studentDiskCache: StudentDiskCache

    /**
     * 为SDK提供所需的context
     */
    fun init(context: Context) {
        internalApplicationContext = context
        studentDiskCache = StudentDiskCache(context)
        // The cast assumes the internal red-point helper is a JKRedPointHelper; any other
        // implementation makes init throw ClassCastException.
        val redPoint = internalJKRedPointHelper as JKRedPointHelper

        // When no student id is cached, the red point is not initialised and studentId stays null,
        // but the event observer below is still registered.
        studentDiskCache.getStudentId()?.let {
            studentId = it
            //初始化红点
            redPoint.initRedPointByStudentId(it)
        }
        // 监听切换事件
        internalCommonEventHelper.observeForeverEvent(RedPointEventObserver(redPoint))
    }

    /**
     * 是否设置为mock
     */
    fun setMock(mock: Boolean){
        // internalMock is an aliased import, so this assigns the internal mock flag rather than
        // the parameter.
        internalMock = mock
    }

    /**
     * 设置一个默认的Toast处理器
     */
    fun setToastFactory(factory: IToastFactory) {
        internalTF = factory
    }

    /**
     * 设置一个默认的加载处理器
     */
    fun setLoadingFactory(factory: ILoadingFactory) {
        internalLF = factory
    }

    /**
     * 设置uploader
     */
    fun setUploaderFactory(factory: IUploaderFactory) {
        internalUploader = factory
    }

    /**
     * 设置httpdelegate
     */
    fun setHttpDelegate(delegate: MagicHttpDelegate) {
        _httpDelegate = delegate
    }

    /**
     * 设置net帮助类
     */
    fun setNetHelper(netHelper: INetHelper) {
        internalNetHelper = netHelper
    }

    /**
     * 设置点击事件帮助类(防抖)
     */
    fun setClickHelper(clickHelper: IClickHelper) {
        internalClickHelper = clickHelper
    }

    /**
     * 设置互动指令同一界面多类别页面switch帮助类
     */
    fun setViewContainerHelper(viewContainerHelper: IViewContainerHelper) {
        internalViewContainerHelper = viewContainerHelper
    }

    /**
     * 设置通用url bridge
     */
    fun setUrls(urls: IUrls) {
        _urlDelegate = urls
    }

    /**
     * 设置permission bridge
     */
    fun setPermissionRequester(permissionRequester: IPermissionRequester){
        internalPermissionRequester = permissionRequester
    }

    /**
     * 通用事件处理
     * 实现对批语入口红点，通过新指令，班级切换等多界面公共感知事件处理，
     */
    fun getCommonEventHelper(): ICommonEventHelper = internalCommonEventHelper

    /**
     * 互动指令作业入口
     * 该作业入口，人群依赖为 通知栏，打卡，个人中心
     * 红点逻辑：
     * 初始化，则查询存在未查看指令情况（通过）
     * 通知栏点击、打卡成功、个人中心点击 -->去除红点
     * 新指令推送，增加一个
     * 班级切换 清空
     * 分享出来，方便用户替换SP存储实现
     */
    fun getJKRedPointHelper(): IJKRedPointHelper = internalJKRedPointHelper
}
