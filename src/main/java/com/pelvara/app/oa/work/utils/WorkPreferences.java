/*
 * Static accessors that read and write per-user settings through the SecurePref singleton, each
 * under one fixed key shared by its setter and getter. Getters built on the "OrDefault" calls
 * supply their own fallback when nothing is stored. The others take whatever default SecurePref
 * returns. setDateFlag and isDateToday work as a pair: the first stores today's local midnight
 * under a caller-chosen key, and the second checks whether the stored value is still today's
 * midnight.
 */
package com.pelvara.app.oa.work.utils;

import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.log.PelvaraLog;

import java.util.Calendar;

public class WorkPreferences {

    /**
     * The sequence is stored as an opaque string; nothing here parses or validates it.
     */
    public static void setOfficeAppSequence(String sequence) {
        SecurePref.getInstance().setUserString("office_app_sequence", sequence);
    }

    public static String getOfficeAppSequence() {
        return SecurePref.getInstance().getUserString("office_app_sequence");
    }

    /**
     * 是否同步应用排序
     */
    public static void setSynchronizeAppSequence(boolean value) {
        SecurePref.getInstance().setUserBoolean("synchronize_app_sequence", value);
    }

    /**
     * Read without an explicit default, unlike the tip flags below, which default to true.
     */
    public static boolean isSynchronizeAppSequence() {
        return SecurePref.getInstance().getUserBoolean("synchronize_app_sequence");
    }

    /**
     * Defaults to true, so the tip counts as pending until setAvatarTip(false) has been stored.
     */
    public static boolean isAvatarTip() {
        return SecurePref.getInstance().getUserBooleanOrDefault("set_avatar_tip", true);
    }

    public static void setAvatarTip(boolean value) {
        SecurePref.getInstance().setUserBoolean("set_avatar_tip", value);
    }

    public static boolean isNotificationTip() {
        return SecurePref.getInstance().getUserBooleanOrDefault("set_notification_tip", true);
    }

    public static void setNotificationTip(boolean value) {
        SecurePref.getInstance().setUserBoolean("set_notification_tip", value);
    }

    public static boolean isNewInviteFlag() {
        return SecurePref.getInstance().getUserBooleanOrDefault("newInviteFlag", true);
    }

    public static void setNewInviteFlag(boolean value) {
        SecurePref.getInstance().setUserBoolean("newInviteFlag", value);
    }

    public static boolean isNewActivityFlag() {
        return SecurePref.getInstance().getUserBooleanOrDefault("newActivityFlag", true);
    }

    public static void setNewActivityFlag(boolean value) {
        SecurePref.getInstance().setUserBoolean("newActivityFlag", value);
    }

    public static void setWorkBrenchLogo(String url) {
        SecurePref.getInstance().setUserString("work_brench_logo", url);
    }

    public static String getWorkBrenchLogo() {
        return SecurePref.getInstance().getUserString("work_brench_logo");
    }

    /**
     * 某个新应用的引导
     */
    public static void clearNewAppTip(String id) {
        // The key is built per id: id "42" gives "new_app_42", and a null id gives "new_app_null".
        // Clearing writes false.
        SecurePref.getInstance().setUserBoolean("new_app_" + id, false);
    }

    public static boolean isNewAppTip(String id) {
        // Defaults to true, so every id counts as new until clearNewAppTip has been called for it.
        return SecurePref.getInstance().getUserBooleanOrDefault("new_app_" + id, true);
    }

    public static boolean isDraftTip() {
        // Unlike the other tip flags, this one defaults to false.
        return SecurePref.getInstance().getUserBooleanOrDefault("set_draft_tip", false);
    }

    public static void setDraftTip(boolean value) {
        SecurePref.getInstance().setUserBoolean("set_draft_tip", value);
    }

    public static void setMailUnreadCount(int count) {
        SecurePref.getInstance().setUserInt("mail_unread_count", count);
    }

    public static int getMailUnreadCount() {
        // The unread counts default to 0 when nothing has been saved.
        return SecurePref.getInstance().getUserIntOrDefault("mail_unread_count", 0);
    }

    public static void setLikeUnreadCount(int count) {
        SecurePref.getInstance().setUserInt("like_unread_count", count);
        // Logged only after the value has been written.
        PelvaraLog.debug("like save like count", "count = %d", count);
    }

    public static int getLikeUnreadCount() {
        return SecurePref.getInstance().getUserIntOrDefault("like_unread_count", 0);
    }

    public static void setLikeTime(long value) {
        SecurePref.getInstance().setUserLong("like_time", value);
    }

    public static long getLikeTime() {
        // Defaults to 0L; this class does not define what unit the value is in.
        return SecurePref.getInstance().getUserLongOrDefault("like_time", 0L);
    }

    public static void setQuestionnaireUpdateFlag(boolean value) {
        SecurePref.getInstance().setUserBoolean("questionnaire_update_flag", value);
    }

    public static boolean isQuestionnaireUpdateFlag() {
        return SecurePref.getInstance().getUserBoolean("questionnaire_update_flag");
    }

    public static void setVoiceSwitch(boolean open) {
        SecurePref.getInstance().setUserBoolean("voice_switch", open);
    }

    public static boolean isVoiceSwitch() {
        // The voice, shake, message, notification-detail and reply switches all default to on;
        // only the no-disturb switch below defaults to off.
        return SecurePref.getInstance().getUserBooleanOrDefault("voice_switch", true);
    }

    public static void setShakeSwitch(boolean open) {
        SecurePref.getInstance().setUserBoolean("shake_switch", open);
    }

    public static boolean isShakeSwitch() {
        return SecurePref.getInstance().getUserBooleanOrDefault("shake_switch", true);
    }

    public static void setMessageSwitch(boolean open) {
        SecurePref.getInstance().setUserBoolean("message_switch", open);
    }

    public static boolean isMessageSwitch() {
        return SecurePref.getInstance().getUserBooleanOrDefault("message_switch", true);
    }

    public static void setShowNotificationDetailSwitch(boolean open) {
        SecurePref.getInstance().setUserBoolean("show_notification_detail_switch", open);
    }

    public static boolean isShowNotificationDetailSwitch() {
        return SecurePref.getInstance().getUserBooleanOrDefault("show_notification_detail_switch", true);
    }

    public static void setAcceptReplyNotificationSwitch(boolean open) {
        SecurePref.getInstance().setUserBoolean("accept_reply_notification_switch", open);
    }

    public static boolean isAcceptReplyNotificationSwitch() {
        return SecurePref.getInstance().getUserBooleanOrDefault("accept_reply_notification_switch", true);
    }

    public static void setNoDisturbModelSwitch(boolean open) {
        SecurePref.getInstance().setUserBoolean("no_disturb_model_switch", open);
    }

    public static boolean isNoDisturbModelSwitch() {
        return SecurePref.getInstance().getUserBooleanOrDefault("no_disturb_model_switch", false);
    }

    public static void setNoDisturbStartTime(long time) {
        SecurePref.getInstance().setUserLong("no_disturb_start_time", time);
    }

    public static long getNoDisturbStartTime() {
        // The no-disturb start and end times are read without an explicit default and are stored
        // as the caller passes them.
        return SecurePref.getInstance().getUserLong("no_disturb_start_time");
    }

    public static void setNoDisturbEndTime(long time) {
        SecurePref.getInstance().setUserLong("no_disturb_end_time", time);
    }

    public static long getNoDisturbEndTime() {
        return SecurePref.getInstance().getUserLong("no_disturb_end_time");
    }


    /**
     * When isToday is true, the current time in the default time zone is truncated to midnight and
     * stored under the given key.
     */
    public static void setDateFlag(String key, boolean isToday) {
        SecurePref preferences = SecurePref.getInstance();
        if (!isToday) {
            preferences.setCommonLong(key, 0);
        } else {
            // Calling this at 15:42:10.500, for example, stores the millis for 00:00:00.000 of
            // that same day.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            preferences.setUserLong(key, c.getTimeInMillis());
        }
    }

    /**
     * Recomputes today's midnight in the same way as setDateFlag and requires an exact match. A
     * value saved on the previous day is usually 86,400,000 ms smaller and returns false, and so
     * does any key that was never written.
     */
    public static boolean isDateToday(String key) {
        SecurePref preferences = SecurePref.getInstance();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long today = c.getTimeInMillis();
        long savedDate = preferences.getUserLong(key);
        return today == savedDate;
    }
}
