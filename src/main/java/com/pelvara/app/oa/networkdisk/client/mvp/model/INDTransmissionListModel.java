package com.pelvara.app.oa.networkdisk.client.mvp.model;

/**
 * 传输列表页
 */

public interface INDTransmissionListModel {

}
