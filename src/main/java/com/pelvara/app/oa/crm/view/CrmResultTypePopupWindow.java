/*
 * A full-width dropdown for choosing a statistics time unit, with the current choice highlighted
 * in orange. The choice is kept as an integer code in mSelectedTimeUnit. Each of the four options
 * sets its code through setCurrentSelection, passes the stored code to the callback if there is
 * one, then dismisses the popup. setCurrentSelection first returns all four labels to the plain
 * colour and text, then colours only the matching one, so a code outside 1–4 leaves none
 * highlighted.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;

public class CrmResultTypePopupWindow extends PopupWindow {
    private TextView mTvQuarter;
    private TextView mTvMonth;
    private TextView mTvWeek;
    private TextView mTvDay;

    private OnSelectCallback mCallback;

    /**
     * Starts from the constructor's selectedTimeUnit and changes only through setCurrentSelection.
     */
    private int mSelectedTimeUnit;

    private Context mContext;

    public interface OnSelectCallback {
        void onSelect(int selectedTimeUnit);
    }

    public CrmResultTypePopupWindow(Context ctx, int selectedTimeUnit, OnSelectCallback callback) {
        super(ctx);

        // Full width but only as tall as its content. Being focusable with a transparent
        // background lets an outside touch or the back key close it.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        mContext = ctx;
        mCallback = callback;

        View contentView = LayoutInflater.from(ctx).inflate(R.layout.crm_pop_statistic_timeunit, null);
        setContentView(contentView);

        mTvQuarter = (TextView) contentView.findViewById(R.id.tv_quarter_timeunit);
        mTvMonth = (TextView) contentView.findViewById(R.id.tv_month_timeunit);
        mTvWeek = (TextView) contentView.findViewById(R.id.tv_week_timeunit);
        mTvDay = (TextView) contentView.findViewById(R.id.tv_day_timeunit);

        // Must follow the four findViewById calls, because reset sets colour and text on every
        // label.
        setCurrentSelection(selectedTimeUnit);

        mTvQuarter.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Sets the code first, so the callback below reads the new value from
                // mSelectedTimeUnit; quarter is 4.
                setCurrentSelection(4);
                if (mCallback != null) {
                    mCallback.onSelect(mSelectedTimeUnit);
                }
                dismiss();
            }
        });

        mTvMonth.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                setCurrentSelection(1);
                if (mCallback != null) {
                    mCallback.onSelect(mSelectedTimeUnit);
                }
                dismiss();
            }
        });

        mTvWeek.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                setCurrentSelection(2);
                if (mCallback != null) {
                    mCallback.onSelect(mSelectedTimeUnit);
                }
                dismiss();
            }
        });

        mTvDay.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                setCurrentSelection(3);
                if (mCallback != null) {
                    mCallback.onSelect(mSelectedTimeUnit);
                }
                dismiss();
            }
        });

    }

    // 1 = month, 2 = week, 3 = day, 4 = quarter
    public void setCurrentSelection(int timeUnit) {
        // The code is stored even if it matches no option; in that case all four labels are left
        // plain.
        mSelectedTimeUnit = timeUnit;

        reset();
        if (mSelectedTimeUnit == 1) {
            mTvMonth.setTextColor(mContext.getResources().getColor(R.color.crm_color_orange));
        } else if (mSelectedTimeUnit == 2) {
            mTvWeek.setTextColor(mContext.getResources().getColor(R.color.crm_color_orange));
        } else if (mSelectedTimeUnit == 3) {
            mTvDay.setTextColor(mContext.getResources().getColor(R.color.crm_color_orange));
        } else if (mSelectedTimeUnit == 4) {
            mTvQuarter.setTextColor(mContext.getResources().getColor(R.color.crm_color_orange));
        }
    }

    /**
     * Resets each label's text from string resources as well as its colour, so any earlier text
     * change is undone on every selection.
     */
    private void reset() {
        mTvQuarter.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        mTvMonth.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        mTvWeek.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        mTvDay.setTextColor(mContext.getResources().getColor(R.color.color_333333));

        mTvQuarter.setText(mContext.getResources().getString(R.string.crm_text_quarter));
        mTvMonth.setText(mContext.getResources().getString(R.string.crm_text_month));
        mTvWeek.setText(mContext.getResources().getString(R.string.crm_text_week));
        mTvDay.setText(mContext.getResources().getString(R.string.crm_text_day));
    }
}
