/*
 * DialogUtil builds a dialog around a caller-supplied view and sizes its window from the host
 * Activity's screen metrics. Each constructor sets the content view, edits the window's layout
 * attributes (gravity, width, and sometimes height, dim amount and animation), then writes them
 * back with setAttributes. The Activity is kept so that show and cancel do nothing while it is
 * finishing. Exceptions from the underlying show or cancel are logged and swallowed.
 */
package com.lorvavik.jx.ocr.util;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.lorvavik.jx.ocr.R;

public class DialogUtil extends Dialog {

    /**
     * Kept only so show and cancel can check isFinishing on the host Activity.
     */
    private Activity context;
    private DisplayMetrics dm;
    private WindowManager.LayoutParams layoutParams;

    public DialogUtil(Activity context, View v, int gravity, int width, int height) {
        super(context, R.style.dialog);
        this.context = context;
        setContentView(v);
        // The returned attributes are only edited here; none of the changes take effect until
        // setAttributes is called below.
        layoutParams = getWindow().getAttributes();
        layoutParams.gravity = gravity;
        dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Both arguments are margins subtracted from the screen size, not sizes. For example, a
        // screen 1080 px wide with width 200 gives a dialog 880 px wide.
        layoutParams.width = dm.widthPixels - width;
        layoutParams.height = dm.heightPixels - height;
        layoutParams.alpha = 1.0f;
        // A dim amount of 0 means no shading behind the dialog, and this constructor never adds
        // FLAG_DIM_BEHIND.
        layoutParams.dimAmount = 0f;
        getWindow().setAttributes(layoutParams);
        setCancelable(true);

    }

    /**
     * 屏幕宽度自适应
     *
     * @param context
     * @param v
     * @param gravity
     */
    public DialogUtil(Activity context, boolean cancelable, View v, int gravity) {
        super(context, R.style.dialog);
        this.context = context;
        setContentView(v);
        layoutParams = getWindow().getAttributes();
        layoutParams.gravity = gravity;
        dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Only the width is forced to full screen; the height stays whatever the style gives.
        layoutParams.width = dm.widthPixels;
        getWindow().setAttributes(layoutParams);
        // FLAG_DIM_BEHIND shades the activity behind the dialog using the window's current dim
        // amount.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.setCancelable(cancelable);
    }

    /**
     * This constructor never calls setCancelable, so the Dialog default applies.
     */
    public DialogUtil(Activity context, View v, int gravity, int animStyleID) {
        super(context, R.style.dialog);
        this.context = context;
        setContentView(v);
        layoutParams = getWindow().getAttributes();
        layoutParams.gravity = gravity;
        dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        layoutParams.width = dm.widthPixels;
        getWindow().setAttributes(layoutParams);
        getWindow().setWindowAnimations(animStyleID);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }

    public DialogUtil(Activity context, View v, int gravity, boolean fullScreen) {
        super(context, R.style.dialog);
        this.context = context;
        setContentView(v);
        layoutParams = getWindow().getAttributes();
        layoutParams.gravity = gravity;

        // When fullScreen is false, the width keeps the value from the style.
        if (fullScreen) {
            dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            layoutParams.width = dm.widthPixels;
        }
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public DialogUtil(int theme, Activity context, View v, int gravity, boolean fullScreen) {
        // The caller's theme is used here instead of R.style.dialog.
        super(context, theme);
        this.context = context;
        setContentView(v);
        layoutParams = getWindow().getAttributes();
        layoutParams.gravity = gravity;

        if (fullScreen) {
            dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            layoutParams.width = dm.widthPixels;
        }
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * 屏幕宽高自适应
     * 自定义遮罩和动画
     *
     * @param context
     * @param v
     * @param gravity
     */
    public DialogUtil(Activity context, View v, int gravity, float alpha, int animStyleID) {
        super(context, R.style.dialog);
        this.context = context;
        setContentView(v);
        layoutParams = getWindow().getAttributes();
        layoutParams.gravity = gravity;
        dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        layoutParams.width = dm.widthPixels;
        layoutParams.height = dm.heightPixels;
        // The alpha argument becomes the dim amount behind the window, which Android expects in
        // the range 0 to 1.
        layoutParams.dimAmount = alpha;
        getWindow().setWindowAnimations(animStyleID);
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }

    /**
     * 自定义遮罩
     *
     * @param context
     * @param v
     * @param gravity
     */
    public DialogUtil(Activity context, View v, int gravity, float alpha) {
        super(context, R.style.dialog);
        this.context = context;

        setContentView(v);
        layoutParams = getWindow().getAttributes();
        layoutParams.gravity = gravity;
        dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        layoutParams.width = dm.widthPixels;

        // Width fills the screen but height is left unchanged; only the dim level is custom.
        layoutParams.dimAmount = alpha;
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }

    @Override
    public void show() {

        // Showing a dialog for an Activity that is finishing can fail, so the call returns without
        // showing anything.
        if (context.isFinishing()) {
            return;
        }
        // Any exception from super.show is logged and dropped, so callers never learn that the
        // dialog failed to appear.
        try {
            super.show();
        } catch (Exception e) {
            Log.e("TAG", "dialog显示异常");
            e.printStackTrace();
        }
    }

    @Override
    public void cancel() {

        // While the Activity is finishing, cancel is skipped entirely, so no cancel handling runs.
        if (context.isFinishing()) {
            return;
        }

        try {
            super.cancel();
        } catch (Exception e) {
            Log.e("TAG", "dialog关闭异常");
            e.printStackTrace();
        }
    }
}
