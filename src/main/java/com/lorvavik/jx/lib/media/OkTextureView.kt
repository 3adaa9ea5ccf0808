/*
 * adaptSize and setRotation store new values and request a layout only when something changed, and
 * onMeasure reads both to size the view. For a 90 or 270 degree rotation, the width and height
 * specs are swapped before fitting, because the content is drawn sideways and its on-screen width
 * comes from the view's height.
 */
package com.lorvavik.jx.lib.media

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView

/**
 * A TextureView that measures itself to keep the aspect ratio of the
 * video size given by [adaptSize], taking a 90/270 degree rotation into account.
 */

class OkTextureView : TextureView {
  /**
   * Zero until adaptSize is called. While either is zero, onMeasure skips the fit and uses
   * getDefaultSize.
   */
  private var videoWidth = 0
  private var videoHeight = 0

  constructor(context: Context) : super(context)

  /**
   * frameRatio video[width : height]
   * adapt videoSize
   * if size not change do nothing
   */
  fun adaptSize(videoWidth: Int, videoHeight: Int) {
    if (this.videoWidth != videoWidth || this.videoHeight != videoHeight) {
      this.videoWidth = videoWidth
      this.videoHeight = videoHeight
      requestLayout()
    }
  }

  override fun setRotation(rotation: Float) {
    if (rotation != this.rotation) {
      super.setRotation(rotation)
      requestLayout()
    }
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val rotation = rotation
    var widMeasureSpec = widthMeasureSpec
    var heiMeasureSpec = heightMeasureSpec
    if (rotation == 90f || rotation == 270f) {
      val tem = widMeasureSpec
      widMeasureSpec = heightMeasureSpec
      heiMeasureSpec = tem
    }
    var width = getDefaultSize(videoWidth, widMeasureSpec)
    var height = getDefaultSize(videoHeight, heiMeasureSpec)
    if (videoWidth > 0 && videoHeight > 0) {
      val widthSpecMode = MeasureSpec.getMode(widMeasureSpec)
      width = MeasureSpec.getSize(widMeasureSpec)
      val heightSpecMode = MeasureSpec.getMode(heiMeasureSpec)
      height = MeasureSpec.getSize(heiMeasureSpec)
      // With both sides exact, the side that is too long for the ratio is shrunk. Example: for a
      // 1080x1080 spec and a 1920x1080 video, 1920*1080 > 1080*1080, so height = 1080*1080/1920 =
      // 607.
      if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
        if (videoWidth * height < width * videoHeight) {
          width = videoWidth * height / videoHeight
        } else if (videoWidth * height > width * videoHeight) {
          height = width * videoHeight / videoWidth
        }
      } else if (widthSpecMode == MeasureSpec.EXACTLY) {
        // With only the width fixed, the height follows the ratio. If that overflows an AT_MOST
        // height, the width is shrunk instead and the height stays at its bound.
        val adjustedHeight = width * videoHeight / videoWidth
        if (heightSpecMode == MeasureSpec.AT_MOST && adjustedHeight > height) {
          width = videoWidth * height / videoHeight
        } else {
          height = adjustedHeight
        }
      } else if (heightSpecMode == MeasureSpec.EXACTLY) {
        // This mirrors the case above, with height fixed and width derived from it.
        val adjustedWidth = height * videoWidth / videoHeight
        if (widthSpecMode == MeasureSpec.AT_MOST && adjustedWidth > width) {
          height = videoHeight * width / videoWidth
        } else {
          width = adjustedWidth
        }
      } else {
        // When neither side is exact, the video's own pixel size is the starting point, scaled
        // down to each AT_MOST bound, height first and then width. UNSPECIFIED sides keep the
        // video size.
        var w = videoWidth
        var h = videoHeight
        if (heightSpecMode == MeasureSpec.AT_MOST && h > height) {
          w = w * height / h
          h = height
        }
        if (widthSpecMode == MeasureSpec.AT_MOST && w > width) {
          h = videoHeight * width / videoWidth
          w = width
        }
        height = h
        width = w
      }
    }
    setMeasuredDimension(width, height)
  }

  /**
   * This two-argument constructor is the one used when the view is inflated from layout XML.
   */
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

}
