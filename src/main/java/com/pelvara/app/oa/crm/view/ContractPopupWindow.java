/*
 * Full-screen popup offering six actions for a contract (plan, record, comment, inform, deal,
 * refund), grouped under three section titles and animated in and out. All nine views are kept in
 * mContentViews in display order. That list drives three staggered animations: the reveal on
 * showAtLocation, the reverse-order hide on the close button, and the pick effect on a tap. A tap
 * enlarges and fades the chosen view while the others shrink. Only when that animation ends is the
 * matching OnSelectCallback method called, after which the views are reset and the popup
 * dismissed.
 */
package com.pelvara.app.oa.crm.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 添加合同PopupWindow
 */
public class ContractPopupWindow extends PopupWindow {
    /**
     * A no-argument Handler binds to the constructing thread's Looper, so the popup must be built
     * on a thread that has one, normally the main thread. Every staggered step is posted through
     * it.
     */
    private Handler mHandler = new Handler();
    private OnSelectCallback mCallback;

    /**
     * Order matters, because each view's index sets its start delay in showAnimation and
     * closeAnimation. The three titles are in this list too, so they animate with the rest even
     * though they have no click handler.
     */
    public List<View> mContentViews = new ArrayList<>();

    public ContractPopupWindow(Context context, OnSelectCallback callback) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_contract_add, null);
        View mMoneyTitle = v.findViewById(R.id.tv_contract_money_title);
        View mCommentTitle = v.findViewById(R.id.tv_contract_comment_title);
        View mApprovalTitle = v.findViewById(R.id.tv_crm_approval_title);
        View mAddPlan = v.findViewById(R.id.tv_add_contract_plan);
        View mAddRecord = v.findViewById(R.id.tv_add_contract_record);
        View mAddComment = v.findViewById(R.id.tv_add_contract_comment);
        View mAddInform = v.findViewById(R.id.tv_add_contract_inform);
        View mAddDeal = v.findViewById(R.id.tv_add_deal);
        View mAddRefund = v.findViewById(R.id.tv_add_refund);
        mContentViews.add(mMoneyTitle);
        mContentViews.add(mAddPlan);
        mContentViews.add(mAddRecord);
        mContentViews.add(mCommentTitle);
        mContentViews.add(mAddComment);
        mContentViews.add(mAddInform);
        mContentViews.add(mApprovalTitle);
        mContentViews.add(mAddDeal);
        mContentViews.add(mAddRefund);
        mCallback = callback;
        // Only the six action views get the shared listener. The titles stay non-clickable.
        mAddPlan.setOnClickListener(mListener);
        mAddRecord.setOnClickListener(mListener);
        mAddComment.setOnClickListener(mListener);
        mAddInform.setOnClickListener(mListener);
        mAddDeal.setOnClickListener(mListener);
        mAddRefund.setOnClickListener(mListener);
        v.findViewById(R.id.tv_close).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                closeAnimation();
            }
        });
        setContentView(v);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }

    private View.OnClickListener mListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            performClick(v, mCallback);
        }
    };

    /**
     * Overridden so that every show through this method replays the entrance animation. The other
     * show methods of PopupWindow do not replay it.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        showAnimation();
    }

    /**
     * Each view is hidden first, then revealed 50 ms after the previous one. With nine views the
     * last one starts at 400 ms and settles about 300 ms later. Titles fade in from alpha 0, while
     * action views slide up from 1000 px below with an overshoot. Because every animator gives
     * explicit start values, any alpha or offset left over from a previous close or pick is
     * overwritten.
     */
    private void showAnimation() {
        int viewsCount = mContentViews.size();
        for (int i = 0; i < viewsCount; i++) {
            final View child = mContentViews.get(i);
            child.setVisibility(View.INVISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.setVisibility(View.VISIBLE);
                    if (child.getId() == R.id.tv_contract_money_title || child.getId() == R.id.tv_contract_comment_title || child.getId() == R.id.tv_crm_approval_title) {
                        ObjectAnimator anim = ObjectAnimator.ofFloat(child, "alpha", 0, 1f);
                        anim.setDuration(300);
                        anim.start();
                    } else {
                        ObjectAnimator anim = ObjectAnimator.ofFloat(child, "translationY", 1000, 0);
                        anim.setDuration(300);
                        anim.setInterpolator(new OvershootInterpolator());
                        anim.start();
                    }
                }
            }, i * 50);
        }
    }

    /**
     * Runs the staggered steps in reverse order, 30 ms apart. With nine views the last view starts
     * at 0 ms and the first at 240 ms. Titles fade out, and action views slide 1500 px down over
     * 100 ms. Dismissal is scheduled at 9 * 30 + 300 = 570 ms, after the final 100 ms animation
     * has ended.
     */
    private void closeAnimation() {
        int viewCount = mContentViews.size();
        for (int i = 0; i < viewCount; i++) {
            final View child = mContentViews.get(i);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.setVisibility(View.VISIBLE);
                    if (child.getId() == R.id.tv_contract_money_title || child.getId() == R.id.tv_contract_comment_title || child.getId() == R.id.tv_crm_approval_title) {
                        ValueAnimator anim = ObjectAnimator.ofFloat(child, "alpha", 1f, 0);
                        anim.setDuration(100);
                        anim.start();
                    } else {
                        ValueAnimator anim = ObjectAnimator.ofFloat(child, "translationY", 0, 1500);
                        anim.setDuration(100);
                        anim.setInterpolator(new OvershootInterpolator());
                        anim.start();
                    }
                }
            }, (viewCount - i - 1) * 30);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, viewCount * 30 + 300);
    }

    /**
     * Every other content view, titles included, shrinks to half size and fades out over 100 ms,
     * while the tapped view grows to double size and fades out.
     */
    private void performClick(final View v, final OnSelectCallback callback) {
        for (View view : mContentViews) {
            if (view == v) continue;
            ObjectAnimator anim_scale_x = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.5f);
            ObjectAnimator anim_scale_y = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.5f);
            ObjectAnimator anim_alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
            AnimatorSet set = new AnimatorSet();
            set.play(anim_alpha).with(anim_scale_x).with(anim_scale_y);
            set.setDuration(100);
            set.start();
        }
        ObjectAnimator anim_scale_x = ObjectAnimator.ofFloat(v, "scaleX", 1f, 2f);
        ObjectAnimator anim_scale_y = ObjectAnimator.ofFloat(v, "scaleY", 1f, 2f);
        ObjectAnimator anim_alpha = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f);
        AnimatorSet set = new AnimatorSet();
        set.play(anim_alpha).with(anim_scale_x).with(anim_scale_y);
        set.setDuration(100);
        set.start();
        // The caller's action is run from onAnimationEnd, so it starts only once the 100 ms pick
        // effect has finished.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // With no callback, nothing further runs here, so reset and dismiss are skipped as
                // well.
                if (callback == null)
                    return;
                int id = v.getId();
                // The six ids match the six views that carry mListener, and performClick is only
                // reached through that listener.
                switch (id) {
                    case R.id.tv_add_contract_plan:
                        callback.onCreateContractPlan();
                        break;
                    case R.id.tv_add_contract_record:
                        callback.onCreateContractRecord();
                        break;
                    case R.id.tv_add_contract_comment:
                        callback.onCreateContractComment();
                        break;
                    case R.id.tv_add_contract_inform:
                        callback.onCreateContractInform();
                        break;
                    case R.id.tv_add_deal:
                        callback.onCreateDeal();
                        break;
                    case R.id.tv_add_refund:
                        callback.onCreateRefund();
                        break;
                }
                // reset restores the views before the short delay from App.runAfterShortDelay, so
                // the popup is already in its start state when it is dismissed.
                reset();
                App.runAfterShortDelay(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void reset() {
        for (View view : mContentViews) {
            // Scale and alpha are animated back to 1 while each view is hidden, so the next
            // showAnimation begins from full size. translationY is left to the entrance animation,
            // which sets its own start value.
            view.animate().scaleX(1f).scaleY(1f).alpha(1f);
            view.setVisibility(View.INVISIBLE);
        }
    }

    public interface OnSelectCallback {
        void onCreateContractPlan();

        void onCreateContractRecord();

        void onCreateContractComment();

        void onCreateContractInform();

        void onCreateDeal();

        void onCreateRefund();
    }
}
