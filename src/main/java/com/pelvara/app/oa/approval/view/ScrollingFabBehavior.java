/*
 * A CoordinatorLayout behavior that hides its child with an animation once an AppBarLayout sibling
 * starts moving off the top, and shows it again when the bar's top is back at zero or below it.
 * Each framework override casts the child to LinearLayout and forwards to a public helper, so the
 * child must be a LinearLayout. Both animations are loaded once per behavior and shared by every
 * hide and show call.
 */
package com.pelvara.app.oa.approval.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.pelvara.app.oa.R;

public class ScrollingFabBehavior extends CoordinatorLayout.Behavior {
    /**
     * Loaded in the constructor. Each show or hide call replaces the listener on the shared
     * animation object.
     */
    Animation showAnimation;
    Animation hideAnimation;

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependsOnAppBar(parent, (LinearLayout) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return updateFabVisibility(parent, (LinearLayout) child, dependency);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        nestedScroll(coordinatorLayout, (LinearLayout) child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        return acceptsNestedScroll(coordinatorLayout, (LinearLayout) child, directTargetChild, target, nestedScrollAxes);
    }

    /**
     * CoordinatorLayout uses this Context and AttributeSet signature when a behavior is named in
     * layout XML.
     */
    public ScrollingFabBehavior(Context context, AttributeSet attrs) {
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_profile_in);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_profile_out);
    }


    public boolean dependsOnAppBar(CoordinatorLayout parent, LinearLayout fab, View dependency) {
        return dependency instanceof AppBarLayout;
    }


    /**
     * Example: an app bar top of -40 hides the child, and a top of 0 shows it. Returning true for
     * an app bar reports a change to CoordinatorLayout; any other dependency returns false.
     */
    public boolean updateFabVisibility(CoordinatorLayout parent, LinearLayout fab, View dependency) {

        if (dependency instanceof AppBarLayout) {
            if (dependency.getTop() < 0) {
                hide(fab);
            } else {
                show(fab);
            }
            return true;
        }
        return false;
    }

    /**
     * Adds nothing beyond the default nested scroll handling.
     */
    public void nestedScroll(CoordinatorLayout coordinatorLayout, LinearLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed);
    }

    /**
     * Returns early if the view is already gone, or if this hide animation is still running on it,
     * so repeated app bar updates during a scroll do not restart it. The view only becomes GONE
     * when the animation ends.
     */
    private void hide(final View view) {
        if (View.GONE == view.getVisibility()
                || (view.getAnimation() == hideAnimation && !hideAnimation.hasEnded())) {
            return;
        }
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(hideAnimation);
    }

    /**
     * Sets the view visible before starting the animation so it is drawn; the listener sets it
     * visible again when the animation starts.
     */
    private void show(final View view) {
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        showAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.setVisibility(View.VISIBLE);
        view.startAnimation(showAnimation);
    }


    /**
     * Only a purely vertical scroll is accepted. An axes value that also carries the horizontal
     * bit fails the equality test.
     */
    public boolean acceptsNestedScroll(CoordinatorLayout coordinatorLayout, LinearLayout child, View directTargetChild, View target, int nestedScrollAxes) {
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}
