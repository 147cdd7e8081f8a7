package com.pelvara.app.oa.projects.refresh;

/**
 * Callbacks of {@link MaterialRefreshLayout}: a pull down asks for a refresh, a pull up at the end
 * of the content (with load-more on) asks for the next page.
 */
public abstract class MaterialRefreshListener {

    public void onfinish() {
    }

    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }
}
