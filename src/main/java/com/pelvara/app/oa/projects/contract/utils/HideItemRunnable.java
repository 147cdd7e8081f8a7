/*
 * One step of a staggered hide: it makes view visible, then fades it out over 100 ms if it is the
 * title, or else slides it by offset pixels over 300 ms. Every field must be set before it runs,
 * since run and the slide's end callback read them with no null checks. Only a sliding item whose
 * index is the last position in helper.animViews calls listener.onClose, so a title at that
 * position never calls it.
 */
package com.pelvara.app.oa.projects.contract.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.dialog.OnCreateDialogListener;

class HideItemRunnable implements Runnable {
    CreateContractViewHelper helper;
    int index;
    int offset;
    OnCreateDialogListener listener;
    View view;

    @Override
    public void run() {
        view.setVisibility(View.VISIBLE);
        if (view.getId() == R.id.tv_title) {
            ObjectAnimator oa = ObjectAnimator.ofFloat(view, "alpha", 1, 0f);
            oa.setDuration(100);
            oa.start();
        } else {
            // Moves from 0 to offset, an absolute pixel distance; a positive value moves the view
            // down.
            ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationY", 0, offset);
            oa.setDuration(300);
            oa.setInterpolator(new OvershootInterpolator(0.2f));
            oa.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // the last item finishing its animation closes the dialog
                    if (index == helper.animViews.size() - 1) {
                        listener.onClose();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            oa.start();
        }
    }
}
