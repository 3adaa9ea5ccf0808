/*
 * Pages through images given as a list of URL strings, one image per page with a "position/total"
 * label. instantiateItem inflates each page, adds it to the container and returns the view as the
 * page key, which isViewFromObject compares by identity and destroyItem removes. Images load as
 * bitmaps through Glide; a successful load makes the image view transformable, while a failed one
 * turns that off and sets a tap on the image to start the load again.
 */
package com.lorvavik.jx.ocr.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorvavik.jx.ocr.R;
import com.lorvavik.phone.common.widgets.TransformativeImageView;

import java.util.ArrayList;
import java.util.List;

public class OcrViewPagerAdapter extends PagerAdapter {

    private List<Object> mdatas;
    private Context mContext;

    public OcrViewPagerAdapter(Context context) {
        mContext = context;
        mdatas = new ArrayList<>();
    }

    /**
     * Entries must be Strings, since instantiateItem casts each one to a URL; a null list is
     * ignored.
     */
    public void setDatas(List<Object> datas) {
        if (datas != null) {
            this.mdatas = datas;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mdatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.ocr_magic_taskrecord_detail_item, container, false);
        TransformativeImageView ivMagicPhoto = itemView.findViewById(R.id.ivMagicPhoto);
        TextView tvIndex = itemView.findViewById(R.id.tv_index);
        // The label is 1-based: position 0 of five images reads "1/5".
        tvIndex.setText((position + 1) + "/" + mdatas.size());
        showPic(ivMagicPhoto, (String) mdatas.get(position));
        // The view is inflated without attaching, so it must be added here before the pager can
        // show it.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * A retry calls this method again with the same view and URL, starting a new request that
     * replaces the one that failed.
     */
    private void showPic(TransformativeImageView ivMagicPhoto, String url) {
        Glide.with(mContext).asBitmap()
                .load(url)
                .error(R.drawable.ocr_image_default)
                .addListener(new RequestListener<Bitmap>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        ivMagicPhoto.setTransformable(false);
                        // tapping a failed image retries the load
                        ivMagicPhoto.setOnClickListenerForNotTransformable(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPic(ivMagicPhoto, url);
                            }
                        });
                        // Returning false lets Glide continue and show the error drawable in the
                        // view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        ivMagicPhoto.setTransformable(true);
                        // Returning false lets Glide put the bitmap into the view as usual.
                        return false;
                    }
                }).into(ivMagicPhoto);
    }
}
