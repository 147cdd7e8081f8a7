// Stand-in for SmartRefreshLayout v1's OnLoadMoreListener (com.scwang.smartrefresh.layout, not on Maven Central).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {

    /** The content was pulled up at its end: load the next page, then call {@link RefreshLayout#finishLoadMore()}. */
    void onLoadMore(RefreshLayout refreshLayout);
}
