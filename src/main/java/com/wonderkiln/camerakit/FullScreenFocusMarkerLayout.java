/*
 * Full-screen overlay that shows a focus marker where the camera is asked to focus. The inflated
 * layout supplies the marker container, which starts hidden at alpha 0. focus() turns normalized
 * coordinates into pixels and centers the marker on the point. For screen taps it keeps the marker
 * inside the view, then shows it and runs a 3-second animation that hides it again at the end.
 */
package com.wonderkiln.camerakit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.wonderkiln.camerakit.core.R;

public class FullScreenFocusMarkerLayout extends FrameLayout implements IFocusMarkerLayout {

    private final FrameLayout mFocusMarkerContainer;

    public FullScreenFocusMarkerLayout(Context context) {
        this(context, null);
    }

    public FullScreenFocusMarkerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.camerakit_layout_full_screen_focus_marker, this);
        mFocusMarkerContainer = (FrameLayout) findViewById(R.id.focusMarkerContainer);
        mFocusMarkerContainer.setAlpha(0f);
    }

    @Override
    public void setContainer(FrameLayout container) {
        // indexOfChild returns -1 only when this view is absent, so calling this again does not
        // add a second copy.
        if (container.indexOfChild(this) != -1) {
            return;
        }
        container.addView(this);
    }

    @Override
    public void focus(float x, float y, boolean isCustomerPp) {
        // x and y come in as fractions of the view size, e.g. x = 0.5 on a 1080-pixel width gives
        // 540.
        x *= getWidth();
        y *= getHeight();

        // Shifting by half the marker width centers it on the point: with a 100-pixel marker, 540
        // gives l = 490.
        int l = (int) (x - mFocusMarkerContainer.getWidth() / 2);
        int t = (int) (y - mFocusMarkerContainer.getWidth() / 2);

        // 仅当单击屏幕时，执行处理边界
        if (!isCustomerPp) {
            // The rectangle spans every top-left position at which the whole marker still fits, so
            // each coordinate is clamped into it; l = -30 becomes 0.
            Rect bounds = new Rect(0, 0, getWidth() - mFocusMarkerContainer.getWidth(), getHeight() - mFocusMarkerContainer.getHeight());
            if (!bounds.contains(l, t)) {
                if (l < bounds.left) {
                    l = bounds.left;
                }
                if (t < bounds.top) {
                    t = bounds.top;
                }
                if (l > bounds.right) {
                    l = bounds.right;
                }
                if (t > bounds.bottom) {
                    t = bounds.bottom;
                }
            }
        }
        mFocusMarkerContainer.setTranslationX(l);
        mFocusMarkerContainer.setTranslationY(t);

        mFocusMarkerContainer.setAlpha(1f);

        // The listener is cleared before cancel, because cancel fires onAnimationEnd and the old
        // listener would otherwise hide the marker that was just shown.
        mFocusMarkerContainer.animate().setListener(null).cancel();

        // If the scale is already 1, the animation only acts as a 3000 ms timer whose end listener
        // sets alpha back to 0.
        mFocusMarkerContainer
                .animate()
                .scaleX(1)
                .scaleY(1)
                .setStartDelay(0)
                .setDuration(3000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mFocusMarkerContainer.setAlpha(0f);
                    }
                })
                .start();
    }
}
