/*
 * Lets the user choose how a repeating schedule ends (never, on a day, or after 1 to 100
 * occurrences) and hands the choice back as one long "repeatEnd" extra. The value is encoded: 0
 * means forever, 1 to 100 is a count, anything else is a time in milliseconds. onCreate decodes
 * the incoming value into endType, repeatNums and endTime. The three row click handlers, the time
 * picker callbacks and the count wheel each rewrite repeatEnd. The toolbar end_type item returns
 * it with result code 102 and finishes.
 */
package com.pelvara.app.oa.calendar.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.utils.ScheduleUtil;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.design.widget.wheel.OnWheelScrollListener;
import com.pelvara.design.widget.wheel.adapters.ArrayWheelAdapter;
import com.pelvara.lib.statistic.PelvaraAgent;

/**
 * 重复结束条件页面
 */

public class ScheduleRepeatEndTypeActivity extends BaseActivity {
    @BindView(R.id.checkbox_forever)
    CheckBox cb_forever;

    @BindView(R.id.checkbox_nums)
    CheckBox cb_nums;

    @BindView(R.id.checkbox_time)
    CheckBox cb_time;

    @BindView(R.id.type_nums)
    TextView tv_nums;

    @BindView(R.id.type_time)
    TextView tv_Time;

    @BindView(R.id.repeat_step_wheel)
    AbstractWheel wheel;

    /**
     * Defaults to 1 so the wheel starts on its first item when no count came in.
     */
    private int repeatNums = 1;
    private long repeatEnd;
    private int endType;
    private long startAt;
    /**
     * Only filled from the incoming value, so the picker falls back to startAt when the schedule
     * had no end time.
     */
    private long endTime;
    private TimePickerDialog.Builder timePickerBuilder;

    public static final int RESULT_REPEAT_END_TYPE = 102;
    /**
     * Static and rebuilt on each onCreate and each getRepeatMaxNumsString call.
     */
    private static String[] endTypeLabels;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_repeat_end_type_layout);
        ButterKnife.bind(this);
        repeatEnd = getIntent().getLongExtra("repeatEnd", 0);
        startAt = getIntent().getLongExtra("startAt", 0);
        // Decoding examples: 0 gives forever (endType 0); 5 gives a count (endType 2, repeatNums
        // 5); a millisecond timestamp above 100 gives an end time (endType 1). Negative values
        // also fall into the time branch.
        if (repeatEnd == 0) {
            endType = 0;
        } else if (repeatEnd > 0 && repeatEnd <= 100) {
            endType = 2;
            repeatNums = (int) repeatEnd;
        } else {
            endType = 1;
            endTime = repeatEnd;
        }
        initRepeatNumLabels();
        initViews();

    }

    /**
     * Index i holds count i + 1: index 0 is "1次" and index 99 is "100次".
     */
    private static void initRepeatNumLabels() {
        endTypeLabels = new String[100];
        for (int i = 0; i < endTypeLabels.length; i++) {
            endTypeLabels[i] = (i + 1) + "次";
        }
    }

    private void initViews() {
        initToolbar();
        setTitle("重复结束条件");

        // endType codes: 0 forever, 1 end time, 2 count.
        if (endType == 0) {
            cb_forever.setChecked(true);
        }
        if (endType == 2) {
            //显示循环次数
            cb_nums.setChecked(true);
            tv_nums.setText(getRepeatMaxNumsString(repeatNums));
        }

        if (endType == 1) {
            //显示循环结束时间
            cb_time.setChecked(true);
            tv_Time.setText(getRepeatEndTimeString(endTime));
        }

        // Both the date-changed and the negative-button callback go through updateEndTime, so
        // repeatEnd tracks whatever the picker last reported.
        timePickerBuilder = new TimePickerDialog.Builder(this)
                .addFlags(7)
                .setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
                    @Override
                    public void onDateSet(int year, int month, int day, int hour, int second, int halfDay, int halfTwelve) {
                        // halfTwelve is not passed to toMillis.
                        long pickedTime = TimePickerDialog.toMillis(year, month, day, hour, second, halfDay);
                        updateEndTime(pickedTime);
                    }
                }).setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View view, int year, int month, int day, int hour, int second, int halfDay, int halfTwelve) {
                        long pickedTime = TimePickerDialog.toMillis(year, month, day, hour, second, halfDay);
                        updateEndTime(pickedTime);
                    }
                });


        // Wheel items are zero-based, so a count of 5 selects item 4.
        wheel.setViewAdapter(new EndTypeArrayAdapter(this, endTypeLabels));
        wheel.setCurrentItem(repeatNums - 1);
        wheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // Converts the index back to a count: item 4 gives repeatEnd 5 and the label "5次".
                int currentItem = wheel.getCurrentItem();
                repeatEnd = (currentItem + 1);
                repeatNums = (int) repeatEnd;
                tv_nums.setText(endTypeLabels[currentItem]);
            }
        });
    }

    private class EndTypeArrayAdapter extends ArrayWheelAdapter<String> {

        public EndTypeArrayAdapter(Context context, String[] labels) {
            super(context, labels);
            setTextSize(16);
            setItemResource(R.layout.schedule_repeat_step_item_layout);
            setItemTextResource(R.id.schedule_repeat_step_item_text);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(Typeface.SANS_SERIF);
        }
    }

    /**
     * Rebuilds the labels first so other screens can call this before the activity exists; nums
     * must lie in 1 to 100 or the array index goes out of bounds.
     */
    public static String getRepeatMaxNumsString(int nums) {
        initRepeatNumLabels();
        return endTypeLabels[nums - 1];
    }

    public static String getRepeatEndTimeString(long time) {
        return ScheduleUtil.formatDateTime(time, false);
    }

    public static String getRepeatForeverString(Context context) {
        return context.getResources().getString(R.string.schedule_never_end);
    }


    /**
     * Returns result code 102 rather than RESULT_OK, so the caller must check for
     * RESULT_REPEAT_END_TYPE.
     */
    private void returnRepeatEnd() {
        /*
        * 将选中的重复结束时间传回上个页面
        */
        Intent intent = new Intent();
        intent.putExtra("repeatEnd", repeatEnd);
        setResult(RESULT_REPEAT_END_TYPE, intent);
        finish();
    }

    /**
     * Hides the wheel; only clickLayoutNums shows it again.
     */
    public void clearStatus() {
        wheel.setVisibility(View.GONE);
        cb_forever.setChecked(false);
        cb_time.setChecked(false);
        cb_nums.setChecked(false);
        tv_Time.setText("");
        tv_nums.setText("");
    }

    @OnClick(R.id.layout_forever)
    public void clickLayoutForever() {
        clearStatus();
        repeatEnd = 0;
        cb_forever.setChecked(true);
        PelvaraAgent.trackEvent("M10543");
    }

    @OnClick(R.id.layout_time)
    public void clickLayoutTime() {
        clearStatus();
        cb_time.setChecked(true);
        // repeatEnd is set to the start day before the picker opens, so dismissing it without a
        // choice still leaves a time-based end.
        if (endTime == 0) {
            timePickerBuilder.setCurrentDate(startAt);
            updateEndTime(startAt);
        } else {
            timePickerBuilder.setCurrentDate(endTime);
            updateEndTime(endTime);
        }
        timePickerBuilder.build().show();
        PelvaraAgent.trackEvent("M10544");
    }

    private void updateEndTime(long pickedTime) {
        tv_Time.setText(ScheduleUtil.formatDateTime(pickedTime, false));
        // Stored as the start of the picked day, so any time of day is dropped; endTime itself is
        // not updated.
        repeatEnd = ScheduleUtil.startOfDay(pickedTime);
    }


    @OnClick(R.id.layout_nums)
    public void clickLayoutNums() {
        clearStatus();
        // Reuses the count last set on the wheel or decoded in onCreate.
        repeatEnd = repeatNums;
        cb_nums.setChecked(true);

        tv_nums.setText(getRepeatMaxNumsString(repeatNums));
        wheel.setVisibility(View.VISIBLE);
        PelvaraAgent.trackEvent("M10545");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.schedule_toolbar_menu_end_type, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled by returning true, whatever super returned.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.end_type) {
            returnRepeatEnd();
        }
        return true;
    }
}
