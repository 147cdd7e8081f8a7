/*
 * Shows an ongoing audio call held by the ChannelManager singleton: the owner row, a four-column
 * grid of guests, a call log, and the mute, speaker and hang-up controls. onCreate closes at once
 * unless the manager's call state is 2. Otherwise it copies ids and users from the manager, builds
 * the adapters, and joins the channel only once record permission is granted. EventBus events
 * about guests, mute changes, phone status and the contact book refresh the views and add log
 * entries. A failed join, a refused permission, some removals and phone status 1 end in
 * finishCurrentActivity, which leaves the channel and then opens the finish screen whether leaving
 * succeeds or fails.
 */
package com.pelvara.app.oa.agora.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.adapter.AudioChannelLogAdapter;
import com.pelvara.app.oa.agora.adapter.AudioChannelUserAdapter;
import com.pelvara.app.oa.agora.event.LeaveChannelEvent;
import com.pelvara.app.oa.agora.event.PhoneStatusEvent;
import com.pelvara.app.oa.agora.event.UserJoinedEvent;
import com.pelvara.app.oa.agora.event.UserMuteAudioEvent;
import com.pelvara.app.oa.agora.event.UserPreJoinEvent;
import com.pelvara.app.oa.agora.event.UserRemoveEvent;
import com.pelvara.app.oa.agora.model.AgoraUser;
import com.pelvara.app.oa.agora.model.LogInfo;
import com.pelvara.app.oa.agora.view.TimeView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.StatusBarCompat;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.AntiShakeUtils;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.OnContactBookChanged;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;

public class AgoraAudioChannelActivity extends BaseActivity {

    @BindView(R.id.statusbar_holder)
    View statusbar_holder;
    @BindView(R.id.tv_audio_mode)
    TextView tv_mode;
    @BindView(R.id.iv_audio_owner_avatar)
    SimpleDraweeView iv_ownerAvatar;
    @BindView(R.id.iv_audio_mute)
    ImageView iv_ownerMute;
    @BindView(R.id.tv_audio_owner_name)
    TextView tv_ownerName;
    @BindView(R.id.tv_audio_conference_time)
    TimeView tv_time;
    @BindView(R.id.rv_audio_remote_users)
    RecyclerView rv_user;
    @BindView(R.id.layout_audio_mute)
    LinearLayout layout_mute;
    @BindView(R.id.layout_audio_speaker)
    LinearLayout layout_speaker;
    @BindView(R.id.logList)
    RecyclerView rv_log;

    /**
     * One instance serves the mute, speaker and hang-up buttons, so their taps are checked against
     * the same guard.
     */
    private AntiShakeUtils clickAntiShake;
    /**
     * Checked with a key made of a user id plus the event class name, so each user and event kind
     * is filtered on its own.
     */
    private AntiShakeUtils eventAntiShake;

    private ChannelManager channelManager;
    private AgoraUser ownerUser;
    /**
     * The same object is updated by applyMuteState, and its mute and speaker flags are the source
     * the buttons toggle from.
     */
    private AgoraUser selfUser;
    private long selfUserId;
    private String channelId;
    /**
     * Taken from getJoinState(); the value 1 unlocks the invite, mute and remove actions and
     * selects the longer leave dialog.
     */
    private int channelRole;

    private AudioChannelUserAdapter userAdapter;
    private AudioChannelLogAdapter logAdapter;
    private LogInfo logInfo;

    /**
     * Stays -1 unless a UserRemoveEvent that ends the call sets it; whichever value it holds is
     * passed to ChannelFinishActivity.
     */
    private int finishReason = -1;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity.
     */
    public static void runActivity(Context context) {
        Intent intent = new Intent(context, AgoraAudioChannelActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens only when channelManager.getCallState() is 2; otherwise it closes at once, before any field or
     * adapter is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED   //在锁屏时显示
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON                //打开屏幕
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);              //保持屏幕常亮
        setContentView(R.layout.activity_agora_audio_channel);
        StatusBarCompat.setTranslucentStatus(this);
        ButterKnife.bind(this);
        clickAntiShake = new AntiShakeUtils(500);
        eventAntiShake = new AntiShakeUtils(3000);
        // Sizes the placeholder to the status bar height, so content begins below the translucent
        // status bar set just above.
        statusbar_holder.getLayoutParams().height = Utils.getStatusBarHeight(this);
        channelManager = ChannelManager.getInstance();
        if (channelManager.getCallState() != 2) {
            finish();
            return;
        }
        // Registration comes after the getCallState() check, so events reach only an activity whose
        // adapters and users are set; onDestroy always unregisters.
        EventBus.getDefault().register(this);
        channelRole = channelManager.getJoinState();
        channelId = channelManager.getSessionId();
        selfUserId = channelManager.getSelfId();
        selfUser = channelManager.getSelfUser();
        ownerUser = channelManager.getOwnerUser();
        initAdapters();
        checkRecordPermission();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent checks the call state again, so a screen reopened after its call has
        // ended closes.
        if (channelManager.getCallState() != 2) {
            finish();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it opens the same confirmation that hang-up uses.
        confirmLeaveChannel();
    }

    @OnClick(R.id.layout_audio_mute)
    public void mute(View view) {
        // The null adapter check blocks the toggles on a screen that closed in onCreate before
        // initAdapters ran.
        if (userAdapter == null
                || clickAntiShake.isRepeatClick()) {
            return;
        }
        // Flips only the mute flag and keeps the current speaker flag; speaker below does the
        // reverse.
        applyMuteState(!selfUser.isMuteAudio(), selfUser.isSpeaker(), selfUserId);
    }

    @OnClick(R.id.layout_audio_speaker)
    public void speaker(View view) {
        if (userAdapter == null
                || clickAntiShake.isRepeatClick()) {
            return;
        }
        applyMuteState(selfUser.isMuteAudio(), !selfUser.isSpeaker(), selfUserId);
    }

    @OnClick(R.id.layout_hang_up)
    public void hangUp(View view) {
        if (clickAntiShake.isRepeatClick()) {
            return;
        }
        confirmLeaveChannel();
    }

    private void initAdapters() {
        //主持人
        refreshOwnerView();
        // The last argument is true when channelManager.getOwnerId() equals the local user id t().
        userAdapter = new AudioChannelUserAdapter(this, channelManager.getGuestList(), channelManager.getOwnerId() == channelManager.getSelfId());
        // The join cell asks the manager to invite more members; an avatar opens the detail dialog
        // for that guest.
        userAdapter.setListener(new AudioChannelUserAdapter.OnClickListener() {
            @Override
            public void onJoinClick(View view) {
                channelManager.inviteMembers(AgoraAudioChannelActivity.this);
            }

            @Override
            public void onAvatarClick(View view, int position, long userId) {
                onItemClickAction(userId);
            }
        });
        rv_user.setLayoutManager(new GridLayoutManager(this, 4));
        rv_user.setAdapter(userAdapter);
        //通话记录
        logAdapter = new AudioChannelLogAdapter(this);
        rv_log.setLayoutManager(new LinearLayoutManager(this));
        rv_log.setAdapter(logAdapter);
    }

    private void checkRecordPermission() {
        // A denial is not handled here; it arrives in onRequestPermissionsResult under request
        // code 1.
        if (checkPermission(Manifest.permission.RECORD_AUDIO)) {
            joinChannel();
        } else {
            PermissionHintDialog.getInstance().requestPermissionWithHint(this, "此功能需要音频权限", new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An empty grantResults array, as when the request is cancelled, counts as a denial
            // and shows the dialog that ends the call.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                joinChannel();
            } else {
                showRecordPermissionDialog();
            }
        }
    }

    private void joinChannel() {
        // Any value but 0 from joinRtcChannel() ends the call instead of joining.
        if (channelManager.joinRtcChannel() != 0) {
            finishCurrentActivity();
            return;
        }
        // One second later the engine is muted and then set back to selfUser's mute flag, so the
        // engine is forced to match the stored state after the join has had time to settle.
        tv_mode.postDelayed(new Runnable() {
            @Override
            public void run() {
                channelManager.muteAudio(true);
                channelManager.muteAudio(selfUser.isMuteAudio());
            }
        }, 1000);
        // The call starts unmuted with the speaker on; this updates selfUser, the engine and the
        // buttons together.
        applyMuteState(false, true, selfUserId);
        channelManager.startHeartbeat();
        loadChannelLog(channelId);
        long createdAt = channelManager.getCreatedAt();
        long timeOffset = channelManager.getTimeOffset();
        // Gives the timer the time already passed in the call: with elapsedRealtime 10,000, offset
        // 5,000 and createdAt 12,000, it starts from 3,000.
        tv_time.start(SystemClock.elapsedRealtime() + timeOffset - createdAt);
    }

    /**
     * Changes nothing while channelManager.isInCall() is false. When userId is both the owner and the
     * local user, both the owner row and the local controls update.
     */
    private void applyMuteState(boolean mute, boolean speaker, long userId) {
        if (!channelManager.isInCall()) {
            return;
        }
        //改动管理员声音
        if (ownerUser.getUserId() == userId) {
            ownerUser.setMuteAudio(mute);
            refreshOwnerView();
        } else {
            // Only the first guest with that id is changed and the grid is redrawn; an unknown id
            // changes no guest.
            List<AgoraUser> users = channelManager.getGuestList();
            for (AgoraUser user : users) {
                if (user.getUserId() == userId) {
                    user.setMuteAudio(mute);
                    userAdapter.setUsers(users);
                    break;
                }
            }
        }
        //改动自己的状态
        if (userId == selfUserId) {
            selfUser.setMuteAudio(mute);
            selfUser.setSpeaker(speaker);
            channelManager.muteAudio(mute);
            channelManager.enableSpeaker(speaker);
            layout_mute.setSelected(mute);
            layout_speaker.setSelected(speaker);
            //切换模式
            if (speaker) {
                tv_mode.setText(R.string.agora_speaker_mode);
            } else {
                tv_mode.setText(R.string.agora_listening_mode);
            }
        }
    }

    private void refreshOwnerView() {
        // With no contact for the owner, the avatar and name keep whatever they showed before; the
        // mute icon is still updated.
        Contact contact = ContactDoc.getInstance().getContact(ownerUser.getUserId());
        if (contact != null) {
            // The "-small" suffix is appended to the avatar address before it is loaded.
            iv_ownerAvatar.setImageURI(Uri.parse(contact.getAvatar() + "-small"));
            tv_ownerName.setText(contact.getFullName());
        }
        if (ownerUser.isMuteAudio()) {
            iv_ownerMute.setVisibility(View.VISIBLE);
        } else {
            iv_ownerMute.setVisibility(View.GONE);
        }
    }

    private void loadChannelLog(String channelId) {
        // The request is tagged with this activity; on success the log is stored and shown, on
        // error only a toast appears.
        PelvaraRestClient.getRequest("agora/log/" + channelId)
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<LogInfo>>() {
                    @Override
                    public void onSuccess(WbgResponse<LogInfo> response) {
                        logInfo = response.data;
                        refreshLogList();
                    }

                    @Override
                    public void onError(String code, String message) {
                        showToast(message);
                    }
                });
    }

    private void refreshLogList() {
        // Events that arrive before the log has loaded are not stored; this check and the ones in
        // the event handlers skip them.
        if (logInfo == null
                || logInfo.logs == null) {
            return;
        }
        // Sorts the list in place by the elements' own natural ordering before it is handed to the
        // adapter.
        Collections.sort(logInfo.logs);
        logAdapter.setData(logInfo.logs);
        // Scrolls toward the end so the newest entries come into view.
        rv_log.smoothScrollToPosition(logInfo.logs.size());
    }

    /**
     * 弹出用户详情对话框
     */
    public void onItemClickAction(long userId) {
        // The guest map is keyed by user id; a guest missing from it opens no dialog.
        final AgoraUser user = channelManager.getGuests().get(userId);
        if (user == null) {
            return;
        }
        View layout = View.inflate(this, R.layout.agora_audio_user_detail_layout, null);
        SimpleDraweeView avatar = (SimpleDraweeView) layout.findViewById(R.id.user_avatar);
        TextView name = (TextView) layout.findViewById(R.id.user_name);
        final TimeView status = (TimeView) layout.findViewById(R.id.user_status);
        View statusLayout = layout.findViewById(R.id.view_user_status);
        TextView invite = (TextView) layout.findViewById(R.id.user_invite);
        View inviteLayout = layout.findViewById(R.id.view_user_invite);
        TextView mute = (TextView) layout.findViewById(R.id.user_mute);
        View muteLayout = layout.findViewById(R.id.view_user_mute);
        TextView remove = (TextView) layout.findViewById(R.id.user_remove);
        View removeLayout = layout.findViewById(R.id.view_user_remove);
        View cancel = layout.findViewById(R.id.back);
        // Not cancelable, so only the action buttons and the back view close it, and each of them
        // dismisses it first.
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .cancelable(false)
                .customView(layout, false)
                .build();
        avatar.setImageURI(Uri.parse(user.getContact().getAvatar() + "-small"));
        name.setText(user.getContact().getFullName());
        // Statuses 1 and 6 share the waiting view, status 3 shows a running call time, and any
        // other status shows neither.
        switch (user.getStatus()) {
            case 1:
            case 6:
                status.setText("等待接听...");
                statusLayout.setVisibility(View.VISIBLE);
                if (channelRole == 1) {
                    inviteLayout.setVisibility(View.VISIBLE);
                    invite.setVisibility(View.VISIBLE);
                    invite.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            dialog.dismiss();
                            channelManager.inviteOne(AgoraAudioChannelActivity.this, user.getUserId());
                        }
                    });
                }
                break;
            case 3:
                // The timer starts from the time passed since the guest joined, measured with the
                // wall clock.
                status.start(System.currentTimeMillis() - user.getJoinTime(), "通话中");
                statusLayout.setVisibility(View.VISIBLE);
                if (channelRole == 1) {
                    muteLayout.setVisibility(View.VISIBLE);
                    // The mute action is offered only while the guest is unmuted; there is no
                    // unmute action here.
                    if (!user.isMuteAudio()) {
                        mute.setVisibility(View.VISIBLE);
                        mute.setText("关闭麦克风");
                        mute.setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                dialog.dismiss();
                                channelManager.muteUser(user.getUserId());
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
        // Removal is offered for any status when channelRole is 1, unlike invite and mute.
        if (channelRole == 1) {
            removeLayout.setVisibility(View.VISIBLE);
            remove.setVisibility(View.VISIBLE);
            remove.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    dialog.dismiss();
                    channelManager.kickUser(user.getUserId());
                }
            });
        }
        cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dialog.dismiss();
            }
        });
        // Stops the status timer on every dismissal so it does not keep running after the dialog
        // closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                status.stop();
            }
        });
        dialog.show();
    }

    public void onEventMainThread(UserPreJoinEvent event) {
        // If any id in the event was seen within the filter window, the whole event is dropped,
        // including ids not yet seen.
        for (long userId : event.userIds) {
            if (eventAntiShake.isRepeatClick(userId + "UserPreJoinEvent")) {
                return;
            }
        }
        userAdapter.setUsers(channelManager.getGuestList());
        if (logInfo != null) {
            // Logged with type 9 at the local clock plus the server offset, since this event
            // carries no time of its own.
            logInfo.add(event.userIds, 9, SystemClock.elapsedRealtime() + channelManager.getTimeOffset());
            refreshLogList();
        }
    }

    public void onEventMainThread(UserJoinedEvent event) {
        if (eventAntiShake.isRepeatClick(event.userId + "UserJoinedEvent")) {
            return;
        }
        userAdapter.setUsers(channelManager.getGuestList());
        if (logInfo != null) {
            // Logged with type 1 at the join time the event carries.
            logInfo.add(event.userId, 1, event.joinTime);
            refreshLogList();
        }
    }

    public void onEventMainThread(UserRemoveEvent event) {
        for (long userId : event.userIds) {
            if (eventAntiShake.isRepeatClick(userId + "UserRemoveEvent")) {
                return;
            }
        }
        // When notifyOthers is set the call ends at once; otherwise it ends only when the last
        // guest is gone, as when the guest list size is 0.
        if (event.notifyOthers) {
            finishReason = event.reason;
            finishCurrentActivity();
        } else {
            userAdapter.setUsers(channelManager.getGuestList());
            if (channelManager.getGuestList().size() <= 0) {
                finishReason = event.reason;
                finishCurrentActivity();
            }
        }
        // The removal is logged even when leaving has just begun, because leaving finishes through
        // a callback.
        if (logInfo != null) {
            logInfo.add(event.userIds, event.reason, event.removeTime);
            refreshLogList();
        }
    }

    public void onEventMainThread(UserMuteAudioEvent event) {
        long userId = event.userId;
        // The event carries only an id, so the current mute and speaker flags are read from the
        // manager and applied to the matching row.
        AgoraUser user = channelManager.getUser(userId);
        if (user == null) {
            return;
        }
        applyMuteState(user.isMuteAudio(), user.isSpeaker(), userId);
    }

    public void onEventMainThread(PhoneStatusEvent event) {
        // Only status 1 ends the call; every other status is ignored.
        if (event.status == 1) {
            finishCurrentActivity();
        }
    }

    public void onEventMainThread(OnContactBookChanged event) {
        // Both checks guard against views that were never set up; each one is redrawn so new names
        // and avatars appear.
        if (userAdapter != null) {
            userAdapter.setUsers(channelManager.getGuestList());
        }
        if (ownerUser != null) {
            refreshOwnerView();
        }
    }

    public void finishCurrentActivity() {
        dismissDialog();
        // Opens dialogs are closed first; the rest runs only once the manager reports back.
        channelManager.leave(new ChannelManager.Callback() {
            @Override
            public void onSuccess() {
                ContactBookActivity.closeAllActivity();
                ChannelFinishActivity.runActivity(AgoraAudioChannelActivity.this, channelId, finishReason, 0, channelRole);
                EventBus.getDefault().post(new LeaveChannelEvent());
                finish();
            }

            @Override
            public void onError(String error) {
                // A failed leave follows the same path as a successful one, so the screen always
                // moves on to the finish screen.
                onSuccess();
            }
        });
    }

    /**
     * 获取录音权限失败
     */
    private void showRecordPermissionDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("请开启录音");
        builder.content("检测到录音失败，请尝试一下路径开启录音权限：\n安全中心 → 授权管理 → 应用权限管理 → 微办公(应用管理) → 录音 → 允许");
        builder.positiveText("知道了");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                dialog.dismiss();
                // The only button both closes the dialog and ends the call, because the call
                // cannot go on without recording.
                finishCurrentActivity();
            }
        });
        // Neither back nor an outside tap can close it, so the user must tap the button.
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        builder.show();
    }

    private void confirmLeaveChannel() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        // Role 1 gets a title, an explanation and its own confirm text; other roles get a title
        // and confirm text only.
        if (channelRole == 1) {
            builder.title(R.string.agora_inviter_confirm_leave_channel);
            builder.content(R.string.agora_inviter_leave_channel_content);
            builder.positiveText(R.string.agora_inviter_leave_confirm);
        } else {
            builder.title(R.string.agora_invitee_confirm_leave_channel);
            builder.positiveText(R.string.agora_invitee_leave_confirm);
        }
        builder.negativeText(R.string.agora_dialog_cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                finishCurrentActivity();
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
