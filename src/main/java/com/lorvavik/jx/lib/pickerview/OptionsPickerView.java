/*
 * The Builder only gathers styling and the listener; the private constructor builds the whole view
 * once: a dimmed full-size root holding a white bottom panel with the button bar and three wheels.
 * setPicker keeps the lists and hides wheels without one, then setSelectOptions fills wheel 0 and
 * cascades through fill2 and fill3, the path the wheels' change listeners also take, so moving a
 * wheel resets every wheel below it to its first row. show and dismissImmediately only attach and
 * detach the root, so one picker can be shown many times. Until setPicker runs, only wheel 0 is
 * filled, with one empty row.
 */
package com.lorvavik.jx.lib.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorvavik.jx.lib.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * One to three linked wheels (the second shows the items under the first's choice, the third
 * those under the second's) with cancel and submit, shown at the bottom of the container the
 * Builder gets (a page's decor view, or a FrameLayout of the page). Items show their
 * IPickerViewData text, anything else its toString. The wheels are the platform's NumberPicker,
 * which draws every row in the centre text colour; colour and size apply from Android 10 on.
 */
public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        /** the chosen position on each wheel (0 for a wheel not in use); v is the submit button */
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    /**
     * Defaults hold until a setter changes them; each build call makes a new picker with its own
     * views.
     */
    public static class Builder {
        private final Context context;
        private final FrameLayout container;
        private final OnOptionsSelectListener listener;
        private String titleText = "";
        private String submitText = "确定";
        private int titleColor = Color.BLACK;
        private int titleSize = 18;
        private int titleBgColor = Color.WHITE;
        private int cancelColor = Color.DKGRAY;
        private int submitColor = Color.BLUE;
        private int textColorCenter = Color.BLACK;
        private int contentTextSize = 18;
        private boolean outSideCancelable = true;
        private boolean showCancelButton = true;

        public Builder(Context context, FrameLayout container, OnOptionsSelectListener listener) {
            this.context = context;
            this.container = container;
            this.listener = listener;
        }

        public Builder setTitleText(String text) { titleText = text; return this; }

        public Builder setTitleColor(int color) { titleColor = color; return this; }

        /** in sp */
        public Builder setTitleSize(int size) { titleSize = size; return this; }

        public Builder setTitleBgColor(int color) { titleBgColor = color; return this; }

        public Builder setSubmitText(String text) { submitText = text; return this; }

        public Builder setSubmitColor(int color) { submitColor = color; return this; }

        public Builder setCancelColor(int color) { cancelColor = color; return this; }

        public Builder setShowCancelButton(boolean show) { showCancelButton = show; return this; }

        public Builder setTextColorCenter(int color) { textColorCenter = color; return this; }

        /** NumberPicker has one text colour, the centre one: this one is not drawn */
        public Builder setTextColorOut(int color) { return this; }

        /** NumberPicker draws its own dividers: this colour is not drawn */
        public Builder setDividerColor(int color) { return this; }

        /** in sp */
        public Builder setContentTextSize(int size) { contentTextSize = size; return this; }

        /** whether a tap beside the picker closes it */
        public Builder setOutSideCancelable(boolean cancelable) { outSideCancelable = cancelable; return this; }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<>(this);
        }
    }

    private final FrameLayout container;
    private final FrameLayout root;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private List<T> items1 = new ArrayList<>();
    /**
     * Null means that level is unused: setPicker hides its wheel and fill gives it a single empty
     * row at position 0.
     */
    private List<List<T>> items2;
    private List<List<List<T>>> items3;

    private OptionsPickerView(Builder b) {
        container = b.container;
        Context context = b.context;
        root = new FrameLayout(context);
        // Translucent black dims the page; being clickable, the root also takes every tap, so
        // nothing under the picker reacts while it is shown.
        root.setBackgroundColor(0x66000000);
        root.setClickable(true);
        if (b.outSideCancelable) root.setOnClickListener(v -> dismissImmediately());

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // Clickable so taps on the panel stop here and never reach the root's listener, which
        // would close the picker.
        content.setClickable(true);
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(b.titleBgColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        content.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 48)));
        TextView cancel = button(context, "取消", b.cancelColor);
        // INVISIBLE rather than GONE keeps the button's width, so the title does not shift when
        // cancel is hidden.
        cancel.setVisibility(b.showCancelButton ? View.VISIBLE : View.INVISIBLE);
        cancel.setOnClickListener(v -> dismissImmediately());
        bar.addView(cancel);
        TextView title = new TextView(context);
        title.setText(b.titleText);
        title.setTextColor(b.titleColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.titleSize);
        title.setGravity(Gravity.CENTER);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView submit = button(context, b.submitText, b.submitColor);
        // Detaches before reporting, so a listener that calls show again finds the root free to
        // re-add. An unused wheel reports 0, its single empty row.
        submit.setOnClickListener(v -> {
            dismissImmediately();
            b.listener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue(), v);
        });
        bar.addView(submit);

        LinearLayout row = new LinearLayout(context);
        content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < 3; i++) {
            NumberPicker wheel = new NumberPicker(context);
            // Keeps the wheel's text field from taking focus, so tapping a row does not bring up
            // the keyboard.
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // setTextColor and setTextSize exist on NumberPicker only from API 29; setTextSize
            // takes pixels, so the sp size is converted first, e.g. 18 sp at a scaled density of 2
            // gives 36 px.
            if (Build.VERSION.SDK_INT >= 29) {
                wheel.setTextColor(b.textColorCenter);
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, b.contentTextSize,
                        context.getResources().getDisplayMetrics()));
            }
            // Width 0 with weight 1 splits the row evenly among visible wheels; a GONE wheel gives
            // up its share, so two wheels each take half.
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            wheels[i] = wheel;
        }
        // Moving the first wheel refills the second with the items under the new choice, and
        // resets it and the third to their first rows.
        wheels[0].setOnValueChangedListener((p, old, now) -> fill2(now, 0, 0));
        wheels[1].setOnValueChangedListener((p, old, now) -> fill3(wheels[0].getValue(), now, 0));
        fill(wheels[0], items1, 0);
    }

    /** one wheel */
    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    /** linked wheels: options2Items.get(i) lies under options1Items.get(i), and so on */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        items1 = options1Items == null ? new ArrayList<>() : options1Items;
        items2 = options2Items;
        items3 = options3Items;
        wheels[1].setVisibility(items2 == null ? View.GONE : View.VISIBLE);
        wheels[2].setVisibility(items3 == null ? View.GONE : View.VISIBLE);
        setSelectOptions(0, 0, 0);
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    /**
     * Positions past a list's end land on its last row, and lower wheels follow the clamped upper
     * choice: with items1 [A, B] and items2 [[a1, a2], [b1]], (1, 3, 0) selects B, then b1, since
     * 3 is clamped to the single row under B.
     */
    public void setSelectOptions(int option1, int option2, int option3) {
        fill(wheels[0], items1, option1);
        fill2(wheels[0].getValue(), option2, option3);
    }

    /** the same as setSelectOptions: the wheels are always linked */
    public void setRegionSelectOptions(int option1, int option2, int option3) {
        setSelectOptions(option1, option2, option3);
    }

    public void show() {
        // The isShowing check keeps a second show from adding a root that already has a parent,
        // which addView rejects.
        if (!isShowing()) container.addView(root, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isShowing() {
        return root.getParent() != null;
    }

    public void dismissImmediately() {
        // Removes the root from its actual parent, and does nothing when already closed, so
        // cancel, submit and an outside tap may each call it.
        if (isShowing()) ((ViewGroup) root.getParent()).removeView(root);
    }

    private void fill2(int option1, int option2, int option3) {
        fill(wheels[1], at(items2, option1), option2);
        // Passes the second wheel's clamped value rather than option2, so the third wheel follows
        // the row actually shown.
        fill3(option1, wheels[1].getValue(), option3);
    }

    private void fill3(int option1, int option2, int option3) {
        List<List<T>> under1 = at(items3, option1);
        fill(wheels[2], at(under1, option2), option3);
    }

    /**
     * Null for a missing level or a choice past the list's end; fill turns that into one empty
     * row.
     */
    private static <E> E at(List<E> list, int index) {
        return list == null || index >= list.size() ? null : list.get(index);
    }

    /** shows items on wheel (one empty row when there are none) at selected */
    private static void fill(NumberPicker wheel, List<?> items, int selected) {
        int count = items == null ? 0 : items.size();
        // At least one row, since NumberPicker rejects a max below its min; with no items the one
        // row stays empty, otherwise the loop overwrites it.
        String[] texts = new String[Math.max(count, 1)];
        texts[0] = "";
        for (int i = 0; i < count; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        // Old labels go first: changing the range while a shorter old label array is still set
        // would make NumberPicker index past its end.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setWrapSelectorWheel(false);
        // Clamps into range: selected 5 with three rows shows row 2, and -1 shows row 0.
        wheel.setValue(Math.max(0, Math.min(selected, texts.length - 1)));
    }

    private static TextView button(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(context, 16), 0, dp(context, 16), 0);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    private static int dp(Context context, int dp) {
        // Rounds to the nearest pixel: 48 dp at density 2.75 gives 132 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
