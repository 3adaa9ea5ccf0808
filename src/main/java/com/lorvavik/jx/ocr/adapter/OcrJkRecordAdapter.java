/*
 * Binds OcrJkRecordResp.Item records to rows inflated from ocr_item_jk_record and opens a record's
 * photo grid on tap. Each row's container carries its item as a tag, and the adapter itself is the
 * one click listener. The listener reads the tag back and launches the thumbnail screen with the
 * instruction id and title. setDatas swaps in the whole list, and getMdatas hands out that same
 * list object.
 */
package com.lorvavik.jx.ocr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvavik.jx.ocr.R;
import com.lorvavik.jx.ocr.model.bean.OcrJkRecordResp;
import com.lorvavik.jx.ocr.view.OcrJkRecordThumbnailImageListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The JK record list: one row per teacher instruction the student took photos for (first photo,
 * photo count, title, content, subject tags); a tap opens the instruction's photo grid.
 */
public class OcrJkRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    /**
     * Starts empty, so getItemCount is 0 before any data arrives. setDatas ignores null and keeps
     * the previous list.
     */
    private List<OcrJkRecordResp.Item> mdatas = new ArrayList<>();

    public OcrJkRecordAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent is passed with attachToRoot false, so the layout params come from the
        // RecyclerView but the view is not added yet.
        return new Row(LayoutInflater.from(mContext).inflate(R.layout.ocr_item_jk_record, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Row row = (Row) viewHolder;
        OcrJkRecordResp.Item data = mdatas.get(i);
        // The tag is set again on every bind, so a recycled row opens the item it shows now, not
        // the one it first held.
        row.rlContainer.setTag(data);
        row.rlContainer.setOnClickListener(this);
        // the badge tells a record of several photos, e.g. "4张"
        if (data.photoNum > 1) {
            row.tv_num.setText(data.photoNum + "张");
            row.tv_num.setVisibility(View.VISIBLE);
        } else {
            row.tv_num.setVisibility(View.GONE);
        }
        row.tv_title.setText(data.title);
        row.tv_content.setText(data.content);
        // The H helper fills the row's subject container for this item.
        H.INSTANCE.makeSubject(data, row.subjectContainer);
        // The default image shows while loading and on failure, so a recycled row does not keep
        // the previous record's photo meanwhile.
        Glide.with(mContext).load(data.photoUrl)
                .placeholder(R.drawable.ocr_image_default)
                .error(R.drawable.ocr_image_default)
                .into(row.iv_bg);
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    /** The list is kept by reference (appendPage adds to getMdatas() and sets it again). */
    public void setDatas(List<OcrJkRecordResp.Item> data) {
        if (data != null) {
            mdatas = data;
            notifyDataSetChanged();
        }
    }

    public List<OcrJkRecordResp.Item> getMdatas() {
        return mdatas;
    }

    @Override
    public void onClick(View view) {
        // Only row containers get this listener, and each is tagged in onBindViewHolder, so the
        // tag is an Item.
        OcrJkRecordResp.Item data = (OcrJkRecordResp.Item) view.getTag();
        OcrJkRecordThumbnailImageListActivity.Companion.launch(view.getContext(), data.instructId, data.title);
    }

    /**
     * Looks up the row's views once when it is created, so binding needs no findViewById.
     */
    static class Row extends RecyclerView.ViewHolder {
        final View rlContainer;
        final ImageView iv_bg;
        final TextView tv_num, tv_title, tv_content;
        final LinearLayout subjectContainer;

        Row(View itemView) {
            super(itemView);
            rlContainer = itemView.findViewById(R.id.rlContainer);
            iv_bg = itemView.findViewById(R.id.iv_bg);
            tv_num = itemView.findViewById(R.id.tv_num);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_content = itemView.findViewById(R.id.tv_content);
            subjectContainer = itemView.findViewById(R.id.subjectContainer);
        }
    }
}
