/*
 * Lists task records as cards showing a cover image, an image count, the task name, a tag and the
 * teacher, with error and loading footers picked by each element's class. setDatas uses the
 * caller's mixed list as it is, without copying it, and redraws. Each card stores its adapter
 * position in its container's tag. The adapter is also the click listener: onClick reads that
 * position back, looks up the item and opens the detail screen with its taskId.
 */
package com.lorvavik.jx.module.student.obser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvavik.jx.lib.widget.recyclerView.CommonErrorFooterItemBean;
import com.lorvavik.jx.lib.widget.recyclerView.CommonLoadingFooterItemBean;
import com.lorvavik.jx.module.student.obser.R;
import com.lorvavik.jx.module.student.obser.analyse.MagicTaskRecordDetailActivity;
import com.lorvavik.jx.module.student.obser.bean.MagicTaskRecordListResp;

import java.util.ArrayList;
import java.util.List;

public class MagicTaskRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    private Context mContext;
    /**
     * The same list object the caller passed to setDatas, so getMdatas hands back that object.
     */
    private List<Object> mdatas;

    public MagicTaskRecordAdapter(Context context) {
        mContext = context;
        mdatas = new ArrayList<>();

    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Must stay in step with getItemViewType: 0 is a record card, 1 the error footer, 2 the
        // loading footer.
        switch (viewType) {
            case 0:
                return new MagicItem(LayoutInflater.from(mContext).inflate(R.layout.magic_taskrecord_item, parent, false));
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
        if(viewHolder instanceof MagicItem){
            MagicItem magicItem = (MagicItem)viewHolder;
            // The tag and listener are set before the type check. The stored position is what
            // onClick later uses as an index into mdatas.
            magicItem.rlContainer.setTag(position);
            magicItem.rlContainer.setOnClickListener(this);
            if(mdatas.get(position) instanceof MagicTaskRecordListResp.Item){
                MagicTaskRecordListResp.Item item = (MagicTaskRecordListResp.Item)mdatas.get(position);
                // The count shows only when there is more than one image: an imgCount of 3 shows
                // "3张", while 0 or 1 hides the label.
                if(item.imgCount > 1){
                    magicItem.tv_num.setText(item.imgCount + "张");
                    magicItem.tv_num.setVisibility(View.VISIBLE);
                }else{
                    magicItem.tv_num.setVisibility(View.GONE);
                }

                magicItem.tv_taskname.setText(item.taskName);
                magicItem.tv_tab.setText(item.tag);
                magicItem.tv_teacher.setText(item.teacherName);
                // Glide shows the default image while loading and on failure.
                Glide.with(mContext).load(item.imgUrl)
                        .placeholder(R.drawable.obser_image_default)
                        .error(R.drawable.obser_image_default)
                        .into(magicItem.iv_bg);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Unrecognised elements fall back to type 0 and get a card holder, but that card stays
        // unfilled.
        if (mdatas.get(position) instanceof MagicTaskRecordListResp.Item) {
            return 0;
        } else if (mdatas.get(position) instanceof CommonErrorFooterItemBean) {
            return 1;
        } else if (mdatas.get(position) instanceof CommonLoadingFooterItemBean) {
            return 2;
        }
        return 0;
    }

    /**
     * A null list is ignored. Otherwise the caller's list is used directly and every row is
     * redrawn.
     */
    public void setDatas(List<Object> mdatas) {
        if (mdatas != null) {
            this.mdatas = mdatas;
            notifyDataSetChanged();
        }
    }

    public List<Object> getMdatas() {
        return mdatas;
    }

    /**
     * Casts the element at the tagged position to MagicTaskRecordListResp.Item, so this works only
     * while that position still holds a record.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlContainer) {
            int position = (int) v.getTag();
            MagicTaskRecordListResp.Item item = (MagicTaskRecordListResp.Item)mdatas.get(position);
            MagicTaskRecordDetailActivity.Companion.launcherWithId(mContext,item.taskId);
        }
    }
    /**
     * Holds the views of one record card; rlContainer is the tappable area onClick checks for.
     */
    static class MagicItem extends RecyclerView.ViewHolder{

        RelativeLayout rlContainer;

        //背景图
        ImageView iv_bg;
        //图片数量
        TextView tv_num;
        //作业名称
        TextView tv_taskname;
        //老师名称
        TextView tv_teacher;
        //作业标签名称
        TextView tv_tab;
        public MagicItem(@NonNull View itemView) {
            super(itemView);
            rlContainer = itemView.findViewById(R.id.rlContainer);
            iv_bg = itemView.findViewById(R.id.iv_bg);
            tv_num = itemView.findViewById(R.id.tv_num);

            tv_taskname = itemView.findViewById(R.id.tv_taskname);
            tv_teacher = itemView.findViewById(R.id.tv_teacher);
            tv_tab = itemView.findViewById(R.id.tv_tab);

        }
    }

    /**
     * Footer holders for error and loading rows have fixed layouts and are never bound.
     */
    static class ErrorHolder extends RecyclerView.ViewHolder {

        public ErrorHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    static class LoadingItem extends RecyclerView.ViewHolder {

        public LoadingItem(@NonNull View itemView) {
            super(itemView);
        }
    }
}
