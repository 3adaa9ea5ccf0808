/*
 * Draws an inline image span centred vertically on the surrounding text, instead of on its
 * baseline or line bottom.
 */
package com.lorvavik.jx.module.student.obser.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenterAlignImageSpan extends ImageSpan {

    public CenterAlignImageSpan(Drawable b) {
        super(b);
    }

    public CenterAlignImageSpan(Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        Drawable b = getDrawable();
        // Text centre is the mean of y+ascent and y+descent, and half the image height (bounds top
        // taken as 0) is subtracted. E.g. y=100, ascent=-30, descent=8, bottom=40: centre 89,
        // transY 69.
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // 将图片中心与文字中心对齐
        int transY = ((y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom / 2);
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
