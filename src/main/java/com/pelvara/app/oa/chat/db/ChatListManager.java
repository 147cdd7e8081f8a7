package com.pelvara.app.oa.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import bolts.Task;

import com.lanritor.module.event.OnChatlistChanged;
import com.pelvara.app.oa.app.NotificationAction;
import com.pelvara.app.oa.chat.model.ChatData;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.chat.model.SyncDataModel;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.tencent.wcdb.Cursor;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * The chat list (one ChatData row per conversation, table "chat_list" of the chat database), kept in
 * memory and written back to the database. sync() fetches the chats and messages changed on the
 * server since the stored versions; incoming messages go through ensureChat, addUnread, refreshChat,
 * restoreChat, notifyChatListChanged and saveChatAsync.
 */
public class ChatListManager extends ChatDaoManager<ChatData> {

    /** Local broadcast the main tabs listen to for their unread badges. */
    public static final String ACTION_TAB_UNREAD = "com.weibangong.engineering.action.tab.unread.change";
    /** Keys of the sync versions in the chat_version table. */
    public static final String VERSION_CHAT = "chat";
    public static final String VERSION_MESSAGE = "message";

    private static volatile ChatListManager instance = null;

    private final Map<String, ChatData> chats = new LinkedHashMap<>();
    private boolean loaded;
    private volatile String lastError;
    private final List<ChatMessage> pendingNotifications = new ArrayList<>();

    private ChatListManager() {
    }

    public static ChatListManager getInstance() {
        if (instance == null) {
            synchronized (ChatListManager.class) {
                if (instance == null) {
                    instance = new ChatListManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void unInit() {
        // Clearing the instance makes the next getInstance reload the list of the current user.
        instance = null;
    }

    @Override
    public String getTableName() {
        return "chat_list";
    }

    @Override
    public ContentValues getContentValues(ChatData data) {
        return ChatData.change2ContentValues(data);
    }

    @Override
    public ChatData parseCursorToBean(Cursor cursor) {
        return ChatData.builder(cursor);
    }

    /** Loads the stored rows once into memory. */
    private synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }
        loaded = true;
        for (ChatData chat : query(null, null, null, null, null, null, null)) {
            if (chat != null && !TextUtils.isEmpty(chat.targetId)) {
                chats.put(chat.targetId, chat);
            }
        }
    }

    /** The stored chat, or null when there is none. */
    public synchronized ChatData getChat(String chatId) {
        if (chatId == null) {
            return null;
        }
        ensureLoaded();
        return chats.get(chatId);
    }

    /** Puts the chat into the list, replacing the one with the same targetId. Call saveChatAsync to store it. */
    public synchronized void addChat(ChatData chat) {
        if (chat == null || TextUtils.isEmpty(chat.targetId)) {
            return;
        }
        ensureLoaded();
        chats.put(chat.targetId, chat);
    }

    /** Creates an empty normal chat for the id when there is none yet. */
    public synchronized ChatData ensureChat(String chatId) {
        if (TextUtils.isEmpty(chatId)) {
            return null;
        }
        ChatData chat = getChat(chatId);
        if (chat == null) {
            chat = new ChatData();
            chat.targetId = chatId;
            chat.getTargetType();
            chat.status = "0";
            chat.unread = "0";
            chat.createdAt = String.valueOf(System.currentTimeMillis());
            chat.notify = true;
            chats.put(chatId, chat);
        }
        return chat;
    }

    public synchronized void addUnread(String chatId, int count) {
        ChatData chat = ensureChat(chatId);
        if (chat != null) {
            chat.unread = String.valueOf(Math.max(0, StringUtils.toInt(chat.unread) + count));
        }
    }

    /** Marks every message of the chat as read. */
    public synchronized void clearUnread(String chatId) {
        ChatData chat = getChat(chatId);
        if (chat != null) {
            chat.unread = "0";
        }
    }

    /**
     * Takes the newest stored message of the chat as its last message; force replaces the preview
     * even when the message is not newer.
     */
    public void refreshChat(String chatId, boolean force) {
        ChatData chat = getChat(chatId);
        if (chat == null) {
            return;
        }
        ChatMessage latest = ChatMessageManager.getInstance().getLatestByChatId(chatId);
        if (latest != null) {
            synchronized (this) {
                chat.updateLastMsg(latest, Account.getInstance().getUserId(), force);
            }
        }
    }

    /** A hidden chat that gets a new message shows in the list again. */
    public synchronized void restoreChat(String chatId) {
        ChatData chat = getChat(chatId);
        if (chat != null && (TextUtils.isEmpty(chat.status) || chat.isHiddenStatus())) {
            chat.status = "0";
        }
    }

    public void setPinned(Boolean pinned, String chatId) {
        if (pinned == null) {
            return;
        }
        ChatData chat = ensureChat(chatId);
        if (chat != null) {
            synchronized (this) {
                chat.pinned = pinned;
            }
            saveChatAsync(chatId);
            notifyChatListChanged();
        }
    }

    public void setNotify(Boolean notify, String chatId) {
        if (notify == null) {
            return;
        }
        ChatData chat = ensureChat(chatId);
        if (chat != null) {
            synchronized (this) {
                chat.notify = notify;
            }
            saveChatAsync(chatId);
            notifyChatListChanged();
        }
    }

    /** Chats neither hidden nor deleted, newest and pinned first. */
    public synchronized List<ChatData> getVisibleChats() {
        ensureLoaded();
        List<ChatData> list = new ArrayList<>();
        for (ChatData chat : chats.values()) {
            if (!chat.isHiddenStatus() && !chat.isDeletedStatus()) {
                list.add(chat);
            }
        }
        ChatData.sort(list);
        return list;
    }

    /** The targetIds of getVisibleChats(), in the same order (recent chats for forwarding). */
    public List<String> getVisibleChatIds() {
        List<String> ids = new ArrayList<>();
        for (ChatData chat : getVisibleChats()) {
            ids.add(chat.targetId);
        }
        return ids;
    }

    /** Writes the chat row to the database in the background. */
    public void saveChatAsync(final String chatId) {
        final ChatData chat = getChat(chatId);
        if (chat == null) {
            return;
        }
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                replace(chat);
                return null;
            }
        });
    }

    /** Tells the chat screens to reload and the tabs to update their unread badges. */
    public void notifyChatListChanged() {
        EventBus.getDefault().post(OnChatlistChanged.getInstance());
        broadcastUnread();
    }

    /** Sum of the unread counts of the visible chats that are not muted. */
    public int getUnreadCount() {
        int count = 0;
        for (ChatData chat : getVisibleChats()) {
            if (chat.notify) {
                count += Math.max(0, StringUtils.toInt(chat.unread));
            }
        }
        return count;
    }

    /** Sends the unread count of the chat tab ("type" "chat", "unreadcount" int) as a local broadcast. */
    public void broadcastUnread() {
        Context context = App.application;
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_TAB_UNREAD);
        intent.putExtra("type", "chat");
        intent.putExtra("unreadcount", getUnreadCount());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public synchronized void queueMessageNotification(ChatMessage message) {
        if (message != null) {
            pendingNotifications.add(message);
        }
    }

    /** Shows one notification for the newest queued message of each chat. */
    public void flushNotifications() {
        List<ChatMessage> messages;
        synchronized (this) {
            messages = new ArrayList<>(pendingNotifications);
            pendingNotifications.clear();
        }
        Map<String, ChatMessage> newest = new LinkedHashMap<>();
        for (ChatMessage message : messages) {
            newest.put(message.getChatId(), message);
        }
        for (ChatMessage message : newest.values()) {
            try {
                NotificationAction.getInstance().sendMessageNotification(message);
            } catch (Exception e) {
                PelvaraLog.logException(e);
            }
        }
    }

    /** The error of the last sync, null when it succeeded. */
    public String getLastError() {
        return lastError;
    }

    /**
     * Fetches "chats/sync" with the stored chat and message versions, merges the changed chats
     * into the list, stores the changed messages and the new versions. The list screens are told
     * only when the list really changed.
     */
    public void sync() {
        Context context = App.application;
        if (context == null || !Account.getInstance().isLogin()) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("chatVersion", ChatVersionManager.getInstance().getVersion(VERSION_CHAT));
        params.put("messageVersion", ChatVersionManager.getInstance().getVersion(VERSION_MESSAGE));
        PelvaraRestClient.get(context, "chats/sync", params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, final JSONObject data, org.json.JSONArray array, String raw) {
                if (err != null) {
                    lastError = err;
                    return;
                }
                lastError = null;
                Task.callInBackground(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        SyncDataModel model = new SyncDataModel();
                        model.initWithData(data);
                        if (applySync(model)) {
                            notifyChatListChanged();
                        }
                        return null;
                    }
                });
            }
        });
    }

    /** Returns true when the visible list changed. */
    boolean applySync(SyncDataModel model) {
        boolean changed = false;
        if (model.message.changes.size() > 0) {
            List<ChatMessage> saved = ChatMessageManager.getInstance().saveBatch(model.message.changes);
            for (ChatMessage message : saved) {
                ensureChat(message.getChatId());
                refreshChat(message.getChatId(), false);
                changed = true;
            }
        }
        for (ChatData remote : model.chat.changes) {
            if (remote == null || TextUtils.isEmpty(remote.targetId)) {
                continue;
            }
            ChatData local = getChat(remote.targetId);
            if (local == null) {
                if (!remote.updateNotify) {
                    remote.notify = true;
                }
                if (TextUtils.isEmpty(remote.unread)) {
                    remote.unread = "0";
                }
                addChat(remote);
                changed = true;
            } else {
                synchronized (this) {
                    changed |= mergeChat(local, remote);
                }
            }
            replace(getChat(remote.targetId));
        }
        if (!TextUtils.isEmpty(model.chat.version)) {
            ChatVersionManager.getInstance().saveVersion(VERSION_CHAT, model.chat.version);
        }
        if (!TextUtils.isEmpty(model.message.version)) {
            ChatVersionManager.getInstance().saveVersion(VERSION_MESSAGE, model.message.version);
        }
        return changed;
    }

    private static boolean mergeChat(ChatData local, ChatData remote) {
        boolean changed = false;
        if (!TextUtils.isEmpty(remote.fullname) && !remote.fullname.equals(local.fullname)) {
            local.fullname = remote.fullname;
            changed = true;
        }
        if (!TextUtils.isEmpty(remote.avatar) && !remote.avatar.equals(local.avatar)) {
            local.avatar = remote.avatar;
            changed = true;
        }
        if (!TextUtils.isEmpty(remote.targetType) && !remote.targetType.equals(local.targetType)) {
            local.targetType = remote.targetType;
            changed = true;
        }
        if (!TextUtils.isEmpty(remote.status) && !remote.status.equals(local.status)) {
            local.status = remote.status;
            changed = true;
        }
        if (!TextUtils.isEmpty(remote.unread) && !remote.unread.equals(local.unread)) {
            local.unread = remote.unread;
            changed = true;
        }
        if (StringUtils.toLong(remote.createdAt) > StringUtils.toLong(local.createdAt)) {
            local.createdAt = remote.createdAt;
            changed = true;
        }
        if (remote.updatePinned && remote.pinned != local.pinned) {
            local.pinned = remote.pinned;
            changed = true;
        }
        if (remote.updateNotify && remote.notify != local.notify) {
            local.notify = remote.notify;
            changed = true;
        }
        return changed;
    }
}
