package com.pelvara.app.oa.core.views.recyclerview.animator;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Added rows rise from the bottom of the list while fading in; removed rows sink and fade out.
 */
public class BottomInAnimator extends BaseItemAnimator {

    public BottomInAnimator(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected void prepareAdd(View view) {
        view.setTranslationY(recyclerView.getHeight() > 0 ? recyclerView.getHeight() : height(view));
        view.setAlpha(0);
    }

    @Override
    protected ViewPropertyAnimatorCompat animateRemoveOut(View view) {
        return ViewCompat.animate(view).translationY(height(view)).alpha(0);
    }
}
