/*
 * Rename outcomes: a rejected empty name, or a completed rename.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.view;

public interface IDiskRenameView extends BaseView {
    void onEmptyName();

    void onSuccessRenameFolder();

}
