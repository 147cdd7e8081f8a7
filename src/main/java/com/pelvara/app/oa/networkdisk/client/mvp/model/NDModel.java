/*
 * Routes a net-disk action code to the matching presenter screen, choosing the content or the
 * outer variant from isContent. On every call with a non-null presenter, it records in shared
 * preferences that the disk center has been loaded.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvara.app.oa.networkdisk.client.mvp.presenter.INetDiskPresenter;

public class NDModel extends BaseModel implements INetDiskModel<INetDiskPresenter> {
    public NDModel(Context context) {
        super(context);
    }

    /**
     * 800 and 803 call the same show methods with false and true; 801 picks the choose-disk views;
     * 804, 806 and 807 show the action view; 802 shows the chat group view.
     */
    public void handleDiskAction(int action, boolean isContent, INetDiskPresenter presenter) {
        if (presenter == null) {
            return;
        }
        if (action == 800) {
            if (isContent) {
                presenter.showNormalDiskContent(false);
            } else {
                presenter.showNormalDisk(false);
            }

        } else if (action == 803) {
            if (isContent) {
                presenter.showNormalDiskContent(true);
            } else {
                presenter.showNormalDisk(true);
            }
        } else if (action == 801) {
            if (isContent) {
                presenter.showChooseDiskContent();
            } else {
                presenter.showChooseDisk();
            }
        } else if (action == 806 ||
                action == 807
                || action == 804) {
            presenter.showActionView();
        } else if (action == 802) {
            presenter.showChatGroupView();
        }
        // The first-load flag in disk_share is cleared on the first pass only; commit writes it
        // synchronously.
        SharedPreferences preferences = context.getSharedPreferences("disk_share", Context.MODE_PRIVATE);
        boolean first = preferences.getBoolean("first_time_load_disk_center", true);
        if (first) {
            preferences.edit().putBoolean("first_time_load_disk_center", false).commit();
        }
    }
}
