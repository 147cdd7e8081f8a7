/*
 * Shows a dialog at the bottom of the screen with two linked wheels, plus cancel and OK buttons: a
 * primary list, and for each primary row its own secondary list. Callers pass starting indices to
 * the constructor. They must call setPrimaryOptions and setSecondaryOptions before the dialog is
 * first shown, because onCreate builds the wheels once through setupWheels. When the primary wheel
 * stops scrolling, the matching secondary list is swapped in. When either wheel stops,
 * primaryIndex or secondaryIndex is updated, and OK reports both through OnTimeSelect.
 */
package com.pelvara.app.oa.hrm.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.dialog.ReimburseOptionDialog;
import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.design.widget.wheel.OnWheelScrollListener;
import com.pelvara.design.widget.wheel.WheelVerticalView;

import java.util.List;

public class HrmTimeGapSelector extends Dialog implements View.OnClickListener {

    private List<String> primaryOptions;
    /**
     * Indexed in parallel with primaryOptions: entry i is the secondary list shown when primary
     * row i is selected.
     */
    private List<List<String>> secondaryOptions;
    private Context context;
    private WheelVerticalView primaryWheel;
    private WheelVerticalView secondaryWheel;
    /**
     * Current selections, seeded from the constructor and updated only when a wheel finishes
     * scrolling; these are the values OK reports.
     */
    private int primaryIndex;
    private int secondaryIndex;
    private OnTimeSelect listener;
    /**
     * Keeps the secondary wheel to a single scroll listener, even though setupSecondaryWheel runs
     * again on each primary change.
     */
    private boolean secondaryListenerAdded;

    public HrmTimeGapSelector(Context context, int primary, int secondary) {
        super(context, R.style.Theme_at_her);
        this.context = context;
        primaryIndex = primary;
        secondaryIndex = secondary;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hrm_time_selector_layout);
        primaryWheel = (WheelVerticalView) findViewById(R.id.option_primary);
        secondaryWheel = (WheelVerticalView) findViewById(R.id.option_senior);
        findViewById(R.id.process_layout).setVisibility(View.VISIBLE);
        TextView cancelText = (TextView) findViewById(R.id.cancel);
        TextView okText = (TextView) findViewById(R.id.ok);
        cancelText.setTextColor(context.getResources().getColor(R.color.hrm_main_color));
        okText.setTextColor(context.getResources().getColor(R.color.hrm_main_color));
        cancelText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.hrm_round_selector_bg));
        okText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.hrm_round_selector_bg));
        cancelText.setOnClickListener(this);
        okText.setOnClickListener(this);
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        setupWheels();
    }

    public void setOnTimeSelectListener(OnTimeSelect listener) {
        this.listener = listener;
    }

    public void setPrimaryOptions(List<String> primaryOptions) {
        this.primaryOptions = primaryOptions;
    }

    public void setSecondaryOptions(List<List<String>> secondaryOptions) {
        this.secondaryOptions = secondaryOptions;
    }


    /**
     * OK passes both indices to the listener; cancel and any other click only dismiss the dialog.
     */
    @Override
    public void onClick(View v) {
        if (R.id.ok == v.getId()) {
            if (listener != null) {
                listener.onSelect(primaryIndex, secondaryIndex);
            }
        }
        if (isShowing()) {
            dismiss();
        }
    }

    private void setupWheels() {
        // If either list is null or empty, both wheels are left without adapters and OK reports
        // the constructor indices unchanged.
        if (primaryOptions == null || primaryOptions.isEmpty()) {
            return;
        }

        if (secondaryOptions == null || secondaryOptions.size() == 0) {
            return;
        }

        // 一级
        String[] primaryResult = new String[primaryOptions.size()];
        primaryWheel.setViewAdapter(new ReimburseOptionDialog.SettingArrayAdapter(context, primaryOptions.toArray(primaryResult)));
        primaryWheel.setCurrentItem(primaryIndex);
        primaryWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // An index past the end of either list stops here. The secondary wheel keeps its
                // previous list, while primaryIndex still takes the new value.
                primaryIndex = wheel.getCurrentItem();
                if (primaryIndex >= primaryOptions.size() || primaryIndex >= secondaryOptions.size()) {
                    return;
                }
                List<String> result = secondaryOptions.get(primaryIndex);
                // A null or empty secondary list also keeps the old wheel contents, so the
                // reported secondaryIndex can belong to the previous list.
                if (result != null && !result.isEmpty()) {
                    setupSecondaryWheel(result);
                }
            }
        });
        // 二级
        setupSecondaryWheel(secondaryOptions.get(primaryIndex));
    }

    /**
     * Replaces the secondary adapter and starts at the previously chosen secondaryIndex, limited
     * to the last row of the new list.
     */
    private void setupSecondaryWheel(List<String> result) {
        String[] secondaryResult = new String[result.size()];
        secondaryWheel.setViewAdapter(new ReimburseOptionDialog.SettingArrayAdapter(context, result.toArray(secondaryResult)));
        // Example: secondaryIndex 5 with a new list of 3 rows becomes 2. An empty list skips the
        // limit and keeps the old index.
        if (!result.isEmpty() && secondaryIndex >= result.size()) {
            secondaryIndex = result.size() - 1;
        }
        secondaryWheel.setCurrentItem(secondaryIndex);
        if (!secondaryListenerAdded) {
            secondaryListenerAdded = true;
            secondaryWheel.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(AbstractWheel wheel) {

                }

                @Override
                public void onScrollingFinished(AbstractWheel wheel) {
                    // Only this callback changes secondaryIndex from user input; between scrolls
                    // it holds the last stopped position or the limited value.
                    secondaryIndex = wheel.getCurrentItem();
                }
            });
        }
    }

    public interface OnTimeSelect {
        void onSelect(int primary, int secondary);
    }


}
