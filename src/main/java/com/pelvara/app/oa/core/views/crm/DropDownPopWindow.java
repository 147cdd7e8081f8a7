/*
 * Pops up a focusable, wrap-sized window with a transparent background and a custom animation
 * style. Any content view is placed inside one private LinearLayout with an 8 dp right margin, so
 * the margin applies whatever view callers supply.
 */
package com.pelvara.app.oa.core.views.crm;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.Utils;

public class DropDownPopWindow extends PopupWindow {

    private ViewGroup container;

    public DropDownPopWindow(Context context) {
        super(context);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.mystyle);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A single wrapper is created once and reused for every setContentView call.
        container = new LinearLayout(context);
    }


    /**
     * 设置显示内容界面
     */
    @Override
    public void setContentView(View view) {
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) layoutParams).rightMargin = Utils.dpToPx(8.0F);
        // Clearing first means a second call swaps the content instead of stacking two views in
        // the wrapper.
        container.removeAllViews();
        container.addView(view, layoutParams);
        super.setContentView(container);
    }
}
