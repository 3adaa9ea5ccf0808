/*
 * Pages through a list of image URLs, one zoomable image per page, with an "n/total" index label.
 * instantiateItem inflates a new page, adds it to the container and returns that view as the page
 * key. This is why isViewFromObject compares by identity and destroyItem removes the same object.
 * Glide loads each image as a bitmap; zoom is turned on only after a load succeeds, and a failed
 * page becomes tappable to retry.
 */
package com.lorvavik.jx.module.student.obser.adapter;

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
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorvavik.phone.common.widgets.TransformativeImageView;
import com.lorvavik.jx.module.student.obser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 神奇作业 详情 放大缩小 的 adapter
 */
public class MyViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * Elements are cast to String in instantiateItem, so every entry must be a URL string.
     */
    private List<Object> mdatas;

    public MyViewPagerAdapter(Context context) {
        mContext = context;
        mdatas = new ArrayList<>();
    }

    /**
     * A null list is ignored. Otherwise the caller's list is used without copying, and the pager
     * refreshes.
     */
    public void setDatas(List<Object> mdatas) {
        if (mdatas != null) {
            this.mdatas = mdatas;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mdatas.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are keyed by the view itself, so identity is all that needs checking.
        return view==object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        View view= LayoutInflater.from(mContext).inflate(R.layout.magic_taskrecord_detail_item, container, false);
        TransformativeImageView ivMagicPhoto = view.findViewById(R.id.ivMagicPhoto);
        TextView tv_index = view.findViewById(R.id.tv_index);
        // Labels are 1-based: position 0 of a five-item list shows "1/5".
        tv_index.setText((position+1)+"/"+mdatas.size());
        showPic(ivMagicPhoto, (String) mdatas.get(position));

        // The pager expects the page to be attached here, before instantiateItem returns its key.
        container.addView(view);

        return view;
    }

    /**
     * Called again by the retry click after a failure, so it must work for repeated loads into the
     * same view.
     */
    private void showPic(TransformativeImageView ivMagicPhoto, String url) {

        Glide.with(mContext)
                .asBitmap()
                .load(url)
                .error(R.drawable.obser_image_default)
                .addListener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // A failed image cannot be zoomed. Returning false lets Glide still show
                        // the error drawable.
                        ivMagicPhoto.setTransformable(false);
                        // tapping the failed image retries the load
                        ivMagicPhoto.setOnClickListenerForNotTransformable(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPic(ivMagicPhoto, url);
                            }
                        });
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // Zoom is allowed only on a real bitmap. Returning false lets Glide put
                        // the bitmap into the view itself.
                        ivMagicPhoto.setTransformable(true);
                        return false;
                    }
                })
                .into(ivMagicPhoto);


    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the view that instantiateItem returned as this page's key.
        container.removeView((View) object);
    }

}
