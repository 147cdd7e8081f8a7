/*
 * Lays out a two-way scrolling grid from a TableAdapter, with the header row and header column
 * pinned. Sizes are read from the adapter into offset arrays when the data is marked changed.
 * onLayout then walks the body, the header row, the header column and the corner against the
 * clamped content scroll, and places only the cells that intersect the view. Cells that leave the
 * view go to a per-view-type recycler and come back as convertView. drawChild clips each cell to
 * its own region, so body cells scrolled under the headers stay hidden. Drags and flings from the
 * touch handlers and computeScroll all go through scrollTo, which just stores the position and
 * asks for a new layout.
 */
package com.pelvara.design.widget.table;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A table whose header row stays at the top and header column at the left while the body scrolls
 * in both directions (drag and fling). Cells come from a TableAdapter; only the cells in view are
 * attached, and cells that leave the view are reused for others of the same view type.
 * scrollTo/scrollBy move the table content rather than the view.
 */
public class TableFixHeaders extends ViewGroup {

    /**
     * These kinds are stored as the second element of each cellKinds entry. They decide the clip
     * in drawChild and whether a new view goes to the back of the child list (body) or the front
     * (headers).
     */
    private static final int KIND_BODY = 0;
    private static final int KIND_HEADER_ROW = 1;
    private static final int KIND_HEADER_COLUMN = 2;
    private static final int KIND_CORNER = 3;

    private TableAdapter adapter;
    /**
     * onChanged sets both flags, so the next layout reads the sizes again and binds every cell
     * again instead of keeping the attached views.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            rebindAll = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };
    /**
     * While true, the sizes below are stale. Only readSizes clears it, and onMeasure and onLayout
     * call readSizes first.
     */
    private boolean dataChanged = true;

    /**
     * Each array is shifted by one: widths[0] is column -1 (the header column) and widths[c + 1]
     * is body column c. heights works the same way for rows.
     */
    private int[] widths = new int[0];
    private int[] heights = new int[0];
    private int headerWidth;
    private int headerHeight;
    private int bodyWidth;
    private int bodyHeight;

    /** Requested content scroll; clamped when laid out. */
    private int contentScrollX;
    private int contentScrollY;

    /**
     * Detached views, keyed by the adapter's view type, waiting to be passed back as convertView.
     * They are taken in last-in, first-out order.
     */
    private final SparseArray<List<View>> recycler = new SparseArray<>();
    /** Attached cell views by "row:column". */
    private final Map<String, View> attached = new HashMap<>();
    /** Set when every cell must be bound again (new adapter or data). */
    private boolean rebindAll = true;
    /** View type and kind (body, header row, header column, corner) of every cell view made. */
    private final Map<View, int[]> cellKinds = new WeakHashMap<>();

    private final Scroller scroller;
    private final int touchSlop;
    private final int minimumVelocity;
    private final int maximumVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minimumVelocity = config.getScaledMinimumFlingVelocity();
        maximumVelocity = config.getScaledMaximumFlingVelocity();
        // ViewGroups skip their own drawing by default, so this flag is cleared here.
        setWillNotDraw(false);
    }

    public TableAdapter getAdapter() {
        return adapter;
    }

    /**
     * Shows the adapter's cells; the scroll position is kept as far as the new table allows.
     */
    public void setAdapter(TableAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Attached views are removed without going to the recycler, and the recycler is emptied as
        // well. As a result, the new adapter is never handed a view made by the old one. The
        // content scroll is left as it is and gets clamped in the next layout.
        for (View v : attached.values()) {
            removeViewInLayout(v);
        }
        attached.clear();
        recycler.clear();
        dataChanged = true;
        rebindAll = true;
        requestLayout();
        invalidate();
    }

    // ---- sizes ----

    private void readSizes() {
        if (adapter == null) {
            widths = new int[0];
            heights = new int[0];
            headerWidth = headerHeight = bodyWidth = bodyHeight = 0;
            return;
        }
        // A negative count is treated as 0. Example: headerWidth 80 and columns 100, 120, 0 give
        // widths {80, 100, 120, 0}, bodyWidth 220 and headerWidth 80.
        int columns = Math.max(0, adapter.getColumnCount());
        int rows = Math.max(0, adapter.getRowCount());
        widths = new int[columns + 1];
        heights = new int[rows + 1];
        bodyWidth = 0;
        for (int c = -1; c < columns; c++) {
            // A negative size is treated as 0. A zero-width column is then skipped in layout but
            // still kept in the array.
            widths[c + 1] = Math.max(0, adapter.getWidth(c));
            if (c >= 0) {
                bodyWidth += widths[c + 1];
            }
        }
        bodyHeight = 0;
        for (int r = -1; r < rows; r++) {
            heights[r + 1] = Math.max(0, adapter.getHeight(r));
            if (r >= 0) {
                bodyHeight += heights[r + 1];
            }
        }
        headerWidth = widths.length > 0 ? widths[0] : 0;
        headerHeight = heights.length > 0 ? heights[0] : 0;
        dataChanged = false;
    }

    private int maxScrollX() {
        // How far the content is wider than the view. Content of 80 + 220 = 300 in a 250 px view
        // gives a maximum of 50, and content that fits gives 0.
        return Math.max(0, headerWidth + bodyWidth - getWidth());
    }

    private int maxScrollY() {
        return Math.max(0, headerHeight + bodyHeight - getHeight());
    }

    public int getContentScrollX() {
        return Math.max(0, Math.min(maxScrollX(), contentScrollX));
    }

    public int getContentScrollY() {
        return Math.max(0, Math.min(maxScrollY(), contentScrollY));
    }

    @Override
    public void scrollTo(int x, int y) {
        // The position is clamped now only when the view has a size and the sizes are current.
        // Otherwise the raw value is kept, and onLayout clamps it once the real size is known.
        contentScrollX = x;
        contentScrollY = y;
        if (getWidth() > 0 && !dataChanged) {
            contentScrollX = getContentScrollX();
            contentScrollY = getContentScrollY();
        }
        requestLayout();
        invalidate();
    }

    @Override
    public void scrollBy(int x, int y) {
        scrollTo(getContentScrollX() + x, getContentScrollY() + y);
    }

    // ---- layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            readSizes();
        }
        // resolveSize asks for the full content size, so wrap_content grows up to what the parent
        // allows.
        setMeasuredDimension(resolveSize(headerWidth + bodyWidth, widthMeasureSpec),
                resolveSize(headerHeight + bodyHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (dataChanged) {
            readSizes();
        }
        // The stored scroll is clamped here as well, so a table that shrank, or a position set
        // before the first layout, ends inside the valid range.
        contentScrollX = getContentScrollX();
        contentScrollY = getContentScrollY();
        if (rebindAll) {
            // On a full rebind, every attached view goes to the recycler and is detached. Each
            // cell is then fetched again from the adapter, which may get these same views back as
            // convertView.
            for (View v : attached.values()) {
                recycle(v);
                removeViewInLayout(v);
            }
            attached.clear();
            rebindAll = false;
        }
        Set<String> visible = new HashSet<>();
        // placed is the set addCell writes each drawn cell's key into. After the four passes
        // below, any attached key missing from it belongs to a cell that left the view.
        placed = visible;
        if (adapter == null) {
            return;
        }
        int width = r - l;
        int height = b - t;
        int columns = widths.length - 1;
        int rows = heights.length - 1;

        // body
        int top = headerHeight - contentScrollY;
        for (int row = 0; row < rows; row++) {
            int h = heights[row + 1];
            // A row is placed only if its bottom is below the header row and its top is above the
            // view's bottom edge. top still grows by every row's height, so later rows land in the
            // right place.
            if (h > 0 && top + h > headerHeight && top < height) {
                int left = headerWidth - contentScrollX;
                for (int col = 0; col < columns; col++) {
                    int w = widths[col + 1];
                    if (w > 0 && left + w > headerWidth && left < width) {
                        addCell(row, col, left, top, w, h, KIND_BODY);
                    }
                    left += w;
                }
            }
            top += h;
        }
        // header row
        if (headerHeight > 0) {
            int left = headerWidth - contentScrollX;
            for (int col = 0; col < columns; col++) {
                int w = widths[col + 1];
                if (w > 0 && left + w > headerWidth && left < width) {
                    addCell(-1, col, left, 0, w, headerHeight, KIND_HEADER_ROW);
                }
                left += w;
            }
        }
        // header column
        if (headerWidth > 0) {
            // Header-column cells reuse the body's row positions, so they scroll up and down with
            // it but stay at x 0.
            top = headerHeight - contentScrollY;
            for (int row = 0; row < rows; row++) {
                int h = heights[row + 1];
                if (h > 0 && top + h > headerHeight && top < height) {
                    addCell(row, -1, 0, top, headerWidth, h, KIND_HEADER_COLUMN);
                }
                top += h;
            }
        }
        // corner
        if (headerWidth > 0 && headerHeight > 0) {
            // The corner is never scrolled and is placed whenever both headers have a size.
            addCell(-1, -1, 0, 0, headerWidth, headerHeight, KIND_CORNER);
        }
        // cells that left the view are kept for reuse
        Iterator<Map.Entry<String, View>> it = attached.entrySet().iterator();
        // Iterating with the iterator allows entries to be removed while walking the map. Each
        // dropped view is put in the recycler before it is detached.
        while (it.hasNext()) {
            Map.Entry<String, View> e = it.next();
            if (!visible.contains(e.getKey())) {
                recycle(e.getValue());
                removeViewInLayout(e.getValue());
                it.remove();
            }
        }
        placed = null;
    }

    private Set<String> placed;

    /**
     * Places the cell's view, binding it only when it was not attached yet.
     */
    private void addCell(int row, int column, int left, int top, int w, int h, int kind) {
        // The key is "row:column", with -1 for the headers, so "-1:3" is the header of column 3
        // and "-1:-1" is the corner.
        String key = row + ":" + column;
        placed.add(key);
        View existing = attached.get(key);
        // A cell still attached keeps its view and content. It is only measured to the exact cell
        // size and moved, which is what makes a scroll cheap.
        if (existing != null) {
            existing.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            existing.layout(left, top, left + w, top + h);
            return;
        }
        int type = adapter.getItemViewType(row, column);
        View convert = obtainRecycled(type);
        View view = adapter.getView(row, column, convert, this);
        // When the adapter returns null, the cell stays empty. Its key is still marked as placed,
        // but nothing is attached for it.
        if (view == null) {
            return;
        }
        // The entry is written again each time a view is returned, so a recycled view carries the
        // type and kind of the cell it now shows.
        cellKinds.put(view, new int[]{type, kind});
        LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(w, h);
        }
        // A view returned from outside the recycler may still belong to another parent, and adding
        // a child that has a parent throws.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Body cells go to index 0, behind all other children, and header cells go to the end, so
        // headers are drawn over body cells. The last argument stops this add from asking for
        // another layout while the layout is running.
        addViewInLayout(view, kind == KIND_BODY ? 0 : -1, lp, true);
        attached.put(key, view);
        view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        view.layout(left, top, left + w, top + h);
    }

    private View obtainRecycled(int type) {
        List<View> list = recycler.get(type);
        if (list == null || list.isEmpty()) {
            return null;
        }
        // Taking the last element of an ArrayList avoids shifting the others.
        return list.remove(list.size() - 1);
    }

    private void recycle(View v) {
        int[] tag = cellKinds.get(v);
        // A view with no entry in cellKinds is not pooled.
        if (tag == null) {
            return;
        }
        int type = tag[0];
        List<View> list = recycler.get(type);
        if (list == null) {
            list = new ArrayList<>();
            recycler.put(type, list);
        }
        list.add(v);
    }

    /**
     * Body cells are clipped to the area right of and below the headers, header cells to their
     * strip.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        int[] tag = cellKinds.get(child);
        // A child with no entry is treated as the corner and drawn without clipping.
        int kind = tag != null ? tag[1] : KIND_CORNER;
        // The clip is saved and restored for each child, so one cell's region does not carry over
        // to the next cell drawn.
        int save = canvas.save();
        switch (kind) {
            case KIND_BODY:
                canvas.clipRect(headerWidth, headerHeight, getWidth(), getHeight());
                break;
            case KIND_HEADER_ROW:
                canvas.clipRect(headerWidth, 0, getWidth(), headerHeight);
                break;
            case KIND_HEADER_COLUMN:
                canvas.clipRect(0, headerHeight, headerWidth, getHeight());
                break;
            default:
                break;
        }
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(save);
        return result;
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch down stops a running fling, so the finger catches the table where it is.
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Until the finger moves past the slop in either direction, events go on to the
                // cells, so taps still reach them. Once it does, the table takes the gesture, and
                // last is reset here so the first scroll step does not jump by the slop distance.
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // A touch that reached the table directly still has to pass the slop before it
                // scrolls.
                if (!dragging && (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop)) {
                    dragging = true;
                }
                if (dragging) {
                    if (getParent() != null) {
                        // While dragging, parent views are asked not to take over, so a scrolling
                        // container around the table leaves the gesture alone.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // The scroll grows against the finger: going from x 200 to 180 adds 20 to the
                    // content scroll, so the cells move 20 px left with the finger.
                    scrollBy((int) (lastX - event.getX()), (int) (lastY - event.getY()));
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    int vx = (int) velocityTracker.getXVelocity();
                    int vy = (int) velocityTracker.getYVelocity();
                    if (Math.abs(vx) > minimumVelocity || Math.abs(vy) > minimumVelocity) {
                        // The velocities are negated for the same reason as in the drag. The fling
                        // is kept between 0 and the maximum scroll on each axis.
                        scroller.fling(getContentScrollX(), getContentScrollY(), -vx, -vy, 0, maxScrollX(), 0, maxScrollY());
                        postInvalidateOnAnimation();
                    }
                } else {
                    // A touch that never turned into a drag counts as a click on the table.
                    performClick();
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void computeScroll() {
        // While a fling runs, each frame moves the content to the scroller's position and asks for
        // the next frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}
