/*
 * Calls through which a notification list is given its data and told to show loading, empty, error
 * and load-more states.
 */
package com.pelvara.app.oa.notification.view;

import com.pelvara.app.oa.notification.model.NotificationData;

import java.util.List;

public interface IFragmentView {
    List<NotificationData> getNotifications();

    void showError(String errorType);

    void setNotifications(List<NotificationData> notifications, boolean isRefresh);

    void setLoadMore(boolean isLoadMore);

    void showEmpty();

    void showLoadError(String errorType);

    void showLoading();

    void hideLoading();
}
