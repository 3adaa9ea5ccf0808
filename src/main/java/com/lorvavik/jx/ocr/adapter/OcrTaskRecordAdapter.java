/*
 * Shows task records as RecyclerView cards and opens a task detail screen when a card is tapped.
 * Callers supply the list through setDatas. onBindViewHolder fills each card from an
 * OcrTaskRecordResp.Item and stores its position as the container's tag. The shared onClick reads
 * that tag back, fetches the same entry and passes its taskId to the detail screen as an Intent
 * extra.
 */
package com.lorvavik.jx.ocr.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvavik.jx.ocr.R;
import com.lorvavik.jx.ocr.model.bean.OcrTaskRecordResp;
import com.lorvavik.jx.ocr.view.OcrTaskDetailActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class OcrTaskRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  implements View.OnClickListener {
    private Context mContext;
    /**
     * Holds the list setDatas last received, by reference; it starts empty, so getItemCount
     * returns 0 before any data arrives.
     */
    private List<Object> mdatas;

    public OcrTaskRecordAdapter(Context context) {
        this.mContext = context;
        mdatas = new ArrayList<>();
    }

    @Override
    @NotNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ocr_item_taskrecord, viewGroup, false);
        return new MagicItem(view);
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof MagicItem) {
            MagicItem tvHolder = (MagicItem) viewHolder;
            // onClick turns this tag back into a list index, so the list must change only together
            // with a notify call, or the tag can point at another entry.
            tvHolder.rlContainer.setTag(i);
            tvHolder.rlContainer.setOnClickListener(this);

            if (mdatas.get(i) instanceof OcrTaskRecordResp.Item) {
                OcrTaskRecordResp.Item data = (OcrTaskRecordResp.Item) mdatas.get(i);
                // The count badge shows only above one, e.g. imgCount 3 shows "3张", while 0 or 1
                // hides it with GONE. Both branches set visibility because recycled holders keep
                // the earlier card's state.
                if (data.imgCount>1){
                    tvHolder.tv_num.setText(data.imgCount+"张");
                    tvHolder.tv_num.setVisibility(View.VISIBLE);
                }else{
                    tvHolder.tv_num.setVisibility(View.GONE);
                }
                tvHolder.tv_taskname.setText(data.taskName);
                fillBackgroundTextColor(data.tagId, tvHolder.tv_tab);
                tvHolder.tv_tab.setText(data.tag);
                tvHolder.tv_teacher.setText(data.teacherName);

                // Placeholder and error use the same default drawable, so a recycled card does not
                // keep showing the previous record's image.
                Glide.with(mContext).load(data.imgUrl)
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
     * A null list is ignored and the previous data kept; otherwise the caller's own list becomes
     * the backing list and the whole view refreshes.
     */
    public void setDatas(@Nullable List<Object> data) {
        if (data != null) {
            mdatas = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live backing list, not a copy; edits made through it appear only after a notify
     * call.
     */
    public List<Object> getMdatas() {
        return mdatas;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rlContainer) {
            int position = (Integer) view.getTag();
            // Unlike binding, this cast has no instanceof check, so every entry that can be tapped
            // must be an OcrTaskRecordResp.Item.
            OcrTaskRecordResp.Item data = (OcrTaskRecordResp.Item) mdatas.get(position);
            startActivity(mContext, data.taskId);
        }
    }

    /**
     * Builds an explicit Intent to OcrTaskDetailActivity with the boxed taskId under the key
     * "taskId".
     */
    private void startActivity(Context context, @Nullable Long taskId) {
        Intent intent = new Intent(context, OcrTaskDetailActivity.class);
        intent.putExtra("taskId", taskId);
        context.startActivity(intent);
    }

    static class MagicItem extends RecyclerView.ViewHolder {
        RelativeLayout rlContainer;
        ImageView iv_bg;
        TextView tv_num;
        TextView tv_taskname, tv_teacher, tv_tab;

        public MagicItem(@NotNull View itemView) {
            super(itemView);
            rlContainer = itemView.findViewById(R.id.rlContainer);
            iv_bg = itemView.findViewById(R.id.iv_bg);
            tv_num = itemView.findViewById(R.id.tv_num);
            tv_taskname = itemView.findViewById(R.id.tv_taskname);
            tv_teacher = itemView.findViewById(R.id.tv_teacher);
            tv_tab = itemView.findViewById(R.id.tv_tab);
        }
    }

    private void fillBackgroundTextColor(int tagId, TextView textView) {
        // Tag ids 6, 7 and 8 each get their own background and text colour, and any other id falls
        // to the default style. Every branch sets both, so a recycled label never keeps an earlier
        // record's style.
        switch (tagId) {
            case 6:
                textView.setBackground(mContext.getResources().getDrawable(R.drawable.ocr_task_preview_tab_bg));
                textView.setTextColor(Color.parseColor("#6868C1"));
                break;
            case 7:
                textView.setBackground(mContext.getResources().getDrawable(R.drawable.ocr_task_homework_tab_bg));
                textView.setTextColor(Color.parseColor("#367BF6"));
                break;
            case 8:
                textView.setBackground(mContext.getResources().getDrawable(R.drawable.ocr_task_test_tab_bg));
                textView.setTextColor(Color.parseColor("#42B869"));
                break;
            default:
                textView.setBackground(mContext.getResources().getDrawable(R.drawable.ocr_task_default_tab_bg));
                textView.setTextColor(Color.parseColor("#878D99"));
        }
    }
}
