/*
 * Shows a full-screen popup with a title and two action rows, animating them in when shown and out
 * when closed or tapped. The constructor inflates the layout, registers the title and both actions
 * in mViews in that order, and wires the actions to performClick and the close view to
 * closeAnimation. showAtLocation displays the window and then staggers each row's entrance, and
 * closeAnimation reverses the stagger and dismisses after it ends. performClick fades the untapped
 * rows, enlarges the tapped one and fades the whole content. It then restores every view before
 * dismissing and reporting the choice through OnSelectCallback.
 */
package com.pelvara.app.oa.crm.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class OpportunityDetailPopupWindow extends PopupWindow {
    private View mContentView;
    private OnSelectCallback mCallback;
    /**
     * Animated rows in display order. Each row's index sets its start delay, so the title at index
     * 0 enters first and leaves last.
     */
    private List<View> mViews = new ArrayList<>();

    /**
     * Shared by both action rows and routes the tapped view to performClick, which uses the view's
     * id to pick the callback.
     */
    private View.OnClickListener mListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            performClick(v);
        }
    };

    public OpportunityDetailPopupWindow(Context context, OnSelectCallback callback) {
        mContentView = LayoutInflater.from(context).inflate(R.layout.popup_opportunity_detail, null);
        View tvTitle = mContentView.findViewById(R.id.tv_title);
        View tvFollow = mContentView.findViewById(R.id.tv_create_follow);
        View tvContract = mContentView.findViewById(R.id.tv_create_contract);
        mCallback = callback;
        tvFollow.setOnClickListener(mListener);
        tvContract.setOnClickListener(mListener);
        mViews.add(tvTitle);
        mViews.add(tvFollow);
        mViews.add(tvContract);
        mContentView.findViewById(R.id.tv_close).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                closeAnimation();
            }
        });
        setContentView(mContentView);
        // Full-screen width and height make the inflated layout cover the screen, so rows can
        // slide in from 500dp below inside the window.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Runs after super so the views are attached to a showing window when their delayed
        // animations start.
        showAnimation();
    }

    private void showAnimation() {
        int size = mViews.size();
        for (int i = 0; i < size; i++) {
            final View child = mViews.get(i);
            // Hidden at once so no row shows at rest before its delayed animation makes it
            // visible.
            child.setVisibility(View.INVISIBLE);
            // The delay is i * 50 ms: the title starts at 0 ms, the follow row at 50 ms and the
            // contract row at 100 ms, each running for 400 ms. The title fades in, while action
            // rows slide up from 500dp below and overshoot slightly before settling.
            App.runDelayed(new Runnable() {
                @Override
                public void run() {
                    child.setVisibility(View.VISIBLE);
                    if (child.getId() == R.id.tv_title) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(child, "alpha", 0, 1);
                        animator.setDuration(400);
                        animator.start();
                    } else {
                        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(child,
                                "translationY", Utils.dpToPx(500), 0);
                        translationAnimator.setDuration(400);
                        translationAnimator.setInterpolator(new OvershootInterpolator());
                        translationAnimator.start();
                    }
                }
            }, i * 50);
        }
    }

    private void closeAnimation() {
        final int size = mViews.size();
        for (int i = 0; i < size; i++) {
            final View child = mViews.get(i);
            // Reverse stagger of (size - i - 1) * 30 ms: with three rows the contract row leaves
            // at 0 ms, the follow row at 30 ms and the title at 60 ms, each over 100 ms.
            App.runDelayed(new Runnable() {
                @Override
                public void run() {
                    child.setVisibility(View.VISIBLE);
                    if (child.getId() == R.id.tv_title) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(child, "alpha", 1, 0);
                        animator.setDuration(100);
                        animator.start();
                    } else {
                        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(child,
                                "translationY", 0, Utils.dpToPx(500));
                        translationAnimator.setDuration(100);
                        translationAnimator.setInterpolator(new OvershootInterpolator());
                        translationAnimator.start();
                    }
                }
            }, (size - i - 1) * 30);
        }
        // Dismiss delay is 30 * size + 200 ms, which is 290 ms for three rows, later than the last
        // exit animation, which ends at 160 ms.
        App.runDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 30 * 0 + 30 * mViews.size() + 200);
    }

    /**
     * Each untapped row shrinks to half size and fades out over 100 ms. The tapped row doubles in
     * size and fades over 150 ms, and the whole content then fades for another 150 ms.
     */
    private void performClick(View tv) {
        // 未点击的透明度渐变，缩小
        for (View view : mViews) {
            if (view != tv) {
                ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1, 0.5f);
                ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1, 0.5f);
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
                AnimatorSet animSet = new AnimatorSet();
                animSet.play(alphaAnim).with(scaleXAnim).with(scaleYAnim);
                animSet.setDuration(100);
                animSet.start();
            }
        }
        // 点击的放大，透明，弹窗布局透明
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(tv, "scaleX", 1, 2);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(tv, "scaleY", 1, 2);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(tv, "alpha", 1, 0);
        ObjectAnimator contentAnim = ObjectAnimator.ofFloat(mContentView, "alpha", 1, 0);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(alphaAnim).with(scaleXAnim).with(scaleYAnim);
        // contentAnim is chained after scaleYAnim, so the content fade starts only once the tapped
        // row has finished growing; setDuration on the set gives each child 150 ms.
        animSet.play(contentAnim).after(scaleYAnim);
        animSet.setDuration(150);
        animSet.start();
        // Added after start() but still notified, because the end of the set is reported on a
        // later frame.
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Views are restored and the content alpha is reset to 1 so the next showing
                // starts from full-size, opaque rows; the callback then fires only for the two
                // action ids.
                reset();
                dismiss();
                mContentView.setAlpha(1);
                if (mCallback == null) {
                    return;
                }
                switch (tv.getId()) {
                    case R.id.tv_create_follow:
                        mCallback.onCreateFollow();
                        break;
                    case R.id.tv_create_contract:
                        mCallback.onCreateContract();
                        break;
                }
            }
        });
    }

    /**
     * Scale and alpha go back through ViewPropertyAnimator at its default duration, while
     * visibility is set immediately; showAnimation hides the rows again before their next
     * entrance.
     */
    private void reset() {
        for (View view : mViews) {
            view.animate().scaleX(1).scaleY(1).alpha(1);
            view.setVisibility(View.VISIBLE);
        }
    }

    public interface OnSelectCallback {
        void onCreateFollow();

        void onCreateContract();
    }
}
