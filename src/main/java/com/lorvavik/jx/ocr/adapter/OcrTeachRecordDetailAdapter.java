/*
 * Lists knowledge analysis results, one row per entry showing its name and degree. getItemViewType
 * maps each OcrTeachAnalyseResultResp.Item to view type 1. onCreateViewHolder inflates a KItem row
 * for that type, and onBindViewHolder fills it. setDatas and clear replace or empty the list and
 * refresh the view.
 */
package com.lorvavik.jx.ocr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.jx.ocr.R;
import com.lorvavik.jx.ocr.model.bean.OcrTeachAnalyseResultResp;

import java.util.ArrayList;
import java.util.List;

public class OcrTeachRecordDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<Object> mdatas;

    public OcrTeachRecordDetailAdapter(Context context) {
        this.mContext = context;
        mdatas = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Only type 1 yields a holder and any other type leaves this null, so every entry in the
        // list must be an OcrTeachAnalyseResultResp.Item.
        RecyclerView.ViewHolder tvHolder = null;
        switch (i) {
            case 1:
                View addResource = LayoutInflater.from(mContext).inflate(R.layout.ocr_item_magic_knowledges, viewGroup, false);
                tvHolder = new KItem(addResource);
                break;
        }

        return tvHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof KItem) {
            OcrTeachRecordDetailAdapter.KItem kItem = (OcrTeachRecordDetailAdapter.KItem) viewHolder;
            OcrTeachAnalyseResultResp.Item item = (OcrTeachAnalyseResultResp.Item) mdatas.get(i);
            kItem.tvKName.setText(item.kName);
            kItem.tvLevelContent.setText(item.kDegreeName);
        }

    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Entries of any other class report type 0, for which onCreateViewHolder inflates no
        // layout.
        if (mdatas.get(position) instanceof OcrTeachAnalyseResultResp.Item) {
            return 1;
        }
        return 0;
    }

    /**
     * Null is ignored; any other list is kept by reference, not copied, and the view refreshes.
     */
    public void setDatas(@Nullable List<Object> data) {

        if (data != null) {
            mdatas = data;
            notifyDataSetChanged();
        }
    }

    public List<Object> getMdatas() {
        return mdatas;
    }

    public void clear() {
        // Empties the backing list in place; after setDatas that is the caller's own list, which
        // is cleared as well.
        mdatas.clear();
        notifyDataSetChanged();
    }

    static class KItem extends RecyclerView.ViewHolder {
        TextView tvKName;
        TextView tvLevelContent;

        public KItem(@NonNull View itemView) {
            super(itemView);
            tvKName = itemView.findViewById(R.id.tvKName);
            tvLevelContent = itemView.findViewById(R.id.tvLevelContent);

        }
    }
}
