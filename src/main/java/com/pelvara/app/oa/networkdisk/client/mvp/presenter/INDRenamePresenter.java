/*
 * Adds the callback that the rename model calls once the server returns data.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

/**
 * 重命名
 */


public interface INDRenamePresenter extends IBasePresenter {
    void onRenameSuccess();
}
