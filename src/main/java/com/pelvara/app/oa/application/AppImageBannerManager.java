/*
 * Builds an auto-scrolling image carousel with page-dot indicators inside a given container. The
 * base constructor calls addBannerView once, which inflates the banner layout and captures the
 * pager and the dot row. Later, setBannerData detaches and re-attaches that same view, installs a
 * looping BannerAdapter and lets the base class rebuild the dots. It then styles the pager and
 * starts it scrolling. pauseAutoScroll and resumeAutoScroll follow the host screen's pause and
 * resume.
 */
package com.pelvara.app.oa.application;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.application.adapter.BannerAdapter;
import com.pelvara.app.oa.application.view.AutoScrollViewPager;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class AppImageBannerManager extends BaseBannerManager {
    /**
     * Raw list of the current banners; getItemCount reads its size, so it drives both the dot
     * count and the modulo in the base page listener.
     */
    protected List banners;
    protected BannerAdapter bannerAdapter;
    /**
     * Inflated once and reused; these fields have no initializers, so the value assigned while the
     * base constructor runs survives subclass construction.
     */
    protected View bannerView;

    public AppImageBannerManager(ViewGroup container) {
        super(container);
    }

    @Override
    protected void addBannerView(ViewGroup container) {

        // Re-attach path, taken by every setBannerData call with data: the view was removed there,
        // so it gets a full-width, 138 dp tall slot and is added back without inflating again.
        if (bannerView != null) {
            RelativeLayout.LayoutParams headBannerLayoutParams = new RelativeLayout
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(138));
            headBannerLayoutParams.setMargins(0, 0, 0, 0);
            bannerView.setLayoutParams(headBannerLayoutParams);
            container.addView(bannerView);
            return;
        }

        // First call, from the base constructor; inflating with a null parent leaves the view
        // without layout params until the branch above sets them.
        bannerView = LayoutInflater.from(context).inflate(R.layout.layout_application_banner,null);
        viewPager = (AutoScrollViewPager) bannerView.findViewById(R.id.autoScrollViewPager);
        indicatorContainer = (LinearLayout) bannerView.findViewById(R.id.llIndextContainer);

        // Pins the dot row to the bottom centre of the banner, 27 dp above its edge, over the
        // pager.
        RelativeLayout.LayoutParams indicatorLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        indicatorLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        indicatorLayoutParams.setMargins(0, 0, 0, Utils.dpToPx(27));

        indicatorContainer.setLayoutParams(indicatorLayoutParams);

        container.addView(bannerView);
        super.addBannerView(container);
    }

    @Override
    protected void setIndicatorLayoutParams(ImageView imageView) {
        LinearLayout.LayoutParams indicatorLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Spaces dots 5 dp apart instead of the base class's 10 dp.
        indicatorLayoutParams.setMargins(0, 0, Utils.dpToPx(5), 0);
        imageView.setLayoutParams(indicatorLayoutParams);
    }

    @Override
    public void setBannerData(List list) {
        // Detached on every call, so a null or empty list leaves the container with no banner
        // instead of stale pages.
        container.removeView(bannerView);
        banners = list;
        if (CollectionUtils.isNullOrEmptyList(banners)) {
            return;
        }
        addBannerView(container);
        container.setVisibility(View.VISIBLE);
        // A fresh adapter each time with looping on, so the pager sees Integer.MAX_VALUE pages
        // when there are two or more banners.
        bannerAdapter = new BannerAdapter(context, banners).setInfiniteLoop(true);
        viewPager.setAdapter(bannerAdapter);
        viewPager.setOffscreenPageLimit(2);
        // Rebuilds the dots after the adapter is set; the base re-registers itself as the pager's
        // page listener there.
        super.setBannerData(banners);

        //viewpager 相关设置
        RelativeLayout.LayoutParams headBannerLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(138));
        headBannerLayoutParams.setMargins(Utils.dpToPx(15), 0, Utils.dpToPx(15), Utils.dpToPx(12));
        viewPager.setLayoutParams(headBannerLayoutParams);
        viewPager.setPageMargin(Utils.dpToPx(30));
        viewPager.setInterval(4000);
        viewPager.startAutoScroll();
        // Starts deep in the virtual range so the user can swipe backward at once; using a
        // multiple of the size keeps the first banner showing, e.g. 3 banners give item 60 and 60
        // % 3 = 0, matching dot 0 marked by refreshIndicators.
        viewPager.setCurrentItem(banners.size() * 20);
    }

    @Override
    protected int getItemCount() {
        return banners == null ? 0 : banners.size();
    }

    /**
     * banner暂停滑动
     */
    public void pauseAutoScroll() {
        if (viewPager != null) {
            viewPager.stopAutoScroll();
        }
    }

    /**
     * banner开始滚动
     */
    public void resumeAutoScroll() {
        if (viewPager != null) {
            viewPager.startAutoScroll();
        }
    }

}
