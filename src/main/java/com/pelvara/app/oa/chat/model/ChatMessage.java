/*
 * Represents one chat message. builder(JSONObject) builds it from a server object; builder(Cursor)
 * restores it from a database row whose content column holds the whole message as JSON written by
 * change2ContentValues. After the fields are set, getContentObj derives chatContent and turns
 * system reminders into text through buildSystemRemindTxt and translateRemindItem. getText gives
 * the one-line preview that ChatData.updateLastMsg stores, and getChatId picks the conversation id
 * the row is filed under.
 */
package com.pelvara.app.oa.chat.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.tencent.wcdb.Cursor;
import com.lanritor.contact.Contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMessage implements Serializable {

    public static final int MSG_SUCCESS = 0;

    /**
     * contentType is compared as a string against these codes. isWeiMiVoice covers both "12" and
     * "14", and isMsgCard also covers "11".
     */
    public static final String CONTENT_TYPE_TEXT = "0",
            CONTENT_TYPE_IMAGE = "1",
            CONTENT_TYPE_AUDIO = "2",
            CONTENT_TYPE_VIDEO = "3",
            CONTENT_TYPE_DOCUMENT = "4",
            CONTENT_TYPE_REVOKED = "5",   //撤销
            CONTENT_TYPE_SYSTEMREMIND = "6",   //系统
            CONTENT_TYPE_MSGCARD = "7",//消息名片
            CONTENT_TYPE_POSITION = "8",//位置信息
            CONTENT_TYPE_JOIN_GROUP_MSG = "9",//推荐群聊
            CONTENT_TYPE_JOIN_GROUP_WEIMI = "10",//申请加入群聊
            CONTENT_TYPE_INTELLIGENT_REPORT = "11",//智能简报
            CONTENT_TYPE_WEIMI_VOICE = "12",//micro_media_message微秘语音输入消息
            CONTENT_TYPE_WEIMI_ONLY_WEB = "15",//micro_media_message * 微秘公司微管家消息只能在pc端显示
            CONTENT_TYPE_ACTION_EMOTION = "13",//行为表情
            CONTENT_TYPE_WEIMI_ONLY_APP = "14",//micro_media_message  * 微秘公司微管家消息只能在移动端显示
            CONTENT_TYPE_URL_CARD = "17",//链接卡片
            CONTENT_TYPE_CARD = "16";//卡片

    private static final long serialVersionUID = 6450174136885965666L;
    public String id;
    public String uuid;
    public String createdAt = "0";
    public String sourceId, sourceType, targetId, targetType, contentType, content;
    public int sendStatus;

    public ChatContent chatContent;
    public int messageStatus;
    public boolean showHistoryTip;
    //是否显示时间
    public boolean showCreateTime;

    /**
     * Compiled on first use by removeHtmlLink and reused afterwards.
     */
    private static Pattern mHtmlAPattern;

    /**
     * System reminders ignore the content argument and render text from the content field; other
     * types are parsed as JSON into ChatContent. Any exception yields an empty ChatContent, so
     * builder(JSONObject) always leaves chatContent non-null.
     */
    private ChatContent getContentObj(String content) {
        try {
            if (isSystemRemind()) {
                ChatContent chatContent = ChatContent.builder(new JSONObject());
                String systemRemindTxt = buildSystemRemindTxt();
                chatContent.text = systemRemindTxt;
                return chatContent;
            } else {
                return Convert.fromJson(content, ChatContent.class);
            }
        } catch (Exception e) {
            PelvaraLog.logException(e);
            return ChatContent.builder(new JSONObject());
        }
    }

    /**
     * Newest first: a larger createdAt sorts earlier, so times 5 and 9 come out 9, 5, and equal
     * times compare as 0.
     */
    public static void sort(List<ChatMessage> items) {
        Collections.sort(items, new Comparator<ChatMessage>() {
            @Override
            public int compare(ChatMessage source, ChatMessage dest) {
                long cTime1 = StringUtils.toLong(source.createdAt);
                long cTime2 = StringUtils.toLong(dest.createdAt);
                if (cTime2 > cTime1) return 1;
                if (cTime2 < cTime1) return -1;
                return 0;
            }
        });
    }

    public static List<ChatMessage> builder(JSONArray array) {
        List<ChatMessage> messageList = new ArrayList<>();
        // A null array gives an empty list, not null.
        if (array == null) return messageList;

        for (int i = 0; i < array.length(); i++) {
            JSONObject itemJo = JsonHelp.getJSONObject(array, "" + i);
            // If an element lookup yields null, builder returns null and that null is added, so
            // the list can hold null entries.
            messageList.add(builder(itemJo));
        }
        return messageList;
    }

    public static ChatMessage builder(JSONObject itemObj) {
        if (itemObj == null) return null;

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.uuid = JSONUtils.getString(itemObj, "uuid");
        chatMessage.createdAt = JSONUtils.getString(itemObj, "createdAt");
        chatMessage.sourceId = JSONUtils.getString(itemObj, "sourceId");
        chatMessage.sourceType = JSONUtils.getString(itemObj, "sourceType");
        chatMessage.targetId = JSONUtils.getString(itemObj, "targetId");
        chatMessage.id = JSONUtils.getString(itemObj, "id");
        chatMessage.targetType = JSONUtils.getString(itemObj, "targetType");
        chatMessage.contentType = JSONUtils.getString(itemObj, "contentType");
        chatMessage.content = JSONUtils.getString(itemObj, "content");
        // Must run after contentType and content are set, since getContentObj checks the type and
        // the reminder text reads content.
        chatMessage.chatContent = chatMessage.getContentObj(chatMessage.content);
        return chatMessage;
    }

    /**
     * Only the content column is read. It holds the message as change2ContentValues serialized it,
     * so the fields come back from that JSON.
     */
    public static ChatMessage builder(Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndex("content"));
        ChatMessage message = Convert.fromJson(json, ChatMessage.class);
        return message;
    }

    public static ContentValues change2ContentValues(ChatMessage message) {
        ContentValues values = new ContentValues();
        // chatid comes from getChatId, so both directions of a one-to-one conversation are stored
        // under one key.
        values.put("chatid", message.getChatId());
        values.put("messageid", message.id);
        values.put("createdAt", message.createdAt);
        values.put("sendStatus", message.sendStatus);
        values.put("contentType", message.contentType);
        values.put("content", Convert.toJson(message));
        return values;
    }

    /**
     * content is a JSON object whose "action" string is the template. Each other key except map,
     * version and type names an id array that replaces the placeholder "{key}", with names looked
     * up in "map". Example: action "{a} added {b}", a holding the current user's id, b ["x","y"]
     * and map {x:"X", y:"Y"} give "你 added X、Y". Empty content or a parse error gives "".
     */
    public String buildSystemRemindTxt() {
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jo = new JSONObject(content);
                JSONObject joMap = JsonHelp.getJSONObject(jo, "map");
                StringBuilder result = new StringBuilder();
                result.append(JsonHelp.getString(jo, "action"));

                Iterator keyIter = jo.keys();
                while (keyIter.hasNext()) {
                    String keyStr = (String) keyIter.next();
                    if (!"map".equals(keyStr) && !"action".equals(keyStr) && !"version".equals(keyStr) && !"type".equals(keyStr)) {
                        //translate 操作
                        translateRemindItem(keyStr, JsonHelp.getJSONArray(jo, keyStr), joMap, result);
                    }
                }
                return result.toString();

            } catch (Exception e) {
                PelvaraLog.logException(e);
            }
        }
        return "";
    }

    /**
     * Only the first occurrence of the placeholder is replaced, and a key with no placeholder in
     * the result is skipped. The current user's id renders as "你" and other ids as their name in
     * map, joined by "、" with no separator after the last.
     */
    private static void translateRemindItem(String tagStr, JSONArray joArray, JSONObject map, StringBuilder result) {

        String tag = "{" + tagStr + "}";

        int index1 = result.indexOf(tag);
        if(index1 < 0) return;

        String meId = Account.getInstance().getUserId();
        {
            // 组合替换字符串
            StringBuilder sb = new StringBuilder();
            for (int n = 0; n < joArray.length(); n++) {
                String itemId = JsonHelp.getString(joArray, "" + n);

                if (meId.equals(itemId)) {
                    sb.append("你");
                } else {
                    String fullName = JsonHelp.getString(map, itemId);
                    sb.append(fullName);
                }

                if (n < joArray.length() - 1) {
                    sb.append("、");
                }
            }
            // 替换
            result.replace(index1, index1+tag.length(), sb.toString());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChatMessage message = (ChatMessage) o;
        if (!TextUtils.equals(id, message.id) || !TextUtils.equals(uuid, message.uuid)) return false;

        return true;
    }

    public boolean isFromMe() {
        return Account.getInstance().isCurrentUserId(this.sourceId);
    }

    /**
     * Judged purely by id length: more than 20 characters counts, so a 21-character id returns
     * true and a null id returns false.
     */
    public boolean isFromLocal() {
        return this.id != null && this.id.length() > 20;
    }

    public boolean isRevoked() {
        return CONTENT_TYPE_REVOKED.equals(this.contentType);
    }

    public boolean isText() {
        return CONTENT_TYPE_TEXT.equals(this.contentType);
    }

    public boolean isImage() {
        return CONTENT_TYPE_IMAGE.equals(this.contentType);
    }

    public boolean isAudio() {
        return CONTENT_TYPE_AUDIO.equals(this.contentType);
    }

    public boolean isVideo() {
        return CONTENT_TYPE_VIDEO.equals(this.contentType);
    }

    public boolean isDocument() {
        return CONTENT_TYPE_DOCUMENT.equals(this.contentType);
    }

    public boolean isSystemRemind() {
        return CONTENT_TYPE_SYSTEMREMIND.equals(this.contentType);
    }

    public boolean isMsgCard() {
        return CONTENT_TYPE_MSGCARD.equals(this.contentType) || isIntelligentReport();
    }

    public boolean isIntelligentReport() {
        return CONTENT_TYPE_INTELLIGENT_REPORT.equals(this.contentType);
    }

    public boolean isPosition() {
        return CONTENT_TYPE_POSITION.equals(this.contentType);
    }

    public boolean isJoinGroupMsg() {
        return CONTENT_TYPE_JOIN_GROUP_MSG.equals(this.contentType);
    }

    public boolean isJoinGroupWeiMi() {
        return CONTENT_TYPE_JOIN_GROUP_WEIMI.equals(this.contentType);
    }

    public boolean isWeiMiVoice() {
        return CONTENT_TYPE_WEIMI_VOICE.equals(this.contentType) || CONTENT_TYPE_WEIMI_ONLY_APP.equals(this.contentType);
    }

    public boolean isWeiMiOnlyWeb() {
        return CONTENT_TYPE_WEIMI_ONLY_WEB.equals(this.contentType);
    }

    public boolean isActionEmotion() {
        return CONTENT_TYPE_ACTION_EMOTION.equals(this.contentType);
    }

    public boolean isCardMessage() {
        return CONTENT_TYPE_CARD.equals(this.contentType);
    }

    public boolean isUrlCardMessage() {
        return CONTENT_TYPE_URL_CARD.equals(this.contentType);
    }

    // 没有icon，消息列表不加用户头像
    public boolean isSystemStyle() {
        if (isSystemRemind()) return true;
        if (isRevoked()) return true;
        return false;
    }

    /**
     * If the current user is the target, the conversation is keyed by the sender, otherwise by the
     * target. A message from A to me files under A, and one from me to B files under B.
     */
    public String getChatId() {
        return Account.getInstance().isCurrentUserId(this.targetId)?
                this.sourceId : this.targetId;
    }

    /**
     * Revoked messages are checked first, so their notice replaces whatever the content held.
     * Type-specific labels come next. Then comes non-empty chatContent.text, which covers plain
     * text and rendered system reminders, and then card titles and card labels chosen by
     * objectType. Anything else gets the unsupported-type notice.
     */
    public String getText() {
        // 撤销消息放在最前
        if (isRevoked()) {
            // 如果我撤回
            if (Account.getInstance().isCurrentUserId(this.sourceId)) {
                return "你撤回了一条消息";
            }
            String name = Contact.fromId(this.sourceId).getFullName();
            return name + "撤回了一条消息";
        }

        if (isPosition()) {
            return "[位置]";
        } else if (isImage()) {
            return "[图片]";
        } else if (isAudio()) {
            return "[语音]";
        } else if (isDocument()) {
            return "[文件] " + getResName();
        } else if (isJoinGroupMsg()) {
            Contact from = Contact.fromId(this.sourceId);
            Contact toContact = Contact.fromId(chatContent.groupId);
            String name2 = "";
            // The "你" prefix appears only when the recommender is the current user; otherwise the
            // text starts directly with 推荐了.
            if (Account.getInstance().isCurrentUserId(from.getSId())) name2 = "你";
            return name2 + "推荐了" + toContact.getFullName();
        } else if (isJoinGroupWeiMi()) {
            Contact toContact = Contact.fromId(chatContent.groupId);
            return chatContent.applicantName + "申请加入" + toContact.getFullName() + "群聊";
        } else if (isUrlCardMessage()) {
            if (chatContent != null && !TextUtils.isEmpty(chatContent.title)) {
                return "[链接]" + chatContent.title;
            } else {
                return "[链接]";
            }
        } else if (isWeiMiVoice()) {
            return removeHtmlLink(this.chatContent.content);
        }

        if (!TextUtils.isEmpty(this.chatContent.text)) {
            return this.chatContent.text; //文本消息、系统消息
        } else if (isSystemRemind()) {
            return this.chatContent.text;
        } else if (isMsgCard()) {
            return this.chatContent.title;//消息卡片走到这里
        } else if (isActionEmotion()) {
            return "[动画表情]";
        } else if (isCardMessage()) {
            if ("101".equals(this.chatContent.objectType)) {
                return "[汇报]";
            } else if ("103".equals(this.chatContent.objectType)) {
                return "[任务]";
            } else if ("107".equals(this.chatContent.objectType)) {
                return "[日程]";
            } else if ("105".equals(this.chatContent.objectType)) {
                return "[分享]";
            } else if ("104".equals(this.chatContent.objectType)) {
                return "[公告]";
            } else if ("110".equals(this.chatContent.objectType)) {
                return "[投票问卷]";
            } else if ("111".equals(this.chatContent.objectType)) {
                return "[考核测试]";
            } else if ("112".equals(this.chatContent.objectType)) {
                return "[外发问卷]";
            } else if ("106".equals(this.chatContent.objectType)) {
                return "[外勤]";
            }
        }
        return "不支持此类型的消息，请更新客户端";
    }

    public String getPoiTitle() {
        if (chatContent != null && !TextUtils.isEmpty(chatContent.title)) {
            return chatContent.title;
        }
        return "";
    }

    public String getResId() {
        if (this.chatContent != null && this.chatContent.id != null) {
            return this.chatContent.id;
        }
        return "";
    }

    public String getResName() {
        if (this.chatContent != null && this.chatContent.name != null) {
            return this.chatContent.name;
        }
        return "";
    }

    /**
     * Replaces each <a href="...">text</a> with its text. Matcher offsets refer to the original
     * string while builder shrinks, so smybol_length counts the characters already removed.
     * Example: in see <a href="u">here</a>! the link spans 4 to 24 and becomes "here", giving "see
     * here!", and any later match shifts left by 16.
     */
    private static String removeHtmlLink(String string) {
        // avoid unnecessary parsing on string without link label,
        // `<a` is mandatory for html link
        if (string.indexOf('<') < 0) {
            return string;
        }
        if (mHtmlAPattern == null) {
            mHtmlAPattern = Pattern.compile("<a href=\"(.+?)\">(.+?)</a>", Pattern.CASE_INSENSITIVE);
        }
        Matcher m = mHtmlAPattern.matcher(string);
        StringBuilder builder = new StringBuilder(string);
        int smybol_length = 0;
        while (m.find()) {
            try {
                String group2 = m.group(2);
                int start = m.start();
                int end = m.end();
                if (group2 != null) {
                    builder.replace(start - smybol_length, end - smybol_length, group2);
                    smybol_length = smybol_length + (end - start - group2.length());
                }
            } catch (Exception e) {
                PelvaraLog.logException(e);
            }
        }
        return builder.toString();
    }

}
