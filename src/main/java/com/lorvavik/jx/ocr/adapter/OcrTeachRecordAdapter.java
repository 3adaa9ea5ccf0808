/*
 * Lists teaching records as RecyclerView cards and opens the teaching detail screen for a tapped
 * card. setDatas supplies the list. onBindViewHolder fills each card from an
 * OcrTeachRecordResp.Item and stores its position as the container's tag. The shared onClick reads
 * that tag back, finds the record and hands its instructId to OcrTeachDetailActivity's launcher.
 */
package com.lorvavik.jx.ocr.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvavik.jx.ocr.R;
import com.lorvavik.jx.ocr.model.bean.OcrTeachRecordResp;
import com.lorvavik.jx.ocr.view.OcrTaskDetailActivity;
import com.lorvavik.jx.ocr.view.OcrTeachDetailActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class OcrTeachRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  implements View.OnClickListener {
    private Context mContext;
    private List<Object> mdatas;

    public OcrTeachRecordAdapter(Context context) {
        this.mContext = context;
        mdatas = new ArrayList<>();
    }

    @Override
    @NotNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ocr_item_teachrecord, viewGroup, false);
        return new MagicItem(view);
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof MagicItem) {
            MagicItem tvHolder = (MagicItem) viewHolder;
            // onClick turns this tag back into a list index, so the list may change only together
            // with a notify call.
            tvHolder.rlContainer.setTag(i);
            tvHolder.rlContainer.setOnClickListener(this);

            if (mdatas.get(i) instanceof OcrTeachRecordResp.Item) {
                OcrTeachRecordResp.Item data = (OcrTeachRecordResp.Item) mdatas.get(i);
                // The photo count badge shows only above one, e.g. photoNum 4 shows "4张". Both
                // branches set visibility because recycled holders keep the earlier card's state.
                if (data.photoNum>1){
                    tvHolder.tv_num.setText(data.photoNum+"张");
                    tvHolder.tv_num.setVisibility(View.VISIBLE);
                }else{
                    tvHolder.tv_num.setVisibility(View.GONE);
                }
                tvHolder.tv_title.setText(data.title);
                tvHolder.tv_content.setText(data.content);

                // Placeholder and error share one default image, so a recycled card does not keep
                // showing the previous record's photo.
                Glide.with(mContext).load(data.photoUrl)
                        .placeholder(R.drawable.ocr_image_default)
                        .error(R.drawable.ocr_image_default)
                        .into(tvHolder.iv_bg);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    /**
     * A null list is ignored; otherwise the caller's list becomes the backing list by reference
     * and the view refreshes.
     */
    public void setDatas(@Nullable List<Object> data) {
        if (data != null) {
            mdatas = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live backing list, not a copy; edits made through it need a notify call to
     * appear.
     */
    public List<Object> getMdatas() {
        return mdatas;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rlContainer) {
            int position = (Integer) view.getTag();
            // Casts without an instanceof check, so every entry that can be tapped must be an
            // OcrTeachRecordResp.Item.
            OcrTeachRecordResp.Item data = (OcrTeachRecordResp.Item) mdatas.get(position);

            // The 0 and -1L arguments are the same on every launch; only instructId varies per
            // card.
            OcrTeachDetailActivity.Companion.launcherActivity(mContext, 0, data.instructId, -1L);
            }
    }

    /**
     * Builds an explicit Intent to OcrTaskDetailActivity carrying taskId under the key "taskId".
     */
    private void startActivity(Context context, @Nullable Long taskId) {
        Intent intent = new Intent(context, OcrTaskDetailActivity.class);
        intent.putExtra("taskId", taskId);
        context.startActivity(intent);
    }

    /**
     * Holds the card's views, looked up once when the layout is inflated.
     */
    static class MagicItem extends RecyclerView.ViewHolder {
        RelativeLayout rlContainer;
        ImageView iv_bg;
        TextView tv_num;
        TextView tv_title, tv_content;

        public MagicItem(@NotNull View itemView) {
            super(itemView);
            rlContainer = itemView.findViewById(R.id.rlContainer);
            iv_bg = itemView.findViewById(R.id.iv_bg);
            tv_num = itemView.findViewById(R.id.tv_num);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }
}
