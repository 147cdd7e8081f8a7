package com.pelvara.design.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvara.design.widget.wheel.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * A wheel picker: the items of a {@link WheelViewAdapter} on a drum, the current one in the
 * middle. Dragging turns the wheel item by item (each step tells the changing listeners), a
 * release settles it on an item (the scrolling listeners hear start and finish), a tap on an item
 * tells the clicking listeners. A cyclic wheel runs from its last item on to its first.
 * Subclasses lay the items out along their axis.
 */
public abstract class AbstractWheel extends View {

    private static final int DEF_VISIBLE_ITEMS = 5;
    /** Items a fling at full speed moves at most. */
    private static final int MAX_FLING_ITEMS = 20;

    protected int mCurrentItemIdx = 0;
    protected int mVisibleItems = DEF_VISIBLE_ITEMS;
    protected boolean mIsCyclic = false;
    protected WheelViewAdapter mViewAdapter;

    /** How far, in pixels, the drum is turned off its current item (positive: towards the start). */
    protected int mScrollingOffset;
    protected boolean mIsScrollingPerformed;

    /** The item views, from {@link #mFirstItemIdx} on, as the subclass draws them. */
    protected LinearLayout mItemsLayout;
    protected int mFirstItemIdx;

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<>();
    private final List<OnWheelClickedListener> clickingListeners = new LinkedList<>();

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateItemsLayout(false);
        }

        @Override
        public void onInvalidated() {
            invalidateItemsLayout(true);
        }
    };

    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float lastTouchPosition;
    private float downTouchPosition;
    private boolean isTap;

    public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    // ----------------------------------------------------------------------------------------
    // what the subclass knows: its axis

    /** @return the size of one item along the axis, in pixels */
    protected abstract int getItemDimension();

    /** @return the size of the view along the axis, in pixels */
    protected abstract int getBaseDimension();

    /** @return the position of the event along the axis */
    protected abstract float getMotionEventPosition(MotionEvent event);

    /** Makes the layout that holds the item views. */
    protected abstract void createItemsLayout();

    /** Measures and places the item views after they were rebuilt. */
    protected abstract void doItemsLayout();

    // ----------------------------------------------------------------------------------------
    // adapter and items

    public WheelViewAdapter getViewAdapter() {
        return mViewAdapter;
    }

    /**
     * Sets the adapter; the current item stays, moved back inside the new range if needed.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.mViewAdapter != null) {
            this.mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        this.mViewAdapter = viewAdapter;
        if (this.mViewAdapter != null) {
            this.mViewAdapter.registerDataSetObserver(mDataObserver);
            int count = mViewAdapter.getItemsCount();
            if (count > 0 && mCurrentItemIdx >= count) {
                // The changing listeners hear of the move to the last item, as of any other.
                changeCurrentItem(count - 1);
            }
        }
        invalidateItemsLayout(true);
    }

    protected int itemsCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    public int getCurrentItem() {
        return mCurrentItemIdx;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Makes the item at index the current one. An index outside the items is wrapped round on a
     * cyclic wheel and ignored on another. Animated, the move is reported to the scrolling
     * listeners as one scroll.
     */
    public void setCurrentItem(int index, boolean animated) {
        int itemCount = itemsCount();
        if (itemCount == 0) {
            return;
        }
        if (index < 0 || index >= itemCount) {
            if (mIsCyclic) {
                while (index < 0) {
                    index += itemCount;
                }
                index %= itemCount;
            } else {
                return;
            }
        }
        if (index == mCurrentItemIdx && mScrollingOffset == 0) {
            return;
        }
        if (animated && !mIsScrollingPerformed) {
            mIsScrollingPerformed = true;
            notifyScrollingListenersAboutStart();
            changeCurrentItem(index);
            mIsScrollingPerformed = false;
            notifyScrollingListenersAboutEnd();
        } else {
            changeCurrentItem(index);
        }
    }

    private void changeCurrentItem(int index) {
        mScrollingOffset = 0;
        int old = mCurrentItemIdx;
        mCurrentItemIdx = index;
        if (old != mCurrentItemIdx) {
            notifyChangingListeners(old, mCurrentItemIdx);
        }
        invalidateItemsLayout(false);
    }

    public boolean isCyclic() {
        return mIsCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        this.mIsCyclic = isCyclic;
        invalidateItemsLayout(false);
    }

    public int getVisibleItems() {
        return mVisibleItems;
    }

    public void setVisibleItems(int count) {
        mVisibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    /**
     * The item views are made again (clearCaches) or just redrawn.
     */
    public void invalidateItemsLayout(boolean clearCaches) {
        if (clearCaches) {
            requestLayout();
        }
        invalidate();
    }

    /**
     * Fills the items layout with the views of the items shown at the current position.
     *
     * @return true when it holds items
     */
    protected boolean rebuildItems() {
        if (mItemsLayout == null) {
            createItemsLayout();
        }
        mItemsLayout.removeAllViews();
        int half = mVisibleItems / 2 + 2;
        mFirstItemIdx = mCurrentItemIdx - half;
        int last = mCurrentItemIdx + half;
        boolean any = false;
        for (int i = mFirstItemIdx; i <= last; i++) {
            any |= addItemView(i);
        }
        doItemsLayout();
        return any;
    }

    private boolean addItemView(int index) {
        View view = getItemView(index);
        if (view == null) {
            // blank space where a non-cyclic wheel has no item
            view = new View(getContext());
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mItemsLayout.addView(view);
        return isValidItemIndex(index);
    }

    protected boolean isValidItemIndex(int index) {
        int count = itemsCount();
        return count > 0 && (mIsCyclic || (index >= 0 && index < count));
    }

    private View getItemView(int index) {
        int count = itemsCount();
        if (count == 0) {
            return null;
        }
        if (!isValidItemIndex(index)) {
            return mViewAdapter.getEmptyItem(null, mItemsLayout);
        }
        while (index < 0) {
            index += count;
        }
        index %= count;
        return mViewAdapter.getItem(index, null, mItemsLayout);
    }

    // ----------------------------------------------------------------------------------------
    // listeners

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new LinkedList<>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    protected void notifyScrollingListenersAboutStart() {
        for (OnWheelScrollListener listener : new LinkedList<>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    protected void notifyScrollingListenersAboutEnd() {
        for (OnWheelScrollListener listener : new LinkedList<>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        clickingListeners.remove(listener);
    }

    protected void notifyClickListenersAboutClick(int item) {
        for (OnWheelClickedListener listener : new LinkedList<>(clickingListeners)) {
            listener.onItemClicked(this, item);
        }
    }

    // ----------------------------------------------------------------------------------------
    // touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                lastTouchPosition = downTouchPosition = getMotionEventPosition(event);
                isTap = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float position = getMotionEventPosition(event);
                if (isTap && Math.abs(position - downTouchPosition) > touchSlop) {
                    isTap = false;
                    startScrolling();
                }
                if (!isTap) {
                    int distance = (int) (position - lastTouchPosition);
                    if (distance != 0) {
                        doScroll(distance);
                        lastTouchPosition = position;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isTap) {
                    int items = Math.round((getMotionEventPosition(event) - getBaseDimension() / 2f)
                            / Math.max(1, getItemDimension()));
                    int index = mCurrentItemIdx + items;
                    if (isValidItemIndex(index)) {
                        int count = itemsCount();
                        notifyClickListenersAboutClick(((index % count) + count) % count);
                    }
                } else {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityAlongAxis(velocityTracker);
                    int extra = 0;
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // a fling turns the wheel on by about a fifth of a second of its speed
                        extra = -Math.round(velocity * 0.2f / Math.max(1, getItemDimension()));
                        extra = Math.max(-MAX_FLING_ITEMS, Math.min(MAX_FLING_ITEMS, extra));
                    }
                    finishScrolling(extra);
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!isTap) {
                    finishScrolling(0);
                }
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return true;
    }

    /** @return the velocity of the tracker along the axis */
    protected abstract float velocityAlongAxis(VelocityTracker tracker);

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void startScrolling() {
        if (!mIsScrollingPerformed) {
            mIsScrollingPerformed = true;
            notifyScrollingListenersAboutStart();
        }
    }

    /**
     * Turns the drum by distance pixels; each whole item passed makes the next one current.
     */
    protected void doScroll(int distance) {
        int itemDimension = Math.max(1, getItemDimension());
        mScrollingOffset += distance;
        int count = itemsCount();
        int steps = mScrollingOffset / itemDimension;
        int pos = mCurrentItemIdx - steps;
        int fixPos = mScrollingOffset % itemDimension;
        if (Math.abs(fixPos) <= itemDimension / 2) {
            fixPos = 0;
        }
        if (mIsCyclic && count > 0) {
            if (fixPos > 0) {
                pos--;
                steps++;
            } else if (fixPos < 0) {
                pos++;
                steps--;
            }
            while (pos < 0) {
                pos += count;
            }
            pos %= count;
        } else {
            if (pos < 0) {
                steps = mCurrentItemIdx;
                pos = 0;
            } else if (pos >= count) {
                steps = mCurrentItemIdx - count + 1;
                pos = count - 1;
            } else if (pos > 0 && fixPos > 0) {
                pos--;
                steps++;
            } else if (pos < count - 1 && fixPos < 0) {
                pos++;
                steps--;
            }
        }
        int offset = mScrollingOffset;
        if (pos != mCurrentItemIdx) {
            int old = mCurrentItemIdx;
            mCurrentItemIdx = pos;
            notifyChangingListeners(old, pos);
        }
        mScrollingOffset = offset - steps * itemDimension;
        if (!mIsCyclic) {
            // no turning past the first or the last item by more than half an item
            int limit = itemDimension / 2;
            if (mCurrentItemIdx == 0 && mScrollingOffset > limit) {
                mScrollingOffset = limit;
            }
            if (mCurrentItemIdx == count - 1 && mScrollingOffset < -limit) {
                mScrollingOffset = -limit;
            }
        }
        invalidate();
    }

    /**
     * Settles the wheel on an item, extraItems further on, and tells the scrolling listeners.
     */
    private void finishScrolling(int extraItems) {
        int target = mCurrentItemIdx + extraItems;
        int count = itemsCount();
        if (!mIsCyclic) {
            target = Math.max(0, Math.min(count - 1, target));
        }
        mScrollingOffset = 0;
        if (count > 0 && target != mCurrentItemIdx) {
            changeCurrentItem(((target % count) + count) % count);
        } else {
            invalidate();
        }
        if (mIsScrollingPerformed) {
            mIsScrollingPerformed = false;
            notifyScrollingListenersAboutEnd();
        }
    }

    /**
     * Turns the wheel by itemsToScroll items, as a scroll the scrolling listeners hear of.
     */
    public void scroll(int itemsToScroll, int time) {
        startScrolling();
        finishScrolling(itemsToScroll);
    }

    public boolean isScrolling() {
        return mIsScrollingPerformed;
    }
}
