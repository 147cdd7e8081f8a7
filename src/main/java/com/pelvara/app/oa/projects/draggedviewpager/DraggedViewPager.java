/*
 * Builds a horizontally scrolling row of page views from a DraggedViewPagerController and lets the
 * user reorder pages and items by touch. notifyDataSetChanged inflates one page per group and one
 * item per child, and puts long-click listeners on the items and on each page's first child. A
 * long click records the drag in startDrag. From then on, dispatchTouchEvent sends every move to
 * onDragMove until the finger lifts. Each move is done first on the views and then, with the same
 * indices, on the controller's lists, so the row and the data stay in the same order.
 */
package com.pelvara.app.oa.projects.draggedviewpager;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pelvara.app.oa.R;

/**
 * A horizontal row of pages (e.g. task boards), each holding a vertical list of items (e.g. task
 * cards). With dragging enabled, a long press on an item lets it be dragged to another position or
 * page, and a long press on a page's header lets the page be dragged among the first
 * canDragedCount pages. Moves are applied to the controller's data and reported to the listener.
 * A page's items go into the LinearLayout inside its R.id.dvp_scroll_view (or the page itself
 * when it has none).
 */
public class DraggedViewPager extends HorizontalScrollView {
    /**
     * Each page is 85% as wide as the pager, so part of the next page shows at the edge.
     */
    private static final float PAGE_WIDTH_RATIO = 0.85f;

    /**
     * Sole child of the scroll view; its children are the pages in the controller's group order,
     * so a child index is a page index.
     */
    private final LinearLayout pageRow;
    private DraggedViewPagerController<?, ?> controller;
    private DraggedViewPagerListener listener;
    private PageDragSetting pageDragSetting;
    private boolean dragEnabled = true;
    /**
     * Pages at this index or beyond can neither start a page drag nor become a page-drag target;
     * the default allows every page.
     */
    private int canDragedCount = Integer.MAX_VALUE;
    private long itemMoveDelay = 200;
    private long pageSwapDelay = 400;

    /**
     * Non-null exactly while a drag runs: the dragged item view or, for a page drag, the page view
     * itself.
     */
    private View draggingView;
    private boolean draggingPage;
    /**
     * Where the dragged view is now, updated after every move so the next move starts from there;
     * dragPosition stays -1 for a page drag.
     */
    private int dragPage = -1;
    private int dragPosition = -1;
    private long lastMoveTime;

    public DraggedViewPager(Context context) {
        this(context, null);
    }

    public DraggedViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggedViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stretches the page row to the viewport when the pages together are narrower than it.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        pageRow = new LinearLayout(context);
        pageRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(pageRow, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setController(DraggedViewPagerController<?, ?> controller) {
        this.controller = controller;
        notifyDataSetChanged();
    }

    public void setDraggedViewPagerListener(DraggedViewPagerListener listener) {
        this.listener = listener;
    }

    public void setPageDragSetting(PageDragSetting pageDragSetting) {
        this.pageDragSetting = pageDragSetting;
    }

    public void setIsDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    /** Only the first count pages can be dragged (the rest, e.g. an "add" page, stay put). */
    public void setCanDragedCount(int count) {
        this.canDragedCount = count;
    }

    /** Least time in ms between two item moves while dragging. */
    public void setItemMoveDelay(long delay) {
        this.itemMoveDelay = delay;
    }

    /** Least time in ms between two page swaps while dragging. */
    public void setPageSwapDelay(long delay) {
        this.pageSwapDelay = delay;
    }

    /** Rebuilds every page and item view from the controller's data. */
    public void notifyDataSetChanged() {
        pageRow.removeAllViews();
        if (controller == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // getWidth() is 0 before the first layout, so the display width is used then; e.g. 1080
        // pixels gives pages (int)(1080 * 0.85) = 918 wide.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        for (int i = 0; i < controller.getGroupCount(); i++) {
            // Inflating against pageRow without attaching turns the XML sizes into layout params;
            // their height is kept and the width is replaced below.
            View page = inflater.inflate(controller.getPageLayoutId(), pageRow, false);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (width * PAGE_WIDTH_RATIO),
                    page.getLayoutParams() != null ? page.getLayoutParams().height : ViewGroup.LayoutParams.MATCH_PARENT);
            page.setLayoutParams(lp);
            pageRow.addView(page);
            controller.bindPageView(page, i);
            ViewGroup container = itemContainer(page);
            for (int j = 0; j < controller.getChildCount(i); j++) {
                View item = inflater.inflate(controller.getItemLayoutId(), container, false);
                container.addView(item);
                controller.bindTaskView(item, i, j);
                // One shared listener serves every item; it finds the page and position from the
                // view tree at long-click time, so no indices are stored on the views.
                item.setOnLongClickListener(itemLongClick);
            }
            // A page's first child is its drag handle; pages with no children cannot be dragged.
            if (page instanceof ViewGroup && ((ViewGroup) page).getChildCount() > 0) {
                ((ViewGroup) page).getChildAt(0).setOnLongClickListener(pageLongClick);
            }
        }
    }

    /**
     * Finds where a page's items live: the ViewGroup inside dvp_scroll_view, a vertical
     * LinearLayout it adds to an empty dvp_scroll_view, or else the page itself (or the page row
     * if the page is no ViewGroup). After the first call the same container comes back, which the
     * drag moves rely on.
     */
    private ViewGroup itemContainer(View page) {
        View scroll = page.findViewById(R.id.dvp_scroll_view);
        if (scroll instanceof ScrollView && ((ScrollView) scroll).getChildCount() > 0
                && ((ScrollView) scroll).getChildAt(0) instanceof ViewGroup) {
            return (ViewGroup) ((ScrollView) scroll).getChildAt(0);
        }
        if (scroll instanceof ScrollView) {
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            ((ScrollView) scroll).addView(column);
            return column;
        }
        return page instanceof ViewGroup ? (ViewGroup) page : pageRow;
    }

    /**
     * Walks up the parents until one sits directly in pageRow and returns that child's index, or
     * -1 when the view is not inside the row.
     */
    private int pageIndexOf(View view) {
        View v = view;
        while (v != null && v.getParent() != pageRow) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v == null ? -1 : pageRow.indexOfChild(v);
    }

    private final OnLongClickListener itemLongClick = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int page = pageIndexOf(v);
            if (!dragEnabled || page < 0 || (pageDragSetting != null && !pageDragSetting.canDragItem(page))) {
                return false;
            }
            // The position is the index in the item's own container, which matches the child index
            // in the controller because items were added in child order.
            startDrag(v, false, page, ((ViewGroup) v.getParent()).indexOfChild(v));
            return true;
        }
    };

    private final OnLongClickListener pageLongClick = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int page = pageIndexOf(v);
            if (!dragEnabled || page < 0 || page >= canDragedCount
                    || (pageDragSetting != null && !pageDragSetting.canDragPage(page))) {
                return false;
            }
            // The header only starts the drag; the whole page view is what moves.
            startDrag(pageRow.getChildAt(page), true, page, -1);
            return true;
        }
    };

    private void startDrag(View view, boolean page, int pageIndex, int position) {
        draggingView = view;
        draggingPage = page;
        dragPage = pageIndex;
        dragPosition = position;
        // Zero lets the first move pass both delays at once.
        lastMoveTime = 0;
        view.setAlpha(0.6f);
        // Stops this pager's parents from intercepting the rest of the gesture.
        requestDisallowInterceptTouchEvent(true);
        if (listener != null) {
            listener.onDragStarted();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While dragging, takes every event so the pages and items below get none of it.
        return draggingView != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (draggingView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Adding scrollX puts x in the row's coordinates, where the pages' left and right
                // edges are measured.
                onDragMove(ev.getX() + getScrollX(), ev.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling ends the drag where the view already is; no final move is
                // made.
                draggingView.setAlpha(1f);
                draggingView = null;
                if (listener != null) {
                    listener.onDragEnded();
                }
                return true;
            default:
                return true;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void onDragMove(float x, float y) {
        long now = SystemClock.uptimeMillis();
        int targetPage = -1;
        for (int i = 0; i < pageRow.getChildCount(); i++) {
            View p = pageRow.getChildAt(i);
            // Nothing happens while the finger is over no page, e.g. past the last one.
            if (x >= p.getLeft() && x < p.getRight()) {
                targetPage = i;
                break;
            }
        }
        if (targetPage < 0) {
            return;
        }
        if (draggingPage) {
            if (targetPage == dragPage || targetPage >= canDragedCount || now - lastMoveTime < pageSwapDelay) {
                return;
            }
            // Remove then insert, like the controller's list: dragging page 0 over page 2 turns
            // [0,1,2,3] into [1,2,0,3].
            pageRow.removeView(draggingView);
            pageRow.addView(draggingView, targetPage);
            controller.movePage(dragPage, targetPage);
            if (listener != null) {
                listener.onPageMoved(dragPage, targetPage);
            }
            dragPage = targetPage;
            lastMoveTime = now;
            return;
        }
        if (now - lastMoveTime < itemMoveDelay
                || (pageDragSetting != null && !pageDragSetting.canDragItem(targetPage))) {
            return;
        }
        ViewGroup container = itemContainer(pageRow.getChildAt(targetPage));
        int[] loc = new int[2];
        int[] self = new int[2];
        // Items sit inside a scrolled ScrollView, so the finger's y and the children are compared
        // in screen coordinates.
        getLocationOnScreen(self);
        float screenY = y + self[1];
        // Past every midpoint, the item goes to the end.
        int targetPosition = container.getChildCount();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            child.getLocationOnScreen(loc);
            // The slot is in front of the first child whose middle is below the finger; e.g.
            // 100-pixel children at screen tops 0, 100 and 200 with the finger at 160 give slot 2.
            if (screenY < loc[1] + child.getHeight() / 2f) {
                targetPosition = i;
                break;
            }
        }
        // The slot just before or just after the dragged view's own slot would leave it where it
        // is.
        if (targetPage == dragPage && (targetPosition == dragPosition || targetPosition == dragPosition + 1)) {
            return;
        }
        ViewGroup from = (ViewGroup) draggingView.getParent();
        from.removeView(draggingView);
        // After removing from the same container, later indices drop by one; e.g. from 1 to slot 3
        // becomes index 2.
        if (targetPage == dragPage && targetPosition > dragPosition) {
            targetPosition--;
        }
        targetPosition = Math.min(targetPosition, container.getChildCount());
        container.addView(draggingView, targetPosition);
        ((DraggedViewPagerController) controller).moveItem(dragPage, dragPosition, targetPage, targetPosition);
        if (listener != null) {
            listener.onItemMoved(dragPage, dragPosition, targetPage, targetPosition);
        }
        dragPage = targetPage;
        dragPosition = targetPosition;
        lastMoveTime = now;
    }
}
