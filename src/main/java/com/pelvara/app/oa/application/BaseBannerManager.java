/*
 * Supplies the shared page-dot logic for a ViewPager banner, with hooks that subclasses override
 * for the view, dot spacing, dot images and item count. The constructor calls addBannerView, which
 * must set viewPager and indicatorContainer before setBannerData triggers refreshIndicators. As
 * the pager's page listener, it maps each selected page back into the item range and moves the
 * highlight from the previous dot to the new one.
 */
package com.pelvara.app.oa.application;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.application.view.AutoScrollViewPager;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class BaseBannerManager implements ViewPager.OnPageChangeListener {
    protected AutoScrollViewPager viewPager;
    protected LinearLayout indicatorContainer;
    protected Context context;
    /**
     * Dot indices; lastPosition records which dot to unmark on the next page change.
     */
    private int currentPosition = 0;
    private int lastPosition = 0;
    protected final ViewGroup container;

    public BaseBannerManager(ViewGroup container) {
        this.context = container.getContext();
        this.container = container;
        // Runs before any subclass constructor body, so an override may rely only on this
        // constructor's state and on subclass fields without initializers.
        addBannerView(this.container);
    }

    protected void addBannerView(ViewGroup container) {

    }

    public void setBannerData(List list){
        // The list itself is ignored here; subclasses store it and report its size through
        // getItemCount.
        refreshIndicators();
    }

    /**
     * 底部圈圈处理
     */
    protected void refreshIndicators() {
        // One item or none needs no dots, so the row is hidden instead.
        if (getItemCount() > 1) {
            indicatorContainer.removeAllViews();
            // Detached before rebuilding and re-added afterwards, so repeated data loads keep one
            // registration instead of stacking duplicates.
            viewPager.removeOnPageChangeListener(this);
            indicatorContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < getItemCount(); i++) {
                ImageView indicator = new ImageView(context);
                indicator.setBackgroundResource(getUnselectedIndicatorRes());
                setIndicatorLayoutParams(indicator);
                indicatorContainer.addView(indicator);
            }
            viewPager.addOnPageChangeListener(this);
            // Reset to match the first dot marked below, which the subclass's starting item also
            // selects.
            lastPosition = 0;
            indicatorContainer.getChildAt(0).setBackgroundResource(getSelectedIndicatorRes());
        } else {
            indicatorContainer.setVisibility(View.GONE);
        }
    }

    protected void setIndicatorLayoutParams(ImageView imageView) {
        LinearLayout.LayoutParams indicatorLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorLayoutParams.setMargins(0, 0, Utils.dpToPx(10), 0);
        imageView.setLayoutParams(indicatorLayoutParams);
    }

    protected int getSelectedIndicatorRes() {
        return R.drawable.ic_index_on;
    }

    protected int getUnselectedIndicatorRes() {
        return R.drawable.ic_index_off;
    }

    protected int getItemCount() {
        return 0;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * ViewPager选中对应的页面
     * @param position 位置
     */
    @Override
    public void onPageSelected(int position) {
        // Guards the modulo below against division by zero.
        if (getItemCount() == 0) {
            return;
        }
        // Folds the virtual page into the item range, e.g. page 61 with 3 items selects dot 1.
        currentPosition = position % getItemCount();
        // The null checks cover indices that have no dot, such as when no dots were built for a
        // single item.
        if (indicatorContainer.getChildAt(lastPosition) != null){
            indicatorContainer.getChildAt(lastPosition).setBackgroundResource(getUnselectedIndicatorRes());
        }
        if (indicatorContainer.getChildAt(currentPosition) != null){
            indicatorContainer.getChildAt(currentPosition).setBackgroundResource(getSelectedIndicatorRes());
        }
        lastPosition = currentPosition;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
