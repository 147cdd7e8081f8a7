/*
 * Date or date-time row whose chosen moment lives in timestamp as epoch milliseconds, with zero or
 * less meaning unset. createView inflates once and rebinds on every call, loading any model
 * content into timestamp. It formats that value by the model's type and dateType. In edit mode, a
 * tap lazily builds a single TimePickerDialog whose change and positive callbacks both update
 * timestamp and the shown text. toElementModel writes the timestamp back as a decimal string.
 */
package com.pelvara.app.oa.report.templates.elements;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.app.oa.report.utils.ReportDateUtils;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.GregorianCalendar;

public class DateElement extends AbstractElement {
    protected long timestamp;
    transient TimePickerDialog picker;
    transient View view;

    public DateElement(EModel model) {
        super(model);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean isEmpty() {
        // Zero and negative values both count as unset, matching the > 0 checks in toElementModel
        // and bindView.
        return timestamp <= 0;
    }

    @Override
    public ElementModel toElementModel() {
        ElementModel elementModel = new ElementModel();
        // An unset timestamp leaves simpleContent at its default instead of writing "0".
        if(timestamp > 0) {
            elementModel.simpleContent = "" + timestamp;
        }
        elementModel.templateNodeId = model.getId();
        return elementModel;
    }

    @Override
    public View createView(ViewGroup container) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_detail_item_text, container, false);
        }
        bindView(container.getContext());
        return view;
    }

    @Override
    public void shake() {
        if(view != null){
            Utils.shakeView(view.findViewById(R.id.title_layout));
        }
    }

    void bindView(final Context context) {
        TextView titleView = (TextView) view.findViewById(R.id.element_title);
        titleView.setText(model.getName());
        // element notify hint describe
        final String describe = model.getDescribe();
        if (!TextUtils.isEmpty(describe)) {
            TextView describeView = (TextView) view.findViewById(R.id.element_notify_hint);
            describeView.setText(describe);
            describeView.setVisibility(View.VISIBLE);
        }

        View asteriskView = view.findViewById(R.id.tv_asterisk);
        if (model.isRequired()) {
            asteriskView.setVisibility(View.VISIBLE);
        } else {
            asteriskView.setVisibility(View.GONE);
        }

        final TextView dataView = (TextView) view.findViewById(R.id.tv_data);
        dataView.setVisibility(View.VISIBLE);
        // Model content replaces timestamp on every bind, so a picked date reverts to the model's
        // value if createView runs again before the model is updated.
        if (!TextUtils.isEmpty(model.getSimpleContent())) {
            timestamp = StringUtils.toLong(model.getSimpleContent());
        }
        if (timestamp > 0) {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(timestamp);
            dataView.setText(formatDate(calendar));
        }

        // Read-only rows hide the arrow and return before the hint and click handler are set.
        if(!isEditable()){
            view.findViewById(R.id.element_arrow).setVisibility(View.GONE);
            return;
        }

        if (!TextUtils.isEmpty(model.getSimpleProperty())) {
            dataView.setHint(model.getSimpleProperty());
        }

        ImageView arrowIcon = (ImageView) view.findViewById(R.id.element_arrow);
        arrowIcon.setImageResource(R.drawable.down_arrow_icon);
        arrowIcon.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built once, seeded with timestamp or the current time when unset;
                // later taps reuse it without reseeding.
                if (picker == null) {
                    TimePickerDialog.DateChangedCallback dateChangedCallback = new TimePickerDialog.DateChangedCallback() {
                        @Override
                        public void onDateSet(int year, int month, int day, int hourOfDay, int minute, int second, int halfDay) {
                            // Picker months are 1-based while GregorianCalendar months are
                            // 0-based, so picker month 3 becomes calendar month 2, which is March.
                            GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day, hourOfDay, minute, second);
                            setTimestamp(calendar.getTimeInMillis());
                            dataView.setText(formatDate(calendar));
                        }
                    };

                    long currentMills = timestamp;
                    if (currentMills <= 0) {
                        currentMills = System.currentTimeMillis();
                    }
                    picker = new TimePickerDialog.Builder(context).addFlags(getPickerMode()).setCurrentDate(currentMills).setDateChangedCallback(dateChangedCallback)
                            .setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                                @Override
                                public void onClick(View v, int y, int m, int d, int h, int i, int s, int halfDay) {
                                    // Confirming repeats the onDateSet conversion, so the stored
                                    // timestamp matches the shown text.
                                    GregorianCalendar calendar = new GregorianCalendar(y, m - 1, d, h, i, s);
                                    setTimestamp(calendar.getTimeInMillis());
                                    dataView.setText(formatDate(calendar));
                                }
                            }).build();
                }
                // Prevents re-showing a dialog that is already visible on a repeated tap.
                if (!picker.isShowing()) {
                    picker.show();
                }
            }
        });
    }

    // picker field flags: date and time, date only, or year and month for the month type
    private int getPickerMode(){
        // The datetime type wins over dateType; of the dateType values, only 3 changes the flag,
        // and every other value keeps 7.
        if("datetime".equals(model.getType())){
            return 31;
        }
        int flag = 7;
        switch (model.getDateType()) {
            case 3:
                flag = 3;
                break;
        }
        return flag;
    }

    private String formatDate(GregorianCalendar calendar){
        // Datetime shows the date with hours and minutes. Otherwise dateType chooses the text: 2
        // gives the Monday-to-Sunday range of that week, 1 a full date plus the weekday name, 3
        // year and month only, and any other value an empty string.
        if("datetime".equals(model.getType())){
            return DateUtils.formatWithPattern(calendar.getTimeInMillis(), "yyyy年MM月dd日 HH:mm");
        }
        String date = "";
        switch (model.getDateType()) {
            case 2:
                date = ReportDateUtils.formatMondayOf(calendar.getTime()) + "-"
                        + ReportDateUtils.formatSundayOf(calendar.getTime());
                break;
            case 1:
                date = DateUtils.formatWithPattern(calendar.getTimeInMillis(), "yyyy年M月d日")
                        + " " + DateUtils.getWeekdayLong(calendar.getTimeInMillis());
                break;
            case 3:
                date = DateUtils.formatWithPattern(calendar.getTimeInMillis(), "yyyy年M月");
                break;
        }
        return date;
    }
}
