package com.pelvara.app.oa.notification.data;

import com.pelvara.app.oa.notification.model.NotificationListData;

/**
 * Source of notification lists and bulk read actions. Results, errors and completion go to the
 * given NotificationRequest listener.
 */
public interface INotificationData
{

    /**
     * 加载消息
     *
     * @param offset
     * @param version
     * @param tabType
     * @param objectType
     * @param reverse    为true时请求未读消息接口
     */
    void loadNotifications(int offset, String version, int tabType,
                           int objectType, boolean reverse,
                           final NotificationRequest<NotificationListData> listener);

    /**
     * 全部标为已读：
     *
     * @param tabType
     * @param objectType
     */
    void markAllRead(int tabType, int objectType,
                     final NotificationRequest<Object> listener);

    /**
     * 清除已读
     *
     * @param tabType
     * @param objectType
     */
    void clearRead(int tabType, int objectType,
                   final NotificationRequest<String> listener);

    /**
     * 取消对应Tag的请求
     */
    void cancelRequests();
}
