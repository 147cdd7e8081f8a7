/*
 * Builds the "create" chooser panel for the work module and turns a tap on one of its eight
 * entries into a call on an OnCreateDialogListener. createView inflates the layout, hooks each
 * entry to animateOut and registers the title plus all entries in the inherited animViews list.
 * animateOut shrinks and fades every other registered view while the tapped one grows and fades.
 * When the tapped view's 100 ms animation ends, it dispatches by view id and then calls
 * resetViews. The close button bypasses the animation and calls onClose at once.
 */
package com.pelvara.app.oa.work.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.dialog.OnCreateDialogListener;
import com.pelvara.app.oa.projects.contract.utils.CreateContractViewHelper;
import com.pelvara.design.OnSingleClickListener;

/**
 * Only the layout and the id-to-callback mapping are defined here; titleView, animViews and
 * resetViews come from CreateContractViewHelper.
 */
public class CreateWorkViewHelper extends CreateContractViewHelper {
    @Override
    public View createView(Context context, final OnCreateDialogListener listener, final int isAddDiscount) {
        View view = LayoutInflater.from(context).inflate(R.layout.work_select_create_layout, null);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        View tvTask = view.findViewById(R.id.tvTask);
        // Each entry only starts the exit animation; which callback runs is decided later from the
        // view's id in animateOut, so the ids wired here must match the switch cases there.
        tvTask.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                animateOut(v, listener);
            }
        });
        View tvOutSide = view.findViewById(R.id.tvOutSide);
        tvOutSide.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                animateOut(v, listener);
            }
        });
        View tvReport = view.findViewById(R.id.tvReport);
        tvReport.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                animateOut(v, listener);
            }
        });
        View tvApproval = view.findViewById(R.id.tvApproval);
        tvApproval.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                animateOut(v, listener);
            }
        });
        View tvAnnoucement = view.findViewById(R.id.tvAnnoucement);
        tvAnnoucement.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                animateOut(v, listener);
            }
        });
        View tvWorkReport = view.findViewById(R.id.tvWorkReport);
        tvWorkReport.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                animateOut(v, listener);
            }
        });
        View tvSchedule = view.findViewById(R.id.tvSchedule);
        tvSchedule.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                animateOut(v, listener);
            }
        });
        View tvScan = view.findViewById(R.id.tvScan);
        tvScan.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                animateOut(v, listener);
            }
        });
        // The title is registered so it fades with the unchosen entries; tv_close is not
        // registered and stays visible. Views are appended without clearing the list first, so
        // calling createView twice on one helper leaves the earlier views in it.
        animViews.add(titleView);
        animViews.add(tvTask);
        animViews.add(tvOutSide);
        animViews.add(tvReport);
        animViews.add(tvApproval);
        animViews.add(tvAnnoucement);
        animViews.add(tvWorkReport);
        animViews.add(tvSchedule);
        animViews.add(tvScan);
        // Closing skips the animation and the id switch entirely.
        view.findViewById(R.id.tv_close).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                listener.onClose();
            }
        });
        return view;
    }

    /**
     * 创建Dialog的动画效果
     */
    @Override
    public void animateOut(final View clickView, final OnCreateDialogListener listener) {
        // Every registered view except the tapped one shrinks to half size and fades out. Each
        // view gets its own AnimatorSet, and they all run at the same time.
        for (View animView : animViews) {
            if (animView != clickView) {
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(animView, "scaleX", 1F, 0.5F);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(animView, "scaleY", 1F, 0.5F);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(animView, "alpha", 1F, 0F);
                AnimatorSet set = new AnimatorSet();
                set.play(alpha).with(scaleX).with(scaleY);
                set.setDuration(100);
                set.start();
            }
        }
        // The tapped view grows to 1.5 times its size while fading, with the same 100 ms duration,
        // so it finishes together with the others.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(clickView, "scaleX", 1F, 1.5F);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(clickView, "scaleY", 1F, 1.5F);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(clickView, "alpha", 1F, 0F);
        AnimatorSet set = new AnimatorSet();
        set.play(alpha).with(scaleX).with(scaleY);
        set.setDuration(100);
        set.start();
        // Only the tapped view's set carries a listener, so the callback fires once per tap, when
        // that animation ends.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // With a null listener the animations still play, but nothing is dispatched and
                // resetViews is not reached.
                if (listener == null) {
                    return;
                }
                // Tapping tvScan, for example, ends here with onScan(). An id with no case, such
                // as the title's, falls through to default and still reaches resetViews.
                switch (clickView.getId()) {
                    case R.id.tvTask:
                        listener.onCreateTask();
                        break;
                    case R.id.tvOutSide:
                        listener.onCreateOutSide();
                        break;
                    case R.id.tvReport:
                        listener.onCreateReport();
                        break;
                    case R.id.tvApproval:
                        listener.onCreateApproval();
                        break;
                    case R.id.tvAnnoucement:
                        listener.onCreateAnnouncement();
                        break;
                    case R.id.tvWorkReport:
                        listener.onCreateWorkReport();
                        break;
                    case R.id.tvSchedule:
                        listener.onCreateSchedule();
                        break;
                    case R.id.tvScan:
                        listener.onScan();
                        break;
                    default:
                        break;
                }
                // Runs after the callback, so the callback sees the views still faded out.
                resetViews();
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
            }
        });
    }
}
