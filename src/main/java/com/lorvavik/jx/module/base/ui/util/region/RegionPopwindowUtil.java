/*
 * Parses a region JSON object whose "list" array holds provinces, each with cities and their
 * areas, and shows a three-level picker inside the given container. Parsing flattens the data into
 * three index-aligned fields (provinces; city lists per province; area lists per province and
 * city), and the picker's confirm callback reads those fields back by the selected positions. The
 * callback builds a JSON string of the chosen names and codes and hands it to the listener.
 * Handler messages dismiss the loading dialog after success or failure.
 */
package com.lorvavik.jx.module.base.ui.util.region;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorvavik.jx.lib.pickerview.OptionsPickerView;
import com.lorvavik.jx.lib.widget.dialog.OKLoadingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton that parses a region JSON and shows a three-level province/city/area
 * picker; activity, container and listener are overwritten by each initJsonData call, and
 * dropped with the picker when the container leaves its window.
 */
public class RegionPopwindowUtil {

    /**
     * Message codes handled by mHandler; MSG_LOAD_SUCCESS and MSG_LOAD_FAILED both dismiss a
     * loading dialog.
     */
    private static final int MSG_LOAD_DATA = 1;
    private static final int MSG_LOAD_SUCCESS = 2;
    private static final int MSG_LOAD_FAILED = 3;
    private static final int MSG_PARSEREGION = 4;
    private static RegionPopwindowUtil instance;
    private Activity activity;
    private OptionsPickerView pvRegionOpt;
    private Thread thread;
    /**
     * Holds the code of the deepest level found in the last confirmed selection.
     */
    private int mRegionCode = 0;
    private FrameLayout container;
    private SelectRegionCallback listener;

    /**
     * Creates the instance on the first call only, so fields from an earlier initJsonData stay in
     * place until the next call replaces them.
     */
    public static RegionPopwindowUtil getInstance(){
        if (instance == null) {
            instance = new RegionPopwindowUtil();
        }
        return instance;
    }
    /*
    解析json
     */
    public void initJsonData(WeakReference<Activity> weakActivity, FrameLayout container, String data, SelectRegionCallback listener){
        // Holds a strong reference to the activity taken from the weak one, until the next call
        // replaces it or the activity's window goes.
        activity = weakActivity.get();
        this.listener = listener;
        this.container = container;
        // Clears the references only if the detached view is still the current container, so an
        // older container detaching after a newer initJsonData call leaves the newer state intact.
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Removes itself so the clean-up runs once per container.
                v.removeOnAttachStateChangeListener(this);
                if (RegionPopwindowUtil.this.container == v) {
                    activity = null;
                    RegionPopwindowUtil.this.container = null;
                    RegionPopwindowUtil.this.listener = null;
                    pvRegionOpt = null;
                }
            }
        });
        JSONObject jsonObject = JSON.parseObject(data);
        JSONArray jsonArray = jsonObject.getJSONArray("list");
        // parseData returns null when parsing fails, which skips the picker here and posts
        // MSG_LOAD_FAILED.
        options1Items = parseData(jsonArray.toJSONString());
        if(options1Items!=null && options1Items.size()>0){
            int size = options1Items.size();
            // Cleared because the singleton keeps these lists across calls; without this, a second
            // call would append after the first data and shift the province indexes.
            options2Items.clear();
            options3Items.clear();
            for (int i = 0; i < size; i++) {//遍历省份
                RegionBean provinceBean = options1Items.get(i);
                options2Items.add(provinceBean.city);
                int city_size = provinceBean.city.size();
                List<List<RegionBean.AreaBean>> options3ItemsTemp = new ArrayList<>();
                for (int j = 0; j < city_size; j++) {//遍历该省份的所有城市
                    // Example: a province with two cities, the first having three areas, adds a
                    // two-city list to options2Items and a list of two area lists (the first of
                    // size three) to options3Items. The lists are stored as the same objects the
                    // beans hold.
                    List<RegionBean.AreaBean> city_AreaList = provinceBean.city.get(j).area;
                    options3ItemsTemp.add(city_AreaList);
                }
                options3Items.add(options3ItemsTemp);
            }
            //解析完成数据
            showRegionPicker(activity, container);
            // The loading dialog is dismissed only after the picker has been shown.
            mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
        }
    }

    /**
     * 将json解析成需要的区域列表
     * @param result 全部区域json
     * @return 区域列表，解析失败时为null
     */
    public List<RegionBean> parseData(String result) {
        List<RegionBean> detail = null;
        try {
            detail = JSON.parseArray(result, RegionBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }

    /**
     * Indexed by province, then city, then area; the picker callback indexes them with the same
     * selected positions.
     */
    private List<RegionBean> options1Items = new ArrayList<>();
    private List<List<RegionBean.CityBean>> options2Items = new ArrayList<>();
    private List<List<List<RegionBean.AreaBean>>> options3Items = new ArrayList<>();

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * singleton.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    new OKLoadingDialog(activity).show(false);
                    // The thread is created only once; later MSG_LOAD_DATA messages show a dialog
                    // but start nothing.
                    if (thread == null) {//如果已创建就不再重新创建子线程了
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 子线程中解析省市区数据
                                initJsonData(new WeakReference<>(activity), container, "", listener);
                            }
                        });
                        thread.start();
                    }
                    break;
                case MSG_LOAD_SUCCESS:
                    new OKLoadingDialog(activity).dismiss();
                    break;
                case MSG_LOAD_FAILED:
                    new OKLoadingDialog(activity).dismiss();
                    break;
                case MSG_PARSEREGION:
                    if(msg.obj!=null){
                        TextUtils.isEmpty((String)msg.obj);
                    }
                    break;

            }
        }
    };

    private void showRegionPicker(Context context, FrameLayout container) {
        // A picker already on screen is dismissed first so two are not stacked in the container.
        if (pvRegionOpt != null && pvRegionOpt.isShowing())
            pvRegionOpt.dismissImmediately();
        int textColorCenter = Color.parseColor("#333333");
        int dividerColor = Color.parseColor("#DCE0E9");
        int textColorOut = Color.parseColor("#999999");
        pvRegionOpt = new OptionsPickerView.Builder(context,container, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = "";
                // Slots 0, 1 and 2 hold the province, city and area codes; a level with no entries
                // leaves its slot at 0.
                int[] areaCodes = new int[3];
                // Example: positions (1, 0, 2) give the text province 1 + city 0 + area 2, and
                // mRegionCode ends as that area's code.
                if(options1Items!=null && options1Items.size()>0){
                    String tx_province = options1Items.get(options1).getPickerViewText();
                    tx = tx + tx_province;
                    mRegionCode = options1Items.get(options1).code;
                    areaCodes[0] = mRegionCode;
                }
                // The city step runs only when the chosen province has cities, and the area step
                // only when the chosen city has areas.
                if(options2Items!=null && options2Items.size()>0&&options2Items.get(options1)!=null
                        &&options2Items.get(options1).size()>0){
                    String tx_city = options2Items.get(options1).get(option2).getPickerViewText();
                    tx = tx + tx_city;
                    mRegionCode = options2Items.get(options1).get(option2).code;
                    areaCodes[1] = mRegionCode;
                }
                if(options3Items!=null && options3Items.size()>0&&options3Items!=null
                        &&options3Items.get(options1).size()>0&&options3Items.get(options1).get(option2)!=null
                        &&options3Items.get(options1).get(option2).size()>0){
                    String tx_area = options3Items.get(options1).get(option2).get(options3).getPickerViewText();
                    tx = tx + tx_area;
                    mRegionCode = options3Items.get(options1).get(option2).get(options3).code;
                    areaCodes[2] = mRegionCode;
                }
                // Spaces are stripped only from the name put in the JSON; the listener's second
                // argument keeps them.
                String areaName = tx.replace(" ","");
                JSONObject object = new JSONObject();
                object.put("areacode", mRegionCode);
                object.put("area", areaName);
                // This array replaces the integer stored under the same key two lines above, so
                // the JSON carries "areacode" as the three codes and "area" as the name.
                object.put("areacode", areaCodes);
                String date = object.toJSONString();
                // listener is set by initJsonData and nulled when the container detaches.
                listener.selectOk(date, tx);
            }
        }).setTitleText("区域")
                .setTextColorCenter(textColorCenter)
                .setContentTextSize(21)
                .setTitleBgColor(Color.WHITE)
                .setCancelColor(Color.parseColor("#34343E"))  //取消颜色
                .setSubmitColor(Color.parseColor("#45C4D9"))   //确定颜色
                .setOutSideCancelable(false)
                .setDividerColor(dividerColor)
                .setTextColorOut(textColorOut)
                .build();
        // The picker receives the field lists themselves, so the next initJsonData clears them in
        // place.
        pvRegionOpt.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvRegionOpt.show();
    }

    /**
     * Dismisses the picker but keeps it and every reference until the container detaches.
     */
    public void disMissWindow() {
        if (pvRegionOpt != null && pvRegionOpt.isShowing())
            pvRegionOpt.dismissImmediately();
    }
}
