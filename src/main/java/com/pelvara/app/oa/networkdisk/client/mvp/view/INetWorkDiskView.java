/*
 * Mode hooks for the disk screen; the two normal variants also take a doOrNot flag.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.view;

public interface INetWorkDiskView extends BaseView {
    void chatGroupView();
    void chooseDiskView();
    void chooseDiskContentView();
    void normalDiskView(boolean doOrNot);
    void normalDiskContentView(boolean doOrNot);
    void actionView();
}
