/*
 * Shows a RecyclerView of photo rows, each with up to three square thumbnails, an analysis-status
 * badge on each thumbnail and an optional time heading, plus error and loading footer rows.
 * setDatas takes a map of bean lists, MagicPhotoDataHandle.getViewListData flattens it into
 * mdatas, and the whole list is redrawn. getItemViewType turns each element's class into view type
 * 0, 1 or 2, and onCreateViewHolder inflates the matching layout. Binding sizes the cells from the
 * screen width, then fills them. The adapter is also the click listener: it reads a Long task id
 * from the tapped cell's tag and opens the detail screen.
 */
package com.lorvavik.jx.module.student.obser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvavik.jx.lib.baseutil.U;
import com.lorvavik.jx.lib.widget.recyclerView.CommonErrorFooterItemBean;
import com.lorvavik.jx.lib.widget.recyclerView.CommonLoadingFooterItemBean;
import com.lorvavik.jx.module.student.obser.R;
import com.lorvavik.jx.module.student.obser.analyse.MagicAnalysisDetailActivity;
import com.lorvavik.jx.module.student.obser.bean.LearningAnalysisListResp;
import com.lorvavik.jx.module.student.obser.bean.item.LearningAnalysisListBean;
import com.lorvavik.jx.module.student.obser.helper.MagicPhotoDataHandle;
import com.lorvavik.jx.module.student.obser.util.LearningAnalysisUtilKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnalysisAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

    private Context mContext;
    /**
     * Flattened row and footer beans, one per adapter position; setDatas replaces the list as a
     * whole.
     */
    private List<Object> mdatas;

    public AnalysisAdapter(Context context) {
        mContext = context;
        mdatas = new ArrayList<>();
        datasMap = new HashMap<>();
    }

    /**
     * Grouped input as last passed to setDatas; only read by the flattening helper and returned by
     * getMdatas.
     */
    private HashMap<String, ArrayList<LearningAnalysisListBean>> datasMap;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // These cases must stay in step with getItemViewType: 0 is a photo row, 1 the error
        // footer, 2 the loading footer.
        switch (viewType) {
            case 0:
                return new MagicItem(LayoutInflater.from(mContext).inflate(R.layout.obser_item_magicphoto, parent, false));
            case 1:
                return new ErrorHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_list_error, parent, false));
            case 2:
                return new LoadingItem(LayoutInflater.from(mContext).inflate(R.layout.layout_list_loading, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Footer holders have static layouts, so only photo rows are bound.
        if(viewHolder instanceof MagicItem){

            MagicItem magicItem = (MagicItem)viewHolder;

            if(mdatas.get(position) instanceof LearningAnalysisListBean){
                LearningAnalysisListBean item = (LearningAnalysisListBean)mdatas.get(position);
                // Sizes and margins are applied on every bind because the cell width is worked out
                // from the screen width at runtime, not fixed in the layout.
                setLayoutParams(viewHolder);
                String thisYear = LearningAnalysisUtilKt.getThisYear();
                // The first five characters of timeText are compared with getThisYear(); on a
                // match only the text from index 5 on is shown, otherwise the full text. timeText
                // must be at least five characters long, or substring throws.
                String timeYear = item.timeText.substring(0, 5);
                // Only rows marked isShowTime get a heading; other rows set it to GONE so a
                // recycled holder does not keep an old heading.
                if(item.isShowTime){
                    if(timeYear.equals(thisYear)){
                        magicItem.tv_time.setText(item.timeText.substring(5));
                    }else{
                        magicItem.tv_time.setText(item.timeText);
                    }
                    magicItem.tv_time.setVisibility(View.VISIBLE);
                }else{
                    magicItem.tv_time.setVisibility(View.GONE);
                }

                fillMagicItem(magicItem, item.list, position);

            }
        }



    }

    /**
     * Changes the layout params the inflated views already hold. The casts to MarginLayoutParams
     * need parent layouts that supply margin params.
     */
    private void setLayoutParams(RecyclerView.ViewHolder viewHolder) {
        MagicItem magicItem = (MagicItem)viewHolder;
        ViewGroup.MarginLayoutParams lp_time = (ViewGroup.MarginLayoutParams)magicItem.tv_time.getLayoutParams();
        lp_time.leftMargin = U.dp2px(15);
        lp_time.topMargin = U.dp2px(24);
        magicItem.tv_time.setLayoutParams(lp_time);

        ViewGroup.MarginLayoutParams lp_ll = (ViewGroup.MarginLayoutParams) magicItem.ll.getLayoutParams();
        lp_ll.leftMargin = U.dp2px(15);
        lp_ll.rightMargin = U.dp2px(15);
        lp_ll.topMargin = U.dp2px(9);
        magicItem.ll.setLayoutParams(lp_ll);

        // The 50 matches the values set here: the ll's 15 left plus 15 right, and the 10 left
        // margins of rl1 and rl2. If getPhoneScreenWidth() returns 1080 and U.dp2px(50) returns
        // 150, each cell is (1080 - 150) / 3 = 310 pixels square. Integer division drops any
        // remainder.
        int mWidth = (U.getPhoneScreenWidth() - U.dp2px(50)) / 3;

        ViewGroup.LayoutParams lp_rl0 = magicItem.rl0.getLayoutParams();
        lp_rl0.width = mWidth;
        lp_rl0.height = mWidth;
        magicItem.rl0.setLayoutParams(lp_rl0);


        ViewGroup.LayoutParams lp_rl1 = magicItem.rl1.getLayoutParams();
        lp_rl1.width = mWidth;
        lp_rl1.height = mWidth;
        magicItem.rl1.setLayoutParams(lp_rl1);

        // getLayoutParams returns the params object that was just set, so this adds rl1's left gap
        // without undoing the width and height.
        ViewGroup.MarginLayoutParams lp_rl1_m = (ViewGroup.MarginLayoutParams) magicItem.rl1.getLayoutParams();
        lp_rl1_m.leftMargin = U.dp2px(10);
        magicItem.rl1.setLayoutParams(lp_rl1_m);

        ViewGroup.LayoutParams lp_rl2 = magicItem.rl2.getLayoutParams();
        lp_rl2.width = mWidth;
        lp_rl2.height = mWidth;
        magicItem.rl2.setLayoutParams(lp_rl2);


        ViewGroup.MarginLayoutParams lp_rl2_m = (ViewGroup.MarginLayoutParams) magicItem.rl2.getLayoutParams();
        lp_rl2_m.leftMargin = U.dp2px(10);
        magicItem.rl2.setLayoutParams(lp_rl2_m);

    }

    /**
     * Branches on how many photos the row holds, 1 to 3, and shows that many cells; unused cells
     * are set to GONE. In each shown cell, status 0 shows the analysing icon, 2 the failed icon,
     * and 1 hides the badge with INVISIBLE so the cell keeps its layout. rl0 is never hidden.
     */
    private void fillMagicItem(MagicItem magicItem, List<LearningAnalysisListResp.Item> list, int position) {
        int size = list.size();
        if(size==3){
            magicItem.rl0.setOnClickListener(this);
            magicItem.rl1.setOnClickListener(this);
            magicItem.rl2.setOnClickListener(this);
            // onClick casts these tags to Long, so task_id must box to Long.
            magicItem.rl0.setTag(list.get(0).task_id);
            magicItem.rl1.setTag(list.get(1).task_id);
            magicItem.rl2.setTag(list.get(2).task_id);
            magicItem.rl1.setVisibility(View.VISIBLE);
            magicItem.rl2.setVisibility(View.VISIBLE);

            LearningAnalysisListResp.Item item0 = list.get(0);
            if(item0.analyse_status_id == 1){
                magicItem.ivState0.setVisibility(View.INVISIBLE);
            }
            if(item0.analyse_status_id == 0){
                magicItem.ivState0.setVisibility(View.VISIBLE);
                magicItem.ivState0.setImageResource(R.drawable.icon_status_anasying);
            }
            if(item0.analyse_status_id == 2){
                magicItem.ivState0.setVisibility(View.VISIBLE);
                magicItem.ivState0.setImageResource(R.drawable.icon_status_failed);
            }
            // Glide shows the default image while loading and keeps it if the load fails.
            Glide.with(mContext).load(item0.image_url)
                    .placeholder(R.drawable.obser_image_default)
                    .error(R.drawable.obser_image_default)
                    .into(magicItem.ivMagic0);
            LearningAnalysisListResp.Item item1 = list.get(1);
            if(item1.analyse_status_id == 1){
                magicItem.ivState1.setVisibility(View.INVISIBLE);
            }
            if(item1.analyse_status_id == 0){
                magicItem.ivState1.setVisibility(View.VISIBLE);
                magicItem.ivState1.setImageResource(R.drawable.icon_status_anasying);
            }
            if(item1.analyse_status_id == 2){
                magicItem.ivState1.setVisibility(View.VISIBLE);
                magicItem.ivState1.setImageResource(R.drawable.icon_status_failed);
            }
            Glide.with(mContext).load(item1.image_url)
                    .placeholder(R.drawable.obser_image_default)
                    .error(R.drawable.obser_image_default)
                    .into(magicItem.ivMagic1);
            LearningAnalysisListResp.Item item2 = list.get(2);
            if(item2.analyse_status_id == 1){
                magicItem.ivState2.setVisibility(View.INVISIBLE);
            }
            if(item2.analyse_status_id == 0){
                magicItem.ivState2.setVisibility(View.VISIBLE);
                magicItem.ivState2.setImageResource(R.drawable.icon_status_anasying);
            }
            if(item2.analyse_status_id == 2){
                magicItem.ivState2.setVisibility(View.VISIBLE);
                magicItem.ivState2.setImageResource(R.drawable.icon_status_failed);
            }
            Glide.with(mContext).load(item2.image_url)
                    .placeholder(R.drawable.obser_image_default)
                    .error(R.drawable.obser_image_default)
                    .into(magicItem.ivMagic2);
        }else if(size==2) {
            // Two photos: rl2 is hidden. Its old listener and tag can remain, but the view cannot
            // be tapped while GONE.
            magicItem.rl0.setOnClickListener(this);
            magicItem.rl1.setOnClickListener(this);
            magicItem.rl0.setTag(list.get(0).task_id);
            magicItem.rl1.setTag(list.get(1).task_id);
            magicItem.rl1.setVisibility(View.VISIBLE);
            magicItem.rl2.setVisibility(View.GONE);

            LearningAnalysisListResp.Item item0 = list.get(0);
            if(item0.analyse_status_id == 1){
                magicItem.ivState0.setVisibility(View.INVISIBLE);
            }
            if(item0.analyse_status_id == 0){
                magicItem.ivState0.setVisibility(View.VISIBLE);
                magicItem.ivState0.setImageResource(R.drawable.icon_status_anasying);
            }
            if(item0.analyse_status_id == 2){
                magicItem.ivState0.setVisibility(View.VISIBLE);
                magicItem.ivState0.setImageResource(R.drawable.icon_status_failed);
            }
            Glide.with(mContext).load(item0.image_url)
                    .placeholder(R.drawable.obser_image_default)
                    .error(R.drawable.obser_image_default)
                    .into(magicItem.ivMagic0);
            LearningAnalysisListResp.Item item1 = list.get(1);
            if(item1.analyse_status_id == 1){
                magicItem.ivState1.setVisibility(View.INVISIBLE);
            }
            if(item1.analyse_status_id == 0){
                magicItem.ivState1.setVisibility(View.VISIBLE);
                magicItem.ivState1.setImageResource(R.drawable.icon_status_anasying);
            }
            if(item1.analyse_status_id == 2){
                magicItem.ivState1.setVisibility(View.VISIBLE);
                magicItem.ivState1.setImageResource(R.drawable.icon_status_failed);
            }
            Glide.with(mContext).load(item1.image_url)
                    .placeholder(R.drawable.obser_image_default)
                    .error(R.drawable.obser_image_default)
                    .into(magicItem.ivMagic1);
        }else if(size==1){
            // One photo: only rl0 gets a listener and tag, and both other cells are hidden.
            magicItem.rl0.setOnClickListener(this);
            magicItem.rl0.setTag(list.get(0).task_id);
            magicItem.rl1.setVisibility(View.GONE);
            magicItem.rl2.setVisibility(View.GONE);
            LearningAnalysisListResp.Item item0 = list.get(0);
            if(item0.analyse_status_id == 1){
                magicItem.ivState0.setVisibility(View.INVISIBLE);
            }
            if(item0.analyse_status_id == 0){
                magicItem.ivState0.setVisibility(View.VISIBLE);
                magicItem.ivState0.setImageResource(R.drawable.icon_status_anasying);
            }
            if(item0.analyse_status_id == 2){
                magicItem.ivState0.setVisibility(View.VISIBLE);
                magicItem.ivState0.setImageResource(R.drawable.icon_status_failed);
            }
            Glide.with(mContext).load(item0.image_url)
                    .placeholder(R.drawable.obser_image_default)
                    .error(R.drawable.obser_image_default)
                    .into(magicItem.ivMagic0);
        }
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any unrecognised element falls back to type 0. It then gets a photo holder, but
        // onBindViewHolder fills only LearningAnalysisListBean rows.
        if (mdatas.get(position) instanceof LearningAnalysisListBean) {
            return 0;
        } else if (mdatas.get(position) instanceof CommonErrorFooterItemBean) {
            return 1;
        } else if (mdatas.get(position) instanceof CommonLoadingFooterItemBean) {
            return 2;
        }
        return 0;
    }


    /**
     * A null map is ignored and the current rows stay. Otherwise the flat list is rebuilt from the
     * map and every row is redrawn.
     */
    public void setDatas(HashMap<String, ArrayList<LearningAnalysisListBean>> mdatas) {
        if (mdatas != null) {
            this.datasMap = mdatas;

            this.mdatas = MagicPhotoDataHandle.INSTANCE.getViewListData(this.datasMap);//根据获取的数据，整合成adapter需要的布局数据


            notifyDataSetChanged();

        }
    }

    /**
     * Returns the grouped map, not the flattened list the adapter displays.
     */
    public HashMap<String, ArrayList<LearningAnalysisListBean>> getMdatas() {
        return datasMap;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl0) {
            Long tag = (Long) v.getTag();
            MagicAnalysisDetailActivity.Companion.launcherWithId(mContext,tag);
        } else if (id == R.id.rl1) {
            Long tag1 = (Long) v.getTag();
            MagicAnalysisDetailActivity.Companion.launcherWithId(mContext,tag1);
        } else if (id == R.id.rl2) {
            Long tag2 = (Long) v.getTag();
            MagicAnalysisDetailActivity.Companion.launcherWithId(mContext,tag2);
        }
    }

    /**
     * Holds the views of one photo row: the time heading, the row container and three cell slots,
     * each with a container, a photo and a status badge.
     */
    static class MagicItem extends RecyclerView.ViewHolder{

        TextView tv_time;

        LinearLayout ll;

        RelativeLayout rl0;
        ImageView ivMagic0;
        ImageView ivState0;

        RelativeLayout rl1;
        ImageView ivMagic1;
        ImageView ivState1;

        RelativeLayout rl2;
        ImageView ivMagic2;
        ImageView ivState2;

        public MagicItem(@NonNull View itemView) {
            super(itemView);
            tv_time = itemView.findViewById(R.id.tv_time);
            ll = itemView.findViewById(R.id.ll);
            rl0 = itemView.findViewById(R.id.rl0);
            ivMagic0 = itemView.findViewById(R.id.ivMagic0);
            ivState0 = itemView.findViewById(R.id.ivState0);
            rl1 = itemView.findViewById(R.id.rl1);
            ivMagic1 = itemView.findViewById(R.id.ivMagic1);
            ivState1 = itemView.findViewById(R.id.ivState1);
            rl2 = itemView.findViewById(R.id.rl2);
            ivMagic2 = itemView.findViewById(R.id.ivMagic2);
            ivState2 = itemView.findViewById(R.id.ivState2);

        }
    }

    /**
     * Error footer; it is inflated but needs no binding.
     */
    static class ErrorHolder extends RecyclerView.ViewHolder {

        public ErrorHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Loading footer; like ErrorHolder, it is never bound.
     */
    static class LoadingItem extends RecyclerView.ViewHolder {

        public LoadingItem(@NonNull View itemView) {
            super(itemView);
        }
    }
}
