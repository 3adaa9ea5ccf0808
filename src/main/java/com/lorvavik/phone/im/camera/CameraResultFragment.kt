/*
 * A headless fragment that turns a camera or gallery request into a single file path, delivered
 * through authCallback. awaitCamera first fixes a new capture path and asks for permissions. It
 * then starts either the gallery chooser or the capture intent, using type as the request code,
 * and onActivityResult maps the result back to a path. capturePath is shared by openCamera, which
 * hands it to the camera app as a FileProvider uri, and by the take-photo result branch, so
 * awaitCamera must set it first. A refused permission, a non-OK result or a gallery uri without a
 * path column gives null.
 */
package com.lorvavik.phone.im.camera

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.lorvavik.phone.common.android_permission.PermissionRequester
import com.lorvavik.phone.im.camera.CameraUtils.PHOTO_REQUEST_GALLERY
import com.lorvavik.phone.im.camera.CameraUtils.PHOTO_REQUEST_TAKE_PHOTO
import java.io.File

/**
 * 封装一个协程请求选取图片
 * val filePath: String? = cameraChooserResult(Activity, 10002/10001)
 *
 *
 * 记得再 AndroidManifest.xml 中填入
 *
 * <provider
 * android:name="androidx.core.content.FileProvider"
 * android:authorities="$packageName.fileprovider"
 * android:exported="false"
 * android:grantUriPermissions="true"
 * tools:replace="android:authorities">
 * <meta-data
 * android:name="android.support.FILE_PROVIDER_PATHS"
 * android:resource="@xml/file_paths" />
 * </provider>
 */
class CameraResultFragment : Fragment() {

    /**
     * Absolute path of the file the camera app writes to. Every awaitCamera call sets it anew, and
     * the take-photo result returns it unchanged.
     */
    private var capturePath = ""

    /**
     * 回调 Callback
     * null 回调表示失败
     * null以外的字符串及所获得的 filePath 将存于其中
     */
    var authCallback: ((String?) -> Unit)? = null

    /**
     * Any type other than PHOTO_REQUEST_GALLERY opens the camera. The same value comes back as
     * requestCode in onActivityResult.
     */
    internal fun awaitCamera(activity: Activity, type: Int) {
        // The name is built from the current time in milliseconds, e.g. <storage
        // root>/capture123.jpg, so each call names a new file.
        capturePath = Environment.getExternalStorageDirectory().absolutePath +
                "/capture" + System.currentTimeMillis() + ".jpg"

        // The gallery needs storage only, the camera also the camera. If one is refused, the
        // settings dialog is shown, no activity is started and authCallback gets null.
        val permissions = if (type == PHOTO_REQUEST_GALLERY) arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        else arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        PermissionRequester.request(activity, permissions) { allGranted, _ ->
            if (allGranted) {
                val intent = if (type == PHOTO_REQUEST_GALLERY) {
                    openPhoto()
                } else {
                    openCamera(activity)
                }
                // Started from the fragment rather than the activity, so the result is delivered
                // to this fragment's onActivityResult.
                startActivityForResult(intent, type)
            } else {
                showNormalDialog(activity)
                // Fires right after the dialog is shown, not after the user presses a button.
                authCallback?.invoke(null)
            }
        }
    }

    /**
     * The positive button opens this app's system details page. The negative button only closes
     * the dialog.
     */
    private fun showNormalDialog(activity: Activity) {
        val normalDialog = AlertDialog.Builder(activity)
        normalDialog.setTitle("温馨提示")
        normalDialog.setMessage("您的相册功能好像有问题哦～\n去\"设置>权限>相机\"开启一下吧")
        normalDialog.setPositiveButton("确定"
        ) { dialog, which ->
            jumpToAppSystemSetting(activity)
            dialog.dismiss()
        }
        normalDialog.setNegativeButton("关闭"
        ) { dialog, which ->
            dialog.dismiss()
        }
        // 显示
        normalDialog.show()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On cancel or any non-OK result authCallback gets null, so the waiting caller resumes.
        if (resultCode != Activity.RESULT_OK) {
            authCallback?.invoke(null)
            return
        }
        when (requestCode) {
            PHOTO_REQUEST_GALLERY -> {
                // 相册回调返回新路径
                val path = getFilePath(data?.data)
                authCallback?.invoke(path)
            }
            PHOTO_REQUEST_TAKE_PHOTO -> {
                // 拍照返回原路径
                authCallback?.invoke(capturePath)
            }
        }
    }

    /**
     * - uri -> filePath
     */
    private fun getFilePath(uri: Uri?): String? {
        var fileName: String? = null
        if (uri == null) {
            return fileName
        }
        // Queries every column of the picked uri through the host activity. If the fragment is
        // detached, activity is null, so the cursor is null and the method returns null.
        val cursor: Cursor? =
            this@CameraResultFragment.activity?.contentResolver?.query(
                uri, null,
                null, null, null
            )
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The DATA column holds a file path. A provider without that column gives index
                // -1, and fileName stays null.
                val dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (dataIndex >= 0) {
                    fileName = cursor.getString(dataIndex)
                }
            }
        }

        return fileName
    }

    /**
     * 打开相册
     */
    private fun openPhoto(): Intent {
        // Wraps an image-only ACTION_PICK in a system chooser titled by EXTRA_TITLE. The picked
        // item comes back as data.data.
        val intent = Intent(Intent.ACTION_CHOOSER)
        intent.putExtra(Intent.EXTRA_TITLE, "请选择图片")
        // 加上这句过滤掉Video了
        val pickIntent = Intent(Intent.ACTION_PICK, null)
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        intent.putExtra(Intent.EXTRA_INTENT, pickIntent)
        intent.addFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )
        return intent
    }

    /**
     * 打开相机
     */
    private fun openCamera(activity: Activity): Intent {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val captureFile = File(capturePath)
        // The camera app is given a content uri for capturePath instead of a raw file path. This
        // needs the provider shown in the class comment.
        val captureUri = getExternalStorageFileUri(activity, captureFile)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri)
        // These flags let the camera app write the photo through that uri.
        intent.addFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )
        return intent
    }

    /**
     * 获取FileProvider 的 uri
     */
    private fun getExternalStorageFileUri(mActivity: Activity, file: File): Uri {
        // The authority is the package name plus ".fileprovider", e.g. package x.y gives
        // x.y.fileprovider. It must match the manifest entry.
        val authority = "${mActivity.packageName}.fileprovider"
        return FileProvider.getUriForFile(mActivity, authority, file)
    }

    /**
     * 跳转到应用详情设置界面
     */
    internal fun jumpToAppSystemSetting(activity: Activity) {
        val intent = Intent()
        // NEW_TASK lets the settings screen start even though it is launched from a plain context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package",
            activity.packageName, null)
        // Uses the fragment's context. If the fragment is detached, it is null and nothing starts.
        context?.startActivity(intent)
    }
}
