/*
 * Displays and edits a chat group's details: name, notice, members, pin and mute switches, and
 * owner-only actions. Each onResume fetches chats/{groupId}, and bindGroupInfo rebuilds the views
 * and the shared members, ownerId and isOwner state from that JSON; a TransferOwnerResult event
 * rebinds from the data it carries. Click handlers read that state to open member search, notice
 * editing, ownership transfer or the exit/dismiss dialogs. The REST callbacks then reload, patch
 * views or revert a switch, and leaving or dismissing the group also sends a local finish
 * broadcast and closes the screen.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.api.EditGroupApi;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.model.GroupNotice;
import com.pelvara.app.oa.chat.util.ChatPreferences;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.ContactListParam;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.module.Router;
import com.lanritor.module.event.OnChatlistChanged;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群详情界面
 */
public class ChatGroupInfoActivity extends BaseActivity implements View.OnClickListener, ContactBookParam.ISelect {
    /**
     * onCreate reads these extras back under the same keys; chatType becomes targetType, which
     * gates several controls in bindGroupInfo and showMembers.
     */
    public static void runActivity(Context activity, String groupId, String chatType) {
        Intent intent = new Intent(activity, ChatGroupInfoActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("target_type", chatType);
        activity.startActivity(intent);
    }

    private SwitchCompat pinnedSwitch;
    private SwitchCompat notifySwitch;
    private Button deleteExitButton;
    private Contact groupContact;
    private String groupId;
    private String targetType;
    private TextView groupNameText,groupNoticeMessage;
    /**
     * Set from the "ownerId" field on each bind; compared with member ids to mark the owner's tile
     * and to leave the owner out of the transfer candidates.
     */
    private Long ownerId;

    private LinearLayout groupUserLayout,transferOwnerLayout,groupQrcodeLayout;
    /**
     * Valid member contacts from the last bind, reused for the count label, the grayed ids in the
     * add-member picker, member search and transfer.
     */
    private ArrayList<Contact> members = new ArrayList<>();
    private TextView showMoreText;
    private View groupNameLayout;
    private View groupNameArrow;
    /**
     * True only when the signed-in account owns the group; it chooses dismiss over exit, adds the
     * add tile, and is passed to the notice and member-search screens.
     */
    private boolean isOwner = false;
    /**
     * Stays null until a bind sees a non-empty groupNotice field; the notice screen receives it
     * serialized back to JSON.
     */
    private GroupNotice groupNotice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_group_detail);
        EventBus.getDefault().register(this);
        initToolbar();
        enableTouchHideKeyboard();
        groupId = getIntent().getStringExtra("group_id");
        targetType = getIntent().getStringExtra("target_type");
        // Working group contact that updateGroupName renames and hands back to ContactDoc after a
        // successful rename.
        groupContact = (Contact) ContactDoc.getInstance().getContact(StringUtils.toLong(groupId)).clone();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so changes made in screens opened from here, such as notice,
        // members or transfer, show when the user returns.
        loadGroupInfo();
    }

    @Override
    protected void onDestroy() {
        // The contact book is synced from the server as the screen closes, before the EventBus
        // registration is dropped.
        ContactDoc.getInstance().syncFromServer();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        showMoreText = (TextView) findViewById(R.id.show_more_text);
        setTitle(R.string.chat_group_info);
        groupNameText = (TextView) findViewById(R.id.chat_group_name);
        groupNameArrow = findViewById(R.id.group_name_arrow);
        deleteExitButton = (Button) this.findViewById(R.id.btn_delete_exit);
        deleteExitButton.setOnClickListener(this);
        groupNameLayout = findViewById(R.id.groupname_layout);
        pinnedSwitch = (SwitchCompat)findViewById(R.id.pinned_onoff);
        notifySwitch = (SwitchCompat)findViewById(R.id.notify_onoff);
        transferOwnerLayout = (LinearLayout) findViewById(R.id.transfer_owner);
        groupUserLayout = (LinearLayout) findViewById(R.id.group_user_layout);
        groupQrcodeLayout = (LinearLayout) findViewById(R.id.group_qrcode_layout);
        groupNoticeMessage = (TextView) findViewById(R.id.group_notice_message);
        View goToProject = findViewById(R.id.go_to_project);
        goToProject.setOnClickListener(this);
        // The project shortcut shows only when a project id other than 0 is stored for this group.
        goToProject.setVisibility(ChatPreferences.getProjectGroupId(groupId) == 0L ? View.GONE : View.VISIBLE);
        groupNameLayout.setOnClickListener(this);
        this.findViewById(R.id.group_document_layout).setOnClickListener(this);
        this.findViewById(R.id.clear_history_layout).setOnClickListener(this);
        this.findViewById(R.id.show_more).setOnClickListener(this);
        this.findViewById(R.id.add_btn).setOnClickListener(this);
        this.findViewById(R.id.transfer_owner).setOnClickListener(this);
        this.findViewById(R.id.group_qrcode_layout).setOnClickListener(this);
        this.findViewById(R.id.group_notice_layout).setOnClickListener(this);
        this.findViewById(R.id.linearReport).setOnClickListener(this);
        pinnedSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PelvaraAgent.trackEvent("M10486");
                // The click has already toggled the switch, so isChecked is the requested pin
                // state.
                setPinned(pinnedSwitch.isChecked());
            }
        });
        notifySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PelvaraAgent.trackEvent("M10485");
                // The switch shows the inverse of the server's notify flag, so the new flag is the
                // negation: turning the switch on sends notify=false.
                setNotify(!notifySwitch.isChecked());
            }
        });
    }
    /**
     * Fired after an ownership transfer; rebinding with the returned data recomputes isOwner and
     * the owner-only controls without a new fetch.
     */
    public void onEventMainThread(ChatTransferOwnerActivity.TransferOwnerResult result){
        if(result.data != null){
            bindGroupInfo(result.data);
        }
    }

    private void bindGroupInfo(JSONObject data) {
        String name = JsonHelp.getString(data, "fullname");
        groupNameText.setText(name);

        isOwner = false;
        //群公告
        String notice = JsonHelp.getString(data, "groupNotice");
        // The notice row is hidden both when the field is empty and when the parsed notice has no
        // content; in the empty-field case groupNotice keeps whatever an earlier bind stored.
        if(TextUtils.isEmpty(notice)){
            groupNoticeMessage.setVisibility(View.GONE);
        }else {
            groupNotice = JsonHelp.fromJson(notice, GroupNotice.class);
            groupNoticeMessage.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(groupNotice.getContent())){
                groupNoticeMessage.setVisibility(View.GONE);
            }else {
                groupNoticeMessage.setText(groupNotice.getContent());
            }
        }


        String sid = JsonHelp.getString(data, "ownerId");
        ownerId = StringUtils.toLong(sid);

        // Ownership is decided by matching the owner id string to the signed-in account;
        // non-owners get the name row locked and the bottom button relabelled as exit.
        if(Account.getInstance().isCurrentUserId(sid)) {
            deleteExitButton.setVisibility(View.VISIBLE);
            transferOwnerLayout.setVisibility(View.VISIBLE);
            isOwner = true;
        }else{
            groupNameArrow.setVisibility(View.GONE);
            groupNameLayout.setEnabled(false);
            deleteExitButton.setVisibility(View.VISIBLE);
            deleteExitButton.setText(R.string.exit_group);
            transferOwnerLayout.setVisibility(View.GONE);
            isOwner = false;
        }
        // 该类型的群禁止部分操作
        if ("11".equals(targetType)) {
            transferOwnerLayout.setVisibility(View.GONE);
            groupNameArrow.setVisibility(View.GONE);
            groupNameLayout.setEnabled(false);
            deleteExitButton.setEnabled(false);
            deleteExitButton.setVisibility(View.INVISIBLE);
            groupQrcodeLayout.setVisibility(View.GONE);
        } else if ("1".equals(targetType)) {
            groupQrcodeLayout.setVisibility(View.VISIBLE);
        }

        // Ids are read by index as strings, and ids that do not resolve to a valid local contact
        // are dropped, so 6 ids with 1 unknown give a count of 5.
        JSONArray userIds = JsonHelp.getJSONArray(data, "userIds");
        members.clear();
        int len = userIds.length();
        for(int i = 0; i < len; ++i) {
            String userId = JsonHelp.getString(userIds, "" + i);
            Contact contact = Contact.fromId(userId);
            if(Contact.isValidContact(contact)) {
                members.add(contact);
            }
        }

        setTitle("群资料");
        showMoreText.setText(String.valueOf(members.size()));

        showMembers((List)members);

        boolean pin = JsonHelp.getBoolean(data, "pinned");
        pinnedSwitch.setChecked(pin);

        boolean notify = JsonHelp.getBoolean(data, "notify");

        // Checked when notify is false, matching the inversion that the switch's click handler and
        // setNotify rely on.
        notifySwitch.setChecked(!notify);
    }

    /**
     * A null msg means success, with object holding the group JSON; otherwise the message is
     * toasted and the views keep their previous contents.
     */
    private void loadGroupInfo() {
        showDialog();

        PelvaraRestClient.IHttpResult result = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String msg, JSONObject object, JSONArray array, String code) {
                dismissDialog();
                if (null == msg) {
                    bindGroupInfo(object);
                } else {
                    App.showToast(msg);
                }
            }
        };
        PelvaraRestClient.get(this, "chats/"+groupId, null, result);
    }

    /**
     * Fills groupUserLayout with at most five tiles, taking members in list order. An owner of a
     * group whose type is not "11" gets an add tile first and then four members, so an owner with
     * 3 members sees the add tile plus 3 members. With no members it returns before clearing,
     * leaving the old tiles.
     */
    private void showMembers(List<Contact> users) {
        if(null == users || users.isEmpty()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

        groupUserLayout.removeAllViews();
        int size = users.size(), max = 5;
        if(isOwner && !"11".equals(targetType)) {
            --max;
            View view = inflater.inflate(R.layout.group_user_item, groupUserLayout, false);
            // Giving this tile the add_btn id routes its click through onClick's add-member case.
            view.setId(R.id.add_btn);
            SimpleDraweeView photo = (SimpleDraweeView)view.findViewById(R.id.user_photo);
            photo.setImageURI(Uri.parse("res:///2130838255"));
            view.setLayoutParams(params);
            view.setOnClickListener(this);
            groupUserLayout.addView(view);
        }
        for(int i = 0; i < max; ++i) {
            View view = inflater.inflate(R.layout.group_user_item, groupUserLayout, false);
            // Slot indices past the member count produce no visible tile.
            if(i >= size) {
                view.setVisibility(View.INVISIBLE);
                continue;
            }

            SimpleDraweeView photo = (SimpleDraweeView)view.findViewById(R.id.user_photo);
            TextView name = (TextView)view.findViewById(R.id.user_name);
            ImageView icon = (ImageView)view.findViewById(R.id.user_role_icon);
            final Contact user = users.get(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (user != null)
                        UserContactDetailActivity.runActivity(ChatGroupInfoActivity.this, user.getSId());
                }
            });
            // Shows the role icon only on the owner's tile.
            if(user != null && ownerId == user.getId()) {
                icon.setVisibility(View.VISIBLE);
            }

            photo.setImageURI(user == null ? Uri.parse("res:///2130839336") : Uri.parse(ImageUtil.buildUrl(user.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL)));
            name.setText(user == null ? "" : user.getFullName());
            view.setLayoutParams(params);
            groupUserLayout.addView(view);
        }
    }

    /**
     * Posts the selected ids to group/{groupId} and refetches the whole group on success, so
     * members and the count come from the server.
     */
    private void removeMembers(ArrayList<String> ids) {
        showDialog();

        PelvaraRestClient.IHttpResult result = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String msg, JSONObject object, JSONArray array, String code) {
                dismissDialog();
                if (null == msg) {
                    loadGroupInfo();
                } else {
                    App.showToast(msg);
                }
            }
        };

        JSONObject json = new JSONObject();
        JsonHelp.putObject(json, "userIds", Contact.buildJsonIds(Contact.toLongIds(ids)));
        PelvaraRestClient.post(this, "group/"+groupId, null, json.toString(), result);
    }

    /**
     * On success the label, the working contact and ContactDoc all take the new name; on failure
     * nothing changes locally.
     */
    private void updateGroupName(final String name) {
        showDialog();
        PelvaraRestClient.IHttpResult result = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String msg, JSONObject object, JSONArray array, String code) {
                dismissDialog();
                if (null == msg) {
                    groupNameText.setText(name);
                    App.showToast("修改成功");
                    if (Contact.isValidContact(groupContact)) {
                        groupContact.setName(name);
                        ContactDoc.getInstance().addContact(groupContact);
                    }
                } else {
                    App.showToast(msg);
                }
            }
        };
        EditGroupApi.updateGroupName(this,groupId,name,result);
    }

    /**
     * On failure the switch is set to the opposite of the requested state, which is where it was
     * before the click; on success the local chat list records the pin.
     */
    private void setPinned(final Boolean pinned) {
        PelvaraRestClient.IHttpResult result = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String msg, JSONObject object, JSONArray array, String code) {
                if (null == msg) {
                    ChatListManager.getInstance().setPinned(pinned, groupId);
                    App.showToast("设置成功");
                } else {
                    pinnedSwitch.setChecked(!pinned);
                    App.showToast(msg);
                }
            }
        };
        EditGroupApi.updateGroupSettings(this,groupId,pinned,null,result);
    }

    /**
     * notifyFlag is the inverse of the switch, so writing notifyFlag back on failure restores the
     * earlier position: a switch turned on sends false and, if rejected, is set back to unchecked.
     */
    private void setNotify(final Boolean notifyFlag) {
        PelvaraRestClient.IHttpResult result = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String msg, JSONObject object, JSONArray array, String code) {
                if (null == msg) {
                    ChatListManager.getInstance().setNotify(notifyFlag, groupId);
                    App.showToast("设置成功");
                } else {
                    notifySwitch.setChecked(notifyFlag);
                    App.showToast(msg);
                }
            }
        };
        EditGroupApi.updateGroupSettings(this,groupId,null,notifyFlag,result);
    }

    /**
     * On success the chat list is told to refresh and a local broadcast asks the open chat page to
     * finish before this screen closes.
     */
    private void exitGroup() {
        showDialog();

        PelvaraRestClient.IHttpResult result = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String msg, JSONObject object, JSONArray array, String code) {
                dismissDialog();
                if (null == msg) {
                    Toast.makeText(ChatGroupInfoActivity.this, R.string.exit_group_success, Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(OnChatlistChanged.getInstance());
                    LocalBroadcastManager.getInstance(ChatGroupInfoActivity.this).sendBroadcast(new Intent("com.weibangong.engineering.action.finishchatpage"));
                    finish();
                } else {
                    App.showToast(msg);
                }
            }
        };
        PelvaraRestClient.post(this, "chats/"+groupId+"/leave", null, null, result);
    }
    /**
     * Same success steps as exitGroup, but it issues a DELETE on the whole group and is reached
     * only from the owner's confirm dialog.
     */
    private void dismissGroup(){
        showDialog();
        PelvaraRestClient.IHttpResult result = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String msg, JSONObject object, JSONArray array, String code) {
                dismissDialog();
                if (null == msg) {
                    EventBus.getDefault().post(OnChatlistChanged.getInstance());
                    Toast.makeText(ChatGroupInfoActivity.this, "群组解散成功", Toast.LENGTH_SHORT).show();
                    LocalBroadcastManager.getInstance(ChatGroupInfoActivity.this).sendBroadcast(new Intent("com.weibangong.engineering.action.finishchatpage"));
                    finish();
                } else {
                    App.showToast(msg);
                }
            }
        };
        PelvaraRestClient.delete(this,"chats/"+groupId,null,null,result);
    }

    /**
     * Selection callback from the contact book opened by the add button; the ids are posted after
     * a 20 ms delay through App.runDelayed, and true is returned at once.
     */
    @Override
    public boolean onSelect(final List<Long> ids, int flag) {
        App.runDelayed(new Runnable() {
            @Override
            public void run() {
                removeMembers(Contact.toStringIds(ids));
            }

        }, 20L);
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.add_btn:
                ContactBookParam param = ContactBookParam.buildMultiUserSelectParam("添加群组成员", this);
                // Current members are passed in so the picker shows them grayed.
                param.selectedGrayIds = Contact.extractIds(members);
                ContactBookActivity.runActivity(this, param);
                break;
            case R.id.linearReport:
                // 群组举报
                ChatReportActivity.toReport(this, groupId);
                break;
            case R.id.clear_history_layout:
                Toast.makeText(ChatGroupInfoActivity.this, R.string.clear_group_history, Toast.LENGTH_SHORT).show();
                break;
            case R.id.show_more:
                GroupUserSearchActivity.navGroupUserSearchActivity(ChatGroupInfoActivity.this, groupId, Contact.extractStringIds(members), isOwner, ownerId, targetType);
                break;
            case R.id.groupname_layout:
                // The input is prefilled with the current name and created with empty input
                // disallowed; an empty result still toasts instead of calling updateGroupName.
                new MaterialDialog.Builder(ChatGroupInfoActivity.this).title(R.string.input_group_title).inputType(1).negativeText("取消").input("", groupNameText.getText().toString(), false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if(!TextUtils.isEmpty(input)) {
                            updateGroupName(input.toString());
                        }else{
                            App.showToast("群名称不能为空");
                        }
                    }
                }).show();
                break;

            case R.id.group_qrcode_layout:
                ChatGroupQRCodeActivity.runActivity(ChatGroupInfoActivity.this,groupId);
                break;
            case R.id.go_to_project:
                // The stored project id is passed to the router as a string parameter.
                new Router.Builder().setContext(this).setUrl("gct://project/detail").addParam("projectId", String.valueOf(ChatPreferences.getProjectGroupId(groupId))).open();
                break;
            case R.id.group_document_layout:
                NetDiskModule.getInstance().openChatGroupDisk(this, "群文档", "group_"+groupId);
                break;
            case R.id.group_notice_layout:
                // groupNotice may still be null here if no notice has been bound yet.
                GroupNoticeActivity.runActivity(this, isOwner, StringUtils.toLong(groupId), JsonHelp.toJson(groupNotice));
                break;
            case R.id.transfer_owner:
                transferOwner();
                break;
            case R.id.btn_delete_exit:
                // The owner confirms and then dismisses the group; anyone else confirms and then
                // leaves it.
                if(isOwner){
                    new MaterialDialog.Builder(ChatGroupInfoActivity.this)
                            .content(getString(R.string.delete_group_confirm))
                            .positiveText(getString(R.string.confirm_dismiss))
                            .negativeText(getString(R.string.cancel))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dismissGroup();
                                }
                            })
                            .build().show();
                }else{
                    new MaterialDialog.Builder(ChatGroupInfoActivity.this)
                            .content(getString(R.string.exit_group_confirm))
                            .positiveText(getString(R.string.confirm))
                            .negativeText(getString(R.string.cancel))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    exitGroup();
                                }
                            })
                            .build().show();
                }
                break;
            default:
        }
    }

    /**
     * Offers the members other than the owner as candidate new owners, sorted by pinyin name,
     * together with the group id and name. It opens ChatTransferOwnerActivity, whose result comes
     * back through the TransferOwnerResult event.
     */
    private void transferOwner() {
        ContactListParam param = ContactListParam.createDefault();
        param.title = "选择新群主";
        param.activityClass = ChatTransferOwnerActivity.class;
        ArrayList<Contact> users = new ArrayList<>(members);
        Contact.sortByPinyinName(users);
        ArrayList<Long> ids = new ArrayList<>();
        for(Contact user : users) {
            if(user.getId() == ownerId) {
                continue;
            }
            ids.add(user.getId());
        }
        param.selectedIds = ids;

        ChatTransferOwnerActivity.GroupParam groupParam = new ChatTransferOwnerActivity.GroupParam();
        groupParam.groupId = groupId;
        groupParam.groupName = Contact.fromId(groupId).getFullName();
        param.extra = groupParam;

        ChatTransferOwnerActivity.runActivity(this, param);
    }
}
