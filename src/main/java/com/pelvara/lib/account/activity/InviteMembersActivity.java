/*
 * Offers ways to invite colleagues and links to the pending, passed and rejected audit lists.
 * onCreate binds views with ButterKnife and fetches the invitation settings from
 * "user/settings/invitation". Until that request succeeds, inviteSetting stays null and each share
 * button only records its tracking event. Once loaded, the settings feed the SMS, email, WeChat
 * and clipboard shares, and the pending-request count shown in inviteStatus.
 */
package com.pelvara.lib.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.InviteMemberSetting;
import com.pelvara.lib.account.wxapi.WXUtil;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

public class InviteMembersActivity extends BaseActivity {

  /**
   * Null until getData succeeds with a non-null payload. Each share handler checks it before use.
   */
  private InviteMemberSetting inviteSetting;

  @BindView(R.id.inviteStatus)
  TextView inviteStatus;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.invite_members_layout);
    // Binding must follow setContentView so the annotated view can be found in the inflated
    // layout.
    ButterKnife.bind(this);
    setTitle("邀请同事");
    initToolbar();
    enableTouchHideKeyboard();

    getData();
  }

  @OnClick(R.id.invite_by_message_button)
  public void inviteByMessage() {
    // Does nothing when the settings have not loaded or carry no share message. The tracking event
    // is recorded either way.
    if (inviteSetting != null && !TextUtils.isEmpty(inviteSetting.getShareMessage())) {
      shareFromMsm(inviteSetting.getShareMessage());
    }

    PelvaraAgent.trackEvent("");
  }

  @OnClick(R.id.invite_by_email_button)
  public void inviteByEmail() {
    if (inviteSetting != null && !TextUtils.isEmpty(inviteSetting.getShareMessage())) {
      // Only the message is checked here. The title is passed as it is and may be empty.
      shareFromEmail(inviteSetting.getShareTitle(), inviteSetting.getShareMessage());
    }

    PelvaraAgent.trackEvent("");
  }

  @OnClick(R.id.invite_by_weixin_button)
  public void inviteByWexin() {
    // Only the settings object is required, because shareByWeixin supplies defaults for a missing
    // title or description.
    if (inviteSetting != null) {
      shareByWeixin();
    }

    PelvaraAgent.trackEvent("");
  }

  @OnClick(R.id.copy_invitation_message)
  public void copyInviteMessage() {
    if (inviteSetting != null && !TextUtils.isEmpty(inviteSetting.getShareMessage())) {
      com.pelvara.lib.sdk.utils.Utils.copyToClipboard(inviteSetting.getShareMessage());
    }

    PelvaraAgent.trackEvent("");
  }

  @OnClick(R.id.to_be_permitted_layout)
  public void toBePermitted() {
    try {
      startActivity(new Intent(this, PendingAuditActivity.class));
    } catch (Exception e) {

    }

    PelvaraAgent.trackEvent("");
  }

  @OnClick(R.id.have_been_permitted_layout)
  public void havebeenPermitted() {
    try {
      // The launch is wrapped so a failure is logged instead of ending the handler, and the
      // tracking call below still runs.
      startActivity(new Intent(this, HasAuditPassedActivity.class));
    } catch (Exception e) {
      PelvaraLog.debug(TAG, "have_been_permitted", e);
    }
    PelvaraAgent.trackEvent("");
  }

  @OnClick(R.id.have_been_denied_layout)
  public void haveBeenDenied() {
    try {
      startActivity(new Intent(this, AuditRejectedActivity.class));
    } catch (Exception e) {
      PelvaraLog.debug(TAG, "have_been_denied", e);
    }

    PelvaraAgent.trackEvent("");
  }

  public void getData() {
    PelvaraRestClient
        .get(this, "user/settings/invitation",
            null, new WbgResponseCallback<WbgResponse<InviteMemberSetting>>() {

              @Override
              public void onSuccess(WbgResponse<InviteMemberSetting> data) {
                // A response with null data leaves any earlier settings and status text unchanged.
                if (data.data != null) {
                  inviteSetting = data.data;
                  updateInviteStatus();
                }
              }
            });
  }

  private void updateInviteStatus() {
    if (inviteSetting == null) {
      return;
    }

    // Defaults to zero, so a count that fails to parse clears the status text instead of throwing.
    // For example, a pending count of "3" shows "3条申请", while "0" or an unparsable value shows
    // nothing.
    int pendingNumber = 0;
    try {
      pendingNumber = StringUtils.toInt(inviteSetting.getPendingCount());
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (pendingNumber > 0) {
      inviteStatus.setText(inviteSetting.getPendingCount() + "条申请");
    } else {
      inviteStatus.setText("");
    }
  }

  public void shareFromMsm(String message) {
    Utils.sendSms(this, "", message);
  }

  public void shareFromEmail(String subject, String message) {
    Utils.sendEmail(this, "", subject, message);
  }

  private void shareByWeixin() {
    // Falls back to the app name and description resources when the server leaves the title or
    // description empty. The share URL is passed unchanged with the SESSION scene.
    String title = TextUtils.isEmpty(inviteSetting.getShareTitle()) ? getString(
        R.string.app_name) : inviteSetting.getShareTitle();
    String desc = TextUtils.isEmpty(inviteSetting.getShareDesc()) ? getString(
        R.string.app_description) : inviteSetting.getShareDesc();
    WXUtil.getInstance().shareWebpage(inviteSetting.getShareUrl(), title, desc, null,
        WXUtil.SCENE.SESSION);
  }
}
