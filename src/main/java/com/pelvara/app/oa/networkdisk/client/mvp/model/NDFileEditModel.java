/*
 * Fetches an editing URL for a document from one of two server endpoints and hands it to the
 * presenter. Loading is shown for the whole request. On success the presenter gets onUrlReceived,
 * and on error it gets loadErrorPage with the message. stopLoading is left to onFinish rather than
 * being called in each branch. release makes no request.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.model;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.client.mvp.presenter.IFileEditPresenter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.statistic.PelvaraAgent;

/**
 * 文件编辑model实现类
 */
public class NDFileEditModel extends BaseModel implements IFileEditModel<IFileEditPresenter> {

    public NDFileEditModel(Context context) {
        super(context);
    }

    /**
     * There is no null check on presenter here, so a null presenter throws before any request is
     * made.
     */
    public void loadDocument(String linkedId, final IFileEditPresenter presenter) {
        presenter.startLoading();
        // %1$s inserts linkedId into the path as-is; for example, "abc" gives
        // "yiqixie/document/abc".
        PelvaraRestClient.getRequest(String.format("yiqixie/document/%1$s", linkedId))
                .setTag(context)
                .enqueue(new WbgResponseCallback<WbgResponse<String>>() {
                    @Override
                    public void onSuccess(WbgResponse<String> response) {
                        super.onSuccess(response);
                        // response.data is forwarded without a check.
                        presenter.onUrlReceived(response.data);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        super.onError(code, msg);
                        presenter.loadErrorPage(msg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        presenter.stopLoading();
                    }
                });
    }

    /**
     * Same flow as loadDocument, but keyed by file name instead of a linked id, and a success also
     * records a timed statistics event.
     */
    public void loadShiMoUrl(String fileName, final IFileEditPresenter presenter) {
        presenter.startLoading();
        PelvaraRestClient.getRequest(String.format("shiMo/getUrl/%1$s", fileName))
                .setTag(context)
                .enqueue(new WbgResponseCallback<WbgResponse<String>>() {
                    @Override
                    public void onSuccess(WbgResponse<String> response) {
                        super.onSuccess(response);
                        // The timed event is recorded only on success, before the presenter is
                        // notified.
                        PelvaraAgent.trackTimedEvent("M10609");
                        presenter.onUrlReceived(response.data);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        super.onError(code, msg);
                        presenter.loadErrorPage(msg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        presenter.stopLoading();
                    }
                });
    }

    /**
     * Sends nothing to the server; it reports success to the presenter right away.
     */
    public void release(IFileEditPresenter presenter) {
        presenter.onSaveSuccess();
    }
}
