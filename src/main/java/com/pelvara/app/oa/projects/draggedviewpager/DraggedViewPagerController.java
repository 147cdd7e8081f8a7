package com.pelvara.app.oa.projects.draggedviewpager;

import android.view.View;

import com.pelvara.app.oa.projects.model.Page;

import java.util.List;

/**
 * Feeds a {@link DraggedViewPager}: the pages (groups of items), the layout each page and each
 * item is inflated from, and the binding of those views. Moves made by dragging are applied to
 * the data lists here.
 */
public abstract class DraggedViewPagerController<G extends Page<C>, C> {
    private List<G> dataList;
    private final int pageLayoutId;
    private final int itemLayoutId;

    public DraggedViewPagerController(List<G> dataList, int pageLayoutId, int itemLayoutId) {
        this.dataList = dataList;
        this.pageLayoutId = pageLayoutId;
        this.itemLayoutId = itemLayoutId;
    }

    public abstract void bindPageView(View pageView, int position);

    public abstract void bindTaskView(View itemView, int groupPosition, int childPosition);

    public List<G> getData() {
        return dataList;
    }

    public void setData(List<G> dataList) {
        this.dataList = dataList;
    }

    public int getPageLayoutId() {
        return pageLayoutId;
    }

    public int getItemLayoutId() {
        return itemLayoutId;
    }

    public int getGroupCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public G getGroupItem(int groupPosition) {
        return dataList.get(groupPosition);
    }

    public int getChildCount(int groupPosition) {
        G group = getGroupItem(groupPosition);
        return group == null || group.getData() == null ? 0 : group.getData().size();
    }

    public C getChildItem(int groupPosition, int childPosition) {
        return getGroupItem(groupPosition).getData().get(childPosition);
    }

    /** Swaps two pages in the data. */
    public void movePage(int from, int to) {
        G page = dataList.remove(from);
        dataList.add(to, page);
    }

    /** Moves one item from a position of one page to a position of another (or the same) page. */
    public void moveItem(int fromPage, int fromPosition, int toPage, int toPosition) {
        C item = getGroupItem(fromPage).getData().remove(fromPosition);
        List<C> target = getGroupItem(toPage).getData();
        target.add(Math.min(toPosition, target.size()), item);
    }
}
