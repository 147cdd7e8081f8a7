/*
 * Stores small chat settings. Voice tips go to the user-scoped SecurePref store, and draft text
 * per chat goes to a cached multi-process preferences file. Project group ids, emotion first-use
 * flags, notice read flags and notice content each go to their own private preferences file, keyed
 * by the given id. Every write goes through apply, so it returns before the data reaches disk.
 */
package com.pelvara.app.oa.chat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvara.app.oa.chat.model.GroupNotice;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.util.ArrayList;
import java.util.List;

public class ChatPreferences {

    /**
     * Filled lazily by getPreferences, and volatile so that one thread sees an instance another
     * thread stored.
     */
    private static volatile SharedPreferences cachedPrefs;

    /**
     * Writes a "*" after each tip, so ["a", "b"] is saved as "a*b*" and an empty list as an empty
     * string.
     */
    public static void setVoiceTipList(List<String> tips) {
        StringBuilder sb = new StringBuilder();
        for (String tip : tips) {
            sb.append(tip);
            sb.append("*");
        }
        saveVoiceTip(sb.toString());
    }

    public static List<String> getVoiceTipList() {
        String string = loadVoiceTip();
        if (!TextUtils.isEmpty(string)) {
            // Empty pieces are dropped, so "a**b*" reads back as ["a", "b"] and empty tips are not
            // restored.
            String[] split = string.split("\\*");
            List<String> list = new ArrayList<>();
            for (String str : split) {
                if (!TextUtils.isEmpty(str)) {
                    list.add(str);
                }
            }
            return list;
        }
        return new ArrayList<>();
    }

    private static void saveVoiceTip(String voice) {
        SecurePref.getInstance().setUserString("set_voice_tip", voice);
    }

    private static String loadVoiceTip() {
        return SecurePref.getInstance().getUserString("set_voice_tip");
    }

    public static String getChatEditText(String chatId) {
        // The key joins the current user id, the chat id and a suffix, so drafts for the same chat
        // stay separate between accounts. A chat with no saved draft reads as an empty string.
        return getPreferences().getString(Account.getInstance().getUserId() + chatId + "_chat_edit", "");
    }

    private static SharedPreferences getPreferences() {
        if(cachedPrefs == null) {
            cachedPrefs = App.application.getSharedPreferences("chat_preferences", Context.MODE_MULTI_PROCESS);
        }
        return cachedPrefs;
    }

    public static void saveChatEditText(String chatId, String value) {
        getPreferences().edit().putString(Account.getInstance().getUserId() + chatId + "_chat_edit", value).apply();
    }

    public static void saveProjectGroupId(String taskId, long groupId) {
        SharedPreferences sharedPreferences = App.application.getSharedPreferences("project_group_id", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(taskId, groupId);
        edit.apply();
    }

    public static long getProjectGroupId(String projectId) {
        // Returns 0 when no id was saved for this key; saveProjectGroupId writes to the same file
        // and key.
        return App.application.getSharedPreferences("project_group_id", Context.MODE_PRIVATE).getLong(projectId, 0);
    }

    public static void setEmotionFirstUse(int id, boolean used) {
        SharedPreferences sharedPreferences = App.application.getSharedPreferences("action_emotion_first_use", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("" + id, used);
        edit.apply();
    }

    public static boolean isGroupNoticeRead(String targetId) {
        SharedPreferences sharedPreferences = App.application.getSharedPreferences("group_notice_readed", Context.MODE_PRIVATE);
        // A notice counts as unread until setGroupNoticeRead stores true for its target id.
        return sharedPreferences.getBoolean(targetId, false);
    }

    public static void setGroupNoticeRead(String targetId, boolean isRead) {
        SharedPreferences sharedPreferences = App.application.getSharedPreferences("group_notice_readed", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(targetId, isRead);
        edit.apply();
    }

    public static void saveGroupNotice(GroupNotice notice) {
        SharedPreferences sharedPreferences = App.application.getSharedPreferences("group_notice_content", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // The notice is stored as JSON under its target id, so a newer notice for the same target
        // replaces the older one.
        edit.putString("" + notice.getTargetId(), JsonHelp.toJson(notice));
        edit.apply();
    }

    public static GroupNotice getGroupNotice(String targetId) {
        SharedPreferences sharedPreferences = App.application.getSharedPreferences("group_notice_content", Context.MODE_PRIVATE);
        String value = sharedPreferences.getString(targetId, "");
        // A missing entry comes back as the empty default and is reported as null instead of being
        // parsed.
        if ("".equals(value)) {
            return null;
        }
        return JsonHelp.fromJson(value, GroupNotice.class);
    }

}
