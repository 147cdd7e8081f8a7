/*
 * Holds a date as epoch milliseconds (Long) and shows it in a format chosen by getType(). When
 * editable, a tap opens a TimePickerDialog whose builder is created on the first tap and reused;
 * every dialog callback stores the picked time with notification. Model binding and linkage events
 * set the value without notification, from a Long, a digit string or a "yyyy-MM-dd"-style string.
 * EventBus registration spans initData to reset.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.base.BaseElement;
import com.pelvara.app.oa.approval.core.IChangeDataListener;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.CustomDateModel;
import com.pelvara.app.oa.approval.nc.event.LinkageEvent;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <p/>综合日期选择控件
 */
public class DateTimeElement extends BaseElement {

    /**
     * The builder is created lazily on the first tap, so the flags and initial fields come from
     * that moment; later taps only move it to the current date.
     */
    private TimePickerDialog.Builder pickerBuilder;

    private TimePickerDialog.DateChangedCallback dateChangedCallback = new TimePickerDialog.DateChangedCallback() {
        @Override
        public void onDateSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, int second, int week) {
            // The picker's month is one-based while CustomDateModel takes zero-based, hence the -1
            // (3 becomes 2); seconds are dropped and stored as 0.
            CustomDateModel dateModel = new CustomDateModel(year, monthOfYear - 1, dayOfMonth, hourOfDay, minute, 0);
            setValueAndNotify(dateModel.getTime(), true);
        }
    };

    @Override
    protected View createContentView(Context context, LayoutInflater inflater) {
        return createTextView(context, inflater);
    }

    @Override
    protected void bindContent(View view, Object data) {
        // data must be a Long or null; null clears the text.
        setDateText((TextView) view, (Long) data);
    }

    @Override
    protected void setContentHint(View view, String hintText) {
        setHintText((TextView) view, hintText);
    }

    public DateTimeElement(Context context, ApprovalOptionsModel model, boolean editable) {
        super(context, model, editable);
    }

    @Override
    public void initData() {
        super.initData();
        // Registration must be matched by the unregister in reset.
        EventBus.getDefault().register(this);
    }

    @Override
    public void reset() {
        super.reset();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(LinkageEvent event) {
        // Accepted when the event value equals this position, or when it is
        // "linkage_key_from_position" and the label equals the model's propertiesPosition().
        if (!event.getValue().equals(getPosition())) {
            // 按位置联动
            if (!event.getValue().equals("linkage_key_from_position") || !event.getLabel().equals(model.propertiesPosition())) {
                return;
            }
        }
        Object object = event.getExtra();
        // A null extra clears the date.
        if (object == null) {
            setValueAndNotify(null, false);
        } else {
            if (object instanceof Long) {
                setValueAndNotify((Long) object, false);
            } else if (object instanceof String) {
                try {
                    // A string with no "-" is read as a millisecond count; a 19-character one is
                    // parsed as "yyyy-MM-dd HH:mm:ss", and any other as "yyyy-MM-dd" in the
                    // default time zone.
                    if (!((String) object).contains("-")) {
                        setValueAndNotify(Long.parseLong((String) object), false);
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                        if (((String) object).length() == 19) {
                            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                        }
                        // On a number or parse failure the exception is swallowed and the value
                        // stays as it was; extras of any other type are ignored.
                        Date date = sdf.parse((String) object);
                        setValueAndNotify(date.getTime(), false);
                    }
                } catch (NumberFormatException e) {

                } catch (ParseException e) {

                }
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // The arrow uses the down-arrow icon and is shown only when editable.
        arrowView.setImageResource(R.drawable.down_arrow_icon);
    }

    @Override
    protected boolean isArrowVisible() {
        return editable;
    }

    protected TextView createTextView(Context context, LayoutInflater inflater) {
        return createTextView(context);
    }

    protected void setHintText(TextView view, String hintText) {
        view.setHint(hintText);
    }

    @Override
    public boolean isEmpty() {
        // A stored 0 counts as empty, the same as null.
        return value == null || ((Long) value).longValue() == 0L;
    }

    protected void setDateText(TextView view, Long data) {
        if (data == null) {
            view.setText(null);
            return;
        }
        CustomDateModel dateModel = new CustomDateModel(data);
        // The display format depends on getType().
        view.setText(dateModel.getDate(getType()));
    }

    @Override
    protected void onModelBound(ApprovalOptionsModel model) {
        // A null model or model value returns early and leaves any current value in place.
        if (model == null || model.getValue() == null)
            return;

        if (model.getValue() instanceof Long) {
            setValueAndNotify((Long) model.getValue(), false);
        } else if (model.getValue() instanceof String) {
            if (!TextUtils.isEmpty((String) model.getValue())) {
                // Empty strings are skipped; others go through StringUtils.toLong.
                setValueAndNotify(StringUtils.toLong((String) model.getValue()), false);
            }
        }
    }

    @Override
    protected IChangeDataListener<Long> createChangeListener() {
        return new DateOnchangeDataListener();
    }

    private class DateOnchangeDataListener implements IChangeDataListener<Long> {
        @Override
        public void onDataChanged(Long data) {
            // With no value yet, the picker opens at the current time.
            if (data == null) {
                data = System.currentTimeMillis();
            }
            CustomDateModel dateModel = new CustomDateModel(data);
            if (pickerBuilder == null) {
                pickerBuilder = createPickerBuilder(dateModel);
            }
            pickerBuilder.setCurrentDate(data);
            TimePickerDialog dialog = pickerBuilder.build();
            // The dialog is shown only if it is not already showing.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    private TimePickerDialog.Builder createPickerBuilder(CustomDateModel dateModel) {
        if (dateModel == null)
            return null;
        // getMonth() is zero-based, so +1 gives the picker's one-based month, the reverse of the
        // -1 in the callbacks.
        return new TimePickerDialog.Builder(context)
                .addFlags(pickerFlags())
                .setYear(dateModel.getYear())
                .setMonth(dateModel.getMonth() + 1)
                .setDay(dateModel.getDay())
                .setMinute(dateModel.getMinute())
                .setSecond(dateModel.getSecond())
                .setMinuteInterval(1)
                .setDateChangedCallback(dateChangedCallback)
                .setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View v, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, int second, int week) {
                        // The negative button stores the chosen time as well, exactly as the
                        // positive button and the date-changed callback do.
                        CustomDateModel dateModel = new CustomDateModel(year, monthOfYear - 1, dayOfMonth, hourOfDay, minute, 0);
                        setValueAndNotify(dateModel.getTime(), true);
                    }
                })
                .setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View v, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, int second, int week) {
                        CustomDateModel dateModel = new CustomDateModel(year, monthOfYear - 1, dayOfMonth, hourOfDay, minute, 0);
                        setValueAndNotify(dateModel.getTime(), true);
                    }
                });
    }

    /**
     * Maps getType() to the picker type code. "year_month" keeps 3, and unrecognised values get
     * 31.
     */
    private int pickerFlags() {
        // 3 is the starting value, and only "year_month" keeps it; the chosen code goes to
        // addFlags.
        int type = 3;
        String typeStr = getType();
        switch (typeStr) {
            case "date":
                type = 7;
                break;
            case "time":
                type = 24;
                break;
            case "year_month":
                break;
            case "day":
                type = 71;
                break;
            default:
                type = 31;
                break;
        }
        return type;
    }
}
