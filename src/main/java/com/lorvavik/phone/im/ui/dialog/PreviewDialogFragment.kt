/*
 * Previews one image, given as a URI string, in a BaseDialogFragment and reports the user's choice
 * through previewCallback. newInstance stores the URI under "imageUri". onActivityCreated reads it
 * back, loads it with Glide into the preview view and wires two text buttons. tv_make passes the
 * URI back and tv_remake passes null. With no callback set, taps do nothing.
 */
package com.lorvavik.phone.im.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.lorvavik.phone.im.ui.R

class PreviewDialogFragment : BaseDialogFragment() {
    var previewCallback: ((String?) -> Unit)? = null

    companion object {
        fun newInstance(imageUri: String): PreviewDialogFragment {
            val frag = PreviewDialogFragment()
            val args = Bundle()
            args.putString("imageUri", imageUri)
            frag.arguments = args
            return frag
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialogi_fragment_preview, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The base call runs first, so the dialog already has this view as content before its
        // children are looked up.
        super.onActivityCreated(savedInstanceState)
        val imageUri = arguments?.getString("imageUri")
        context?.apply {
            Glide.with(this).load(imageUri).into(view!!.findViewById<AppCompatImageView>(R.id.iv_preview))
        }
        view!!.findViewById<AppCompatTextView>(R.id.tv_make)?.apply {
            setOnClickListener {
                previewCallback?.let {
                    // A non-null argument means the previewed image was accepted.
                    it(imageUri)
                }
            }
        }
        view!!.findViewById<AppCompatTextView>(R.id.tv_remake)?.apply {
            setOnClickListener {
                previewCallback?.let {
                    // null tells the caller the remake button was chosen instead.
                    it(null)
                }
            }
        }
    }
}
