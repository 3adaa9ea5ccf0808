/*
 * Lists knowledge entries, each row showing an item's kName and kDegreeName, optionally followed
 * by one tip row. When showTip is set, getItemCount adds one slot past the data, getItemViewType
 * maps that slot and any non-Item entry to type 0 and Item entries to type 1, and
 * onCreateViewHolder inflates the tip or item layout to match. Binding fills only item rows; the
 * tip layout is shown as inflated.
 */
package com.lorvavik.jx.ocr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.jx.ocr.R;
import com.lorvavik.jx.ocr.model.bean.OcrJkAnalyseResultResp;

import java.util.ArrayList;
import java.util.List;

public class OcrJkRecordDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Object> mdatas;
    private Context mContext;
    /**
     * Fixed at construction, so the extra tip row cannot be switched on or off later.
     */
    private final boolean showTip;

    public OcrJkRecordDetailAdapter(Context context, boolean showTip) {
        mContext = context;
        this.showTip = showTip;
        mdatas = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                final View kView = LayoutInflater.from(mContext).inflate(R.layout.ocr_item_magic_knowledges, parent, false);
                return new KItem(kView);
            case 0:
                final View tipView = LayoutInflater.from(mContext).inflate(R.layout.ocr_item_magic_knowledges_tip, parent, false);
                return new RecyclerView.ViewHolder(tipView) {
                };
        }
        // Never reached, because getItemViewType returns only 0 or 1.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof KItem) {
            KItem item = (KItem) holder;
            OcrJkAnalyseResultResp.Item kItem = (OcrJkAnalyseResultResp.Item) mdatas.get(position);
            item.tvKName.setText(kItem.kName);
            item.tvLevelContent.setText(kItem.kDegreeName);
        }
    }

    @Override
    public int getItemCount() {
        return showTip ? (mdatas.size() + 1) : mdatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With three items and showTip, getItemCount is 4 and position 3 equals mdatas.size(), so
        // it becomes the tip row.
        if (showTip && (mdatas == null || position == mdatas.size())) {
            return 0;
        }
        return mdatas.get(position) instanceof OcrJkAnalyseResultResp.Item ? 1 : 0;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so clear() also empties that list; a null
     * argument is ignored.
     */
    public void setDatas(List<Object> datas) {
        if (datas != null) {
            this.mdatas = datas;
            notifyDataSetChanged();
        }
    }

    public List<Object> getMdatas() {
        return mdatas;
    }

    public void clear() {
        mdatas.clear();
        notifyDataSetChanged();
    }

    static class KItem extends RecyclerView.ViewHolder {
        TextView tvKName, tvLevelContent;

        public KItem(View itemView) {
            super(itemView);
            tvKName = itemView.findViewById(R.id.tvKName);
            tvLevelContent = itemView.findViewById(R.id.tvLevelContent);
        }
    }
}
