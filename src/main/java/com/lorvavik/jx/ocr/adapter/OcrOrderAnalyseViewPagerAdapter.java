/*
 * Pages through photo items in a ViewPager, inflating one zoomable image page for each position.
 * When there is more than one photo, each page also shows a position badge. Images load through
 * Glide: a failed load turns zooming off and makes a tap start the load again, and a successful
 * load turns zooming back on. Each page object is its inflated view, so isViewFromObject compares
 * by identity and destroyItem removes that same view.
 */
package com.lorvavik.jx.ocr.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorvavik.jx.ocr.R;
import com.lorvavik.jx.ocr.model.bean.OcrAnyDetailPictureResp;
import com.lorvavik.phone.common.widgets.TransformativeImageView;

import java.util.ArrayList;
import java.util.List;

public class OcrOrderAnalyseViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Entries are cast to OcrAnyDetailPictureResp.Item in instantiateItem, so only that type may
     * be stored here.
     */
    private List<Object> mdatas;

    public OcrOrderAnalyseViewPagerAdapter(Context mContext) {
        this.mContext = mContext;
        mdatas = new ArrayList<>();
    }

    /**
     * 设置数据源
     */
    public void setDatas(List<Object> datas) {
        // A null argument is ignored; otherwise the list is kept by reference and the pager is
        // told to rebuild its pages.
        if (null != datas) {
            this.mdatas = datas;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mdatas.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ocr_item_any_detail, container, false);
        TransformativeImageView ivMagicPhoto =  view.findViewById(R.id.ivMagicPhoto);
        TextView tv_index =  view.findViewById(R.id.tv_index);

        //设置角标
        if(mdatas.size()>1){
            tv_index.setVisibility(View.VISIBLE);
            // position+1 is added as an int before string concatenation begins, so position 0 of 3
            // gives "1/3", not "01/3".
            String text = position+1+"/"+mdatas.size();
            tv_index.setText(text);
        }else {
            tv_index.setVisibility(View.GONE);
        }

        OcrAnyDetailPictureResp.Item item = (OcrAnyDetailPictureResp.Item) mdatas.get(position);
        showPic(ivMagicPhoto, item.photoUrl);

        // The page has to be added to the container before it is returned, because the returned
        // view is also the key that isViewFromObject and destroyItem work with.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }


    /**
     * A retry tap calls this method again with the same url, so each attempt registers a new
     * listener on the same image view.
     */
    private void showPic(TransformativeImageView ivMagicPhoto, final String url) {
        //加载图片，加载失败时单击可重试
        Glide.with(mContext)
                .asBitmap()
                .load(url)
                .error(R.drawable.ocr_image_default)
                .addListener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        //加载失败时不允许缩放，单击重新加载
                        ivMagicPhoto.setTransformable(false);
                        ivMagicPhoto.setOnClickListenerForNotTransformable(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPic(ivMagicPhoto, url);
                            }
                        });
                        // Returning false leaves the failure unhandled, so Glide still puts the
                        // error drawable into the view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        //图片加载出来的时候设置成可缩放的
                        ivMagicPhoto.setTransformable(true);
                        // Returning false lets Glide place the bitmap into the target as usual.
                        return false;
                    }
                })
                .into(ivMagicPhoto);
    }
}
