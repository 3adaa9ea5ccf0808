/*
 * Shows capture records as rows of up to three square thumbnail tiles, each row optionally headed
 * by a time label. setDatas takes a map of row-bean lists, flattens it through
 * OcrClapRecordDataHandler into the list that binding reads by position, and keeps the map for
 * getMdatas. Each bind first sizes the row and tiles from the screen width, then fills one tile
 * per record in the row and stores that record as the tile's tag. A tile tap reads the tag and
 * opens the detail screen with the record's photoId and the list held in originData, which
 * setOriginData fills and appendOriginData extends.
 */
package com.lorvavik.jx.ocr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvavik.jx.ocr.R;
import com.lorvavik.jx.ocr.model.bean.ClapDetailData;
import com.lorvavik.jx.ocr.model.bean.OcrAnyRecordViewBean;
import com.lorvavik.jx.ocr.util.OcrClapRecordDataHandler;
import com.lorvavik.jx.ocr.view.OcrClapRecordDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OcrClapRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Flattened list built from datasMap; positions index into it, and only OcrAnyRecordViewBean
     * entries get their views filled.
     */
    private List<Object> mdatas;
    private Context mContext;
    /**
     * Full record list handed to the detail screen on every tile tap; stays null until
     * setOriginData is called.
     */
    private ArrayList<ClapDetailData> originData;

    /**
     * Map last given to setDatas, kept so getMdatas can return the same instance rather than the
     * flattened list.
     */
    private HashMap<String, ArrayList<OcrAnyRecordViewBean>> datasMap;

    public OcrClapRecordAdapter(Context mContext) {
        this.mContext = mContext;
        mdatas = new ArrayList<>();
        datasMap = new HashMap<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.ocr_item_clap_record, parent, false);
        return new MagicItem(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates MagicItem holders.
        MagicItem magicItem = (MagicItem) holder;
        if (mdatas.get(position) instanceof OcrAnyRecordViewBean) {
            OcrAnyRecordViewBean magicMap = (OcrAnyRecordViewBean) mdatas.get(position);
            // Margins and tile sizes are set again on every bind, so rows never depend on sizes
            // left over from an earlier binding.
            setLayoutParams(holder);
            String thisYear = OcrClapRecordDataHandler.INSTANCE.getThisYear();
            // When timeText starts with getThisYear() ("yyyy年", five characters), the year prefix
            // is dropped from the shown text. Records without a time have an empty timeText and
            // no month label.
            //时间
            if (magicMap.isShowTime && !magicMap.timeText.isEmpty()) {
                if (magicMap.timeText.startsWith(thisYear)) {
                    magicItem.tv_time.setText(magicMap.timeText.substring(5));
                } else {
                    magicItem.tv_time.setText(magicMap.timeText);
                }
                magicItem.tv_time.setVisibility(View.VISIBLE);
            } else {
                magicItem.tv_time.setVisibility(View.GONE);
            }

            // The row bean's list holds this row's records, one per tile slot.
            fillMagicItem(magicItem, magicMap.list, position);
        }
    }

    /**
     * Tile width is the screen width less 50dp, which is the row's 15dp left and right margins
     * plus two 10dp gaps between tiles, split three ways. On a 1080 px screen at density 3,
     * dp2px(50) is 150 and each tile is (1080 - 150) / 3 = 310 px square.
     */
    private void setLayoutParams(RecyclerView.ViewHolder holder) {
        final MagicItem magicItem = (MagicItem) holder;

        ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) magicItem.tv_time.getLayoutParams();
        layoutParams1.leftMargin = dp2px(15);
        magicItem.tv_time.setLayoutParams(layoutParams1);

        ViewGroup.MarginLayoutParams llLayoutParams = (ViewGroup.MarginLayoutParams) magicItem.ll.getLayoutParams();
        llLayoutParams.leftMargin = dp2px(15);
        llLayoutParams.rightMargin = dp2px(15);
        llLayoutParams.topMargin = dp2px(9);
        magicItem.ll.setLayoutParams(llLayoutParams);


        int width = (phoneScreenWidth() - dp2px(50)) / 3;

        ViewGroup.LayoutParams rl0LayoutParams = magicItem.rl0.getLayoutParams();
        rl0LayoutParams.width = width;
        rl0LayoutParams.height = width;
        magicItem.rl0.setLayoutParams(rl0LayoutParams);

        ViewGroup.LayoutParams rl1LayoutParams = magicItem.rl1.getLayoutParams();
        rl1LayoutParams.width = width;
        rl1LayoutParams.height = width;
        magicItem.rl1.setLayoutParams(rl1LayoutParams);
        // The same params object is read again and cast to MarginLayoutParams, which requires
        // rl1's parent to supply margin-capable params or the cast throws.
        ViewGroup.MarginLayoutParams rl1llLayoutParams = (ViewGroup.MarginLayoutParams) magicItem.rl1.getLayoutParams();
        rl1llLayoutParams.leftMargin = dp2px(10);
        magicItem.rl1.setLayoutParams(rl1llLayoutParams);

        ViewGroup.LayoutParams rl2LayoutParams = magicItem.rl2.getLayoutParams();
        rl2LayoutParams.width = width;
        rl2LayoutParams.height = width;
        magicItem.rl2.setLayoutParams(rl2LayoutParams);
        ViewGroup.MarginLayoutParams rl2llLayoutParams = (ViewGroup.MarginLayoutParams) magicItem.rl2.getLayoutParams();
        rl2llLayoutParams.leftMargin = dp2px(10);
        magicItem.rl2.setLayoutParams(rl2llLayoutParams);
    }

    /**
     * Only rows of one, two or three records are filled; for any other size every tile keeps
     * whatever the recycled view showed before. Status 1 shows the success icon, 2 the failure
     * icon, 0 hides the icon with INVISIBLE so the tile keeps its layout; any other status leaves
     * the icon as it was.
     */
    private void fillMagicItem(MagicItem item, List<ClapDetailData> datas, int pos) {
        if (datas.size() == 3) {
            // The adapter itself is the click listener for all tiles, and the tag set below is
            // what onClick reads back.
            item.rl0.setOnClickListener(this);
            item.rl1.setOnClickListener(this);
            item.rl2.setOnClickListener(this);
            // Visibility is restored on each bind because a recycled view may come from a shorter
            // row where these tiles were hidden.
            item.rl1.setVisibility(View.VISIBLE);
            item.rl2.setVisibility(View.VISIBLE);

            ClapDetailData magicMap = datas.get(0);
            item.rl0.setTag(magicMap);
            // The count label is hidden in every branch, for every tile that is shown.
            item.tv_num0.setVisibility(View.GONE);

            if (magicMap.status == 1) {
                item.ivState0.setVisibility(View.VISIBLE);
                item.ivState0.setImageResource(R.drawable.ocr_ic_jk_result_success_small);
            }
            if (magicMap.status == 0) {
                item.ivState0.setVisibility(View.INVISIBLE);
            }
            if (magicMap.status == 2) {
                item.ivState0.setVisibility(View.VISIBLE);
                item.ivState0.setImageResource(R.drawable.ocr_ic_jk_result_failed_small);
            }
            // Every tile loads the record's thumbnail; the detail pager loads photoUrl.
            Glide.with(mContext).load(magicMap.photoThumbnail)
                    .placeholder(R.drawable.ocr_image_default)
                    .error(R.drawable.ocr_image_default)
                    .into(item.ivMagic0);

            ClapDetailData magicMap1 = datas.get(1);
            item.rl1.setTag(magicMap1);

            item.tv_num1.setVisibility(View.GONE);

            if (magicMap1.status == 1) {
                item.ivState1.setVisibility(View.VISIBLE);
                item.ivState1.setImageResource(R.drawable.ocr_ic_jk_result_success_small);
            }
            if (magicMap1.status == 0) {
                item.ivState1.setVisibility(View.INVISIBLE);
            }
            if (magicMap1.status == 2) {
                item.ivState1.setVisibility(View.VISIBLE);
                item.ivState1.setImageResource(R.drawable.ocr_ic_jk_result_failed_small);
            }
            Glide.with(mContext).load(magicMap1.photoThumbnail)
                    .placeholder(R.drawable.ocr_image_default)
                    .error(R.drawable.ocr_image_default)
                    .into(item.ivMagic1);

            ClapDetailData magicMap2 = datas.get(2);
            item.rl2.setTag(magicMap2);

            item.tv_num2.setVisibility(View.GONE);

            if (magicMap2.status == 1) {
                item.ivState2.setVisibility(View.VISIBLE);
                item.ivState2.setImageResource(R.drawable.ocr_ic_jk_result_success_small);
            }
            if (magicMap2.status == 0) {
                item.ivState2.setVisibility(View.INVISIBLE);
            }
            if (magicMap2.status == 2) {
                item.ivState2.setVisibility(View.VISIBLE);
                item.ivState2.setImageResource(R.drawable.ocr_ic_jk_result_failed_small);
            }
            Glide.with(mContext).load(magicMap2.photoThumbnail)
                    .placeholder(R.drawable.ocr_image_default)
                    .error(R.drawable.ocr_image_default)
                    .into(item.ivMagic2);

        } else if (datas.size() == 2) {
            // With two records the third tile is GONE, so the row keeps its left alignment and the
            // third slot takes no space.
            item.rl0.setOnClickListener(this);
            item.rl1.setOnClickListener(this);
            item.rl1.setVisibility(View.VISIBLE);
            item.rl2.setVisibility(View.GONE);

            ClapDetailData magicMap = datas.get(0);
            item.rl0.setTag(magicMap);
            item.tv_num0.setVisibility(View.GONE);

            if (magicMap.status == 1) {
                item.ivState0.setVisibility(View.VISIBLE);
                item.ivState0.setImageResource(R.drawable.ocr_ic_jk_result_success_small);
            }
            if (magicMap.status == 0) {
                item.ivState0.setVisibility(View.INVISIBLE);
            }
            if (magicMap.status == 2) {
                item.ivState0.setVisibility(View.VISIBLE);
                item.ivState0.setImageResource(R.drawable.ocr_ic_jk_result_failed_small);
            }
            Glide.with(mContext).load(magicMap.photoThumbnail)
                    .placeholder(R.drawable.ocr_image_default)
                    .error(R.drawable.ocr_image_default)
                    .into(item.ivMagic0);

            ClapDetailData magicMap1 = datas.get(1);
            item.rl1.setTag(magicMap1);

            item.tv_num1.setVisibility(View.GONE);

            if (magicMap1.status == 1) {
                item.ivState1.setVisibility(View.VISIBLE);
                item.ivState1.setImageResource(R.drawable.ocr_ic_jk_result_success_small);
            }
            if (magicMap1.status == 0) {
                item.ivState1.setVisibility(View.INVISIBLE);
            }
            if (magicMap1.status == 2) {
                item.ivState1.setVisibility(View.VISIBLE);
                item.ivState1.setImageResource(R.drawable.ocr_ic_jk_result_failed_small);
            }
            Glide.with(mContext).load(magicMap1.photoThumbnail)
                    .placeholder(R.drawable.ocr_image_default)
                    .error(R.drawable.ocr_image_default)
                    .into(item.ivMagic1);

        } else if (datas.size() == 1) {
            // With one record only the first tile shows and only it gets a listener in this
            // branch.
            item.rl0.setOnClickListener(this);
            item.rl1.setVisibility(View.GONE);
            item.rl2.setVisibility(View.GONE);

            ClapDetailData magicMap = datas.get(0);
            item.rl0.setTag(magicMap);
            item.tv_num0.setVisibility(View.GONE);

            if (magicMap.status == 1) {
                item.ivState0.setVisibility(View.VISIBLE);
                item.ivState0.setImageResource(R.drawable.ocr_ic_jk_result_success_small);
            }
            if (magicMap.status == 0) {
                item.ivState0.setVisibility(View.INVISIBLE);
            }
            if (magicMap.status == 2) {
                item.ivState0.setVisibility(View.VISIBLE);
                item.ivState0.setImageResource(R.drawable.ocr_ic_jk_result_failed_small);
            }
            Glide.with(mContext).load(magicMap.photoThumbnail)
                    .placeholder(R.drawable.ocr_image_default)
                    .error(R.drawable.ocr_image_default)
                    .into(item.ivMagic0);

        }
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    /**
     * A null map is ignored and leaves the current data; otherwise the map and flattened list are
     * both replaced and the whole list is redrawn.
     */
    public void setDatas(HashMap<String, ArrayList<OcrAnyRecordViewBean>> datas) {
        if (datas != null) {
            this.datasMap = datas;
            mdatas = OcrClapRecordDataHandler.INSTANCE.getViewListData(this.datasMap);
            notifyDataSetChanged();
        }
    }

    public HashMap<String, ArrayList<OcrAnyRecordViewBean>> getMdatas() {
        return datasMap;
    }

    /**
     * Holds the views of one ocr_item_clap_record row; the 0, 1 and 2 suffixes name the three tile
     * slots from left to right.
     */
    static class MagicItem extends RecyclerView.ViewHolder {
        TextView tv_time, tv_num0, tv_num1, tv_num2;
        LinearLayout ll;
        RelativeLayout rl0, rl1, rl2;
        ImageView ivMagic0, ivMagic1, ivMagic2;
        ImageView ivState0, ivState1, ivState2;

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
        // Only the three tile ids are handled; the tag is the ClapDetailData that fillMagicItem
        // stored for that tile.
        int id = v.getId();
        if (id == R.id.rl0 || id == R.id.rl1 || id == R.id.rl2) {
            ClapDetailData tag = (ClapDetailData) v.getTag();
            // originData is passed as held, so the detail screen gets whatever list setOriginData
            // and appendOriginData last left.
            OcrClapRecordDetailActivity.Companion.launcherActivityFromRecordList(v.getContext(), tag.photoId, originData);
        }
    }

    public void setOriginData(ArrayList<ClapDetailData> originData) {
        this.originData = originData;
    }

    /**
     * Adds to the list stored by setOriginData, so that list, the caller's instance, grows;
     * setOriginData must run first since this dereferences the field.
     */
    public void appendOriginData(ArrayList<ClapDetailData> originData) {
        this.originData.addAll(originData);
    }

    /**
     * dp转px
     *
     * @param dpVal dp
     * @return px
     */
    private int dp2px(int dpVal) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.75, 15dp gives
        // 41.25 + 0.5 = 41.75, which becomes 41.
        return (int) (mContext.getApplicationContext().getResources().getDisplayMetrics().density * dpVal + 0.5f);
    }

    /**
     * 屏幕宽度，像素
     */
    private int phoneScreenWidth() {
        return mContext.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }
}
