/*
 * CoordinatorLayout behavior that slides a floating action button down out of view while content
 * scrolls one way and brings it back when content scrolls the other way. The overridden callbacks
 * only forward to the public shouldStartNestedScroll and handleNestedScroll. The exit animation's
 * listener sets and clears animatingOut, which keeps a second exit from starting while one runs.
 * The INVISIBLE state left at the end of the exit lets the next reverse scroll trigger the return.
 */
package com.pelvara.app.oa.crm.animator;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public class ScrollAwareFabBehavior extends FloatingActionButton.Behavior {

    /**
     * True only between the exit animation's start and its end or cancel.
     */
    private boolean animatingOut = false;
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    public ScrollAwareFabBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                       FloatingActionButton child,
                                       View directTargetChild,
                                       View target,
                                       int nestedScrollAxes) {
        return shouldStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout,
                               FloatingActionButton child,
                               View target, int dxConsumed,
                               int dyConsumed,
                               int dxUnconsumed,
                               int dyUnconsumed) {
        handleNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    public boolean shouldStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                           FloatingActionButton button,
                                           View directTargetChild,
                                           View target,
                                           int nestedScrollAxes) {
        // Vertical scrolls are always accepted, so onNestedScroll is delivered for them; other
        // axes are left to the base behavior.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.onStartNestedScroll(coordinatorLayout, button,
                directTargetChild, target, nestedScrollAxes);
    }

    public void handleNestedScroll(CoordinatorLayout coordinatorLayout,
                                   FloatingActionButton button,
                                   View target, int dxConsumed,
                                   int dyConsumed,
                                   int dxUnconsumed,
                                   int dyUnconsumed) {

        super.onNestedScroll(coordinatorLayout, button, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // A positive dyConsumed, which is a scroll toward the end of the content, hides a visible
        // button unless an exit is already running. A negative dyConsumed shows the button again
        // only once an exit has finished and left it not VISIBLE.
        if (dyConsumed > 0 && !animatingOut && button.getVisibility() == View.VISIBLE) {
            animateOut(button);
        } else if (dyConsumed < 0 && button.getVisibility() != View.VISIBLE) {
            animateIn(button);
        }

    }

    private void animateOut(final FloatingActionButton button) {
        // The offset is the height plus the bottom margin, for example 56 + 16 = 72 px, which
        // moves the button its full height plus its margin. withLayer runs the animation on a
        // hardware layer.
        ViewCompat.animate(button).translationY(button.getHeight() + getFabBottomMargin(button))
                .setInterpolator(INTERPOLATOR).withLayer().setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
                animatingOut = true;
            }

            @Override
            public void onAnimationCancel(View view) {
                animatingOut = false;
            }

            @Override
            public void onAnimationEnd(View view) {
                animatingOut = false;
                // Setting INVISIBLE here is what lets the button pass the visibility test in
                // handleNestedScroll on the next reverse scroll.
                view.setVisibility(View.INVISIBLE);
            }
        }).start();
    }

    private void animateIn(FloatingActionButton button) {
        // Visibility must be restored before animating; otherwise the slide back would not be
        // seen.
        button.setVisibility(View.VISIBLE);
        ViewCompat.animate(button).translationY(0)
                .setInterpolator(INTERPOLATOR).withLayer()
                .setListener(null).start();
    }


    /**
     * Layout params without margins count as a zero margin.
     */
    private int getFabBottomMargin(View fab) {
        ViewGroup.LayoutParams layoutParams = fab.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            return ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        } else {
            return 0;
        }
    }


}
