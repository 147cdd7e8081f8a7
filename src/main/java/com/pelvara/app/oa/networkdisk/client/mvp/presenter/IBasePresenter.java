/*
 * Callbacks that the models call on a presenter for loading state, short messages and empty
 * results.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

/**
 * presenter接口
 */


public interface IBasePresenter {

    void startLoading();

    void stopLoading();

    void showToast(String text);

    void onEmpty();
}
