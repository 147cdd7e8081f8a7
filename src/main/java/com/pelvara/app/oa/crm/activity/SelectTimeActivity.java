/*
 * Lets the user pick a start and end time, or dates only, and hands them to a caller callback
 * rather than an activity result. Callers build the intent with a static getIntent overload, which
 * stashes the callback in App keyed by this class. onCreate takes it back out as the null-aware
 * type when is_show_null is true and as the plain type otherwise, so the overload used and the
 * showNull flag have to agree. Each time field opens a TimePickerDialog that previews the date as
 * it changes, but commits it to startTime or endTime only on the positive button or clear. The ok
 * menu item checks the range and passes millisecond values, with 0 meaning unset, to whichever
 * callback was taken.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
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

public class SelectTimeActivity extends RootActivity {

    /**
     * Intent extra keys, shared by the static builders and onCreate.
     */
    private static String titleExtra = "title";
    private static String startTimeExtra = "start_time";
    private static String endTimeExtra = "end_time";
    private static String isTimeDivisionExtra = "isTimeDivision";
    private static String isShowNullExtra = "is_show_null";
    private static String isSelectNullExtra = "is_select_null";

    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.rlNullLayout)
    RelativeLayout rlNullLayout;
    @BindView(R.id.select_null_btn)
    CheckBox selectNullBox;


    private long startTime;
    private long endTime;
    private OnTimeSelectedCallback selectedCallback;
    private OnTimeNullSelectedCallback nullSelectedCallback;
    /**
     * Records whether the picker now open started from a stored value. It is shared by both
     * fields, reset each time a picker opens, and read by the negative and cancel callbacks to
     * decide what text to restore.
     */
    private boolean hasExistingTime;
    private boolean showNull;
    private boolean selectNullByDefault;
    /**
     * Comes from the isTimeDivision extra, which neither getIntent overload sets; only
     * startActivity adds it, so intents built by getIntent alone use date and time.
     */
    private boolean dateOnly;

    public static Intent getIntent(Context context, @NonNull String title, long startTime, long endTime,
                                   @NonNull OnTimeSelectedCallback selectedCallback) {
        Intent intent = new Intent(context, SelectTimeActivity.class);
        intent.putExtra(SelectTimeActivity.titleExtra, title);
        intent.putExtra(SelectTimeActivity.startTimeExtra, startTime);
        intent.putExtra(SelectTimeActivity.endTimeExtra, endTime);
        // The callback travels outside the intent, so it is not serialized, and onCreate must take
        // it back under the same class key.
        App.stashObject(SelectTimeActivity.class, selectedCallback);

        return intent;
    }

    public static Intent getIntent(Context context, @NonNull String title, long startTime, long endTime,
                                   boolean showNull, boolean selectNull, @NonNull OnTimeNullSelectedCallback selectedCallback) {
        Intent intent = new Intent(context, SelectTimeActivity.class);
        intent.putExtra(SelectTimeActivity.titleExtra, title);
        intent.putExtra(SelectTimeActivity.startTimeExtra, startTime);
        intent.putExtra(SelectTimeActivity.endTimeExtra, endTime);
        intent.putExtra(isShowNullExtra, showNull);
        intent.putExtra(isSelectNullExtra, selectNull);
        App.stashObject(SelectTimeActivity.class, selectedCallback);
        return intent;
    }

    public static void startActivity(Context context, @NonNull String title, long startTime, long endTime, boolean isTimeDivision,
                                     @NonNull OnTimeSelectedCallback selectedCallback) {
        Intent intent = getIntent(context, title, startTime, endTime, selectedCallback);
        intent.putExtra(isTimeDivisionExtra, isTimeDivision);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_time);
        ButterKnife.bind(this);
        initToolbar();

        dateOnly = getIntent().getBooleanExtra(isTimeDivisionExtra, false);
        setTitle(getIntent().getStringExtra(titleExtra));
        showNull = getIntent().getBooleanExtra(isShowNullExtra, false);
        selectNullByDefault = getIntent().getBooleanExtra(isSelectNullExtra, false);
        rlNullLayout.setVisibility(showNull ? View.VISIBLE : View.GONE);
        startTime = getIntent().getLongExtra(startTimeExtra, 0);
        endTime = getIntent().getLongExtra(endTimeExtra, 0);
        // Only one callback field gets filled, chosen by showNull, and onOptionsItemSelected
        // relies on that.
        if (showNull) {
            nullSelectedCallback = (OnTimeNullSelectedCallback) App.takeObject(SelectTimeActivity.class);
        } else {
            selectedCallback = (SelectTimeActivity.OnTimeSelectedCallback) App.takeObject(SelectTimeActivity.class);
        }
        showSelectedTimes();
    }

    private void showSelectedTimes() {
        // A time of 0 means unset and leaves the field's text as laid out.
        if (startTime != 0) {
            String timeText = dateOnly ? DateUtils.formatDate(String.valueOf(startTime))
                    : DateUtils.formatDateTime(String.valueOf(startTime));
            tvStartTime.setText(timeText);
        }
        if (endTime != 0) {
            String timeText = dateOnly ? DateUtils.formatDate(String.valueOf(endTime))
                    : DateUtils.formatDateTime(String.valueOf(endTime));
            tvEndTime.setText(timeText);
        }

        tvStartTime.setOnClickListener(timeClickListener);
        tvEndTime.setOnClickListener(timeClickListener);
        // Checking the null box blanks both fields and zeroes both times; unchecking it restores
        // nothing.
        selectNullBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tvStartTime.setText("");
                    tvEndTime.setText("");
                    startTime = 0;
                    endTime = 0;
                }
            }
        });
        // This runs after the listener is attached, so a true default also clears any start and
        // end times passed in.
        selectNullBox.setChecked(selectNullByDefault);
    }

    private View.OnClickListener timeClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.tv_start_time:
                    showTimePicker(tvStartTime, startTime);
                    break;
                case R.id.tv_end_time:
                    showTimePicker(tvEndTime, endTime);
                    break;
            }
        }
    };

    /**
     * Builds and shows a picker for one field. Before the dialog shows, the field is filled with
     * its stored time, or with the current time when that is 0, and the dialog opens on the same
     * date.
     */
    private void showTimePicker(final TextView textView, long time) {

        // 仅日期时不显示时分
        int dateFlags = dateOnly ? 7 : 31;

        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this)
                .addFlags(dateFlags)
                .setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
                    @Override
                    public void onDateSet(int year, int month, int day, int hourOfDay, int minute, int second, int flags) {
                        // This is a live preview only: in date-only mode hour and minute are
                        // forced to 0, so values fall at midnight of the chosen day, and seconds
                        // are always 0.
                        long time = TimePickerDialog.toMillis(year, month, day, dateOnly ? 0 : hourOfDay, dateOnly ? 0 : minute, 0);
                        updateTimeText(textView, time);
                    }
                })
                .setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View v, int year, int month, int day, int hourOfDay, int minute, int second, int flags) {
                        long time = TimePickerDialog.toMillis(year, month, day, dateOnly ? 0 : hourOfDay, dateOnly ? 0 : minute, 0);
                        updateTimeText(textView, time);
                        // Comparing the field reference decides which stored time receives the
                        // pick.
                        if (textView == tvStartTime) {
                            startTime = time;
                        } else if (textView == tvEndTime) {
                            endTime = time;
                        }
                    }
                }).setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View v, int year, int month, int day, int hourOfDay, int minute, int second, int flags) {
                        long time = TimePickerDialog.toMillis(year, month, day, dateOnly ? 0 : hourOfDay, dateOnly ? 0 : minute, 0);
                        // Negative and cancel undo the preview: they show the stored value again,
                        // or blank the field when the picker opened with none.
                        if (hasExistingTime) {
                            updateTimeText(textView, textView == tvStartTime ? startTime : endTime);
                        } else {
                            updateTimeText(textView, 0);
                        }
                    }
                }).setCancelCallback(new TimePickerDialog.CancelCallback() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface, int year, int month, int day, int hourOfDay, int minute, int second, int flags) {
                        long time = TimePickerDialog.toMillis(year, month, day, dateOnly ? 0 : hourOfDay, dateOnly ? 0 : minute, 0);
                        if (hasExistingTime) {
                            updateTimeText(textView, textView == tvStartTime ? startTime : endTime);
                        } else {
                            updateTimeText(textView, 0);
                        }

                    }
                }).setClearCallback(new TimePickerDialog.ClearCallback() {
                    @Override
                    public void clear() {
                        // Clear blanks only this field and zeroes its time, and it leaves the null
                        // box as it is.
                        textView.setText("");
                        if (textView == tvStartTime) {
                            startTime = 0;
                        } else if (textView == tvEndTime) {
                            endTime = 0;
                        }
                    }
                });

        // Example: opening the start field with startTime 0 shows the current time, but startTime
        // stays 0 until the positive button; cancelling then blanks the field again.
        if (time == 0) {
            hasExistingTime = false;
            long currentTime = System.currentTimeMillis();
            String timeText = dateOnly ? DateUtils.formatDate(String.valueOf(currentTime))
                    : DateUtils.formatDateTime(String.valueOf(currentTime));
            builder.setCurrentDate(currentTime);
            textView.setText(timeText);
        } else {
            hasExistingTime = true;
            String timeText = dateOnly ? DateUtils.formatDate(String.valueOf(time))
                    : DateUtils.formatDateTime(String.valueOf(time));
            textView.setText(timeText);
            builder.setCurrentDate(time);
        }
        builder.build().show();
    }

    /**
     * 0 blanks the field; any real time also unchecks the null box, so even previewing a date
     * removes an earlier null choice.
     */
    private void updateTimeText(TextView textView, long time) {
        if (time == 0) {
            textView.setText("");
        } else {
            String timeText = dateOnly ? DateUtils.formatDate(String.valueOf(time))
                    : DateUtils.formatDateTime(String.valueOf(time));
            textView.setText(timeText);
            selectNullBox.setChecked(false);
        }
    }

    private boolean isTimeRangeValid() {
        // An end of 0 counts as open, so only a set end before the start is rejected: start 1000
        // with end 500 fails, while start 1000 with end 0 passes, and equal times pass.
        if (startTime > endTime && endTime != 0) {
            Toast.makeText(SelectTimeActivity.this, "开始时间不能早于结束时间", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        MenuItem btnOk = menu.findItem(R.id.tv_right);
        btnOk.setTitle("确定");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tv_right) {
            // At most one of these branches runs. A failed range check shows the toast and keeps
            // the screen open for correction.
            if (selectedCallback != null) {
                if (isTimeRangeValid()) {
                    selectedCallback.onTimeSelected(startTime, endTime);
                    finish();
                }
            }
            if (nullSelectedCallback != null) {
                if (isTimeRangeValid()) {
                    // isEmpty reports the null box state, and the times may be 0 whether or not it
                    // is checked.
                    nullSelectedCallback.onTimeNullSelected(startTime, endTime, selectNullBox.isChecked());
                    finish();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both values are in milliseconds, with 0 for a field left unset.
     */
    public interface OnTimeSelectedCallback {
        void onTimeSelected(long startTime, long endTime);
    }

    public interface OnTimeNullSelectedCallback {
        void onTimeNullSelected(long startTime, long endTime, boolean isEmpty);
    }
}
