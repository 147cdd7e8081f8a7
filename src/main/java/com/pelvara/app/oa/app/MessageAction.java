/*
 * Holds one shared forwarding state and turns it into chat messages that are saved locally and
 * sent over MQTT. A caller fills the public fields (forwardType plus the matching payload field)
 * and opens the contact book with buildISelect; picking one contact calls sendFromContactBook,
 * which maps the contact to a target type and routes on forwardType to a confirm dialog that
 * builds, saves and sends the messages. Local images, audio and files are uploaded first, and the
 * message content is rewritten from the upload result before sending. sendFailMessage resends
 * pending messages on a background thread, and the public builders create messages for callers
 * that set the target themselves.
 */
package com.pelvara.app.oa.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import bolts.Task;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.ChatMessageActivity;
import com.pelvara.app.oa.chat.db.ChatMessageManager;
import com.pelvara.app.oa.chat.model.ChatContent;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.sdk.audio.DownAudioUtil;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.file.model.CommonFileModel;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * 聊天相关操作
 */

public class MessageAction {
    /**
     * Created lazily by getInstance; every static helper reads and writes the state of this one
     * object.
     */
    private static MessageAction messageActionAction = null;
    /**
     * Chooses the branch in sendFromContactBook and sendAction and the follow-up in
     * sendMqttMessageForward: 1, 3, 4 and 8 forward messages, 2 and 9 forward chosen files, 5, 6
     * and 7 go through sendAction. 0 makes sendAction do nothing.
     */
    public int forwardType = 0;
    /**
     * Local paths used when forwardType is 5 (images) or 6 (mixed files).
     */
    public ArrayList<String> pathList;
    /**
     * Single message forwarded when forwardMessages is null or empty, and for forwardType 7.
     */
    public ChatMessage forwardMessage;
    /**
     * Already uploaded file forwarded when forwardType is 2.
     */
    public CommonFileModel forwardFile;
    /**
     * Already uploaded files forwarded as a batch for forwardType 9.
     */
    public List<CommonFileModel> fileList;
    /**
     * Batch of messages; when non-empty it takes precedence over forwardMessage and is cleared
     * after one confirmed forward.
     */
    public List<ChatMessage> forwardMessages;
    /**
     * Applies only to forwardType 1: true opens the chat screen after forwarding, false posts
     * OnMsgChanged instead. It is reset to true after each such forward, so a false value lasts
     * for one forward.
     */
    public boolean openChatmsgPage = true;

    private MessageAction() {
    }

    /**
     * Not synchronized, so the lazy creation relies on being called from one thread at a time.
     */
    public static MessageAction getInstance() {
        if (messageActionAction == null) {
            messageActionAction = new MessageAction();
        }
        return messageActionAction;
    }

    /**
     * 转发逻辑：首先判断是否是消息（1，3，4，8）其次是文件（2，9）最后做默认逻辑
     */
    private static void sendFromContactBook(long sId) {
        // The dialogs that follow are built on whatever activity is in front when the contact is
        // picked.
        Activity activity = App.getCurrentActivity();
        // -1 means no contact yet: the contact book is opened in single-select mode, and its
        // callback calls back into this method with the picked id.
        if (sId == -1) {
            ContactBookActivity.runActivity(activity,
                    ContactBookParam.buildSingleSelectForMsg("选择联系人",
                            buildISelect()));
        } else {
            Contact contact = Contact.fromId(sId);
            // The checks run in order and later ones win. A contact that is both a group and weimi
            // ends up as "7", and a group that is also a depart ends up as "11". Only a contact
            // that matches none of them keeps "2".
            String targetType = "2";
            if (contact.isGroup()) {
                targetType = "1";
            }
            if (contact.isDepart()) {
                targetType = "11";
            }
            //微秘的情况
            if (contact.isWeimi()) {
                targetType = "7";
            }
            // The contact is looked up before this check, so a null activity still costs one
            // lookup and then drops the forward silently.
            if (activity == null) {
                return;
            }
            if (getInstance().forwardType == 1 || getInstance().forwardType == 3 || getInstance().forwardType == 4
                    || getInstance().forwardType == 8) {
                //消息转发采用mqtt转发的形式
                getInstance().forwardMessageAction(activity, contact.getFullName(), contact.getSId(), targetType);
            } else if (getInstance().forwardType == 2 || getInstance().forwardType == 9) {
                //文件转发采用mqtt转发的形式
                getInstance().sendFileAction(activity, contact.getFullName(), contact.getSId(), targetType);
            } else {
                // Covers forwardType 5, 6, 7 and any other value; sendAction itself returns early
                // for 0.
                getInstance().sendAction(activity, contact.getFullName(), contact.getSId(), targetType);
            }
        }
    }

    public static ContactBookParam.ISelect buildISelect() {
        // Only a selection of exactly one contact triggers a forward; empty or multiple selections
        // are ignored. The callback always returns false.
        return new ContactBookParam.ISelect() {
            @Override
            public boolean onSelect(@NonNull List<Long> previousSelect, int action) {
                if (previousSelect.size() == 1) {
                    sendFromContactBook(previousSelect.get(0));
                }
                return false;
            }
        };
    }

    /**
     * Resends one pending message by kind. Text-like kinds, and images or positions that already
     * have a server id, are resent as they are. Images without an id, audio and local documents
     * are uploaded first. A message of any other kind is left untouched.
     */
    private void repeatSendMessage(final ChatMessage msg) {
        if (msg.isActionEmotion() || msg.isText() || msg.isJoinGroupMsg() || msg.isCardMessage() || msg.isUrlCardMessage()) {
            MQTTAction.sendMqttMessage(msg, true);
        } else if (msg.isImage() || msg.isPosition()) {
            if (msg.chatContent != null && !TextUtils.isEmpty(msg.chatContent.id)) {
                MQTTAction.sendMqttMessage(msg, true);
            } else if (msg.chatContent != null) {
                sendImageRepeat(msg.chatContent.localPath, msg);
            }
        } else if (msg.isAudio()) {
            // Audio is always re-uploaded from the cache file found by the message uuid, even if
            // it already has an id.
            sendAudioRepeat(DownAudioUtil.getCachePath(msg.uuid), msg);
        } else if (msg.isDocument()) {
            if (msg.chatContent != null && !TextUtils.isEmpty(msg.chatContent.localPath)) {
                if (msg.chatContent.localPath.startsWith("http://") || msg.chatContent.localPath.startsWith("https://")) {
                    MQTTAction.sendMqttMessage(msg, true);
                } else {
                    UploadMangerUtils.UploadQueue.createForPath(msg.chatContent.localPath)
                            .setSuccessAction(new UploadMangerUtils.SuccessAction() {
                                @Override
                                public void onSuccess(String s, CommonFileModel fileModel) {
                                    msg.chatContent.url = fileModel.url;
                                    msg.chatContent.id = fileModel.id;
                                    msg.chatContent.length = fileModel.length;
                                    msg.content = Convert.toJson(msg.chatContent);
                                    MQTTAction.sendMqttMessage(msg, false);
                                    ChatMessageManager.getInstance().updateChatMessageFields(msg);
                                }
                            }).start();
                }
            } else if (msg.chatContent != null && !TextUtils.isEmpty(msg.chatContent.url) && (msg.chatContent.url.startsWith("http://") || msg.chatContent.url.startsWith("https://"))) {
                MQTTAction.sendMqttMessage(msg, true);
            }
        }
    }

    /**
     * Builds a contentType "4" message from a file that already has a server id and url, so it is
     * saved and sent at once with no upload.
     */
    private void sendChoiceFile(CommonFileModel file, String targetId, String targetType) {
        ChatContent chatContent = new ChatContent();
        chatContent.name = file.name;
        chatContent.length = file.length;
        chatContent.id = file.id;
        chatContent.url = file.url;
        chatContent.editable = file.editable;

        final ChatMessage msg = new ChatMessage();
        // The uuid doubles as the id, which keeps saveIfAbsent from seeing two forwards of the
        // same file as duplicates.
        msg.createdAt = System.currentTimeMillis() + "";
        msg.uuid = UUID.randomUUID().toString();
        msg.id = msg.uuid;
        msg.sourceId = Account.getInstance().getUserId();
        msg.targetId = targetId;
        msg.targetType = targetType;
        msg.contentType = "4";
        msg.content = Convert.toJson(chatContent);
        msg.sendStatus = 1;
        msg.chatContent = chatContent;
        ChatMessageManager.getInstance().saveIfAbsent(msg);
        MQTTAction.sendMqttMessage(msg, true);
        App.showToast(R.string.forward_message_tip);
    }

    /**
     * Same message layout as sendChoiceFile, once per file, with a single toast after the loop. An
     * empty list sends nothing but still shows the toast, and a null list throws.
     */
    private void sendChoiceFiles(List<CommonFileModel> arrMsg, String targetId, String targetType) {
        for (CommonFileModel file : arrMsg) {
            ChatContent chatContent = new ChatContent();
            chatContent.name = file.name;
            chatContent.length = file.length;
            chatContent.id = file.id;
            chatContent.url = file.url;
            chatContent.editable = file.editable;

            final ChatMessage msg = new ChatMessage();
            msg.createdAt = System.currentTimeMillis() + "";
            msg.uuid = UUID.randomUUID().toString();
            msg.id = msg.uuid;
            msg.sourceId = Account.getInstance().getUserId();
            msg.targetId = targetId;
            msg.targetType = targetType;
            msg.contentType = "4";
            msg.content = Convert.toJson(chatContent);
            msg.sendStatus = 1;
            msg.chatContent = chatContent;
            ChatMessageManager.getInstance().saveIfAbsent(msg);
            MQTTAction.sendMqttMessage(msg, true);
        }
        App.showToast(R.string.forward_message_tip);
    }

    /**
     * Sends a copy of msgForward from the current user to the new target, with a fresh uuid, id
     * and timestamp and the original content string. What happens afterwards depends on
     * forwardType: 1 opens the chat or posts OnMsgChanged, 4 and 8 post OnMsgChanged, and any
     * other value, such as 3 from sendMsgForwardTo, does nothing more.
     */
    private void sendMqttMessageForward(final Activity activity,
                                       ChatMessage msgForward,
                                       final String targetId,
                                       final String targetType) {
        final ChatMessage msg = new ChatMessage();
        msg.uuid = UUID.randomUUID().toString();
        msg.id = msg.uuid;
        msg.createdAt = System.currentTimeMillis() + "";
        msg.sourceId = Account.getInstance().getUserId();
        msg.targetId = targetId;
        msg.targetType = targetType;
        msg.sourceType = msgForward.sourceType;
        msg.contentType = msgForward.contentType;
        msg.content = msgForward.content;
        //重点是这个东西的保存，将以前的对象直接引用到新消息中。
        msg.chatContent = msgForward.chatContent;
        msg.sendStatus = 1;
        ChatMessageManager.getInstance().saveIfAbsent(msg);
        MQTTAction.sendMqttMessage(msg, true);
        App.showToast(R.string.forward_message_tip);
        if (forwardType == 1) {
            if (openChatmsgPage) {
                // CLEAR_TOP brings an existing ChatMessageActivity forward and drops the screens
                // above it, such as the contact picker, instead of stacking a second chat screen.
                Intent intent = new Intent(activity, ChatMessageActivity.class);
                intent.putExtra("targetId", targetId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            } else {
                EventBus.getDefault().post(OnMsgChanged.getInst());
            }
            openChatmsgPage = true;
        } else if (forwardType == 4 || forwardType == 8) {
            EventBus.getDefault().post(OnMsgChanged.getInst());
        }
    }

    /**
     * Batch version of the method above. Each message gets its own uuid and timestamp and shares
     * its chatContent with the original. The toast and the follow-up by forwardType run once for
     * the whole batch.
     */
    private void sendMqttMessageForward(final Activity activity,
                                       List<ChatMessage> listMsgForward,
                                       final String targetId,
                                       final String targetType) {
        for (ChatMessage msgForward : listMsgForward) {
            final ChatMessage msg = new ChatMessage();
            msg.uuid = UUID.randomUUID().toString();
            msg.id = msg.uuid;
            msg.createdAt = System.currentTimeMillis() + "";
            msg.sourceId = Account.getInstance().getUserId();
            msg.targetId = targetId;
            msg.targetType = targetType;
            msg.sourceType = msgForward.sourceType;
            msg.contentType = msgForward.contentType;
            msg.content = msgForward.content;
            //重点是这个东西的保存，将以前的对象直接引用到新消息中。
            msg.chatContent = msgForward.chatContent;
            msg.sendStatus = 1;
            ChatMessageManager.getInstance().saveIfAbsent(msg);
            MQTTAction.sendMqttMessage(msg, true);
        }
        App.showToast(R.string.forward_message_tip);
        if (forwardType == 1) {
            if (openChatmsgPage) {
                Intent intent = new Intent(activity, ChatMessageActivity.class);
                intent.putExtra("targetId", targetId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            } else {
                EventBus.getDefault().post(OnMsgChanged.getInst());
            }
            openChatmsgPage = true;
        } else if (forwardType == 4 || forwardType == 8) {
            EventBus.getDefault().post(OnMsgChanged.getInst());
        }
    }

    /**
     * Asks for confirmation naming the target and forwards only when the positive button is
     * pressed; cancelling leaves all forwarding state unchanged.
     */
    private void forwardMessageAction(final Activity context,
                                      String targetName,
                                      final String targetId,
                                      final String targetType) {
        String tipText = String.format(context.getResources().getString(R.string.forward_confirm_tip), targetName);
        new MaterialDialog.Builder(context)
                .content(tipText)
                .positiveText(context.getString(R.string.confirm))
                .negativeText(context.getString(R.string.cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (forwardMessages == null || forwardMessages.size() == 0) {
                            sendMqttMessageForward(context, forwardMessage, targetId, targetType);
                        } else {
                            sendMqttMessageForward(context, forwardMessages, targetId, targetType);
                            // Cleared so that a later single forward is not taken over by a stale
                            // batch. forwardMessage is not cleared.
                            forwardMessages = null;
                        }
                        // Closes the contact book screens after sending; for forwardType 1 this
                        // runs after the chat screen has been started.
                        ContactBookActivity.closeAllActivity();
                    }
                })
                .build()
                .show();
    }

    /**
     * Confirm dialog for file forwarding. forwardType 2 sends forwardFile, and any other value
     * reaching this method (9 from sendFromContactBook) sends fileList.
     */
    private void sendFileAction(final Activity activity,
                                String targetName,
                                final String targetId,
                                final String targetType) {
        String tipText = String.format(activity.getResources().getString(R.string.forward_confirm_tip), targetName);
        new MaterialDialog.Builder(activity)
                .content(tipText)
                .positiveText(activity.getString(R.string.confirm))
                .negativeText(activity.getString(R.string.cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (forwardType == 2) {
                            sendChoiceFile(forwardFile, targetId, targetType);
                        } else {
                            sendChoiceFiles(fileList, targetId, targetType);
                        }
                        ContactBookActivity.closeAllActivity();
                    }
                })
                .build()
                .show();
    }


    /**
     * Uploads the file at path and, only when a non-empty url comes back, fills id, url and the
     * size fields (turned into strings) into the message content. It then rebuilds the JSON,
     * sends, posts the message on EventBus and updates the stored record. An error or an empty url
     * changes nothing, so the stored message keeps its sendStatus of 1.
     */
    public void sendImageRepeat(String path, final ChatMessage chatMessage) {
        UploadMangerUtils.uploadFile(path, new UploadMangerUtils.CompleteCallback() {

            @Override
            public void onComplete(QiniuFile qiniuFile) {
                if (qiniuFile != null && !TextUtils.isEmpty(qiniuFile.url)) {
                    chatMessage.chatContent.id = qiniuFile.id;
                    chatMessage.chatContent.url = qiniuFile.url;
                    chatMessage.chatContent.height = qiniuFile.height + "";
                    chatMessage.chatContent.width = qiniuFile.width + "";
                    chatMessage.chatContent.length = qiniuFile.length + "";

                    chatMessage.content = Convert.toJson(chatMessage.chatContent);

                    MQTTAction.sendMqttMessage(chatMessage, true);

                    EventBus.getDefault().post(chatMessage);
                    ChatMessageManager.getInstance().updateChatMessageFields(chatMessage);
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Like sendImageRepeat but accepts the result when its id is non-empty. It moves the cached
     * audio from the uuid key to the remote url so playback finds it under the new address.
     */
    private void sendAudioRepeat(String orgPath, final ChatMessage chatMessage) {
        UploadMangerUtils.uploadFile(orgPath, new UploadMangerUtils.CompleteCallback() {

            @Override
            public void onComplete(QiniuFile qiniuFile) {
                if (qiniuFile != null && !TextUtils.isEmpty(qiniuFile.id)) {
                    chatMessage.chatContent.id = qiniuFile.id;
                    chatMessage.chatContent.url = qiniuFile.url;
                    chatMessage.chatContent.length = qiniuFile.length;
                    DownAudioUtil.moveCache(chatMessage.uuid, qiniuFile.url);
                    chatMessage.content = Convert.toJson(chatMessage.chatContent);

                    MQTTAction.sendMqttMessage(chatMessage, true);
                    ChatMessageManager.getInstance().updateChatMessageFields(chatMessage);
                }
            }

            @Override
            public void onError() {
            }
        });
    }


    /**
     * 处理发送失败的消息
     */
    public void sendFailMessage() {
        // Runs off the main thread because it reads the database. Any exception ends the whole
        // pass and is only logged, so messages after a failing one wait for the next call.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    // Each message is handed to repeatSendMessage in list order; uploads finish
                    // later, in any order.
                    List<ChatMessage> list = ChatMessageManager.getInstance().getSendingMessages();
                    if (list != null && list.size() > 0) {
                        for (ChatMessage chatMessage : list) {
                            repeatSendMessage(chatMessage);
                        }
                    }
                } catch (Exception e) {
                    PelvaraLog.error("MessageAction", "sendFailMessage", e);
                }
                return null;
            }
        });
    }

    private void sendAction(final Activity context,
                            String targetName,
                            final String targetId,
                            final String targetType) {
        // 0 means no forward is pending, so no dialog is shown.
        if (0 == forwardType) {
            return;
        }

        String tipText = String.format(context.getResources().getString(R.string.forward_confirm_tip), targetName);
        new MaterialDialog.Builder(context)
                .content(tipText)
                .positiveText(context.getString(R.string.confirm))
                .negativeText(context.getString(R.string.cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        switch (forwardType) {
                            case 5:// 图片选择转发
                                sendImageList(pathList, targetId, targetType);
                                break;
                            case 6:// 文件选择转发
                                sendFileList(pathList, targetId, targetType);
                                break;
                            case 7:// 消息转发
                                sendMqttMessageForward(context, forwardMessage, targetId, targetType);
                                break;
                            // forwardType values other than 5, 6 and 7 send nothing but still
                            // reach leaveOrStay below.
                            default:
                                break;
                        }

                        // Shown after every confirmed send here, letting the user leave the app or
                        // open the target chat.
                        leaveOrStay(context, targetName, targetId, targetType);
                    }
                })
                .build()
                .show();
    }

    /**
     * The two buttons come from R.layout.layout_share_back_entry and exist only after show(), so
     * findViewById is called after showing. Neither handler dismisses this dialog itself.
     */
    private void leaveOrStay(final Context context, final String targetName, final String targetId, final String targetType) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .customView(R.layout.layout_share_back_entry, false)
                .build();
        dialog.show();
        dialog.findViewById(R.id.btn_back).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Back closes the contact book and moves the whole task of the current activity to
                // the background instead of finishing it.
                ContactBookActivity.closeAllActivity();
                Activity activity = App.getCurrentActivity();
                if (activity != null) {
                    activity.moveTaskToBack(true);
                }
            }
        });
        dialog.findViewById(R.id.btn_stay).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Stay opens the chat with the chosen target, passing 2 as the last argument, and
                // then closes the contact book.
                ChatMessageActivity.openChatPanel(context, targetName, targetId, targetType, 2);
                ContactBookActivity.closeAllActivity();
            }
        });

    }


    /**
     * Type "0" is set on both the content and the message. targetId and targetType stay unset, so
     * the caller must fill them before saving or sending.
     */
    public ChatMessage buildTextMessage(String inputText) {
        ChatContent content = new ChatContent();
        content.text = inputText;
        content.type = "0";

        final ChatMessage msg = new ChatMessage();
        msg.uuid = UUID.randomUUID().toString();
        msg.id = msg.uuid;
        msg.createdAt = System.currentTimeMillis() + "";
        msg.sourceId = Account.getInstance().getUserId();
        msg.contentType = "0";
        msg.chatContent = content;
        msg.content = Convert.toJson(content);
        msg.sendStatus = 1;

        return msg;
    }

    /**
     * The url is derived from the server id through NetConstants; the size values are stored as
     * given. The target is left for the caller.
     */
    public ChatMessage buildPicMessage(String qiniuId, String height, String width, String length) {
        ChatContent content = new ChatContent();
        content.type = "1";
        content.id = qiniuId;
        content.url = NetConstants.getQiniuUrl(qiniuId);
        content.height = height;
        content.width = width;
        content.length = length;

        final ChatMessage msg = new ChatMessage();
        msg.uuid = UUID.randomUUID().toString();
        msg.id = msg.uuid;
        msg.createdAt = System.currentTimeMillis() + "";
        msg.sourceId = Account.getInstance().getUserId();
        msg.contentType = "1";
        msg.chatContent = content;
        msg.content = Convert.toJson(content);
        msg.sendStatus = 1;

        return msg;
    }

    public ChatMessage buildUrlCardMessage(String title, String url,
                                           String image, String avatar,
                                           String name, String content) {
        ChatContent chatContent = new ChatContent();
        // A null or empty title is replaced by the "[链接]" label, so the card always shows some
        // title.
        if (TextUtils.isEmpty(title)) {
            chatContent.title = "[链接]";
        } else {
            chatContent.title = title;
        }
        chatContent.url = url;
        chatContent.image = image;
        chatContent.avatar = avatar;
        chatContent.name = name;
        chatContent.content = content;
        chatContent.type = "17";

        ChatMessage msg = new ChatMessage();
        msg.uuid = UUID.randomUUID().toString();
        msg.id = msg.uuid;
        msg.createdAt = System.currentTimeMillis() + "";
        msg.sourceId = Account.getInstance().getUserId();
        msg.contentType = "17";
        msg.chatContent = chatContent;
        msg.content = Convert.toJson(chatContent);
        msg.sendStatus = 1;

        return msg;
    }

    /**
     * Builds an image message from a local file that is not uploaded yet: it has localPath but no
     * id or url until sendImageRepeat fills them.
     */
    private ChatMessage buildPicMessage(String filePath, String targetId, String targetType) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options); // 获取图片的宽和高，而无需加载整个图片到内存中

        ChatContent chatContent = new ChatContent();
        chatContent.localPath = filePath;
        chatContent.type = "1";
        // A size of 0 means the bounds could not be read, for example because the file is missing
        // or is not an image, so 400 is used. A 1080x1920 photo gives height "1920" and width
        // "1080", and an unreadable file gives "400" for both.
        chatContent.height = options.outHeight != 0 ? options.outHeight + "" : 400 + "";
        chatContent.width = options.outWidth != 0 ? options.outWidth + "" : 400 + "";

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.createdAt = System.currentTimeMillis() + "";
        chatMessage.uuid = UUID.randomUUID().toString();
        chatMessage.id = chatMessage.uuid;
        chatMessage.sourceId = Account.getInstance().getUserId();
        chatMessage.targetId = targetId;
        chatMessage.targetType = targetType;
        chatMessage.contentType = "1";
        chatMessage.content = Convert.toJson(chatContent);
        chatMessage.sendStatus = 1;
        chatMessage.chatContent = chatContent;
        return chatMessage;
    }

    /**
     * Like the image builder, this records only local facts: the name and the byte length, which
     * is "0" for a missing file per File.length(), plus the absolute path. The upload result is
     * added later by the success action in sendFileList.
     */
    private ChatMessage buildFileMessage(String filePath, String targetId, String targetType) {
        File file = new File(filePath);
        ChatContent chatContent = new ChatContent();
        chatContent.name = file.getName();
        chatContent.type = "4";
        chatContent.length = String.valueOf(file.length());
        chatContent.localPath = file.getAbsolutePath();

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.createdAt = System.currentTimeMillis() + "";
        chatMessage.uuid = UUID.randomUUID().toString();
        chatMessage.id = chatMessage.uuid;
        chatMessage.sourceId = Account.getInstance().getUserId();
        chatMessage.targetId = targetId;
        chatMessage.targetType = targetType;
        chatMessage.contentType = "4";
        chatMessage.content = Convert.toJson(chatContent);
        chatMessage.sendStatus = 1;
        chatMessage.chatContent = chatContent;
        return chatMessage;
    }


    // 多图转发
    private void sendImageList(List<String> arrPath, String targetId, String targetType) {
        // Each image is saved before its upload starts, so it is stored as sending even if the
        // upload then fails.
        for (String path : arrPath) {
            ChatMessage msg = buildPicMessage(path, targetId, targetType);
            ChatMessageManager.getInstance().saveIfAbsent(msg);
            sendImageRepeat(path, msg);
        }
    }

    // 文件选择转发
    private void sendFileList(List<String> pathList, String targetId, String targetType) {
        // Splits the paths into images, matched by extension against the resource list
        // R.array.fileEndingImage, which are uploaded one by one, and other files, which share one
        // upload queue tagged with the target id. Every message is kept in chatMessageMap under
        // its path.
        String[] arrEnding = App.application.getResources().getStringArray(R.array.fileEndingImage);
        UploadMangerUtils.IUploadQueue queue = UploadMangerUtils.UploadQueue.createForTag(targetId);
        final Map<String, ChatMessage> chatMessageMap = new LinkedHashMap<>();
        for (String path : pathList) {
            // The extension is lowercased and prefixed with a dot before comparing, so "photo.JPG"
            // becomes ".jpg"; this assumes the array entries are written in that form.
            String extension = Utils.getFileExtension(path).toLowerCase();
            boolean isImg = false;
            for (String fileEnding : arrEnding) {
                if (fileEnding.equals("." + extension)) {
                    isImg = true;
                    break;
                }
            }

            ChatMessage msg = null;
            if (isImg) {
                msg = buildPicMessage(path, targetId, targetType);
                // Image upload starts before the message is saved below; the completion handler
                // then updates the stored record.
                sendImageRepeat(path, msg);
            } else {
                msg = buildFileMessage(path, targetId, targetType);
                queue.addPath(path);
            }
            if (msg != null) {
                // The map is keyed by path, so a path listed twice keeps only the last message
                // built for it, although both are saved.
                chatMessageMap.put(path, msg);
                ChatMessageManager.getInstance().saveIfAbsent(msg);
            }
        }

        // The queue starts only after every file path has been added. Each success finds its
        // message by the reported key, and an unknown key or a null result is skipped, leaving
        // that message unsent.
        queue.setSuccessAction(new UploadMangerUtils.SuccessAction() {
            @Override
            public void onSuccess(String key, CommonFileModel value) {
                final ChatMessage msg = chatMessageMap.get(key);
                if (msg == null || value == null) {
                    return;
                }
                msg.chatContent.url = value.url;
                msg.chatContent.id = value.id;
                msg.chatContent.length = value.length;
                msg.content = Convert.toJson(msg.chatContent);

                MQTTAction.sendMqttMessage(msg, true);
                ChatMessageManager.getInstance().updateChatMessageFields(msg);
            }
        }).start();
    }

    /**
     * 生成位置信息
     */
    public static ChatMessage generatePositionMessage(PoiData poi, String currMapPic, String targetId, String targetType) {
        // Returns null when there is no map snapshot, and callers must check for it. poi must not
        // be null, since its fields are read without a check.
        if (TextUtils.isEmpty(currMapPic)) {
            return null;
        }
        File file = new File(currMapPic);
        ChatContent chatContent = new ChatContent();
        chatContent.localPath = currMapPic;
        chatContent.name = file.getName();
        chatContent.length = Long.toString(file.length());
        chatContent.type = "8";
        chatContent.title = poi.addressTitle;
        chatContent.lati = String.valueOf(poi.latitude);
        chatContent.longi = String.valueOf(poi.longitude);

        final ChatMessage msg = new ChatMessage();
        msg.createdAt = System.currentTimeMillis() + "";
        msg.uuid = UUID.randomUUID().toString();
        msg.id = msg.uuid;
        // Unlike the other builders, the sender id comes from ContactDoc.getUserIdHash() turned
        // into a string rather than from Account.
        msg.sourceId = String.valueOf(ContactDoc.getUserIdHash());
        msg.targetId = targetId;
        msg.targetType = targetType;
        msg.contentType = "8";
        msg.content = Convert.toJson(chatContent);

        msg.sendStatus = 1;
        msg.chatContent = chatContent;
        return msg;
    }

    /**
     * 构建入群邀请消息
     */
    public static ChatMessage buildJoinGroupMessage(String token, Contact contact) {
        // The avatar keeps only the file name part of the contact avatar, and the group id is the
        // contact sId, so the receiver can join through the token.
        ChatContent chatContent = new ChatContent();
        chatContent.title = "邀请你加入群聊";
        chatContent.datetime = String.valueOf(System.currentTimeMillis());
        chatContent.avatar = StringUtils.getFileName(contact.getAvatar());
        chatContent.groupName = contact.getFullName();
        chatContent.token = token;
        chatContent.type = "9";
        chatContent.groupId = contact.getSId();

        // Only source type, content type and content are filled: no uuid, id, timestamp, target or
        // sendStatus, so the caller must set these before sending.
        ChatMessage groupChatMessage = new ChatMessage();
        groupChatMessage.sourceType = "2";
        groupChatMessage.contentType = "9";
        groupChatMessage.chatContent = chatContent;
        // This serializes with JsonHelp instead of Convert.toJson.
        groupChatMessage.content = JsonHelp.toJson(chatContent);
        return groupChatMessage;
    }

    /**
     * 根据内容类型和内容构建转发消息
     */
    public ChatMessage buildDeepLinkForwardMessage(String contentType, String content) {
        // content is parsed into chatContent but the raw string is also kept as the message
        // content, so both describe the same data. contentType is taken as given and not checked
        // against the parsed type.
        ChatContent chatContent = Convert.fromJson(content, ChatContent.class);

        ChatMessage msg = new ChatMessage();
        msg.uuid = UUID.randomUUID().toString();
        msg.id = msg.uuid;
        msg.createdAt = System.currentTimeMillis() + "";
        msg.sourceId = Account.getInstance().getUserId();
        msg.contentType = contentType;
        msg.chatContent = chatContent;
        msg.content = content;
        msg.sendStatus = 1;

        return msg;
    }

    /**
     * 私信转发
     */
    public static void sendMsgForwardTo(Activity activity, String sId, ChatMessage messageForward) {
        // Uses the same target type mapping as sendFromContactBook, with later checks overriding
        // earlier ones.
        Contact contact = Contact.fromId(sId);
        String targetType = "2";
        if (contact.isGroup()) {
            targetType = "1";
        }
        if (contact.isDepart()) {
            targetType = "11";
        }
        //微秘的情况
        if (contact.isWeimi()) {
            targetType = "7";
        }
        // Setting 3 makes sendMqttMessageForward skip both the chat navigation and the
        // OnMsgChanged event. It also stays as the shared forwardType until a caller changes it.
        // This path sends at once, with no confirm dialog.
        getInstance().forwardType = 3;
        getInstance().sendMqttMessageForward(activity, messageForward, contact.getSId(), targetType);
    }
}
