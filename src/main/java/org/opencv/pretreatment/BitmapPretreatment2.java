/*
 * Turns an Android bitmap into an inverted grayscale image copied into three channels, then
 * rescales it so its short edge becomes 400 pixels, or its long edge becomes 600 when a 400 short
 * edge would push it further. pretreatment runs the conversion, inversion and resize, and takes
 * the factor from computeResizeScale. It then copies the pixels into a new ARGB_8888 bitmap and
 * releases each Mat it created.
 */
package org.opencv.pretreatment;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Logger;

public class BitmapPretreatment2 {

    private static final Logger LOGGER = new Logger();

    // These are the desired working image dimension.
    private static final int INPUT_WIDTH = 400;
    private static final int INPUT_HEIGHT = 600;

    public static Bitmap pretreatment(final Bitmap input) {
        Long startTime = System.currentTimeMillis();
        Mat image_src = new Mat(input.getHeight(), input.getWidth(), CvType.CV_32FC4);
        Utils.bitmapToMat(input, image_src);

        // 灰度化
        Mat image_dest = image_src.clone();
        Mat image_temp = new Mat(input.getHeight(), input.getWidth(), CvType.CV_32FC4);
        Mat image_result = new Mat(input.getHeight(), input.getWidth(), CvType.CV_32FC4);
        List<Mat> channels = new ArrayList<>();
        Imgproc.cvtColor(image_src, image_dest, Imgproc.COLOR_BGR2GRAY); // 1通道灰度图
        // Inverts the gray image, so each 8-bit value v becomes 255 minus v and dark strokes turn
        // bright.
        Core.bitwise_not(image_dest, image_temp);

        // 将图片变为3通道
        channels.add(image_temp);
        channels.add(image_temp);
        channels.add(image_temp);
        // Merging the same inverted Mat three times yields a three-channel image whose channels
        // are all equal.
        Core.merge(channels, image_result);// result为3通道
        Long endTime = System.currentTimeMillis();
        LOGGER.i("灰度化图片后的shape为h:" + image_result.cols() + " w:" + image_result.rows() + " cost time:" + (endTime - startTime) + " channels: " + image_result.channels());


        // 在原图像的基础之上要resize到 long-edge为600, short edge为400
        Double scale = computeResizeScale(image_result.rows(), image_result.cols());
        LOGGER.i("scale: " + scale);
        int w = (int) Math.ceil(image_result.cols() * scale);
        // Both sides are rounded up, so a fractional size such as 299.4 becomes 300 pixels.
        int h = (int) Math.ceil(image_result.rows() * scale);

        Imgproc.resize(image_result, image_result, new Size(w, h));
        LOGGER.i("resize图片后的shape为 w:" + image_result.cols() + " h:" + image_result.rows() + " cost time:" + (endTime - startTime) + " channels: " + image_result.channels());

        Mat newImage = new Mat();
        image_result.convertTo(newImage, CvType.CV_8UC1);
        Bitmap bitmap = Bitmap.createBitmap(newImage.width(), newImage.height(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(newImage, bitmap);
        // The Mats own native buffers, so each one is released after matToBitmap has copied the
        // pixels into the returned bitmap.
        image_src.release();
        image_dest.release();
        image_temp.release();
        image_result.release();
        newImage.release();
        return bitmap;
    }

    /*
     * Computes the scale that brings the short edge to 400 while keeping the long edge within 600.
     */
    private static Double computeResizeScale(int rows, int cols) {
        double input_min_dim = Math.min(rows, cols);
        double input_max_dim = Math.max(rows, cols);

        // For 2000 rows by 1000 columns, 400/1000 gives 0.4, which would stretch the long edge to
        // 800, so the check below switches to 600/2000 = 0.3, giving 300 by 600.
        double scale = 1.0 * INPUT_WIDTH / input_min_dim;
        // Prevent the biggest axis from being more than INPUT_HEIGHT.
        if (scale * input_max_dim > INPUT_HEIGHT) {
            scale = 1.0 * INPUT_HEIGHT / input_max_dim;
        }
        return scale;
    }
}
