/*
 * Keeps a channel's event log as a list of LogModel entries and turns each entry into a Chinese
 * message line. The add methods append entries and, unless told otherwise, show the message as a
 * toast. getLog builds the text from the log type, the current account id and the channel owner
 * id, so the wording depends on who is viewing. Entries start unread until read() marks them all,
 * and LogModel sorts by creation time.
 */
package com.pelvara.app.oa.agora.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;

import java.util.ArrayList;
import java.util.List;

public class LogInfo {

    public static final int TYPE_CREATE = 0;
    public static final int TYPE_JOIN = 1;
    public static final int TYPE_REFUSE = 2;
    public static final int TYPE_LEAVE = 3;
    public static final int TYPE_FINISH = 4;
    public static final int TYPE_KIK_OUT = 5;
    public static final int TYPE_TIME_OUT = 6;
    public static final int TYPE_GUEST_TO_AUDIENCE = 7;
    public static final int TYPE_AUDIENCE_TO_GUEST = 8;
    public static final int TYPE_INVITE = 9;
    public static final int TYPE_REFUSE_HAND = 11;
    public static final int TYPE_ARREARS = 12;
    public static final int TYPE_OWNER_OFFLINE = 13;
    public static final int TYPE_REFRESH = 14;

    public String channelId;
    public String tenantId;
    /**
     * Starts as null. The single-user add needs it set beforehand, while read() and the list add
     * return early when it is null.
     */
    public List<LogModel> logs;

    public void read() {
        if (logs == null) {
            return;
        }
        for (LogModel log : logs) {
            log.isRead = true;
        }
    }

    public void add(long userId, int logType, long createAt) {
        add(userId, logType, createAt, true);
    }

    /**
     * Adds one entry and toasts the same text that getLog(LogModel) renders for it later.
     */
    public void add(long userId, int logType, long createAt, boolean isToast) {
        LogModel log = new LogModel(userId, logType, createAt);
        logs.add(log);
        if (isToast) {
            App.showToast(getLog(log));
        }
    }

    public void add(List<Long> userIdList, int logType, long createAt) {
        add(userIdList, logType, createAt, true);
    }

    /**
     * A null or empty id list, or a null log list, adds nothing and shows no toast.
     */
    public void add(List<Long> userIdList, int logType, long createAt, boolean isToast) {
        if (userIdList == null || userIdList.isEmpty()) {
            return;
        }
        if (logs == null) {
            return;
        }
        List<String> nameList = new ArrayList<>();
        for (long userId : userIdList) {
            logs.add(new LogModel(userId, logType, createAt));
            nameList.add(Contact.fromId(userId).getFullName());
        }
        // Names are joined with a trailing 、 that the substring below removes, so [A, B] builds
        // A、B、 and shows A、B.
        String names = "";
        for (String name : nameList) {
            names += name + "、";
        }
        if (isToast) {
            // Passing userId 0 with the joined names makes getLog use the names as given instead
            // of looking up one contact.
            App.showToast(getLog(logType, 0, names.substring(0, names.length() - 1)));
        }
    }

    public static String getLogWithTime(LogModel log) {
        return DateUtils.formatSmartTime(log.createAt) + " " + getLog(log);
    }

    public static String getLog(LogModel log) {
        return getLog(log.logType, log.userId, null);
    }

    /**
     * A non-empty name is used as is. Otherwise the current user is called 你 and others get their
     * contact's full name. host is 你 when the viewer owns the channel, else 主持人. Types with no
     * branch here, such as TYPE_REFRESH, give an empty string.
     */
    private static String getLog(int logType, long userId, String name) {
        long currentUserId = StringUtils.toLong(Account.getInstance().getUserId());
        if (TextUtils.isEmpty(name)) {
            if (userId == currentUserId) {
                name = "你";
            } else {
                Contact contact = Contact.fromId(userId);
                name = contact.getFullName();
            }
        }
        String host;
        if (currentUserId == ChannelManager.getInstance().getOwnerId()) {
            host = "你";
        } else {
            host = "主持人";
        }
        String text = "";
        if (logType == TYPE_CREATE) {
            text = host + "发起会议";
        } else if (logType == TYPE_JOIN) {
            text = name + "加入会议";
        } else if (logType == TYPE_REFUSE) {
            text = name + "拒绝加入会议";
        } else if (logType == TYPE_LEAVE) {
            text = name + "退出会议";
        } else if (logType == TYPE_FINISH) {
            text = host + "已挂断，当前会议结束";
        } else if (logType == TYPE_OWNER_OFFLINE) {
            text = "主持人" + name + "已离线";
        } else if (logType == TYPE_KIK_OUT) {
            // The removed user sees a first-person message, and everyone else sees who removed
            // whom.
            if (currentUserId == userId) {
                text = "你已被主持人移出会议";
            } else {
                text = host + "将" + name + "移出会议";
            }
        } else if (logType == TYPE_TIME_OUT) {
            text = name + "未接通";
        } else if (logType == TYPE_GUEST_TO_AUDIENCE) {
            text = host + "将" + name + "切换为观众";
        } else if (logType == TYPE_AUDIENCE_TO_GUEST) {
            text = host + "将" + name + "切换为嘉宾";
        } else if (logType == TYPE_ARREARS) {
            text = "您已欠费，自动退出会议";
        } else if (logType == TYPE_INVITE) {
            text = host + "邀请" + name + "加入会议";
        } else if (logType == TYPE_REFUSE_HAND) {
            text = host + "拒绝了" + name + "的举手请求";
        }
        return text;
    }

    public static class LogModel implements Comparable<LogModel> {
        public long createAt;
        public long userId;
        public int logType;
        public boolean isRead;

        public LogModel(long userId, int logType, long createAt) {
            this.createAt = createAt;
            this.userId = userId;
            this.logType = logType;
            this.isRead = false;
        }

        @Override
        public int compareTo(@NonNull LogModel another) {
            // Sorts by createAt in ascending order, so a sorted list puts the oldest entry first.
            return (Long.valueOf(createAt)).compareTo(another.createAt);
        }
    }
}
