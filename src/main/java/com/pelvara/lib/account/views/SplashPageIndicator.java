/*
 * Draws one dot per ViewPager page and enlarges the dot of the current page. setViewPager binds a
 * pager that has an adapter, registers this view as its page listener and calls
 * notifyDataSetChanged. That method rebuilds the dots from the adapter count and reapplies the
 * stored selection through setCurrentItem. onPageSelected then keeps the selection in step as the
 * user swipes. notifyDataSetChanged must only be called after a pager is bound.
 */
package com.pelvara.lib.account.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvara.lib.account.R;
import com.pelvara.lib.sdk.utils.Utils;

public class SplashPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private int mSelectedIndex;

    public SplashPageIndicator(Context context) {
        super(context);
    }

    public SplashPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager){
        setGravity(Gravity.CENTER_VERTICAL);
        // Rebinding the same pager does nothing, so this listener is not added twice.
        if (mViewPager == viewPager){
            return;
        }

        if (viewPager.getAdapter() == null){
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged(){
        removeAllViews();
        int count = mViewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());
            // Every dot after the first gets a 10 dp left margin, so gaps sit only between dots.
            // The first uses LinearLayout's default params, which are still
            // LinearLayout.LayoutParams for the cast in setCurrentItem.
            if (i > 0) {
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.leftMargin = Utils.dpToPx(10.0F);
                addView(imageView, lp);
            } else {
                addView(imageView);
            }
        }

        // A selection at or past the new count is moved to the last page. With count 0 this
        // gives -1, which matches no dot.
        if (mSelectedIndex >= count) {
            mSelectedIndex = count - 1;
        }
        setCurrentItem(mSelectedIndex);
        requestLayout();
    }

    public void setCurrentItem(int item){
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }

        mSelectedIndex = item;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // With three pages and item 1, the dots are 8, 16 and 8 dp square. An item outside the
            // range, such as -1, leaves every dot at 8 dp.
            boolean isSelected = (i == item);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            if (isSelected) {
                params.width = Utils.dpToPx(16.0F);
                params.height = Utils.dpToPx(16.0F);
                child.setBackgroundResource(R.drawable.ic_splash_indicator_selected);
            } else {
                params.width = Utils.dpToPx(8.0F);
                params.height = Utils.dpToPx(8.0F);
                child.setBackgroundResource(R.drawable.ic_splash_indicator_normal);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


}
