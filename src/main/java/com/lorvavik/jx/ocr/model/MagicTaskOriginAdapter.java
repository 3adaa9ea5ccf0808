/*
 * Shows source tasks in a RecyclerView and lets the user pick one once the server confirms that it
 * is still usable. setDatas supplies the InfoItem rows, and onBindViewHolder draws them with a
 * hint on the first row, an optional time label and a selected or unselected background. Tapping a
 * row's container starts a status request by task id while a loading dialog is shown. The reply
 * sets mtaskId and mtaskNmae, marks or clears the selection, and reports usability to the
 * listener. Callers then read the chosen task through getTaskId and getTaskName.
 */
package com.lorvavik.jx.ocr.model;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.jx.lib.widget.OkayToastKt;
import com.lorvavik.jx.lib.widget.dialog.OKLoadingDialog;
import com.lorvavik.jx.lib.widget.recyclerView.CommonErrorFooterItemBean;
import com.lorvavik.jx.lib.widget.recyclerView.CommonLoadingFooterItemBean;
import com.lorvavik.jx.ocr.R;
import com.lorvavik.jx.ocr.model.bean.MagicTaskStatusResp;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class MagicTaskOriginAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    /**
     * Each entry must be an InfoItem, because onClick and setDatasAndRefreshUI cast entries to
     * that type.
     */
    private List<Object> mdatas;
    private OnItemOnSelectedEffectiven mItemOnSelectedEffectiven;
    /**
     * Name and id of the last task the server reported as usable; they are reset to empty and 0
     * when a tapped task is unusable and left unchanged when the request fails.
     */
    private String mtaskNmae = "";
    private Long mtaskId = 0L;
    private OKLoadingDialog mOkLoadingDialog;


    public MagicTaskOriginAdapter(Context context) {
        this.mContext = context;
        mdatas = new ArrayList<>();
        // The context is cast to Activity for the loading dialog, so the adapter must be built
        // with an Activity context.
        mOkLoadingDialog = new OKLoadingDialog((Activity) mContext);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only view type 0 builds a holder here, by inflating the task row layout.
        switch (viewType) {
            case 0: {
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.magic_taskorigin_item, parent, false);
                return new MagicItem(itemView);
              }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
         if (holder instanceof MagicItem){
           MagicItem magicItem  = (MagicItem)holder;
            // Only the first row shows the hint; the else branch resets recycled holders so the
            // hint does not carry over to other rows.
            if(position == 0){
                magicItem.tv_hint.setVisibility(View.VISIBLE);
            }else{
                magicItem.tv_hint.setVisibility(View.GONE);
            }

            // The position is stored as the tag so onClick can find this row's data.
            magicItem.rlContainer.setTag(position);
            magicItem.rlContainer.setOnClickListener(this);

            if(mdatas.get(position) instanceof MagicTaskOiriginListResp.InfoItem){
                MagicTaskOiriginListResp.InfoItem infoItem = (MagicTaskOiriginListResp.InfoItem) mdatas.get(position);
                 if(infoItem.isShowTime){
                     magicItem.tv_time.setVisibility(View.VISIBLE);
                     magicItem.tv_time.setText(infoItem.tv_time);
                 }else{
                     magicItem.tv_time.setVisibility(View.GONE);
                 }
                 // The background follows isSelected, which setDatasAndRefreshUI keeps true on at
                 // most one row.
                 if(infoItem.isSelected){
                     magicItem.rlContainer.setBackgroundResource(R.drawable.task_origin_bg_selected);
                 }else{
                     magicItem.rlContainer.setBackgroundResource(R.drawable.task_origin_bg_unselected);
                 }
                 magicItem.tv_taskname.setText(infoItem.taskName);
                 magicItem.tv_des.setText("习题"+infoItem.questionCount);
                 // Publish and end times are both formatted by MagicTaskOriginDataHandle together
                 // with the row's sevisceTime value.
                 magicItem.tv_publishtime.setText("发布时间："+MagicTaskOriginDataHandle.INSTANCE.getTextView(infoItem.publishTime,infoItem.sevisceTime));
                 if(infoItem.endTime != null){
                     magicItem.tv_aborttime.setVisibility(View.VISIBLE);
                     magicItem.tv_aborttime.setText("截止时间："+MagicTaskOriginDataHandle.INSTANCE.getTextView(infoItem.endTime, infoItem.sevisceTime));
                 }else{
                     magicItem.tv_aborttime.setVisibility(View.GONE);
                 }
                 magicItem.tv_tab.setText(infoItem.taskTypeName);
             }
          }
        }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Maps row classes to view types 0, 1 and 2; any other object falls back to 0.
        if (mdatas.get(position) instanceof MagicTaskOiriginListResp.InfoItem) {
            return 0;
        } else if (mdatas.get(position) instanceof CommonErrorFooterItemBean) {
            return 1;
        } else if (mdatas.get(position) instanceof CommonLoadingFooterItemBean) {
            return 2;
        }
        return 0;
    }

    public void setDatas(List<Object> datas) {
        // A null list is ignored and the current rows stay.
        if (datas != null) {
            // The caller's list is kept by reference, and getMdatas returns this same list, so
            // edits made through either reference change the shown rows after the next notify
            // call.
            mdatas = datas;
            notifyDataSetChanged();
        }
    }

    public List<Object> getMdatas() {
        return mdatas;
    }


    public String getTaskName(){
            return mtaskNmae;
    }

    public Long getTaskId(){
          return mtaskId;
    }


    @Override
    public void onClick(View v) {
        // Only taps on the row container react; the tag set in onBindViewHolder gives the row
        // position.
        if(v.getId() == R.id.rlContainer){
            final int position = ((int) v.getTag());
            handleMagictaskStatus((MagicTaskOiriginListResp.InfoItem) mdatas.get(position));
        }
    }

    private void handleMagictaskStatus(MagicTaskOiriginListResp.InfoItem modelItem) {
        // The dialog is shown before the request and dismissed first thing in the callback,
        // whatever the result code.
        mOkLoadingDialog.show(false);
        MagicTaskOriginHttp.INSTANCE.fetchMagicTaskStatusById(modelItem.taskId, modelItem.taskName,new Function3<Integer, String, MagicTaskStatusResp.Data, Unit>() {
            @Override
            public Unit invoke(Integer code, String msg, MagicTaskStatusResp.Data data) {
                mOkLoadingDialog.dismiss();
                // Any code other than 0 only shows the server message and leaves the selection and
                // the stored task as they were.
                if(code == 0){
                   // Status 0 means usable; the stored id and name come from the reply, not from
                   // the tapped row.
                   if(data.taskStatus == 0){
                       mtaskId = data.taskId; //可用
                       mtaskNmae = data.taskName;
                       if(mItemOnSelectedEffectiven != null){
                           mItemOnSelectedEffectiven.taskEffectiven(true);
                       }
                       setDatasAndRefreshUI(modelItem,true);
                   }else{
                       mtaskId = 0L; //不可用
                       mtaskNmae = "";
                       if(mItemOnSelectedEffectiven != null){
                           mItemOnSelectedEffectiven.taskEffectiven(false);
                       }
                       setDatasAndRefreshUI(modelItem,false);
                       OkayToastKt.toast("该任务已全部分析完成，请选择其他任务");
                   }
                }else{
                    OkayToastKt.toast(msg);
                }
                return null;
            }
        });
    }

    /**
     * Walks all rows: the tapped row gets isSelected set to flag and every other row is cleared,
     * then the whole list is rebound. InfoItem does not override equals, so the tapped row is
     * matched by identity. Example: rows A, B and C with B selected; a usable C leaves only C
     * selected, and an unusable C leaves none selected.
     */
    private void setDatasAndRefreshUI(MagicTaskOiriginListResp.InfoItem modelItem,Boolean flag) {
        for(int i = 0;i<mdatas.size();i++){
            MagicTaskOiriginListResp.InfoItem infoItem = (MagicTaskOiriginListResp.InfoItem) mdatas.get(i);
            if(modelItem.equals(infoItem)){
                modelItem.isSelected = flag;
            }else{
                infoItem.isSelected = false;
            }
        }
        this.notifyDataSetChanged();
      }

    /**
     * If no listener is set, the usability callbacks are skipped.
     */
    public void setOnItemOnSelectedEffectivenListener(OnItemOnSelectedEffectiven l) {
        this.mItemOnSelectedEffectiven = l;
    }

    /**
     * 任务的可用状态
     */
    public interface OnItemOnSelectedEffectiven {
        public void taskEffectiven(boolean flag);
    }

    /**
     * Looks up the row views once when the holder is created, so binding only sets their values.
     */
    static class MagicItem extends RecyclerView.ViewHolder{
        TextView tv_hint;
        TextView tv_time;
        RelativeLayout rlContainer;
        TextView tv_taskname;
        TextView tv_des;
        TextView tv_publishtime;
        TextView tv_aborttime;
        TextView tv_tab;


        public MagicItem(@NonNull View itemView) {
            super(itemView);
           tv_hint = itemView.findViewById(R.id.tv_hint);
           tv_time = itemView.findViewById(R.id.tv_time);
           rlContainer = itemView.findViewById(R.id.rlContainer);
           tv_taskname = itemView.findViewById(R.id.tv_taskname);
           tv_des = itemView.findViewById(R.id.tv_des);
           tv_publishtime = itemView.findViewById(R.id.tv_publishtime);
           tv_aborttime = itemView.findViewById(R.id.tv_aborttime);
           tv_tab = itemView.findViewById(R.id.tv_tab);
        }
    }

    static class LoadingItem extends RecyclerView.ViewHolder {

        public LoadingItem(@NonNull View itemView) {
            super(itemView);
        }
    }

    static class ErrorHolder extends RecyclerView.ViewHolder {

        public ErrorHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
