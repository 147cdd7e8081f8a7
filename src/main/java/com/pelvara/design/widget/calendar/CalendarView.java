/*
 * A custom View that draws a header bar, a weekday bar, paged month and week grids, a day list and
 * a year page, each held by a layer or layer manager, and routes touches to them. The selected
 * year, month and day live here. select() writes them, moves each manager other than the caller to
 * the page holding that date (skipping managers already there), then updates the header. Parts are
 * built in onSizeChanged on the first non-zero size, between the OnInitListener's before and after
 * callbacks; until then setTime only stores the date. viewMode picks which grid is drawn and where
 * the list starts, and onTouchEvent sends each gesture to the part it began in.
 */
package com.pelvara.design.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.common.CalendarUtil;
import com.pelvara.design.widget.calendar.impl.OnEveryDayClickListener;
import com.pelvara.design.widget.calendar.impl.OnInitListener;
import com.pelvara.design.widget.calendar.impl.OnLayerClickListener;
import com.pelvara.design.widget.calendar.layer.ListLayer;
import com.pelvara.design.widget.calendar.layer.WeekBarLayer;
import com.pelvara.design.widget.calendar.layer.YearBarLayer;
import com.pelvara.design.widget.calendar.manager.BaseLayerManager;
import com.pelvara.design.widget.calendar.manager.ListLayerManager;
import com.pelvara.design.widget.calendar.manager.MonthLayerManager;
import com.pelvara.design.widget.calendar.manager.WeekLayerManager;
import com.pelvara.design.widget.calendar.manager.YearLayerManager;

import java.util.Calendar;

/**
 * Schedule calendar: a header with the month and arrows, the weekday names, a month grid (or a
 * single week row), and under it the list of the selected day. Months, weeks and day lists page
 * sideways; dragging the grid up folds it to its week, down unfolds it; tapping the header title
 * shows the twelve months of the year. One date is selected at a time, and every part follows it.
 * <p>
 * The parts are built once the view has a size; the OnInitListener is told before (to set the
 * starting date with setTime) and after (to wire the layers). Months are zero-based.
 */
public class CalendarView extends View {

    /**
     * Weeks start on this day (java.util.Calendar numbering).
     */
    public static final int FIRST_DAY = CalendarUtil.FIRST_DAY;

    private OnInitListener onInitListener;
    private OnEveryDayClickListener onEveryDayClickListener;
    /**
     * Set once the layers are built; the managers and layers are null until then, so methods that
     * touch them check this first.
     */
    private boolean initialized;

    /**
     * Selected date with a zero-based month; the constructor starts it at today.
     */
    private int selYear;
    private int selMonth;
    private int selDay;
    /**
     * Holds MONTH, WEEK or YEAR; setViewMode maps DAY and null to MONTH.
     */
    private CalendarMode viewMode = CalendarMode.MONTH;

    private YearBarLayer yearBarLayer;
    private WeekBarLayer weekBarLayer;
    private MonthLayerManager monthLayerManager;
    private WeekLayerManager weekLayerManager;
    private ListLayerManager listLayerManager;
    private YearLayerManager yearLayerManager;

    /**
     * Part rectangles in view pixels, refilled by computeRects. monthRect and weekRect share the
     * same top, and yearRect covers everything below the header.
     */
    private final Rect yearBarRect = new Rect();
    private final Rect weekBarRect = new Rect();
    private final Rect monthRect = new Rect();
    private final Rect weekRect = new Rect();
    private final Rect listRect = new Rect();
    private final Rect yearRect = new Rect();

    /**
     * Stays 0 and null until setNoData is called.
     */
    private int noDataRes;
    private String noDataText;

    /**
     * Pixel sizes fixed at construction from dp values.
     */
    private final int yearBarHeight;
    private final int weekBarHeight;
    private final int rowHeight;
    /**
     * Minimum vertical drag that folds or unfolds the grid; a quarter of it is the movement
     * allowed for a click.
     */
    private final int foldDistance;

    /**
     * Where the current gesture started: 1 header, 2 grid, 3 list, 0 none.
     */
    private int touchTarget;
    /**
     * Position of ACTION_DOWN, compared at ACTION_UP for folding and clicks.
     */
    private float touchDownX;
    private float touchDownY;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        yearBarHeight = dp(44);
        weekBarHeight = dp(28);
        rowHeight = dp(48);
        foldDistance = dp(40);
        // The starting selection is today unless setTime or selectCalendarInfo runs before the
        // view is built.
        Calendar c = Calendar.getInstance();
        selYear = c.get(Calendar.YEAR);
        selMonth = c.get(Calendar.MONTH);
        selDay = c.get(Calendar.DAY_OF_MONTH);
    }

    private int dp(float v) {
        // Truncated toward zero, e.g. 44 dp at density 2.625 is 115.5, giving 115 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    // ---- listeners and setup ----

    /**
     * Runs onInitBefore and onInitFinished when the view gets its size, or at once when it
     * already has one.
     */
    public void setOnInitListener(OnInitListener listener) {
        onInitListener = listener;
        // When the view is already built, both callbacks run at once in order, and a setTime
        // inside onInitBefore then selects directly instead of setting a starting date.
        if (initialized && listener != null) {
            listener.onInitBefore(this);
            listener.onInitFinished(this);
        }
    }

    public void setOnEveryDayClickListener(OnEveryDayClickListener listener) {
        onEveryDayClickListener = listener;
    }

    /**
     * Selects the date; before the view is built it becomes the starting date.
     */
    public void setTime(int year, int month, int day) {
        // Adding 0 days normalises the date through the lenient Calendar, e.g. (2024, 0, 32)
        // becomes (2024, 1, 1).
        int[] d = CalendarUtil.addDays(year, month, day, 0);
        // After the build, the change goes through select so every part moves to the date.
        if (initialized) {
            select(new CalendarInfo(d[0], d[1], d[2], CalendarMode.MONTH), null);
        } else {
            selYear = d[0];
            selMonth = d[1];
            selDay = d[2];
        }
    }

    /**
     * Picture (drawable resource) and text that day lists without items show.
     */
    public void setNoData(int drawableRes, String text) {
        noDataRes = drawableRes;
        noDataText = text;
        // List pages already built get the new values here; the fields keep them for getNoDataRes
        // and getNoDataText.
        if (listLayerManager != null) {
            for (ListLayer layer : listLayerManager.getCachedLayers()) {
                layer.setNoData(drawableRes, text);
            }
        }
        invalidate();
    }

    public int getNoDataRes() {
        return noDataRes;
    }

    public String getNoDataText() {
        return noDataText;
    }

    public ListLayerManager getListLayerManager() {
        return listLayerManager;
    }

    public MonthLayerManager getMonthLayerManager() {
        return monthLayerManager;
    }

    public WeekLayerManager getWeekLayerManager() {
        return weekLayerManager;
    }

    public YearLayerManager getYearLayerManager() {
        return yearLayerManager;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Releases the pages and every listener; the screen calls this when it closes.
     */
    public void clear() {
        onInitListener = null;
        onEveryDayClickListener = null;
        // The managers exist only after the build, so reset is skipped before it.
        if (initialized) {
            monthLayerManager.reset();
            weekLayerManager.reset();
            listLayerManager.reset();
            yearLayerManager.reset();
        }
    }

    // ---- selection ----

    /**
     * The selected date, in month mode.
     */
    public CalendarInfo getCalendarSelInfo() {
        // A new object on each call, so a caller can change it without touching the selection.
        return new CalendarInfo(selYear, selMonth, selDay, CalendarMode.MONTH);
    }

    public CalendarMode getViewMode() {
        return viewMode;
    }

    public boolean isYearMode() {
        return viewMode == CalendarMode.YEAR;
    }

    /**
     * Selects the date and shows it in the given mode: MONTH or WEEK grid, or YEAR.
     */
    public void selectCalendarInfo(CalendarInfo info, CalendarMode mode) {
        if (info == null) {
            return;
        }
        // The mode is applied before select, so select's header update already uses the new mode.
        setViewMode(mode == null ? CalendarMode.MONTH : mode);
        if (initialized) {
            select(info, null);
        } else {
            // Before the build, only the date is stored, normalised by setTime.
            setTime(info.getYear(), info.getMonth(), info.getDay());
        }
    }

    /**
     * Shows the date in the header in the given mode (year only, or year and month) and wires the
     * header's taps again.
     */
    public void initYearBarLayerEvent(CalendarInfo info, CalendarMode mode) {
        if (!initialized || info == null) {
            return;
        }
        // Any mode other than YEAR shows the header in month form.
        yearBarLayer.setInfo(info, mode == CalendarMode.YEAR ? CalendarMode.YEAR : CalendarMode.MONTH);
        wireYearBar();
        invalidate();
    }

    /**
     * Folds the grid to a week (WEEK), unfolds it (MONTH) or shows the year (YEAR).
     */
    public void setViewMode(CalendarMode mode) {
        // Only MONTH, WEEK and YEAR are layouts of this view, so DAY falls back to the full month.
        if (mode == CalendarMode.DAY || mode == null) {
            mode = CalendarMode.MONTH;
        }
        viewMode = mode;
        if (initialized) {
            // Relayout moves the list under the week row or under the month grid, following the
            // new mode.
            layoutParts(getWidth(), getHeight());
            yearBarLayer.setInfo(getCalendarSelInfo(), mode == CalendarMode.YEAR ? CalendarMode.YEAR : CalendarMode.MONTH);
            if (mode == CalendarMode.YEAR) {
                // The year page opens on the selected year, keyed by its 1 January.
                yearLayerManager.setCurrentInfo(new CalendarInfo(selYear, 0, 1, CalendarMode.YEAR));
            }
        }
        invalidate();
    }

    /**
     * Makes the date the selection and brings every part other than the source to it.
     */
    public void select(CalendarInfo info, BaseLayerManager source) {
        // The fields change even before the build, so select then works like storing a starting
        // date; the date is not normalised here.
        selYear = info.getYear();
        selMonth = info.getMonth();
        selDay = info.getDay();
        if (!initialized) {
            return;
        }
        // The source manager is skipped because it already shows the date it reported.
        if (source != monthLayerManager) {
            CalendarInfo page = monthLayerManager.getLayer().getModeInfo();
            // Month pages are compared by year and month only, so picking another day of the shown
            // month keeps the page.
            if (page.getYear() != selYear || page.getMonth() != selMonth) {
                monthLayerManager.setCurrentInfo(new CalendarInfo(selYear, selMonth, 1, CalendarMode.MONTH));
            }
        }
        if (source != weekLayerManager) {
            // Week pages are compared by their getString key, which is built from the week's first
            // day; e.g. 5 June 2024 (month 5) gives WEEK-2024-5-3, its Monday, the same as every
            // day up to Sunday 9 June.
            CalendarInfo want = new CalendarInfo(selYear, selMonth, selDay, CalendarMode.WEEK);
            if (!want.getString().equals(weekLayerManager.getLayer().getModeInfo().getString())) {
                weekLayerManager.setCurrentInfo(want);
            }
        }
        if (source != listLayerManager) {
            // List pages hold one day each, so any other date moves the list.
            if (!listLayerManager.getLayer().getModeInfo().isSameDay(selYear, selMonth, selDay)) {
                listLayerManager.setCurrentInfo(new CalendarInfo(selYear, selMonth, selDay, CalendarMode.DAY));
            }
        }
        // The year page only moves when the year changes.
        if (source != yearLayerManager && yearLayerManager.getLayer().getYear() != selYear) {
            yearLayerManager.setCurrentInfo(new CalendarInfo(selYear, 0, 1, CalendarMode.YEAR));
        }
        yearBarLayer.setInfo(getCalendarSelInfo(), isYearMode() ? CalendarMode.YEAR : CalendarMode.MONTH);
        invalidate();
    }

    /**
     * A day cell was tapped: select it and tell the day-click listener.
     */
    public void onDayClicked(CalendarInfo info) {
        // The date is selected before the listener runs, so getCalendarSelInfo gives it the tapped
        // date.
        select(info, null);
        if (onEveryDayClickListener != null) {
            onEveryDayClickListener.onEveryDayClick(getCalendarSelInfo());
        }
    }

    /**
     * A month of the year page was tapped: open it.
     */
    public void onMonthClicked(CalendarInfo info) {
        // The field is set directly rather than through setViewMode; select below redraws the
        // header in month form.
        viewMode = CalendarMode.MONTH;
        layoutParts(getWidth(), getHeight());
        int[] today = CalendarUtil.today();
        // Opens on today when the tapped month is the current month, else on the 1st; e.g. tapping
        // March while today is 14 March selects the 14th, any other month its 1st.
        int day = today[0] == info.getYear() && today[1] == info.getMonth() ? today[2] : 1;
        select(new CalendarInfo(info.getYear(), info.getMonth(), day, CalendarMode.MONTH), null);
    }

    /**
     * The year page was paged: the header follows.
     */
    public void onYearPaged(int year) {
        // Only the header follows the paged year; the selection stays as it was.
        yearBarLayer.setInfo(new CalendarInfo(year, selMonth, selDay, CalendarMode.YEAR), CalendarMode.YEAR);
        invalidate();
    }

    // ---- layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wanted height is header + weekday bar + six rows + 200 dp for the list, 44 + 28 + 288 +
        // 200 = 560 dp; resolveSize returns the parent's size when exact and the smaller of the
        // two under an at-most limit.
        int wanted = yearBarHeight + weekBarHeight + 6 * rowHeight + dp(200);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Nothing is built until both sides are positive, so no part gets an empty rectangle.
        if (w <= 0 || h <= 0) {
            return;
        }
        if (!initialized) {
            if (onInitListener != null) {
                // Called before the build, so a setTime here still sets the starting date.
                onInitListener.onInitBefore(this);
            }
            build(w, h);
            // Set after the build but before select, because select returns early while this is
            // false.
            initialized = true;
            // Brings every manager and the header to the selection.
            select(getCalendarSelInfo(), null);
            if (onInitListener != null) {
                onInitListener.onInitFinished(this);
            }
        } else {
            // Later size changes only recompute the rectangles and move the list.
            layoutParts(w, h);
        }
    }

    private void computeRects(int w, int h) {
        yearBarRect.set(0, 0, w, yearBarHeight);
        weekBarRect.set(0, yearBarHeight, w, yearBarHeight + weekBarHeight);
        int gridTop = weekBarRect.bottom;
        // Six rows are enough for any month, since a month touches at most six Monday-start weeks.
        monthRect.set(0, gridTop, w, gridTop + 6 * rowHeight);
        weekRect.set(0, gridTop, w, gridTop + rowHeight);
        int listTop = viewMode == CalendarMode.WEEK ? weekRect.bottom : monthRect.bottom;
        // The list fills down to the bottom of the view and stays at least 1 px tall even when the
        // grid reaches past it.
        listRect.set(0, listTop, w, Math.max(listTop + 1, h));
        // The year page takes everything under the header, the weekday bar included.
        yearRect.set(0, yearBarHeight, w, Math.max(yearBarHeight + 1, h));
    }

    private void build(int w, int h) {
        computeRects(w, h);
        CalendarInfo sel = getCalendarSelInfo();
        // CalendarInfo copies the rectangles, so the header and weekday bar get their own copies.
        yearBarLayer = new YearBarLayer(new CalendarInfo(yearBarRect, selYear, selMonth, selDay, CalendarMode.MONTH),
                getResources());
        weekBarLayer = new WeekBarLayer(new CalendarInfo(weekBarRect, selYear, selMonth, selDay, CalendarMode.WEEK),
                getResources());
        // Each manager gets this view as its callback target and starts on the selected date.
        monthLayerManager = new MonthLayerManager(this, monthRect, sel);
        weekLayerManager = new WeekLayerManager(this, weekRect, sel);
        listLayerManager = new ListLayerManager(this, listRect, sel);
        yearLayerManager = new YearLayerManager(this, yearRect, sel);
        // Header taps can only be wired once the header layer exists.
        wireYearBar();
    }

    /**
     * Puts the list under the month grid or the week row.
     */
    private void layoutParts(int w, int h) {
        if (!initialized || w <= 0 || h <= 0) {
            return;
        }
        computeRects(w, h);
        // Only the list manager is given new bounds here; its top depends on viewMode.
        listLayerManager.setBounds(listRect);
        invalidate();
    }

    private void wireYearBar() {
        yearBarLayer.setPrevClickListener(new OnLayerClickListener() {
            @Override
            public void onClick(CalendarInfo info) {
                // Both arrows share pageBy; the info they pass names the target page.
                pageBy(info);
            }
        });
        yearBarLayer.setNextClickListener(new OnLayerClickListener() {
            @Override
            public void onClick(CalendarInfo info) {
                pageBy(info);
            }
        });
        yearBarLayer.setTitleClickListener(new OnLayerClickListener() {
            @Override
            public void onClick(CalendarInfo info) {
                // A title in year form opens the year page; in month form it opens that month as a
                // month tap does.
                if (info.getMode() == CalendarMode.YEAR) {
                    setViewMode(CalendarMode.YEAR);
                } else {
                    onMonthClicked(info);
                }
            }
        });
        yearBarLayer.setTodayClickListener(new OnLayerClickListener() {
            @Override
            public void onClick(CalendarInfo info) {
                // Leaves year mode so the grid and list show again, then handles the date as a day
                // tap.
                if (isYearMode()) {
                    viewMode = CalendarMode.MONTH;
                    layoutParts(getWidth(), getHeight());
                }
                onDayClicked(info);
            }
        });
    }

    /**
     * An arrow of the header: another year in year mode, else another month (today when it is in
     * that month, else its 1st).
     */
    private void pageBy(CalendarInfo info) {
        if (isYearMode()) {
            // In year mode only the year page and header move; the selected date is unchanged.
            yearLayerManager.setCurrentInfo(new CalendarInfo(info.getYear(), 0, 1, CalendarMode.YEAR));
            onYearPaged(info.getYear());
            return;
        }
        int[] today = CalendarUtil.today();
        // Same rule as onMonthClicked: today when it is in that month, else the 1st.
        int day = today[0] == info.getYear() && today[1] == info.getMonth() ? today[2] : 1;
        select(new CalendarInfo(info.getYear(), info.getMonth(), day, CalendarMode.MONTH), null);
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!initialized) {
            return;
        }
        // The year page replaces the weekday bar, grid and list.
        if (isYearMode()) {
            yearLayerManager.draw(canvas);
        } else {
            weekBarLayer.onDraw(canvas);
            if (viewMode == CalendarMode.WEEK) {
                weekLayerManager.draw(canvas);
            } else {
                monthLayerManager.draw(canvas);
            }
            listLayerManager.draw(canvas);
        }
        // The header is drawn last, above the other parts.
        yearBarLayer.onDraw(canvas);
    }

    // ---- touch ----

    private BaseLayerManager gridManager() {
        if (isYearMode()) {
            return yearLayerManager;
        }
        return viewMode == CalendarMode.WEEK ? weekLayerManager : monthLayerManager;
    }

    private Rect gridRect() {
        if (isYearMode()) {
            return yearRect;
        }
        return viewMode == CalendarMode.WEEK ? weekRect : monthRect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!initialized || !isEnabled()) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
            // The target is fixed at ACTION_DOWN, so later events of the gesture go to the same
            // part even after they leave its rectangle.
            if (yearBarRect.contains(x, y)) {
                touchTarget = 1;
            } else if (gridRect().contains(x, y)) {
                touchTarget = 2;
            } else if (!isYearMode() && listRect.contains(x, y)) {
                touchTarget = 3;
            } else {
                touchTarget = 0;
            }
        }
        boolean handled;
        switch (touchTarget) {
            case 1:
                handled = yearBarLayer.onTouchEvent(event);
                break;
            case 2:
                handled = gridManager().handleTouchEvent(event);
                // The fold check runs after the grid manager has seen the release; the year page
                // never folds.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && !isYearMode()) {
                    foldIfDragged(event);
                }
                break;
            case 3:
                handled = listLayerManager.handleTouchEvent(event);
                break;
            default:
                handled = false;
                break;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // A release within a quarter of foldDistance of the down point counts as a click, e.g.
            // 40 dp at density 2.0 is 80 px, so under 20 px each way (integer division).
            if (touchTarget != 0 && Math.abs(event.getX() - touchDownX) < foldDistance / 4
                    && Math.abs(event.getY() - touchDownY) < foldDistance / 4) {
                performClick();
            }
            touchTarget = 0;
        } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            touchTarget = 0;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && touchTarget != 0 && getParent() != null) {
            // Once a part is being dragged, parents are asked not to intercept, so an enclosing
            // scroll container does not take the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Every event of a gesture that began in a part is consumed, so MOVE and UP keep arriving
        // here.
        return handled || touchTarget != 0;
    }

    /**
     * A mostly vertical drag on the grid folds it (up) or unfolds it (down).
     */
    private void foldIfDragged(MotionEvent event) {
        float dy = event.getY() - touchDownY;
        float dx = event.getX() - touchDownX;
        // Needs at least foldDistance vertically and more vertical than horizontal movement; e.g.
        // dy = -100, dx = 30 with foldDistance 80 folds to the week.
        if (Math.abs(dy) < foldDistance || Math.abs(dy) < Math.abs(dx)) {
            return;
        }
        setViewMode(dy < 0 ? CalendarMode.WEEK : CalendarMode.MONTH);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
