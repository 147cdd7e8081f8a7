/*
 * A dialog around MyDateAndTimePicker that works in a single mode or a range mode. In single mode,
 * each picker change stores the epoch-millisecond string in selectedTime. In range mode, picker
 * changes are written as formatted dates into the start or end text, whichever field was tapped
 * last. Save checks that both fields are filled and that start is not after end, then reports
 * "start-end". Clear reports "". Each show() resets the picker and selectedTime to now and, in
 * range mode, makes the start field active again.
 */
package com.pelvara.app.oa.projects.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.MyDateAndTimePicker;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.text.ParseException;

public class DatePickerDialog extends Dialog {

    private OnDateChangedListener listener;
    private MyDateAndTimePicker picker;
    /**
     * Holds a millisecond string in single mode, "" after clear, and the joined formatted texts
     * after a range save.
     */
    private String selectedTime;
    private TextView startTimeText, endTimeText;
    private View startLine, endLine;
    /**
     * A width of 0 means full width and a height of 0 keeps the theme's height; both are applied
     * only in onCreate.
     */
    private int width = 0;
    private int height = 0;
    private boolean isRange = false;
    /**
     * Decides which text field picker changes write into in range mode.
     */
    private boolean isStartSelected = true;
    private Context context;
    private Window window;
    /**
     * Both flags start true and are read only in onCreate.
     */
    private boolean showHours = true;
    private boolean showMinutes = true;

    public DatePickerDialog(Context context, OnDateChangedListener listener, boolean isRange) {
        super(context, R.style.Theme_at_her);
        this.isRange = isRange;
        this.context = context;
        this.listener = listener;
        window = getWindow();
        window.setGravity(Gravity.CENTER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The range layout must contain the start and end views that setupRangeViews looks up.
        int resId = isRange ? R.layout.project_dialog_date_picker : R.layout.dialog_date_picker;
        View contentView = LayoutInflater.from(getContext()).inflate(resId, null);
        setContentView(contentView);
        picker = (MyDateAndTimePicker) contentView.findViewById(R.id.picker_date);
        if (!showHours) {
            picker.hideHours();
        }
        if (!showMinutes) {
            picker.hideMints();
        }
        if (isRange) {
            setupRangeViews(contentView);
        }
        picker.setOnDateTimeChangeListener(new MyDateAndTimePicker.OnDateTimeChangeListener() {
            @Override
            public void onDateTimeChanged(String s) {
                if (!isRange) {
                    selectedTime = s;
                } else {
                    // In range mode selectedTime is not updated here; the save handler builds it
                    // from the two texts.
                    if (isStartSelected) {
                        startTimeText.setText(DateUtils.formatChineseDate(StringUtils.toLong(s)));
                    } else {
                        endTimeText.setText(DateUtils.formatChineseDate(StringUtils.toLong(s)));
                    }
                }

            }
        });
        long currentTime = System.currentTimeMillis();
        // Keeping selectedTime equal to the picker's start value means saving without moving the
        // picker reports the current time.
        selectedTime = Long.toString(currentTime);
        picker.setDateTime(currentTime);
        TextView clearBtn = (TextView) contentView.findViewById(R.id.btn_clear);
        TextView saveBtn = (TextView) contentView.findViewById(R.id.btn_save);
        clearBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The listener gets "" before the dialog closes.
                selectedTime = "";
                notifyDateChanged();
                dismiss();
            }
        });
        saveBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (isRange) {
                    if ("".equals(startTimeText.getText().toString())
                            || "".equals(endTimeText.getText().toString())) {
                        Toast.makeText(context, "开始日期和截止日期不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        try {
                            // A ParseException is only logged, and the save then goes ahead as if
                            // the order were valid.
                            if (StringUtils.parseChineseDate(startTimeText.getText().toString().trim())
                                    > StringUtils.parseChineseDate(endTimeText.getText().toString().trim())) {
                                Toast.makeText(context, "截止日期必须大于开始日期!", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // The result joins the displayed formatted dates, not milliseconds: start text
                    // X and end text Y give "X-Y".
                    selectedTime = startTimeText.getText().toString().trim() + "-"
                            + endTimeText.getText().toString().trim();
                }
                notifyDateChanged();
                dismiss();
            }
        });
        WindowManager.LayoutParams params = window.getAttributes();
        // These attributes are applied only here, so setWidth must be called before the dialog is
        // first created.
        params.width = width == 0 ? WindowManager.LayoutParams.MATCH_PARENT : width;
        if (height != 0) {
            params.height = height;
        }
        window.setAttributes(params);
    }


    private void setupRangeViews(View contentView) {
        // Configures the picker for range mode, then wires the two tappable fields and their
        // underline views.
        picker.setQuaters(false);
        picker.isShowYMD(true);
        startTimeText = (TextView) contentView.findViewById(R.id.startTimeTxt);
        endTimeText = (TextView) contentView.findViewById(R.id.endTimeTxt);
        startLine = contentView.findViewById(R.id.startLine);
        endLine = contentView.findViewById(R.id.endLine);


        contentView.findViewById(R.id.startTimeLayout).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Makes the start field active, highlights its line and resets the picker to now.
                // The start text itself changes only when the picker next reports a change.
                isStartSelected = true;
                startLine.setBackgroundColor(context.getResources().getColor(R.color.project_green));
                endLine.setBackgroundColor(context.getResources().getColor(R.color.project_statistic_gray));
                if (picker != null) {
                    long currentTime = System.currentTimeMillis();
                    selectedTime = Long.toString(currentTime);
                    picker.setDateTime(currentTime);
                }
            }
        });
        contentView.findViewById(R.id.endTimeLayout).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                isStartSelected = false;
                startLine.setBackgroundColor(context.getResources().getColor(R.color.project_statistic_gray));
                endLine.setBackgroundColor(context.getResources().getColor(R.color.project_green));
                if (picker != null) {
                    long currentTime = System.currentTimeMillis();
                    selectedTime = Long.toString(currentTime);
                    picker.setDateTime(currentTime);
                }
            }
        });
    }

    /**
     * startLine and endLine exist only in range mode, which is why this is guarded by isRange.
     */
    private void refreshRangeColors() {
        if (isRange) {
            isStartSelected = true;
            startLine.setBackgroundColor(context.getResources().getColor(R.color.project_green));
            endLine.setBackgroundColor(context.getResources().getColor(R.color.project_statistic_gray));
        }

    }

    public DatePickerDialog setWidth(int width) {
        // A zero argument is ignored, so the width stays at its default.
        if (width != 0) {
            this.width = width;
        }
        return this;
    }

    @Override
    public void show() {
        // super.show() creates the dialog on first use, so picker is set by the time it is
        // checked. The range texts are not cleared between shows.
        super.show();
        if (picker != null) {
            refreshRangeColors();
            long currentTime = System.currentTimeMillis();
            selectedTime = Long.toString(currentTime);
            picker.setDateTime(currentTime);
        }
    }

    private void notifyDateChanged() {
        // With no listener, save and clear only dismiss.
        if (listener != null) {
            listener.onDateChanged(selectedTime);
        }
    }

    public interface OnDateChangedListener {
        void onDateChanged(String selectedTime);
    }

}
