/*
 * Sends a keyword search to NDSearchModel with this presenter as the callback target. Results, the
 * no-match case, loading state and messages are each passed unchanged to IDiskSearchView. The
 * keyword is not checked here, so null or blank values reach the model as given.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.model.NDSearchModel;
import com.pelvara.app.oa.networkdisk.client.mvp.view.IDiskSearchView;

import java.util.List;

public class NDSearchPresenter extends BasePresenter<IDiskSearchView> implements INDSearchPresenter {

    private NDSearchModel model;
    private IDiskSearchView view;

    public NDSearchPresenter(Context context, IDiskSearchView view) {
        this.view = view;
        model = new NDSearchModel(context);
    }

    /**
     * 搜索
     */
    public void search(String keyword, String shardId, int chatType) {
        // Passing this lets the model answer through showSearchResults, showSearchEmpty and the
        // loading and toast callbacks below.
        model.searchKeyword(keyword, shardId, chatType, this);
    }

    @Override
    public void showSearchResults(List<Object> list) {
        view.setData(list);
    }

    @Override
    public void showSearchEmpty(String keyword) {
        view.onSearchEmptyData(keyword);
    }

    @Override
    public void startLoading() {
        view.startDialog();
    }

    @Override
    public void stopLoading() {
        view.stopDialog();
    }

    @Override
    public void showToast(String message) {
        view.showToastMessage(message);
    }

    /**
     * Left empty; the view learns of a search with no matches only through showSearchEmpty, which
     * also carries the keyword.
     */
    @Override
    public void onEmpty() {

    }
}
