package com.pelvara.app.oa.approval.view.cascade;

import java.util.List;
import java.util.Map;

/**
 * 级联加载数据
 */

public interface ICascadeFetcher {
    /**
     * 加载下一级级联数据
     *
     * @param parentData    父级数据
     * @param selectedIndex ui加载的页面选中的index
     * @param level         ui加载的页面的层级
     * @param fetcherCallback 加载完成回调
     */
    void fetchElement(CascadeData parentData, final int selectedIndex, final int level, ICascadeFetcherCallback fetcherCallback);

    /**
     * Loads the candidate lists for every level on the path of topData. The result arrives through
     * selectedCallback.
     */
    void fetchSelected(CascadeData topData, ICascadeFetchSelectedCallback selectedCallback);

    interface ICascadeFetcherCallback {
        /**
         * selectedIndex and level should echo the request values. The dialog compares them with
         * its latest request to drop stale replies.
         */
        void onElementFetched(List<CascadeData> items, int selectedIndex, int level, String title);
    }

    interface ICascadeFetchSelectedCallback {
        /**
         * 已选路径上各层级的数据加载完成
         *
         * @param items 各层级的候选数据，以上级id为key，可能为null
         */
        void onSelectedFetched(Map<String, List<CascadeData>> items);
    }
}
