/*
 * Exposes camera capture and gallery picking as one suspend call that returns a file path or null.
 * cameraChooserResult suspends, then gets or adds a single tagged CameraResultFragment in the
 * activity. It points that fragment's callback at the coroutine's resume, then starts the request.
 * Whatever the fragment later passes to authCallback becomes the return value.
 */
package com.lorvavik.phone.im.camera

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object CameraUtils {
    /** 拍照请求 */
    const val PHOTO_REQUEST_TAKE_PHOTO = 10001

    /** 相册选择请求 */
    const val PHOTO_REQUEST_GALLERY = 10002
    /**
     * The single result fragment is looked up and added under this tag, so repeated calls reuse
     * one fragment.
     */
    private const val TAG: String = "result"

    /**
     * @param activity Activity 通过Activity作为介质注入生命周期
     * @param type Int 请求事项 (相机 or 相册):
     *      [PHOTO_REQUEST_TAKE_PHOTO] 相机模式
     *      [PHOTO_REQUEST_GALLERY] 相册选取模式
     */
    suspend fun cameraChooserResult(activity: Activity, type: Int = PHOTO_REQUEST_GALLERY): String? = suspendCoroutine {
        createCameraResultFragment(activity).apply {
            // Set before awaitCamera, because a refused permission can invoke the callback during
            // that call. Each call replaces the previous callback.
            authCallback = { path -> it.resume(path) }
            awaitCamera(activity, type)
        }
    }

    /**
     * 获取或创建用于接收结果的Fragment
     */
    private fun createCameraResultFragment(activity: Activity): CameraResultFragment {
        // Throws ClassCastException for an activity that is not an AppCompatActivity.
        val compatActivity: AppCompatActivity = activity as AppCompatActivity

        // 根据Tag标记检查该Fragment是否被添加过了 作用于FragmentManager管理层面
        var fragment = compatActivity.supportFragmentManager.findFragmentByTag(TAG) as? CameraResultFragment
        // 没被添加过就添加进去 作用于FragmentManager管理层面
        if (fragment == null) {
            // 创建用于权限请求的Fragment对象（不可见 用于权限请求）
            fragment = CameraResultFragment()
            // 把Fragment添加到Activity中
            compatActivity.supportFragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss()
            // 立即执行
            compatActivity.supportFragmentManager.executePendingTransactions()
        }
        // 返回Fragment对象
        return fragment
    }
}
