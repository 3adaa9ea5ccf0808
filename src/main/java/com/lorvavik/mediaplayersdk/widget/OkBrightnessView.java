/*
 * Shows a brightness indicator overlay (a progress bar and an icon) by adding an inflated layout
 * straight to the WindowManager as its own full-screen window. show inflates the view on its first
 * call, adds it to the window only while it is not already attached, and updates the progress and
 * icon on every call. The four-argument show records a position and container height that set the
 * indicator's margins just before it is added. isAdd lets repeated show calls skip re-adding, and
 * dismiss removes the window only when isAdd is set.
 */
package com.lorvavik.mediaplayersdk.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorvavik.mediaplayersdk.R;
import com.lorvavik.mediaplayersdk.util.MediaUtil;

public class OkBrightnessView {

    private Context mContext;
    private WindowManager windowManager;
    private WindowManager.LayoutParams mParams;
    private ProgressBar mProgress;
    private boolean isAdd = false;
    private LinearLayout mBrightnessLayout;
    private View mContentView;
    private ImageView mBrightnessIcon;
    /**
     * -1 means no position was given, so the layout keeps its own margins; once set, the values
     * persist for later adds.
     */
    private int mLocationX = -1;
    private int mLocationY = -1;
    private int mContainerHeigt;

    public OkBrightnessView(Context context) {
        mContext = context;
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        initLayoutParam();
    }

    public void show(int progress, int left, int top, int containHeigh) {
        mLocationX = left;
        mLocationY = top;
        mContainerHeigt = containHeigh;
        show(progress);
    }

    public void show(int progress) {
        if (null == windowManager) {
            return;
        }
        if (null == mContentView) {
            mContentView = LayoutInflater.from(mContext).inflate(R.layout.v_ok_player_brightness_view, null);
            mBrightnessLayout = (LinearLayout) mContentView.findViewById(R.id.birghtness_layout);
            mProgress = (ProgressBar) mContentView.findViewById(R.id.brightness_progressbar);
            mBrightnessIcon = (ImageView) mContentView.findViewById(R.id.brightness_icon);

        }
        if (!isAdd) {
            try {
                // Margins are recomputed only here, just before the view is added, so position
                // changes take effect on the next add after a dismiss.
                if (mLocationY != -1 && mLocationX != -1) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBrightnessLayout.getLayoutParams();
                    // Left margin is the given left plus a fixed margin, plus the navigation bar
                    // height unless orientation is 1 (portrait). The top margin centers the view
                    // vertically in the container: top 100, container 600 and view height 200 give
                    // 100 + (600 - 200) / 2 = 300.
                    layoutParams.setMargins(mLocationX + mContext.getResources().getDimensionPixelSize(R.dimen.player_volume_margin)
                                                    + (1 == mContext.getResources().getConfiguration().orientation?0:MediaUtil.getNavigationBarHeight(mContext))
                                            ,
                                                    mLocationY + (mContainerHeigt - mContext.getResources()
                                    .getDimensionPixelSize(R.dimen.player_volume_view_height)) / 2,
                                            0,
                                            0);
                }
                windowManager.addView(mContentView, mParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mProgress != null) {
            mProgress.setProgress(progress);
        }
        // A progress of zero or below picks the weak-brightness icon.
        mBrightnessIcon.setImageResource(
                progress <= 0 ? R.drawable.ok_player_brightness_weak_icon : R.drawable.ok_player_brightness);

        isAdd = true;
    }

    public void dismiss() {
        if (windowManager == null || mContentView == null || !isAdd) {
            return;
        }
        try {
            windowManager.removeView(mContentView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isAdd = false;
    }

    /**
     * Width and height are MATCH_PARENT, so the window spans the screen and the inner layout's
     * margins place the indicator; FLAG_NOT_FOCUSABLE keeps key input away from the overlay.
     */
    private void initLayoutParam() {
        mParams = new WindowManager.LayoutParams();
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        mParams.format = PixelFormat.RGBA_8888;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = WindowManager.LayoutParams.MATCH_PARENT;

    }
}
