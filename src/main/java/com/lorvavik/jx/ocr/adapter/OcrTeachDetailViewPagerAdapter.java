/*
 * Pages through teaching detail photos in a ViewPager, one inflated page per item. instantiateItem
 * builds a page, starts an asynchronous Glide bitmap load through showPic, adds the page to the
 * container and returns the page view as its key. isViewFromObject matches that key by identity,
 * and destroyItem removes it. When the bitmap arrives, the item's points become a float array that
 * is merged into the photo before display.
 */
package com.lorvavik.jx.ocr.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorvavik.jx.ocr.R;
import com.lorvavik.jx.ocr.model.bean.OcrTeachDetailResp;
import com.lorvavik.jx.ocr.util.OcrBitmapUtilKt;
import com.lorvavik.phone.common.widgets.TransformativeImageView;

import java.util.ArrayList;
import java.util.List;

public class OcrTeachDetailViewPagerAdapter extends PagerAdapter {

    private String TAG = "OcrTeachDetailViewPagerAdapter";

    private Context mContext;
    private List<Object> mdatas;

    public OcrTeachDetailViewPagerAdapter(Context context) {
        this.mContext = context;
        mdatas = new ArrayList<>();
    }

    /**
     * Null is ignored; otherwise the caller's list is kept by reference and every page refreshes
     * through notifyDataSetChanged.
     */
    public void setDatas(List<Object> data) {
        if (data != null) {
            mdatas = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mdatas.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ocr_item_analysedetail, container, false);
        TransformativeImageView ivMagicPhoto = view.findViewById(R.id.ivMagicPhoto);
        TextView tvIndex = view.findViewById(R.id.tv_index);
        // Entries must be OcrTeachDetailResp.Item, and the cast in the next call needs pointList
        // to be an ArrayList instance.
        OcrTeachDetailResp.Item item = (OcrTeachDetailResp.Item) mdatas.get(position);

        showPic(ivMagicPhoto, item.photoUrl, (ArrayList<OcrTeachDetailResp.Point>) item.pointList);
        // The view must be attached here and returned as the key, because destroyItem later
        // removes that same object.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    private void showPic(TransformativeImageView img, String resourcePath, ArrayList<OcrTeachDetailResp.Point> pointList) {
        Glide.with(mContext).
                asBitmap().
                load(resourcePath).
                error(R.drawable.ocr_image_default).
                into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resourceBitmap, @Nullable Transition<? super Bitmap> transition) {

                        // pointList is captured when the page is built, so the merge uses those
                        // points even if the adapter's data changes before the load finishes.
                        int size = pointList.size();
                        // When there are no points the loaded photo is shown as it is; the error
                        // drawable only covers a failed load.
                        if (size == 0) {
                            img.setImageBitmap(resourceBitmap);
                            return;
                        }

                        // 拼接图片
                        Float[][] point = new Float[size][2];
                        for (int i = 0; i < pointList.size(); i++) {
                            // Each point becomes a two-element {x, y} row, e.g. points (10, 20)
                            // and (30, 40) give {{10f, 20f}, {30f, 40f}}.
                            point[i] = new Float[]{(float) pointList.get(i).x, (float) pointList.get(i).y};
                        }
                        Bitmap resultBitmap = OcrBitmapUtilKt.mergeMyNotKnownChoice(resourceBitmap, mContext, point, true);

                        // 显示图片
                        img.setImageBitmap(resultBitmap);
                    }
                });
    }


    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
