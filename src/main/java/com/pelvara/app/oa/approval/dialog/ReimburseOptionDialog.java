/*
 * Shows a bottom-anchored, full-width dialog with two linked wheels. The first wheel lists the
 * non-null children of the options model, and the second lists the non-null children of the chosen
 * first-level item. onCreate builds the first-level names, then setupWheels installs the adapters
 * and scroll listeners and fills the second wheel. Finishing a scroll on the first wheel refills
 * the second wheel and reports its first option; finishing a scroll on the second wheel reports
 * the chosen pair. The listener must be set before the dialog is shown, or it misses the initial
 * callback fired from onCreate.
 */
package com.pelvara.app.oa.approval.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.design.widget.wheel.OnWheelScrollListener;
import com.pelvara.design.widget.wheel.WheelVerticalView;
import com.pelvara.design.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 报销 二级 选择对话框
 */

public class ReimburseOptionDialog extends Dialog {

    /**
     * First-level wheel; it only gets an adapter when there is at least one first-level name.
     */
    private WheelVerticalView primaryWheel;
    /**
     * Second-level wheel, refilled by updateSecondaryOptions whenever the first-level choice
     * changes.
     */
    private WheelVerticalView seniorWheel;
    /**
     * Reused buffer of second-level names; it is cleared at the start of every update.
     */
    private final List<String> secondaryNames = new ArrayList<>();

    /**
     * Raw index into optionsModel.getChildren() (null entries counted), not the wheel position;
     * rawIndex converts between the two.
     */
    private int selectedPrimaryIndex = 0;
    private OnOptionChooseListener chooseListener;

    // 初始化
    private Context context;
    /**
     * Stays null until initPrimaryOptions finds a non-null children list; setupWheels checks this
     * to decide whether to set up the first wheel.
     */
    private String[] optionNames; // 上级名字列表
    private ApprovalOptionsModel optionsModel;

    public interface OnOptionChooseListener {
        void onData(ApprovalOptionsModel primary, ApprovalOptionsModel senior);
    }

    public ReimburseOptionDialog(Context context, ApprovalOptionsModel optionsModel) {
        // Only stores the arguments; views and wheel data are built in onCreate.
        super(context, R.style.Theme_at_her);
        this.context = context;
        this.optionsModel = optionsModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_reimburse_option_dialog_layout);

        primaryWheel = (WheelVerticalView) this.findViewById(R.id.option_primary);
        seniorWheel = (WheelVerticalView) this.findViewById(R.id.option_senior);

        // Window tweaks must follow setContentView; they stretch the dialog to full width at the
        // screen bottom with the given animation.
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
        // Must run before setupWheels, which reads optionNames.
        initPrimaryOptions(); // 初始化一级选项
        setupWheels();  // 设置两个弹轮
    }

    /**
     * 数据回调 给 接入方
     */
    public void setOnOptionChooseListener(
            OnOptionChooseListener listener) {
        this.chooseListener = listener;
    }

    /**
     * 初始化一级选项
     */
    private void initPrimaryOptions() {
        if (optionsModel != null && optionsModel.getChildren() != null) {
            List<String> primaryNameList = new ArrayList<>();
            for (ApprovalOptionsModel model : optionsModel.getChildren()) {
                if (model != null) {
                    primaryNameList.add(model.getName());
                }
            }
            // Null children are skipped, so wheel positions can lag behind list indexes.
            optionNames = primaryNameList.toArray(new String[]{}); // 上级名字列表
        }
    }

    /**
     * 设置两个弹轮的滚动事件
     */
    private void setupWheels() {
        if (optionNames != null && optionNames.length > 0) {// 如果一级选项 名称集合 不为空
            // 设置 prmary的
            primaryWheel.setViewAdapter(new SettingArrayAdapter(context,
                    optionNames));
            // Wheel starts at its first item, matching the selectedPrimaryIndex set at the end of
            // setupWheels.
            primaryWheel.setCurrentItem(0);
            primaryWheel.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(AbstractWheel wheel) {

                }

                @Override
                public void onScrollingFinished(AbstractWheel wheel) {
                    selectedPrimaryIndex = rawIndex(optionsModel.getChildren(), wheel.getCurrentItem());
                    // rawIndex returns the list size when the position has no matching non-null
                    // entry.
                    if (selectedPrimaryIndex >= optionsModel.getChildren().size()) {
                        return;
                    }

                    ApprovalOptionsModel tmpModel = optionsModel.getChildren().get(selectedPrimaryIndex);
                    // Empties the senior wheel and returns before updateSecondaryOptions.
                    if (tmpModel.getChildren() == null) {
                        seniorWheel.setViewAdapter(new SettingArrayAdapter(context, new String[]{}));
                        return;
                    }

                    updateSecondaryOptions(selectedPrimaryIndex);
                }
            });
        }

        // 设置 senior 的 滚动事件
        seniorWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                int selectedIndex = wheel.getCurrentItem();
                // The bound checks compare against full list sizes (nulls included) before
                // rawIndex maps the wheel position.
                if (optionsModel == null || optionsModel.getChildren() == null || optionsModel.getChildren().size() <= selectedPrimaryIndex) {
                    return;
                }
                ApprovalOptionsModel primary = optionsModel.getChildren().get(selectedPrimaryIndex);
                if (primary == null || primary.getChildren() == null || primary.getChildren().size() <= selectedIndex) {
                    return;
                }

                ApprovalOptionsModel tmpModel = optionsModel.getChildren().get(selectedPrimaryIndex).getChildren().get(rawIndex(primary.getChildren(), selectedIndex));
                if (tmpModel == null) {
                    return;
                }
                // Copies the root model's relate control onto the chosen second-level option
                // before it is reported.
                tmpModel.setRelateControl(optionsModel.getRelateControl());
                if (chooseListener != null && tmpModel != null) {
                    chooseListener.onData(primary, tmpModel);
                }

            }
        });
        // Maps wheel position 0 to the first non-null child; e.g. children [null, A] gives index
        // 1. With no names, the index stays 0.
        if (optionNames != null) {
            selectedPrimaryIndex = rawIndex(optionsModel.getChildren(), 0);
        }
        updateSecondaryOptions(selectedPrimaryIndex);  // 设置 senior
    }

    // 滚轮位置对应的原始下标（跳过 null 项）
    private static int rawIndex(List<ApprovalOptionsModel> list, int position) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null && position-- == 0) {
                return i;
            }
        }
        return list.size();
    }

    // 更新 seniorWheel 的值
    private void updateSecondaryOptions(int selectedPrimaryIndex) {
        // On an early return below, only the buffer is cleared; the wheel keeps its old adapter.
        secondaryNames.clear();
        if (optionsModel == null || optionsModel.getChildren() == null || optionsModel.getChildren().size() <= selectedPrimaryIndex || optionsModel.getChildren().get(selectedPrimaryIndex).getChildren() == null) {
            return;
        }
        if (optionsModel != null && optionsModel.getChildren() != null) {
            for (ApprovalOptionsModel optionsModel1 : optionsModel.getChildren().get(selectedPrimaryIndex).getChildren()) {
                if (optionsModel1 != null) {
                    secondaryNames.add(optionsModel1.getName());
                }
            }
        }
        String[] twoNamesArr = secondaryNames.toArray(new String[]{});
        seniorWheel.setViewAdapter(new SettingArrayAdapter(context,
                twoNamesArr));
        // 与下面回调的第一个二级选项保持一致
        seniorWheel.setCurrentItem(0);
        // Reports the first non-null second-level option so the caller has a choice before any
        // scroll happens.
        if (chooseListener != null && optionsModel.getChildren() != null && optionsModel.getChildren().size() > selectedPrimaryIndex) {
            ApprovalOptionsModel primary = optionsModel.getChildren().get(selectedPrimaryIndex);
            if (primary != null && primary.getChildren() != null && primary.getChildren().size() > 0) {
                // The result is below the size only if at least one child is non-null.
                if (rawIndex(primary.getChildren(), 0) < primary.getChildren().size()) {
                    // 赋值关联字段
                    primary = optionsModel.getChildren().get(selectedPrimaryIndex);
                    // Relate control is passed from root to primary and then to second, so both
                    // reported models carry it.
                    primary.setRelateControl(optionsModel.getRelateControl());
                    ApprovalOptionsModel second = primary.getChildren().get(rawIndex(primary.getChildren(), 0));
                    second.setRelateControl(primary.getRelateControl());

                    chooseListener.onData(primary, second);
                }
            }
        }
    }

    // 自定义 样式
    public static class SettingArrayAdapter extends ArrayWheelAdapter<String> {

        public SettingArrayAdapter(Context context, String[] items) {
            super(context, items);
            setItemResource(R.layout.approval_wheel_item_layout);
            setItemTextResource(R.id.approval_item_text);
        }

        @Override
        protected void configureTextView(TextView textView) {
            super.configureTextView(textView);
            textView.setTypeface(Typeface.SANS_SERIF);
        }
    }
}
