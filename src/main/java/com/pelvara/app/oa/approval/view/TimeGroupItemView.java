/*
 * Holds one editable leave-time row that shows a start time, an end time and their computed
 * length, in either "day" or hour mode depending on mType. Constructors snap the initial times
 * through formatTimeValue, render them with long2Time, and calTime derives mTotalTime and its
 * text. Tapping a time row opens one shared TimePickerDialog whose positive callback writes back
 * into mStartTime or mEndTime according to isStartTime, pushes the other bound when the range
 * would invert, then recalculates and notifies the listener. getData and the delete callback
 * report the row as a TimeValuePairWrapper keyed by mIndex.
 */
package com.pelvara.app.oa.approval.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.CustomDateModel;
import com.pelvara.app.oa.approval.model.TimeValuePair;
import com.pelvara.app.oa.approval.toolbox.VacationConfig;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Calendar;

public class TimeGroupItemView extends FrameLayout implements View.OnClickListener{

    /**
     * Optional; while null, checkLength always returns false.
     */
    private VacationConfig config;

    public void setVacationConfig(VacationConfig config) {
        this.config = config;
    }

    /**
     * Pairs a row's times with its row index so a listener can tell which row changed or was
     * deleted.
     */
    public static class TimeValuePairWrapper {
        public TimeValuePair pair;
        public int index;

        public TimeValuePairWrapper(int i, TimeValuePair p) {
            index = i;
            pair = p;
        }

        /**
         * Equality and hashCode use only index, so two wrappers for the same row match even when
         * their times differ.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TimeValuePairWrapper that = (TimeValuePairWrapper) o;

            return index == that.index;

        }

        @Override
        public int hashCode() {
            return index;
        }

        /**
         * Exactly "day" selects the pair's day calculation; any other unit name, null included,
         * selects the hour calculation.
         */
        public double calTimePeriod(String unitName){
            double data;
            if ("day".equals(unitName)) {
                data = pair.calDayTimePeriod();
            } else {
                data = pair.calHourTimePeriod();
            }
            return  data;
        }
    }
    private String mType;//按天还是按小时(day,hour)
    private Context mContext;
    private LayoutInflater mInflater;
    private int mIndex;
    private String mStartLabel, mEndLable;
    private OnTimeChangeListener mListener;
    public interface OnTimeChangeListener {
        public void onDelete(TimeValuePairWrapper pair);
        public void onTimeChanged();
    }

    /**
     * Builds a row with default times: in day mode start and end are both the current time snapped
     * to its half-day; in hour mode the end is the snapped start plus 30 minutes, e.g. 10:17 gives
     * 10:00 to 10:30.
     */
    public TimeGroupItemView(Context context, OnTimeChangeListener listener, String type, String startText, String endText, int index, boolean isEdit,
                             boolean deletable) {
        super(context);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mType = type;
        this.mIndex = index;
        mStartLabel = startText;
        mEndLable = endText;
        mListener = listener;
        // These flags must be set before initView, which reads them to wire clicks and hide the
        // delete button.
        mIsEdit = isEdit;
        mDeletable = deletable;

        initView();

        if ("day".equals(mType)) {
            setData(new TimeValuePair(currentTime(), currentTime()));
        } else {
            setData(new TimeValuePair(currentTime(), currentTime() + 30 * 60 * 1000));
        }
    }

    /**
     * Like the default constructor, but shows the given pair; a null pair leaves the times at 0
     * and the text empty.
     */
    public TimeGroupItemView(Context context, TimeValuePair data, OnTimeChangeListener listener, String type, String startText, String endText, int index,
                             boolean isEdit, boolean deletable) {
        super(context);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mType = type;
        this.mIndex = index;
        mStartLabel = startText;
        mEndLable = endText;
        mListener = listener;
        mIsEdit = isEdit;
        mDeletable = deletable;

        initView();

        setData(data);
    }

    /**
     * Layout-inflation path: mType, labels and listener stay null and mIndex stays 0, so the row
     * runs in hour mode with edit and delete enabled by the field defaults.
     */
    public TimeGroupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismisses an open picker so the dialog does not outlive the window this view belonged
        // to.
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.starttime_layout) {
            // Recorded here because the dialog's shared positive callback reads it to decide which
            // bound it is editing.
            isStartTime = true;
            onTimeDialogClick(true);
        } else if (v.getId() == R.id.endtime_layout) {
            isStartTime = false;
            onTimeDialogClick(false);
        } else if (v.getId() == R.id.delete) {
            onDeleteClick();
        }
    }

    /**
     * Returns null for a negative index; the wrapper is built fresh from the current fields on
     * each call.
     */
    public TimeValuePairWrapper getData() {
        return mIndex >=0 ? new TimeValuePairWrapper(mIndex, new TimeValuePair(mStartTime, mEndTime)) : null;
    }

    public double getTotalTime() {
        return mTotalTime;
    }

    private TextView mTimeUnitView;
    private TextView mTotalTimeView;
    private TextView mStartTimeView;
    private TextView mEndTimeView;
    private View mDeleteView;
    /**
     * Defaults apply only to the layout-inflation constructor; the other constructors overwrite
     * both before initView runs.
     */
    private boolean mIsEdit = true;
    private boolean mDeletable = true;
    private double mTotalTime;

    private static final int FLAG_STATR = 0;
    private static final int FLAG_END = 1;

    /**
     * mLinkageTime keeps the first bound value overwritten by a push while one dialog is alive and
     * is cleared on dismiss.
     */
    private long mStartTime = 0, mEndTime = 0, mLinkageTime = 0;

    private void initView() {
        View rootView = mInflater.inflate(R.layout.timegroup_item_top_layout, null);
        mTimeUnitView = (TextView) rootView.findViewById(R.id.time_unit);
        mTotalTimeView = (TextView) rootView.findViewById(R.id.total_time);
        mStartTimeView = (TextView) rootView.findViewById(R.id.start_time);
        mEndTimeView = (TextView) rootView.findViewById(R.id.end_time);
        mDeleteView = rootView.findViewById(R.id.delete);

        // Read-only rows drop the picker indicator drawables and, further down, get selectable
        // text instead of click handlers.
        if (!mIsEdit) {
            mStartTimeView.setCompoundDrawables(null, null, null, null);
            mEndTimeView.setCompoundDrawables(null, null, null, null);
        }

        ((TextView) rootView.findViewById(R.id.title)).setText(R.string.vacatetime);

        if (mStartLabel != null) {
            ((TextView) rootView.findViewById(R.id.start_title)).setText(mStartLabel);
            mStartTimeView.setHint(String.format(mContext.getString(R.string.start_end_time_hint), mStartLabel));
        }

        if (mEndLable != null) {
            ((TextView) rootView.findViewById(R.id.end_title)).setText(mEndLable);
            mEndTimeView.setHint(String.format(mContext.getString(R.string.start_end_time_hint), mEndLable));
        }

        if (mIsEdit) {
            rootView.findViewById(R.id.starttime_layout).setOnClickListener(this);
            rootView.findViewById(R.id.endtime_layout).setOnClickListener(this);
        } else {
            mEndTimeView.setTextIsSelectable(true);
            mStartTimeView.setTextIsSelectable(true);
        }

        if (mDeletable) {
            mDeleteView.setOnClickListener(this);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the layout stays the same
            // width.
            mDeleteView.setVisibility(View.INVISIBLE);
        }

        addView(rootView);
    }

    private void setData(TimeValuePair data) {
        if(data == null) {
            return;
        }

        // Both bounds are snapped, the end rounding up and the start rounding down, then
        // calTime(false) refreshes the total without notifying the listener.
        mEndTime = formatTimeValue(data.getEnd(), FLAG_END);
        mStartTime = formatTimeValue(data.getStart(), FLAG_STATR);

        mStartTimeView.setText(long2Time(mStartTime));
        mEndTimeView.setText(long2Time(mEndTime));

        calTime(false);
    }

    private TimePickerDialog mDialog;
    private boolean isStartTime;

    /**
     * Builds the picker only when none exists, so the date passed in is applied only at creation;
     * dismiss clears mDialog so the next tap rebuilds it from the current time.
     */
    private void createDialog(CustomDateModel dateModel) {
        int flag = 31;

        if ("day".equals(mType)) {
            flag = 71;
        }

        if (null == mDialog) {
            // The picker uses 1-based months while CustomDateModel is 0-based, hence +1 here and
            // -1 in the callback.
            mDialog = new TimePickerDialog.Builder(mContext)
                    .addFlags(flag)
                    .setYear(dateModel.getYear())
                    .setMonth(dateModel.getMonth() + 1)
                    .setDay(dateModel.getDay())
                    .setHour(dateModel.getHour())
                    .setMinute(dateModel.getMinute())
                    .setSecond(dateModel.getSecond())
                    .setMinuteInterval(30) // 每30分钟一个点
                    .setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                        @Override
                        public void onClick(View v, int year, int month, int day, int hour, int minute,
                                            int second, int delta) {
                            CustomDateModel modifiedDateModel = new CustomDateModel(year, month - 1, day, hour,
                                    minute, second);
                            if (isStartTime) {
                                mStartTime = modifiedDateModel.getTime();
                                mStartTimeView.setText(long2Time(mStartTime));
                                // A start at or after the end pushes the end forward: 12 hours in
                                // day mode (unless the two are equal, which is kept as a
                                // zero-length range) or one hour in hour mode, e.g. start 15:00
                                // over end 14:30 gives end 16:00.
                                if (mStartTime >= mEndTime) {
                                    if ("day".equals(mType)) {
                                        if (mStartTime != mEndTime) {
                                            mLinkageTime =(mLinkageTime == 0) ? mEndTime : mLinkageTime;
                                            mEndTime = mStartTime + 12 * 60 * 60 * 1000;
                                        }
                                    } else {
                                        mLinkageTime =(mLinkageTime == 0) ? mEndTime : mLinkageTime;
                                        mEndTime = mStartTime + 60 * 60 * 1000;
                                    }
                                    mEndTimeView.setText(long2Time(mEndTime));
                                }
                            } else {
                                mEndTime = modifiedDateModel.getTime();
                                mEndTimeView.setText(long2Time(mEndTime));
                                // Mirror of the start case: an end at or before the start pulls
                                // the start back by 12 hours in day mode (equal values kept) or by
                                // one hour otherwise.
                                if (mEndTime <= mStartTime) {
                                    if ("day".equals(mType)) {
                                        if (mStartTime != mEndTime) {
                                            mLinkageTime =(mLinkageTime == 0) ? mStartTime : mLinkageTime;
                                            mStartTime = mEndTime - 12 * 60 * 60 * 1000;
                                        }
                                    } else {
                                        mLinkageTime =(mLinkageTime == 0) ? mStartTime : mLinkageTime;
                                        mStartTime = mEndTime - 60 * 60 * 1000;
                                    }
                                    mStartTimeView.setText(long2Time(mStartTime));
                                }
                            }
                            calTime(true);
                        }
                    })
                    .build();
        }
        // Set on every open, so mLinkageTime is cleared and the builder runs again after any
        // dismissal.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mLinkageTime = 0;
                mDialog = null;
            }
        });
    }

    private void onTimeDialogClick(boolean isStartTime) {
        String startText = mStartTimeView.getText().toString();
        String endText = mEndTimeView.getText().toString();
        long time = currentTime();

        // An empty start field is prefilled with the snapped current time before the picker opens;
        // otherwise the picker opens on the stored start.
        if (isStartTime) {
            if (TextUtils.isEmpty(startText)) {
                createDialog(new CustomDateModel(time));
                mStartTimeView.setText(long2Time(time));
                mStartTime = time;
            } else {
                createDialog(new CustomDateModel(mStartTime));
            }
        } else {
            // An empty end field copies the start when there is one, else the current time, and
            // calTime(true) notifies the listener at once, before any pick is confirmed.
            if (TextUtils.isEmpty(endText)) {
                if (!TextUtils.isEmpty(startText)) {
                    createDialog(new CustomDateModel(mStartTime));
                    mEndTimeView.setText(long2Time(mStartTime));
                    mEndTime = mStartTime;
                } else {
                    createDialog(new CustomDateModel(time));
                    mEndTimeView.setText(long2Time(time));
                    mEndTime = time;
                }
                calTime(true);
            } else {
                createDialog(new CustomDateModel(mEndTime));
            }
        }

        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void onDeleteClick() {
        if (mListener != null) {
            mListener.onDelete(getData());
        }
    }

    /**
     * The notify flag keeps the listener silent while data is being loaded in setData.
     */
    private void calTime(boolean notify) {
        if ("day".equals(mType)) {
            String timeString = calDayTimePeriod(mStartTime, mEndTime);
            mTotalTimeView.setText(timeString);
            mTimeUnitView.setText(R.string.day_unit);
        } else {
            String timeString = calHourTimePeriod(mStartTime, mEndTime);
            mTotalTimeView.setText(timeString);
            mTimeUnitView.setText(R.string.hour_unit);
        }

        if (mListener != null && notify) {
            mListener.onTimeChanged();
        }
    }

    private String calDayTimePeriod(long startTime, long endTime) {
        DecimalFormat decimalFormat = new DecimalFormat(",##0.0#########");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP); //设置舍入的模式，HALF_UP为四舍五入

        // 以半天为单位
        mTotalTime = DateUtils.roundToHalf((endTime - startTime) / (1000d * 60 * 60 * 12));
        return decimalFormat.format(mTotalTime);
    }

    private String calHourTimePeriod(long startTime, long endTime) {
        DecimalFormat decimalFormat = new DecimalFormat(",##0.0#########");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);

        // 以半小时为单位
        mTotalTime = DateUtils.roundToHalf((endTime - startTime) / (1000d * 60 * 30));
        return decimalFormat.format(mTotalTime);
    }

    /**
     * The end is passed first, then the start.
     */
    public boolean checkLength(){ return config != null && config.exceedsMaxHours(mEndTime, mStartTime);
    }

    private String long2Time(long time) {
        if ("day".equals(mType)) {
            // DateUtils takes the millisecond value as a decimal string, chosen by mode.
            return DateUtils.formatDateWithPeriod(String.valueOf(time));
        } else {
            return DateUtils.formatDateTime(String.valueOf(time));
        }
    }

    private long currentTime() {
        // Current time snapped with the start rules: rounded down to the half-day in day mode, to
        // the half-hour otherwise.
        return formatTimeValue(System.currentTimeMillis(), FLAG_STATR);
    }

    /**
     * In day mode any time becomes 00:00 or 12:00 of its day, e.g. 14:20 becomes 12:00:00.000. In
     * hour mode a start rounds down to :00 or :30 (10:17 becomes 10:00). An end rounds up: :00
     * stays, 10:17 becomes 10:30, 10:45 becomes 11:00. Milliseconds are always cleared.
     */
    private long formatTimeValue(long time, int flag) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int min = calendar.get(Calendar.MINUTE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if ("day".equals(mType)) {
            if (hour >= 12) {
                calendar.set(Calendar.HOUR_OF_DAY, 12);
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
            }
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
        } else {
            if (FLAG_STATR == flag) {
                if (min >= 0 && min < 30) {
                    calendar.set(Calendar.MINUTE, 0);
                } else {
                    calendar.set(Calendar.MINUTE, 30);
                }
            } else if (FLAG_END == flag) {
                if (min == 0) {
                    calendar.set(Calendar.MINUTE, 0);
                } else if (min > 0 && min <= 30)  {
                    calendar.set(Calendar.MINUTE, 30);
                } else {
                    // Calendar.add rolls the day, month or year as needed, so 23:45 becomes 00:00
                    // of the next day.
                    calendar.add(Calendar.HOUR_OF_DAY, 1);
                    calendar.set(Calendar.MINUTE, 0);
                }
            }
            calendar.set(Calendar.SECOND, 0);
        }
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
