/*
 * Turns touch input on a calendar report view into paging between calendar layers laid side by
 * side. A touch starts as a pending tap. Once it moves past an 8-pixel slop it becomes a drag that
 * moves the current layer, and neighbor layers are then created or realigned next to it; whichever
 * layer covers the center becomes current. On release, a fast enough fling animates a full page
 * turn, otherwise the current layer snaps back to the bounds. Both animations run through a
 * Scroller whose per-frame deltas arrive as main-thread messages, and subclasses supply page
 * stepping and layer creation.
 */
package com.pelvara.app.oa.workreport.widget.calendar.manager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.pelvara.app.oa.workreport.widget.calendar.CalendarReportView;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.impl.OnLayerCreateListener;
import com.pelvara.design.widget.calendar.impl.OnPageChangeListener;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description: 用于处理日历工作汇报View的手势监听,包括滑动翻页和点击等
 */
public abstract class BaseLayerWRManager {
    /**
     * scrollMode starts as SCROLL_HORIZONTAL, which routes drags through the horizontal neighbor
     * logic.
     */
    private static final int SCROLL_HORIZONTAL = 1;
    private static final int SCROLL_VERTICAL = 2;
    /**
     * Duration in milliseconds of both the snap-back and the fling animations started on the
     * Scroller.
     */
    private static final int FLING_ANIMATION_DURATION = 250;
    /**
     * Message code for one animation step; arg1 and arg2 carry the x and y delta since the
     * previous step.
     */
    private static final int MSG_SMOOTH_SCROLL = 1;
    private CalendarReportView view;
    private Rect bounds;
    /**
     * Half the bounds width and height; a layer becomes current when its border rect strictly
     * straddles these coordinates.
     */
    private int centerX;
    private int centerY;
    private int scrollMode = SCROLL_HORIZONTAL;
    private boolean enabled = true;
    private boolean scrolling = false;
    /**
     * Set when a touch starts while the current layer is not aligned with bounds.left. Later
     * events are refused and only restart the settle, until an animation ends aligned.
     */
    private boolean scrolledAway = false;
    /**
     * Whether the gesture that passed the slop moved more along x than y; only horizontal drags
     * scroll and fling.
     */
    private boolean horizontalDrag = false;
    private boolean flingEnabled = true;
    /**
     * True until the finger moves past the slop; an ACTION_UP while it is still true is handled as
     * a tap.
     */
    private boolean tapPending = true;   
    private boolean touching;
    private int lastTouchX;
    private int lastTouchY;
    /**
     * Scroller position already delivered in messages, so each message carries only the new
     * increment.
     */
    private int lastScrollX;
    private int lastScrollY;
    private CalendarInfo currentInfo;
    private CalendarLayer currentLayer;
    /**
     * Pages adjacent to the current layer, or null when the current layer fully covers that side
     * of the bounds. In vertical mode they hold the pages above and below.
     */
    private CalendarLayer leftLayer;
    private CalendarLayer rightLayer;
    private Scroller scroller;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    private VelocityTracker velocityTracker;
    /**
     * Layers keyed by CalendarInfo.getString(), so returning to a page reuses its layer instead of
     * calling createLayer again.
     */
    private HashMap<String, CalendarLayer> layerCache = new HashMap<>();
    private List<OnPageChangeListener> pageListeners = new ArrayList<>();
    private List<OnLayerCreateListener> layerCreateListeners = new ArrayList<>();

    private InnerHandler handler;


    public BaseLayerWRManager(CalendarReportView view, Rect bounds, CalendarLayer currentLayer) {
        this.view = view;
        this.currentLayer = currentLayer;
        // A copy of the given rect, so later changes to the caller's Rect do not move the bounds.
        this.bounds = new Rect(bounds);
        centerX = this.bounds.width() / 2;
        centerY = this.bounds.height() / 2;
        currentInfo = currentLayer.getModeInfo();
        layerCache.put(currentInfo.getString(), this.currentLayer);
        Context context = this.view.getContext();
        scroller = new Scroller(context, new DecelerateInterpolator());
        // A handler on the main looper delivers the animation steps, so layer moves and invalidate
        // run on the UI thread.
        handler = new InnerHandler(this.view.getContext().getMainLooper());
        ViewConfiguration config = ViewConfiguration.get(context);
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
        // One tracker serves the manager's whole lifetime and is cleared between gestures.
        velocityTracker = VelocityTracker.obtain();
    }

    public void draw(Canvas canvas) {
        if (!isEnabled()) {
            return;
        }
        // Neighbors are drawn after the current layer, and only the neighbor references that are
        // set get painted.
        currentLayer.onDraw(canvas);
        if (leftLayer != null) leftLayer.onDraw(canvas);
        if (rightLayer != null) rightLayer.onDraw(canvas);
    }

    public boolean handleTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // A touch leaving the bounds ends the gesture: the tap is dropped, an active touch snaps
        // back to the nearest page, and the event is not consumed.
        if (!bounds.contains((int) (event.getX()), (int) (event.getY()))) {

            tapPending = true;
            if (touching) {
                settleScroll();
                touching = false;
            }

            return false;
        }

        // While the page is still off-alignment from an earlier gesture, events only restart the
        // settle animation and are not consumed.
        if (scrolledAway) {
            settleScroll();
            return false;
        }

        velocityTracker.addMovement(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            // Stops a running animation. Its pending step message then sees computeScrollOffset
            // return false and takes the finishing branch in InnerHandler.
            scroller.forceFinished(true);
            // if not on focused page
            if (currentLayer.getBorderRect().left != bounds.left) {
                scrolledAway = true;
            }
            lastTouchX = (int) event.getX(0);
            lastTouchY = (int) event.getY(0);
            touching = true;
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // Index of the pointer being lifted. lastTouchX/lastTouchY are re-anchored on the
            // pointer that becomes index 0.
            int pointer = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            int pointerCount = event.getPointerCount();
            if (pointerCount == 2) {
                lastTouchX = (int) (event.getX(pointer == 0 ? 1 : 0));
                lastTouchY = (int) (event.getY(pointer == 0 ? 1 : 0));
            } else if (pointerCount > 2) {
                int pointerIndex = pointer == 0 ? 1 : 0;
                lastTouchX = (int) (event.getX(pointerIndex));
                lastTouchY = (int) (event.getY(pointerIndex));
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // Deltas come from pointer 0 only and are measured from the previous event, so each
            // move scrolls by the increment rather than the total distance.
            int dx = (int) (event.getX(0) - lastTouchX);
            int dy = (int) (event.getY(0) - lastTouchY);

            lastTouchX = (int) event.getX(0);
            lastTouchY = (int) event.getY(0);
            // Slop test on squared distance: more than 64 means more than 8 pixels, e.g. dx 6 and
            // dy 6 give 72 and start a drag. The delta of the crossing move is zeroed so the page
            // does not jump by the slop. An exact diagonal keeps the previous horizontalDrag
            // value.
            if (tapPending && (dx * dx + dy * dy) > 64) {
                tapPending = false;
                if (Math.abs(dx) > Math.abs(dy)) {
                    horizontalDrag = true;
                } else if (Math.abs(dx) < Math.abs(dy)) {
                    horizontalDrag = false;
                }
                dx = 0;
                dy = 0;
            }
            // Vertical drags, and horizontal ones while flingEnabled is false, are tracked but
            // move nothing.
            if (!tapPending && horizontalDrag && flingEnabled) {
                scrollLayers(dx, dy);
            }
            break;

        case MotionEvent.ACTION_CANCEL:
            touching = false;
            tapPending = true;
            velocityTracker.clear();
            settleScroll();
            break;

        case MotionEvent.ACTION_UP:
            touching = false;
            if (tapPending) {
                // A tap reports the last tracked touch position to the subclass hook.
                onContentScrolled(lastTouchX, lastTouchY);
                view.invalidate();
                tapPending = true;
            } else {
                tapPending = true;
                // When the velocity is too low or there is no page to turn to, flingToPage returns
                // false and the layer snaps back instead.
                if (flingEnabled && horizontalDrag && !flingToPage()) {
                    settleScroll();
                }
            }
        }
        return true;
    }

    /**
     * Moves the current layer by the delta on the active axis, then repositions neighbors, which
     * may switch the current layer. Page-scroll listeners are called for every non-zero delta,
     * even one whose component on the active axis is zero.
     */
    private void scrollLayers(int dx, int dy) {

        if (dx == 0 && dy == 0) {
            return;
        }

        if (scrollMode == SCROLL_HORIZONTAL && dx != 0) {
            currentLayer.scrollBy(dx, 0);
            scrolling = true;
            updateHorizontalNeighbors();
            
            view.invalidate();
        } else if (scrollMode == SCROLL_VERTICAL && dy != 0) {
            currentLayer.scrollBy(0, dy);
            scrolling = true;
            updateVerticalNeighbors();
            view.invalidate();
        }

        for (int i = 0; i < pageListeners.size(); i++) {
            pageListeners.get(i).onPageScrolled(currentLayer.getModeInfo());
        }
    }
  
    /**
     * Hook called with touch coordinates when a gesture ends as a tap; it does nothing here.
     */
    public void onContentScrolled(int x, int y) {}

    /**
     * Keeps neighbor pages flush against the current layer's edges. A gap between bounds.left and
     * the current left edge needs the previous page, and a gap on the right needs the next.
     * Example with bounds 0..1080 and the current page dragged to 200..1280: the previous page is
     * placed at -880..200, and no next page is needed because 1280 is not less than 1080.
     */
    private void updateHorizontalNeighbors() {
        // The lookup goes through currentInfo, so after reset clears the cache this returns early
        // until the current page is cached again.
        CalendarLayer info = layerCache.get(currentInfo.getString());
        if (info == null) {
            return;
        }
        Rect rect = info.getBorderRect();

        if (rect.left > bounds.left) {
            CalendarInfo previousInfo = previousInfo(currentInfo);
            CalendarLayer layer = layerCache.get(previousInfo.getString());

            if (layer == null) {
                Rect borderRect = new Rect();
                borderRect.left = rect.left - rect.width();
                borderRect.top = bounds.top;
                borderRect.right = borderRect.left + rect.width();
                borderRect.bottom = bounds.bottom;
                // New pages span the bounds vertically and sit flush against the current page.
                // Creation listeners hear about each page once, when it is first cached.
                CalendarInfo info1 = new CalendarInfo(borderRect, bounds, previousInfo.getYear(), previousInfo.getMonth(), previousInfo.getDay(),
                        previousInfo.getMode());
                layer = createLayer(info1);
                layerCache.put(info1.getString(), layer);
                for (int i = 0; i < layerCreateListeners.size(); i++) {
                    layerCreateListeners.get(i).onAfterLayerCreate(info1);
                }
            } else {
                Rect left = layer.getBorderRect();
                // A cached page is shifted so its right edge meets the current left edge and its
                // top meets bounds.top.
                layer.scrollBy(rect.left - left.right, bounds.top - left.top);
            }
            leftLayer = layer;
        } else {
            leftLayer = null;
        }

        if (rect.right < bounds.right) {
            CalendarInfo nextInfo = nextInfo(currentInfo);
            CalendarLayer layer = layerCache.get(nextInfo.getString());
            if (layer == null) {
                Rect borderRect = new Rect();
                borderRect.left = rect.right;
                borderRect.top = bounds.top;
                borderRect.right = rect.right + rect.width();
                borderRect.bottom = bounds.bottom;
                CalendarInfo info1 = new CalendarInfo(borderRect, bounds, nextInfo.getYear(), nextInfo.getMonth(), nextInfo.getDay(), nextInfo.getMode());
                layer = createLayer(info1);
                layerCache.put(info1.getString(), layer);

                for (int i = 0; i < layerCreateListeners.size(); i++) {
                    layerCreateListeners.get(i).onAfterLayerCreate(info1);
                }
            } else {
                Rect right = layer.getBorderRect();
                layer.scrollBy(rect.right - right.left, bounds.top - right.top);
            }
            rightLayer = layer;
        } else {
            rightLayer = null;
        }
        // Runs after both neighbors are placed, so the center test sees their up-to-date
        // positions.
        updateCurrentHorizontal();
    }

    /**
     * Promotes whichever neighbor strictly straddles centerX, and the old current page becomes the
     * opposite neighbor. Example with centerX 540: a current page dragged to -600..480 misses 540,
     * while the right neighbor at 480..1560 covers it, so it becomes current and listeners get
     * onPageSelectedChange.
     */
    private void updateCurrentHorizontal() {
        Rect rect = currentLayer.getBorderRect();
        if (rect.left < centerX && rect.right > centerX) {
            return;
        }

        if (leftLayer != null) {
            Rect leftRect = leftLayer.getBorderRect();
            if (leftRect.left < centerX && leftRect.right > centerX) {
                rightLayer = currentLayer;
                currentLayer = leftLayer;
                currentInfo = currentLayer.getModeInfo();
                for (int i = 0; i < pageListeners.size(); i++) {
                    pageListeners.get(i).onPageSelectedChange(currentLayer.getModeInfo());
                }
                return;
            }
        }

        if (rightLayer != null) {
            Rect rightRect = rightLayer.getBorderRect();
            if (rightRect.left < centerX && rightRect.right > centerX) {
                leftLayer = currentLayer;
                currentLayer = rightLayer;
                currentInfo = currentLayer.getModeInfo();
                for (int i = 0; i < pageListeners.size(); i++) {
                    pageListeners.get(i).onPageSelectedChange(currentLayer.getModeInfo());
                }
            }
        }
    }

    /**
     * Same as the horizontal version on the y axis: previous pages go above and next pages below.
     * Swaps made by updateCurrentVertical do not notify page listeners.
     */
    private void updateVerticalNeighbors() {
        CalendarLayer info = layerCache.get(currentInfo.getString());
        if (info == null) {
            return;
        }
        Rect rect = info.getBorderRect();

        if (rect.top > bounds.top) {
            CalendarInfo previousInfo = previousInfo(currentInfo);
            CalendarLayer layer = layerCache.get(previousInfo.getString());

            if (layer == null) {
                Rect borderRect = new Rect();
                borderRect.left = rect.left;
                borderRect.top = rect.top - rect.height();
                borderRect.right = rect.right;
                borderRect.bottom = borderRect.top + rect.height();
                CalendarInfo info1 = new CalendarInfo(borderRect, previousInfo.getYear(), previousInfo.getMonth(), previousInfo.getDay(),
                        previousInfo.getMode());
                layer = createLayer(info1);
                layerCache.put(info1.getString(), layer);

                for (int i = 0; i < layerCreateListeners.size(); i++) {
                    layerCreateListeners.get(i).onAfterLayerCreate(info1);
                }
            } else {
                Rect left = layer.getBorderRect();
                // Shifts a cached page so its bottom meets the current top; x stays unchanged.
                layer.scrollBy(0, rect.top - left.bottom);
            }
            leftLayer = layer;
        } else {
            leftLayer = null;
        }

        if (rect.bottom < bounds.bottom) {
            CalendarInfo nextInfo = nextInfo(currentInfo);
            CalendarLayer layer = layerCache.get(nextInfo.getString());
            if (layer == null) {
                Rect borderRect = new Rect();
                borderRect.left = rect.left;
                borderRect.top = rect.bottom;
                borderRect.right = rect.right;
                borderRect.bottom = borderRect.top + rect.height();
                CalendarInfo info1 = new CalendarInfo(borderRect, bounds, nextInfo.getYear(), nextInfo.getMonth(), nextInfo.getDay(), nextInfo.getMode());
                layer = createLayer(info1);
                layerCache.put(info1.getString(), layer);

                for (int i = 0; i < layerCreateListeners.size(); i++) {
                    layerCreateListeners.get(i).onAfterLayerCreate(info1);
                }
            } else {
                Rect right = layer.getBorderRect();
                layer.scrollBy(0, rect.bottom - right.top);
            }
            rightLayer = layer;
        } else {
            rightLayer = null;
        }
        updateCurrentVertical();
    }

    private void updateCurrentVertical() {
        Rect rect = currentLayer.getBorderRect();
        if (rect.top < centerY && rect.bottom > centerY) {
            return;
        }

        if (leftLayer != null) {
            Rect leftRect = leftLayer.getBorderRect();
            if (leftRect.top < centerY && leftRect.bottom > centerY) {
                rightLayer = currentLayer;
                currentLayer = leftLayer;
                currentInfo = currentLayer.getModeInfo();

                return;
            }
        }

        if (rightLayer != null) {
            Rect rightRect = rightLayer.getBorderRect();
            if (rightRect.top < centerY && rightRect.bottom > centerY) {
                leftLayer = currentLayer;
                currentLayer = rightLayer;
                currentInfo = currentLayer.getModeInfo();
            }
        }
    }

    /**
     * Animates the current layer so its left edge returns to bounds.left, e.g. a page at left -300
     * gets dx 300. When the page is already aligned, no animation runs and listeners get
     * onPageScrollEnd at once.
     */
    private void settleScroll() {
        int dx = 0;
        Rect tempRect = currentLayer.getBorderRect();

        dx = bounds.left - tempRect.left;
        if (dx == 0) {
            for (int i = 0; i < pageListeners.size(); i++) {
                pageListeners.get(i).onPageScrollEnd(currentLayer.getModeInfo());
            }
            return;
        }
        
        scrolling = true;
        // The Scroller runs from 0 to dx. The first step is computed and sent immediately and the
        // handler continues from there, each message carrying only the increment since
        // lastScrollX.
        scroller.startScroll(0, 0, dx, 0, FLING_ANIMATION_DURATION);

        lastScrollY = 0;
        lastScrollX = 0;

        scroller.computeScrollOffset();
        Message msg = Message.obtain();
        msg.what = MSG_SMOOTH_SCROLL;
        msg.arg1 = scroller.getCurrX() - lastScrollX;
        msg.arg2 = scroller.getCurrY() - lastScrollY;
        handler.sendMessage(msg);
        lastScrollY = scroller.getCurrY();
        lastScrollX = scroller.getCurrX();
    }

    /**
     * Decides on release whether the gesture turns a page. The x velocity is in pixels per second,
     * capped at maxFlingVelocity, and must exceed minFlingVelocity. Returns false when no
     * animation starts, so the caller snaps back.
     */
    private boolean flingToPage() {

        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        float vx = velocityTracker.getXVelocity();

        boolean didFling = false;
        if (Math.abs(vx) > minFlingVelocity && Math.abs(vx) <= maxFlingVelocity) {
            int dx = 0;

            Rect rect = currentLayer.getBorderRect();
            // A rightward fling with the previous page showing moves the current page out to the
            // right, e.g. bounds 0..1080 and left edge 300 give dx 780. Otherwise the current page
            // is realigned.
            if (vx > 0) {
                if (rect.left > bounds.left) {
                    dx = bounds.right - rect.left;
                } else {
                    dx = bounds.left - rect.left;
                }
            } else {
                // A leftward fling with the next page showing moves the current page off to the
                // left, e.g. right edge 800 gives dx -800, which brings the next page to
                // bounds.left.
                if (rect.right < bounds.right) {
                    dx = bounds.left - rect.right;
                } else {
                    dx = bounds.left - rect.left;
                }
            }
            // Zero distance means the page is already aligned, so no fling is started.
            if (dx == 0) {
                return false;
            }
            scrolling = true;
            scroller.startScroll(0, 0, dx, 0, FLING_ANIMATION_DURATION);
            didFling = true;
        }
        velocityTracker.clear();
        
        if (didFling) {
            lastScrollY = 0;
            lastScrollX = 0;
            scroller.computeScrollOffset();
            Message msg = Message.obtain();
            msg.what = MSG_SMOOTH_SCROLL;
            msg.arg1 = scroller.getCurrX() - lastScrollX;
            msg.arg2 = scroller.getCurrY() - lastScrollY;
            handler.sendMessage(msg);
            lastScrollY = scroller.getCurrY();
            lastScrollX = scroller.getCurrX();
        }
        return didFling;
    }

    /**
     * 添加PageChange监听
     */
    public void addPageChangeListener(OnPageChangeListener listener) {
        // Duplicates are ignored, so a listener is never called twice for one event.
        if (pageListeners.contains(listener)) {
            return;
        }
        pageListeners.add(listener);
    }

    /**
     * Jumps straight to the page described by info, without animation. Its layer is fetched or
     * created, moved so the border rect's top-left corner matches info's rect, and the neighbors
     * are rebuilt around it.
     */
    public void setCurrentInfo(CalendarInfo info) {
        CalendarLayer layer = layerCache.get(info.getString());
        if (layer == null) {
            layer = createLayer(info);
            layerCache.put(info.getString(), layer);
            for (int i = 0; i < layerCreateListeners.size(); i++) {
                layerCreateListeners.get(i).onAfterLayerCreate(info);
            }
        }

        this.currentLayer = layer;
        int dx = info.getRect().left - currentLayer.getBorderRect().left;
        int dy = info.getRect().top - currentLayer.getBorderRect().top;
        currentLayer.scrollBy(dx, dy);
        currentInfo = info;
        // Always lays out horizontal neighbors, whatever the scroll mode; this may also promote a
        // neighbor if the moved page misses centerX.
        updateHorizontalNeighbors();
        view.invalidate();
    }

    public View getView() {
        return view;
    }

    public Rect getBounds() {
        return bounds;
    }

    public CalendarLayer getCurrentLayer() {
        return currentLayer;
    }
    
    public abstract CalendarInfo previousInfo(CalendarInfo calendarInfo);

    public abstract CalendarInfo nextInfo(CalendarInfo calendarInfo);

    public abstract CalendarLayer createLayer(CalendarInfo info);

    /**
     * Enabling rebuilds neighbors from current positions. Invalidating in both cases makes a
     * disabled manager draw nothing on the next frame.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            updateHorizontalNeighbors();
        }
        view.invalidate();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Clears the layer cache and all listeners, including the page listener that each subclass
     * registers for itself in its constructor.
     */
    public void reset() {
        layerCache.clear();
        pageListeners.clear();
        layerCreateListeners.clear();
    }

    private class InnerHandler extends Handler {

        public InnerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Applies one animation step, then either posts the next increment at once, with no
            // delay, relying on the Scroller's time-based position, or finishes. On finish, an
            // aligned page ends the gesture with onPageScrollEnd and clears scrolledAway; an
            // unaligned one, such as after forceFinished, triggers another settle.
            if (msg.what == MSG_SMOOTH_SCROLL) {
                scrollLayers(msg.arg1, msg.arg2);
                if (scroller.computeScrollOffset()) {
                    Message msg1 = Message.obtain();
                    msg1.what = MSG_SMOOTH_SCROLL;
                    msg1.arg1 = scroller.getCurrX() - lastScrollX;
                    msg1.arg2 = scroller.getCurrY() - lastScrollY;
                    handler.sendMessage(msg1);
                    lastScrollY = scroller.getCurrY();
                    lastScrollX = scroller.getCurrX();
                } else {
                    lastScrollY = 0;
                    lastScrollX = 0;
                    handler.removeMessages(MSG_SMOOTH_SCROLL);
                    scrolling = false;
                    horizontalDrag = false;
                    if (currentLayer.getBorderRect().left == bounds.left) {
                        scrolledAway = false;
                        for (int i = 0; i < pageListeners.size(); i++) {
                            pageListeners.get(i).onPageScrollEnd(currentLayer.getModeInfo());
                        }
                    } else {
                        tapPending = true;
                        settleScroll();
                    }
                }
            }
        }
    }
}
