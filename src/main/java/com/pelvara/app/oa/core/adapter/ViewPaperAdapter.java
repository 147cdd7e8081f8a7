/*
 * Pager adapter over a fixed list of ready-made views: each page's view is added to the container
 * and returned as its own key, matched back by identity, and removed when the page is destroyed.
 */
package com.pelvara.app.oa.core.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPaperAdapter extends PagerAdapter {

    private List<View> views;

    public ViewPaperAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0== arg1;
    }
}
