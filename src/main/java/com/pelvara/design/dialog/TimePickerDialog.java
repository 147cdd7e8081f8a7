/*
 * Shows a bottom-anchored dialog in which the user picks a date and time on scrolling wheels or,
 * in remind mode, either a reminder interval with its unit or a "self-defined" date and time. The
 * nested Builder collects the start values, visible-field flags, ranges and callbacks. The
 * constructor copies them through readBuilder into the dialog's fields and value arrays. onCreate
 * then finds the views and calls updateWheels to bind adapters and listeners. As wheels turn,
 * MyWheelChangeListener keeps the year-to-second fields in step, pulls them back inside the
 * min/max range, rebuilds the day list and title, and reports through dateChangedCallback. show()
 * snapshots the fields, so the negative button and cancel report the values the dialog opened with
 * while the positive button reports the live ones.
 */
package com.pelvara.design.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.utils.TimePickerDialogUtil;
import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.design.widget.wheel.OnWheelChangedListener;
import com.pelvara.design.widget.wheel.OnWheelClickedListener;
import com.pelvara.design.widget.wheel.WheelVerticalView;
import com.pelvara.design.widget.wheel.adapters.ArrayWheelAdapter;
import com.pelvara.lib.design.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Dialog whose wheel selection lives in plain int fields, not in the views, so callbacks and
 * getSelectedMillis read those fields.
 */
public class TimePickerDialog extends Dialog {

    /**
     * Values behind each wheel: a wheel's current item is an index into its array, so each array
     * must stay the same one the wheel's adapter was built from.
     */
    protected int[] years, months, days, hours, minutes, seconds;
    /**
     * Half-day labels are indexed by halfDay, 0 for morning and 1 for afternoon; remindTimes is
     * rebuilt whenever the reminder unit changes.
     */
    protected String[] halfDayLabels, remindTimes, remindTypes;

    protected Context context;

    /**
     * Looked up in onCreate, so they are null until the dialog is created, and updateWheels or
     * updateTitle must not run earlier.
     */
    protected TextView titleView, remindView, selfDefinedView, positiveButton, negativeButton, clearButton;

    protected LinearLayout yearOption, monthOption, dayOption, hourOption, minuteOption, secondOption, halfDayOption, remindOption, remindTypeOption;

    protected WheelVerticalView yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel, secondWheel, halfDayWheel, remindWheel, remindTypeWheel;

    /** The wheels' listeners, set by the last updateWheels. */
    private MyWheelChangeListener listener;
    private MyWheelClickListener clickListener;

    /**
     * The has* flags decide which wheel rows updateWheels shows. readBuilder sets them from the
     * builder flags, and applyRemindMode overwrites them when the remind or self-defined view is
     * chosen.
     */
    protected boolean hasYear, hasMonth, hasDay, hasHour, hasMinute, hasSecond, hasHalfDay,hasRemind,hasRemindType, cyclic, dismissOnClick,remindMode,remindSelected;

    /**
     * Cleared in readBuilder when the builder has no title; the title view then shows the text
     * composed by updateTitle.
     */
    protected boolean hasTitle = true;

    protected MyDataPickerWheelAdapter yearAdapter;

    protected CharSequence title, positiveText, negativeText;

    /**
     * Zero gives 00–23 hour labels; any other value gives 12-hour labels and, with the hour bit,
     * adds the half-day wheel.
     */
    protected int hourMode;
    /**
     * Live selection. Month is 1–12 and is shifted to Calendar's 0-based month wherever a Calendar
     * is filled; halfDay is 0 or 1.
     */
    protected int year, month, day, hour, minute, second, halfDay;

    //显示时保存的值，取消时回传，超出范围时作为备选位置。
    protected int savedYear, savedMonth, savedDay, savedHour, savedMinute, savedSecond, savedHalfDay;

    /**
     * Current reminder interval and unit as the wheel strings; the positive button hands them to
     * remindCallback when the interval view is selected.
     */
    protected String remindTime,remindType;

    /**
     * Fired from onChanged only after a change that stayed inside the allowed range.
     */
    protected DateChangedCallback dateChangedCallback;
    protected SingleButtonClickedCallback positiveCallback, negativeCallback;
    protected ClearCallback clearCallback;
    protected CancelCallback cancelCallback;
    protected OnReMindClickCallback remindCallback;

    /**
     * Kept after construction because updateWheels and the listeners read hourMode, the minute and
     * second steps and the min/max millis from it.
     */
    protected final Builder builder;

    boolean inited = false;

    /**
     * Receives the live fields, with month 1–12 and halfDay 0 or 1.
     */
    public interface DateChangedCallback {
        void onDateSet(int year, int month, int day, int hour, int minute, int second,int halfDay);
    }

    /**
     * The positive button passes the live fields, and the negative button passes the values saved
     * in show().
     */
    public interface SingleButtonClickedCallback {
        // button 点击的那个按钮
        void onClick(View button, int year, int month, int day, int hour, int minute, int second,int halfDay);
    }
    public interface ClearCallback{
        //清空按钮点击响应
        void clear();
    }

    /**
     * Called from the dialog's cancel listener with the values saved in show(), not the wheel
     * selection.
     */
    public interface CancelCallback {
        void onCancel(DialogInterface dialog, int year, int month, int day, int hour, int minute, int second,int halfDay);
    }
    /**
     * Receives the interval and unit strings exactly as listed on the reminder wheels.
     */
    public interface OnReMindClickCallback{
        void onRemindClick(String remindTime,String remindType);
    }



    /**
     * Setters ignore out-of-range values and keep the old ones, except setDay, which falls back to
     * 1. Values must be set before build(), because the dialog reads them once when constructed.
     */
    public static class Builder {

        protected Context context;

        protected CharSequence title;
        protected CharSequence positiveText = "确定";
        protected CharSequence negativeText = "取消";
        // 是否显示reminder
        protected boolean showRemind;
        //提醒间隔的数值
        protected String remindTime;
        //提醒时间单位（天，小时，分钟）
        protected String remindType;
        //是否默认选中提醒
        protected boolean remindSelected;

        protected DateChangedCallback dateChangedCallback;
        protected SingleButtonClickedCallback positiveCallback, negativeCallback;
        protected ClearCallback clearCallback;
        protected CancelCallback cancelCallback;
        protected OnReMindClickCallback remindCallback;

        /**
         * Passed to the Dialog constructor as its theme.
         */
        protected int themeResId = R.style.Theme_at_her;
        /**
         * The year wheel spans year - yearsBefore to year + yearsAfter. With year 2024 and both
         * left at 100 it lists 1924 to 2124, 201 entries.
         */
        protected int yearsBefore = 100;
        protected int yearsAfter = 100;
        protected int hourMode = 0;
        /**
         * Step of the minute wheel: 5 gives the 12 values 0, 5, …, 55.
         */
        protected int minuteInterval = 5;
        /**
         * Step of the second wheel: 10 gives 0, 10, …, 50. No builder setter changes it.
         */
        protected int secondInterval = 10;
        /**
         * Range bounds checked by MyWheelChangeListener. setYear and setYearRange replace
         * minMillis, so a custom lower bound must be set after them.
         */
        protected long minMillis = 0;
        protected long maxMillis = Long.MAX_VALUE;

        protected boolean dismissOnClick = true;

        /**
         * Bitmask of visible fields, decoded in readBuilder. Bits are only ever ORed in, never
         * cleared.
         */
        public int flags;

        protected int year, month, day, hour, minute, second, halfDay;

        protected boolean cyclic = false;

        /**
         * Starts from the current time, so every date field has a value even if no setter is
         * called.
         */
        public Builder(Context context) {
            this.context = context;
            initNow();
        }

        private void initNow() {
            setCurrentDate(System.currentTimeMillis());
        }

        /**
         * Year and month go in before the day because setDay checks the day against the stored
         * year and month. setYear and setMonth first revalidate the old day, and the final setDay
         * call then stores the real one.
         */
        public Builder setCurrentDate(long time) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            setYear(calendar.get(Calendar.YEAR));
            setMonth(calendar.get(Calendar.MONTH) + 1);
            setDay(calendar.get(Calendar.DAY_OF_MONTH));
            setHour(calendar.get(Calendar.HOUR_OF_DAY));
            setMinute(calendar.get(Calendar.MINUTE));
            setSecond(calendar.get(Calendar.SECOND));
            // Hours 0–11 give halfDay 0 and hours 12–23 give 1, matching setHour.
            if (hour >= 0 && hour < 12)
                setHalfDay(0);
            else
                setHalfDay(1);
            return this;
        }

        /**
         * Only the stored millis matter. A change listener copies it when updateWheels creates
         * one, so a later change needs another updateWheels to take effect.
         */
        public Builder setMaxDate(long time) {
            maxMillis = time;
            GregorianCalendar c = new GregorianCalendar();
            c.setTimeInMillis(time);
            Log.e("xxx","maxTime "+c.get(Calendar.YEAR)+" "+(c.get(Calendar.MONTH)+1)+" "+ c.get(Calendar.DAY_OF_MONTH)+" "+c.get(Calendar.HOUR_OF_DAY)+" "+c.get(Calendar.MINUTE)+" "+c.get(Calendar.SECOND));
            return this;
        }

        /**
         * setYear and setYearRange overwrite this value, so call it after them to keep a custom
         * minimum.
         */
        public Builder setMinDate(long time) {
            minMillis = time;
            GregorianCalendar c = new GregorianCalendar();
            c.setTimeInMillis(time);
            Log.e("xxx","minTme "+c.get(Calendar.YEAR)+" "+(c.get(Calendar.MONTH)+1)+" "+ c.get(Calendar.DAY_OF_MONTH)+" "+c.get(Calendar.HOUR_OF_DAY)+" "+c.get(Calendar.MINUTE)+" "+c.get(Calendar.SECOND));
            return this;
        }

        /**
         * 可通过或操作选择哪些字段显示，
         */
        public Builder addFlags(int flags) {
            // readBuilder reads the result once, when the dialog is built; flags added afterwards
            // change nothing.
            this.flags = this.flags | flags;
            return this;
        }

        /**
         * Besides storing the year, this moves minMillis to the present moment's date and time in
         * year 1. It then revalidates the stored day, which may not exist in the new year's month.
         */
        public Builder setYear(int year) {
            this.year = year;
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 1);
            setMinDate(calendar.getTimeInMillis());
            return setDay(day);
        }

        /**
         * A negative argument leaves that side unchanged. Like setYear, this resets minMillis to a
         * time in year 1.
         */
        public Builder setYearRange(int before, int after) {
            if (before >= 0)
                this.yearsBefore = before;
            if (after >= 0)
                this.yearsAfter = after;
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 1);
            setMinDate(calendar.getTimeInMillis());
            return this;
        }

        /**
         * Sets the range before the year so both are in place when readBuilder builds the year
         * list.
         */
        public Builder setDate(int cur, int before, int after) {
            setYearRange(before, after);
            return setYear(cur);
        }

        /**
         * An invalid month is ignored, but the day is still rechecked against the stored month.
         */
        public Builder setMonth(int month) {
            // month 1-12
            if (month > 0 && month <= 12) {
                this.month = month;
            }
            return setDay(day);
        }

        /**
         * A day outside 1 to the month's length becomes 1, not the last day. For example, day 0,
         * or day 31 in a 30-day month, gives 1.
         */
        public Builder setDay(int day) {
            int h = TimePickerDialogUtil.getDaysOfMonth(year, month);
            if (day > 0 && day <= h)
                this.day = day;
            else
                this.day = 1;

            return this;
        }

        /**
         * An hour outside 0–23 is ignored and leaves halfDay as it was; a valid hour always brings
         * halfDay into line.
         */
        public Builder setHour(int hour) {
            if (hour >= 0 && hour < 12) {
                this.hour = hour;
                setHalfDay(0);
            } else if (hour >= 12 && hour <= 23) {
                this.hour = hour;
                setHalfDay(1);
            }
            return this;
        }

        /**
         * Stored as given; readBuilder's buildMinutes later rounds it down to the minute step.
         */
        public Builder setMinute(int minute) {
            if (minute >= 0 && minute < 60) {
                this.minute = minute;
            }
            return this;
        }

        /**
         * Only 1–59 are accepted. A step that does not divide 60 leaves a shorter last gap, e.g. 7
         * gives 0, 7, …, 56.
         */
        public Builder setMinuteInterval(int interval) {
            if (interval > 0 && interval < 60)
                this.minuteInterval = interval;
            return this;
        }

        public Builder setSecond(int second) {
            if (second >= 0 && second < 60) {
                this.second = second;
            }
            return this;
        }

        /** 0 labels the hours 00–23; another value labels them 12-hour, with the 上午/下午 wheel. */
        public Builder setFormatType(int hourMode) {
            this.hourMode = hourMode;
            return this;
        }

        /**
         * Only 0 or 1 are stored, and the hour is not changed to match.
         */
        public Builder setHalfDay(int halfDay) {
            if (halfDay == 0 || halfDay == 1) {
                this.halfDay = halfDay;
            }
            return this;
        }

        /**
         * 设置每隔多久提醒一次 5,10,15,20
         */
        public Builder setRemindTime(String remindTime) {
                this.remindTime = remindTime;

            return this;
        }

        /**
         * 设置提醒类型
         */
        public Builder setRemindType(String remindType) {
            this.remindType = remindType;
            return this;
        }

        /**
         * Initial state of the interval/self-defined toggle, read only in remind mode.
         */
        public Builder setRemindSelected(boolean remindSelected) {
            this.remindSelected = remindSelected;
            return this;
        }
        /**
         * Applies to the positive, negative and clear buttons; cancelling always closes the
         * dialog.
         */
        public Builder setDismissOnClick(boolean b) {
            this.dismissOnClick = b;
            return this;
        }

        /**
         * In remind mode readBuilder forces the year-to-minute bits on, so the self-defined wheels
         * have their arrays.
         */
        public Builder setShowRemind(boolean showRemind) {
            this.showRemind = showRemind;
            return this;
        }

        public Builder setPositiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        /**
         * 设置回调监听
         *
         * @param dateChangedCallback 滑动时回调
         * @return Builder
         */
        public Builder setDateChangedCallback(@NonNull DateChangedCallback dateChangedCallback) {
            this.dateChangedCallback = dateChangedCallback;
            return this;
        }

        /**
         * 设置回调监听
         *
         * @param positiveCallback 点击确定回调
         * @return Builder
         */
        public Builder setPositiveCallback(@NonNull SingleButtonClickedCallback positiveCallback) {
            this.positiveCallback = positiveCallback;
            return this;
        }

        /**
         * 设置回调监听
         *
         * @param negativeCallback 点击取消回调
         * @return Builder
         */
        public Builder setNegativeCallback(@NonNull SingleButtonClickedCallback negativeCallback) {
            this.negativeCallback = negativeCallback;
            return this;
        }

        /**
         * 如果设置了clearCallback，则自动显示清空按钮，
         * @param clearCallback 可以为null，此时隐藏清空按钮
         * @return Builder
         */
        public Builder setClearCallback(@Nullable ClearCallback clearCallback) {
            this.clearCallback= clearCallback;
            return this;
        }

        public Builder setCancelCallback(@Nullable CancelCallback cancelCallback) {
            this.cancelCallback= cancelCallback;
            return this;
        }
        public Builder setRemindCallback(@Nullable OnReMindClickCallback remindCallback) {
            this.remindCallback= remindCallback;
            return this;
        }
        /**
         * The dialog copies most values in its constructor but keeps this builder for the fields
         * it reads later.
         */
        public TimePickerDialog build() {
            TimePickerDialog timePickerDialog = new TimePickerDialog(this);

            return timePickerDialog;
        }
    }

    /**
     * readBuilder runs before any view exists, so it fills only fields and arrays; the wheels are
     * bound in onCreate.
     */
    protected TimePickerDialog(Builder builder) {
        super(builder.context, builder.themeResId);
        this.builder = builder;
        readBuilder();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.time_picker_dialog);
        titleView = (TextView) findViewById(R.id.title);
        //Reminder
        remindView = (TextView) findViewById(R.id.remind);
        selfDefinedView = (TextView) findViewById(R.id.self_defined);
        positiveButton = (TextView) findViewById(R.id.positive_btn);
        negativeButton = (TextView) findViewById(R.id.negative_btn);
        clearButton = (TextView) findViewById(R.id.clear_btn);

        yearOption = (LinearLayout) findViewById(R.id.year_option);
        monthOption = (LinearLayout) findViewById(R.id.month_option);
        dayOption = (LinearLayout) findViewById(R.id.day_option);
        hourOption = (LinearLayout) findViewById(R.id.hour_option);
        minuteOption = (LinearLayout) findViewById(R.id.minute_option);
        secondOption = (LinearLayout) findViewById(R.id.second_option);
        halfDayOption = (LinearLayout) findViewById(R.id.half_day_option);
        remindOption = (LinearLayout) findViewById(R.id.remind_option);
        remindTypeOption = (LinearLayout) findViewById(R.id.remind_type_option);

        yearWheel = (WheelVerticalView) findViewById(R.id.year_wheel);
        monthWheel = (WheelVerticalView) findViewById(R.id.month_wheel);
        dayWheel = (WheelVerticalView) findViewById(R.id.day_wheel);
        hourWheel = (WheelVerticalView) findViewById(R.id.hour_wheel);
        minuteWheel = (WheelVerticalView) findViewById(R.id.minute_wheel);
        secondWheel = (WheelVerticalView) findViewById(R.id.second_wheel);
        halfDayWheel = (WheelVerticalView) findViewById(R.id.half_day_wheel);
        remindWheel = (WheelVerticalView) findViewById(R.id.remind_wheel);
        remindTypeWheel = (WheelVerticalView) findViewById(R.id.remind_type_wheel);

        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);

        // An explicit title is shown as is; otherwise the title is composed from the current
        // selection.
        if (hasTitle)
            titleView.setText(title);
        else
            updateTitle();
        // Remind mode goes through applyRemindMode, which sets the has* flags before binding the
        // wheels.
        if (remindMode) {
            applyRemindMode();
        } else {
            updateWheels();
        }
        // Switches to the interval and unit wheels and colours this view as the active choice.
        remindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindSelected=true;
                applyRemindMode();
                remindView.setTextColor(context.getResources().getColor(R.color.crm_color_yellow_gct));
                selfDefinedView.setTextColor(context.getResources().getColor(R.color.color_666666));
            }
        });
        // Switches back to the date wheels, year to minute, and colours this view as the active
        // choice.
        selfDefinedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindSelected=false;
                applyRemindMode();
                selfDefinedView.setTextColor(context.getResources().getColor(R.color.crm_color_yellow_gct));
                remindView.setTextColor(context.getResources().getColor(R.color.color_666666));
            }
        });
        // remindSelected decides which callback fires, so a single click reaches either
        // remindCallback or positiveCallback, never both.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(remindSelected&&remindCallback!=null){
                        remindCallback.onRemindClick(remindTime,remindType);
                }
                if (!remindSelected&&positiveCallback != null) {
                    positiveCallback.onClick(v, year, month, day, hour, minute, second,halfDay);
                }
                if (dismissOnClick) {
                    dismiss();
                }
            }
        });

        // Reports the values saved in show(), so the caller gets back what the dialog opened with.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeCallback != null) {
                    negativeCallback.onClick(v, savedYear, savedMonth, savedDay, savedHour, savedMinute, savedSecond,savedHalfDay);
                }
                if (dismissOnClick) {
                    dismiss();
                }
            }
        });

        // The clear button exists only when a clear callback was given.
        if (clearCallback == null) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
            clearButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (clearCallback != null) {
                        clearCallback.clear();
                    }
                    if (dismissOnClick) {
                        dismiss();
                    }
                }
            });
        }

        // Cancel goes only to cancelCallback, with the snapshot from show(), and has no
        // dismissOnClick check.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelCallback != null) {
                    cancelCallback.onCancel(dialog, savedYear, savedMonth, savedDay, savedHour, savedMinute, savedSecond,savedHalfDay);
                }
            }
        });
        // Makes the window full width and pins it to the bottom edge with the theme's animation.
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    /**
     * Called on creation in remind mode and on each toggle click. It always shows both toggle
     * views and hides the title, then rebuilds every wheel for the new flag set.
     */
    private void applyRemindMode() {
        remindView.setVisibility(View.VISIBLE);
        selfDefinedView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        // Remind mode shows only the interval and unit wheels. Self-defined mode shows year
        // through minute regardless of the builder flags; readBuilder builds those arrays in
        // remind mode.
        if(remindSelected){
            hasYear = false;
            hasMonth = false;
            hasDay = false;
            hasHour = false;
            hasMinute = false;
            hasSecond = false;
            hasRemind=true;
            hasRemindType=true;
        }else {
            hasYear = true;
            hasMonth = true;
            hasDay = true;
            hasHour = true;
            hasMinute = true;
            hasSecond = false;
            hasRemind=false;
            hasRemindType=false;

        }
        updateWheels();
    }


    /**
     * Copies the builder into the dialog and builds the value arrays. year and month must be
     * copied before buildDays, and minute and second before buildMinutes and buildSeconds, because
     * those methods round the fields in place.
     */
    public void readBuilder() {
        this.context = builder.context;
        positiveText = builder.positiveText;

        negativeText = builder.negativeText;

        if (builder.title == null) {
            hasTitle = false;
        } else {
            title = builder.title;
        }

        // Copied, not shared: later builder changes no longer reach the dialog's selection.
        year = builder.year;
        month = builder.month;
        day = builder.day;
        hour = builder.hour;
        minute = builder.minute;
        second = builder.second;
        halfDay = builder.halfDay;

        hourMode = builder.hourMode;

        cyclic = builder.cyclic;

        dismissOnClick = builder.dismissOnClick;
        //reminder
        remindMode = builder.showRemind;
        dateChangedCallback = builder.dateChangedCallback;
        positiveCallback = builder.positiveCallback;
        negativeCallback = builder.negativeCallback;
        clearCallback = builder.clearCallback;
        cancelCallback = builder.cancelCallback;
        remindCallback = builder.remindCallback;
        // Remind mode's self-defined wheels show year through minute, so their arrays are built
        // whatever the builder's flags.
        int flag = remindMode ? builder.flags | 31 : builder.flags;

        // flag 各位：1 年，2 月，4 日，8 时，16 分，32 秒，64 上下午
        if ((flag & 1) == 1) {
            hasYear = true;
            years = buildYears(builder);
        }
        if ((flag & 2) == 2) {
            hasMonth = true;
            months = buildMonths();
        }
        if ((flag & 4) == 4) {
            hasDay = true;
            days = buildDays(year, month);
        }

        if ((flag & 8) == 8) {
            hasHour = true;
            hours = buildHours();
        }
        // 半天的显示 可能受到flag 和 hourMode 两个参数影响。
        if ((flag & 64) == 64 || (((flag & 8) == 8) && (builder.hourMode != 0))) {
            hasHalfDay = true;
            halfDayLabels = buildHalfDays();
        }
        if ((flag & 16) == 16) {
            hasMinute = true;
            minutes = buildMinutes(builder);
        }

        if ((flag & 32) == 32) {
            hasSecond = true;
            seconds = buildSeconds(builder);
        }
        // With no unit set, the first of buildRemindTypes, "天", is used. That gives intervals "1"
        // to "30", with "1" selected when no interval was set.
        if (remindMode) {
            remindSelected=builder.remindSelected;
            remindTypes=buildRemindTypes();
            if(!TextUtils.isEmpty(builder.remindType)){
                remindType=builder.remindType;
            }else {
                remindType=remindTypes[0];
            }
            remindTimes=remindTimesFor(remindType);
            if(!TextUtils.isEmpty(builder.remindTime)){
                remindTime=builder.remindTime;
            }else {
                remindTime=remindTimes[0];
            }
        }
    }

    /**
     * Each wheel either gets its row shown, an adapter from its array, a current item found by
     * value, the cyclic setting and both listeners, or its row is hidden. Listeners are added
     * after setCurrentItem, so this positioning does not reach the new listener.
     */
    protected void updateWheels() {
        // A new change listener is created on each call, and it reads min and max millis from the
        // builder at that moment. The last call's listeners are taken off, so each wheel keeps one.
        for (AbstractWheel wheel : new AbstractWheel[]{yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel, secondWheel, halfDayWheel, remindWheel, remindTypeWheel}) {
            wheel.removeChangingListener(listener);
            wheel.removeClickingListener(clickListener);
        }
        listener = new MyWheelChangeListener();
        clickListener = new MyWheelClickListener();

        if (hasYear) {
            // A year missing from the list puts the wheel on index 0, the earliest year.
            int position = indexOfInt(years, year);
            yearOption.setVisibility(View.VISIBLE);
            // Only the year adapter is kept in a field; years are padded to four digits.
            yearAdapter = new MyDataPickerWheelAdapter(context, formatPadded(years, true), true);
            yearWheel.setViewAdapter(yearAdapter);
            yearWheel.setCurrentItem(position == -1 ? 0 : position);
            yearWheel.setCyclic(cyclic);
            yearWheel.addChangingListener(listener);
            yearWheel.addClickingListener(clickListener);
        } else {
            yearOption.setVisibility(View.GONE);
        }

        if (hasMonth) {
            int position = indexOfInt(months, month);
            monthOption.setVisibility(View.VISIBLE);
            monthWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, formatPadded(months, false), true));
            monthWheel.setCurrentItem(position == -1 ? 0 : position);
            monthWheel.setCyclic(cyclic);
            monthWheel.addChangingListener(listener);
            monthWheel.addClickingListener(clickListener);
        } else {
            monthOption.setVisibility(View.GONE);
        }

        if (hasDay) {
            int position = indexOfInt(days, day);
            dayOption.setVisibility(View.VISIBLE);
            dayWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, formatPadded(days, false), true));
            dayWheel.setCurrentItem(position == -1 ? 0 : position);
            dayWheel.setCyclic(cyclic);
            dayWheel.addChangingListener(listener);
            dayWheel.addClickingListener(clickListener);
        } else {
            dayOption.setVisibility(View.GONE);
        }
        // halfDay is used directly as the item index, because the labels are ordered morning,
        // afternoon.
        if (hasHalfDay) {
            halfDayOption.setVisibility(View.VISIBLE);
            halfDayWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, halfDayLabels, true));
            halfDayWheel.setCurrentItem(halfDay);
            halfDayWheel.setCyclic(cyclic);
            halfDayWheel.addChangingListener(listener);
            halfDayWheel.addClickingListener(clickListener);
        } else {
            halfDayOption.setVisibility(View.GONE);
        }

        if (hasHour) {
            int position = indexOfInt(hours, hour);
            hourOption.setVisibility(View.VISIBLE);
            // Hour indices equal hour values, so only the labels change with hourMode.
            hourWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, formatNumbers(hours, builder.hourMode), true));
            hourWheel.setCurrentItem(position == -1 ? 0 : position);
            hourWheel.setCyclic(cyclic);
            hourWheel.addChangingListener(listener);
            hourWheel.addClickingListener(clickListener);
        } else {
            hourOption.setVisibility(View.GONE);
        }

        if (hasMinute) {
            int position = indexOfInt(minutes, minute);
            minuteOption.setVisibility(View.VISIBLE);
            minuteWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, formatPadded(minutes, false), true));
            // If the minute is not on the wheel, minute / step picks the item at or below it. For
            // example, 20 with a step of 5 gives item 4.
            minuteWheel.setCurrentItem(position == -1 ? (minute / builder.minuteInterval) : position);
            minuteWheel.setCyclic(cyclic);
            minuteWheel.addChangingListener(listener);
            minuteWheel.addClickingListener(clickListener);
        } else {
            minuteOption.setVisibility(View.GONE);
        }
        if (hasSecond) {
            secondOption.setVisibility(View.VISIBLE);
            secondWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, formatPadded(seconds, false), true));
            // buildSeconds has already rounded second to a multiple of the step, so the division
            // gives its index, e.g. 30 / 10 = 3.
            secondWheel.setCurrentItem(second/builder.secondInterval);
            secondWheel.setCyclic(cyclic);
            secondWheel.addChangingListener(listener);
            secondWheel.addClickingListener(clickListener);
        } else {
            secondOption.setVisibility(View.GONE);
        }
        if (hasRemind) {
            // Reminder wheels are located by string, since their values are kept as strings.
            int position = indexOfString(remindTimes, remindTime);
            remindOption.setVisibility(View.VISIBLE);
            remindWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, remindTimes, true));
            remindWheel.setCurrentItem(position);
            remindWheel.setCyclic(cyclic);
            remindWheel.addChangingListener(listener);
            remindWheel.addClickingListener(clickListener);
        } else {
            remindOption.setVisibility(View.GONE);
        }
        if (hasRemindType) {
            int position = indexOfString(remindTypes, remindType);
            remindTypeOption.setVisibility(View.VISIBLE);
            remindTypeWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, remindTypes, true));
            remindTypeWheel.setCurrentItem(position);
            remindTypeWheel.setCyclic(cyclic);
            remindTypeWheel.addChangingListener(listener);
            remindTypeWheel.addClickingListener(clickListener);
        } else {
            remindTypeOption.setVisibility(View.GONE);
        }


    }

    /**
     * If the range before would pass year 1, it is cut to year - 1. For example, year 50 with 100
     * before gives 1 to 150. This writes the cut value back into the builder.
     */
    protected int[] buildYears(Builder b) {

        if (b.yearsBefore > b.year) {
            b.yearsBefore = b.year - 1;
        }
        int min = b.year - b.yearsBefore;
        int max = b.year + b.yearsAfter;

        int length = max - min + 1;

        int[] ints = new int[length];
        int index = 0;
        for (int i = min; i <= max; i++) {
            ints[index++] = i;
        }
        return ints;
    }

    /**
     * Values 1–12, so an index is month - 1.
     */
    protected int[] buildMonths() {
        int[] ints = new int[12];
        for (int i = 0; i < 12; i++) {
            ints[i] = i + 1;
        }
        return ints;
    }

    /**
     * Length comes from TimePickerDialogUtil.getDaysOfMonth for the given year and month, with
     * values starting at 1.
     */
    protected int[] buildDays(int year, int month) {

        // 当月天数
        int monthCount = TimePickerDialogUtil.getDaysOfMonth(year, month);

        int[] ints = new int[monthCount];
        int index = 0;

        for (int i = 1; i <= monthCount; i++) {
            ints[index++] = i;
        }
        return ints;
    }

    /**
     * Index 0 is morning and 1 afternoon, matching halfDay; onChanged tests the label text for
     * morning.
     */
    protected String[] buildHalfDays() {
        return new String[]{"上午", "下午"};
    }

    /**
     * Values equal their indices, which the hour and half-day logic in onChanged depends on.
     */
    protected int[] buildHours() {
        int[] ints = new int[24];
        for (int i = 0; i < 24; i++) {
            ints[i] = i;
        }
        return ints;
    }

    /**
     * Size is 60 / step, plus one when 60 is not a multiple of the step. Because 0 % step is
     * always 0, the second test always holds. With a step of 7: 8 + 1 = 9 slots for 0 to 56.
     */
    protected int[] buildMinutes(Builder b) {
        int size = 60 / b.minuteInterval;
        if ((60 % b.minuteInterval != 0) && ((59 % b.minuteInterval == 0) || (0 % b.minuteInterval == 0)))
            size++;

        int[] ints = new int[size];
        int min = 0;
        if (min % b.minuteInterval != 0) {
            min = min + b.minuteInterval - (min % b.minuteInterval);
        }

        int max = 59;
        for (int i = min; i <= max; i = i + b.minuteInterval) {
            // Dividing by the step maps each value to its slot: 35 with a step of 5 lands in slot
            // 7.
            ints[(i - min) / b.minuteInterval] = i;
        }

        // A minute at or past the last value is set to it. For example, a step of 7 with minute 59
        // gives 56.
        if (minute >= ints[ints.length - 1]) {
            minute = ints[ints.length - 1];
            return ints;
        }

        //把分钟向下取到所在区间的起点
        //ex: minuteInterval = 15 , minute=20, 把minute=15
        for (int i = 0; i < ints.length - 1; i++) {
            if (minute >= ints[i] && minute < ints[i + 1]) {
                minute = ints[i];
            }
        }

        return ints;
    }

    //从0开始每次加secondInterval，共60/secondInterval（向上取整）个元素
    protected int[] buildSeconds(Builder b) {
        int[] ints;
        if (60 % b.secondInterval == 0) {
            ints = new int[60 / b.secondInterval];
        } else {
            ints = new int[60 / b.secondInterval + 1];
        }

        int index = 0;
        int current = 0;
        while (index < ints.length) {
            ints[index++] = current;
            current = current + b.secondInterval;
        }

        //把秒数向下取到所在区间的起点
        if (second >= ints[ints.length - 1]) {
            second = ints[ints.length - 1];
            return ints;
        }
        // With step 10 and second 47, the loop finds 40 ≤ 47 < 50 and sets second to 40.
        for (int i = 0; i < ints.length - 1; i++) {
            if (second >= ints[i] && second < ints[i + 1]) {
                second = ints[i];
            }
        }
        return ints;
    }

    /**
     * Minutes give "5" to "55" in steps of 5, hours "1" to "23", and days "1" to "30". Any other
     * unit gives null. In the loops the index is raised before use, so slot 0 holds "1".
     */
    private String[]  remindTimesFor(String remindTypes) {
        String[] result=null;
        if("分钟".equals(remindTypes)){
            result=new String[]{"5","10","15","20","25","30","35","40","45","50","55"};
        }else if("小时".equals(remindTypes)){
            result=new String[23];
            int index = 0;
            while (index < 23) {
                index++;
                result[index - 1] = String.valueOf(index);
            }
        }else if("天".equals(remindTypes)){
            result=new String[30];
            int index = 0;
            while (index < 30) {
                index++;
                result[index - 1] = String.valueOf(index);
            }
        }
        return result;
    }

    /**
     * Order is day, hour, minute; index 0 is the default unit in readBuilder.
     */
    private String[] buildRemindTypes() {
      return new String[]{"天","小时","分钟"};
    }

    /**
     * Four-digit mode pads with zeros, e.g. 987 becomes "0987" and 5 becomes "0005". Otherwise
     * one-digit values get a single leading zero, e.g. 7 becomes "07".
     */
    private String[] formatPadded(int[] ints, boolean four) {
        String[] strings = new String[ints.length];
        for (int i = 0; i < ints.length; i++) {
            int number = ints[i];
            if (four) {
                if (number < 10) {
                    strings[i] = "000" + number;
                } else if (number < 100) {
                    strings[i] = "00" + number;
                } else if (number < 1000) {
                    strings[i] = "0" + number;
                } else {
                    strings[i] = "" + number;
                }
            } else {
                if (number < 10) {
                    strings[i] = "0" + number;
                } else {
                    strings[i] = "" + number;
                }
            }
        }
        return strings;
    }

    // format integers to string array (should between 00:00 - 23:59)
    protected String[] formatNumbers(int[] ints, int hourMode) {

        String[] strings = new String[ints.length];

        if (hourMode == 0) {
            for (int i = 0; i < ints.length; i++) {
                int number = ints[i];
                if (number < 10) {
                    strings[i] = "0" + number;
                } else {
                    strings[i] = "" + number;
                }
            }
        } else {
            for (int i = 0; i < ints.length; i++) {
                int number = ints[i];
                if (number == 0)
                    strings[i] = "" + 12;
                else if (number < 10) {
                    strings[i] = "0" + number;
                } else if ((10 <= number) && (number <= 12)) {
                    strings[i] = "" + number;
                } else if ((13 <= number) && (number <= 21)) {
                    number = number - 12;
                    strings[i] = "0" + number;
                } else {
                    number = number - 12;
                    strings[i] = "" + number;
                }
            }
        }
        return strings;
    }

    /**
     * The old day value is read before the list is rebuilt, because the wheel index still refers
     * to the old month. For example, day 31 moving to a 30-day month lands on the new last item.
     */
    private void updateDays() {
        Log.e("AAA", "updateDay");
        if (!hasDay)
            return;
        //上一次的currentItem
        int oldDay = days[dayWheel.getCurrentItem()];

        days = buildDays(year, month);
        //回到原先选中的天，如果没有，选中最后一天
        int index = indexOfInt(days, oldDay);
        if (index == -1) {
            index = days.length - 1;
        }

        dayWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, formatPadded(days, false), index, true));
        dayWheel.setCurrentItem(index);
    }

    /**
     * Returns the first match, or -1 for a null or empty array or a missing value.
     */
    private int indexOfInt(int[] ints, int value) {
        if (ints == null || ints.length == 0) {
            return -1;
        }
        for (int i = 0; i < ints.length; i++) {
            if (value == ints[i])
                return i;
        }
        return -1;
    }

    /**
     * Also returns -1 for an empty value, so an empty reminder string never matches.
     */
    private int indexOfString(String[] strings, String value) {
        if (strings == null || TextUtils.isEmpty(value) || strings.length == 0) {
            return -1;
        }
        for (int i = 0; i < strings.length; i++) {
            if (value.equals(strings[i]))
                return i;
        }
        return -1;
    }

    /**
     * Joins the enabled parts, each with its suffix resource. The weekday comes from
     * getSelectedMillis: DAY_OF_WEEK runs 1 (Sunday) to 7, so weekDays is indexed with week - 1.
     * The hour is appended as its 0–23 value even in 12-hour mode.
     */
    private void updateTitle() {
        StringBuilder stringBuilder = new StringBuilder();
        if (hasYear) {
            stringBuilder.append(year).append(context.getString(R.string.year_suffix));
        }
        if (hasMonth) {
            stringBuilder.append(month).append(context.getString(R.string.month_suffix));
        }
        if (hasDay) {
            stringBuilder.append(day).append(context.getString(R.string.day_suffix));
            stringBuilder.append(" ");
            Calendar calendar = Calendar.getInstance();
            long time = getSelectedMillis();
            calendar.setTimeInMillis(time);
            int week = calendar.get(Calendar.DAY_OF_WEEK);
            stringBuilder.append(TimePickerDialogUtil.weekDays[week - 1]);
            stringBuilder.append(" ");
        }
        if (hasHalfDay) {
            stringBuilder.append((halfDay == 0 ? context.getString(R.string.am) : context.getString(R.string.pm)));
            stringBuilder.append(" ");
        }
        if (hasHour) {
            stringBuilder.append(hour).append(context.getString(R.string.hour_suffix));
        }
        if (hasMinute) {
            stringBuilder.append(minute).append(context.getString(R.string.minute_suffix));
        }
        if (hasSecond) {
            stringBuilder.append(second).append(context.getString(R.string.second_suffix));
        }
        titleView.setText(stringBuilder.toString());
    }

    /**
     * Tapping an item scrolls that wheel to it. Only the date and half-day wheels are matched
     * here.
     */
    private class MyWheelClickListener implements OnWheelClickedListener {

        @Override
        public void onItemClicked(AbstractWheel wheel, int itemIndex) {
            if (wheel == yearWheel)
                yearWheel.setCurrentItem(itemIndex);
            if (wheel == monthWheel)
                monthWheel.setCurrentItem(itemIndex);
            if (wheel == dayWheel)
                dayWheel.setCurrentItem(itemIndex);
            if (wheel == hourWheel)
                hourWheel.setCurrentItem(itemIndex);
            if (wheel == minuteWheel)
                minuteWheel.setCurrentItem(itemIndex);
            if (wheel == secondWheel)
                secondWheel.setCurrentItem(itemIndex);
            if (wheel == halfDayWheel)
                halfDayWheel.setCurrentItem(itemIndex);
        }
    }

    /**
     * Bounds are snapshotted when updateWheels creates the listener, and milliseconds are zeroed
     * so they compare with current, which also has zero milliseconds.
     */
    private class MyWheelChangeListener implements OnWheelChangedListener {
        GregorianCalendar current = new GregorianCalendar(Locale.getDefault());
        GregorianCalendar maxCalendar = new GregorianCalendar(Locale.getDefault());
        GregorianCalendar minCalendar = new GregorianCalendar(Locale.getDefault());

        public MyWheelChangeListener() {
            maxCalendar.setTimeInMillis(builder.maxMillis);
            maxCalendar.set(Calendar.MILLISECOND, 0);
            minCalendar.setTimeInMillis(builder.minMillis);
            minCalendar.set(Calendar.MILLISECOND, 0);
        }

        /**
         * @return -1低于最小值,0 正常范围之内, 1超过最大值
         */
        protected int compareToRange() {
            // Built from the live fields, with month shifted to Calendar's 0-based value.
            current.set(year, month - 1, day, hour, minute, second);
            current.set(Calendar.MILLISECOND, 0);
            if (current.getTimeInMillis() < minCalendar.getTimeInMillis())
                return -1;
            if (current.getTimeInMillis() > maxCalendar.getTimeInMillis())
                return 1;
            return 0;
        }

        // 超出范围时修正到边界值，更新title显示，不回调dateChangedCallback
        protected void syncDialogFields(int compareResult) {
            // updating is set while wheels are moved here, so change events caused by these
            // setCurrentItem calls return at once in onChanged.
            if (compareResult == 0)
                return;
            updating = true;
            GregorianCalendar c;
            if (compareResult > 0)
                c = maxCalendar;
            else
                c = minCalendar;
            // Every date and time field takes the boundary's value, not only the wheel that moved.
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH) + 1;
            day = c.get(Calendar.DAY_OF_MONTH);
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
            second = c.get(Calendar.SECOND);

            if (hasYear) {


                int index = indexOfInt(years, year);
                if (index == -1) {
                    // If the boundary value is not on a wheel, the saved value's index is used.
                    // For example, a boundary minute of 7 on a 5-minute wheel finds no slot, so
                    // the wheel goes to savedMinute.
                    index = indexOfInt(years, savedYear);
                }
               yearWheel.setCurrentItem(index);
            }

            if (hasMonth) {
                int index = indexOfInt(months, month);
                if (index == -1) {
                    index = indexOfInt(months, savedMonth);
                }
                monthWheel.setCurrentItem(index);
            }

            if (hasDay) {
                int index = indexOfInt(days, day);
                if (index == -1)
                    index = indexOfInt(days, savedDay);
                dayWheel.setCurrentItem(index);
            }

            if (hasHour) {
                int index = indexOfInt(hours, hour);
                if (index == -1) {
                    index = indexOfInt(hours, savedHour);
                }
                hourWheel.setCurrentItem(index);
            }

            if (hasMinute) {
                int index = indexOfInt(minutes, minute);
                if (index == -1) {
                    index = indexOfInt(minutes, savedMinute);
                }
                minuteWheel.setCurrentItem(index);
            }

            if (hasSecond) {
                int index = indexOfInt(seconds, second);
                if (index == -1) {
                    index = indexOfInt(seconds, savedSecond);
                }
                secondWheel.setCurrentItem(index);
            }

            updateTitle();
            updating = false;
        }

        boolean updating = false;


        @Override
        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {

            if (updating) {
                return;
            }

            int rangeCurrent = 0;
            Log.e("AAA", oldValue + " " + newValue + " " + wheel.toString());
            if (wheel == yearWheel) {
                year = years[newValue];
                rangeCurrent = compareToRange();
                // A new year or month can change the month's length, so the day list is rebuilt
                // only when the change stays in range. When out of range, syncDialogFields moves
                // the wheels instead.
                if (rangeCurrent == 0)
                    updateDays();
                else {
                    syncDialogFields(rangeCurrent);
                    // syncDialogFields may have moved this wheel, so the index is read back for
                    // the adapter.
                    newValue = yearWheel.getCurrentItem();
                }
                yearWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, formatPadded(years, true), newValue, true));
            }
            if (wheel == monthWheel) {
                month = months[newValue];
                rangeCurrent = compareToRange();
                if (rangeCurrent == 0)
                    updateDays();
                else {
                    syncDialogFields(rangeCurrent);
                    newValue = monthWheel.getCurrentItem();
                }
                monthWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, formatPadded(months, false), newValue, true));
            }
            if (wheel == dayWheel) {
                day = days[newValue];
                rangeCurrent = compareToRange();
                if (rangeCurrent != 0) {
                    syncDialogFields(rangeCurrent);
                    newValue = dayWheel.getCurrentItem();
                }
                dayWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, formatPadded(days, false), newValue, true));
            }
            if (wheel == hourWheel) {
                hour = hours[newValue];
                rangeCurrent = compareToRange();
                // Hour wheel indices equal the hour values 0–23, because hours is built that way,
                // so oldValue and newValue can be compared with 12 directly. An out-of-range hour
                // is pulled back first, and the half-day wheel then follows the final hour.
                if (rangeCurrent != 0) {
                    syncDialogFields(rangeCurrent);
                    newValue = hourWheel.getCurrentItem();
                }
                if (hasHalfDay) {
                    /*
                     * 正午点12点修正规则:
                     * 1 . 12点 转 11点  切换到上午
                     * 2 . 11点 转 12点  切换到下午
                     */
                    if (oldValue < 12 && newValue >= 12) {
                        halfDayWheel.setCurrentItem(1);
                    } else if (oldValue >= 12 && newValue < 12) {
                        halfDayWheel.setCurrentItem(0);
                    }
                }

                hourWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, formatNumbers(hours, builder.hourMode), newValue, true));
            }
            if (wheel == minuteWheel) {
                minute = minutes[newValue];
                rangeCurrent = compareToRange();
                if (rangeCurrent != 0) {
                    syncDialogFields(rangeCurrent);
                    newValue = minuteWheel.getCurrentItem();
                }
                minuteWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, formatPadded(minutes, false), newValue, true));
            }
            if (wheel == secondWheel) {
                second = seconds[newValue];
                rangeCurrent = compareToRange();
                if (rangeCurrent != 0) {
                    syncDialogFields(rangeCurrent);
                    newValue = secondWheel.getCurrentItem();
                }
                secondWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, formatPadded(seconds, false), newValue, true));
            }

            if (wheel == halfDayWheel) {
                if ("上午".equals(halfDayLabels[newValue])) {
                    halfDay = 0;
                    if (hasHour) {
                        // For morning, an afternoon hour moves back by 12, e.g. 15 becomes 3; a
                        // morning hour stays. If hour - 12 were missing, index 0 is used.
                        int index = indexOfInt(hours, hour - 12);
                        if (index != -1)
                            hourWheel.setCurrentItem(index);
                        else if (hour >= 12)
                            hourWheel.setCurrentItem(0);
                    } else {
                        hour = 0;
                    }
                } else {
                    // For afternoon, a morning hour moves up by 12, e.g. 3 becomes 15. If hour +
                    // 12 is not on the wheel, the last item is used. Without an hour wheel the
                    // hour becomes 12.
                    halfDay = 1;
                    if (hasHour && hourWheel.getCurrentItem() < 12) {
                        int index = indexOfInt(hours, hour + 12);
                        if (index != -1)
                            hourWheel.setCurrentItem(index);
                        else
                            hourWheel.setCurrentItem(hours.length - 1);
                    } else if (!hasHour) {
                        hour = 12;
                    }
                }
                halfDayWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, halfDayLabels, newValue, true));
            }
            if (wheel == remindWheel) {
                // Reads the string from the current interval list, which the unit branch below
                // keeps matched to the unit.
                remindTime = remindTimes[newValue];

                remindWheel.setViewAdapter(new MyDataPickerWheelAdapter(context,remindTimes, newValue, true));
            }
            if (wheel == remindTypeWheel) {
                // The interval list is replaced before the interval wheel is moved, so any change
                // event from that move reads the new list. The selection resets to the first
                // interval, e.g. switching to "分钟" gives "5".
                remindType = remindTypes[newValue];
                remindTimes = remindTimesFor(remindType);
                remindWheel.setCurrentItem(0);
                remindTime=remindTimes[0];
                remindWheel.setViewAdapter(new MyDataPickerWheelAdapter(context,remindTimes, 0, true));
                remindTypeWheel.setViewAdapter(new MyDataPickerWheelAdapter(context,remindTypes, newValue, true));
            }

            // Out-of-range changes skip this, because syncDialogFields already refreshed the title
            // and the callback is meant only for accepted values.
            if(rangeCurrent==0){
                updateTitle();
                if (dateChangedCallback != null) {
                    dateChangedCallback.onDateSet(year, month, day, hour, minute, second, halfDay);
                }
            }

        }
    }

    /**
     * Both constructors use the same item layout and text view. The four-argument one also passes
     * the index that onChanged and updateDays give as current.
     */
    private class MyDataPickerWheelAdapter extends ArrayWheelAdapter<String> {

        public MyDataPickerWheelAdapter(Context context, String[] items, int current, boolean wheel) {
            super(context, items, wheel);
            setItemResource(R.layout.time_picker_item);
            setItemTextResource(R.id.time_picker_item_text);
            setCurrentIndex(current);
        }

        public MyDataPickerWheelAdapter(Context context, String[] items, boolean wheel) {
            super(context, items, wheel);
            setItemResource(R.layout.time_picker_item);
            setItemTextResource(R.id.time_picker_item_text);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(Typeface.SANS_SERIF);
        }
    }

    /**
     * Starts from the present moment, so the milliseconds of that moment remain, unlike toMillis,
     * which zeroes them.
     */
    public long getSelectedMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);

        return calendar.getTimeInMillis();
    }

    @Override
    public void show() {
        this.savedYear = this.year;
        this.savedMonth = this.month;
        this.savedDay = this.day;
        this.savedHour = this.hour;
        this.savedMinute = this.minute;
        this.savedSecond = this.second;
        this.savedHalfDay = this.halfDay;
        super.show();
    }

    /**
     * Takes month as 1–12 and zeroes milliseconds, so its results compare equal for equal fields;
     * it uses the default time zone.
     */
    public static long toMillis(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
