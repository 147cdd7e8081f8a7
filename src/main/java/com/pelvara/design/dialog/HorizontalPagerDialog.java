/*
 * Dialog that pages through the caller's adapter with a circle indicator and a close icon.
 * setAdapter has to be called before onCreate runs, because the adapter is only attached to the
 * pager there. The dialog cannot be cancelled by the back key or by touches outside it, and the
 * close icon calls dismiss.
 */
package com.pelvara.design.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvara.design.view.pagerview.CirclePagerIndicator;
import com.pelvara.design.view.pagerview.MyViewPager;
import com.pelvara.lib.design.R;

public class HorizontalPagerDialog extends Dialog implements View.OnClickListener {

    private PagerAdapter adapter;
    private ImageView closeIcon;

    public HorizontalPagerDialog(@NonNull Context context) {
        this(context, R.style.Theme_PagerDialog);
    }

    protected HorizontalPagerDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        // Gravity is set in the constructor, before any content is created.
        applyWindowGravity();
    }

    private void applyWindowGravity() {
        Window window = this.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pager's size comes from the screen width alone, centered in the layout: 70% wide and
        // 84% tall, so a width of 1080 px gives 756 by 907.
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        setContentView(R.layout.horizontal_pager_dialog);
        MyViewPager viewPager = (MyViewPager) findViewById(R.id.view_pager);
        CirclePagerIndicator indicator = (CirclePagerIndicator) findViewById(R.id.indicator);

        // The pager and the indicator are given references to each other, one in each direction.
        viewPager.setIndicator(indicator);
        indicator.setViewPager(viewPager);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (width * 0.7), (int) (width * 0.84));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        viewPager.setLayoutParams(params);

        // Without an adapter the pager stays empty and the indicator is given no circle count.
        if (adapter != null) {
            viewPager.setAdapter(adapter);
            indicator.setCircleCount(adapter.getCount());
        }

        closeIcon = (ImageView) findViewById(R.id.close_icon);
        closeIcon.setOnClickListener(this);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setAdapter(@NonNull PagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_icon) {
            dismiss();
        }
    }
}
