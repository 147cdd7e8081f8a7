/*
 * Divides the view into a header bar, a weekday bar and a page area once it has a size. It then
 * builds the bar layers and three page managers (month, week and year), but only the manager for
 * the current mode is enabled, drawn and given touches. The fields year, month, day and mode hold
 * the shown date. setTime replaces them, build reads them, and showInBar updates year and month
 * when a page settles or an arrow is tapped. init runs onInit, then build if needed, then
 * onInitFinished, whether the listener is set before or after the first layout.
 */
package com.pelvara.app.oa.workreport.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.pelvara.app.oa.workreport.widget.calendar.layer.MonthWRLayer;
import com.pelvara.app.oa.workreport.widget.calendar.layer.WeekBarWRLayer;
import com.pelvara.app.oa.workreport.widget.calendar.layer.WeekWRLayer;
import com.pelvara.app.oa.workreport.widget.calendar.layer.YearBarWRLayer;
import com.pelvara.app.oa.workreport.widget.calendar.layer.YearWRLayer;
import com.pelvara.app.oa.workreport.widget.calendar.manager.BaseLayerWRManager;
import com.pelvara.app.oa.workreport.widget.calendar.manager.MonthLayerWRManager;
import com.pelvara.app.oa.workreport.widget.calendar.manager.WeekLayerWRManager;
import com.pelvara.app.oa.workreport.widget.calendar.manager.YearLayerWRManager;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.DayInfo;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.impl.OnLayerClickListener;
import com.pelvara.design.widget.calendar.impl.OnPageChangeListener;

import java.util.Calendar;

/**
 * The calendar of the work report time picker: a bar with the shown year and month and arrows,
 * the weekday bar, and the pages of the mode (MONTH: days, WEEK: the weeks of a month, YEAR: the
 * months of a year), swiped sideways or stepped with the arrows. The pages are built once the view
 * has a size; set the starting date in OnInitWRListener.onInit with setTime.
 */
public class CalendarReportView extends View {

    /** Weeks start on Monday. */
    public static final int FIRST_DAY = Calendar.MONDAY;

    private OnInitWRListener initListener;
    /**
     * Set at the very start of init, so init runs only once per view and a setTime made inside
     * onInit builds at once.
     */
    private boolean initialized;
    /**
     * True once build has run. init checks it so that a build already done by setTime inside
     * onInit is not repeated, and drawing and touch do nothing while it is false.
     */
    private boolean built;

    /**
     * The shown date, with a 0-based month. It starts as today, so building without setTime shows
     * the current month.
     */
    private int year;
    private int month;
    private int day;
    private CalendarMode mode = CalendarMode.MONTH;

    /**
     * All four rectangles are computed in init from the view size; build and pageTo only read
     * them.
     */
    private final Rect barRect = new Rect();
    private final Rect weekBarRect = new Rect();
    private final Rect gridRect = new Rect();
    private final Rect yearGridRect = new Rect();

    private YearBarWRLayer yearBar;
    private WeekBarWRLayer weekBar;
    private MonthLayerWRManager monthManager;
    private WeekLayerWRManager weekManager;
    private YearLayerWRManager yearManager;

    public CalendarReportView(Context context) {
        this(context, null);
    }

    public CalendarReportView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarReportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    private int dp(float value) {
        // Converts dp to pixels, truncating by the int cast. For example, 44 dp at density 2.75
        // gives 121 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnInitListener(OnInitWRListener listener) {
        this.initListener = listener;
        // Covers a listener set after layout, when onSizeChanged has already passed with a size
        // and will not run again.
        if (!initialized && getWidth() > 0 && getHeight() > 0) {
            init(getWidth(), getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!initialized && w > 0 && h > 0) {
            init(w, h);
        }
    }

    private void init(int w, int h) {
        initialized = true;
        int barHeight = dp(44);
        int weekBarHeight = dp(30);
        barRect.set(0, 0, w, barHeight);
        weekBarRect.set(0, barHeight, w, barHeight + weekBarHeight);
        // The page area fills the rest of the height but stays at least 60 dp tall. At density 1
        // with h = 500, it spans 74 to 500; with h = 100, it spans 74 to 134.
        gridRect.set(0, barHeight + weekBarHeight, w, Math.max(barHeight + weekBarHeight + dp(60), h));
        // The year grid starts right under the header bar, with no weekday bar, and is 60 to 160
        // dp tall. At density 1, h = 500 gives 44 to 204 and h = 80 gives 44 to 104.
        yearGridRect.set(0, barHeight, w, Math.max(barHeight + dp(60), Math.min(h, barHeight + dp(160))));
        if (initListener != null) {
            initListener.onInit(this);
        }
        // Skipped when onInit already called setTime, because that call built the pages once
        // initialized was true.
        if (!built) {
            build();
        }
        if (initListener != null) {
            initListener.onInitFinished(this);
        }
    }

    /**
     * Shows the date in the mode; months are 0-based.
     */
    public void setTime(int year, int month, int day, CalendarMode mode) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.mode = mode == null ? CalendarMode.MONTH : mode;
        // Before init, the date and mode are only stored; init builds from them once the size is
        // known.
        if (initialized) {
            build();
        }
        invalidate();
    }

    private void build() {
        built = true;
        // The three managers are created together, so one non-null means all are; the old pages
        // are reset before new managers replace them.
        if (monthManager != null) {
            monthManager.reset();
            weekManager.reset();
            yearManager.reset();
        }
        yearBar = new YearBarWRLayer(new CalendarInfo(barRect, year, month, day, mode), getResources());
        yearBar.setInfo(new CalendarInfo(year, month, day, mode), mode);
        yearBar.setLayerEnabled(true);
        // Both arrows share one listener, and the CalendarInfo each arrow passes is the page to
        // turn to.
        OnLayerClickListener pageListener = new OnLayerClickListener() {
            @Override
            public void onClick(CalendarInfo calendarInfo) {
                pageTo(calendarInfo);
            }
        };
        yearBar.setPrevClickListener(pageListener);
        yearBar.setNextClickListener(pageListener);
        weekBar = new WeekBarWRLayer(new CalendarInfo(weekBarRect, year, month, day, mode), getResources());

        // The month and year pages start from day 1, while the week page keeps the shown day.
        monthManager = new MonthLayerWRManager(this, gridRect,
                new MonthWRLayer(new CalendarInfo(gridRect, year, month, 1, CalendarMode.MONTH), getResources()));
        weekManager = new WeekLayerWRManager(this, gridRect,
                new WeekWRLayer(new CalendarInfo(gridRect, year, month, day, CalendarMode.WEEK), getResources()));
        yearManager = new YearLayerWRManager(this, yearGridRect,
                new YearWRLayer(new CalendarInfo(yearGridRect, year, month, 1, CalendarMode.YEAR), getResources()));
        // Keeps the header bar in step with the pages, updating only when a scroll ends or the
        // selected page changes, not while scrolling.
        OnPageChangeListener barUpdater = new OnPageChangeListener() {
            @Override
            public void onPageScrolled(CalendarInfo calendarInfo) {
            }

            @Override
            public void onPageScrollEnd(CalendarInfo calendarInfo) {
                showInBar(calendarInfo);
            }

            @Override
            public void onPageSelectedChange(CalendarInfo calendarInfo) {
                showInBar(calendarInfo);
            }
        };
        monthManager.addPageChangeListener(barUpdater);
        weekManager.addPageChangeListener(barUpdater);
        yearManager.addPageChangeListener(barUpdater);
        // All three managers exist, but only the mode's manager is enabled; currentManager chooses
        // the same one for drawing and touch.
        monthManager.setEnabled(mode == CalendarMode.MONTH);
        weekManager.setEnabled(mode == CalendarMode.WEEK);
        yearManager.setEnabled(mode == CalendarMode.YEAR);
        invalidate();
    }

    private void showInBar(CalendarInfo info) {
        if (info == null || yearBar == null) {
            return;
        }
        year = info.getYear();
        month = info.getMonth();
        // The bar is always given day 1 and the view's current mode, whatever day the page info
        // holds.
        yearBar.setInfo(new CalendarInfo(year, month, 1, mode), mode);
        invalidate();
    }

    /** Turns to the page of the date (the bar's arrows). */
    private void pageTo(CalendarInfo info) {
        BaseLayerWRManager manager = currentManager();
        if (manager == null || info == null) {
            return;
        }
        // Year pages live in yearGridRect, while month and week pages both use gridRect.
        Rect rect = mode == CalendarMode.YEAR ? yearGridRect : gridRect;
        manager.setCurrentInfo(new CalendarInfo(rect, info.getYear(), info.getMonth(), 1, mode));
        showInBar(info);
    }

    private BaseLayerWRManager currentManager() {
        // Any mode other than WEEK or YEAR falls back to the month manager.
        if (mode == CalendarMode.WEEK) {
            return weekManager;
        }
        if (mode == CalendarMode.YEAR) {
            return yearManager;
        }
        return monthManager;
    }

    /** Today, with its cell index on the month page. */
    public DayInfo getTodayInfo() {
        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH);
        int d = c.get(Calendar.DAY_OF_MONTH);
        // The second argument is today's cell on its month page. For example, 18 March 2024 (the
        // 1st is a Friday, column 4) gives 4 + 18 - 1 = 21.
        return new DayInfo(new CalendarInfo(y, m, d), CalendarUtil.getDayPosition(y, m, d));
    }

    public MonthLayerWRManager getMonthLayerManager() {
        return monthManager;
    }

    public WeekLayerWRManager getWeekLayerManager() {
        return weekManager;
    }

    public YearLayerWRManager getYearLayerManager() {
        return yearManager;
    }

    public CalendarMode getViewMode() {
        return mode;
    }

    /** Drops the pages and the listener (when the screen closes). */
    public void clear() {
        // initialized and built stay set, so a later setTime still rebuilds the pages.
        if (monthManager != null) {
            monthManager.reset();
            weekManager.reset();
            yearManager.reset();
        }
        initListener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until build has created the layers.
        if (!built) {
            return;
        }
        // The page is drawn first so that the bars, drawn after it, paint over it.
        BaseLayerWRManager manager = currentManager();
        if (manager != null) {
            manager.draw(canvas);
        }
        // The weekday bar is skipped in YEAR mode because yearGridRect starts at the bottom of the
        // header bar and covers weekBarRect.
        if (mode != CalendarMode.YEAR && weekBar != null) {
            weekBar.onDraw(canvas);
        }
        if (yearBar != null) {
            yearBar.onDraw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!built) {
            return super.onTouchEvent(event);
        }
        // The header bar (its arrows) gets each event first; the page manager sees only events the
        // bar does not take.
        if (yearBar != null && yearBar.onTouchEvent(event)) {
            invalidate();
            return true;
        }
        BaseLayerWRManager manager = currentManager();
        if (manager != null && manager.handleTouchEvent(event)) {
            // A handled gesture reports a click on ACTION_UP, so accessibility and click handling
            // go through performClick.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                performClick();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
