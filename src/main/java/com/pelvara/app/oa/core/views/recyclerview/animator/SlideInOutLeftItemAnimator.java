package com.pelvara.app.oa.core.views.recyclerview.animator;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Added rows slide in from the left edge; removed rows slide out to the left.
 */
public class SlideInOutLeftItemAnimator extends BaseItemAnimator {

    public SlideInOutLeftItemAnimator(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected void prepareAdd(View view) {
        view.setTranslationX(-width(view));
    }

    @Override
    protected ViewPropertyAnimatorCompat animateRemoveOut(View view) {
        return ViewCompat.animate(view).translationX(-width(view));
    }
}
