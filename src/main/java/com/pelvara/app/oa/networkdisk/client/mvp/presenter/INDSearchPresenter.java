/*
 * Adds callbacks for one list that mixes folder and file hits, and for a search with no hits.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import java.util.List;

public interface INDSearchPresenter extends IBasePresenter {
    void showSearchResults(List<Object> models);

    void showSearchEmpty(String keyword);
}
