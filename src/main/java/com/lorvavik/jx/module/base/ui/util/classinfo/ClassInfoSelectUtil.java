/*
 * Keeps one shared three-level tree of schools, grades and classes and shows it as a cascading
 * OptionsPickerView. initGradeInfo requests the tree through PlatFormInfoUtil. On success it
 * flattens the tree into three parallel lists and calls onSuccess; on failure it sets requestError
 * and calls onFailed. showGradePicker reads those lists, preselects the position of a given class
 * id, and passes the chosen names and ids to a GradeSelectCallback. A successful initGradeInfo has
 * to come first: before it the lists are empty, and after a failed request the picker is not shown
 * at all.
 */
package com.lorvavik.jx.module.base.ui.util.classinfo;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.lorvavik.jx.lib.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class ClassInfoSelectUtil {

    public interface RequestCallback {
        void onSuccess();

        void onFailed();
    }

    public interface GradeSelectCallback {
        void selectOk(String gradeName, int gradeId, int subGradeId, int classId);
    }

    /**
     * One lazily created instance, so the parsed tree and preselection stay shared by every caller
     * of getInstance.
     */
    private static ClassInfoSelectUtil instance;

    /**
     * Filled by getIndex and put back to 0 after each picker is shown.
     */
    private int first, second, third;//选中所在分类的位置
    /**
     * The three lists line up by index: gradeItems2.get(i) holds the grades of gradeItems1.get(i),
     * and gradeItems3.get(i).get(j) holds the classes of grade j. The picker depends on this
     * alignment.
     */
    private List<GetGradeInfoResponse.DataEntity> gradeItems1 = new ArrayList<>();//学校
    private List<List<GetGradeInfoResponse.GradeInfoEntity>> gradeItems2 = new ArrayList<>();//年级
    private List<List<List<GetGradeInfoResponse.ClassInfoEntity>>> gradeItems3 = new ArrayList<>();//班级

    /**
     * Holds the outcome of the latest request; while it is true, showGradePicker returns without
     * showing anything or calling back.
     */
    private boolean requestError = false;
    private RequestCallback listener;

    public static ClassInfoSelectUtil getInstance() {
        if (instance == null) {
            instance = new ClassInfoSelectUtil();
        }
        return instance;
    }

    /**
     * Each call replaces the stored listener, and both callbacks read that field when they run. A
     * request that finishes late therefore notifies whichever listener was set last.
     */
    public void initGradeInfo(RequestCallback listener) {
        this.listener = listener;
        PlatFormInfoUtil.INSTANCE.requestClassInfo(new Function1<List<GetGradeInfoResponse.DataEntity>, Unit>() {
            @Override
            public Unit invoke(List<GetGradeInfoResponse.DataEntity> dataEntity) {
                requestError = false;
                // The lists are filled before onSuccess runs, so a listener can open the picker
                // from inside onSuccess.
                parseGradeData(dataEntity);
                if (ClassInfoSelectUtil.this.listener != null) {
                    ClassInfoSelectUtil.this.listener.onSuccess();
                }
                return null;
            }
        }, new Function2<String, Integer, Unit>() {
            @Override
            public Unit invoke(String s, Integer integer) {
                requestError = true;
                if (ClassInfoSelectUtil.this.listener != null) {
                    ClassInfoSelectUtil.this.listener.onFailed();
                }
                return null;
            }
        });
    }

    /**
     * Second- and third-level entries are the response's own lists, not copies. Example: one
     * school with grades G1 (classes C1, C2) and G2 (class C3) gives gradeItems2 = [[G1, G2]] and
     * gradeItems3 = [[[C1, C2], [C3]]].
     */
    private void parseGradeData(List<GetGradeInfoResponse.DataEntity> data) {

        // The first level is the passed list itself, not a copy; the other two are rebuilt.
        gradeItems1 = data;
        gradeItems2.clear();
        gradeItems3.clear();
        int size = gradeItems1.size();//一级选项数量
        for (int i = 0; i < size; i++) {
            GetGradeInfoResponse.DataEntity firstLevel = data.get(i);//当前一级对象
            gradeItems2.add(firstLevel.grade_info);

            int size1 = firstLevel.grade_info.size();//当前二级选项
            List<List<GetGradeInfoResponse.ClassInfoEntity>> grades = new ArrayList<>();
            for (int j = 0; j < size1; j++) {
                grades.add(firstLevel.grade_info.get(j).grade_info);
            }

            gradeItems3.add(grades);

        }
    }

    /**
     * Builds the same parallel lists from the first-level entries that getGradeInfoByType picks
     * out of the response for the given type.
     */
    private void parsePlatGradeData(PlatFormGradeInfoResponse response, int type) {

        gradeItems1 = PlatFormInfoUtil.INSTANCE.getGradeInfoByType(response, type);
        int size = gradeItems1.size();//一级选项数量
        for (int i = 0; i < size; i++) {
            GetGradeInfoResponse.DataEntity firstLevel = gradeItems1.get(i);//当前一级对象
            gradeItems2.add(firstLevel.grade_info);

            int size1 = firstLevel.grade_info.size();//当前二级选项
            List<List<GetGradeInfoResponse.ClassInfoEntity>> grades = new ArrayList<>();
            for (int j = 0; j < size1; j++) {
                grades.add(firstLevel.grade_info.get(j).grade_info);
            }

            gradeItems3.add(grades);

        }
    }

    public void showGradePicker(Activity activity, int classId, GradeSelectCallback listener) {
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        if (decorView == null) {
            return;
        }
        if (requestError) {
            return;
        }
        // Moves first, second and third to the class's position. If classId is not found they keep
        // their values, which are 0 after any earlier show.
        getIndex(classId, gradeItems1);

        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(activity, decorView, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = gradeItems1.get(options1).getPickerViewText() + " "
                        + gradeItems2.get(options1).get(option2).getPickerViewText() + " "
                        + gradeItems3.get(options1).get(option2).get(options3).getPickerViewText();
                // The callback receives the first-level id as gradeId and the second-level id as
                // subGradeId. The text joins the three names with single spaces, so names S, G1
                // and C2 give "S G1 C2".
                int dataId = gradeItems1.get(options1).id;
                int gradeId = gradeItems2.get(options1).get(option2).id;
                int classId = gradeItems3.get(options1).get(option2).get(options3).id;
                listener.selectOk(tx, dataId, gradeId, classId);

            }
        }).setTitleText("年级").setTextColorCenter(Color.parseColor("#333333")).setContentTextSize(21)
                .setDividerColor(Color.parseColor("#DCE0E9"))
                .setTextColorOut(Color.parseColor("#999999"))
                .setCancelColor(Color.parseColor("#34343E"))
                .setSubmitColor(Color.parseColor("#45C4D9"))
                .setTitleBgColor(Color.WHITE)
                .setOutSideCancelable(false)
                .build();

        pvOptions.setPicker(gradeItems1, gradeItems2, gradeItems3);//三级选择器
        pvOptions.setSelectOptions(first, second, third);
        pvOptions.show();
        // The positions are reset after the picker is built, so a later call whose classId is
        // absent opens at the first entries and not at the previous selection.
        first = 0;
        second = 0;
        third = 0;
    }

    /**
     * Scans every class under every grade without stopping, so if class ids repeat, the last
     * matching position wins.
     */
    public void getIndex(int classId, List<GetGradeInfoResponse.DataEntity> options1Items) {
        for (int i = 0; i < options1Items.size(); i++) {
            GetGradeInfoResponse.DataEntity data = options1Items.get(i);
            for (int j = 0; j < data.grade_info.size(); j++) {
                GetGradeInfoResponse.GradeInfoEntity grade = data.grade_info.get(j);
                for (int k = 0; k < grade.grade_info.size(); k++) {
                    if (classId == grade.grade_info.get(k).id) {
                        first = i;
                        second = j;
                        third = k;
                    }
                }
            }
        }
    }
}
