/*
 * Keeps the item layers of one day, stacks them top to bottom inside its rect, and draws only
 * those that meet it, under a clip. scrollOffset and a temporary overScroll set where the stack
 * starts. layoutItems moves every item with scrollBy before each draw and before hit testing, so
 * item rects are current only right after it runs. Touch handling turns a drag into scrolling and
 * overscroll, a long enough over-pull into onRefreshBegin with refreshing set, and a tap into an
 * item click. refreshData clears refreshing, replaces the items with the listener's answer and
 * asks for a repaint.
 */
package com.pelvara.design.widget.calendar.layer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.pelvara.design.widget.calendar.CalendarView;
import com.pelvara.design.widget.calendar.common.CalendarInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one day, stacked from the top and scrolled by dragging. The items come from the
 * OnPullUpRefreshListener: refreshData asks it for them, and dragging past either end asks it to
 * fetch the day again (onRefreshBegin), after which the fetcher calls refreshData. A tap on an
 * item goes to the OnItemClickListener. With no items, the no-data picture and text show.
 */
public class ListLayer implements CalendarLayer {

    /**
     * The list never fetches on its own. Without this listener, refreshData keeps the current
     * items and a pull starts nothing.
     */
    public interface OnPullUpRefreshListener {
        /**
         * The user pulled the list: fetch this day again and call refreshData when done.
         */
        void onRefreshBegin(ListLayer listLayer);

        /**
         * The items to show now: an empty list for none, null to keep the current ones.
         */
        List<CalendarLayer> onRefresh(ListLayer listLayer);
    }

    /**
     * position is the item's index in getDataList at the moment of the tap.
     */
    public interface OnItemClickListener {
        void onItemClick(ListLayer listLayer, int position, CalendarLayer layer);
    }

    private final CalendarView view;
    private final CalendarInfo modeInfo;
    private final Rect rect;
    /**
     * The current items in display order. refreshData replaces them all, and getDataList hands out
     * this same list object.
     */
    private final List<CalendarLayer> dataList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPullUpRefreshListener onPullUpRefreshListener;
    private OnItemClickListener onItemClickListener;
    private int noDataRes;
    private String noDataText;
    /**
     * How many pixels the stack is scrolled up. clampScroll and the move handler keep it in 0 to
     * max(0, content height - rect height).
     */
    private int scrollOffset;
    /**
     * Extra shift while dragging past an end. It is positive when pulling down at the top and
     * negative when pushing up at the bottom, capped at twice refreshDistance either way, and
     * reset to 0 on down, up and cancel.
     */
    private int overScroll;
    /**
     * Set when a pull starts a refresh and cleared by refreshData. While it is true, the
     * refreshing text is drawn and further pulls start nothing.
     */
    private boolean refreshing;
    private int downX;
    private int downY;
    /**
     * The Y of the previous event, used for the per-move scroll step; downX and downY stay at the
     * start point for the slop test.
     */
    private int lastY;
    private boolean moved;
    /**
     * Once movement passes this many pixels on either axis, the gesture becomes a drag.
     */
    private final int touchSlop;
    /**
     * 60 dp in pixels. A release needs at least half of it in overscroll to start a refresh, and
     * overscroll is capped at twice it.
     */
    private final float refreshDistance;
    private final float textSize;
    private int backgroundColor = 0xFFF5F5F5;

    /**
     * Starts with the view's no-data picture and text; setNoData replaces them for this list only.
     */
    public ListLayer(CalendarInfo info, CalendarView view) {
        this.view = view;
        this.modeInfo = info;
        this.rect = info.getRect();
        Resources res = view.getResources();
        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        refreshDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, res.getDisplayMetrics());
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, res.getDisplayMetrics());
        noDataRes = view.getNoDataRes();
        noDataText = view.getNoDataText();
    }

    public void setOnPullUpRefreshListener(OnPullUpRefreshListener listener) {
        onPullUpRefreshListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Picture (drawable resource, 0 for none) and text shown while the day has no items.
     */
    public void setNoData(int drawableRes, String text) {
        noDataRes = drawableRes;
        noDataText = text;
        // Uses postInvalidate, so the method can also be called from a thread other than the UI
        // thread.
        view.postInvalidate();
    }

    /**
     * Asks the listener for the day's items and shows them, unless it answers null.
     */
    public void refreshData() {
        // Cleared first, even with no listener or a null answer, so the refreshing text goes away
        // in every case.
        refreshing = false;
        if (onPullUpRefreshListener != null) {
            List<CalendarLayer> items = onPullUpRefreshListener.onRefresh(this);
            if (items != null) {
                dataList.clear();
                dataList.addAll(items);
                // New items start scrolled to the top.
                scrollOffset = 0;
            }
        }
        // Clamped in every case, so the offset fits the current content height.
        clampScroll();
        // may be called from a network callback thread
        view.postInvalidate();
    }

    /**
     * The items shown now.
     */
    public List<CalendarLayer> getDataList() {
        return dataList;
    }

    public Resources getResources() {
        return view.getResources();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Gives the list a new height (the calendar above it grew or shrank); the top stays.
     */
    public void setHeight(int height) {
        // Moves only the bottom edge, then clamps, because the height changes the largest offset.
        // For example, content 900 high in a list 500 high allows 400, but at height 700 only 200.
        rect.bottom = rect.top + height;
        clampScroll();
    }

    /**
     * Items are stacked with no gaps, so the sum of their rect heights is the height of the whole
     * stack.
     */
    private int contentHeight() {
        int h = 0;
        for (CalendarLayer item : dataList) {
            h += item.getBorderRect().height();
        }
        return h;
    }

    private void clampScroll() {
        // A stack shorter than the list gives a max of 0, so it cannot scroll.
        int max = Math.max(0, contentHeight() - rect.height());
        scrollOffset = Math.max(0, Math.min(max, scrollOffset));
    }

    /**
     * Moves every item to its place under the one before it.
     */
    private void layoutItems() {
        // The first item starts at the top minus the scroll plus the overscroll. For example, top
        // 300, offset 120 and overscroll 0 put it at 180, partly above the clip.
        int y = rect.top - scrollOffset + overScroll;
        for (CalendarLayer item : dataList) {
            Rect r = item.getBorderRect();
            // Each item moves by the difference to its target, so calling this again leaves the
            // positions unchanged.
            item.scrollBy(rect.left - r.left, y - r.top);
            y += r.height();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The clip keeps partly scrolled items and the no-data content inside the rect, and
        // restoreToCount removes it at the end.
        int save = canvas.save();
        canvas.clipRect(rect);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawRect(rect, paint);
        if (dataList.isEmpty()) {
            drawNoData(canvas);
        } else {
            layoutItems();
            for (CalendarLayer item : dataList) {
                Rect r = item.getBorderRect();
                // Skips items wholly above or below the rect; an item that only touches an edge is
                // still drawn.
                if (r.bottom >= rect.top && r.top <= rect.bottom) {
                    item.onDraw(canvas);
                }
            }
        }
        // The refreshing text is drawn over the items, one and a half text sizes below the top.
        if (refreshing) {
            paint.setColor(0xFF999999);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("刷新中...", rect.exactCenterX(), rect.top + textSize * 1.5f, paint);
        }
        canvas.restoreToCount(save);
    }

    private void drawNoData(Canvas canvas) {
        // The picture is centered a third of the way down. The text goes below it, or at that
        // height when no picture is drawn.
        float y = rect.top + rect.height() / 3f;
        if (noDataRes != 0) {
            Drawable d = null;
            // A missing resource is caught and treated as no picture, so only the text shows.
            try {
                d = view.getResources().getDrawable(noDataRes);
            } catch (Resources.NotFoundException e) {
                d = null;
            }
            if (d != null) {
                // A drawable with no intrinsic size gets six text sizes per side, and always at
                // least 1 px.
                int w = Math.max(1, d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : (int) (textSize * 6));
                int h = Math.max(1, d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : (int) (textSize * 6));
                int left = rect.centerX() - w / 2;
                int top = (int) (y - h / 2f);
                d.setBounds(left, top, left + w, top + h);
                d.draw(canvas);
                y = top + h + textSize * 1.5f;
            }
        }
        if (noDataText != null) {
            paint.setColor(0xFF999999);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, rect.exactCenterX(), y, paint);
        }
    }

    /**
     * Vertical drags scroll the items; dragging past an end far enough starts a refresh; a tap
     * clicks the item under it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastY = y;
                moved = false;
                overScroll = 0;
                // Returns true only for a down inside the rect, but the gesture state above is
                // reset either way.
                return rect.contains(x, y);
            case MotionEvent.ACTION_MOVE: {
                // Once past touchSlop, the gesture stays a drag until the next down, even if the
                // finger comes back.
                if (!moved && (Math.abs(y - downY) > touchSlop || Math.abs(x - downX) > touchSlop)) {
                    moved = true;
                }
                if (moved) {
                    // Dragging down (dy > 0) lowers the offset. Past the top, half of the move
                    // goes into overScroll: at offset 0, dy 20 adds 10. Past the bottom, it goes
                    // negative in the same way.
                    int dy = y - lastY;
                    int max = Math.max(0, contentHeight() - rect.height());
                    int wanted = scrollOffset - dy;
                    if (wanted < 0) {
                        scrollOffset = 0;
                        overScroll = Math.min((int) (refreshDistance * 2), overScroll + Math.abs(dy) / 2);
                    } else if (wanted > max) {
                        scrollOffset = max;
                        overScroll = Math.max((int) (-refreshDistance * 2), overScroll - Math.abs(dy) / 2);
                    } else {
                        scrollOffset = wanted;
                    }
                    view.invalidate();
                }
                // Updated on every move, even before the slop is passed, so the distance used to
                // pass the slop is never scrolled.
                lastY = y;
                return true;
            }
            case MotionEvent.ACTION_UP:
                // A release without a drag is a tap. After a drag, a refresh starts only when the
                // overscroll reached half of refreshDistance in either direction, a listener is
                // set and no refresh is running. For example, refreshDistance 180 px needs an
                // overscroll of at least 90.
                if (!moved) {
                    performItemClick(x, y);
                } else if (Math.abs(overScroll) >= refreshDistance / 2 && onPullUpRefreshListener != null && !refreshing) {
                    refreshing = true;
                    onPullUpRefreshListener.onRefreshBegin(this);
                }
                // The overscroll is dropped on release, so the stack returns to its bounds on the
                // next draw.
                overScroll = 0;
                view.invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel drops the overscroll and starts neither a refresh nor a click.
                overScroll = 0;
                moved = false;
                view.invalidate();
                return true;
            default:
                return true;
        }
    }

    private void performItemClick(int x, int y) {
        if (onItemClickListener == null || !rect.contains(x, y)) {
            return;
        }
        // Lays the items out first, so their rects match the current scroll before hit testing.
        layoutItems();
        for (int i = 0; i < dataList.size(); i++) {
            CalendarLayer item = dataList.get(i);
            // The first item that contains the point gets the click.
            if (item.getBorderRect().contains(x, y)) {
                onItemClickListener.onItemClick(this, i, item);
                return;
            }
        }
    }

    @Override
    public CalendarInfo getModeInfo() {
        return modeInfo;
    }

    @Override
    public void scrollBy(int dx, int dy) {
        // Moves only the list's own rect; the items follow at the next layoutItems.
        rect.offset(dx, dy);
    }

    @Override
    public Rect getBorderRect() {
        return rect;
    }
}
