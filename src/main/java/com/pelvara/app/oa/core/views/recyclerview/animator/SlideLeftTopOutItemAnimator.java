package com.pelvara.app.oa.core.views.recyclerview.animator;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Removed rows fly out towards the top left while fading (as an app leaves the workbench for the
 * list above it); added rows slide in from the left.
 */
public class SlideLeftTopOutItemAnimator extends BaseItemAnimator {

    public SlideLeftTopOutItemAnimator(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected void prepareAdd(View view) {
        view.setTranslationX(-width(view));
        view.setAlpha(0);
    }

    @Override
    protected ViewPropertyAnimatorCompat animateRemoveOut(View view) {
        return ViewCompat.animate(view).translationX(-width(view)).translationY(-height(view)).alpha(0);
    }
}
