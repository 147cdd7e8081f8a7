/*
 * Adds callbacks that switch the disk screen between its normal, choose, action and chat group
 * states, each either as the screen or as its content.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

/**
 * 网盘
 */


public interface INetDiskPresenter extends IBasePresenter {
    void showNormalDisk(boolean head);

    void showNormalDiskContent(boolean head);

    void showChooseDisk();

    void showChooseDiskContent();

    void showActionView();

    void showChatGroupView();
}
