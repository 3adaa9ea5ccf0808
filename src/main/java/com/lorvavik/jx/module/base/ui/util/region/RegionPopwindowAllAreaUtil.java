/*
 * Singleton that loads the region tree from the region.json asset and shows it as a three-level
 * OptionsPickerView. A MSG_LOAD_DATA message to mHandler starts a background thread running
 * initRegionJsonData. That thread parses the file with fastjson and flattens it into three
 * parallel lists. showRegionPicker preselects the area whose code matches the given code, closes
 * any picker still open, and reports the names and the most specific code picked to a
 * SelectRegionCallback. Loading has to finish first; until then the lists are empty and the picker
 * has nothing to show.
 */
package com.lorvavik.jx.module.base.ui.util.region;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.lorvavik.jx.lib.baseutil.GlobalApplication;
import com.lorvavik.jx.lib.pickerview.OptionsPickerView;
import com.lorvavik.jx.lib.pickerview.utils.GetJsonDataUtil;

import java.util.ArrayList;
import java.util.List;

public class RegionPopwindowAllAreaUtil {

    private Context mContext;
    /**
     * Code of the deepest level picked in the latest selection. It starts at 0 and carries over
     * between selections.
     */
    private int mRegionCode = 0;

    /**
     * MSG_LOAD_DATA starts loading; MSG_LOAD_SUCCESS and MSG_LOAD_FAILED are sent when parsing
     * ends.
     */
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;
    private static final int MSG_PARSEREGION = 0x0004;

    private static RegionPopwindowAllAreaUtil instance;

    /**
     * The lists line up by index: options2Items.get(i) is the city list of province i, and
     * options3Items.get(i).get(j) is the area list of city j.
     */
    private List<RegionBean> options1Items = new ArrayList<>();
    private List<List<RegionBean.CityBean>> options2Items = new ArrayList<>();
    private List<List<List<RegionBean.AreaBean>>> options3Items = new ArrayList<>();

    /**
     * The latest picker is kept so that a new show or disMissWindow can close it.
     */
    private OptionsPickerView pvRegionOpt;
    private int first, second, third;
    /**
     * The handler starts this loader at most once per instance, because the field is never
     * cleared.
     */
    private Thread thread;

    public static RegionPopwindowAllAreaUtil getInstance() {
        if (instance == null) {
            instance = new RegionPopwindowAllAreaUtil();
        }
        return instance;
    }

    public void showRegionPicker(Activity activity, String regionCode, SelectRegionCallback listener) {
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        if (decorView == null) {
            return;
        }
        // An empty code becomes 0, which matches only an area whose code is 0. A non-numeric
        // string makes parseInt throw NumberFormatException.
        int code = 0;
        if(!regionCode.isEmpty()) {
            code = Integer.parseInt(regionCode);
        }
        getIndex(code, options1Items);
        // Any picker still open is closed first, so only the new one is on screen.
        if (pvRegionOpt != null && pvRegionOpt.isShowing()) {
            pvRegionOpt.dismissImmediately();
        }
        final int textColorCenter = Color.parseColor("#333333");//中间文字颜色
        final int dividerColor = Color.parseColor("#DCE0E9");//分割线颜色
        final int textColorOut = Color.parseColor("#999999");//两侧文字颜色
        pvRegionOpt = new OptionsPickerView.Builder(activity, decorView, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = "";
                String province = "";
                String city = "";
                String district = "";

                // Each deeper level that has entries overwrites mRegionCode, so the reported code
                // is the most specific one available. Example: if the chosen city has an empty
                // area list, the city's code is reported with text "P C " ending in a space. If
                // the province list is empty, the previous mRegionCode is reported.
                if (options1Items != null && options1Items.size() > 0) {
                    province = options1Items.get(options1).getPickerViewText();
                    mRegionCode = options1Items.get(options1).code;
                    int provinceCode = mRegionCode;
                }
                if (options2Items != null && options2Items.size() > 0 && options2Items.get(options1) != null && options2Items.get(options1).size() > 0) {
                    city = options2Items.get(options1).get(options2).getPickerViewText();
                    mRegionCode = options2Items.get(options1).get(options2).code;
                    int cityCode = mRegionCode;
                }
                if (options3Items != null && options3Items.size() > 0 && options3Items != null && options3Items.get(options1).size() > 0 && options3Items.get(options1).get(options2) != null && options3Items.get(options1).get(options2).size() > 0) {
                    district = options3Items.get(options1).get(options2).get(options3).getPickerViewText();
                    mRegionCode = options3Items.get(options1).get(options2).get(options3).code;
                    int districtCode = mRegionCode;
                }
                tx = province + " " + city + " " + district;
                listener.selectOk(mRegionCode + "", tx);
            }
        }).setTitleText("区域").setTextColorCenter(textColorCenter)
                .setContentTextSize(21).setTitleBgColor(Color.WHITE).setCancelColor(Color.parseColor("#34343E"))
                .setSubmitColor(Color.parseColor("#45C4D9"))
                .setOutSideCancelable(false).setDividerColor(dividerColor).setTextColorOut(textColorOut).build();
        pvRegionOpt.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvRegionOpt.setRegionSelectOptions(first, second, third);//联动地区
        pvRegionOpt.show();
        // The positions are reset after building, so a later code with no match opens at the first
        // entries.
        first = 0;
        second = 0;
        third = 0;
    }

    public void disMissWindow() {
        if (pvRegionOpt != null && pvRegionOpt.isShowing()) {
            pvRegionOpt.dismissImmediately();
        }
    }

    /**
     * Only area codes are compared, so a province or city code leaves the positions unchanged.
     * Null or empty city and area lists are skipped, and if codes repeat, the last match wins.
     */
    private void getIndex(int cityCode, List<RegionBean> options1Items) {
        RegionBean item;
        RegionBean.CityBean itemOptions2;
        RegionBean.AreaBean itemOptions3;
        for (int i = 0; i < options1Items.size(); i++) {
            item = options1Items.get(i);
            if (item.city != null && item.city.size() > 0) {
                for (int k = 0; k < item.city.size(); k++) {
                    itemOptions2 = item.city.get(k);
                    if (itemOptions2.area != null && itemOptions2.area.size() > 0) {
                        for (int j = 0; j < itemOptions2.area.size(); j++) {
                            itemOptions3 = itemOptions2.area.get(j);
                            if (itemOptions3 != null) {
                                if (cityCode == itemOptions3.code) {
                                    third = j;
                                    second = k;
                                    first = i;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //解析数据 并且转为实体类
    private List<RegionBean> parseData(String result) {//fastjson 解析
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
     * Created without a Looper argument, so the handler binds to the Looper of the thread that
     * constructs this instance.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    if (thread == null) {//如果已创建就不再重新创建子线程了
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                initRegionJsonData();
                            }
                        });
                        thread.start();
                    }
                    break;
            }
        }
    };

    /**
     * 解析json文件
     */
    public void initRegionJsonData() {//解析数据
        GetJsonDataUtil getJsonDataUtil = new GetJsonDataUtil();
        // Reads through the application context, so loading does not depend on any Activity.
        String jsonData = getJsonDataUtil.getJson(GlobalApplication.application, "region.json");//获取assets目录下的json文件数据
        List<RegionBean> jsonBean = parseData(jsonData);//用fastjson 转成实体
        if (jsonBean == null) {
            // 解析失败已通知
            return;
        }
        /**
         * 添加省份数据
         *
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean;
        options2Items.clear();
        options3Items.clear();
        int len = options1Items.size();
        for (int i = 0; i < len; i++) {//遍历省份
            RegionBean provinceItem = jsonBean.get(i);//省份对象
            options2Items.add(provinceItem.city);
            int len2 = provinceItem.city.size();
            List<List<RegionBean.AreaBean>> city = new ArrayList<>();
            for (int j = 0; j < len2; j++) {//遍历该省份的所有市
                // The area lists are the beans' own lists, not copies.
                city.add(provinceItem.city.get(j).area);
            }
            options3Items.add(city);
        }
        // Success is posted only after all three lists are filled.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }
}
