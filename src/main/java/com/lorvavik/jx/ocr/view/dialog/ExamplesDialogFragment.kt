/*
 * Shows a dialog that steps through five example drawables, one tap at a time, and then closes
 * itself. newInstance stores a flag in the arguments, and onActivityCreated reads it to show or
 * hide the guide section. setOcrJkVisible toggles the same section later, but only while the view
 * exists. One iterator is shared by the first image and the next-button listener, so it alone
 * tracks which example is showing.
 */
package com.lorvavik.jx.ocr.view.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.view.entry.BaseDialogFragment
import com.lorvavik.phone.bridge.internal.setOnClickListener2
import com.lorvavik.phone.bridge.internal.setVisibleOrGone
import com.lorvavik.phone.bridge.internal.value

class ExamplesDialogFragment: BaseDialogFragment() {

    companion object {
        /**
         * The flag goes under "visible", the exact key onActivityCreated reads back.
         */
        fun newInstance(rightTipV: Boolean): ExamplesDialogFragment {
            val fragment = ExamplesDialogFragment()
            val bundle = Bundle()
            bundle.putBoolean("visible", rightTipV)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * List order is display order, and the list is built once per fragment instance.
     */
    private val exampleImages: ArrayList<Int> by lazy {
        arrayListOf(
            R.drawable.example_one,
            R.drawable.example_two,
            R.drawable.example_three,
            R.drawable.example_four,
            R.drawable.example_five
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_examples, container,false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<LinearLayout>(R.id.ocr_jk_guide_edit)
            ?.setVisibleOrGone(arguments?.getBoolean("visible").value())
        requireView().findViewById<LinearLayout>(R.id.ll_skip)?.setOnClickListener2 { dismiss() }
        // Trace: the first image takes example_one, and the first tap loads example_two. The
        // fourth tap shows example_five, after which hasNext is false and the label changes. The
        // fifth tap dismisses the dialog.
        val iterator = exampleImages.iterator()
        requireView().findViewById<AppCompatImageView>(R.id.iv_example_anim)?.let {
            val next = iterator.next()
            // Only this first image is set as the background. Later ones are loaded by Glide into
            // the same view's image content.
            it.setBackgroundResource(next)
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_next)?.setOnClickListener2 {
            if (!iterator.hasNext()){
                dismiss()
            }else{
                val next = iterator.next()
                Glide.with(this)
                    .load(next)
                    .placeholder(next)
                    .into(requireView().findViewById(R.id.iv_example_anim))
            }

            // This is checked after advancing so the label switches as soon as the last image
            // appears, not one tap later.
            if (!iterator.hasNext()){
                requireView().findViewById<AppCompatTextView>(R.id.tv_next).text="学会了"
            }
        }
    }

    /**
     * requireView throws if this is called before the view is created or after it is destroyed.
     */
    fun setOcrJkVisible(isVisible:Boolean){
        requireView().findViewById<LinearLayout>(R.id.ocr_jk_guide_edit)?.setVisibleOrGone(isVisible)
    }
}
