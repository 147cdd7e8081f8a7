package com.pelvara.app.oa.networkdisk.client.mvp.model;

import com.pelvara.app.oa.networkdisk.client.mvp.presenter.IBasePresenter;

/**
 * 网盘Model
 */

public interface INetDiskModel<T extends IBasePresenter> {


}
