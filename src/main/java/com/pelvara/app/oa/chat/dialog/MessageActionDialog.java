/*
 * Builds the list of actions offered for one chat message and shows it as a MaterialDialog list.
 * The constructor fills the labels once from the message's kind and send status, and show() hands
 * them to the builder. A tap is matched back to an action by comparing the tapped label with each
 * string resource. It is then routed to MessageActionListenner, or to VoiceChangeListenner for the
 * two audio-output labels. Either listener may be null, and then the matching tap does nothing.
 */
package com.pelvara.app.oa.chat.dialog;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.lib.account.model.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息操作弹出框
 */
public class MessageActionDialog {
    private Context context;
    private String title;
    /**
     * Created in the constructor but given its title, items and callback only in show().
     */
    private MaterialDialog.Builder builder;
    private MessageActionListenner actionListener;
    private VoiceChangeListenner voiceListener;
    private List<String> items = new ArrayList<>();
    private ChatMessage message;
    /**
     * When true, revoke is never offered, even for a revocable message.
     */
    private boolean noRevoke;

    /**
     * message must be non-null, since buildItems() reads it at once. An empty title is replaced by
     * the default choice text.
     */
    public MessageActionDialog(Context context, String title, VoiceChangeListenner voiceChangeListenner, MessageActionListenner actionListenner,
                               ChatMessage message, boolean noRevoke) {
        this.context = context;
        builder = new MaterialDialog.Builder(context);
        this.title = title;
        this.voiceListener = voiceChangeListenner;
        this.actionListener = actionListenner;
        this.message = message;
        this.noRevoke = noRevoke;
        buildItems();
    }

    /**
     * 是否能撤回
     */
    public static boolean isRevocable(ChatMessage message) {
        // True only for a message sent by the signed-in account with sendStatus 0. A null message
        // gives false.
        return message != null && Account.getInstance().isCurrentUserId(message.sourceId)
                && message.sendStatus == 0;
    }

    /**
     * message must be non-null. Items appear in the order they are added here. Delete is offered
     * only when sendStatus is not 0, while forward and collect are offered only when it is 0.
     * show() matches items back by label text, so every label added must differ from the others.
     */
    private void buildItems() {
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.action_choice);
        }
        if (message.isText()) {
            addItem(context.getString(R.string.message_action_copy));//复制
        }
        if (message.sendStatus != 0) {
            addItem(context.getString(R.string.message_action_delete));//删除
        }
        if (!message.isMsgCard() && !message.isIntelligentReport()
                && !message.isAudio() && !message.isJoinGroupWeiMi()
                && !message.isWeiMiVoice()
                && message.sendStatus == 0) {
            addItem(context.getString(R.string.message_action_forward));//转发
        }
        if (!message.isCardMessage() && !message.isActionEmotion() && !message.isJoinGroupMsg()
                && !message.isJoinGroupWeiMi() && !message.isUrlCardMessage() && message.sendStatus == 0) {
            addItem(context.getString(R.string.message_action_collection));//收藏
        }
        if (message.isAudio()) {
            // Mode 2 is AudioManager.MODE_IN_CALL: in that mode the item offers the loudspeaker,
            // otherwise the earpiece. The mode is read once here, so the label does not follow
            // later changes until a new dialog is built.
            int mRes = 2 == ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getMode() ? R.string.use_loudspeaker_mode : R.string.use_earphone_mode;
            addItem(context.getString(mRes));//听筒、免提
        }
        // Offered only for the user's own sent message, and only when the caller has not turned
        // revoke off.
        if (isRevocable(message) && !noRevoke) {
            addItem(context.getString(R.string.message_action_revoke));//撤回消息
        }
        if (message.isDocument()) { //文件才赋保存到网盘
            addItem(context.getString(R.string.save_to_netdisk));//保存到网盘
        }
    }

    private void addItem(String item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
    }

    /**
     * Each call builds a fresh dialog from the same builder and the same item list. The list is
     * not rebuilt, so it reflects the message as it was at construction.
     */
    public void show() {
        builder.title(title)
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        // Matching uses the localized text rather than the position i, because
                        // which items exist, and in what order, varies per message.
                        if (TextUtils.equals(charSequence, context.getString(R.string.message_action_copy))) {
                            if (actionListener != null) {
                                actionListener.onCopy();
                            }
                        } else if (TextUtils.equals(charSequence, context.getString(R.string.message_action_delete))) {
                            if (actionListener != null) {
                                actionListener.onDelete();
                            }
                        } else if (TextUtils.equals(charSequence, context.getString(R.string.message_action_forward))) {
                            if (actionListener != null) {
                                actionListener.onForward();
                            }
                        } else if (TextUtils.equals(charSequence, context.getString(R.string.use_loudspeaker_mode))) {
                            if (voiceListener != null) {
                                voiceListener.onVoiceModeChanged();
                            }
                        } else if (TextUtils.equals(charSequence, context.getString(R.string.use_earphone_mode))) {
                            if (voiceListener != null) {
                                voiceListener.onVoiceModeChanged();
                            }
                        } else if (TextUtils.equals(charSequence, context.getString(R.string.message_action_revoke))) {
                            if (actionListener != null) {
                                actionListener.onRevoke();
                            }
                        } else if (TextUtils.equals(charSequence, context.getString(R.string.message_action_collection))) {
                            if (actionListener != null) {
                                actionListener.onCollect();
                            }
                        } else if (TextUtils.equals(charSequence, context.getString(R.string.save_to_netdisk))) {
                            if (actionListener != null) {
                                actionListener.onSaveToNetdisk();
                            }
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * Called when the user taps either audio output label.
     */
    public interface VoiceChangeListenner {
        void onVoiceModeChanged();
    }

    /**
     * One method per action label. Each is called only if its label was offered and tapped.
     */
    public interface MessageActionListenner {
        void onCopy();

        void onDelete();

        void onForward();

        void onRevoke();

        void onCollect();

        void onSaveToNetdisk();
    }
}
