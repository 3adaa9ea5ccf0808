/*
 * Runs a TensorFlow Lite classifier that estimates how far an image of text is turned, returning
 * 0, 90, 180 or 270, or -1 when it cannot answer. loadModelFile must succeed first: it memory-maps
 * the model from assets and allocates the input buffer. detectImage then scales the bitmap to
 * 224x224, writes normalised RGB floats into that buffer, runs the interpreter into four scores
 * and maps the highest to an angle. The buffer and pixel array are reused on every call, and
 * detectImage is synchronized.
 */
package com.lorvavik.borderdetection

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.FileChannel
import org.tensorflow.lite.Interpreter

class TextDirectionAPIModel(private val context: Context) {
    private val MODEL_FILE = "models/text_direction_quantize.tflite"
    private var tfLite: Interpreter? = null

    private val desiredSize = 224

    /**
     * Scratch space for one scaled bitmap's ARGB pixels, shared by all calls.
     */
    private val intValues = IntArray(desiredSize * desiredSize)

    /** Input buffer of normalized RGB floats fed to the interpreter.  */
    protected var inputData: ByteBuffer? = null

    fun loadModelFile() {
        try {
            val assetFileDescriptor = context.assets.openFd(MODEL_FILE)
            val inputStream = FileInputStream(assetFileDescriptor.fileDescriptor)
            val fileChannel = inputStream.channel
            val startOffset = assetFileDescriptor.startOffset
            val declaredLength = assetFileDescriptor.declaredLength
            val modelBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength)

            val options = Interpreter.Options()
            tfLite = Interpreter(modelBuffer, options)
            tfLite!!.setNumThreads(4);

            // 224 x 224 pixels x 3 channels x 4 bytes per float = 602112 bytes.
            inputData = ByteBuffer.allocateDirect(desiredSize * desiredSize * 3 * 32 / 8)
            inputData!!.order(ByteOrder.nativeOrder())
        } catch (e: Exception) {
            // On failure tfLite or inputData stays null, so detectImage later returns -1.
            e.printStackTrace()
        }

    }

    @Synchronized
    fun detectImage(bitmap: Bitmap?): Int {
        if (bitmap == null || inputData == null || tfLite == null)
            return -1

        inputData!!.clear()

        // Scaling ignores aspect ratio and applies no filtering.
        var photo = Bitmap.createScaledBitmap(bitmap, desiredSize, desiredSize, false)

        convertBitmapToByteBuffer(photo)


        val labelProbArray = Array(1) { FloatArray(4) }
        try {
            tfLite!!.run(inputData, labelProbArray)
            val tmpLabelProbArray = FloatArray(labelProbArray[0].size)
            System.arraycopy(labelProbArray[0], 0, tmpLabelProbArray, 0, labelProbArray[0].size)

            val direction = getTextDirection(tmpLabelProbArray)
            Log.i("labelProbArray", "direction: $direction")
            return direction
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return -1
    }

    private fun convertBitmapToByteBuffer(bitmap: Bitmap) {
        if (inputData == null) {
            return
        }

        // Worked pixel: 0xFF336699 becomes 0.2, 0.4, 0.6 for red, green and blue; alpha is
        // dropped.
        bitmap.getPixels(intValues, 0, desiredSize, 0, 0, desiredSize, desiredSize)
        inputData!!.rewind()

        var pixel = 0
        try {
            for (i in 0 until desiredSize) {
                for (j in 0 until desiredSize) {
                    val `val` = intValues[pixel++]
                    inputData!!.putFloat(((`val` shr 16 and 0xFF) / 255f))
                    inputData!!.putFloat(((`val` shr 8 and 0xFF) / 255f))
                    inputData!!.putFloat(((`val` and 0xFF) / 255f))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Takes the index of the largest score, keeping the earliest index on ties; [0.1, 0.7, 0.1,
     * 0.1] gives index 1, hence 90.
     */
    private fun getTextDirection(result: FloatArray): Int {
        var maxIndex = 0
        var max = result[0]
        for (i in result.indices) {
            if (max < result[i]) {
                max = result[i]
                maxIndex = i
            }
        }
        return when (maxIndex) {
            1 -> 90
            2 -> 180
            3 -> 270
            else -> 0
        }
    }
}
