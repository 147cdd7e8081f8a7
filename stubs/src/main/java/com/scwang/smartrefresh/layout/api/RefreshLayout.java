// Stand-in for SmartRefreshLayout v1's RefreshLayout (com.scwang.smartrefresh.layout, not on Maven Central; only
// the v2 package com.scwang.smart.refresh is): the refresh container as its callers see it.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    /** Turns pull-down refresh on or off. */
    RefreshLayout setEnableRefresh(boolean enabled);

    /** Turns pull-up load-more on or off. */
    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    /** Ends a refresh: the header goes away and a new pull may start one. */
    RefreshLayout finishRefresh();

    /** Ends a load-more: the footer goes away and a new pull may start one. */
    RefreshLayout finishLoadMore();
}
