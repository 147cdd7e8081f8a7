/*
 * AppBarLayout behavior that rewrites the consumed flag of nested flings before handing them to
 * the stock behavior. onNestedFling only forwards to handleNestedFling, which is public so that it
 * can also be called directly.
 */
package com.pelvara.app.oa.crm.animator;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.View;

public class FlingBehavior extends AppBarLayout.Behavior {

    public FlingBehavior() {
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout,
                                 AppBarLayout child,
                                 View target,
                                 float velocityX,
                                 float velocityY,
                                 boolean consumed) {
        return handleNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    public boolean handleNestedFling(CoordinatorLayout coordinatorLayout,
                                     AppBarLayout child,
                                     View target,
                                     float velocityX,
                                     float velocityY,
                                     boolean consumed) {
        // Only ScrollingView targets are rewritten; any other target keeps the consumed value it
        // came with.
        if (target instanceof ScrollingView) {
            final ScrollingView scrollingView = (ScrollingView) target;
            // consumed becomes true for a positive velocityY or for a list not at its top. For
            // example, velocityY -2000 at offset 0 gives false, so the base behavior is told the
            // fling was not consumed.
            if (velocityY > 0 || scrollingView.computeVerticalScrollOffset() > 0) {
                consumed = true;
            } else {
                consumed = false;
            }
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

}
