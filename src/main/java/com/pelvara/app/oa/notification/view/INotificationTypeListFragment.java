/*
 * Callbacks through which a paged notification list asks its host to refresh or fetch the next
 * page for a tab.
 */
package com.pelvara.app.oa.notification.view;

import com.pelvara.app.oa.notification.model.NotificationModule;

public interface INotificationTypeListFragment {
    void onLoading(int lastId, String lastTimeStamp, NotificationModule.NotificationTab type);

    void onRefresh(int lastId, String lastTimeStamp, NotificationModule.NotificationTab type);
}
