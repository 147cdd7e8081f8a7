/*
 * Slides a FloatingActionsMenu off the bottom of the window when nested content scrolls down, and
 * back to its laid-out position when content scrolls up. Each framework callback forwards to a
 * public method, which logs and defers to the base Behavior. Only the nested-scroll path adds
 * logic. shouldStartNestedScroll accepts vertical scrolls so that onNestedScroll reaches
 * handleNestedScroll, which starts the hide or show animation. The isHiding and isShowing flags,
 * set by the animation listeners, stop repeated scroll events from restarting an animation that is
 * already running.
 */
package com.pelvara.app.oa.core.views;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.pelvara.lib.sdk.log.PelvaraLog;

public class ScrollAwareFloatingActionMenuBehavior extends
        CoordinatorLayout.Behavior<FloatingActionsMenu> {
    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    private final String tag = getClass().getSimpleName();

    /**
     * Static, so one interpolator instance serves every behavior instance.
     */
    private static final Interpolator interpolator = new FastOutSlowInInterpolator();
    /**
     * True only from the start of a show animation until it ends or is cancelled; guards against
     * restarting it on each scroll event.
     */
    private boolean isShowing = false;
    /**
     * Same rule as isShowing, for the hide animation.
     */
    private boolean isHiding = false;

    /**
     * CoordinatorLayout calls this (Context, AttributeSet) constructor when the behavior is named
     * in layout XML.
     */
    public ScrollAwareFloatingActionMenuBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        PelvaraLog.debug(tag, "ScrollAwareFloatingActionMenuBehavior");
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionsMenu child,
                                   View dependency) {
        return checkLayoutDependency(parent, child, dependency);
    }

    public boolean checkLayoutDependency(CoordinatorLayout parent,
                                         FloatingActionsMenu child,
                                         View dependency) {
        PelvaraLog.debug(tag, "layoutDependsOn " + dependency.getClass());
        return super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionsMenu child,
                                          View dependency) {
        return handleDependentViewChanged(parent, child, dependency);
    }

    public boolean handleDependentViewChanged(CoordinatorLayout parent,
                                              FloatingActionsMenu child, View dependency) {
        // Logs the dependency's scroll offsets before deferring to the base class.
        PelvaraLog.debug(tag, "onDependentViewChanged (%d, %d)", dependency.getScrollX(), dependency.getScrollY());
        return super.onDependentViewChanged(parent, child, dependency);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                       FloatingActionsMenu child,
                                       View directTargetChild, View target,
                                       int nestedScrollAxes) {
        return shouldStartNestedScroll(coordinatorLayout, child, directTargetChild,
                target, nestedScrollAxes);
    }

    public boolean shouldStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                           FloatingActionsMenu child,
                                           View directTargetChild, View target,
                                           int nestedScrollAxes) {
        PelvaraLog.debug(tag, "onStartNestedScroll nestedScrollAxes = %d", nestedScrollAxes);
        // Accepts only when the axes equal exactly SCROLL_AXIS_VERTICAL. A combined vertical and
        // horizontal value is left to the base class to decide.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL ||
                super.onStartNestedScroll(coordinatorLayout, child, directTargetChild,
                        target, nestedScrollAxes);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout,
                                   FloatingActionsMenu child,
                                   View target) {
        handleStopNestedScroll(coordinatorLayout, child, target);
    }

    public void handleStopNestedScroll(CoordinatorLayout coordinatorLayout,
                                       FloatingActionsMenu child,
                                       View target) {
        PelvaraLog.debug(tag, "onStopNestedScroll");
        super.onStopNestedScroll(coordinatorLayout, child, target);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout,
                               FloatingActionsMenu child,
                               View target,
                               int dxConsumed,
                               int dyConsumed,
                               int dxUnconsumed,
                               int dyUnconsumed) {
        handleNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed,
                dxUnconsumed, dyUnconsumed);
    }

    public void handleNestedScroll(CoordinatorLayout coordinatorLayout,
                                   FloatingActionsMenu child,
                                   View target,
                                   int dxConsumed,
                                   int dyConsumed,
                                   int dxUnconsumed,
                                   int dyUnconsumed) {
        // The base implementation runs first; the hide or show decision below depends only on
        // dyConsumed.
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed,
                dxUnconsumed, dyUnconsumed);

        PelvaraLog.debug(tag, "onNestedScroll %d , %d", dyConsumed, dyUnconsumed);

        // If the user has scrolled down & the current state is to show the FAB, hide it.
        if (dyConsumed > 0 && !isHiding) {
            // Expanded action items are folded before the slide so the whole menu moves out as one
            // closed button.
            if (child.isExpanded()) {
                child.collapse();
            }
            hideMenu(child);
            // If the user has scrolled up & the current state is to hide the FAB, show it.
        } else if (dyConsumed < 0 && !isShowing) {
            showMenu(child);
        }
    }

    private void hideMenu(final FloatingActionsMenu menu) {
        int[] location = new int[2];
        menu.getLocationInWindow(location);
        // Offset = window y of the menu's top + its height + 100 px. For example, top at 1700 and
        // height 200 gives 2000 px, so the menu moves well below the visible area.
        int ty = location[1] + menu.getHeight() + 100;
        // withLayer draws the view on a hardware layer for the duration of the animation. The
        // listener keeps isHiding true only while the animation runs.
        ViewCompat.animate(menu).translationY(ty).setInterpolator(interpolator).withLayer()
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        isHiding = true;
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        isHiding = false;
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        isHiding = false;
                    }
                }).start();
    }

    private void showMenu(final FloatingActionsMenu menu) {
        // translationY(0) returns the menu to its layout position. ViewCompat.animate gives one
        // animator per view, so starting this replaces a translation still in progress.
        ViewCompat.animate(menu).translationY(0).setInterpolator(interpolator).withLayer()
                .setListener(null)
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        isShowing = true;
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        isShowing = false;
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        isShowing = false;
                    }
                }).start();
    }
}
