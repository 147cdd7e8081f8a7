/*
 * Shows a month calendar for choosing report time; on confirm it notifies a callback supplied by
 * the caller and closes. A caller either builds the intent with getIntent, which stashes the
 * callback in App under this class so onCreate can take it back, or uses startToTimeActivity,
 * which passes no callback but can set whether days are selectable. Setup runs in two steps
 * through the calendar's init listener. First the shared SelectTime state and the view are set to
 * today in month mode, then the selectable flag is applied to the month layer.
 */
package com.pelvara.app.oa.workreport.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.utils.ScheduleDataUtil;
import com.pelvara.app.oa.workreport.widget.calendar.CalendarReportView;
import com.pelvara.app.oa.workreport.widget.calendar.OnInitWRListener;
import com.pelvara.app.oa.workreport.widget.calendar.layer.MonthWRLayer;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.DayInfo;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.SelectTime;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class WorkReportTimeActivity extends BaseActivity {


    @BindView(R.id.calendar) CalendarReportView calendar;

    CalendarMode calendarMode;
    private long lastClickTime;
    /**
     * Taken from App's stash in onCreate. It is null when the screen was not opened through
     * getIntent, so the confirm handler checks it.
     */
    private OnTimeSelectedCallback timeCallback;
    private boolean allowSelect = true;

    /**
     * The callback is not put into the intent. It is stashed in App under this class and read back
     * in onCreate.
     */
    public static Intent getIntent(Context context, @NonNull OnTimeSelectedCallback callback) {
        Intent intent = new Intent(context, WorkReportTimeActivity.class);
        App.stashObject(WorkReportTimeActivity.class, callback);
        return intent;
    }


    public static void startToTimeActivity(Context context, boolean isAllowSelect) {
        Intent intent = new Intent(context, WorkReportTimeActivity.class);
        intent.putExtra("is_allow_select", isAllowSelect);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_report_time);

        ButterKnife.bind(this);
        timeCallback = (OnTimeSelectedCallback) App.takeObject(WorkReportTimeActivity.class);

        initToolbar();
        setupCalendar();
    }

    private void setupCalendar() {
        // Kept in a field so that onInit can pass the same mode to both SelectTime and the view.
        calendarMode = CalendarMode.MONTH;

        calendar.setOnInitListener(new OnInitWRListener() {
            @Override
            public void onInit(CalendarReportView reportView) {

                // SelectTime is a shared instance, so its mode and calendar info are set here to
                // this screen's month view and to today.
                SelectTime.getInstance().setMode(calendarMode);
                Calendar c = Calendar.getInstance();
                // Calendar.MONTH is zero-based, so January is passed as 0; the value goes to the
                // view unchanged.
                reportView.setTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), calendarMode);
                DayInfo dayInfo = reportView.getTodayInfo();
                SelectTime.getInstance().setCalendarInfo(dayInfo.getInfo());
            }

            // getIntent() here is the activity's own intent, not the static helper above, which
            // takes arguments. Without the extra, the month layer keeps its own setting.
            @Override
            public void onInitFinished(CalendarReportView reportView) {
                //如果有设置是否可选，则交给月视图处理
                if (getIntent().hasExtra("is_allow_select")) {
                    ((MonthWRLayer) reportView.getMonthLayerManager().getCurrentLayer()).setAllowSelect(getIntent().getBooleanExtra("is_allow_select", true));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // A default-constructed DayInfo is posted to subscribers before the shared listeners and
        // the calendar are cleared.
        EventBus.getDefault().post(new DayInfo());
        EventBus.getDefault().unregister(this);
        ScheduleDataUtil.getInstance().clearListeners();
        calendar.clear();
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.next_step);
        menuItem.setTitle("确定");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_step) {
            long clickTime = Calendar.getInstance().getTimeInMillis();
            // Only a tap more than 1000 ms after the last accepted one hands on the time and
            // closes the screen.
            if (clickTime - lastClickTime > 1000) {
                lastClickTime = clickTime;
                if (timeCallback != null) {
                    timeCallback.onTimeSelected();
                }
                finish();
            } else {
                App.showToast("请勿重复操作");
            }
        }

        return super.onOptionsItemSelected(item);
    }


    public interface OnTimeSelectedCallback {
        void onTimeSelected();
    }

}
