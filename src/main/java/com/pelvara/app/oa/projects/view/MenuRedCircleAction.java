/*
 * Wraps a menu item view holding an icon and a red dot, letting callers show or hide the dot, swap
 * the icon and set a click listener. bindView must come first: until it runs the fields are null
 * and every other method does nothing.
 */
package com.pelvara.app.oa.projects.view;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;

import com.pelvara.app.oa.R;

/**
 * 红圈提示
 */
public class MenuRedCircleAction {
    private View rootView;
    private ImageView redCircleView, iconView;

    public void bindView(View rootView) {
        this.rootView = rootView;
        redCircleView = (ImageView) rootView.findViewById(R.id.iv_red_circle);
        iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
    }

    public void showRedCircle() {
        if (redCircleView != null)
            redCircleView.setVisibility(View.VISIBLE);
    }

    public void hideRedCircle() {
        if (redCircleView != null)
            redCircleView.setVisibility(View.GONE);
    }

    public void setIconResource(@DrawableRes int drawableRes) {
        if (iconView != null)
            iconView.setImageResource(drawableRes);
    }

    public void setItemClickListener(View.OnClickListener onClickListener) {
        if (rootView != null)
            rootView.setOnClickListener(onClickListener);
    }


}
