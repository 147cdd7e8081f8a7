package com.pelvara.design.widget.photodraweeview;

import android.view.View;

/**
 * Told of a single tap on a {@link PhotoDraweeView}.
 */
public interface OnViewTapListener {
    /**
     * @param view the view tapped
     * @param x    where, from the view's left
     * @param y    where, from the view's top
     */
    void onViewTap(View view, float x, float y);
}
