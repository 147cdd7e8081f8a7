/*
 * Shows a summary screen after the user leaves a call. It fetches the channel from the server (an
 * audio endpoint or a video endpoint, chosen by callingType), then shows the host's name and
 * avatar, how long the current user was in the call, and a message saying how the call ended.
 * runActivity packs four extras, and handleIntent reads them in both onCreate and onNewIntent
 * before starting the load. The host id from the response is kept in creatorId so that onEvent can
 * redraw the host when the contact book changes. The EventBus registration in onCreate is paired
 * with unregistering in onDestroy.
 */
package com.pelvara.app.oa.agora.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.model.AudioChannelInfo;
import com.pelvara.app.oa.agora.model.Principal;
import com.pelvara.app.oa.agora.model.VideoChannelInfo;
import com.pelvara.app.oa.agora.utils.AgoraUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.OnContactBookChanged;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ChannelFinishActivity extends BaseActivity {

    @BindView(R.id.iv_owner_avatar)
    SimpleDraweeView ownerAvatarView;
    @BindView(R.id.tv_owner_name)
    TextView ownerNameView;
    @BindView(R.id.conference_user_name)
    TextView userNameView;
    @BindView(R.id.conference_start_time)
    TextView startTimeView;

    @BindView(R.id.conference_end_time)
    TextView endTimeView;
    @BindView(R.id.conference_time)
    TextView timeView;
    @BindView(R.id.conference_info)
    TextView infoView;

    /**
     * Filled by handleIntent from the launch extras. If an extra is missing, leaveReason is -1,
     * callingType is 0 (audio) and inviteType is 2. creatorId is set only by the load callbacks
     * and is reused by onEvent.
     */
    private String channelId;
    private int leaveReason;
    private long creatorId;
    private int callingType;
    private int inviteType;

    /**
     * The extra keys written here must match the keys read in handleIntent, or the screen falls
     * back to the defaults set there.
     */
    public static void runActivity(Context ctx, String channelId, int leaveReason, int callingType, int inviteType) {
        Intent i = new Intent(ctx, ChannelFinishActivity.class);
        i.putExtra("channelId", channelId);
        i.putExtra("leaveReason", leaveReason);
        i.putExtra("callingType", callingType);
        i.putExtra("inviteType", inviteType);
        ctx.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_detail);
        ButterKnife.bind(this);
        // Registering lets onEvent(OnContactBookChanged) be delivered to this activity; onDestroy
        // unregisters it so a destroyed activity gets no more events.
        EventBus.getDefault().register(this);
        handleIntent(getIntent());
    }

    private void handleIntent(Intent data) {
        channelId = data.getStringExtra("channelId");
        leaveReason = data.getIntExtra("leaveReason", -1);
        callingType = data.getIntExtra("callingType", 0);
        inviteType = data.getIntExtra("inviteType", 2);

        setTitle("会议详情");
        initToolbar();
        // Runs again on every new intent and overwrites all fields, so a reused instance shows the
        // newest channel and not the old one.
        loadChannelInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadChannelInfo() {
        // Both request callbacks dismiss this dialog in onFinish, so it is cleared whether or not
        // onSuccess runs.
        showDialog();
        // calling type 0 is an audio channel, anything else a video broadcast
        if (callingType == 0) {
            String url = "agora/channel/" + channelId;
            PelvaraRestClient.getRequest(url)
                    .setTag(this)
                    .enqueue(new WbgResponseCallback<WbgResponse<AudioChannelInfo>>() {
                        @Override
                        public void onSuccess(WbgResponse<AudioChannelInfo> response) {
                            AudioChannelInfo audioChannelInfo = response.data;
                            // Stored before showOwner so that later contact book events redraw the
                            // same host.
                            creatorId = audioChannelInfo.channel.createdById;

                            showOwner(creatorId);

                            List<Principal> principals = audioChannelInfo.principals;
                            long currentUserId = StringUtils.toLong(Account.getInstance().getUserId());
                            // Takes the first principal whose id matches the current user. If none
                            // matches, showDuration is never called and the time views stay unset.
                            for (int i = 0; i < principals.size(); i++) {
                                Principal principal = principals.get(i);
                                if (principal.principalId == currentUserId) {
                                    showDuration(principal);
                                    break;
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            dismissDialog();
                        }
                    });
        } else {
            String url = "agora/broadcast/" + channelId;
            PelvaraRestClient.getRequest(url)
                    .setTag(this)
                    .enqueue(new WbgResponseCallback<WbgResponse<VideoChannelInfo>>() {
                        @Override
                        public void onSuccess(WbgResponse<VideoChannelInfo> response) {
                            VideoChannelInfo channelInfo = response.data;

                            // Stays null unless a match is found. Each later match overrides
                            // earlier ones, so an audience entry wins over a guest entry, which
                            // wins over the creator. A null principal makes showDuration return
                            // early.
                            Principal principal = null;
                            long currentUserId = StringUtils.toLong(Account.getInstance().getUserId());
                            if (channelInfo.creator.principalId == currentUserId) {
                                principal = channelInfo.creator;
                            }

                            for (Principal user : channelInfo.guest) {
                                if (user.principalId == currentUserId) {
                                    principal = user;
                                }
                            }

                            for (Principal user : channelInfo.audience) {
                                if (user.principalId == currentUserId) {
                                    principal = user;
                                }
                            }

                            // The host id comes from the creator's createdById field, not from its
                            // principalId.
                            creatorId = channelInfo.creator.createdById;
                            showDuration(principal);
                            showOwner(creatorId);
                        }

                        @Override
                        public void onFinish() {
                            dismissDialog();
                        }
                    });
        }
    }

    private void showDuration(Principal principal) {
        if (principal == null) return;
        // The formatted duration is split on colons, and the first three pieces become hours,
        // minutes and seconds. For example, "01:05:30" shows as 01 hours 05 minutes 30 seconds.
        // Fewer than three pieces would throw when times[2] is read.
        long duration = principal.over - principal.start;
        String[] times = AgoraUtils.formatDuration(duration).split(":");

        // The font is loaded from assets again on every call.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "crm/fonts/DINCondensedC.otf");
        timeView.setTypeface(typeface);
        timeView.setTextSize(Utils.dpToPx(7.0F));
        timeView.setText(Html.fromHtml("<big>"+times[0]+"</big><small>小时</small><big>"+times[1]+"</big><small>分钟</small><big>"+times[2]+"</big><small>秒</small>"));

        String startTime = DateUtils.formatWithPattern(principal.start, "yyyy-MM-dd HH:mm:ss");
        String endTime = DateUtils.formatWithPattern(principal.over, "yyyy-MM-dd HH:mm:ss");
        startTimeView.setText(getString(R.string.agora_start_time, startTime));
        endTimeView.setText(getString(R.string.agora_end_time, endTime));
    }

    /**
     * Looks up the host contact by id and appends "-small" to its avatar URL. If inviteType is 1,
     * the text says the host ended the meeting. Otherwise, leaveReason 13 says the host went
     * offline, inviteType 2 says the current user left, and any other value says the host removed
     * you. The info line uses "audio" when callingType is 0 and "video" for anything else.
     */
    private void showOwner(long id) {
        Contact contact = ContactDoc.getInstance().getContact(id);
        ownerAvatarView.setImageURI(Uri.parse(contact.getAvatar() + "-small"));
        ownerNameView.setText("主持人：" + contact.getFullName());
        if (inviteType == 1) {
            userNameView.setText(Html.fromHtml("<font color='#3DBEEB'>" + contact.getFullName() + "</font>&nbsp;&nbsp;<font color='#666666'>结束了会议</font>"));
            if (callingType == 0) {
                infoView.setText(String.format(getString(R.string.agora_conference_finish), "音频"));
            } else {
                infoView.setText(String.format(getString(R.string.agora_conference_finish), "视频"));
            }
        } else {
            if (leaveReason == 13) {
                userNameView.setText(Html.fromHtml("<font color='#666666'>主持人</font><font color='#3DBEEB'>&nbsp;&nbsp;" + contact.getFullName() + "</font>&nbsp;&nbsp;<font color='#666666'>已离线</font>"));
            } else if (inviteType == 2) {
                userNameView.setText(Html.fromHtml("<font color='#3DBEEB'>" + Account.getInstance().getUserName() + "</font>&nbsp;&nbsp;<font color='#666666'>退出了会议</font>"));
            } else {
                userNameView.setText(Html.fromHtml("<font color='#3DBEEB'>" + contact.getFullName() + "</font>&nbsp;&nbsp;<font color='#666666'>从会议中移除了你</font>"));
            }
            if (callingType == 0) {
                infoView.setText(String.format(getString(R.string.agora_conference_exit), "音频"));
            } else {
                infoView.setText(String.format(getString(R.string.agora_conference_exit), "视频"));
            }
        }
    }

    /**
     * EventBus calls this when the contact book changes. It redraws the host from the stored
     * creatorId, so the name and avatar refresh once contact data updates.
     */
    public void onEvent(OnContactBookChanged event) {
        showOwner(creatorId);
    }
}
