/*
 * Drives the personal "me" screen: a profile header, navigation entries, and draft-box badges. In
 * `onCreate` the entries are shown or hidden from the stored user status and the account's admin,
 * employee, company-count and marketing-URL values. Each `onResume` hides the unread badge,
 * fetches unread counts over REST and broadcasts a tab red-dot flag. The network callback stores
 * the draft counts and posts to `refreshHandler`, which runs `refreshDraftCount` on the main
 * thread. `returningFromDraft` is set when the draft box is opened and is read and reset there.
 * The screen is registered with `EventBus` from `onCreate` until `onDestroy`, so that profile
 * edits refresh the header.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.collection.CollectionActivity;
import com.pelvara.app.oa.core.AppConstants;
import com.pelvara.app.oa.draft.activity.DraftBoxActivity;
import com.pelvara.app.oa.notification.model.UnreadCount;
import com.pelvara.app.oa.webactivity.RegisterActivity;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.app.oa.work.utils.WorkPreferences;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.activity.InviteMembersActivity;
import com.pelvara.lib.account.dialog.ProbationApplyDialog;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.SimplePrefences;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.qiyu.wbg.ContextUtil;
import com.lanritor.contact.ContactBookActivity;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeInfoActivity extends BaseActivity implements View.OnClickListener {

    private com.facebook.drawee.view.SimpleDraweeView avatarView;
    private TextView usernameView;
    private TextView jobTitleView;
    private TextView countView;
    private View newFuncTipView;
    private View newActivityTipView;
    private TextView draftTotalView;
    private TextView freeRoleView;
    private View redTipView;

    private Account account;

    /**
     * Raw strings from the unread-count response; they stay null until the first successful fetch.
     */
    private String draftUnreadCount;
    private String draftTotalCount;

    /**
     * Set to 1 when the draft box is opened. The next draft refresh then shows the total count
     * instead of the unread badge and resets this to 0.
     */
    private int returningFromDraft = 0;
    /**
     * Passed as an extra argument to `PelvaraRestClient.post` in `applyProbation`; the request
     * path itself is built separately there.
     */
    public final String FREE_PROBATION_APPLY = "/openaccount/experience/purchase/{mobile}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meinfo_layout);
        EventBus.getDefault().register(this);
        countView = (TextView) findViewById(R.id.tv_count);
        findViewById(R.id.tv_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MeInfoActivity.this, ContactBookActivity.class);
                // Marks the contact book as being opened from the main screen.
                intent.putExtra("_in_main_activity", true);
                startActivity(intent);
            }
        });
        findViewById(R.id.info_layout).setOnClickListener(this);

        avatarView = (SimpleDraweeView) findViewById(R.id.avatar_icon);
        usernameView = (TextView) findViewById(R.id.username);
        jobTitleView = (TextView) findViewById(R.id.jobtitle);

        findViewById(R.id.btn_setting).setOnClickListener(this);
        findViewById(R.id.btn_collection).setOnClickListener(this);
        findViewById(R.id.btn_draftbox).setOnClickListener(this);

        findViewById(R.id.btn_faq).setOnClickListener(this);

        redTipView = findViewById(R.id.red_tip);
        newFuncTipView = findViewById(R.id.new_func_tip);
        newActivityTipView = findViewById(R.id.new_activity_tip);

        // 营销活动
        final View activityEntrance = findViewById(R.id.btn_activity);
        draftTotalView = (TextView) findViewById(R.id.tv_totalcount);

        // The marketing entry appears only when the account has a marketing URL. Its new-item dot
        // also needs the stored new-activity flag.
        if (!TextUtils.isEmpty(Account.getInstance().getMarketingUrl())) {
            activityEntrance.setVisibility(View.VISIBLE);
            activityEntrance.setOnClickListener(this);
            if (WorkPreferences.isNewActivityFlag()) {
                newActivityTipView.setVisibility(View.VISIBLE);
            }
        }


        // Must be set before `refreshUserInfo`, which reads every header value from this field.
        account = Account.getInstance();

        // 刷新用户信息
        refreshUserInfo();

        // 免费版，专业版
        if (SecurePref.getInstance().getUserStatus()) {
            // When the stored status is true, only admins get the invite entry. Non-admins instead
            // get a 10dp top margin on the marketing entry.
            if (Account.getInstance().isAdmin()) {
                View inviteFriend = findViewById(R.id.btn_invite);
                inviteFriend.setVisibility(View.VISIBLE);
                inviteFriend.setOnClickListener(this);
                if (WorkPreferences.isNewInviteFlag()) {
                    newFuncTipView.setVisibility(View.VISIBLE);
                }
            } else {
                ((ViewGroup.MarginLayoutParams) activityEntrance.getLayoutParams()).setMargins(0, Utils.dpToPx(10.0F), 0, 0);
            }
            // The company-switch entry appears only when the account has more than one company.
            if (Account.getInstance().getCompanySize() > 1) {
                findViewById(R.id.btn_company).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_company).setOnClickListener(this);
            }

            findViewById(R.id.btn_chooseversion).setVisibility(View.GONE);
            findViewById(R.id.btn_apply).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_company).setVisibility(View.GONE);
            View chooseVersion = findViewById(R.id.btn_chooseversion);
            chooseVersion.setVisibility(View.VISIBLE);
            chooseVersion.setOnClickListener(this);
            View apply = findViewById(R.id.btn_apply);
            apply.setVisibility(View.VISIBLE);
            apply.setOnClickListener(this);
            // 免费版
            if (Account.getInstance().getEmployee()) {
                findViewById(R.id.btn_invite).setVisibility(View.GONE);
            } else {
                findViewById(R.id.btn_invite).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_invite).setOnClickListener(this);
                if (WorkPreferences.isNewInviteFlag()) {
                    newFuncTipView.setVisibility(View.VISIBLE);
                }
            }

        }
        // Looked up before `updateIndustryText`, which writes into it.
        freeRoleView = (TextView) findViewById(R.id.freerole);
        updateIndustryText();


        // 版本更新小红点
        String newVersion = SimplePrefences.getPreference("com_pelvara_oa_upgrade_data_new_version");
        int intNewVersion = StringUtils.toInt(newVersion);
        // The new-version dot shows only when the stored upgrade value parses to a number above
        // 50. The same test feeds `sendUnreadBroadcast`.
        if (intNewVersion > 0 && intNewVersion > 50) {
            findViewById(R.id.new_version_tip).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.new_version_tip).setVisibility(View.GONE);
        }
    }

    /**
     * Builds "industry-role" from the account's industry code 1 to 6 and its employee flag. For
     * example, code "2" for an employee gives "金融-员工". An empty code sets the text to null.
     */
    private void updateIndustryText() {
        String idt = Account.getInstance().getIndustry();
        String freeTxt = null;
        if (!TextUtils.isEmpty(idt)) {
            String manOrStaff;
            String industry = null;
            switch (idt) {
                case "1":
                    industry = "教育";
                    break;
                case "2":
                    industry = "金融";
                    break;
                case "3":
                    industry = "维保";
                    break;
                case "4":
                    industry = "物业";
                    break;
                case "5":
                    industry = "建材";
                    break;
                case "6":
                    industry = "其他";
                    break;
            }
            freeTxt = industry + "-";
            if (Account.getInstance().getEmployee()) {
                manOrStaff = "员工";
            } else {
                manOrStaff = "老板";
            }
            freeTxt += manOrStaff;
        }
        freeRoleView.setText(freeTxt);
    }

    /**
     * After a plain resume, a non-zero unread count shows the unread badge and hides the total. If
     * the draft box was just opened, the total is shown once and the flag cleared. For example,
     * with unread "3" and total "10", the badge shows 3; after visiting the draft box it shows 10,
     * then 3 again on the following resume.
     */
    private void refreshDraftCount() {
        if (returningFromDraft == 0) {
            if (draftUnreadCount != null && StringUtils.toInt(draftUnreadCount) != 0) {
                countView.setVisibility(View.VISIBLE);
                countView.setText(draftUnreadCount);
                draftTotalView.setVisibility(View.GONE);
            } else {
                setdraftTotalCount();
            }
        } else {
            setdraftTotalCount();
            returningFromDraft = 0;
        }
    }

    /**
     * Shows the total badge only when the total parses to more than zero. An empty total or one of
     * zero or less hides both badges.
     */
    public void setdraftTotalCount() {
        if (TextUtils.isEmpty(draftTotalCount)) {
            draftTotalView.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
        } else if (StringUtils.toInt(draftTotalCount) > 0) {
            countView.setVisibility(View.GONE);
            draftTotalView.setVisibility(View.VISIBLE);
            draftTotalView.setText(draftTotalCount);
        } else {
            draftTotalView.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in `onCreate`, so the bus no longer holds this activity after
        // it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * `EventBus` delivers here by method name and event type. Only events with a non-empty user id
     * trigger a reload of the account singleton and the header.
     */
    public void onEvent(MeDetailAcitvity.RefreshUserEvent event) {
        if (event.userId != null && !TextUtils.isEmpty(event.userId)) {
            account = Account.getInstance();
            refreshUserInfo();
        }
    }

    /**
     * 刷新用户个人信息
     */
    private void refreshUserInfo() {
        String url = account.getAvatar();
        if (!TextUtils.isEmpty(url)) {
            avatarView.setImageURI(ImageUtil.buildUrl(url, ImageUtil.ImageType.IAMGAE_SMALL));
        } else {
            avatarView.setImageURI(Uri.parse("res:///" + R.drawable.part_default_head));
        }
        // The red dot on the header is shown while the account still uses the default avatar. The
        // same condition lights the tab dot in `sendUnreadBroadcast`.
        if (account.isDefaultAvatar()) {
            redTipView.setVisibility(View.VISIBLE);
        } else {
            redTipView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(account.getUserName())) {
            usernameView.setText(account.getUserName());
        } else {
            usernameView.setText("");
        }
        if (!TextUtils.isEmpty(account.getJobTitle())) {
            jobTitleView.setText(account.getJobTitle());
        } else {
            jobTitleView.setText("");
        }
    }

    private void loadUnreadCount() {
        // Called on every resume. On error the server message is only toasted, and the counts keep
        // their previous values.
        PelvaraRestClient.get(this, "notifications/unreadcount", null,
                new WbgResponseCallback<WbgResponse<UnreadCount>>() {
                    @Override
                    public void onError(String errorId, String errorMsg) {
                        Toast.makeText(MeInfoActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<UnreadCount> unreadCountWbgResponse) {
                        UnreadCount result = unreadCountWbgResponse.data;
                        if (result != null) {
                            draftUnreadCount = result.draftBoxUnread;
                            // The unread text is set here, but whether the badge is visible is
                            // decided by `refreshDraftCount` through the handler.
                            countView.setText(draftUnreadCount);
                            draftTotalCount = result.draftBoxTotal;
                            refreshHandler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // After the timed event is tracked, the overridden `finish` is called so the custom exit
        // animation applies.
        PelvaraAgent.trackTimedEvent("");
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setting:
                startActivity(new Intent(this, MeSettingActivity.class));
                PelvaraAgent.trackTimedEvent("");
                break;
            case R.id.info_layout:
                startActivity(new Intent(this, MeDetailAcitvity.class));
                PelvaraAgent.trackTimedEvent("");
                break;
            case R.id.btn_draftbox:
                // Raised before the draft box opens, so the next resume shows the total count
                // rather than the unread badge.
                returningFromDraft = 1;
                startActivity(new Intent(this, DraftBoxActivity.class));
                PelvaraAgent.trackTimedEvent("");
                break;
            case R.id.btn_collection:
                startActivity(new Intent(this, CollectionActivity.class));
                PelvaraAgent.trackTimedEvent("");
                break;
            case R.id.btn_faq:
                startActivity(new Intent(this, FaqActivity.class));
                PelvaraAgent.trackTimedEvent("");
                break;
            case R.id.btn_invite:
                startActivity(new Intent(this, InviteMembersActivity.class));
                // Opening the invite screen clears the stored new-invite flag and hides its dot.
                // Later resumes then stop counting it toward the tab red dot.
                WorkPreferences.setNewInviteFlag(false);
                newFuncTipView.setVisibility(View.GONE);
                PelvaraAgent.trackTimedEvent("");
                break;
            case R.id.btn_activity:
                WebActivity.navWebActivity(this, AppConstants.getMarketingPageUrl(), getString(R.string.activity_title));
                WorkPreferences.setNewActivityFlag(false);
                newActivityTipView.setVisibility(View.GONE);
                PelvaraAgent.trackTimedEvent("");
                break;
            case R.id.btn_chooseversion:
                PelvaraAgent.trackTimedEvent("M10554");
                tryFreeVersion();
                break;
            case R.id.btn_apply:
                PelvaraAgent.trackTimedEvent("M10555");
                applyProbation();
                break;
            case R.id.btn_company:
                // `isNotInMeeting` is true when the call state is anything other than 3. In that
                // case the confirmation dialog is shown first; otherwise the company is switched
                // straight away.
                if (isNotInMeeting()) {
                    showExitMeetingDialog();
                } else {
                    Account.doExchangeCompany(this);
                }
                PelvaraAgent.trackTimedEvent("");
                break;
            default:
                break;
        }
    }

    private boolean isNotInMeeting() {
        return ChannelManager.getInstance().getCallState() != 3;
    }

    private void showExitMeetingDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content("继续此操作将结束电话会议");
        builder.negativeText(R.string.agora_dialog_cancel);
        builder.positiveText("继续");
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Hides the calling UI and leaves the channel before the company switch runs.
                dialog.dismiss();
                ChannelManager.getInstance().hideCallingUi();
                ChannelManager.getInstance().leave((ChannelManager.Callback) null);
                Account.doExchangeCompany(MeInfoActivity.this);
            }
        });
        builder.show();
    }

    /**
     * 免费版
     */

    private void tryFreeVersion() {
        // Writes the user status as false before the registration page opens. On the next
        // `onCreate`, this screen therefore takes the free-version branch.
        SecurePref.getInstance().setUserStatus(false);
        // 先跳转到选择身份页面H5
        RegisterActivity.runRegisterActivity(
                MeInfoActivity.this,
                Account.getInstance().getSslHttpUrl() + "h5/free/selectRole.html?mobile=" + Account.getInstance().getMobile(),
                getString(R.string.try_a_version));
    }

    /**
     * 申请试用
     */
    private void applyProbation() {
        // The purchase path ends with the login account. On a null error the probation dialog is
        // shown; otherwise the error text is toasted.
        String url = "openaccount/experience/purchase/" + Account.getInstance().getLoginAccount();
        PelvaraLog.debug("gzb", "MEinfo url:" + url);
        PelvaraRestClient.post(this, url, null, FREE_PROBATION_APPLY, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject obj, JSONArray arr, String msg) {
                if (error == null) {
                    PelvaraLog.debug("gzb", "MEinfo 申请成功");
                    new ProbationApplyDialog.Builder(MeInfoActivity.this).build().show();
                } else {
                    Toast.makeText(MeInfoActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Lets the network callback pass the draft-badge update to the main thread through a message.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshDraftCount();
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Uses no enter animation and exits with the `push_up_out` animation, which is looked up
        // by name.
        overridePendingTransition(0, ContextUtil.getAnimId("push_up_out"));
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        overridePendingTransition(0, ContextUtil.getAnimId("push_up_out"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the unread badge at once, so a count from the last visit is not shown until the
        // new fetch returns.
        countView.setVisibility(View.GONE);
        loadUnreadCount();
        sendUnreadBroadcast();
    }

    /**
     * Sets the tab dot when any of these is true: a marketing URL exists and its new-activity flag
     * is on, the avatar is the default, an admin has the new-invite flag on, the draft tip is on,
     * or the stored version parses above 50.
     */
    private void sendUnreadBroadcast() {
        boolean unReadFlag = false;
        if (!TextUtils.isEmpty(Account.getInstance().getMarketingUrl()) && WorkPreferences.isNewActivityFlag()) {
            unReadFlag = true;
        }
        if (Account.getInstance().isDefaultAvatar()) {
            unReadFlag = true;
        }
        if (Account.getInstance().isAdmin() && WorkPreferences.isNewInviteFlag()) {
            unReadFlag = true;//是否设置邀请成员的红点
        }
        if (WorkPreferences.isDraftTip()) {
            unReadFlag = true;
        }
        String newVersion = SimplePrefences.getPreference("com_pelvara_oa_upgrade_data_new_version");
        int intNewVersion = StringUtils.toInt(newVersion);
        if (intNewVersion > 0 && intNewVersion > 50) {
            unReadFlag = true;
        }

        Intent intent = new Intent();
        intent.putExtra("unreadcount", unReadFlag);
        intent.putExtra("type", "main");
        intent.setAction("com.weibangong.engineering.action.tab.unread.change");
        // Sent with `LocalBroadcastManager`, so only receivers inside this app process get the
        // red-dot change.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
