/*
 * Hosts a week calendar pager above a tabbed pager of trace lists supplied by AllFieldPageAdapter.
 * The calendar starts at page 1440, and jumpToDate reaches earlier weeks at lower indexes. Picking
 * a day in CalendarPageAdapter, or a month in the date picker opened from monthText, posts a
 * DateChangeEvent on EventBus that the child list fragments receive. monthText shows the
 * year-month range of the visible week.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.all;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.CustomDateModel;
import com.pelvara.app.oa.networkdisk.client.base.BaseFragment;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.all.event.DateChangeEvent;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.widget.CalendarLinearLayout;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AllFieldFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "AllFieldFragment";
    /**
     * WEEK_DAYS holds the seven weekday header labels, added in this order by addWeekHeaders.
     * TRACE_TABS gives the tab titles, and its length sets the number of tabs.
     */
    public static final String[] WEEK_DAYS = new String[]{"一", "二", "三", "四", "五", "六", "日"};
    public static final String[] TRACE_TABS = new String[]{"有轨迹", "无轨迹"};
    private ViewPager pager;
    private CalendarPageAdapter calendarAdapter;
    private TextView monthText;
    private LinearLayout weekLinear;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.od_all_field_fragment, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        monthText = (TextView) view.findViewById(R.id.mMonthText);
        monthText.setOnClickListener(this);
        weekLinear = (LinearLayout) view.findViewById(R.id.mTabWeekLinear);
        addWeekHeaders();
        pager = (ViewPager) view.findViewById(R.id.mViewPager);
        calendarAdapter = new CalendarPageAdapter(getActivity());
        // ViewPager raises an offscreen limit below 1 to 1, so neighbouring week pages are still
        // kept.
        pager.setOffscreenPageLimit(0);
        pager.setAdapter(calendarAdapter);
        // Page 1440 is the current week. jumpToDate counts back from this index.
        pager.setCurrentItem(1440);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // When a week page becomes visible, the adapter's selected date is applied to it
                // and the label is updated from that page's first day.
                if (calendarAdapter == null || calendarAdapter.getPage(position) == null) {
                    return;
                }
                if (calendarAdapter.getPage(position) instanceof CalendarLinearLayout) {
                    CalendarLinearLayout calendarLayout = (CalendarLinearLayout) calendarAdapter.getPage(position);
                    if (calendarLayout != null && calendarAdapter.getSelectedDate() != null) {
                        calendarLayout.setSelectedDate(calendarAdapter.getSelectedDate());
                        Date empty = calendarLayout.getFirstDay();
                        showMonth(empty);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The date argument is only checked for null. The adapter's selected date is what gets
        // posted.
        calendarAdapter.setOnSelectedDate(new CalendarPageAdapter.OnSelectedDate() {
            @Override
            public void onDateSelected(Date date) {
                PelvaraLog.debug(TAG, "选择时间:" + date);
                if (date == null) {
                    return;
                }
                Date selectedDate = calendarAdapter.getSelectedDate();
                postDateChange(selectedDate);
            }
        });

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.mTabLayout);
        ViewPager mViewPager = (ViewPager) view.findViewById(R.id.mTabViewPager);
        // The child fragment manager ties the tab fragments to this fragment's lifecycle.
        AllFieldPageAdapter fieldPageAdapter = new AllFieldPageAdapter(getChildFragmentManager());
        mViewPager.setAdapter(fieldPageAdapter);
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // setTitles calls notifyDataSetChanged, so the tab pager reports zero pages until this
        // line runs.
        fieldPageAdapter.setTitles(TRACE_TABS);
        showMonth(calendarAdapter.getSelectedDate());
    }

    private void showMonth(Date firstDay) {
        monthText.setText(formatWeekRange(firstDay));
    }

    private void postDateChange(Date date) {
        if (date == null) {
            return;
        }
        EventBus.getDefault().post(new DateChangeEvent(date));
    }

    private void addWeekHeaders() {
        List<String> weekDays = Arrays.asList(WEEK_DAYS);
        for (String week : weekDays) {
            TextView view = new TextView(getActivity());
            view.setTextSize(12);
            view.setTextColor(getResources().getColor(R.color.color_666666));
            view.setSingleLine();
            view.setText(week);
            view.setGravity(Gravity.CENTER);
            // Each of the seven labels gets weight 1, so they share the row's width equally.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            weekLinear.addView(view, params);
        }
    }

    /**
     * 跳转至某一天所在的周，本周内则不跳转
     */
    private void jumpToDate(Date date) {
        if (date == null) {
            return;
        }
        // This is the number of whole days from this week's Monday back to the date. Dates on or
        // after that Monday give zero or less and return early.
        long distance = (ODDateUtils.getMonday(new Date()).getTime() - date.getTime()) / 86400000L;
        if (distance <= 0) {// 本周日期
            return;
        }
        // The week offset is distance/7 rounded up. 10 days back gives 10/7=1 with remainder 3, so
        // index 2 and page 1438. 7 days back gives index 1 and page 1439.
        int index = StringUtils.toInt(String.valueOf(distance % 7 > 0 ? (distance / 7) + 1 : (distance / 7)));
        if (index < 0) {
            return;
        }
        pager.setCurrentItem(1440 - index);
        // The selection is set after setCurrentItem because any onPageSelected fired by the page
        // change applies the adapter's previous selection. The new date is then pushed onto the
        // target page directly.
        calendarAdapter.setSelectedDate(date);
        if (calendarAdapter == null || calendarAdapter.getPage(1440 - index) == null) {
            return;
        }
        if (calendarAdapter.getPage(1440 - index) instanceof CalendarLinearLayout) {
            CalendarLinearLayout calendarLayout = (CalendarLinearLayout) calendarAdapter.getPage(1440 - index);
            if (calendarLayout != null) {
                calendarLayout.setSelectedDate(date);
            }
        }
    }

    private void showDatePicker() {
        CustomDateModel customDateModel = new CustomDateModel(calendarAdapter.getSelectedDate().getTime());
        new TimePickerDialog.Builder(getActivity())
                .addFlags(3).setCurrentDate(customDateModel.getTime())
                .setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View v, int year, int month, int day, int hour, int minute, int mode, int which) {
                        // The picked day is reduced to the start of the day and then to the first
                        // day of its month. A first day later than now is rejected with a toast.
                        // Choosing any day in the current month is accepted because its first day
                        // has already passed.
                        long millis = TimePickerDialog.toMillis(year, month, day, 0, 0, 0);
                        Date date = ODDateUtils.getDayStart(millis);
                        date = ODDateUtils.getFirstDayOfMonth(date);
                        if (date.getTime() > System.currentTimeMillis()) {
                            Toast.makeText(getActivity(), "不能选择未来时间", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The label, the calendar pager and the child lists all follow the first
                        // day of the chosen month.
                        showMonth(date);
                        jumpToDate(date);
                        postDateChange(date);
                    }
                }).build().show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mMonthText) {
            showDatePicker();
        }
    }

    /**
     * The label is built from the Monday of the date's week and the day after setWeekday(date, 7).
     * If both fall in the same month, one year-month is returned. Otherwise it returns "start-end"
     * with the second part taken from that later day. A null date gives an empty string.
     */
    public static String formatWeekRange(Date date) {
        if (date == null) {
            return "";
        }
        Date startOfWeek = ODDateUtils.getMonday(date);
        Date endOfWeek = ODDateUtils.setWeekday(date, 7);
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(startOfWeek);
        int startMonth = startCal.get(Calendar.MONTH);
        startCal.setTime(endOfWeek);
        startCal.add(Calendar.DATE, 1);
        endOfWeek = startCal.getTime();
        if (startMonth == startCal.get(Calendar.MONTH)) {
            return ODDateUtils.formatDate(startOfWeek, ODDateUtils.FORMAT_CHINESE_YEAR_MONTH);
        } else {
            return ODDateUtils.formatDate(startOfWeek, ODDateUtils.FORMAT_CHINESE_YEAR_MONTH) + "-"
                    + ODDateUtils.formatDate(endOfWeek, ODDateUtils.FORMAT_CHINESE_YEAR_MONTH);
        }
    }
}
