/*
 * Shows the OCR record history as rows of up to three square thumbnails, each row optionally
 * headed by a date label. setDatas takes a map of grouped view beans, flattens it through
 * OcrAnyRecordDataHandler into the row list and refreshes. Binding sets each row's margins and
 * cell size from the screen width, shortens dates that fall in the current year, and fills each
 * used cell with a Glide thumbnail, a status or group badge and a photo count. Each cell keeps its
 * record as its view tag, and onClick reads it back to open the single-photo or combined-record
 * detail screen according to the record type.
 */
package com.lorvavik.jx.ocr.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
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
import com.lorvavik.jx.ocr.R;
import com.lorvavik.jx.ocr.model.OcrAnyRecordDataHandler;
import com.lorvavik.jx.ocr.model.bean.OcrAnyRecordViewBean;
import com.lorvavik.jx.ocr.model.bean.OcrAnyRecrdResp;
import com.lorvavik.jx.ocr.view.OcrAnyDetailActivity;
import com.lorvavik.jx.ocr.view.OcrOrderDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OcrOtherRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    /**
     * Rows derived from datasMap by the handler; only OcrAnyRecordViewBean entries are bound, and
     * each carries up to three records plus its date text.
     */
    private List<Object> mdatas;
    /**
     * Source map kept so getMdatas can return it; mdatas is rebuilt from it on every setDatas
     * call.
     */
    private HashMap<String, ArrayList<OcrAnyRecordViewBean>> datasMap;

    public OcrOtherRecordAdapter(Context mContext) {
        this.mContext = mContext;
        mdatas = new ArrayList<>();
        datasMap = new HashMap<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is one view type, so every row inflates the same three-cell layout and any entry
        // can reuse any holder.
        View view = LayoutInflater.from(mContext).inflate(R.layout.ocr_item_anyrecord, parent, false);
        return new MagicItem(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MagicItem magicItem = (MagicItem) holder;
        // Entries of another class bind nothing, so a recycled holder keeps whatever it showed
        // before.
        if (mdatas.get(position) instanceof OcrAnyRecordViewBean) {
            OcrAnyRecordViewBean bean = (OcrAnyRecordViewBean) mdatas.get(position);
            // Sizes and margins are set again on every bind, not once in onCreateViewHolder, so
            // each bind measures the screen width again.
            setLayoutParams(holder);

            String thisYear = OcrAnyRecordDataHandler.INSTANCE.getThisYear();
            // The first five characters of timeText are compared with the handler's current-year
            // string, so timeText must be at least five characters long or substring throws.
            String timeYear = bean.timeText.substring(0,5);
            if (bean.isShowTime){
                // When the year matches, only the text from index 5 on is shown; otherwise the
                // full date text is kept.
                if (timeYear.equals(thisYear)){
                    magicItem.tv_time.setText(bean.timeText.substring(5));
                }else {
                    magicItem.tv_time.setText(bean.timeText);
                }
                magicItem.tv_time.setVisibility(View.VISIBLE);
            }else {
                magicItem.tv_time.setVisibility(View.GONE);
            }

            fillMagicItem(magicItem, bean.list, position);

        }

    }

    /**
     * Sets the date label margin, the cell container's side and top margins, then a square size
     * and the left gaps for the three cells, all in dp converted to pixels for the current
     * density.
     */
    private void setLayoutParams(RecyclerView.ViewHolder holder){
        //textview left margin 15
        MagicItem magicItem = (MagicItem) holder;
        ViewGroup.MarginLayoutParams lp1 = (ViewGroup.MarginLayoutParams) magicItem.tv_time.getLayoutParams();
        lp1.leftMargin = dp2px(15);
        magicItem.tv_time.setLayoutParams(lp1);

        //linearlayout left margin 15 right margin 15,top margin 9
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) magicItem.ll.getLayoutParams();
        lp.leftMargin = dp2px(15);
        lp.rightMargin = dp2px(15);
        lp.topMargin =dp2px(9);
        magicItem.ll.setLayoutParams(lp);

        //item width = (screenwidth - (ll margin left 15 + ll margin right 15 + rl1 margin left 10 + rl2 margin left 10))/3
        int width = (phoneScreenWidth() - dp2px(50))/3;
        ViewGroup.LayoutParams params0 = magicItem.rl0.getLayoutParams();
        params0.width = width;
        params0.height = width;
        magicItem.rl0.setLayoutParams(params0);

        ViewGroup.LayoutParams params1 = magicItem.rl1.getLayoutParams();
        params1.width = width;
        params1.height = width;
        magicItem.rl1.setLayoutParams(params1);
        //rl1 leftmargin 10
        ViewGroup.MarginLayoutParams lp1_1 = (ViewGroup.MarginLayoutParams) magicItem.rl1.getLayoutParams();
        lp1_1.leftMargin = dp2px(10);
        magicItem.rl1.setLayoutParams(lp1_1);

        ViewGroup.LayoutParams params2 = magicItem.rl2.getLayoutParams();
        params2.width = width;
        params2.height = width;
        magicItem.rl2.setLayoutParams(params2);
        //rl2 leftmargin 10
        ViewGroup.MarginLayoutParams lp1_2 = (ViewGroup.MarginLayoutParams) magicItem.rl2.getLayoutParams();
        lp1_2.leftMargin = dp2px(10);
        magicItem.rl2.setLayoutParams(lp1_2);
    }

    /**
     * Chooses a branch from the record count: 3, 2 or 1 fills that many cells and hides the rest
     * with GONE. Any other count, including 0, changes nothing and leaves the recycled cells as
     * they were. rl0's visibility is never changed here.
     */
    private void fillMagicItem(MagicItem magicItem, List<OcrAnyRecrdResp.Item> list, int position) {
        // With three records all cells are visible, clickable and tagged.
        if (list.size() == 3) {
            magicItem.rl0.setOnClickListener(this);
            magicItem.rl1.setOnClickListener(this);
            magicItem.rl2.setOnClickListener(this);

            magicItem.rl1.setVisibility(View.VISIBLE);
            magicItem.rl2.setVisibility(View.VISIBLE);

            //status 0代表分析中 1代表已完成 2 代表分析失败
            //type 1表示单张记录，2表示组合记录

            OcrAnyRecrdResp.Item item0 = list.get(0);
            magicItem.rl0.setTag(item0);
            // A combined record always shows the group badge; the count label appears only when
            // photoNum is above 1, so photoNum 4 shows "4张" and photoNum 1 shows no label.
            if (item0.type == 2) {
                magicItem.ivState0.setVisibility(View.VISIBLE);
                magicItem.ivState0.setImageResource(R.drawable.ocr_order_group);
                if (item0.photoNum > 1) {
                    magicItem.tv_num0.setText(item0.photoNum + "张");
                    magicItem.tv_num0.setVisibility(View.VISIBLE);
                } else {
                    magicItem.tv_num0.setVisibility(View.GONE);
                }
            } else if (item0.type == 1) {
                magicItem.tv_num0.setVisibility(View.GONE);
                if (item0.status == 1) {
                    magicItem.ivState0.setVisibility(View.INVISIBLE);
                }
                if (item0.status == 0) {
                    magicItem.ivState0.setVisibility(View.VISIBLE);
                    magicItem.ivState0.setImageResource(R.drawable.ocr_status_anasying);
                }
                if (item0.status == 2) {
                    magicItem.ivState0.setVisibility(View.VISIBLE);
                    magicItem.ivState0.setImageResource(R.drawable.ocr_status_failed);
                }

            }

            // The placeholder shows while loading and the error drawable on failure; into() on a
            // recycled view replaces that view's earlier Glide request.
            Glide.with(mContext).load(item0.photoUrl)
                    .placeholder(R.drawable.ocr_image_default)
                    .error(R.drawable.ocr_image_default)
                    .into(magicItem.ivMagic0);

            OcrAnyRecrdResp.Item item1 = list.get(1);
            // The tag is the record that onClick casts back, so it must be set for every cell that
            // has a click listener.
            magicItem.rl1.setTag(item1);
            if(item1.type == 2){
                magicItem.ivState1.setVisibility(View.VISIBLE);
                magicItem.ivState1.setImageResource(R.drawable.ocr_order_group);
                if(item1.photoNum>1){
                    magicItem.tv_num1.setText(item1.photoNum +"张");
                    magicItem.tv_num1.setVisibility(View.VISIBLE);
                }else {
                    magicItem.tv_num1.setVisibility(View.GONE);
                }
            }else if(item1.type == 1){
                magicItem.tv_num1.setVisibility(View.GONE);
                if (item1.status == 1) {
                    magicItem.ivState1.setVisibility(View.INVISIBLE);
                }
                if (item1.status == 0) {
                    magicItem.ivState1.setVisibility(View.VISIBLE);
                    magicItem.ivState1.setImageResource(R.drawable.ocr_status_anasying);
                }
                if (item1.status == 2) {
                    magicItem.ivState1.setVisibility(View.VISIBLE);
                    magicItem.ivState1.setImageResource(R.drawable.ocr_status_failed);
                }

            }

            Glide.with(mContext).load(item1.photoUrl)
                    .placeholder(R.drawable.ocr_image_default)
                    .error(R.drawable.ocr_image_default)
                    .into(magicItem.ivMagic1);


            OcrAnyRecrdResp.Item item2 = list.get(2);
            magicItem.rl2.setTag(item2);
            if(item2.type == 2){
                magicItem.ivState2.setVisibility(View.VISIBLE);
                magicItem.ivState2.setImageResource(R.drawable.ocr_order_group);
                if(item2.photoNum>1){
                    magicItem.tv_num2.setText(item2.photoNum+"张");
                    magicItem.tv_num2.setVisibility(View.VISIBLE);
                }else {
                    magicItem.tv_num2.setVisibility(View.GONE);
                }

            }else if(item2.type == 1){
                magicItem.tv_num2.setVisibility(View.GONE);
                if (item2.status == 1) {
                    magicItem.ivState2.setVisibility(View.INVISIBLE);
                }
                if (item2.status == 0) {
                    magicItem.ivState2.setVisibility(View.VISIBLE);
                    magicItem.ivState2.setImageResource(R.drawable.ocr_status_anasying);
                }
                if (item2.status == 2) {
                    magicItem.ivState2.setVisibility(View.VISIBLE);
                    magicItem.ivState2.setImageResource(R.drawable.ocr_status_failed);
                }

            }

            Glide.with(mContext).load(item2.photoUrl)
                    .placeholder(R.drawable.ocr_image_default)
                    .error(R.drawable.ocr_image_default)
                    .into(magicItem.ivMagic2);

        } else if (list.size() == 2) {
            magicItem.rl0.setOnClickListener(this);
            magicItem.rl1.setOnClickListener(this);
            magicItem.rl1.setVisibility(View.VISIBLE);
            magicItem.rl2.setVisibility(View.GONE);

            OcrAnyRecrdResp.Item item0 = list.get(0);
            magicItem.rl0.setTag(item0);
            if(item0.type == 2){
                magicItem.ivState0.setVisibility(View.VISIBLE);
                magicItem.ivState0.setImageResource(R.drawable.ocr_order_group);
                if(item0.photoNum>1){
                    magicItem.tv_num0.setText(item0.photoNum+"张");
                    magicItem.tv_num0.setVisibility(View.VISIBLE);
                }else {
                    magicItem.tv_num0.setVisibility(View.GONE);
                }
            }else if(item0.type == 1){
                magicItem.tv_num0.setVisibility(View.GONE);
                if (item0.status == 1) {
                    magicItem.ivState0.setVisibility(View.INVISIBLE);
                }
                if (item0.status == 0) {
                    magicItem.ivState0.setVisibility(View.VISIBLE);
                    magicItem.ivState0.setImageResource(R.drawable.ocr_status_anasying);
                }
                if (item0.status == 2) {
                    magicItem.ivState0.setVisibility(View.VISIBLE);
                    magicItem.ivState0.setImageResource(R.drawable.ocr_status_failed);
                }

            }

            Glide.with(mContext).load(item0.photoUrl)
                    .placeholder(R.drawable.ocr_image_default)
                    .error(R.drawable.ocr_image_default)
                    .into(magicItem.ivMagic0);

            OcrAnyRecrdResp.Item item1 = list.get(1);
            magicItem.rl1.setTag(item1);
            if(item1.type == 2){
                magicItem.ivState1.setVisibility(View.VISIBLE);
                magicItem.ivState1.setImageResource(R.drawable.ocr_order_group);
                if(item1.photoNum>1){
                    magicItem.tv_num1.setText(item1.photoNum+"张");
                    magicItem.tv_num1.setVisibility(View.VISIBLE);
                }else {
                    magicItem.tv_num1.setVisibility(View.GONE);
                }

            }else if(item1.type == 1){
                magicItem.tv_num1.setVisibility(View.GONE);
                if (item1.status == 1) {
                    magicItem.ivState1.setVisibility(View.INVISIBLE);
                }
                if (item1.status == 0) {
                    magicItem.ivState1.setVisibility(View.VISIBLE);
                    magicItem.ivState1.setImageResource(R.drawable.ocr_status_anasying);
                }
                if (item1.status == 2) {
                    magicItem.ivState1.setVisibility(View.VISIBLE);
                    magicItem.ivState1.setImageResource(R.drawable.ocr_status_failed);
                }

            }

            Glide.with(mContext).load(item1.photoUrl)
                    .placeholder(R.drawable.ocr_image_default)
                    .error(R.drawable.ocr_image_default)
                    .into(magicItem.ivMagic1);

        } else if (list.size() == 1) {
            // With one record only the first cell stays, and it keeps whatever visibility the
            // layout gave it.
            magicItem.rl0.setOnClickListener(this);
            magicItem.rl1.setVisibility(View.GONE);
            magicItem.rl2.setVisibility(View.GONE);

            OcrAnyRecrdResp.Item item0 = list.get(0);
            magicItem.rl0.setTag(item0);
            if(item0.type == 2){
                magicItem.ivState0.setVisibility(View.VISIBLE);
                magicItem.ivState0.setImageResource(R.drawable.ocr_order_group);
                if(item0.photoNum>1){
                    magicItem.tv_num0.setText(item0.photoNum+"张");
                    magicItem.tv_num0.setVisibility(View.VISIBLE);
                }else {
                    magicItem.tv_num0.setVisibility(View.GONE);
                }

            }else if(item0.type == 1){
                magicItem.tv_num0.setVisibility(View.GONE);
                if (item0.status == 1) {
                    magicItem.ivState0.setVisibility(View.INVISIBLE);
                }
                if (item0.status == 0) {
                    magicItem.ivState0.setVisibility(View.VISIBLE);
                    magicItem.ivState0.setImageResource(R.drawable.ocr_status_anasying);
                }
                if (item0.status == 2) {
                    magicItem.ivState0.setVisibility(View.VISIBLE);
                    magicItem.ivState0.setImageResource(R.drawable.ocr_status_failed);
                }

            }
            Glide.with(mContext).load(item0.photoUrl)
                    .placeholder(R.drawable.ocr_image_default)
                    .error(R.drawable.ocr_image_default)
                    .into(magicItem.ivMagic0);

        }

    }

    @Override
    public int getItemCount() {
        // Counts flattened rows, not map entries.
        return mdatas.size();
    }


    /**
     * 设置数据源
     */
    public void setDatas(HashMap<String, ArrayList<OcrAnyRecordViewBean>> datas) {
        // A null argument is ignored. Otherwise the map is kept by reference and the row list is
        // rebuilt from it, so a later change to the map shows only after the next setDatas call.
        if (null != datas) {
            this.datasMap = datas;
            mdatas = OcrAnyRecordDataHandler.INSTANCE.getViewListData(datasMap);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the source map, not the flattened row list.
     */
    public HashMap<String, ArrayList<OcrAnyRecordViewBean>> getMdatas() {
        return datasMap;
    }


    /**
     * Finds each row's views once when the row is inflated: the date label, the cell container,
     * and for each of three cells its container, thumbnail, badge and count label.
     */
    static class MagicItem extends RecyclerView.ViewHolder {
        TextView tv_time;
        LinearLayout ll;
        RelativeLayout rl0;
        ImageView ivMagic0;
        ImageView ivState0;
        TextView tv_num0;
        RelativeLayout rl1;
        ImageView ivMagic1;
        ImageView ivState1;
        TextView tv_num1;
        RelativeLayout rl2;
        ImageView ivMagic2;
        ImageView ivState2;
        TextView tv_num2;


        public MagicItem(View itemView) {
            super(itemView);

            tv_time = itemView.findViewById(R.id.tv_time);
            ll = itemView.findViewById(R.id.ll);

            rl0 = itemView.findViewById(R.id.rl0);
            ivMagic0 = itemView.findViewById(R.id.ivMagic0);
            ivState0 = itemView.findViewById(R.id.ivState0);
            tv_num0 = itemView.findViewById(R.id.tv_num0);

            rl1 = itemView.findViewById(R.id.rl1);
            ivMagic1 = itemView.findViewById(R.id.ivMagic1);
            ivState1 = itemView.findViewById(R.id.ivState1);
            tv_num1 = itemView.findViewById(R.id.tv_num1);

            rl2 = itemView.findViewById(R.id.rl2);
            ivMagic2 = itemView.findViewById(R.id.ivMagic2);
            ivState2 = itemView.findViewById(R.id.ivState2);
            tv_num2 = itemView.findViewById(R.id.tv_num2);

        }
    }


    @Override
    public void onClick(View v) {
        // The adapter is the one listener shared by all cells, so the clicked cell is told apart
        // by its view id.
        int id = v.getId();
        if (id == R.id.rl0) {
            // The tag set in fillMagicItem drives the target screen: type 1 opens the single-photo
            // detail with photoId, type 2 opens the combined-record detail with instructId and
            // photoId, and any other type does nothing.
            OcrAnyRecrdResp.Item data0 = (OcrAnyRecrdResp.Item) v.getTag();
            if (data0.type == 1) {
                OcrAnyDetailActivity.Companion.launcherActivity(mContext, 0, data0.photoId);
            } else if (data0.type == 2) {
                OcrOrderDetailActivity.Companion.launcherActivity(mContext, 0, data0.instructId, data0.photoId);
            }
        } else if (id == R.id.rl1) {
            // Same routing as the first cell, using the second cell's tag.
            OcrAnyRecrdResp.Item data1 = (OcrAnyRecrdResp.Item) v.getTag();
            if (data1.type == 1) {
                OcrAnyDetailActivity.Companion.launcherActivity(mContext, 0, data1.photoId);
            } else if (data1.type == 2) {
                OcrOrderDetailActivity.Companion.launcherActivity(mContext, 0, data1.instructId, data1.photoId);
            }
        } else if (id == R.id.rl2) {
            // Same routing, using the third cell's tag.
            OcrAnyRecrdResp.Item data2 = (OcrAnyRecrdResp.Item) v.getTag();
            if (data2.type == 1) {
                OcrAnyDetailActivity.Companion.launcherActivity(mContext, 0, data2.photoId);
            } else if (data2.type == 2) {
                OcrOrderDetailActivity.Companion.launcherActivity(mContext, 0, data2.instructId, data2.photoId);
            }
        }
    }


    private int dp2px(int dp) {
        float density = mContext.getApplicationContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds a positive value to the nearest pixel; for example,
        // 15 dp at density 2.75 gives 41.25 + 0.5 = 41.75, which becomes 41.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 获取手机屏幕宽度
     */
    private int phoneScreenWidth() {
        // Reads the width in pixels from the application's display metrics, the value that
        // setLayoutParams divides among the three cells.
        DisplayMetrics dm = mContext.getApplicationContext().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }
}
