/*
 * Stores chat messages in the chat_message table and keeps them in step with what the server
 * pushes and what this device sends. One shared instance keeps lastCreatedAt, the newest createdAt
 * it has seen; it is loaded from the table when the instance is built and raised by saveIfAbsent
 * and saveBatch. saveInTransaction uses it to skip the duplicate lookup for messages newer than
 * anything stored. Pushes enter through onMessageReceived, onRemoteMessage and onMessageError,
 * which write rows, post EventBus events and then update ChatListManager. fetchHistory pulls a
 * page over REST and stores it through saveBatch.
 */
package com.pelvara.app.oa.chat.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import bolts.Task;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.OnMsgArrived;
import com.pelvara.app.oa.app.OnMsgError;
import com.pelvara.app.oa.app.OnSimpleEvent;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.db.BaseDaoSecretManager;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMessageManager extends ChatDaoManager<ChatMessage> {

    @Override
    public ContentValues getContentValues(ChatMessage data) {
        return toContentValues(data);
    }

    @Override
    public ChatMessage parseCursorToBean(Cursor cursor) {
        return fromCursor(cursor);
    }

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile ChatMessageManager instance = null;
    /**
     * Newest createdAt seen, compared in milliseconds against System.currentTimeMillis elsewhere;
     * writes happen under the instance lock and only move it forward.
     */
    private long lastCreatedAt;

    private ChatMessageManager(){
        // The first getInstance call therefore queries the table, returning 0 when it is empty.
        lastCreatedAt = loadLatestCreatedAt();
    }
    public static ChatMessageManager getInstance(){
        if(instance == null){
            synchronized (ChatMessageManager.class){
                if(instance == null){
                    instance = new ChatMessageManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void unInit(){
        // The next getInstance builds a fresh instance, which reloads lastCreatedAt from the
        // table.
        instance = null;
    }

    @Override
    public String getTableName(){
        return "chat_message";
    }

    public ChatMessage fromCursor(Cursor cursor) {
        return ChatMessage.builder(cursor);
    }

    public ContentValues toContentValues(ChatMessage message) {
        return ChatMessage.change2ContentValues(message);
    }

    /**
     * Removes any row whose messageid holds the local uuid, then inserts only if no row holds the
     * server id; returns true only when a row was inserted, and false if anything throws.
     */
    public boolean saveIfAbsent(ChatMessage message){
        boolean saved = false;
        try{
            // 先删除该消息
            deleteByMessageId(message.uuid);
            // 再次判断该消息是否已经存在
            if(!existsMessage(message.id)){
                insert(message);
                saved = true;
            }
            // lastCreatedAt is raised even when the message already existed and nothing was
            // inserted.
            long msgCreatedAt = StringUtils.toLong(message.createdAt);
            synchronized (this){
                if(lastCreatedAt < msgCreatedAt){
                    lastCreatedAt = msgCreatedAt;
                }
            }
        }catch (Exception e){
            PelvaraLog.logException(e);
        }
        return saved;
    }

    public void deleteByMessageId(String uuid){
        delete(" messageid=? ", new String[]{uuid});
    }

    public void deleteByChatId(String chatId){
        delete(" chatid=? ", new String[]{chatId});
    }

    // 批量存储消息, 只要存成功的消息放到newMessages中
    public List<ChatMessage> saveBatch(final List<ChatMessage> messages){
        // Only messages that saveInTransaction actually inserted are returned; revoked messages
        // are stored but never returned.
        final List<ChatMessage> newMessages = new ArrayList<>();
        // The whole batch runs in one transaction, so lastCreatedAt stays fixed while the loop
        // checks for duplicates.
        startTransaction(new BaseDaoSecretManager.Action() {
            @Override
            public void run(SQLiteDatabase db) {
                // The batch's newest createdAt is tracked here and published once after the loop.
                long newestCreatedAt = 0;
                for(ChatMessage message: messages){
                    long msgCreatedAt = StringUtils.toLong(message.createdAt);
                    if(newestCreatedAt < msgCreatedAt){
                        newestCreatedAt = msgCreatedAt;
                    }
                    // A revocation overwrites the stored row through replace and is kept out of
                    // newMessages, so callers don't treat it as a new arrival.
                    if(message.isRevoked()){
                        replace(db, message); // 撤销消息先存储
                        continue;
                    }
                    boolean saved = saveInTransaction(db, message);
                    if(saved){
                        newMessages.add(message);
                    }
                }
                synchronized (ChatMessageManager.this){
                    if(lastCreatedAt < newestCreatedAt){
                        lastCreatedAt = newestCreatedAt;
                    }
                }
            }
        });
        return newMessages;
    }

    private boolean saveInTransaction(SQLiteDatabase db, ChatMessage message){
        boolean saved = false;
        try{
            // Messages sent from this device are always stored: the row under their uuid is
            // replaced by a fresh insert, with no duplicate check.
            if(message.isFromLocal()){ // 消息是从本机发出去的
                // 先根据uuid删除, 再存储
                if(message.uuid != null){
                    delete(db, "messageid=?", new String[]{message.uuid});
                }
                insert(db, message);
                return true;
            }
            // 消息创建时间在已保存的最新消息前面
            long msgCreatedAt = StringUtils.toLong(message.createdAt);
            // Only messages not newer than the newest stored one can be duplicates. With
            // lastCreatedAt 1000, a message at 1001 is looked up, while one at 1002 is inserted
            // without a lookup.
            if(msgCreatedAt <= lastCreatedAt + 1){
                // 先到数据库去查, 判断该消息是否已经存储
                List<ChatMessage> foundList = query(db, null, "messageid=?",
                        new String[]{message.id}, null, null, null, "1");
                if(foundList.size() > 0){
                    return false;
                }
            }
            // 消息不存在则存储
            insert(db, message);
            saved = true;
        }catch (Exception e){
            PelvaraLog.logException(e);
        }
        return saved;
    }

    // 分页获取历史消息
    public List<ChatMessage> loadChatMessages(String chatId, int offset, int size){
        // The query returns the newest first with LIMIT "offset,size". For example, offset 20 and
        // size 20 gives the 21st to 40th newest messages.
        List<ChatMessage> messages = new ArrayList<>();
        List<ChatMessage> chatMessages = query(null, "chatid =?",
                new String[]{chatId}, null, null,
                "createdAt DESC", offset + "," + size);
        for(ChatMessage message: chatMessages){
            if(message != null){
                // Inserting each row at index 0 reverses the page, so the result is oldest-first.
                CollectionUtils.insertNonNull(messages, 0, message);
            }
        }
        return messages;
    }

    /**
     * Returns messages still marked sending (sendStatus 1), oldest first. Any older than five
     * minutes are marked failed (2) in the table and left out. For example, a message created six
     * minutes ago gives 360000 > 300000, so it fails.
     */
    public List<ChatMessage> getSendingMessages(){
        List<ChatMessage> messages = new ArrayList<>();
        try{
            // A null limit means every matching row is returned.
            String limit = null;
            List<ChatMessage> chatMessages = query(null, "sendStatus =?",
                    new String[]{"1"}, null, null,
                    "createdAt ASC", limit);
            for(ChatMessage message: chatMessages){
                long createdAt = StringUtils.toLong(message.createdAt);
                // 发送的消息小于5分钟则继续重发, 否则标发送失败
                if((System.currentTimeMillis() - createdAt) > 5 * 60 * 1000){
                    if(message.sendStatus == 1){
                        message.sendStatus = 2;
                        updateChatMessage(message);
                    }
                    continue;
                }
                CollectionUtils.addNonNull(messages, message);
            }
        }catch (Exception e){
            PelvaraLog.logException(e);
        }
        return messages;
    }

    private long loadLatestCreatedAt(){
        List<ChatMessage> chatMessages = query(null, null,
                null, null, null,
                "createdAt DESC", "1");
        if(chatMessages.size() > 0){
            return StringUtils.toLong(chatMessages.get(0).createdAt);
        }
        return 0;
    }

    // 根据"会话id"获取最新的一条消息
    public ChatMessage getLatestByChatId(String chatId){
        // Returns null when the chat has no stored messages.
        List<ChatMessage> chatMessages = query(null, "chatid =?",
                new String[]{chatId}, null, null,
                "createdAt DESC", "1");
        if(chatMessages.size() > 0){
            return chatMessages.get(0);
        }
        return null;
    }

    // 判断最近的若干条消息中是否@了指定名字或@所有人
    public boolean isMentioned(String chatId, String limit, String name){
        // limit is placed in the SQL LIMIT clause as "0,limit". Errors are logged and the method
        // returns false.
        try{
            List<ChatMessage> messages = query(null, "chatid =?",
                    new String[]{chatId}, null, null,
                    "createdAt DESC", "0," + limit);
            for(ChatMessage message: messages){
                String text = message.chatContent == null ? "" : message.chatContent.text;
                if(!TextUtils.isEmpty(text)){
                    String name1 = "@" + name;
                    // Only the first occurrence is checked, and it must be followed by a space or
                    // the end of the text. With name "Li", "hi @Li there" matches, but "@Lily @Li"
                    // does not, because the first hit is followed by 'l'.
                    int idx = text.indexOf(name1);
                    if(idx != -1 && ((name1.length() + idx) == text.length()
                            || ' ' == text.charAt(idx + name1.length()))){
                        return true;
                    }
                    String name2 = "@所有人";
                    idx = text.indexOf(name2);
                    if(idx != -1 && ((name2.length() + idx) == text.length()
                            || ' ' == text.charAt(idx + name2.length()))){
                        return true;
                    }
                }
            }
        }catch (Exception e){
            PelvaraLog.logException(e);
        }
        return false;
    }

    // 根据本地uuid更新消息
    public void updateChatMessage(ChatMessage chatMessage) {
        // Finds the row whose messageid holds the local uuid and rewrites it. messageid becomes
        // the server id, so later lookups must use that id. The content column holds the whole
        // message as JSON.
        if (chatMessage == null) return;
        ContentValues values = new ContentValues();
        values.put("chatid", chatMessage.targetId);
        values.put("messageid", chatMessage.id);
        values.put("createdAt", chatMessage.createdAt);
        values.put("sendStatus", chatMessage.sendStatus);
        values.put("contentType", chatMessage.contentType);
        values.put("content", Convert.toJson(chatMessage));
        update(values, " messageid =? ", new String[]{chatMessage.uuid});
    }

    /**
     * 更新消息所有字段
     */
    public void updateChatMessageFields(ChatMessage chatMessage){
        // Writes the same columns with the same uuid lookup as updateChatMessage.
        if(chatMessage == null){
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("chatid", chatMessage.targetId);
        cv.put("messageid", chatMessage.id);
        cv.put("createdAt", chatMessage.createdAt);
        cv.put("sendStatus", chatMessage.sendStatus);
        cv.put("contentType", chatMessage.contentType);
        cv.put("content", Convert.toJson(chatMessage));

        update(cv, " messageid =? ",
                new String[]{chatMessage.uuid});
    }

    /**
     * 更新消息
     */
    public void replaceMessage(ChatMessage chatMessage){
        replace(chatMessage);
    }

    /**
     * 根据消息身份ID更新消息
     */
    public void updateMessageById(ChatMessage chatMessage){
        // Matches on the server id, unlike the uuid-based updates above.
        update(chatMessage, " messageid =? ", new String[]{chatMessage.id});
    }

    // 标记消息为已发送状态
    public void markSent(String uuid, String messageID, String createdAt){
        // Sets the server id, sendStatus 0 and the server's createdAt, then writes them to the row
        // still keyed by the local uuid.
        ChatMessage message = getByMessageId(uuid);
        if(message == null){
            return;
        }
        try{
            message.id = messageID;
            message.sendStatus = 0;
            message.createdAt = createdAt;
            // 根据本地uuid标记更新
            update(message, " messageid =? ", new String[]{uuid});
        }catch (Exception e){
            PelvaraLog.logException(e);
            // If the update throws, the local row is deleted rather than left in the sending
            // state.
            deleteByMessageId(uuid);
        }
    }

    // 标记消息发送失败
    public void markSendFailed(String uuid){
        // Sets sendStatus 2 on the row keyed by the uuid; if the update throws, the row is deleted
        // instead.
        ChatMessage message = getByMessageId(uuid);
        if(message == null){
            return;
        }
        try{
            message.sendStatus = 2;
            // 根据本地uuid标记更新发送失败
            update(message, " messageid =? ", new String[]{uuid});
        }catch (Exception e){
            PelvaraLog.logException(e);
            deleteByMessageId(uuid);
        }
    }

    // 更新消息状态
    public void updateMessageStatus(final String messageId, final int status){
        // The read and the update run in one transaction, so the change lands on the row just
        // read. This sets messageStatus, not sendStatus.
        startTransaction(new BaseDaoSecretManager.Action() {
            @Override
            public void run(SQLiteDatabase db) {
                ChatMessage message = queryOne(db, "messageid=?", new String[]{messageId});
                if (message != null) {
                    message.messageStatus = status;

                    update(db, message, " messageid =? ", new String[]{messageId});
                }
            }
        });
    }

    public boolean existsMessage(String id){
        List<ChatMessage> messages = query(null, " messageid =?",
                new String[]{id}, null, null, null, "1");
        return messages.size() > 0;
    }

    /**
     * Matches the messageid column, so it finds a row by either the local uuid or the server id,
     * whichever is stored there.
     */
    public ChatMessage getByMessageId(String uuid){
        return queryOne("messageid=?", new String[]{uuid});
    }

    // 拉取历史消息
    public void fetchHistory(final String targetId, final String endMessageId, final int limit){
        // Returns without posting the finished event, so listeners get no OnSimpleEvent for this
        // call.
        if(targetId == null || endMessageId == null){
            return;
        }
        String url = "chats/" + targetId + "/messages/history";
        PelvaraRestClient.SuccessCallBack successCallBack = new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onObject(String tip, JSONObject response) {
                final JSONArray items = JsonHelp.getJSONArray(response, "items");
                // With an empty items array nothing is saved, and the finished event is posted at
                // once.
                if(items.length() > 0){
                    // Parsing and saving run off the callback thread, and the finished event is
                    // posted only after saveBatch returns.
                    Task.callInBackground(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            List<ChatMessage> messages = new ArrayList<>();
                            for(int i=0; i<items.length(); ++i){
                                JSONObject event = JsonHelp.getJSONObject(items, (i + ""));
                                messages.add(ChatMessage.builder(event));
                            }
                            // 存储批量消息
                            saveBatch(messages);
                            // 消息拉取结束 (once the page is stored)
                            EventBus.getDefault().post(new OnSimpleEvent(1));
                            return null;
                        }
                    });
                    // Returns here so the finished event is not posted a second time below.
                    return;
                }
                // 消息拉取结束
                EventBus.getDefault().post(new OnSimpleEvent(1));
            }
        };

        // A failure posts the same finished event as success, so listeners stop waiting either
        // way.
        PelvaraRestClient.FailCallBack failCallBack = new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context applicationContext, int code, String url, String msg) {
                // 消息拉取结束
                EventBus.getDefault().post(new OnSimpleEvent(1));
            }
        };

        HashMap<String, String> params = new HashMap<>();
        params.put("endMessageId", endMessageId);
        params.put("limit", String.valueOf(limit));
        params.put("op", "get");

        PelvaraRestClient.get(App.application, url, params, successCallBack, failCallBack);
    }

    // 收到消息
    public void onMessageReceived(ChatMessage event){
        // OnMsgArrived is posted only for a newly inserted message, but the chat list is refreshed
        // even for a duplicate.
        if(saveIfAbsent(event)){
            OnMsgArrived arrived = new OnMsgArrived();
            arrived.msg = event;
            EventBus.getDefault().post(arrived);
        }
        String chatId = event.getChatId();
        ChatListManager listManager = ChatListManager.getInstance();
        listManager.ensureChat(chatId);
        // Unread counts rise only for messages from others that are not system-styled;
        // notifications go out only for messages from others.
        if(!event.isFromMe() && !event.isSystemStyle()){
            listManager.addUnread(chatId, 1);
        }
        listManager.refreshChat(chatId, false);
        listManager.restoreChat(chatId);
        listManager.notifyChatListChanged();
        listManager.saveChatAsync(chatId);
        if(!event.isFromMe()){
            listManager.queueMessageNotification(event);
            listManager.flushNotifications();
        }
    }

    // 收到远端消息通知
    public void onRemoteMessage(JSONObject event){
        // A non-empty warn field turns the push into a warning: no message is stored, and the
        // dialog appears only when the pushed deviceId equals this device's id.
        JSONObject messageBody = JsonHelp.getJSONObject(event, "content");
        final String exit = JsonHelp.getString(messageBody, "warn");
        if(!TextUtils.isEmpty(exit)){
            // 警告只在设备id与本机一致时显示
            String myDeviceId = JsonHelp.getString(messageBody, "deviceId");
            String currentDeviceId = SecurePref.getInstance().getDeviceId();
            if(myDeviceId.equals(currentDeviceId)){
                App.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        showWarnDialog(exit);
                    }
                });
            }
            return;
        }
        // This path replaces the stored row and posts OnMsgArrived without a duplicate check. It
        // adds no unread count or notification.
        ChatMessage message = ChatMessage.builder(messageBody);
        // 存在替换, 不存在插入新消息
        getInstance().replaceMessage(message);
        // 通知界面
        OnMsgArrived newMsgEvent = new OnMsgArrived();
        newMsgEvent.msg = message;
        EventBus.getDefault().post(newMsgEvent);
        // 刷新会话列表
        String chatId = message.getChatId();
        ChatListManager listManager = ChatListManager.getInstance();
        listManager.ensureChat(chatId);
        listManager.refreshChat(chatId, false);
        listManager.restoreChat(chatId);
        listManager.notifyChatListChanged();
        listManager.saveChatAsync(chatId);
    }

    // 消息错误处理
    public void onMessageError(JSONObject event){
        // Both fields are read from inside the content object. The row is marked failed before the
        // UI is told.
        String uuid = JsonHelp.getString(event, "content/uuid");
        markSendFailed(uuid);
        // 通知界面
        OnMsgError errorEvent = new OnMsgError();
        errorEvent.uuid = uuid;
        EventBus.getDefault().post(errorEvent);
        // 显示错误提示
        App.showToast(JsonHelp.getString(event, "content/message"));
    }

    // 显示警告对话框
    public void showWarnDialog(String tip){
        // Shows nothing when no activity is current.
        Activity activity = App.getCurrentActivity();
        if(activity == null){
            return;
        }
        new MaterialDialog.Builder(activity)
                .content(tip)
                .positiveText(activity.getString(R.string.confirm))
                .build()
                .show();
    }
}
