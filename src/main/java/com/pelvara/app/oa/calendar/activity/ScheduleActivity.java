/*
 * Hosts the schedule screen: a CalendarView with list, month and week layers, plus a floating
 * button for new schedules. Once the view has initialised, each layer is paired with a change
 * listener registered on the ScheduleDataUtil singleton. Every listener redraws its layer's
 * per-day counts whenever schedule data changes, including layers created later while paging.
 * EventBus sync-status events switch the title and a failure bar. onDestroy unregisters from
 * EventBus and clears the accumulated listeners.
 */
package com.pelvara.app.oa.calendar.activity;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.event.SyncCalendarStatusEvent;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.app.oa.calendar.utils.ScheduleDataUtil;
import com.pelvara.app.oa.calendar.utils.ScheduleUtil;
import com.pelvara.app.oa.calendar.view.ListItemLayer;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.calendar.CalendarView;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.impl.OnEveryDayClickListener;
import com.pelvara.design.widget.calendar.impl.OnInitListener;
import com.pelvara.design.widget.calendar.impl.OnLayerCreateListener;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;
import com.pelvara.design.widget.calendar.layer.ListLayer;
import com.pelvara.design.widget.calendar.layer.MonthLayer;
import com.pelvara.design.widget.calendar.layer.WeekLayer;
import com.pelvara.design.widget.calendar.lunar.LunarInfo;
import com.pelvara.lib.sdk.utils.AnimHelper;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日程主界面
 */
public class ScheduleActivity extends BaseActivity {

    /**
     * ButterKnife fills these fields in onCreate only after setContentView has inflated the
     * layout.
     */
    @BindView(R.id.calendar_view)
    CalendarView mCalendarView;
    @BindView(R.id.mNetStatusBar)
    RelativeLayout mStatusView;
    @BindView(R.id.schedule_list_fragment)
    LinearLayout scheduleView;
    @BindView(R.id.fab)
    FloatingActionButton fab;

    /**
     * Y position of the last ACTION_DOWN, the reference point for measuring drag distance.
     */
    private float touchStartY = 0;
    /**
     * True while a show or hide animation of the button is running, so drags do not start another
     * one.
     */
    private boolean animating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.schedule_layout);
        initToolbar();

        EventBus.getDefault().register(this);

        ButterKnife.bind(this);
        ScheduleDataUtil.getInstance().syncCurrentRange();
        scheduleView.setLayoutTransition(new LayoutTransition());


        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        // Keeps the app bar flat. Its animators use the empty state set, which matches every
        // state, and take elevation and translationZ to 0 in 3 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && appBarLayout != null) {
            StateListAnimator stateListAnimator = new StateListAnimator();
            stateListAnimator.addState(new int[0],
                    ObjectAnimator.ofFloat(appBarLayout, "elevation", 0f).setDuration(3));
            stateListAnimator.addState(new int[0],
                    ObjectAnimator.ofFloat(appBarLayout, "translationZ", 0f).setDuration(3));
            appBarLayout.setStateListAnimator(stateListAnimator);
        }

        View toolbarLine = findViewById(R.id.toolbar_line);
        if (toolbarLine != null) {
            toolbarLine.setVisibility(View.GONE);
        }

        // 1：同步中
        if (1 == ScheduleDataUtil.getInstance().getSyncStatus()) {
            setTitle("日程同步中...");
        } else {
            setTitle(R.string.schedule_my);
        }
        mCalendarView.setOnInitListener(new CalendarViewInitListener());
        mCalendarView.setOnEveryDayClickListener(new OnEveryDayClickListener() {
            @Override
            public void onEveryDayClick(CalendarInfo calendarInfo) {
                PelvaraAgent.trackTimedEvent("M10287");
            }
        });

        // handleTouch always returns false, so the calendar still receives every touch event for
        // its own scrolling.
        mCalendarView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(event);
            }
        });
    }

    /**
     * A drag of more than 100 px shows the button and one of more than -100 px hides it, both
     * measured from the down point. For example, down at 300 then a move to 420 gives +120 and
     * shows the button, while a move to 180 gives -120 and hides it.
     */
    private boolean handleTouch(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                touchStartY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float moveY = event.getY() - touchStartY;
                if (moveY > 100 && !animating) {
                    AnimHelper.showView(fab, new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            animating = true;
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            animating = false;
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            animating = false;
                        }
                    });
                } else if (moveY < -100 && !animating) {

                    AnimHelper.hideView(fab, new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            animating = true;
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            animating = false;
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            animating = false;
                        }
                    });
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // EventBus is unregistered first, then the listeners that ScheduleDataUtil holds are
        // dropped, because they reference this activity's layers.
        EventBus.getDefault().unregister(this);
        ScheduleDataUtil.getInstance().clearListeners();
        mCalendarView.clear();
        super.onDestroy();
    }

    @Override
    protected boolean shouldShowToolbarShadow() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // In year mode, back returns to month view at the selected day instead of closing the
        // screen.
        if (mCalendarView.isYearMode()) {
            CalendarInfo calendarInfo = mCalendarView.getCalendarSelInfo();
            mCalendarView.selectCalendarInfo(calendarInfo, CalendarMode.MONTH);
            mCalendarView.initYearBarLayerEvent(calendarInfo, CalendarMode.MONTH);
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.iv_cancel)
    public void clickCancel(View view) {
        mStatusView.setVisibility(View.GONE);
    }

    @OnClick(R.id.fab)
    public void create(View view) {
        createSchedule();
        PelvaraAgent.trackTimedEvent("M10087");
        PelvaraAgent.trackTimedEvent("M10289");
    }

    /**
     * With no selected day the start is now. Otherwise the selected date is combined with the
     * current time of day, and milliseconds are zeroed. For example, a selected day viewed at
     * 14:35:20.789 starts at 14:35:20.000 on that day.
     */
    public void createSchedule() {
        CalendarInfo selCalendarInfo = mCalendarView.getCalendarSelInfo();
        long startTime = 0;

        if (selCalendarInfo == null) {
            startTime = System.currentTimeMillis();

        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(selCalendarInfo.getYear(), selCalendarInfo.getMonth(), selCalendarInfo.getDay(), hour, minute, second);
            startTime = calendar.getTimeInMillis();
        }
        ScheduleCreateActivity.runActivity(this, startTime);
    }

    // 同步状态：1 同步中，2 同步完成，3 同步失败
    public void onEventMainThread(final SyncCalendarStatusEvent event) {
        if (1 == event.status) {
            setTitle("日程同步中...");
            mStatusView.setVisibility(View.GONE);
        } else if (2 == event.status) {
            setTitle("我的日程");
            mStatusView.setVisibility(View.GONE);
        } else if (3 == event.status) {
            setTitle("我的日程");
            mStatusView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 日程监听器：每天的日程数据修改的监听器
     */
    private class ScheduleDataListChangeListener implements ScheduleDataUtil.OnScheduleDataChangeListener {
        private ListLayer listLayer;

        public ScheduleDataListChangeListener(ListLayer listLayer) {
            this.listLayer = listLayer;
        }

        @Override
        public void onScheduleDataChanged() {
            listLayer.refreshData();
        }
    }

    /**
     * Rebuilds the week layer's marks. For each day in its list, the schedule count is added at
     * that day's position, and today, if present, becomes the default day.
     */
    private class ScheduleWeekDataListChangeListener implements ScheduleDataUtil.OnScheduleDataChangeListener {
        private WeekLayer weekLayer;

        public ScheduleWeekDataListChangeListener(WeekLayer weekLayer) {
            this.weekLayer = weekLayer;
        }

        @Override
        public void onScheduleDataChanged() {
            int[] today = ScheduleUtil.getYearMonthDay(System.currentTimeMillis());
            List<LunarInfo> lunarInfoList = weekLayer.getLunarInfoList();
            // Old counts are cleared first, so days whose schedules were removed lose their mark.
            weekLayer.clearData();
            for (int i = 0; i < lunarInfoList.size(); i++) {
                LunarInfo lunarInfo = lunarInfoList.get(i);
                List<ScheduleData> scheduleDataDaysOfDay = ScheduleDataUtil.getInstance().getSchedulesOfDay(
                        lunarInfo.solarYear, lunarInfo.solarMonth, lunarInfo.solarDay);
                if (scheduleDataDaysOfDay != null && scheduleDataDaysOfDay.size() > 0) {
                    weekLayer.addData(i, scheduleDataDaysOfDay.size());
                }
                if (lunarInfo.solarYear == today[0] && lunarInfo.solarMonth == today[1] && lunarInfo.solarDay == today[2]) {
                    weekLayer.setDefaultDay(today[2]);
                }
            }
            // The view is invalidated so the changed counts are redrawn.
            mCalendarView.invalidate();
        }

    }

    /**
     * 日程监听器：每月的日程数据修改的监听器
     */
    private class ScheduleMonthDataListChangeListener implements ScheduleDataUtil.OnScheduleDataChangeListener {
        private MonthLayer monthLayer;

        public ScheduleMonthDataListChangeListener(MonthLayer monthLayer) {
            this.monthLayer = monthLayer;
        }

        @Override
        public void onScheduleDataChanged() {
            int[] today = ScheduleUtil.getYearMonthDay(System.currentTimeMillis());
            List<LunarInfo> lunarInfoList = monthLayer.getLunarInfoList();
            int[] areaIndex = monthLayer.getAreaIndex();
            monthLayer.clearData();
            for (int i = areaIndex[0]; i <= areaIndex[1]; i++) {
                LunarInfo lunarInfo = lunarInfoList.get(i);
                List<ScheduleData> scheduleDataDaysOfDay = ScheduleDataUtil.getInstance().getSchedulesOfDay(
                        lunarInfo.solarYear, lunarInfo.solarMonth, lunarInfo.solarDay);
                if (scheduleDataDaysOfDay != null && scheduleDataDaysOfDay.size() > 0) {
                    monthLayer.addData(i, scheduleDataDaysOfDay.size());
                }
                if (lunarInfo.solarYear == today[0] && lunarInfo.solarMonth == today[1] && lunarInfo.solarDay == today[2]) {
                    monthLayer.setDefaultDay(today[2]);
                }
            }
            mCalendarView.invalidate();
        }
    }

    /**
     * 列表数据监听器：上拉刷新监听器
     */
    public class ScheduleListRefreshListener implements ListLayer.OnPullUpRefreshListener {
        @Override
        public void onRefreshBegin(ListLayer listLayer) {
            Calendar calendar = Calendar.getInstance();
            // clear() zeroes the time fields, so from is midnight of the layer's day. Hour 24 then
            // rolls over to the next midnight, usually 86,400,000 ms later.
            calendar.clear();
            calendar.set(listLayer.getModeInfo().getYear(), listLayer.getModeInfo().getMonth(),
                    listLayer.getModeInfo().getDay());
            String from = String.valueOf(calendar.getTimeInMillis());
            calendar.set(Calendar.HOUR_OF_DAY, 24);
            String end = String.valueOf(calendar.getTimeInMillis());
            ScheduleDataUtil.getInstance().refreshLayer(listLayer, from, end);
        }

        @Override
        public List<CalendarLayer> onRefresh(ListLayer listLayer) {
            CalendarInfo mIndexInfo = listLayer.getModeInfo();
            List<ScheduleData> scheduleDataDaysOfDay = ScheduleDataUtil.getInstance().getSchedulesOfDay(
                    mIndexInfo.getYear(), mIndexInfo.getMonth(), mIndexInfo.getDay());
            boolean emptyData = false;
            if (scheduleDataDaysOfDay == null || scheduleDataDaysOfDay.size() <= 0) {
                emptyData = true;
            }
            List<CalendarLayer> listItemLayers = new ArrayList<>();

            if (emptyData) {
                return listItemLayers;
            }

            List<CalendarLayer> originalLayers = listLayer.getDataList();

            boolean refresh = originalLayers.size() != scheduleDataDaysOfDay.size();
            if (!refresh) {
                for (int i = 0; i < originalLayers.size(); i++) {
                    // The cast relies on every entry of the list layer being a ListItemLayer.
                    ListItemLayer layer = (ListItemLayer) originalLayers.get(i);
                    if (!layer.getScheduleData().equals(scheduleDataDaysOfDay.get(i))) {
                        refresh = true;
                        break;
                    }
                }
            }
            if (!refresh) {
                return null;
            }
            for (int i = 0; i < scheduleDataDaysOfDay.size(); i++) {
                listItemLayers.add(new ListItemLayer(scheduleDataDaysOfDay.get(i),
                        listLayer.getBorderRect().width(), listLayer.getResources()));
            }
            return listItemLayers;
        }
    }

    private class ScheduleListItemClickListener implements ListLayer.OnItemClickListener {

        private long lastClickTime;
        @Override
        public void onItemClick(ListLayer listLayer, int position, CalendarLayer layer) {
            long time = System.currentTimeMillis();
            if (Math.abs(time-lastClickTime)>600) {
                lastClickTime = time;
                ScheduleData scheduleData = ((ListItemLayer) layer).getScheduleData();
                ScheduleDetailActivity.navScheduleDetailActivity(ScheduleActivity.this, scheduleData);
                PelvaraAgent.trackTimedEvent("M10088");
                PelvaraAgent.trackTimedEvent("M10290");
            }
        }
    }

    private class CalendarViewInitListener implements OnInitListener {

        @Override
        public void onInitBefore(CalendarView calendarView) {
            Calendar calendar = Calendar.getInstance();
            calendarView.setTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onInitFinished(CalendarView calendarView) {
            ListLayer listLayer = calendarView.getListLayerManager().getLayer();
            listLayer.setOnPullUpRefreshListener(new ScheduleListRefreshListener());
            listLayer.setOnItemClickListener(new ScheduleListItemClickListener());
            ScheduleDataUtil.getInstance().addChangeListener(new ScheduleDataListChangeListener(listLayer));
            calendarView.getListLayerManager().registerOnLayerCreateListener(new OnLayerCreateListener() {
                @Override
                public void onAfterLayerCreate(CalendarInfo newCalendarInfo) {
                    ListLayer listLayer = (ListLayer) mCalendarView.getListLayerManager().getLayerInCache(newCalendarInfo);
                    listLayer.setOnPullUpRefreshListener(new ScheduleListRefreshListener());
                    listLayer.setOnItemClickListener(new ScheduleListItemClickListener());
                    ScheduleDataListChangeListener changeListener = new ScheduleDataListChangeListener(listLayer);
                    changeListener.onScheduleDataChanged();
                    ScheduleDataUtil.getInstance().addChangeListener(changeListener);
                }
            });
            MonthLayer monthLayer = calendarView.getMonthLayerManager().getLayer();
            ScheduleMonthDataListChangeListener monthChangeListener = new ScheduleMonthDataListChangeListener(monthLayer);
            monthChangeListener.onScheduleDataChanged();
            ScheduleDataUtil.getInstance().addChangeListener(monthChangeListener);

            calendarView.getMonthLayerManager().registerOnLayerCreateListener(new OnLayerCreateListener() {
                @Override
                public void onAfterLayerCreate(CalendarInfo newCalendarInfo) {
                    // The lookup key is rebuilt with MONTH mode, so the layer is fetched from the
                    // month cache under a month key.
                    CalendarInfo calendarInfo = new CalendarInfo(newCalendarInfo.getYear(),
                            newCalendarInfo.getMonth(), newCalendarInfo.getDay(), CalendarMode.MONTH);

                    MonthLayer monthLayer = (MonthLayer) mCalendarView.getMonthLayerManager().getLayerInCache(calendarInfo);
                    ScheduleMonthDataListChangeListener monthChangeListener = new ScheduleMonthDataListChangeListener(monthLayer);
                    monthChangeListener.onScheduleDataChanged();
                    ScheduleDataUtil.getInstance().addChangeListener(monthChangeListener);
                }
            });

            WeekLayer weekLayer = calendarView.getWeekLayerManager().getLayer();
            ScheduleWeekDataListChangeListener weekChangeListener = new ScheduleWeekDataListChangeListener(weekLayer);
            weekChangeListener.onScheduleDataChanged();
            ScheduleDataUtil.getInstance().addChangeListener(weekChangeListener);

            calendarView.getWeekLayerManager().registerOnLayerCreateListener(new OnLayerCreateListener() {
                @Override
                public void onAfterLayerCreate(CalendarInfo newCalendarInfo) {
                    WeekLayer weekLayer = (WeekLayer) mCalendarView.getWeekLayerManager().getLayerInCache(newCalendarInfo);
                    ScheduleWeekDataListChangeListener weekChangeListener = new ScheduleWeekDataListChangeListener(weekLayer);
                    weekChangeListener.onScheduleDataChanged();
                    ScheduleDataUtil.getInstance().addChangeListener(weekChangeListener);
                }
            });
            // Asks ScheduleDataUtil to refresh, which fills the list layer registered above
            // without running its listener first.
            ScheduleDataUtil.getInstance().refreshView();
        }
    }

}
