/*
 * Holds the notification module's constants: the page size, the tab enum whose int values produce
 * the "me" flag in requests, and int codes for notification types grouped in a source-only
 * annotation. Creating an instance only writes a debug log.
 */
package com.pelvara.app.oa.notification.model;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.lanritor.module.ModuleConstants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 消息模块
 */
public class NotificationModule
{
    public static final int LIMIT = 100;
    /**
     * LIMIT as text, "100", ready for the "limit" query parameter.
     */
    public static final String LIMIT_STR = String.valueOf(LIMIT);

    public enum NotificationTab
    {
        ALL(0),
        ME_RELATED(1);

        private int index;

        NotificationTab(int value)
        {
            this.index = value;
        }

        public int value()
        {
            return index;
        }

        /**
         * Maps 0 to ALL and 1 to ME_RELATED; any other number, such as -1 or 2, falls back to ALL.
         * This overload sits beside the enum's built-in valueOf(String).
         */
        public static NotificationTab valueOf(int value)
        {
            switch (value)
            {
                case 0:
                    return ALL;
                case 1:
                    return ME_RELATED;
                default:
                    return ALL;
            }
        }
    }

    /**
     * The annotation is not kept at runtime; its fields are implicitly public static final
     * constants, used as NotificationType.NOTIFICATION_TYPE_ALL.
     */
    @Retention(RetentionPolicy.SOURCE)
    public static @interface NotificationType
    {
        int NOTIFICATION_TYPE_ALL = -12;
        int NOTIFICATION_TYPE_LIKE = 0;
        int NOTIFICATION_TYPE_OUTDOOR = -2;
        int NOTIFICATION_TYPE_APPROVAL = -3;
        int NOTIFICATION_TYPE_ANNOUNCEMENT = -5;
        int NOTIFICATION_TYPE_PROJECT = -9;
        int NOTIFICATION_TYPE_SCHEDULE = -6;
        int NOTIFICATION_TYPE_TASK = -4;
        int NOTIFICATION_TYPE_HRM = -8;
        int NOTIFICATION_TYPE_CRM = -7;
        int NOTIFICATION_TYPE_REPORT = -1;
        int NOTIFICATION_TYPE_BPM = -13;
        int NOTIFICATION_TYPE_INTELLIGENT_REPORT = -11;
        int NOTIFICATION_TYPE_MEETING = -10;
    }

    public NotificationModule()
    {
        PelvaraLog.debug(getClass(), ModuleConstants.maxIntText);
    }
}
