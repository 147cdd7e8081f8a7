// Stand-in for SmartRefreshLayout v1's OnRefreshListener (com.scwang.smartrefresh.layout, not on Maven Central).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

    /** The content was pulled down: load it again, then call {@link RefreshLayout#finishRefresh()}. */
    void onRefresh(RefreshLayout refreshLayout);
}
