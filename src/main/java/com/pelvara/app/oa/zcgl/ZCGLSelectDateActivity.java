/*
 * Lets the user pick a start and an end date and returns both through a callback. getIntent stores
 * the callback in App under this class and onCreate takes it back, so the activity must be
 * launched with an Intent built by getIntent. Each date text opens a picker dialog whose positive
 * button saves the chosen day, with time of day set to zero, into startTime or endTime; the other
 * dialog buttons only change the text. The menu confirm checks the range and hands both values, 0
 * meaning unset, to the callback.
 */
package com.pelvara.app.oa.zcgl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;

public class ZCGLSelectDateActivity extends RootActivity {
    /**
     * Extra keys shared by getIntent and onCreate.
     */
    private static String EXTRA_TITLE = "title";
    private static String EXTRA_START_TIME = "start_time";
    private static String EXTRA_END_TIME = "end_time";
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    /**
     * Milliseconds of the chosen start day; 0 means no date, both when no start was passed in and
     * after clearing.
     */
    private long startTime;
    private long endTime;
    private OnTimeSelectedCallback callback;
    /**
     * Set by showTimePicker to true when the field already held a date as the picker opened; the
     * negative and cancel callbacks use it to choose between the picked date and blank text.
     */
    private boolean timeSet;

    public static Intent getIntent(Context context, @NonNull String title, long startTime, long endTime,
                                   @NonNull OnTimeSelectedCallback callback) {
        Intent intent = new Intent(context, ZCGLSelectDateActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_START_TIME, startTime);
        intent.putExtra(EXTRA_END_TIME, endTime);
        // The callback can't be put in an Intent extra, so App holds it until onCreate takes it.
        App.stashObject(ZCGLSelectDateActivity.class, callback);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcgl_select_time);
        ButterKnife.bind(this);
        initToolbar();
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        startTime = getIntent().getLongExtra(EXTRA_START_TIME, 0);
        endTime = getIntent().getLongExtra(EXTRA_END_TIME, 0);
        // If nothing was stored, callback stays null and the confirm item does nothing.
        callback = (OnTimeSelectedCallback) App.takeObject(ZCGLSelectDateActivity.class);
        showSelectedTimes();
    }

    private void showSelectedTimes() {
        // A value of 0 leaves the text as laid out.
        if (startTime != 0) {
            String dateText = DateUtils.formatDate(String.valueOf(startTime));
            tvStartTime.setText(dateText);
        }
        if (endTime != 0) {
            String dateText = DateUtils.formatDate(String.valueOf(endTime));
            tvEndTime.setText(dateText);
        }
        tvStartTime.setOnClickListener(clickListener);
        tvEndTime.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                // The current field value is passed, so the picker opens at the stored date or,
                // for 0, at today.
                case R.id.tv_start_time: {
                    showTimePicker(tvStartTime, startTime);
                }
                break;
                case R.id.tv_end_time:
                    showTimePicker(tvEndTime, endTime);
                    break;
            }
        }
    };

    private void showTimePicker(final TextView textView, final long time) {
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this)
                .addFlags(7)
                .setDateChangedCallback((year, month, day, hour, minute, second, flag) -> onPickerDateChosen(textView, year, month, day, hour, minute, second, flag))
                .setPositiveCallback((view, year, month, day, hour, minute, second, flag) -> saveDateFromPicker(textView, view, year, month, day, hour, minute, second, flag))
                .setNegativeCallback((view, year, month, day, hour, minute, second, flag) -> onPickerDateSet(textView, view, year, month, day, hour, minute, second, flag))
                .setCancelCallback((dialog, year, month, day, hour, minute, second, flag) -> onPickerCancelled(textView, dialog, year, month, day, hour, minute, second, flag))
                .setClearCallback(() -> clearDate(textView));
        // With no stored date the text shows today, but startTime and endTime stay 0 until the
        // positive button saves a date.
        if (time == 0) {
            timeSet = false;
            long currentTime = System.currentTimeMillis();
            String dateText = DateUtils.formatDate(String.valueOf(currentTime));
            builder.setCurrentDate(currentTime);
            textView.setText(dateText);
        } else {
            timeSet = true;
            textView.setText(DateUtils.formatDate(String.valueOf(time)));
            builder.setCurrentDate(time);
        }
        TimePickerDialog dialog = builder.build();
        dialog.show();
    }

    private void onPickerDateChosen(TextView textView, int year, int month, int day, int hour, int minute, int second, int flag) {
        // Changes while scrolling only update the text; the stored value waits for the positive
        // button.
        setDateText(textView, TimePickerDialog.toMillis(year, month, day, 0, 0, 0));
    }

    private void saveDateFromPicker(TextView textView, View view, int year, int month, int day, int hour, int minute, int second, int flag) {
        // Hour, minute and second are set to 0, so two picks on the same day give equal values and
        // pass isTimeRangeValid.
        long time = TimePickerDialog.toMillis(year, month, day, 0, 0, 0);
        setDateText(textView, time);
        // Identity comparison decides which of the two fields is updated.
        if (textView == tvStartTime) {
            startTime = time;
        } else if (textView == tvEndTime) {
            endTime = time;
        }
    }

    private void onPickerDateSet(TextView textView, View view, int year, int month, int day, int hour, int minute, int second, int flag) {
        long milliseconds = TimePickerDialog.toMillis(year, month, day, 0, 0, 0);
        // Shows the picker's current day if the field had a date when the picker opened, else
        // blank text; the stored value is not changed either way.
        if (timeSet) {
            setDateText(textView, milliseconds);
        } else {
            setDateText(textView, 0);
        }
    }

    /**
     * Same rule as onPickerDateSet, used when the dialog is cancelled.
     */
    private void onPickerCancelled(TextView textView, DialogInterface dialog, int year, int month, int day, int hour, int minute, int second, int flag) {
        long milliseconds = TimePickerDialog.toMillis(year, month, day, 0, 0, 0);
        if (timeSet) {
            setDateText(textView, milliseconds);
        } else {
            setDateText(textView, 0);
        }
    }

    /**
     * Clearing sets the field back to 0, which isTimeRangeValid treats as open-ended.
     */
    private void clearDate(TextView textView) {
        textView.setText("");
        if (textView == tvStartTime) {
            startTime = 0;
        } else if (textView == tvEndTime) {
            endTime = 0;
        }
    }

    private void setDateText(TextView textView, long date) {
        // 0 gives blank text rather than a formatted epoch time.
        if (date == 0) {
            textView.setText("");
        } else {
            textView.setText(DateUtils.formatDate(String.valueOf(date)));
        }
    }

    private boolean isTimeRangeValid() {
        // Valid when start is not after end or end is unset; start 0 passes with any end. For
        // example, start 5000 and end 0 pass, while start 5000 and end 3000 fail and show the
        // toast.
        if (startTime <= endTime || endTime == 0) {
            return true;
        }
        Toast.makeText(this, "开始时间不能早于结束时间", Toast.LENGTH_SHORT).show();
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        // The single right-hand menu item works as the confirm button.
        menu.findItem(R.id.tv_right).setTitle("确定");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the confirm item, with a callback present and a valid range, reports the dates and
        // closes the screen; otherwise the screen stays open.
        if (item.getItemId() == R.id.tv_right && callback != null && isTimeRangeValid()) {
            callback.onTimeSelected(startTime, endTime);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Receives start and end in milliseconds, each 0 when not chosen.
     */
    public interface OnTimeSelectedCallback {
        void onTimeSelected(long startTime, long endTime);
    }
}
