// Stand-in for net.sourceforge.zbar.Image (ZBar's Java binding, not served by any registry; the
// real one wraps a native image): pixels in a fourcc format. "RGB4" holds packed ARGB ints
// (as Bitmap.getPixels gives them); "Y800" (or "GREY") holds one luminance byte per pixel.
// convert("Y800") computes the luminance.
package net.sourceforge.zbar;

public class Image {

    private final int width;
    private final int height;
    private final String format;
    private int[] intData;
    private byte[] byteData;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setData(int[] data) {
        intData = data;
        byteData = null;
    }

    public void setData(byte[] data) {
        byteData = data;
        intData = null;
    }

    /** The bytes of a byte-backed image (Y800), or null. */
    public byte[] getData() {
        return byteData;
    }

    /** A new image in the given format; supports RGB4 (int data) or Y800 to Y800. */
    public Image convert(String targetFormat) {
        // Only RGB4 or grey data to a grey target is handled here; ZBar's native convert covers
        // many more formats.
        if (!isGrey(targetFormat)) {
            throw new UnsupportedOperationException("cannot convert to " + targetFormat);
        }
        Image grey = new Image(width, height, targetFormat);
        if (isGrey(format) && byteData != null) {
            grey.setData(byteData.clone());
            return grey;
        }
        if (!"RGB4".equals(format) || intData == null) {
            throw new UnsupportedOperationException("cannot convert " + format + " to " + targetFormat);
        }
        int count = width * height;
        byte[] luminance = new byte[count];
        for (int i = 0; i < count; i++) {
            int argb = intData[i];
            int r = (argb >> 16) & 0xFF;
            int g = (argb >> 8) & 0xFF;
            int b = argb & 0xFF;
            // ITU-R BT.601 weights scaled by 256 (77 + 150 + 29 = 256).
            luminance[i] = (byte) ((77 * r + 150 * g + 29 * b) >> 8);
        }
        grey.setData(luminance);
        return grey;
    }

    private static boolean isGrey(String fourcc) {
        return "Y800".equals(fourcc) || "GREY".equals(fourcc);
    }
}
