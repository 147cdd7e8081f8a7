/*
 * Drives the file-edit screen: it checks input, hands the work to the injected NDFileEditModel
 * with itself as the callback target, and passes the model's URL, error and save results to the
 * view. An empty document or URL stops here, is shown as both a toast and an error page, and never
 * reaches the model.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import android.text.TextUtils;

import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.model.NDFileEditModel;
import com.pelvara.app.oa.networkdisk.client.mvp.view.IFileEditView;

public class NDFileEditPresenter extends BasePresenter<IFileEditView> implements IFileEditPresenter {

    private NDFileEditModel model;
    private IFileEditView view;

    /**
     * The model is supplied by the caller, not built here.
     */
    public NDFileEditPresenter(IFileEditView view, NDFileEditModel model) {
        this.view = view;
        this.model = model;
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
    public void showToast(String text) {
        view.showToastMessage(text);
    }

    public void loadFileUrl(String document) {
        if (TextUtils.isEmpty(document)) {
            showToast("参数错误");
            view.loadErrorPage("参数错误");
        } else {
            model.loadDocument(document, this);
        }
    }

    public void saveFile(String url) {
        if (TextUtils.isEmpty(url)) {
            showToast("参数错误");
            view.loadErrorPage("参数错误");
        } else {
            // The URL goes to the model's loadShiMoUrl.
            model.loadShiMoUrl(url, this);
        }
    }

    @Override
    public void onUrlReceived(String url) {
        view.onUrlReceived(url);
    }

    @Override
    public void loadErrorPage(String msg) {
        view.loadErrorPage(msg);
    }

    public void loadEditPage() {
        // Calls the model's release with this presenter.
        model.release(this);
    }

    @Override
    public void onSaveSuccess() {
        // The success text is fixed, and nothing from the model is shown.
        view.showToastMessage("保存成功");
    }

    public void showTitle(String fileName) {
        // Sets the view title directly, without going through the model.
        view.setTitle(fileName);
    }

    @Override
    public void onEmpty() {

    }
}
