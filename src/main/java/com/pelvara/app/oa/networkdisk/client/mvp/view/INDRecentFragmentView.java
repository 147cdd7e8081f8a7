/*
 * Receives the recent-files list; dialogs and toasts come from BaseView.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.view;

import com.pelvara.app.oa.networkdisk.model.RecentFileModel;

import java.util.List;

public interface INDRecentFragmentView extends BaseView {
    void showRecentFiles(List<RecentFileModel> list);
}
