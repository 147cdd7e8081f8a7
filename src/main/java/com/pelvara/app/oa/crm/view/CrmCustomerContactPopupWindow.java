/*
 * Shows a full-screen popup that offers to create a new contact or link an existing one, and
 * animates its title and two option views in and out. Showing it through showAtLocation runs a
 * staggered entrance. The close view runs the entrance in reverse and then dismisses the popup.
 * Tapping an option bursts it, fades the other views and reports the choice through
 * OnSelectCallback once that animation ends. All three paths walk the shared mViews list, whose
 * order (title, create, link) sets the stagger, and post their delayed steps on one Handler.
 */
package com.pelvara.app.oa.crm.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class CrmCustomerContactPopupWindow extends PopupWindow {
    /**
     * Bound to the looper of the constructing thread, so the popup must be built on a thread with
     * a looper; the staggered animation steps and the delayed dismiss all run there.
     */
    private Handler mHandler = new Handler();
    /**
     * Animated views in entrance order; the close view is not in this list, so it never animates.
     */
    private List<View> mViews = new ArrayList();

    /**
     * Invoked only after the tapped option's animation has finished.
     */
    public interface OnSelectCallback {
        void onCreateContact();

        void onLinkContact();
    }

    public CrmCustomerContactPopupWindow(Context context, OnSelectCallback callback) {
        // Inflated with a null parent, so the root's layout params are ignored and the size set on
        // the popup below applies instead.
        View rootView = LayoutInflater.from(context).inflate(R.layout.popup_add_customer_contact, null);
        View mTitle = rootView.findViewById(R.id.tv_title);
        View mContactNew = rootView.findViewById(R.id.tv_create_contact);
        // Both option views share performClick, which tells them apart by view id when the
        // animation ends.
        mContactNew.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                CrmCustomerContactPopupWindow.this.performClick(v, callback);
            }
        });
        View mContactBind = rootView.findViewById(R.id.tv_link_contact);
        mContactBind.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                CrmCustomerContactPopupWindow.this.performClick(v, callback);
            }
        });
        View close = rootView.findViewById(R.id.tv_close);
        this.mViews.add(mTitle);
        this.mViews.add(mContactNew);
        this.mViews.add(mContactBind);
        close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                CrmCustomerContactPopupWindow.this.closeAnimation();
            }
        });
        setContentView(rootView);
        // -1 is MATCH_PARENT, so the popup fills the parent window in both directions.
        setWidth(-1);
        setHeight(-1);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        showAnimation();
    }

    private void showAnimation() {
        // Each view is hidden at once and revealed by a runnable delayed 50 ms more than the one
        // before: title at 0 ms, create at 50 ms, link at 100 ms.
        int base = 0;
        int size = this.mViews.size();
        for (int i = 0; i < size; i++) {
            final View child = this.mViews.get(i);
            child.setVisibility(View.INVISIBLE);
            this.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ObjectAnimator animator;
                    child.setVisibility(View.VISIBLE);
                    // The title only fades in, while the options slide up from 1000 px below their
                    // place and overshoot slightly, 400 ms each.
                    if (child.getId() == R.id.tv_title) {
                        animator = ObjectAnimator.ofFloat(child, "alpha", 0.0f, 1.0f);
                    } else {
                        animator = ObjectAnimator.ofFloat(child, "translationY", 1000.0f, 0.0f);
                        animator.setInterpolator(new OvershootInterpolator());
                    }
                    animator.setDuration(400L);
                    animator.start();
                }
            }, base);
            base += 50;
        }
    }

    private void closeAnimation() {
        // Exit delays grow by 30 ms in reverse order: link at 0, create at 30 and title at 60 ms,
        // each lasting 100 ms.
        int base = 0;
        int size = this.mViews.size();
        // Views leave in reverse order of their appearance
        for (int i = size - 1; i >= 0; i--) {
            final View child = this.mViews.get(i);
            this.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ObjectAnimator animator;
                    // Forced visible in case the exit starts before the entrance runnable has
                    // revealed the view.
                    child.setVisibility(View.VISIBLE);
                    if (child.getId() == R.id.tv_title) {
                        animator = ObjectAnimator.ofFloat(child, "alpha", 1.0f, 0.0f);
                    } else {
                        animator = ObjectAnimator.ofFloat(child, "translationY", 0.0f, 1600.0f);
                        animator.setInterpolator(new OvershootInterpolator());
                    }
                    animator.setDuration(100L);
                    animator.start();
                }
            }, base);
            base += 30;
        }
        // The dismiss waits size * 30 + 200 ms, 290 ms for three views, which is after the last
        // exit animation ends at 60 + 100 = 160 ms.
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CrmCustomerContactPopupWindow.this.dismiss();
            }
        }, (this.mViews.size() * 30) + 200);
    }

    /**
     * Over 100 ms, every other view shrinks to half size and fades while the tapped view grows to
     * double size and fades.
     */
    private void performClick(final View clickView, final OnSelectCallback callback) {
        for (View view : this.mViews) {
            if (view != clickView) {
                ObjectAnimator outScaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.5f);
                ObjectAnimator outScaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.5f);
                ObjectAnimator outAlpha = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
                AnimatorSet set = new AnimatorSet();
                set.play(outAlpha).with(outScaleX).with(outScaleY);
                set.setDuration(100L);
                set.start();
            }
        }
        ObjectAnimator clickScaleX = ObjectAnimator.ofFloat(clickView, "scaleX", 1.0f, 2.0f);
        ObjectAnimator clickScaleY = ObjectAnimator.ofFloat(clickView, "scaleY", 1.0f, 2.0f);
        ObjectAnimator clickAlpha = ObjectAnimator.ofFloat(clickView, "alpha", 1.0f, 0.0f);
        AnimatorSet set2 = new AnimatorSet();
        set2.play(clickAlpha).with(clickScaleX).with(clickScaleY);
        set2.setDuration(100L);
        set2.start();
        set2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // With a null callback nothing is reported and reset is skipped, so the views stay
                // faded.
                if (callback == null) {
                    return;
                }
                switch (clickView.getId()) {
                    case R.id.tv_create_contact:
                        callback.onCreateContact();
                        break;
                    case R.id.tv_link_contact:
                        callback.onLinkContact();
                        break;
                }
                // Restores the views but leaves the popup showing.
                CrmCustomerContactPopupWindow.this.reset();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Scale and alpha are animated back to 1 while the views are hidden, so the next entrance
     * starts at full size and opacity.
     */
    private void reset() {
        for (View view : this.mViews) {
            view.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f);
            view.setVisibility(View.INVISIBLE);
        }
    }
}
