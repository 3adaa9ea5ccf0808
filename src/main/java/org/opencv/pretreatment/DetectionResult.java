/*
 * Holds the outcome of one detection pass as mutable fields with plain getters and setters: an int
 * status code, a bitmap, decoded QR text, a bottom point for the QR code and the elapsed time in
 * milliseconds.
 */
package org.opencv.pretreatment;

import android.graphics.Bitmap;

import org.opencv.core.Point;

public class DetectionResult {
    /**
     * Status values run from 17 for success up to 23, and nothing here checks that code holds one
     * of them.
     */
    public final static int QRCODE_PARSE_FAILED = 23; // 二维码解析失败
    public final static int BITMAP_TRANSITIONAL_TENSILE = 22; // 图片正在过渡拉伸
    public final static int BITMAP_IS_INCOMPLETE = 21; // 图片不完整
    public final static int BITMAP_IS_INVALID = 20; // 图片无效
    public final static int BITMAP_IS_BLURRY = 19; // 图片模糊
    public final static int QRCODE_RECOGN_FAILED = 18; // 二维码识别失败
    public final static int RECOGN_SUCCESS = 17; // 识别成功

    private Bitmap bitmap;
    private String qrCode;
    private Point qrCodeBottomCoordinate;
    private long processingTimeMs;
    /**
     * Starts at 0, which matches none of the status constants until setCode is called.
     */
    private int code;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public long getProcessingTimeMs() {
        return processingTimeMs;
    }

    public Point getQrCodeBottomCoordinate() {
        return qrCodeBottomCoordinate;
    }

    public void setQrCodeBottomCoordinate(Point qrCodeBottomCoordinate) {
        this.qrCodeBottomCoordinate = qrCodeBottomCoordinate;
    }

    public void setProcessingTimeMs(long processingTimeMs) {
        this.processingTimeMs = processingTimeMs;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
