package com.pelvara.app.oa.application.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * PagerAdapter that builds pages through getView and reuses detached page views via a RecycleBin.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
    private final RecycleBin recycleBin;
    private int pendingInvalidations = 0;

    public RecyclingPagerAdapter(){
        this(new RecycleBin());
    }

    RecyclingPagerAdapter(RecycleBin recycleBin) {
        this.recycleBin = recycleBin;
        // getViewTypeCount is called from this constructor, so overrides must not depend on
        // subclass fields, which are not yet set.
        recycleBin.setViewTypeCount(getViewTypeCount());
    }

    /**
     * @return Number of unique types of views <em>that getView()
     *         will return</em>. Each type of view is mapped to recycled views of the same type.
     *         If getView() will only return one type of view then this number should be 1.
     */
    public int getViewTypeCount() {
        return 1;
    }

    /**
     *
     * @return The view type of the item at the given position, passed on to getView().
     * This is useful when you have mixed viewpage layout to represent different types of items.
     */
    public int getItemViewType(int position){
        return 0;
    }

    /**
     * getCount is captured here. The next that many getItemPosition calls report POSITION_NONE, so
     * the ViewPager rebuilds its pages instead of keeping stale ones.
     */
    @Override
    public void notifyDataSetChanged() {
        // 为下次来刷新正确的item 赋值需要刷新的个数
        pendingInvalidations = getCount();
        // 将所有活动的View移动到Scrap
        recycleBin.moveActiveToScrap();

        super.notifyDataSetChanged();
    }

    /**
     * 将指定位置的page View加入container进行显示
     */
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        final int viewType = getItemViewType(position);
        // Pages of the ignored type are always built fresh.
        final View convertView = viewType == AdapterView.ITEM_VIEW_TYPE_IGNORE
                ? null : recycleBin.getScrapView(position, viewType);
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);

        int viewType = getItemViewType(position);
        if(viewType != AdapterView.ITEM_VIEW_TYPE_IGNORE){
            // Stored under its position, so a later instantiateItem at that position can get it
            // back.
            recycleBin.addScrapView(view,position,viewType);
        }
    }

    public abstract View getView(int position, View scrapView, ViewGroup container);


    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // The page object is the view itself.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        if(pendingInvalidations > 0){
            pendingInvalidations --;
            return POSITION_NONE;
        }

        return super.getItemPosition(object);
    }
}
