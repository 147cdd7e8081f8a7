/*
 * Shows a full-screen popup with a title and two approval-related options, animates them in and
 * out, and reports the chosen option through OnSelectCallback. The views listed in mViews drive
 * every animation: showAtLocation stages them in, the close view runs closeAnimation, and a tapped
 * option runs performClick. closeAnimation sends the views out in reverse order and dismisses the
 * window once they are gone. performClick animates all views and, when the tapped view's animation
 * ends, invokes the matching callback and then reset. A single Handler, created on the
 * constructing thread, runs all delayed steps.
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
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CreateCrmApprovalPopupWindow extends PopupWindow {

    /**
     * Bound to the looper of the constructing thread, so each posted reveal, exit step and the
     * final dismiss run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Views in stagger order, title first. Position i yields a show delay of 50*i ms and a close
     * delay of 30*(size-i-1) ms.
     */
    private List<View> mViews = new ArrayList<>();

    public CreateCrmApprovalPopupWindow(Context context, final OnSelectCallback callback) {
        // No parent is given because the inflated tree becomes the popup's content through
        // setContentView.
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_create_crm_approval, null);
        View titleView = contentView.findViewById(R.id.tv_title);
        View createCrmApprovalView = contentView.findViewById(R.id.tv_create_crm_approval);
        createCrmApprovalView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(final View clickView) {
                performClick(clickView, callback);
            }
        });
        View createContractRefund = contentView.findViewById(R.id.tv_create_contract_refund);
        createContractRefund.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(final View clickView) {
                performClick(clickView, callback);
            }
        });

        // This order decides which view animates first. Only the view whose id is tv_title fades;
        // every other listed view slides.
        mViews.add(titleView);
        mViews.add(createCrmApprovalView);
        mViews.add(createContractRefund);
        contentView.findViewById(R.id.tv_close).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View clickView) {
                closeAnimation();
            }
        });
        setContentView(contentView);
        // Filling the parent window in both directions leaves room for the 500 dp slide to run
        // inside the popup.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // A BitmapDrawable with no bitmap draws nothing, but it gives the popup the background
        // that older platform versions require before they handle outside touches and the back
        // key.
        setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Calls super first so the views are attached when showAnimation hides and animates them.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        showAnimation();
    }

    /**
     * Views are hidden immediately and revealed at 0, 50 and 100 ms for three entries. The title
     * fades in over 400 ms. Each option moves up from 500 dp below with an overshoot, so the final
     * one settles at about 500 ms.
     */
    private void showAnimation() {
        int size = mViews.size();
        for (int i = 0; i < size; i++) {
            final View view = mViews.get(i);
            view.setVisibility(View.INVISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                    if (view.getId() == R.id.tv_title) {
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view,
                                "alpha", 0, 1);
                        objectAnimator.setDuration(400);
                        objectAnimator.start();
                    } else {
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view,
                                "translationY",
                                Utils.dpToPx(500f), 0);
                        objectAnimator.setDuration(400);
                        objectAnimator.setInterpolator(new OvershootInterpolator());
                        objectAnimator.start();
                    }
                }
            }, 50 * i);
        }
    }

    /**
     * Exit delays run backwards. The second option leaves at 0 ms, the first option at 30 ms and
     * the title at 60 ms, each over 100 ms. Dismiss is posted at 3*30+200 = 290 ms, which is after
     * the title finishes at 160 ms.
     */
    private void closeAnimation() {
        int size = mViews.size();
        for (int i = 0; i < size; i++) {
            final View view = mViews.get(i);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Makes the view visible again in case reset hid it earlier, so that its exit
                    // animation shows.
                    view.setVisibility(View.VISIBLE);
                    if (view.getId() == R.id.tv_title) {
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view,
                                "alpha", 1, 0);
                        objectAnimator.setDuration(100);
                        objectAnimator.start();
                    } else {
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view,
                                "translationY", 0,
                                Utils.dpToPx(500f));
                        objectAnimator.setDuration(100);
                        objectAnimator.setInterpolator(new OvershootInterpolator());
                        objectAnimator.start();
                    }
                }
            }, 30 * (size - i - 1));
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, mViews.size() * 30 + 200);
    }

    /**
     * Over 100 ms, every other view shrinks to 0.5 scale and fades while the tapped view grows to
     * 2x and fades. The listener sits only on the tapped view's set, so the selection is reported
     * once.
     */
    private void performClick(final View clickView, final OnSelectCallback callback) {

        // 其他view执行动画
        for (View otherView : mViews) {
            if (otherView != clickView) {
                ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(otherView, "scaleX", 1f, 0.5f);
                ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(otherView, "scaleY", 1f, 0.5f);
                ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(otherView, "alpha", 1f, 0);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(animatorAlpha).with(animatorScaleX)
                        .with(animatorScaleY);
                animatorSet.setDuration(100);
                animatorSet.start();
            }
        }
        // 当前的view执行动画
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(clickView, "scaleX", 1f, 2f);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(clickView, "scaleY", 1f, 2f);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(clickView, "alpha", 1f, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorAlpha).with(animatorScaleX)
                .with(animatorScaleY);
        animatorSet.setDuration(100);
        animatorSet.start();

        // Attached after start, but the set ends on a later frame, so the end event still reaches
        // this listener.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // A null callback returns early and skips reset, leaving the views at their end
                // scale and zero alpha.
                if (callback == null) {
                    return;
                }
                int id = clickView.getId();
                // Dispatches on the tapped view's id. An id matching neither case calls nothing
                // and falls through to reset.
                switch (id) {
                    case R.id.tv_create_crm_approval:
                        callback.onCreateCrmApproval();
                        break;
                    case R.id.tv_create_contract_refund:
                        callback.onCreateContractRefund();
                        break;
                }
                reset();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }

    // 复原
    private void reset() {
        // Hides each view while its scale and alpha animate back to 1 at the default duration, so
        // the next showAnimation begins from the original look.
        for (View view : mViews) {
            view.animate().scaleX(1).scaleY(1).alpha(1);
            view.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Methods are invoked from the tapped option's animation-end listener, before reset runs.
     */
    public interface OnSelectCallback {
        void onCreateCrmApproval();

        void onCreateContractRefund();
    }
}
