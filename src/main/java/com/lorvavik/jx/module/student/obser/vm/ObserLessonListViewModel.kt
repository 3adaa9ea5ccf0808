/*
 * Fetches observation lesson lists, video details and knowledge mastery data by HTTP POST, and
 * publishes each result or error through its own pair of LiveData fields. loadFirstPage first
 * preloads page 1 of the "more lessons" list, then requests page 1 of the main list; the main
 * request runs whether or not the preload succeeded. loadMoreLesson serves that cached page for
 * its first call and fetches later pages from the network. One isLoading flag is shared by most
 * requests, and onCleared cancels every request handle.
 */
package com.lorvavik.jx.module.student.obser.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.http.OkayHttpMeta
import com.lorvavik.jx.lib.http.OkayHttpPost
import com.lorvavik.jx.lib.http.core.HttpCancelHandle
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.jx.module.student.obser.bean.ObserKListResp
import com.lorvavik.jx.module.student.obser.bean.ObserLessonListResp
import com.lorvavik.jx.module.student.obser.bean.StudentKGraspResp
import com.lorvavik.jx.module.student.obser.bean.VideoUrlResp

class ObserLessonListViewModel : ViewModel() {

    val firstPageData = MutableLiveData<List<ObserLessonListResp.LessonInfo>?>()
    val firstPageError = MutableLiveData<OkayHttpMeta?>()

    val nextPageData = MutableLiveData<List<ObserLessonListResp.LessonInfo>?>()
    val nextPageError = MutableLiveData<OkayHttpMeta?>()

    val videoUrlData = MutableLiveData<VideoUrlResp.Data?>()
    val videoUrlError = MutableLiveData<OkayHttpMeta?>()

    val kGraspLevelData = MutableLiveData<StudentKGraspResp.Data?>()
    val kGraspLevelError = MutableLiveData<OkayHttpMeta?>()

    val moreLessonData = MutableLiveData<List<ObserLessonListResp.LessonInfo>?>()
    val moreLessonError = MutableLiveData<OkayHttpMeta?>()

    /**
     * Stays null until a preload succeeds, and remains null if the preload failed.
     */
    val moreLessonFirstPageList: List<ObserLessonListResp.LessonInfo>? get() = mMoreLessonFirstPageList

    /**
     * Shared by the lesson, video and more-lesson loads, so whichever callback finishes first
     * clears it even if another request is still pending.
     */
    var isLoading = false
        private set
    var currentPage = 1
        private set

    // 预加载的更多课程第一页，缓存住
    private var mMoreLessonFirstPageList: List<ObserLessonListResp.LessonInfo>? = null

    // 当前加载的更多课程列表的页码，第一页已预加载，所以从0开始
    private var mMoreLessonCurrentPage = 0

    fun loadFirstPage(kinfo: ObserKListResp.KInfo?) {
        isLoading = true

        // 预加载 更多课程的第一页
        preloadFirstPageMoreLesson(kinfo) {
            // 继续加载第一页
            loadLesson(1, kinfo, true, {
                isLoading = false

                // Reset to 1 on every first-page load, so the next loadNextPage call asks for page
                // 2 again.
                currentPage = 1
                firstPageData.value = it
            }, { emsg, ecode ->
                isLoading = false

                // Both values come straight from the failure callback and may be null.
                val error = OkayHttpMeta()
                error.emsg = emsg
                error.ecode = ecode
                firstPageError.value = error
            })
        }
    }

    fun loadNextPage(kinfo: ObserKListResp.KInfo?) {
        isLoading = true

        // The page number is committed to currentPage only on success. For example, with
        // currentPage 3 the request is for page 4, and a failure leaves 3 so a retry asks for page
        // 4 again.
        val pageNum = currentPage + 1

        loadLesson(pageNum, kinfo, true, {
            isLoading = false

            currentPage = pageNum
            nextPageData.value = it
        }, { emsg, ecode ->
            isLoading = false

            val error = OkayHttpMeta()
            error.emsg = emsg
            error.ecode = ecode
            nextPageError.value = error
        })
    }

    fun loadVideoUrl(resid: String) {
        isLoading = true

        loadVideoUrlInfo(resid, {
            isLoading = false

            videoUrlData.value = it
        }, { emsg, ecode ->
            isLoading = false

            val error = OkayHttpMeta()
            error.emsg = emsg
            error.ecode = ecode
            videoUrlError.value = error
        })
    }

    fun loadGraspLevelInfo(kinfo: ObserKListResp.KInfo?) {
        // This call does not touch isLoading, unlike the other public loaders.
        loadGraspLevelInfo(kinfo?.kid, kinfo?.ktype, {
            kGraspLevelData.value = it
        }, { emsg, ecode ->
            val error = OkayHttpMeta()
            error.emsg = emsg
            error.ecode = ecode
            kGraspLevelError.value = error
        })
    }

    fun loadMoreLesson(kinfo: ObserKListResp.KInfo?) {
        isLoading = true

        // A counter of 0 gives page 1, which comes from the preload cache. Each later call
        // requests counter + 1 from the network, and the counter advances only on success.
        val pageNum = mMoreLessonCurrentPage + 1

        if (pageNum == 1) {
            // 加载第一页的时候，使用预加载的第一页缓存的数据
            isLoading = false

            mMoreLessonCurrentPage = pageNum
            // If the preload failed, or has not finished yet, this publishes null, but the counter
            // still advances to 1.
            moreLessonData.value = mMoreLessonFirstPageList
        } else {
            // 加载更多课程时 isVIPType 为 false
            loadLesson(pageNum, kinfo, false, {
                isLoading = false

                mMoreLessonCurrentPage = pageNum
                moreLessonData.value = it
            }, { emsg, ecode ->
                isLoading = false

                val error = OkayHttpMeta()
                error.emsg = emsg
                error.ecode = ecode
                moreLessonError.value = error
            })
        }
    }

    /**
     * The block runs on both success and failure, so the main first-page request is never skipped.
     * A failed preload only leaves the cache unchanged.
     */
    private fun preloadFirstPageMoreLesson(kinfo: ObserKListResp.KInfo?, block: () -> Unit) {
        loadLesson(1, kinfo, false, {
            mMoreLessonFirstPageList = it
            block()
        }, { _, _ ->
            block()
        })
    }

    /**
     * Cancelling the handles should stop pending callbacks from writing to LiveData after the
     * ViewModel is cleared.
     */
    override fun onCleared() {
        // 取消全部请求
        cancelHandle_LessonList.cancel()
        cancelHandle_VideoUrl.cancel()
        cancelHandle_GraspLevel.cancel()

        isLoading = false

        currentPage = 1

        mMoreLessonCurrentPage = 0
    }

    /**
     * Shared by the main-list, next-page and more-lesson requests, so one cancel stops all of
     * them.
     */
    private val cancelHandle_LessonList = HttpCancelHandle()

    // 加载推荐课程列表
    @Suppress("SameParameterValue")
    private fun loadLesson(
        page: Int,
        info: ObserKListResp.KInfo?,
        isVIPType: Boolean,
        success: (list: List<ObserLessonListResp.LessonInfo>?) -> Unit,
        failed: (emsg: String?, ecode: Int?) -> Unit
    ) {
        // `@Suppress("SameParameterValue")` does not apply here, because callers pass 1 and
        // computed page numbers.
        val url = "${OkayUrls.baseHost}sapi/content/observe/weike_list"
        OkayHttpPost()
            .postEntity(url, ObserLessonListResp::class.java)
            .params {
                it.put("currentpage", page)
                it.put("ktype", info?.ktype)
                it.put("klevel", info?.klevel)
                it.put("kid", info?.kid)
                it.put("type", 3)
                it.put("pagesize", 20)

                // The width is 84% of the screen width divided by 1.5, and the height keeps a
                // 315:177 ratio. For a 1080-pixel screen, 1080 × 0.84 / 1.5 = 604.8, so the width
                // is 604 and the height is 604 / 315 × 177 ≈ 339.39, which becomes 339.
                val width = ((U.getPhoneScreenWidth() * 0.84f) / 1.5f).toInt()
                val height = ((width / 315.0f) * 177.0f).toInt()
                it.put("w", width)
                it.put("h", height)

                it.put("token", OKUser.token)
                    .put("uid", OKUser.uid)

                // The main list sends 4 and the more-lessons list sends 5, as chosen by the
                // isVIPType argument.
                val recommend_type = if (isVIPType) 4 else 5
                it.put("recommend_type", recommend_type)
            }
            .onSuccess { resp ->
                success.invoke(resp.data?.list)
            }
            .onFailed { emsg, ecode ->
                failed.invoke(emsg, ecode)
            }
            .gzip(false)
            .cancelHandle(cancelHandle_LessonList)
            .request()
    }

    /**
     * Only video detail requests use this handle.
     */
    private val cancelHandle_VideoUrl = HttpCancelHandle()

    private fun loadVideoUrlInfo(
        resid: String,
        success: (videoUrl: VideoUrlResp.Data?) -> Unit,
        failed: (emsg: String?, ecode: Int?) -> Unit
    ) {
        val url = "${OkayUrls.baseHost}sapi/content/observe/weike_detail"
        OkayHttpPost()
            .postEntity(url, VideoUrlResp::class.java)
            .params {
                it.put("resid", resid)
                    .put("token", OKUser.token)
                    .put("uid", OKUser.uid)
            }
            .onSuccess { resp ->
                success.invoke(resp.data)
            }
            .onFailed { emsg, ecode ->
                failed.invoke(emsg, ecode)
            }
            .gzip(false)
            .cancelHandle(cancelHandle_VideoUrl)
            .request()
    }

    private val cancelHandle_GraspLevel = HttpCancelHandle()

    private fun loadGraspLevelInfo(
        kid: Int?,
        ktype: Int?,
        success: (graspLevelInfo: StudentKGraspResp.Data) -> Unit,
        failed: (emsg: String?, ecode: Int?) -> Unit
    ) {
        // Unlike the other two requests, this one does not call gzip(false).
        val url = "${OkayUrls.baseHost}sapi/content/witch/k_attribute"
        OkayHttpPost()
            .postEntity(url, StudentKGraspResp::class.java)
            .params {
                it.put("k_id", kid)
                    .put("k_type", ktype)
                    .put("token", OKUser.token)
                    .put("uid", OKUser.uid)
            }
            .onSuccess { resp ->
                val data = resp.data
                // A successful response with no data counts as a failure with a null message and
                // code, so kGraspLevelError receives a meta object with both fields null.
                if (data == null) {
                    failed.invoke(null, null)
                } else {
                    success.invoke(data)
                }
            }
            .onFailed { emsg, ecode ->
                failed.invoke(emsg, ecode)
            }
            .cancelHandle(cancelHandle_GraspLevel)
            .request()
    }
}
