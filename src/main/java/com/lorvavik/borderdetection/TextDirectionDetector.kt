/*
 * Straightens tilted text images with OpenCV and holds text-direction classifiers behind a lazily
 * created singleton. init builds five independent TextDirectionAPIModel instances, each with its
 * own interpreter and buffers, and startDetection sends a bitmap to one of them. The public
 * bitmapCorrection turns the bitmap into a Mat and rotates it about its centre onto a canvas large
 * enough for the whole rotated image. It then converts the result back, falling back to the
 * original bitmap when that result is empty.
 */
package com.lorvavik.borderdetection

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import org.opencv.android.Utils
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Point
import org.opencv.core.Scalar
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin

class TextDirectionDetector {

    private var firstAPIModel: TextDirectionAPIModel? = null
    private var secondAPIModel: TextDirectionAPIModel? = null
    private var thirdAPIModel: TextDirectionAPIModel? = null
    private var fourthAPIModel: TextDirectionAPIModel? = null
    private var fifthAPIModel: TextDirectionAPIModel? = null

    companion object {
        val instance: TextDirectionDetector by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            TextDirectionDetector()
        }
    }

    /**
     * Must run before startDetection; calling it again replaces all five models and reloads the
     * file for each.
     */
    fun init(context: Context) {
        firstAPIModel = TextDirectionAPIModel(context)
        secondAPIModel = TextDirectionAPIModel(context)
        thirdAPIModel = TextDirectionAPIModel(context)
        fourthAPIModel = TextDirectionAPIModel(context)
        fifthAPIModel = TextDirectionAPIModel(context)
        firstAPIModel?.loadModelFile()
        secondAPIModel?.loadModelFile()
        thirdAPIModel?.loadModelFile()
        fourthAPIModel?.loadModelFile()
        fifthAPIModel?.loadModelFile()
    }

    /**
     * @param image 原图
     * @param littleAngle 图像中文字与x轴正方向的绝对角度;  正数逆时针，负数顺时针！
     * @return 矫正后的图片
     */
    fun bitmapCorrection(image: Bitmap, littleAngle: Float, verticalText: Boolean): Bitmap? {
        // Zero-sized input yields null rather than the original bitmap.
        if (image.width < 1 || image.height < 1)
            return null

        var afterCorrection = bitmapCorrection2(image, littleAngle)
        return if (afterCorrection == null || afterCorrection.width < 1 || afterCorrection.height < 1) {
            image
        } else {
            afterCorrection
        }
    }

    /**
     * The body has no suspension point, so detection runs on the caller's thread.
     */
    internal suspend fun startDetection(apiModel: TextDirectionAPIModel, bitmap: Bitmap): Int {
        return apiModel.detectImage(bitmap)
    }

    private fun bitmapCorrection(image: Bitmap, littleAngle: Float): Bitmap? {
        //图片转Mat
        var mat = Mat(image.height, image.width, CvType.CV_8UC4)
        Utils.bitmapToMat(image, mat)

        var afterMat = rotateImage(mat, Mat(), littleAngle.toDouble())

        return if (afterMat.empty()) {
            image
        } else {
            val bm = Bitmap.createBitmap(afterMat.width(), afterMat.height(), Bitmap.Config.ARGB_8888)
            Utils.matToBitmap(afterMat, bm)
            bm
        }
    }

    /**
     * Keeps the source size, so rotated corners leave the frame; uncovered areas are filled opaque
     * white.
     */
    private fun rotateImage(src: Mat, dst: Mat, degree: Double): Mat {
        val point = Point()
        point.x = (src.cols() / 2.0f).toDouble()
        point.y = (src.rows() / 2.0f).toDouble()

        src.copyTo(dst)
        //复制原图，以方便修改
        val matrix = Imgproc.getRotationMatrix2D(point, degree, 1.0)

        Imgproc.warpAffine(
            src,
            dst,
            matrix,
            dst.size(),
            Imgproc.INTER_LINEAR,
            0,
            Scalar(255.0, 255.0, 255.0, 255.0)
        )
        return dst
    }

    private fun bitmapCorrection2(image: Bitmap, littleAngle: Float): Bitmap? {
        //图片转Mat
        var mat = Mat(image.height, image.width, CvType.CV_8UC4)
        Utils.bitmapToMat(image, mat)
        val dst = Mat()

        Log.i("TextDirectionDetector", "zzzz bitmapCorrection() src.height= ${image.height}; src.width = ${image.width}")

        val angle = littleAngle
        val height: Int = mat.rows()
        val angle_hudu = angle * PI / 180
        // Bounding box of the rotated image: a 100x50 (width x height) image at 90 degrees gets
        // height ceil(100*1 + 50*0) = 100 and width ceil(50*1 + 100*0) = 50.
        val height_afterRotate: Double =
            ceil(mat.cols() * abs(sin(angle_hudu)) + mat.rows() * abs(cos(angle_hudu)))
        val width_afterRotate: Double =
            ceil(height * abs(sin(angle_hudu)) + mat.cols() * abs(cos(angle_hudu)))

        Log.i("TextDirectionDetector", "zzzz bitmapCorrection() dst.height= $height_afterRotate; src.width = $width_afterRotate")

        val matrix: Mat = Imgproc.getRotationMatrix2D(
            Point(
                (mat.cols() / 2.0f).toDouble(),
                (mat.rows() / 2.0f).toDouble()
            ), angle.toDouble(), 1.0
        )
        //创建了目的图像的大小,将原图像的中心向x，y轴移动了一个min/2 ,这样原图的图像就会全部映射到目的图像内，不会使一部分图像掉在外部。

        matrix.put(0, 2, matrix.get(0, 2)[0] + (width_afterRotate - mat.width()) / 2);

        // With the previous line, shifts the translation by half the growth so the centre lands
        // mid-canvas; for the 100x50 case x moves by (50-100)/2 = -25 and y by (100-50)/2 = 25.
        matrix.put(1, 2, matrix.get(1, 2)[0] + (height_afterRotate - mat.height()) / 2);

        // Border mode 0 fills uncovered corners with the constant scalar, whose fourth channel is
        // 0, so they are transparent in the RGBA bitmap.
        Imgproc.warpAffine(
            mat,
            dst, //目标图像大小要变化
            matrix,
            Size(width_afterRotate, height_afterRotate),
            Imgproc.INTER_LINEAR,
            0,
            Scalar(226.0, 225.0, 233.0, 0.0)
        )
        var afterMat = dst

        // Both branches return a non-null bitmap.
        return if (afterMat.empty()) {
            image
        } else {
            val bm = Bitmap.createBitmap(afterMat.width(), afterMat.height(), Bitmap.Config.ARGB_8888)
            Utils.matToBitmap(afterMat, bm)
            bm
        }
    }
}
