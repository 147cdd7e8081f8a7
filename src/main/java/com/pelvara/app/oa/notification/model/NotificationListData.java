/*
 * Holds one page of notifications: the total as a string and its NotificationData items.
 */
package com.pelvara.app.oa.notification.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

@JsonSerializable
public class NotificationListData implements Serializable
{
    public String total;
    public List<NotificationData> items;
}
