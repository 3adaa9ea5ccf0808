/*
 * Lets the user file a complaint against another user, attach up to nine images and send it to the
 * server. getIntent carries the reason and both parties into the activity, and onCreate reads them
 * back before building the screen. Each picked image moves through adapter states: it is
 * compressed on the IO dispatcher, then uploaded, and the server returns a symbol for it. doSubmit
 * sends the text, reason, parties and comma-joined symbols, but only once no image is still
 * pending. Coroutines run in the activity's own scope and upload handles are kept so that
 * onDestroy can cancel both.
 */
package com.lorvavik.jx.module.student.message

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import com.lorvavik.jx.lib.baseutil.BitmapUtil
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.getKeyBoardIsShowing
import com.lorvavik.jx.lib.baseutil.ext.registerKeyBoardListener
import com.lorvavik.jx.lib.baseutil.ext.setOnClickListener2
import com.lorvavik.jx.lib.http.OkayHttpFileUploadEntity
import com.lorvavik.jx.lib.http.OkayHttpPostEntity
import com.lorvavik.jx.lib.http.core.HttpCancelHandle
import com.lorvavik.jx.lib.http.core.UploadFileInfo
import com.lorvavik.jx.lib.http.toastOnFailed
import com.lorvavik.jx.lib.permission.PermissionRequester
import com.lorvavik.jx.lib.widget.dialog.OKLoadingDialog
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.jx.module.student.R
import com.lorvavik.jx.module.student.bean.ComplanintSubmitResp
import com.lorvavik.jx.module.student.bean.ComplanintUploadResp
import com.wonderkiln.camerakit.PhotoCorrector
import kotlinx.android.synthetic.main.activity_im_complaint_submit.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class IMComplaintSubmitActivity : OkayBaseActivity() {

    companion object {
        /**
         * Passed to the adapter as its image limit.
         */
        private const val MAX_COUNT = 9

        private const val EXT_REASON_ID = "reasonId"
        private const val EXT_REASON_CONTENT = "reasonContent"

        /**
         * Public so callers and this activity use the same extra keys for the two parties.
         */
        const val MESSAGE_EXT_COMPLAINER = "COMPLAINER"
        const val MESSAGE_EXT_COMPLAINER_ID = "COMPLAINER_ID"
        const val MESSAGE_EXT_BE_COMPLAINER = "BE_COMPLAINER"
        const val MESSAGE_EXT_BE_COMPLAINER_ID = "BE_COMPLAINER_ID"

        /**
         * 5 * 1024 KB, which is 5 MB, the upper bound for the compression target in compressImage.
         */
        private const val MAX_COMPRESSED_IMAGE_SIZE_KB = 5 * 1024
        /**
         * Compared after lowercasing, so "IMAGE/PNG" matches "image/png"; any other type, such as
         * GIF, is rejected.
         */
        private val SUPPORTED_IMAGE_IME_TYPE = arrayOf(
            "image/jpeg",
            "image/jpg",
            "image/png",
        )

        /**
         * Builds the launch Intent; getDataFromIntent reads the same keys back.
         */
        fun getIntent(
            activity: Activity,
            reasonId: Int,
            reasonContent: String,
            complainer: String,
            complainerId: String,
            beComplainer: String,
            beComplainerId: String,
        ): Intent {
            return Intent(activity, IMComplaintSubmitActivity::class.java).apply {
                putExtra(EXT_REASON_ID, reasonId)
                putExtra(EXT_REASON_CONTENT, reasonContent)
                putExtra(MESSAGE_EXT_COMPLAINER, complainer)
                putExtra(MESSAGE_EXT_COMPLAINER_ID, complainerId)
                putExtra(MESSAGE_EXT_BE_COMPLAINER, beComplainer)
                putExtra(MESSAGE_EXT_BE_COMPLAINER_ID, beComplainerId)
            }
        }
    }

    private lateinit var complainer: String
    private lateinit var complainerId: String
    private lateinit var beComplainer: String
    private lateinit var beComplainerId: String

    /**
     * Stays -1 when the extra is missing; nothing checks it before it is sent as comTypeId.
     */
    private var reasonId: Int = -1
    private lateinit var reasonContent: String
    val adapter = ImageSelectUploadAdapter(MAX_COUNT)

    private val loadingDialog by lazy {
        OKLoadingDialog(this)
    }

    /**
     * Each upload's cancel handle is added here so onDestroy can cancel uploads that are still
     * running.
     */
    private val uploadCalls = mutableListOf<HttpCancelHandle>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_im_complaint_submit)
        // Must run before initView, which shows beComplainer and reasonContent.
        getDataFromIntent()
        initView()
        initListener()
    }

    private fun getDataFromIntent() {
        // Any missing string extra throws, and the catch finishes the activity.
        try {
            complainer = intent.getStringExtra(MESSAGE_EXT_COMPLAINER)
                ?: throw NullPointerException()
            complainerId = intent.getStringExtra(MESSAGE_EXT_COMPLAINER_ID)
                ?: throw NullPointerException()
            beComplainer = intent.getStringExtra(MESSAGE_EXT_BE_COMPLAINER)
                ?: throw NullPointerException()
            beComplainerId = intent.getStringExtra(MESSAGE_EXT_BE_COMPLAINER_ID)
                ?: throw NullPointerException()
            reasonId = intent.getIntExtra(EXT_REASON_ID, -1)
            reasonContent = intent.getStringExtra(EXT_REASON_CONTENT)
                ?: throw NullPointerException()
        } catch (e: Exception) {
            finish()
        }
    }

    private fun initListener() {
        registerKeyBoardListener { isShowing, height ->
            if (isShowing && et_content.hasFocus()) {
                // Scrolls so the container's bottom lines up with the viewport's bottom: top 800,
                // height 300 and viewport 900 give scrollY 200.
                nsv.scrollTo(
                    nsv.x.toInt(),
                    ll_content_container.top - nsv.height + ll_content_container.height
                )
            }
        }
        btn_submit.setOnClickListener2(500) {
            dismissKeyBroadIfShowing()
            doSubmit()
        }

        // While the text field can still scroll its own text, the parent is told not to steal the
        // gesture until ACTION_UP. Returning false lets the field handle the event as usual.
        et_content.setOnTouchListener { _, event ->
            if (et_content.canScrollVertically(1) || et_content.canScrollVertically(-1)) {
                et_content.parent.requestDisallowInterceptTouchEvent(true)
                if (event.action == MotionEvent.ACTION_UP) {
                    et_content.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            false
        }
    }

    internal fun dismissKeyBroadIfShowing() {
        if (getKeyBoardIsShowing(this)) {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(nsv.focusedChild.windowToken, 0)
        }
    }

    private fun initView() {
        titleLayout.changeUI { uiInfo ->
            uiInfo.setTitleString("投诉")
            uiInfo.setShowBackArrow(true)
            uiInfo.setBackArrowPressed {
                finish()
            }
        }

        li_be_complainer.setRightText(beComplainer)
        li_reason.setRightText(reasonContent)
        // Deferred with post until rv_pic has been laid out, so its width is known when item
        // widths are computed.
        rv_pic.post {
            initRecyclerView()
        }
    }

    private fun initRecyclerView() {
        rv_pic.isNestedScrollingEnabled = false
        rv_pic.layoutManager = GridLayoutManager(this, 3)
        // Each cell gets a third of the width to match the 3-column grid, for example 1080 / 3 =
        // 360.
        adapter.itemWidth = rv_pic.width / 3
        adapter.onSelectImageClick = {
            openSystemPhotoAlbum()
        }
        // A failed item keeps the state it failed in, so retry repeats that step: COMPRESS
        // compresses again and UPLOADING uploads again. Other states are ignored.
        adapter.onRetryUploadImageClick = {
            dismissKeyBroadIfShowing()
            when (it.state) {
                ImageSelectUploadAdapter.State.COMPRESS -> {
                    doCompressImage(it)
                }
                ImageSelectUploadAdapter.State.UPLOADING -> {
                    doUploadImage(it)
                }
                else -> {}
            }
        }
        rv_pic.adapter = adapter
    }

    override fun onDestroy() {
        super.onDestroy()
        // cancel() is the CoroutineScope extension called on the activity, so every coroutine
        // started with launch here is cancelled.
        cancel()
        uploadCalls.forEach {
            cancelUpload(it)
        }
        uploadCalls.clear()
    }

    private fun cancelUpload(call: HttpCancelHandle) {
        call.cancel()
    }

    /**
     * Runs compressImage off the main thread. On failure it only refreshes the row, which stays in
     * COMPRESS for a retry. On success it marks the item UPLOADING and starts the upload.
     */
    private fun doCompressImage(itemData: ImageSelectUploadAdapter.ItemData) {
        launch {
            itemData.isFail = false
            adapter.updateItemState(itemData, ImageSelectUploadAdapter.State.COMPRESS)
            withContext(Dispatchers.IO) {
                compressImage(itemData)
            }
            if (itemData.isFail) {
                adapter.updateItemData(itemData)
            } else {
                adapter.updateItemState(itemData, ImageSelectUploadAdapter.State.UPLOADING)
                doUploadImage(itemData)
            }
        }
    }

    internal fun doUploadImage(itemData: ImageSelectUploadAdapter.ItemData) {
        launch {
            // Needs dataCompressed from a finished compression. The limit is 5 * 1024 * 1024 =
            // 5242880 bytes. Larger data marks the item failed (the row is refreshed only the
            // first time) and shows a toast.
            if (itemData.dataCompressed!!.size > 5 * 1024 * 1024) {
                if (!itemData.isFail) {
                    itemData.isFail = true
                    adapter.updateItemData(itemData)
                }
                toastOnFailed("图片过大，请重新上传")
                return@launch
            }

            itemData.isFail = false
            adapter.updateItemState(itemData, ImageSelectUploadAdapter.State.UPLOADING)
            withContext(Dispatchers.IO) {
                uploadImage(itemData)
            }
            // isFail is read here, after withContext returns, as set by the upload callbacks.
            if (itemData.isFail) {
                adapter.updateItemData(itemData)
            } else {
                // The compressed bytes are dropped once uploaded; only uploadedSymbol is needed
                // for submit.
                itemData.dataCompressed = null
                adapter.updateItemState(itemData, ImageSelectUploadAdapter.State.UPLOADED)
            }
        }
    }

    /**
     * Sends the compressed bytes as a multipart file under key "screenshot", with the user's uid
     * and token. It reports its result only through itemData.isFail and uploadedSymbol.
     */
    internal fun uploadImage(itemData: ImageSelectUploadAdapter.ItemData) {
        val filePath = itemData.filePath
        val uploadInfo = UploadFileInfo().apply {
            key = "screenshot"
            bytes = itemData.dataCompressed
            // The last path segment, so "/sdcard/DCIM/a.jpg" becomes "a.jpg"; it is null when
            // filePath is null.
            fileName = filePath?.substring(filePath.lastIndexOf('/') + 1)
        }

        OkayHttpFileUploadEntity(
            OkayUrls.baseHost + "sapi/message/complain/uploadFile",
            ComplanintUploadResp::class.java
        )
            .files {
                it.add(uploadInfo)
            }
            .params { p ->
                p.put("uid", OKUser.uid)
                    .put("token", OKUser.token)
                    .put("usertype", "2")
            }
            .onSuccess {
                // Any exception while reading the symbol from the response, such as absent data,
                // counts as a failed upload.
                try {
                    itemData.uploadedSymbol = it.data.symbol
                    itemData.isFail = false
                } catch (e: Exception) {
                    itemData.isFail = true
                }
            }
            .onFailed { msg, _ ->
                itemData.isFail = true
            }
            .cancelHandle(HttpCancelHandle().also { uploadCalls.add(it) })
            .upload(false)
    }

    /**
     * Looks up the picked Uri in MediaStore for its path, size, MIME type and orientation, decodes
     * and orients the bitmap, and stores compressed bytes on the item. Every failure sets isFail
     * instead of throwing.
     */
    internal fun compressImage(itemData: ImageSelectUploadAdapter.ItemData) {
        dismissKeyBroadIfShowing()
        val localUri = itemData.localUri
        val cr = contentResolver
        val cursor = cr.query(localUri, null, null, null, null)
        try {
            val matrix = Matrix()
            // An empty or missing row cannot be used; the finally block still closes the cursor.
            if (cursor == null || !cursor.moveToFirst()) {
                itemData.isFail = true
                return
            }
            val filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            val dataSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE))
            val mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE))
            // From Android Q the rotation comes from the ORIENTATION column. Before Q,
            // PhotoCorrector reads the file and reports rotations and flips, which are added to
            // the same matrix.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val orientation =
                    cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION))
                matrix.postRotate(orientation.toFloat())
            } else {
                PhotoCorrector.newInstance(filePath).setListener(object : PhotoCorrector.OnListener {
                    override fun onRotate(degree: Int) {
                        matrix.postRotate(degree.toFloat())
                    }

                    override fun onFlipHorizontal() {
                        matrix.postScale(-1f, 1f)
                    }

                    override fun onFlipVertical() {
                        matrix.postScale(1f, -1f)
                    }
                }).start()
            }
            // Checked after the orientation step, so an unsupported type is only rejected once the
            // file has been read.
            if (!SUPPORTED_IMAGE_IME_TYPE.contains(mimeType.lowercase(Locale.getDefault()))) {
                itemData.isFail = true
                return
            }
            var sourceBitmap: Bitmap? = null
            val opts = BitmapFactory.Options()
            opts.inSampleSize = 1
            // Retry decoding with a growing sample size until a bitmap is produced
            while (sourceBitmap == null && opts.inSampleSize > 0) {
                sourceBitmap = BitmapFactory.decodeFile(filePath, opts)
                // The sample size doubles each round: 1, 2, 4, and so on. After 2^30, doubling
                // overflows Int to a negative value, which ends the loop.
                opts.inSampleSize = opts.inSampleSize * 2
            }
            if (sourceBitmap == null) {
                itemData.isFail = true
                return
            }
            // Applies the rotation or flips collected in matrix to the decoded bitmap, with
            // filtering on.
            sourceBitmap = Bitmap.createBitmap(
                sourceBitmap,
                0,
                0,
                sourceBitmap.width,
                sourceBitmap.height,
                matrix,
                true
            )

            // A null result from BitmapUtil counts as a failure when isFail is set below. The
            // target is 40% of the file, at most 5 MB; a file under 2.5 KB (target 0) gets 5 MB.
            var compressedBitmap = BitmapUtil.compressImageToByte(
                sourceBitmap,
                mimeType,
                ((dataSize / 1024f + 0.5f).toInt() * 0.4).toInt().takeIf { it in 1..MAX_COMPRESSED_IMAGE_SIZE_KB }
                    ?: MAX_COMPRESSED_IMAGE_SIZE_KB
            )

            // filePath is saved so uploadImage can take the upload's file name from it.
            itemData.filePath = filePath
            itemData.dataCompressed = compressedBitmap
            itemData.isFail = compressedBitmap == null
        } catch (e: Exception) {
            e.printStackTrace()
            itemData.isFail = true
        } finally {
            cursor?.close()
        }
    }

    /**
     * Checks run in order. Any item still compressing or uploading without failing blocks submit.
     * Failed ones are skipped, but at least one UPLOADED image is required, and the network must
     * be up.
     */
    internal fun doSubmit() {
        if (adapter.dataFilterOf(
                ImageSelectUploadAdapter.State.COMPRESS, ImageSelectUploadAdapter.State.UPLOADING
            ).any {
                !it.isFail
            }
        ) {
            toastOnFailed("图片上传中，请稍后")
            return
        }

        val uploadedImages = adapter.dataFilterOf(ImageSelectUploadAdapter.State.UPLOADED)
        if (uploadedImages.isEmpty()) {
            toastOnFailed("请完善必填项")
            return
        }
        if (!U.isNetworkAvailable()) {
            toastOnFailed("网络不给力")
            return
        }

        val screenshot =
            uploadedImages.joinToString(",") { it.uploadedSymbol }

        val content = et_content.text.toString()

        loadingDialog.show()
        launch {
            // Starts as success, so only an onFailed call turns the outcome into a failure.
            var result = Result.success(Unit)
            withContext(Dispatchers.IO) {
                OkayHttpPostEntity(
                    OkayUrls.baseHost + "sapi/message/complain/submit",
                    ComplanintSubmitResp::class.java
                )
                    .params { p ->
                        p.put("uid", OKUser.uid)
                            .put("token", OKUser.token)
                            .put("comScreenShots", screenshot)
                            .put("comContent", content)
                            .put("beComplainer", beComplainer)
                            .put("beComplainerId", beComplainerId)
                            .put("complainer", complainer)
                            .put("complainerId", complainerId)
                            .put("comType", reasonContent)
                            .put("comTypeId", reasonId)
                    }
                    .onSuccess {
                        result = Result.success(Unit)
                    }
                    .onFailed { msg, _ ->
                        result = Result.failure(IllegalStateException(msg))
                    }
                    .gzip(false)
                    .cancelHandle(HttpCancelHandle())
                    .request(false)
            }
            // The dialog is dismissed after the request returns, whatever the outcome.
            loadingDialog.dismiss()
            if (result.isSuccess) {
                toastOnFailed("投诉已提交")
                // RESULT_OK tells the caller the complaint was accepted before this screen closes.
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                toastOnFailed("投诉提交失败，请重试")
            }
        }
    }

    /**
     * Asks for storage permission first, then opens a chooser over the system image picker. The
     * picked Uri arrives in launcher.
     */
    private fun openSystemPhotoAlbum() {
        dismissKeyBroadIfShowing()
        PermissionRequester.request(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) { isGranted ->
            if (isGranted) {
                //调用系统相册
                val intentNew = Intent(Intent.ACTION_CHOOSER)
                intentNew.putExtra(
                    Intent.EXTRA_INTENT, Intent(
                        Intent.ACTION_PICK,
                        null
                    ).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                )
                intentNew.putExtra(Intent.EXTRA_TITLE, "请选择图片")
                launcher.launch(intentNew)
            } else {
                toast("您已禁止授予学生机-学生端存储权限")
            }
        }
    }

    /**
     * Registered while the activity is being constructed, as the Activity Result API requires
     * registration before the activity starts.
     */
    private val launcher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
            if (result?.data?.data != null) {
                val data = result.data?.data
                // addNewImage may return null, and then nothing is compressed. Otherwise the new
                // item goes straight into compression and upload.
                val itemData = data?.let { adapter.addNewImage(it) }
                if (itemData != null) {
                    doCompressImage(itemData)
                }
            }
        }

}
