package com.pelvara.app.oa.networkdisk.client.mvp.model;

/**
 * 文件编辑model
 */
public interface IFileEditModel<IFileEditPresenter> {

}
