/*
 * Holds the disk fragment presenter type and adds nothing to the base callbacks.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

public interface INDFragmentPresenter extends IBasePresenter {
}
