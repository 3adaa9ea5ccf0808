/*
 * RecyclerView adapter for a mixed list of two row kinds: knowledge points
 * (MMKnowledgeListResp.Item) and recommendation text (RecommendBean). getItemViewType picks the
 * row kind from each entry's runtime class, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the entry back and fills its views. The adapter is the click listener for
 * every knowledge row and passes the clicked item to MagicMirrorDetailHelper.INSTANCE. The whole
 * list is replaced through setDatas, which redraws every row.
 */
package com.lorvavik.jx.module.student.obser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.jx.module.student.obser.MagicMirrorDetailHelper;
import com.lorvavik.jx.module.student.obser.R;
import com.lorvavik.jx.module.student.obser.bean.MMKnowledgeListResp;

import java.util.ArrayList;
import java.util.List;

public class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    private final int ITEM_TYPE_RECOMMEND = 0;
    private final int ITEM_TYPE_KNOWLEDGE = 1;

    private Context mContext;
    private List<Object> mdatas;

    /**
     * Starts with an empty list, so getItemCount returns 0 until setDatas supplies rows.
     */
    public DetailAdapter(Context context){
        mContext = context;
        mdatas = new ArrayList<Object>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // viewType is the code getItemViewType returned for this position, so each case inflates
        // the layout that the binding step later expects.
        switch (viewType){
            case ITEM_TYPE_RECOMMEND:
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_magic_recommend, parent, false);
                vh = new RecommendItem(view);
                break;
            case ITEM_TYPE_KNOWLEDGE:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_magic_knowledges, parent, false);
                vh = new KItem(view);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof KItem){
            KItem kItem = (KItem)holder;
            // The cast matches because getItemViewType only gives the knowledge row kind to
            // entries that are MMKnowledgeListResp.Item.
            MMKnowledgeListResp.Item kData = (MMKnowledgeListResp.Item)mdatas.get(position);
            String subjectInitial = kData.subject_name.charAt(0) + "";

            kItem.tvKName.setText(kData.k_name);
            // The degree string is appended to a fixed label prefix; a null k_degree shows as the
            // text null.
            kItem.tvLevelContent.setText("掌握层级" + kData.k_degree);
            // The row opens its knowledge point through onClick, which reads the position tag.
            kItem.llContainer.setTag(position);
            // One listener serves every row, and the tag is set again on each bind so a recycled
            // holder reports its new position rather than the old one.
            kItem.llContainer.setOnClickListener(this);
        }
        if(holder instanceof RecommendItem){
            RecommendItem recommendItem = (RecommendItem)holder;
            RecommendBean recommendBean = (RecommendBean)mdatas.get(position);
            recommendItem.tvRecommend.setText("学习建议: " + recommendBean.recommend);

        }

    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Knowledge items are checked first; for example an Item entry gives 1 and a RecommendBean
        // entry gives 0.
        if(mdatas.get(position) instanceof MMKnowledgeListResp.Item){
            return ITEM_TYPE_KNOWLEDGE;
        }
        if(mdatas.get(position) instanceof RecommendBean){
            return ITEM_TYPE_RECOMMEND;
        }
        // An entry of any other class also gets the recommendation row kind.
        return ITEM_TYPE_RECOMMEND;
    }

    public static class RecommendBean{
        public String recommend;
    }

    static class RecommendItem extends RecyclerView.ViewHolder{
        TextView tvRecommend;
        public RecommendItem(@NonNull View itemView) {
            super(itemView);
            tvRecommend = itemView.findViewById(R.id.tvRecommend);
        }
    }

    static class KItem extends RecyclerView.ViewHolder{
        TextView tvKName;
        TextView tvLevelContent;
        LinearLayout llContainer;
        public KItem(@NonNull View itemView) {
            super(itemView);
            tvKName = itemView.findViewById(R.id.tvKName);
            tvLevelContent = itemView.findViewById(R.id.tvLevelContent);
            llContainer = itemView.findViewById(R.id.llMagicContainer);
        }
    }

    public void setDatas(List<Object> data){
        // A null list is ignored and the current rows stay; a non-null list is kept by reference,
        // so later edits to it show only after another notify call.
        if(data != null){
            mdatas = data;
            notifyDataSetChanged();
        }
    }

    public List<Object> getMdatas(){
        // Returns the live backing list, so a caller that edits it must notify the adapter itself.
        return mdatas;
    }

    @Override
    public void onClick(View v) {
        // Only the knowledge container gets this listener in onBindViewHolder, so the id check
        // passes only for knowledge rows.
        if(v.getId() == R.id.llMagicContainer){
            int pos = (Integer)v.getTag();
            MMKnowledgeListResp.Item kData = (MMKnowledgeListResp.Item)mdatas.get(pos);
            MagicMirrorDetailHelper.INSTANCE.onItemMirrorDetailClick(kData);
        }

    }
}
