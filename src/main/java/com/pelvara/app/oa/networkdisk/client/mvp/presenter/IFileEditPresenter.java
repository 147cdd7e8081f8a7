/*
 * Adds file-edit callbacks for a received URL, an error page and a finished save.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

public interface IFileEditPresenter extends IBasePresenter {
    void onUrlReceived(String url);

    void loadErrorPage(String msg);

    void onSaveSuccess();
}
