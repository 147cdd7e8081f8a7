/*
 * Dialog and toast hooks that the presenters' loading and toast callbacks forward to.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.view;

public interface BaseView {
    void startDialog();

    void stopDialog();

    void showToastMessage(String message);
}
