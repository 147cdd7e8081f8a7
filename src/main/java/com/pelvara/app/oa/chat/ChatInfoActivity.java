/*
 * Info screen for a one-to-one chat. It shows the partner's card with an add button, plus pinned
 * and do-not-disturb switches taken from the local ChatListManager record. Each switch change is
 * sent through EditGroupApi, and the local record changes only when the server reports no error.
 * Clicks lead to the chat's network-disk folder, message search, report, or a multi-select that
 * starts a group chat through onSelect. A local broadcast receiver, registered in onCreate and
 * removed in onDestroy, lets other screens close this one.
 */
package com.pelvara.app.oa.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.api.EditGroupApi;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.model.ChatData;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserObj;
import com.lanritor.module.event.OnChatlistChanged;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单聊信息，显示聊天对象，并提供置顶与免打扰设置
 */
public class ChatInfoActivity extends BaseActivity implements View.OnClickListener, ContactBookParam.ISelect {
    /**
     * Exactly two entries: the chat partner at index 0 and the current user at index 1.
     * showMembers reads only index 0, while the add flow and onSelect use the ids of both.
     */
    private List<UserObj> members = new ArrayList<>();
    private LinearLayout userLayout;
    private SwitchCompat pinnedSwitch;
    private SwitchCompat notifySwitch;
    /**
     * Taken from the "chat_user_id" extra; it is also used as the key for the local chat record
     * and for the settings API.
     */
    private String chatUserId;
    /**
     * Null when no local chat exists; the switches then keep their layout defaults and get no
     * listeners.
     */
    private ChatData chatData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_detail);
        initToolbar();

        // The same action string is checked in finishReceiver, and the registration is removed in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("com.weibangong.engineering.action.finishchatpage"));
        userLayout = (LinearLayout) findViewById(R.id.group_user_layout);
        setTitle(R.string.chat_info);

        findViewById(R.id.chat_history_btn).setOnClickListener(this);
        findViewById(R.id.clear_history_layout).setOnClickListener(this);
        findViewById(R.id.document_layout).setOnClickListener(this);
        findViewById(R.id.linearReport).setOnClickListener(this);
        notifySwitch = (SwitchCompat) findViewById(R.id.notify_onoff);
        pinnedSwitch = (SwitchCompat) findViewById(R.id.pinned_onoff);

        chatUserId = getIntent().getStringExtra("chat_user_id");
        UserObj chatUser = UserObj.fromUserId(chatUserId);
        UserObj me = UserObj.fromUserId(Account.getInstance().getUserId());

        // Order matters because showMembers treats the first element as the chat partner.
        members.add(chatUser);
        members.add(me);
        showMembers(members);

        loadLocalChatInfo(chatUserId);
    }


    /**
     * The parameter is the chat user id. The listeners are attached only after setChecked, so
     * restoring the saved state does not trigger a server update.
     */
    private void loadLocalChatInfo(String groupId) {
        try {
            ChatListManager manager = ChatListManager.getInstance();
            chatData = manager.getChat(groupId);
            if(chatData != null) {
                pinnedSwitch.setChecked(chatData.pinned);
                // The switch shows the opposite of notify: checked means notifications are off.
                // For example, notify true leaves it unchecked.
                notifySwitch.setChecked(!chatData.notify);

                pinnedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        PelvaraAgent.trackEvent("M10513");
                        updatePinnedRemote(isChecked);
                    }
                });

                notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        PelvaraAgent.trackEvent("M10512");
                        // Flips the switch state back into a notify value: checked sends false.
                        updateNotifyRemote(!isChecked);
                    }
                });
            }
        } catch (Exception ex) {
            PelvaraLog.error("ChatInfoActivity", "getLocalGroupInfo", ex);
        }
    }

    /**
     * Sends only the notify setting, with pinned passed as null. On success it updates the local
     * record and posts OnChatlistChanged so the conversation list reloads. On error it only shows
     * the message, leaving the switch as the user set it.
     */
    private void updateNotifyRemote(final Boolean bb) {
        PelvaraRestClient.IHttpResult httpResult = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jo, JSONArray ja, String rawResponse) {
                if (err == null) {
                    ChatListManager manager = ChatListManager.getInstance();
                    manager.setNotify(bb, chatUserId);
                    EventBus.getDefault().post(OnChatlistChanged.getInstance());
                    App.showToast("设置成功");
                } else {
                    App.showToast(err);
                }
            }
        };
        EditGroupApi.updateGroupSettings(this, chatUserId, null, bb, httpResult);
    }

    /**
     * Sends only the pinned setting, with notify passed as null. Unlike the notify path, it does
     * not post OnChatlistChanged after saving locally.
     */
    private void updatePinnedRemote(final Boolean bb) {
        PelvaraRestClient.IHttpResult httpResult = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jo, JSONArray ja, String rawResponse) {
                if (err == null) {
                    ChatListManager manager = ChatListManager.getInstance();
                    manager.setPinned(bb, chatUserId);
                    App.showToast("设置成功");
                } else {
                    App.showToast(err);
                }
            }
        };
        EditGroupApi.updateGroupSettings(this, chatUserId, bb, null, httpResult);
    }

    /**
     * Builds one card, for element 0, inside userLayout, each item 65 dp wide. The add button is
     * prepended, and old views cleared, only when the partner exists and isWeimi() is false. An
     * empty list or a missing layout adds nothing.
     */
    private void showMembers(List<UserObj> members) {
        if (members == null || members.size() <= 0) {
            return;
        }

        final UserObj chatUser = members.get(0);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(Utils.dpToPx(65), LinearLayout.LayoutParams.WRAP_CONTENT);
        if (userLayout == null) {
            return;
        }

        if (chatUser != null && !chatUser.isWeimi()) {
            userLayout.removeAllViews();

            View addBtn = inflater.inflate(R.layout.group_user_item, null, false);
            addBtn.setId(R.id.add_btn);
            SimpleDraweeView photo = (SimpleDraweeView) addBtn.findViewById(R.id.user_photo);
            Uri photoUri = Uri.parse("res:///" + R.drawable.add_member_icon);
            photo.setImageURI(photoUri);
            addBtn.setLayoutParams(lay);
            addBtn.setOnClickListener(this);
            userLayout.addView(addBtn);
        }

        View view = inflater.inflate(R.layout.group_user_item, null, false);

        SimpleDraweeView photo = (SimpleDraweeView) view.findViewById(R.id.user_photo);
        TextView nameText = (TextView) view.findViewById(R.id.user_name);

        // A null partner shows the default head image and an empty name, and its click does
        // nothing.
        Uri photoUri = chatUser == null ? Uri.parse("res:///" + R.drawable.default_head_photo) : Uri.parse(ImageUtil.buildUrl(chatUser.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
        photo.setImageURI(photoUri);
        nameText.setText(chatUser == null ? "" : chatUser.getFullName());
        view.setLayoutParams(lay);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chatUser != null) {
                    UserContactDetailActivity.runActivity(ChatInfoActivity.this, chatUser.getSId());
                }
            }
        });

        userLayout.addView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //添加群成员
            case R.id.add_btn: {
                // Opens a multi-select picker with both current members grayed out; the picked ids
                // come back through this activity's onSelect.
                ContactBookParam selectParam = ContactBookParam.buildMultiUserSelectParam("发起群聊", this);
                selectParam.selectedGrayIds = Contact.extractIds(members);
                ContactBookActivity.runActivity(ChatInfoActivity.this, selectParam);
            }
            break;
            case R.id.document_layout:
                // The disk folder key is "single_" followed by the chat user id.
                NetDiskModule.getInstance().openChatGroupDisk(this, "聊天文档", "single_" + chatUserId);
                break;
            case R.id.chat_history_btn:
                if (chatData != null) {
                    // Uses the local record's target id and full name when one exists; otherwise
                    // it uses chatUserId with an empty name.
                    ChatMessageSearchActivity.navChatMessageSearchActivity(this, chatData.targetId, "2", chatData.getFullname(),false);
                } else {
                    ChatMessageSearchActivity.navChatMessageSearchActivity(this, chatUserId, "2", "",false);
                }
                break;
            case R.id.clear_history_layout:
                // This entry only shows a toast; no history is deleted here.
                Toast.makeText(this,R.string.clear_group_history,Toast.LENGTH_SHORT).show();
                break;
            case R.id.linearReport:
                ChatReportActivity.toReport(this,chatUserId);
                break;
            default:
                break;
        }
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.weibangong.engineering.action.finishchatpage")) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    /**
     * An empty or null selection is rejected with a toast. Otherwise the picked ids go first and
     * both member ids follow: picking [5, 6] with members [9, 1] creates a group from [5, 6, 9,
     * 1]. Both paths return false.
     */
    @Override
    public boolean onSelect(List<Long> grayUserIds, int type) {
        if(grayUserIds == null || grayUserIds.size() == 0) {
            App.showToast("请选择人员来创建群聊");
            return false;
        }

        ArrayList<Long> userIds = new ArrayList<>();
        userIds.addAll(grayUserIds);
        userIds.addAll(Contact.extractIds(members));
        ContactBookActivity.createGroupChat(this, userIds, true);
        return false;
    }
}
