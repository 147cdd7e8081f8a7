package com.pelvara.design.widget.calendar.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.pelvara.design.widget.calendar.CalendarView;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.impl.OnLayerCreateListener;
import com.pelvara.design.widget.calendar.impl.OnPageChangeListener;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages of one kind (months, weeks, years or days) shown side by side in a rectangle of the
 * calendar view and paged by horizontal drags. Pages are created when first needed, kept in a
 * cache by CalendarInfo.getString(), and announced to the create listeners. A drag moves the
 * current page and its neighbours; on release the pages settle on the neighbour when the drag
 * went far or fast enough, else back. Vertical drags and taps go to the current page.
 */
public abstract class BaseLayerManager<L extends CalendarLayer> {

    private static final int SETTLE_DURATION = 220;

    protected final CalendarView view;
    protected final Rect bounds;
    protected L currentLayer;
    private L leftLayer;
    private L rightLayer;
    private final Map<String, L> layerCache = new HashMap<>();
    private final List<OnLayerCreateListener> createListeners = new ArrayList<>();
    private final List<OnPageChangeListener> pageListeners = new ArrayList<>();
    private boolean enabled = true;

    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private int downX;
    private int downY;
    private int lastX;
    private boolean horizontal;
    private boolean vertical;
    private ValueAnimator settleAnimator;

    protected BaseLayerManager(CalendarView view, Rect bounds, CalendarInfo info) {
        this.view = view;
        this.bounds = new Rect(bounds);
        ViewConfiguration config = ViewConfiguration.get(view.getContext());
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        currentLayer = obtain(info, false);
        place(currentLayer, this.bounds.left);
    }

    // ---- pages ----

    /**
     * The info before / after the given one, in this manager's mode.
     */
    protected abstract CalendarInfo previousInfo(CalendarInfo info);

    protected abstract CalendarInfo nextInfo(CalendarInfo info);

    /**
     * Builds the page for the info, whose rect is the page's place.
     */
    protected abstract L createLayer(CalendarInfo info);

    /**
     * The cached page of the info, or a new one (announced to the create listeners when notify).
     */
    private L obtain(CalendarInfo info, boolean notify) {
        String key = info.getString();
        L layer = layerCache.get(key);
        if (layer == null) {
            CalendarInfo pageInfo = new CalendarInfo(bounds, bounds, info.getYear(), info.getMonth(), info.getDay(),
                    info.getMode());
            layer = createLayer(pageInfo);
            layerCache.put(key, layer);
            if (notify) {
                for (OnLayerCreateListener l : new ArrayList<>(createListeners)) {
                    l.onAfterLayerCreate(pageInfo);
                }
            }
        }
        return layer;
    }

    private void place(L layer, int left) {
        Rect r = layer.getBorderRect();
        layer.scrollBy(left - r.left, bounds.top - r.top);
    }

    /**
     * The current page.
     */
    public L getLayer() {
        return currentLayer;
    }

    /**
     * The cached page of the info, or null.
     */
    public CalendarLayer getLayerInCache(CalendarInfo info) {
        return info == null ? null : layerCache.get(info.getString());
    }

    /**
     * Every page created so far.
     */
    public List<L> getCachedLayers() {
        return new ArrayList<>(layerCache.values());
    }

    public void registerOnLayerCreateListener(OnLayerCreateListener listener) {
        if (listener != null && !createListeners.contains(listener)) {
            createListeners.add(listener);
        }
    }

    public void unregisterOnLayerCreateListener(OnLayerCreateListener listener) {
        createListeners.remove(listener);
    }

    public void addPageChangeListener(OnPageChangeListener listener) {
        if (listener != null && !pageListeners.contains(listener)) {
            pageListeners.add(listener);
        }
    }

    /**
     * Shows the page of the info at once (created when needed).
     */
    public void setCurrentInfo(CalendarInfo info) {
        cancelSettle();
        L layer = obtain(info, true);
        currentLayer = layer;
        leftLayer = null;
        rightLayer = null;
        place(currentLayer, bounds.left);
        view.invalidate();
    }

    public Rect getBounds() {
        return bounds;
    }

    /**
     * Moves the pages into a new rectangle of the same width; subclasses resize their pages.
     */
    public void setBounds(Rect newBounds) {
        bounds.set(newBounds);
        for (L layer : layerCache.values()) {
            resizeLayer(layer, newBounds);
        }
        place(currentLayer, bounds.left);
        leftLayer = null;
        rightLayer = null;
    }

    protected void resizeLayer(L layer, Rect newBounds) {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Forgets all pages but the current one, and all listeners.
     */
    public void reset() {
        cancelSettle();
        layerCache.clear();
        layerCache.put(currentLayer.getModeInfo().getString(), currentLayer);
        createListeners.clear();
        pageListeners.clear();
        leftLayer = null;
        rightLayer = null;
    }

    // ---- drawing ----

    public void draw(Canvas canvas) {
        if (!enabled) {
            return;
        }
        int save = canvas.save();
        canvas.clipRect(bounds);
        currentLayer.onDraw(canvas);
        if (leftLayer != null) {
            leftLayer.onDraw(canvas);
        }
        if (rightLayer != null) {
            rightLayer.onDraw(canvas);
        }
        canvas.restoreToCount(save);
    }

    // ---- touch ----

    /**
     * Handles a gesture that started inside the bounds; returns true while it is used.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        if (!enabled) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelSettle();
                downX = x;
                downY = y;
                lastX = x;
                horizontal = false;
                vertical = false;
                currentLayer.onTouchEvent(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!horizontal && !vertical) {
                    int dx = Math.abs(x - downX);
                    int dy = Math.abs(y - downY);
                    if (dx > touchSlop && dx > dy) {
                        horizontal = true;
                        lastX = x;
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        currentLayer.onTouchEvent(cancel);
                        cancel.recycle();
                    } else if (dy > touchSlop && dy >= dx) {
                        vertical = true;
                    }
                }
                if (horizontal) {
                    dragBy(x - lastX);
                    lastX = x;
                } else {
                    currentLayer.onTouchEvent(event);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (horizontal) {
                    velocityTracker.computeCurrentVelocity(1000);
                    settle(velocityTracker.getXVelocity());
                } else {
                    currentLayer.onTouchEvent(event);
                    if (!vertical) {
                        onTap(downX, downY);
                    }
                }
                recycleTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (horizontal) {
                    settle(0);
                } else {
                    currentLayer.onTouchEvent(event);
                }
                recycleTracker();
                return true;
            default:
                return true;
        }
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * A tap that was not a drag.
     */
    protected void onTap(int x, int y) {
    }

    /**
     * Moves the current page by dx and puts its neighbours edge to edge with it.
     */
    private void dragBy(int dx) {
        if (dx == 0) {
            return;
        }
        currentLayer.scrollBy(dx, 0);
        Rect r = currentLayer.getBorderRect();
        if (r.left > bounds.left) {
            if (leftLayer == null) {
                leftLayer = obtain(previousInfo(currentLayer.getModeInfo()), true);
            }
            place(leftLayer, r.left - r.width());
        } else {
            leftLayer = null;
        }
        if (r.right < bounds.right) {
            if (rightLayer == null) {
                rightLayer = obtain(nextInfo(currentLayer.getModeInfo()), true);
            }
            place(rightLayer, r.right);
        } else {
            rightLayer = null;
        }
        for (OnPageChangeListener l : new ArrayList<>(pageListeners)) {
            l.onPageScrolled(currentLayer.getModeInfo());
        }
        view.invalidate();
    }

    /**
     * Animates to the neighbour the drag points at (a quarter width or a fling), else back.
     */
    private void settle(float velocityX) {
        Rect r = currentLayer.getBorderRect();
        int offset = r.left - bounds.left;
        int width = bounds.width();
        int target;
        if ((offset > width / 4 || (velocityX > minFlingVelocity && offset > 0)) && leftLayer != null) {
            target = width;
        } else if ((offset < -width / 4 || (velocityX < -minFlingVelocity && offset < 0)) && rightLayer != null) {
            target = -width;
        } else {
            target = 0;
        }
        final int from = offset;
        final int to = target;
        settleAnimator = ValueAnimator.ofInt(from, to);
        settleAnimator.setDuration(SETTLE_DURATION);
        settleAnimator.setInterpolator(new DecelerateInterpolator());
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                int now = currentLayer.getBorderRect().left - bounds.left;
                dragBy(value - now);
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    int now = currentLayer.getBorderRect().left - bounds.left;
                    dragBy(to - now);
                }
                finishSettle(to);
            }
        });
        settleAnimator.start();
    }

    private void cancelSettle() {
        if (settleAnimator != null && settleAnimator.isRunning()) {
            settleAnimator.cancel();
        }
        settleAnimator = null;
    }

    /**
     * After settling: the neighbour at the centre becomes the current page.
     */
    private void finishSettle(int target) {
        L old = currentLayer;
        if (target > 0 && leftLayer != null) {
            currentLayer = leftLayer;
        } else if (target < 0 && rightLayer != null) {
            currentLayer = rightLayer;
        }
        leftLayer = null;
        rightLayer = null;
        place(currentLayer, bounds.left);
        if (old != currentLayer) {
            for (OnPageChangeListener l : new ArrayList<>(pageListeners)) {
                l.onPageSelectedChange(currentLayer.getModeInfo());
            }
            onPageChanged(currentLayer);
        }
        for (OnPageChangeListener l : new ArrayList<>(pageListeners)) {
            l.onPageScrollEnd(currentLayer.getModeInfo());
        }
        view.invalidate();
    }

    /**
     * The user paged to another page.
     */
    protected void onPageChanged(L newLayer) {
    }
}
