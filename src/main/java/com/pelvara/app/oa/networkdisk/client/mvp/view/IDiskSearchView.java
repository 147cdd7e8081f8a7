/*
 * Search outcomes: a result list, or the keyword that found nothing.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.view;

import java.util.List;

public interface IDiskSearchView extends BaseView {
    void onSearchEmptyData(String keyword);

    void setData(List<Object> list);
}
