/*
 * Lists recent periods to pick from, chosen by reportType: seven days for 1, four months for 3 and
 * four weeks for any other value. initOptions builds the labels and post values and finds the
 * entry matching the passed date, which the adapter highlights. A click highlights its row and
 * hands the shown value, the post value and the position either to a callback stashed by the
 * second getIntent or back as the activity result, then finishes.
 */
package com.pelvara.app.oa.report.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.utils.ReportDateUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;
import com.qiyu.wbg.ContextUtil;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class DateSelectActivity extends BaseActivity {
    /**
     * Result code sent together with the chosen values.
     */
    public static final int RESULT_CODE = 0;
    private int reportType;
    private ArrayList<String> periodOptions = new ArrayList<>();
    /**
     * Dates of today and the six days before it, newest first; sent as the post value for daily
     * reports.
     */
    private ArrayList<String> dayValues = new ArrayList<>();
    /**
     * Monday dates of this week and the three before it; sent as the post value for weekly
     * reports, while weekLabels holds the Monday-to-Sunday text that is shown.
     */
    private ArrayList<String> weekValues = new ArrayList<>();
    /**
     * dayValues with the weekday appended after a space; shown in the list and compared with the
     * passed date.
     */
    private ArrayList<String> dayLabels = new ArrayList<>(7);
    private ArrayList<String> weekLabels = new ArrayList<>(4);
    /**
     * initialPosition defaults to 0, so when no entry matches the passed date the first row is
     * highlighted.
     */
    private int selectedIndex = -1, initialPosition;
    private TextView dateTextView;

    private ImageView checkIcon;
    private CallBack callBack;

    public static Intent getIntent(Context context, int type, String date) {
        Intent intent = new Intent(context, DateSelectActivity.class);
        intent.putExtra("reportType", type);
        intent.putExtra("date", date);
        return intent;
    }

    public static Intent getIntent(Context context, int type, String date, @NonNull CallBack callBack) {
        // The callback is kept outside the Intent, since extras carry only serializable or
        // parcelable values; onCreate takes it back when callback_flag is set.
        App.stashObject(DateSelectActivity.class, callBack);

        Intent intent = new Intent(context, DateSelectActivity.class);
        intent.putExtra("callback_flag", true);
        intent.putExtra("reportType", type);
        intent.putExtra("date", date);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing type gives 0, which every branch here treats like a weekly list.
        reportType = getIntent().getExtras().getInt("reportType", 0);
        setContentView(R.layout.dateselectactivity);
        initToolbar();
        setTitle("日期");

        if (getIntent().getBooleanExtra("callback_flag", false)) {
            callBack = (CallBack) App.takeObject(DateSelectActivity.class);
        }

        initOptions();

        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(new DateSelecteAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;

                ((TextView) view.findViewById(R.id.tv_date)).setTextColor(getResources().getColor(R.color.official_blue));
                view.findViewById(R.id.iv_select).setVisibility(View.VISIBLE);
                String dateShow = "", dateToPost = "";
                // Daily shows the date with its weekday but posts only the date; monthly posts the
                // label itself; weekly posts only the Monday date.
                if (reportType == 1) {
                    dateShow = dayLabels.get(position);
                    dateToPost = dayValues.get(position);
                } else if (reportType == 3) {
                    dateShow = periodOptions.get(position);
                    dateToPost = periodOptions.get(position);
                } else {
                    dateShow = weekLabels.get(position);
                    dateToPost = weekValues.get(position);
                }
                // Without a stashed callback the values go back through setResult with
                // RESULT_CODE; with one, no result is set.
                if (callBack == null) {
                    Intent intent = new Intent();
                    intent.putExtra("dateshow", dateShow);
                    intent.putExtra("datetopost", dateToPost);
                    intent.putExtra("choose", selectedIndex);
                    setResult(RESULT_CODE, intent);
                } else {
                    callBack.onDateSelected(dateShow, dateToPost, selectedIndex);
                }

                finish();
            }
        });
    }

    private void initOptions() {

        String date = getIntent().getStringExtra("date");


        //生成最近一周日期数组
        dayValues.add(ReportDateUtils.formatToday());
        dayValues.add(ReportDateUtils.formatYesterday());
        dayValues.add(ReportDateUtils.formatTwoDaysAgo());
        dayValues.add(ReportDateUtils.formatThreeDaysAgo());
        dayValues.add(ReportDateUtils.formatFourDaysAgo());
        dayValues.add(ReportDateUtils.formatFiveDaysAgo());
        dayValues.add(ReportDateUtils.formatSixDaysAgo());


        ArrayList<String> week = new ArrayList<>(7);
        week.add(ReportDateUtils.weekdayToday());
        week.add(ReportDateUtils.weekdayYesterday());
        week.add(ReportDateUtils.weekdayTwoDaysAgo());
        week.add(ReportDateUtils.weekdayThreeDaysAgo());
        week.add(ReportDateUtils.weekdayFourDaysAgo());
        week.add(ReportDateUtils.weekdayFiveDaysAgo());
        week.add(ReportDateUtils.weekdaySixDaysAgo());

        for (int i = 0; i < 7; i++) {
            String day = dayValues.get(i) + " " + week.get(i);
            dayLabels.add(day);

            // The passed date is compared with the full label, weekday included, so a bare date
            // never matches.
            if (reportType == 1 && TextUtils.equals(day, date)) {
                initialPosition = i;
            }
        }

        //生成最近4个周日期数组
        weekValues.add(ReportDateUtils.formatThisMonday(new GregorianCalendar()));
        weekValues.add(ReportDateUtils.formatMondayLastWeek(new GregorianCalendar()));
        weekValues.add(ReportDateUtils.formatMondayTwoWeeksAgo(new GregorianCalendar()));
        weekValues.add(ReportDateUtils.formatMondayThreeWeeksAgo(new GregorianCalendar()));

        ArrayList<String> sundays = new ArrayList<>(4);
        sundays.add(ReportDateUtils.formatThisSunday(new GregorianCalendar()));
        sundays.add(ReportDateUtils.formatSundayLastWeek(new GregorianCalendar()));
        sundays.add(ReportDateUtils.formatSundayTwoWeeksAgo(new GregorianCalendar()));
        sundays.add(ReportDateUtils.formatSundayThreeWeeksAgo(new GregorianCalendar()));

        for (int i = 0; i < 4; i++) {
            String week2 = weekValues.get(i) + "-" + sundays.get(i);
            weekLabels.add(week2);
            if (reportType == 2
                    && TextUtils.equals(week2, date)) {
                initialPosition = i;
            }
        }

        //生成月份数组
        periodOptions.add(ReportDateUtils.formatThisMonth());
        periodOptions.add(ReportDateUtils.formatLastMonth());
        periodOptions.add(ReportDateUtils.formatTwoMonthsAgo());
        periodOptions.add(ReportDateUtils.formatThreeMonthsAgo());

        if (reportType == 3
                && !TextUtils.isEmpty(date)) {
            // indexOf gives -1 when the label is not among the four months, which falls back to
            // the first row; an empty date leaves initialPosition at its default of 0.
            initialPosition = periodOptions.indexOf(date);
            if (initialPosition == -1) initialPosition = 0;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the one after a click, plays the push_up_out exit animation.
        overridePendingTransition(0, ContextUtil.getAnimId("push_up_out"));
    }

    /**
     * Picks its list from reportType with the same three-way split as the click handler, so
     * adapter positions line up with the value lists.
     */
    class DateSelecteAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        @Override
        public int getCount() {
            if (reportType == 1) {
                return dayLabels.size();
            } else if (reportType == 3) {
                return periodOptions.size();
            } else {
                return weekLabels.size();
            }
        }

        public String getItemText(int position) {
            if (reportType == 1) {
                return dayLabels.get(position);
            } else if (reportType == 3) {
                return periodOptions.get(position);
            } else {
                return weekLabels.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so a row never
            // carries over another row's highlight; only the row at initialPosition is highlighted
            // when created.
            View view = View.inflate(DateSelectActivity.this, R.layout.item_date, null);
            // These fields are overwritten for each row and end up pointing at the last row built.
            dateTextView = (TextView) view.findViewById(R.id.tv_date);
            checkIcon = (ImageView) view.findViewById(R.id.iv_select);
            TextView divider = new TextView(parent.getContext());
            divider.setVisibility(View.GONE);

            dateTextView.setText(getItemText(position));
            if (position == initialPosition) {
                dateTextView.setTextColor(getResources().getColor(R.color.official_blue));
                checkIcon.setVisibility(View.VISIBLE);
            }

            return view;
        }
    }

    public interface CallBack {
        /**
         * Receives the shown label, the value to post and the clicked position.
         */
        void onDateSelected(String date, String postDate, int position);
    }
}
