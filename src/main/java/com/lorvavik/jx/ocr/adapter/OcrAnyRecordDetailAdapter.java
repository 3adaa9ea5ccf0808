/*
 * Shows an analysis result as a RecyclerView list that mixes knowledge entries and recommendation
 * entries in one backing list. The class of each entry decides its view type, the view type
 * decides which layout and holder are created, and binding casts the entry back to the same class.
 * setDatas swaps in the whole list and asks for a full refresh.
 */
package com.lorvavik.jx.ocr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.jx.ocr.R;
import com.lorvavik.jx.ocr.model.bean.OcrAnyAnalyseResultResp;

import java.util.ArrayList;
import java.util.List;

public class OcrAnyRecordDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Holds OcrAnyAnalyseResultResp.Item and RecommendBean objects in display order; entries of
     * any other class fall back to view type 0, the recommendation layout.
     */
    private List<Object> mdatas;

    public OcrAnyRecordDetailAdapter(Context mContext) {
        this.mContext = mContext;
        mdatas = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The two cases must match getItemViewType: 0 builds the recommendation holder and 1
        // builds the knowledge holder.
        switch (viewType) {
            case 0: {
                View view = LayoutInflater.from(mContext).inflate(R.layout.ocr_item_magic_recommend, parent, false);
                return new RecommendItem(view);
            }
            case 1: {
                View view = LayoutInflater.from(mContext).inflate(R.layout.ocr_item_magic_knowledges_old, parent, false);
                return new KItem(view);
            }
        }
        return null;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof KItem){
            KItem knowledgeItem = (KItem) holder;
            OcrAnyAnalyseResultResp.Item item = (OcrAnyAnalyseResultResp.Item) mdatas.get(position);
            knowledgeItem.tvKName.setText(item.kName);
            // The degree is appended to a fixed label by string concatenation, so a null kDegree
            // shows as the text "null".
            knowledgeItem.tvLevelContent.setText("掌握层级"+item.kDegree);
        }

        if(holder instanceof RecommendItem){
            RecommendItem recommendItem = (RecommendItem) holder;
            RecommendBean recommendBean = (RecommendBean) mdatas.get(position);
            recommendItem.tvRecommend.setText("学习建议: "+recommendBean.recommend);

        }
    }


    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a list of [Item, Item, RecommendBean] gives view types 1, 1, 0, so two
        // knowledge rows are followed by one recommendation row.
        if(mdatas.get(position) instanceof OcrAnyAnalyseResultResp.Item){
            return 1;
        }else if(mdatas.get(position) instanceof RecommendBean){
            return 0;
        }

        return 0;
    }


    /**
     * 设置数据源
     */
    public void setDatas(List<Object> datas) {
        // A null argument is ignored and the current list stays on screen; otherwise the caller's
        // list is kept by reference, not copied, so later edits to it show after the next notify.
        if (null != datas) {
            this.mdatas = datas;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live backing list, so changes made to it also need a notify call before they
     * appear.
     */
    public List<Object> getMdatas() {
        return mdatas;
    }

    static class KItem extends RecyclerView.ViewHolder {
        TextView tvKName;
        TextView tvLevelContent;

        public KItem(View itemView) {
            super(itemView);
            tvKName = itemView.findViewById(R.id.tvKName);
            tvLevelContent = itemView.findViewById(R.id.tvLevelContent);
        }
    }

    public static class RecommendBean{
        public String recommend;
    }

    static class RecommendItem extends RecyclerView.ViewHolder {
        TextView tvRecommend;

        public RecommendItem(View itemView) {
            super(itemView);
            tvRecommend = itemView.findViewById(R.id.tvRecommend);
        }
    }


}
