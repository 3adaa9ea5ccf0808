/*
 * A screenless activity that carries out one media request: it reads its key and kind from the
 * intent, asks for storage permission, then either opens a gallery chooser or asks for camera
 * permission and starts the camera writing to a file named after the key. Every result path,
 * including denial, an unknown kind, missing extras and any returned result, goes through doOver,
 * which removes the waiting callback from MediaOffer, calls it once and finishes.
 */
package com.lorvavik.jx.lib.mediaoffer

import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.blankj.utilcode.util.UriUtils
import com.lorvavik.jx.lib.permission.PermissionRequester

import java.io.File

class MediaOfferEmptyActivity : AppCompatActivity() {

    companion object {
        internal fun launch(context: Context, sign: String, type: String) {
            val it = Intent(context, MediaOfferEmptyActivity::class.java)
            // Starting an activity from a context that is not an Activity needs the new-task flag.
            if (context !is Activity) {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            it.putExtra("s", sign)
            it.putExtra("t", type)
            context.startActivity(it)
        }
    }

    /**
     * Read on first use, once the activity has its intent.
     */
    private val sign: String? by lazy {
        intent?.getStringExtra("s")
    }

    private val type: String? by lazy {
        intent?.getStringExtra("t")
    }

    private val mRequestCodeImage = 6667
    private val mRequestCodeCamera = 6668

    /**
     * Named after the request key, so parallel requests write different files; with a missing key
     * onCreate ends before this is ever read.
     */
    private val cameraFile: File by lazy {
        File(Environment.getExternalStorageDirectory(), "${sign}.png")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (sign.isNullOrEmpty() || type.isNullOrEmpty()) {
            doOver(null)
            return
        }
        // A recreated activity still receives the pending result, so nothing is launched again;
        // after the process was killed no callback waits for this sign, so the page just closes.
        if (savedInstanceState != null) {
            if (MediaOffer.callbacks[sign] == null) doOver(null)
            return
        }

        // Storage permission is asked for both kinds before anything is launched.
        PermissionRequester.request(
            this,
            WRITE_EXTERNAL_STORAGE
        ) {
            if (it) {
                start()
            } else {
                doOver(null)
            }
        }
    }

    private fun start() {
        when (type) {
            MediaOffer.type_image -> {
                requestSystemImage()
            }
            MediaOffer.type_camera -> {
                PermissionRequester.request(this, CAMERA) {
                    if (it) {
                        requestCamera()
                    } else {
                        doOver(null)
                    }
                }
            }
            else -> {
                doOver(null)
            }
        }
    }

    private fun requestSystemImage() {
        // The chooser wraps a PICK intent limited to images from external media, with its title
        // set through the TITLE extra.
        val intent_album = Intent("android.intent.action.CHOOSER")
        intent_album.putExtra("android.intent.extra.INTENT", Intent("android.intent.action.PICK")
            .apply {
                setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            })
        intent_album.putExtra("android.intent.extra.TITLE", "请选择图片")
        startActivityForResult(intent_album, mRequestCodeImage)
    }

    private fun requestCamera() {
        val intent_camera = Intent("android.media.action.IMAGE_CAPTURE")
        var uri: Uri
        // From API 24 a file URI may not be exposed to other apps, so a content URI from the
        // FileProvider with read and write grants is passed instead; the authority string must
        // match the provider's manifest entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(
                this,
                "com.lorvavik.jx.lib.mediaoffer.fileProvider",
                cameraFile
            )
            intent_camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent_camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        } else {
            uri = Uri.fromFile(cameraFile)
        }
        intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(intent_camera, mRequestCodeCamera)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            mRequestCodeImage -> onRequestSystemImageResult(requestCode, resultCode, data)
            mRequestCodeCamera -> onRequestCameraResult(requestCode, resultCode, data)
            else -> doOver(null)
        }
    }

    override fun onBackPressed() {
        // Back is ignored; the activity finishes itself in doOver
    }

    private fun onRequestSystemImageResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A pick that returns no URI, such as a cancel, ends the request with null.
        val uri = data?.data
        if (uri == null) {
            doOver(null)
        } else {
            doOver(UriUtils.uri2File(uri))
        }
    }

    private fun onRequestCameraResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The camera hands the image back only through the output file, so success needs both
        // RESULT_OK and an existing file.
        doOver(
            if (resultCode == AppCompatActivity.RESULT_OK && cameraFile.exists()) cameraFile else null
        )
    }

    private fun doOver(path: File?) {
        // Removing before invoking makes the callback run at most once per key; if it is already
        // gone, the activity only finishes.
        MediaOffer.callbacks.remove(sign)?.invoke(path)
        finish()
    }
}
