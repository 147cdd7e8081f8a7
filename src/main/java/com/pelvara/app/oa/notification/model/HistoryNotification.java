/*
 * Holds one history page: an integer total and its NotificationData items, serialized by
 * HistoryNotificationTypeAdapter.
 */
package com.pelvara.app.oa.notification.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

@JsonSerializable
public class HistoryNotification implements Serializable
{
    public int total;
    public List<NotificationData> items;
}
