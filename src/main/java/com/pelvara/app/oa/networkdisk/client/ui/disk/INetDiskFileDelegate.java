/*
 * Actions a disk screen delegates: setting the current folder, the upload menu, the transfer list
 * and folder creation.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk;

import com.pelvara.app.oa.networkdisk.model.FolderModel;

public interface INetDiskFileDelegate {
    void setFolder(FolderModel folder);
    void showUploadMenu();
    void openNetDisk();
    void createFolder();
    void createFolderWithName(String s);
}
