/*
 * Editing page callbacks: a URL to load, error text, a title.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.view;

public interface IFileEditView extends BaseView {
    void onUrlReceived(String url);

    void loadErrorPage(String error);

    void setTitle(String title);
}
