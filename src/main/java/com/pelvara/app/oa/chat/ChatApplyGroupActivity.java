/*
 * Shows a group's name, avatar and optional inviter, then lets the user apply to join with a
 * token-based request. runActivity packs the group id, inviter id and token into the intent.
 * onCreate resolves the ids to contacts and fills the views only once the group contact is valid.
 * Each OnContactBookChanged event from EventBus repeats that lookup, and the join button posts the
 * token and disables itself on success.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;
import com.lanritor.contact.OnContactBookChanged;

import de.greenrobot.event.EventBus;

/**
 * 加入群
 */
public class ChatApplyGroupActivity extends BaseActivity {

    /**
     * Intent extra keys shared by runActivity and onCreate; each value must be written and read
     * under the same key.
     */
    public static final String GROUP_ID = "groupId";
    public static final String INVITE_ID = "inviteId";
    public static final String TOKEN_ID = "token";

    private String groupId;
    private String token;

    /**
     * contact is looked up again on every contact-book change; inviteContact stays null when no
     * inviter id was passed, and then updateViews hides the invite row.
     */
    private Contact contact;
    private Contact inviteContact;

    @BindView(R.id.iv_group_icon) SimpleDraweeView iv_group_icon;
    @BindView(R.id.tv_group_name) TextView tv_group_name;
    @BindView(R.id.layout_invite) View layout_invite;
    @BindView(R.id.tv_recommend_name) TextView tv_recommend_name;
    @BindView(R.id.tv_apply_group) TextView tv_apply_group;

    public static void runActivity(Context cxt, String groupId, String inviteId, String token){
        Intent intent=new Intent(cxt, ChatApplyGroupActivity.class);
        intent.putExtra(GROUP_ID, groupId);
        intent.putExtra(INVITE_ID, inviteId);
        intent.putExtra(TOKEN_ID, token);
        cxt.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_apply_group_activity);
        initToolbar();
        ButterKnife.bind(this);
        // Paired with unregister in onDestroy; while registered, onEventMainThread receives
        // contact-book changes on the main thread.
        EventBus.getDefault().register(this);
        Intent intent=getIntent();
        groupId=intent.getStringExtra(GROUP_ID);
        String inviteId=intent.getStringExtra(INVITE_ID);
        token=intent.getStringExtra(TOKEN_ID);
        contact=Contact.fromId(groupId);
        if(!TextUtils.isEmpty(inviteId)){
            inviteContact= Contact.fromId(inviteId);
        }
        // If the group cannot yet be resolved locally, the views stay unfilled until an
        // OnContactBookChanged event finds a valid contact.
        if(Contact.isValidContact(contact)){
            updateViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(OnContactBookChanged event){
        contact=Contact.fromId(groupId);
        if(Contact.isValidContact(contact)){
            updateViews();
        }
    }

    private void updateViews() {
        setTitle(contact.getFullName());
        tv_group_name.setText(contact.getFullName());
        if(inviteContact!=null){
            layout_invite.setVisibility(View.VISIBLE);
            tv_recommend_name.setText(inviteContact.getFullName());
        }else {
            layout_invite.setVisibility(View.GONE);
        }
        iv_group_icon.setImageURI(ImageUtil.buildUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
    }
    @OnClick(R.id.tv_apply_group)
    public void applyGroup(final View view){
        // Without a resolved group or a token there is nothing to send, so the click does nothing
        // and no progress dialog is shown.
        if(!Contact.isValidContact(contact) || TextUtils.isEmpty(token)){
            return;
        }
        showDialog();
        // The token forms the request path, and the request is tagged with this activity.
        PelvaraRestClient.postRequest("chat-QRCode/"+token).setTag(this).enqueue(new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onSuccess(WbgResponse<Void> result) {
                dismissDialog();
                tv_apply_group.setText("已发送入群申请");
                // Disabling the clicked view after success keeps a second application from being
                // sent; on error the button stays enabled so the user can retry.
                view.setEnabled(false);
            }

            @Override
            public void onError(String errorCode, String msg) {
                dismissDialog();
                showToast(msg);
            }
        });
    }

}
