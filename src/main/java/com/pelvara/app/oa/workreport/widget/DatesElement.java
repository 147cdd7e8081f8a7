/*
 * Approval-form element that shows the report's chosen dates and opens the date picker screen. The
 * constructor converts the element's raw value into a DateTimeModel, and getView inflates the
 * layout lazily on its first call. initView wires the click to WorkReportTimeActivity. When dates
 * exist, it also marks them in the shared SelectTime selector and shows the first one followed by
 * "...". getValue returns that parsed model.
 */
package com.pelvara.app.oa.workreport.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.workreport.Model.report.DateTimeModel;
import com.pelvara.app.oa.workreport.activity.WorkReportTimeActivity;
import com.pelvara.app.oa.workreport.widget.calendar.CalendarUtil;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.DayInfo;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.SelectTime;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.lib.sdk.utils.DateUtils;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.List;

public class DatesElement implements IElement {
    private Context context;
    private ApprovalOptionsModel element;
    protected View view;
    private DateTimeModel dateTime;
    private TextView timeView;

    public DatesElement(Context context, ApprovalOptionsModel element, boolean isName) {
        this.element = element;
        this.context = context;

        Gson gson = new Gson();
        // Round-trips the value through JSON so that any shape Gson can serialise becomes a
        // DateTimeModel; a null value serialises to "null" and parses back to null.
        dateTime = gson.fromJson(gson.toJson(element.getValue()), new TypeToken<DateTimeModel>() {
        }.getType());
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean checkValid() {
        return false;
    }

    @Override
    public String getName() {
        return "dates";
    }

    @Override
    public String getType() {
        return null;
    }

    @Override
    public View getView() {
        // Inflated once; later calls return the same view.
        if (view == null) {
            initView();
        }
        return view;
    }

    @Override
    public void setOnDataChangedListener(OnDataChangedListener listener) {

    }

    @Override
    public void reset() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getPosition() {
        return null;
    }

    @Override
    public ApprovalOptionsModel getModel() {
        return null;
    }

    @Override
    public Object getValue() {
        return getDateTime();
    }
    public DateTimeModel getDateTime() {
        return dateTime;
    }
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the layout root's own layout parameters are not applied.
        view = inflater.inflate(R.layout.work_report_date, null);

        timeView = (TextView) view.findViewById(R.id.tv_work_time);
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WorkReportTimeActivity.startToTimeActivity(context, false);
            }
        });

        // With no model or no dates, the text keeps the layout's default.
        if (dateTime == null) {
            return;
        }

        List<Long> dates = dateTime.getDates();
        if (dates == null || dates.isEmpty()) {
            return;
        }
        selectDates(dates);
        // Only the first entry, in stored order, is shown, followed by "...".
        String firstDay = DateUtils.formatWithPattern(dates.get(0), "yyyy\u5e74MM\u6708dd\u65e5") + "...";
        timeView.setText(firstDay);
    }

    private void selectDates(List<Long> dates) {
        // Clears earlier selections on the shared selector so only this element's dates stay
        // marked.
        SelectTime.getInstance().getTimeSelector().clearSelection();
        Calendar calendar = Calendar.getInstance();
        for (Long date : dates) {
            // Each entry is epoch milliseconds read in the device's default time zone;
            // Calendar.MONTH is zero-based, so a March date passes month 2 to CalendarUtil and
            // CalendarInfo.
            calendar.setTimeInMillis(date);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int position = CalendarUtil.getDayPosition(year, month, day);
            DayInfo dayInfo = new DayInfo(new CalendarInfo(year, month, day), position);
            SelectTime.getInstance().getTimeSelector().setSelection(dayInfo);
        }
    }

}
