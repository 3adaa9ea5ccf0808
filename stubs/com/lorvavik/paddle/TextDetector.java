// Stand-in for com.lorvavik.paddle.TextDetector, the maker's Paddle text detector (not served by
// any registry; its model can't be had). Plain stand-in: a picture counts as holding text when
// some of its rows carry dark marks on a light ground, as printed questions do.
package com.lorvavik.paddle;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

public class TextDetector {

    private static final TextDetector INSTANCE = new TextDetector();

    public static TextDetector getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
    }

    /** whether at least one sampled row has dark pixels on 1% to 60% of its width */
    public boolean isTextBitmap(Bitmap bitmap) {
        int step = Math.max(1, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 200);
        for (int y = 0; y < bitmap.getHeight(); y += step) {
            int dark = 0, samples = 0;
            for (int x = 0; x < bitmap.getWidth(); x += step, samples++) {
                int c = bitmap.getPixel(x, y);
                if (Color.red(c) + Color.green(c) + Color.blue(c) < 3 * 96) dark++;
            }
            if (dark * 100 >= samples && dark * 100 <= samples * 60) return true;
        }
        return false;
    }
}
