/*
 * Runs the video meeting screen for a call that ChannelManager already holds. It picks a portrait
 * or landscape layout, checks the audio and then the camera permission, and joins the RTC channel
 * once the root view has been laid out. After that, EventBus events delivered on the main thread,
 * and clicks that often call those same handlers directly, read state back from ChannelManager and
 * redraw the main video, the user list, the counts and the controls. The owner, guest and audience
 * roles decide which buttons and request badges appear. Leave buttons, a failed join, a refused
 * permission, a removal with notifyOthers and phone status 1 all end in leaveChannelAndFinish,
 * which opens the finish screen.
 */
package com.pelvara.app.oa.agora.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.adapter.VideoChannelUserAdapter;
import com.pelvara.app.oa.agora.event.ApplyEvent;
import com.pelvara.app.oa.agora.event.FirstRemoteVideoDecodedEvent;
import com.pelvara.app.oa.agora.event.HandUpDownEvent;
import com.pelvara.app.oa.agora.event.LeaveChannelEvent;
import com.pelvara.app.oa.agora.event.PhoneStatusEvent;
import com.pelvara.app.oa.agora.event.QualityEvent;
import com.pelvara.app.oa.agora.event.RoleChangeEvent;
import com.pelvara.app.oa.agora.event.RtcStatsEvent;
import com.pelvara.app.oa.agora.event.UserJoinedEvent;
import com.pelvara.app.oa.agora.event.UserMuteAudioEvent;
import com.pelvara.app.oa.agora.event.UserMuteVideoEvent;
import com.pelvara.app.oa.agora.event.UserPreJoinEvent;
import com.pelvara.app.oa.agora.event.UserRemoveEvent;
import com.pelvara.app.oa.agora.event.VolumeEvent;
import com.pelvara.app.oa.agora.model.AgoraUser;
import com.pelvara.app.oa.agora.model.LogInfo;
import com.pelvara.app.oa.agora.utils.FloatingPermissionUtils;
import com.pelvara.app.oa.agora.utils.NotificationPermissionUtils;
import com.pelvara.app.oa.agora.view.TimeView;
import com.pelvara.app.oa.agora.view.VideoApplyDialog;
import com.pelvara.app.oa.agora.view.VideoHandUpDialog;
import com.pelvara.app.oa.agora.view.VideoLogDialog;
import com.pelvara.design.StatusBarCompat;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.AntiShakeUtils;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;

import de.greenrobot.event.EventBus;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only screen state here; users, mute and hand-up flags and the active user are read from
 * the ChannelManager singleton, so a rotation can rebuild every view from that shared state.
 */
public class AgoraVideoChannelActivity extends BaseActivity {

    @BindView(R.id.statusbar_holder)
    View view_status_bar; // 状态栏
    @BindView(R.id.layout_user_status)
    LinearLayout layout_status;
    @BindView(R.id.bigScreen)
    FrameLayout layout_video; // 大屏幕
    @BindView(R.id.tv_status)
    TextView tv_status; // 状态提示
    @BindView(R.id.agora_remote_mute_audio)
    ImageView iv_remote_muteAudio;
    @BindView(R.id.tv_local_name)
    TextView tv_localName; // 大屏用户名称
    @BindView(R.id.iv_net_status)
    View iv_net_status; // 网络状态指示
    @BindView(R.id.iv_audio_minimize)
    ImageView iv_minimize; // 最小化按钮
    @BindView(R.id.tv_video_time)
    TimeView tv_time; // 计时器
    @BindView(R.id.tv_log)
    TextView tv_log; // 日志按钮
    @BindView(R.id.tv_video_close)
    TextView tv_closeVideo; // 关闭视频按钮
    @BindView(R.id.tv_user_number)
    TextView tv_userNumber; // 用户个数
    @BindView(R.id.ll_net_speed)
    LinearLayout ll_net_speed; // 网络速度视图
    @BindView(R.id.tv_net_speed)
    TextView tv_net_speed; // 网速
    @BindView(R.id.tv_hand_up_list)
    TextView tv_hand_up_list; // 举手申请数量
    @BindView(R.id.tv_join_channel)
    TextView tv_join_channel; // 加入申请数量
    @BindView(R.id.users)
    RecyclerView rv_users; // 用户列表
    @BindView(R.id.options)
    LinearLayout layout_options; // 操作按钮
    @BindView(R.id.layout_agora_mute)
    LinearLayout layout_muteAudio; // 静音
    @BindView(R.id.layout_agora_switch_camera)
    LinearLayout layout_switchCamera; // 切换前后摄像头
    @BindView(R.id.layout_agora_close_camera)
    LinearLayout layout_closeCamera; // 关闭摄像头
    @BindView(R.id.tv_close_camera)
    TextView tv_closeCamera;
    @BindView(R.id.layout_agora_manager)
    LinearLayout layout_manager; // 管理
    @BindView(R.id.layout_agora_handup)
    LinearLayout layout_handup; // 举手
    @BindView(R.id.contentRoot)
    RelativeLayout layout_root;

    /**
     * Chooses the layout, the list direction, the item sizing and the controls animation; set in
     * onCreate and onConfigurationChanged before setupLayout reads it.
     */
    private boolean isLandscape = false;
    /**
     * Stays -1 unless a UserRemoveEvent with notifyOthers sets it; then it is passed to the finish
     * screen.
     */
    private int finishReason = -1;
    /**
     * Copied from getJoinState at creation; it selects the leave-dialog text and is passed to the
     * finish screen.
     */
    private int userRole;
    private String channelId;
    private long localUserId;

    /**
     * Shared singleton that owns the call; every handler reads users and roles from it rather than
     * from local copies.
     */
    private ChannelManager channelManager;
    /**
     * Rebuilt by each setupLayout call, because a new layout brings a new RecyclerView.
     */
    private VideoChannelUserAdapter userAdapter;

    /**
     * Set true only when showControls ends and false when hideControls starts; the video tap reads
     * it to choose which animation to run next.
     */
    private boolean isControlsVisible;
    private boolean isAnimating; // 控制显示/隐藏动画正在执行
    /**
     * Built with a 500 ms window in onCreate and checked first by every button handler, so a
     * double tap runs an action only once.
     */
    private AntiShakeUtils clickAntiShake; // 响应点击事件的防抖器
    /**
     * Built with a 3000 ms window and keyed per user and event type, so the same user's join or
     * removal is handled once even when it arrives several times.
     */
    private AntiShakeUtils eventAntiShake; // 响应指令/信息的防抖器
    private VideoApplyDialog applyDialog;
    private VideoHandUpDialog handUpDialog;
    private VideoLogDialog logDialog;
    /**
     * Starts empty so the event handlers can log before loadLogInfo answers; on success it is
     * replaced by the server's object.
     */
    private LogInfo logInfo = new LogInfo();

    public static void runActivity(Context context) {
        context.startActivity(AgoraVideoChannelActivity.getIntent(context));
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this intent be started from a non-activity context, such as a
     * service or the application.
     */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, AgoraVideoChannelActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on during the call and lets the activity show over, and wake, a locked
        // device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // The same layout choice is repeated in onConfigurationChanged; ButterKnife must bind
        // after setContentView so the fields point at the new views.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_agora_video_channel_port);
            ButterKnife.bind(this);
            isLandscape = false;
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_agora_video_channel_land);
            ButterKnife.bind(this);
            isLandscape = true;
        }
        StatusBarCompat.setTranslucentStatus(this);
        // Registered before the call-state check, so the early finish below still reaches
        // onDestroy, which unregisters.
        EventBus.getDefault().register(this);

        clickAntiShake = new AntiShakeUtils(500L);
        eventAntiShake = new AntiShakeUtils(3000L);

        channelManager = ChannelManager.getInstance();
        // Only call state 2 is allowed to build this screen; any other state closes it before
        // roles, layout or permissions are touched.
        if (channelManager.getCallState() != 2) {
            finish();
            return;
        }
        userRole = channelManager.getJoinState();
        channelId = channelManager.getSessionId();
        localUserId = channelManager.getSelfId();
        setupLayout();
        // Starts the chain audio, then camera, then initChannelWhenLaidOut; the channel is joined
        // only at the end of that chain.
        checkAudioPermission();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Brings the existing screen back, but closes it if the call has left state 2 in the
        // meantime.
        if (channelManager.getCallState() != 2) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Read before setContentView because rebinding replaces tv_time with a new view; the new
        // timer restarts from this value.
        long time = tv_time.getTime();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_agora_video_channel_port);
            ButterKnife.bind(this);
            isLandscape = false;
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_agora_video_channel_land);
            ButterKnife.bind(this);
            isLandscape = true;
        }
        tv_time.start(time, "通话中");
        // Runs setupLayout and then every refresh method again, because the new layout's views
        // hold none of the old state; the dialogs already exist, so they only get applyLayout with
        // the new orientation.
        setupLayout();
        updateUserCount();
        updateControls();
        updateLocalUser();
        refreshUserList();
        // Refills the owner's request badges from the lists the dialogs already hold, so nothing
        // is fetched again.
        updateHandUp(handUpDialog.getHandUpIds());
        updateApply(applyDialog.getPrincipalIds());
    }

    private void setupLayout() {
        int itemSize;
        if (isLandscape) {
            // Splits the usable edge into five items; the cast covers only the subtraction, so the
            // division by 5 is on integers. For example, a 1080-pixel height minus 132 pixels for
            // 44dp gives 948 / 5 = 189, and the list becomes (int)(189 × 1.4) = 264 wide.
            itemSize = (int) (Utils.getScreenHeight(this) - Utils.dpToPx(44.0F)) / 5;
            rv_users.getLayoutParams().width = (int) (itemSize * 1.4);
            rv_users.setLayoutManager(new LinearLayoutManager(AgoraVideoChannelActivity.this,
                    LinearLayoutManager.VERTICAL, false));
        } else {
            // Only the portrait layout sizes the status-bar spacer, because landscape runs full
            // screen.
            view_status_bar.getLayoutParams().height = Utils.getStatusBarHeight(this);
            itemSize = (int) (Utils.getScreenWidth(this) - Utils.dpToPx(44.0F)) / 5;
            rv_users.getLayoutParams().height = (int) (itemSize * 1.3);
            rv_users.setLayoutManager(new LinearLayoutManager(AgoraVideoChannelActivity.this,
                    LinearLayoutManager.HORIZONTAL, false));
        }
        // The adapter gets the owner flag, orientation and item size up front, so it must be
        // rebuilt whenever any of these changes.
        userAdapter = new VideoChannelUserAdapter(this, channelManager.isOwner(localUserId), isLandscape, itemSize);
        rv_users.setAdapter(userAdapter);
        userAdapter.setClickListener(new VideoChannelUserAdapter.OnClickListener() {
            @Override
            public void onUserClick(View view, long userId) {
                // Changes which user fills the big screen, then redraws the big screen and the
                // list so both show the new choice.
                channelManager.switchActiveUser(userId);
                updateLocalUser();
                refreshUserList();
            }

            @Override
            public void onJoinClick(View view) {
                channelManager.inviteMembers(AgoraVideoChannelActivity.this);
            }
        });

        layout_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a running animation are dropped; isAnimating stays true until the
                // final frame reaches fraction 1.
                if (isAnimating) {
                    return;
                }
                if (isControlsVisible) {
                    hideControls();
                } else {
                    showControls();
                }
            }
        });

        // The dialogs are created once and kept across rotations, so the hand-up and apply lists
        // survive; each later call only re-lays them out.
        if (handUpDialog == null) {
            handUpDialog = new VideoHandUpDialog(this, isLandscape);
        }
        handUpDialog.applyLayout(isLandscape);

        if (applyDialog == null) {
            applyDialog = new VideoApplyDialog(this, isLandscape);
        }
        applyDialog.applyLayout(isLandscape);

        if (logDialog == null) {
            logDialog = new VideoLogDialog(this, isLandscape);
        }
        logDialog.updateLayout(isLandscape);
        logDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Each time the log dialog closes, the current LogInfo is marked as read through
                // read().
                logInfo.read();
            }
        });
    }

    private void checkAudioPermission() {
        // Request code 1 is matched in onRequestPermissionsResult, which goes on to the camera
        // check when this permission is granted.
        if (checkPermission(Manifest.permission.RECORD_AUDIO)) {
            checkCameraPermission();
        } else {
            PermissionHintDialog.getInstance().requestPermissionWithHint(
                    this,
                    "此功能需要音频权限",
                    new String[] {
                            Manifest.permission.RECORD_AUDIO
                    },
                    1
            );
        }
    }

    private void checkCameraPermission() {
        // Request code 2 asks for camera and storage together; only the camera result decides the
        // next step.
        if (checkPermission(Manifest.permission.CAMERA)) {
            initChannelWhenLaidOut();
        } else {
            PermissionHintDialog.getInstance().requestPermissionWithHint(
                    this,
                    "此功能需要拍照和读写权限",
                    new String[] {
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    },
                    2
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Code 1 goes on only when exactly one result came back and it is granted; any other
            // case opens the dialog whose only button leaves the channel.
            if (grantResults.length == 1 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkCameraPermission();
            } else {
                showPermissionDialog(1);
            }
        } else if (requestCode == 2) {
            // Only the first result, the camera, is checked, so a refused storage permission still
            // lets the channel start.
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initChannelWhenLaidOut();
            } else {
                showPermissionDialog(2);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it asks first through the same dialog as the
        // close button.
        showLeaveConfirm();
    }

    @OnClick(R.id.tv_video_close)
    public void closeVideo(View view) {
        if (clickAntiShake.isRepeatClick()) {
            return;
        }
        showLeaveConfirm();
    }

    @OnClick(R.id.iv_audio_minimize)
    public void minimizeVideo(View view) {
        if (clickAntiShake.isRepeatClick()) {
            return;
        }
        // Both permission checks must pass. Minimizing shows the calling UI and then closes this
        // screen while the call goes on.
        if (NotificationPermissionUtils.areNotificationsEnabled(this) && FloatingPermissionUtils.canDrawFloating(this)) {
            channelManager.showCallingUi();
            finish();
        } else {
            showToast(R.string.agora_permissions_un_granted);
        }
    }

    @OnClick(R.id.layout_agora_mute)
    public void muteAudio(View view) {
        if (clickAntiShake.isRepeatClick()) {
            return;
        }
        // The flag is toggled on the self user and then handed to the mute handler directly, which
        // reuses the path a remote mute event takes.
        AgoraUser user = channelManager.getSelfUser();
        if (user == null) {
            return;
        }
        user.setMuteAudio(!user.isMuteAudio());
        onEventMainThread(new UserMuteAudioEvent(user.getUserId()));
    }

    @OnClick(R.id.layout_agora_switch_camera)
    public void switchCamera(View view) {
        if (clickAntiShake.isRepeatClick()) {
            return;
        }
        channelManager.switchCamera();
    }

    @OnClick(R.id.layout_agora_close_camera)
    public void closeCamera(View view) {
        if (clickAntiShake.isRepeatClick()) {
            return;
        }
        AgoraUser user = channelManager.getSelfUser();
        if (user == null) {
            return;
        }
        // The video flag is toggled here, and the UserMuteVideoEvent handler then applies it and
        // redraws the button.
        user.setMuteVideo(!user.isMuteVideo());
        onEventMainThread(new UserMuteVideoEvent(user.getUserId()));
    }

    @OnClick(R.id.layout_agora_manager)
    public void channelManager(View view) {
        if (clickAntiShake.isRepeatClick()) {
            return;
        }
        AgoraManagerActivity.runActivity(this);
    }

    @OnClick(R.id.layout_agora_handup)
    public void hangup(View view) {
        if (clickAntiShake.isRepeatClick()) {
            return;
        }
        AgoraUser user = channelManager.getSelfUser();
        if (user == null) {
            return;
        }
        // The local flag flips before the request, and the request sends its new value, so
        // pressing twice sends true and then false.
        user.setHandUp(!user.isHandUp());
        PelvaraRestClient.getRequest("agora/broadcast/hand_up").setTag(this)
                .addParam("channelId", channelId)
                .addParam("handUp", String.valueOf(user.isHandUp()))
                .enqueue(new WbgResponseCallback<WbgResponse<Boolean>>() {
                    @Override
                    public void onError(String code, String message) {
                        App.showToast(message);
                    }
                });
    }

    @OnClick(R.id.tv_log)
    public void showLog(View view) {
        if (clickAntiShake.isRepeatClick()) {
            return;
        }
        // Only a dialog that is not already showing is handed the current logInfo object, so a
        // second tap while it is open does nothing.
        if (logDialog != null && !logDialog.isShowing()) {
            logDialog.setLogInfo(logInfo);
        }
    }

    @OnClick(R.id.tv_hand_up_list)
    public void showHandUpList(View view) {
        if (clickAntiShake.isRepeatClick()) {
            return;
        }
        // Each tap on the hand-up badge reloads its list unless that dialog is already open.
        if (handUpDialog != null && !handUpDialog.isShowing()) {
            handUpDialog.loadHandUpList();
        }
    }

    @OnClick(R.id.tv_join_channel)
    public void showApplyList(View view) {
        if (clickAntiShake.isRepeatClick()) {
            return;
        }
        // Each tap on the apply badge reloads its list unless that dialog is already open.
        if (applyDialog != null && !applyDialog.isShowing()) {
            applyDialog.loadApplyList();
        }
    }

    private void initChannelWhenLaidOut() {
        // Waits for the first global layout so the views have real sizes before the channel joins
        // and the animations read heights and widths.
        layout_root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the join runs once, even though later layouts fire this
                // observer again.
                layout_root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // A non-zero result from joinRtcChannel counts as a failed join, and the screen
                // leaves right away without setting up the UI.
                if (channelManager.joinRtcChannel() != 0) {
                    leaveChannelAndFinish();
                    return;
                }
                // The self user's video starts unmuted; updateControls below then pushes that flag
                // to the engine.
                channelManager.getSelfUser().setMuteVideo(false);
                updateUserCount();
                updateControls();
                updateLocalUser();
                refreshUserList();
                // The heartbeat and the log request start only after a successful join.
                channelManager.startHeartbeat();
                loadLogInfo(channelId);
                long createdAt = channelManager.getCreatedAt();
                long timeOffset = channelManager.getTimeOffset();
                // Moves the local elapsed clock onto createdAt's clock through timeOffset. For
                // example, 50,000 + 1,000,000 − 1,020,000 = 30,000, so the timer starts as though
                // 30,000 had already passed since creation.
                tv_time.start(SystemClock.elapsedRealtime() + timeOffset - createdAt, "通话中");
            }
        });
    }

    private void loadLogInfo(String channelId) {
        PelvaraRestClient.getRequest("agora/log/" + channelId).setTag(this).enqueue(new WbgResponseCallback<WbgResponse<LogInfo>>() {
            @Override
            public void onSuccess(WbgResponse<LogInfo> response) {
                // Replaces the whole object, so entries added to the earlier LogInfo by event
                // handlers before this reply are not in the new one.
                logInfo = response.data;
            }

            @Override
            public void onError(String code, String message) {
                showToast(message);
            }
        });
    }

    private void updateUserCount() {
        int guests = channelManager.countOnlineGuests();
        // One is taken from the guest list size, so a list of 4 guests shows a total of 3, while
        // audiences are counted in full.
        int guestsTotal = channelManager.getGuests().size() - 1;
        int audiences = channelManager.countOnlineAudiences();
        int audiencesTotal = channelManager.getAudiences().size();
        tv_userNumber.setText(getString(R.string.agora_video_number, guests, guestsTotal, audiences, audiencesTotal));
    }

    private void updateLocalUser() {
        // Uses the active user, not the self user, because the big screen shows whoever was picked
        // in the list.
        long activeUserId = channelManager.getActiveUserId();
        AgoraUser user = channelManager.getUser(activeUserId);
        if (user == null) {
            return;
        }
        tv_localName.setText(user.getContact().getFullName());
        updateVolumeIndicator();
        // The status drawing is shared with the adapter, so the big screen and the list rows show
        // the same states.
        VideoChannelUserAdapter.updateStatus(user, layout_video, tv_status);
    }

    private void updateVolumeIndicator() {
        long activeUserId = channelManager.getActiveUserId();
        AgoraUser user = channelManager.getUser(activeUserId);
        if (user == null) {
            return;
        }
        // Muted wins over speaking: a muted user shows the static icon even while speaking.
        if (user.isMuteAudio()) {
            // 停止动画
            Drawable drawable = iv_remote_muteAudio.getDrawable();
            // The frame animation is stopped before its drawable is swapped for the static mute
            // image.
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            iv_remote_muteAudio.setImageResource(R.drawable.agora_remote_mute_audio);
            iv_remote_muteAudio.setVisibility(View.VISIBLE);
        } else if (user.isSpeaking()) {
            // 播放动画
            Drawable drawable = iv_remote_muteAudio.getDrawable();
            // A running animation is left as is, so repeated volume events do not restart it from
            // its first frame.
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            } else {
                // After the mute icon the drawable is not an AnimationDrawable, so the animated
                // resource is set again before it starts.
                iv_remote_muteAudio.setImageResource(R.drawable.agora_volume_gif);
                ((AnimationDrawable) iv_remote_muteAudio.getDrawable()).start();
            }
            iv_remote_muteAudio.setVisibility(View.VISIBLE);
        } else {
            Drawable drawable = iv_remote_muteAudio.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            iv_remote_muteAudio.setVisibility(View.GONE);
        }
    }

    private void refreshUserList() {
        userAdapter.refreshUsers();
    }

    private void updateControls() {
        AgoraUser user = channelManager.getSelfUser();
        if (user == null) {
            return;
        }
        // Pushes the self user's stored flags to the engine before redrawing, so the buttons and
        // the real audio and video state agree after a rebuild or role change.
        channelManager.muteAudio(user.isMuteAudio());
        channelManager.muteVideo(user.isMuteVideo());
        boolean isOwner = channelManager.isOwner(localUserId);
        // Owner
        if (isOwner) {
            layout_muteAudio.setVisibility(View.VISIBLE);
            layout_muteAudio.setSelected(user.isMuteAudio());
            layout_switchCamera.setVisibility(View.VISIBLE);
            layout_closeCamera.setVisibility(View.VISIBLE);
            layout_closeCamera.setSelected(user.isMuteVideo());
            tv_closeCamera.setText(user.isMuteVideo() ? R.string.agora_open_camera : R.string.agora_close_camera);
            layout_manager.setVisibility(View.VISIBLE);
            layout_handup.setVisibility(View.GONE);
            tv_closeVideo.setText("结束会议");
            // Only the owner branch fills the badges from the dialogs' lists; the null passed in
            // the other branches stops at the owner check in updateHandUp and updateApply.
            updateHandUp(handUpDialog.getHandUpIds());
            updateApply(applyDialog.getPrincipalIds());
        } else if (channelManager.isGuest(localUserId)) { // Guest
            layout_muteAudio.setVisibility(View.VISIBLE);
            layout_muteAudio.setSelected(user.isMuteAudio());
            layout_switchCamera.setVisibility(View.VISIBLE);
            layout_closeCamera.setVisibility(View.VISIBLE);
            layout_closeCamera.setSelected(user.isMuteVideo());
            tv_closeCamera.setText(user.isMuteVideo() ? R.string.agora_open_camera : R.string.agora_close_camera);
            layout_manager.setVisibility(View.GONE);
            layout_handup.setVisibility(View.GONE);
            tv_closeVideo.setText("退出会议");
            updateHandUp(null);
            updateApply(null);
        } else if (channelManager.isAudience(localUserId)) { // Audience
            layout_muteAudio.setVisibility(View.GONE);
            layout_switchCamera.setVisibility(View.GONE);
            layout_closeCamera.setVisibility(View.GONE);
            layout_manager.setVisibility(View.GONE);
            layout_handup.setVisibility(View.VISIBLE);
            tv_closeVideo.setText("退出会议");
            // Audiences see only the hand-up button, selected while their hand is up.
            layout_handup.setSelected(user.isHandUp());
            updateApply(null);
            updateHandUp(null);
        }
    }

    public void updateHandUp(List<Long> handUpIds) {
        // Non-owners never see this badge, so it returns before the list is read.
        if (!channelManager.isOwner(localUserId)) {
            return;
        }
        if (handUpIds == null) {
            tv_hand_up_list.setVisibility(View.GONE);
            return;
        }
        int size = handUpIds.size();
        // An empty list hides the badge; a non-empty one shows the count and pulses on every
        // update, and the dialog's list is refreshed in both cases.
        if (size == 0) {
            tv_hand_up_list.setVisibility(View.GONE);
        } else {
            tv_hand_up_list.setVisibility(View.VISIBLE);
            tv_hand_up_list.setText("点击处理" + size + "条举手申请");
            pulseView(tv_hand_up_list);
        }
        handUpDialog.refreshList();
    }

    public void updateApply(List<Long> applyIds) {
        if (!channelManager.isOwner(localUserId)) {
            return;
        }
        if (applyIds == null) {
            tv_join_channel.setVisibility(View.GONE);
            return;
        }
        int size = applyIds.size();
        // Zero hides the badge, one names the contact, and two or more show a count; only the
        // count case pulses.
        if (size == 0) {
            tv_join_channel.setVisibility(View.GONE);
        } else if (size == 1) {
            Contact contact = Contact.fromId(applyIds.get(0));
            tv_join_channel.setVisibility(View.VISIBLE);
            tv_join_channel.setText(contact.getFullName() + "申请加入会议");
        } else {
            tv_join_channel.setVisibility(View.VISIBLE);
            tv_join_channel.setText("有" + size + "人申请加入会议");
            pulseView(tv_join_channel);
        }
        applyDialog.refreshList();
    }

    public void onEventMainThread(UserPreJoinEvent event) {
        // Pending and already joined ids go into one list, and either part may be null.
        ArrayList<Long> userIds = new ArrayList<>();
        if (event.userIds != null) {
            userIds.addAll(event.userIds);
        }
        if (event.joinedUserIds != null) {
            userIds.addAll(event.joinedUserIds);
        }
        for (long userId : userIds) {
            // The first id seen as a repeat by the debouncer drops the whole event, including any
            // ids after it.
            if (eventAntiShake.isRepeatClick(userId + "UserPreJoinEvent")) {
                return;
            }
        }
        updateUserCount();
        refreshUserList();
        // The log entry, type 9, is stamped with the local clock moved by timeOffset, the same
        // change the call timer uses.
        logInfo.add(userIds, 9, SystemClock.elapsedRealtime() + channelManager.getTimeOffset());
    }

    public void onEventMainThread(UserJoinedEvent event) {
        if (eventAntiShake.isRepeatClick(event.userId + "UserJoinedEvent")) {
            return;
        }
        updateUserCount();
        long activeUserId = channelManager.getActiveUserId();
        // When the joined user fills the big screen only that view is redrawn; otherwise only the
        // list.
        if (event.userId == activeUserId) {
            updateLocalUser();
        } else {
            refreshUserList();
        }
        // The entry uses the event's own join time, not the local clock.
        logInfo.add(event.userId, 1, event.joinTime);
    }

    public void onEventMainThread(UserRemoveEvent event) {
        // As with pre-join, one removed id seen as a repeat drops the whole event.
        for (long userId : event.userIds) {
            if (eventAntiShake.isRepeatClick(userId + "UserRemoveEvent")) {
                return;
            }
        }
        // notifyOthers means this screen itself must leave: the reason is saved for the finish
        // screen and the channel is left.
        if (event.notifyOthers) {
            finishReason = event.reason;
            leaveChannelAndFinish();
        } else {
            updateUserCount();
            AgoraUser activeUser = channelManager.getActiveUser();
            int activeState = activeUser.getStatus();
            AgoraUser user = channelManager.getUser(channelManager.getActiveUserId());
            int selfState = user.getStatus();
            // The big screen is redrawn only when the removed users include the previously active
            // one, or when the two status reads differ; the list is always refreshed.
            if (event.userIds.contains(channelManager.getPreviousActiveUserId()) || activeState != selfState) {
                updateLocalUser();
            }
            refreshUserList();
        }
        // Logged on both branches, after the leave has been started.
        logInfo.add(event.userIds, event.reason, event.removeTime);
    }

    public void onEventMainThread(FirstRemoteVideoDecodedEvent event) {
        AgoraUser user = channelManager.getUser(event.userId);
        if (user == null) {
            return;
        }
        // A decoded first frame shows that video arrives, so that user's video flag is cleared
        // before redrawing.
        user.setMuteVideo(false);
        long activeUserId = channelManager.getActiveUserId();
        if (event.userId == activeUserId) {
            updateLocalUser();
        } else {
            refreshUserList();
        }
    }

    public void onEventMainThread(UserMuteAudioEvent event) {
        // Events arriving after the call ended are ignored, so no engine call is made.
        if (!channelManager.isInCall()) {
            return;
        }
        AgoraUser user = channelManager.getUser(event.userId);
        // Only a local guest gets the engine mute and button update here; for anyone else this
        // handler only redraws.
        if (event.userId == localUserId && channelManager.isGuest(event.userId) && user != null) {
            channelManager.muteAudio(user.isMuteAudio());
            layout_muteAudio.setSelected(user.isMuteAudio());
        }
        // The active user's change redraws just the volume indicator; any other change, or a
        // missing user, refreshes the list.
        if (event.userId == channelManager.getActiveUserId() && user != null) {
            updateVolumeIndicator();
        } else {
            refreshUserList();
        }
    }

    public void onEventMainThread(UserMuteVideoEvent event) {
        AgoraUser user = channelManager.getUser(event.userId);
        // The user is fetched before this check, but nothing is done with it once the call has
        // ended.
        if (!channelManager.isInCall()) {
            return;
        }
        if (event.userId == localUserId && channelManager.isGuest(event.userId) && user != null) {
            channelManager.muteVideo(user.isMuteVideo());
            tv_closeCamera.setText(user.isMuteVideo() ? R.string.agora_open_camera : R.string.agora_close_camera);
            layout_closeCamera.setSelected(user.isMuteVideo());
        }
        if (event.userId == channelManager.getActiveUserId()) {
            updateLocalUser();
        } else {
            refreshUserList();
        }
    }

    public void onEventMainThread(RoleChangeEvent event) {
        // Role 14 rebuilds the counts, the controls, the big screen and the list; every other role
        // is only logged.
        if (event.role == 14) {
            updateUserCount();
            updateControls();
            updateLocalUser();
            refreshUserList();
        } else {
            logInfo.add(event.userId, event.role, event.changeTime);
        }
    }

    public void onEventMainThread(ApplyEvent event) {
        if (channelManager.isOwner(localUserId)) {
            List<Long> principalIds = applyDialog.getPrincipalIds();
            if (event.applyType == 0) {
                if (!principalIds.contains(event.userId)) {
                    // The dialog's list is changed in place, new ids go to the front and are never
                    // added twice, and type 1 removes one.
                    principalIds.add(0, event.userId);
                }
            } else if (event.applyType == 1) {
                // Long.valueOf makes this remove(Object), removing the id by value; a bare long
                // would pick remove(int) and treat it as an index.
                principalIds.remove(Long.valueOf(event.userId));
            }
            updateUserCount();
            updateApply(principalIds);
        }
    }

    public void onEventMainThread(HandUpDownEvent event) {
        if (channelManager.isOwner(localUserId)) {
            List<Long> handUpIds = handUpDialog.getHandUpIds();
            // State 0 adds the user to the owner's hand-up list at the front if missing, and state
            // 1 removes it by value, as in ApplyEvent.
            if (event.handState == 0) {
                if (!handUpIds.contains(event.userId)) {
                    handUpIds.add(0, event.userId);
                }
            } else if (event.handState == 1) {
                handUpIds.remove(Long.valueOf(event.userId));
            }
            updateHandUp(handUpIds);
        } else {
            // Non-owners only bring their hand-up button in line with the self user's flag.
            AgoraUser user = channelManager.getSelfUser();
            if (user == null) {
                return;
            }
            layout_handup.setSelected(user.isHandUp());
        }
        // State 2 is logged whoever receives it, with the flag set true on non-owner screens.
        if (event.handState == 2) {
            boolean isGuide = !channelManager.isOwner(localUserId);
            logInfo.add(event.userId, 11, SystemClock.elapsedRealtime() + channelManager.getTimeOffset(), isGuide);
        }
    }

    public void onEventMainThread(RtcStatsEvent event) {
        IRtcEngineEventHandler.RtcStats stats = event.stats;
        int bitrate = stats.txKBitRate + stats.rxKBitRate;
        // The sum is in kilobits, and the integer steps before the last division keep two decimals
        // of kilobytes. For example, 801 × 100 = 80,100, / 8 = 10,012 with the rest dropped, then
        // / 100.0 = 100.12, shown as "100.12kb/s".
        tv_net_speed.setText(bitrate * 100 / 8 / 100.0 + "kb/s");
    }

    public void onEventMainThread(QualityEvent event) {
        int quality = event.quality;
        // Only qualities 1 and 2 show green; 0 and every other value show red.
        if (quality != 1 && quality != 2) {
            iv_net_status.setBackgroundResource(R.drawable.agora_view_red);
        } else {
            iv_net_status.setBackgroundResource(R.drawable.agora_view_green);
        }
    }

    /**
     * Volume events are not filtered by user, so the big-screen indicator and the whole list are
     * redrawn each time.
     */
    public void onEventMainThread(VolumeEvent event) {
        updateVolumeIndicator();
        refreshUserList();
    }

    public void onEventMainThread(PhoneStatusEvent event) {
        // Only status 1 ends the call; other statuses are ignored.
        if (event.status == 1) {
            leaveChannelAndFinish();
        }
    }

    private void leaveChannelAndFinish() {
        dismissDialog();
        // The error path calls onSuccess, so the screen closes and the finish screen opens whether
        // or not the leave succeeds.
        channelManager.leave(new ChannelManager.Callback() {
            @Override
            public void onSuccess() {
                ContactBookActivity.closeAllActivity();
                // The finish screen gets the channel, the reason (-1 unless a removal set it), the
                // value 2 and the role saved at creation.
                ChannelFinishActivity.runActivity(AgoraVideoChannelActivity.this,
                        channelId, finishReason, 2, userRole);
                // Posted after the finish screen starts so other EventBus subscribers learn the
                // call is over.
                EventBus.getDefault().post(new LeaveChannelEvent());
                finish();
            }

            @Override
            public void onError(String errorMsg) {
                onSuccess();
            }
        });
    }

    /**
     * Type 1 is the audio text and type 2 the camera text; they match the request codes above.
     */
    private void showPermissionDialog(int type) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        if (type == 1) {
            builder.title("请开启录音权限");
            builder.content("检测到录音权限失败，请尝试以下路径开启录音权限：\n安全中心 → 授权管理 → 应用权限管理 → 工程通（应用管理）→ 录音 → 允许");
        } else if (type == 2) {
            builder.title("请开启相机权限");
            builder.content("检测到相机权限失败，请尝试以下路径开启相机权限：\n安全中心 → 授权管理 → 应用权限管理 → 工程通（应用管理）→ 相机 → 允许");
        }
        builder.positiveText("知道了");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                // The only button leaves the channel, so a refused permission always ends the
                // call.
                leaveChannelAndFinish();
            }
        });
        // Back and outside taps are blocked, so this dialog can only be closed with its button.
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        builder.show();
    }

    private void showLeaveConfirm() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        // Role 1 gets its own title, body and confirm text; every other role gets a title and
        // confirm text with no body.
        if (userRole == 1) {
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
                leaveChannelAndFinish();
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

    private void hideControls() {
        // Animates 0 to 1 over 200 ms; getAnimatedFraction gives the value after the interpolator,
        // so the motion slows toward the end.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(200);
        valueAnimator.setInterpolator(new DecelerateInterpolator(0.5f));
        if (!isLandscape) {
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = animation.getAnimatedFraction();
                    layout_status.setAlpha(value);
                    // Here the fraction fades the views in and moves them from their hidden
                    // offsets back to zero: top items come down from one height above, side badges
                    // come in from one width to the left.
                    layout_status.setTranslationY((value - 1) * layout_status.getHeight());
                    iv_minimize.setAlpha(value);
                    iv_minimize.setTranslationY((value - 1) * iv_minimize.getHeight());
                    tv_closeVideo.setAlpha(value);
                    tv_closeVideo.setTranslationY((value - 1) * tv_closeVideo.getHeight());
                    tv_log.setAlpha(value);
                    tv_log.setTranslationY((value - 1) * tv_log.getHeight());
                    tv_userNumber.setAlpha(value);
                    tv_userNumber.setTranslationY((value - 1) * tv_userNumber.getHeight());
                    ll_net_speed.setAlpha(value);
                    ll_net_speed.setTranslationY((value - 1) * ll_net_speed.getHeight());
                    tv_hand_up_list.setAlpha(value);
                    tv_hand_up_list.setTranslationX((value - 1) * tv_hand_up_list.getWidth());
                    tv_join_channel.setAlpha(value);
                    tv_join_channel.setTranslationX((value - 1) * tv_join_channel.getWidth());
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rv_users.getLayoutParams();
                    rv_users.setAlpha(value);
                    // The list starts one height plus its bottom margin below, so it clears the
                    // screen edge, and the options row follows by the list's height.
                    rv_users.setTranslationY((1 - value) * (rv_users.getHeight() + params.bottomMargin));
                    layout_options.setAlpha(value);
                    layout_options.setTranslationY((1 - value) * rv_users.getHeight());
                    // True until the last frame, which blocks video taps for the whole run.
                    isAnimating = value != 1;
                }
            });
        } else {
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = animation.getAnimatedFraction();
                    layout_status.setAlpha(value);
                    layout_status.setTranslationY((value - 1) * layout_status.getHeight());
                    iv_minimize.setAlpha(value);
                    iv_minimize.setTranslationY((value - 1) * iv_minimize.getHeight());
                    tv_closeVideo.setAlpha(value);
                    tv_closeVideo.setTranslationY((value - 1) * tv_closeVideo.getHeight());
                    tv_log.setAlpha(value);
                    tv_log.setTranslationY((value - 1) * tv_log.getHeight());
                    tv_userNumber.setAlpha(value);
                    tv_userNumber.setTranslationY((value - 1) * tv_userNumber.getHeight());
                    tv_hand_up_list.setAlpha(value);
                    tv_hand_up_list.setTranslationY((value - 1) * tv_hand_up_list.getHeight());
                    ll_net_speed.setAlpha(value);
                    ll_net_speed.setTranslationY((value - 1) * ll_net_speed.getHeight());
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rv_users.getLayoutParams();
                    rv_users.setAlpha(value);
                    // In landscape the list comes in from the left by its width plus left margin,
                    // and the options and join badge come in from the right and from below.
                    rv_users.setTranslationX((value - 1) * (rv_users.getWidth() + params.leftMargin));
                    layout_options.setAlpha(value);
                    layout_options.setTranslationX((1 - value) * rv_users.getWidth());
                    tv_join_channel.setAlpha(value);
                    tv_join_channel.setTranslationY((1 - value) * tv_join_channel.getHeight());
                    isAnimating = value != 1;
                }
            });
        }
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The flag is cleared when the animation starts, while showControls sets it only
                // at the end.
                isControlsVisible = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    private void showControls() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(200);
        valueAnimator.setInterpolator(new DecelerateInterpolator(0.5f));
        if (!isLandscape) {
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = animation.getAnimatedFraction();
                    // The reverse of hideControls: views fade to 0 and move to the same offsets
                    // hideControls starts from, so the two animations undo each other.
                    layout_status.setAlpha(1 - value);
                    layout_status.setTranslationY(-value * layout_status.getHeight());
                    iv_minimize.setAlpha(1 - value);
                    iv_minimize.setTranslationY(-value * iv_minimize.getHeight());
                    tv_closeVideo.setAlpha(1 - value);
                    tv_closeVideo.setTranslationY(-value * tv_closeVideo.getHeight());
                    tv_log.setAlpha(1 - value);
                    tv_log.setTranslationY(-value * tv_log.getHeight());
                    tv_userNumber.setAlpha(1 - value);
                    tv_userNumber.setTranslationY(-value * tv_userNumber.getHeight());
                    ll_net_speed.setAlpha(1 - value);
                    ll_net_speed.setTranslationY(-value * ll_net_speed.getHeight());
                    tv_join_channel.setAlpha(1 - value);
                    tv_join_channel.setTranslationX(-value * tv_join_channel.getWidth());
                    tv_hand_up_list.setAlpha(1 - value);
                    tv_hand_up_list.setTranslationX(-value * tv_hand_up_list.getWidth());
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rv_users.getLayoutParams();
                    rv_users.setAlpha(1 - value);
                    // In portrait the list and options go down out of view; in landscape below,
                    // the list goes left and the options go right.
                    rv_users.setTranslationY(value * (rv_users.getHeight() + params.bottomMargin));
                    layout_options.setAlpha(1 - value);
                    layout_options.setTranslationY(value * rv_users.getHeight());
                    isAnimating = value != 1;
                }
            });
        } else {
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = animation.getAnimatedFraction();
                    layout_status.setAlpha(1 - value);
                    layout_status.setTranslationY(-value * layout_status.getHeight());
                    iv_minimize.setAlpha(1 - value);
                    iv_minimize.setTranslationY(-value * iv_minimize.getHeight());
                    tv_closeVideo.setAlpha(1 - value);
                    tv_closeVideo.setTranslationY(-value * tv_closeVideo.getHeight());
                    tv_log.setAlpha(1 - value);
                    tv_log.setTranslationY(-value * tv_log.getHeight());
                    tv_userNumber.setAlpha(1 - value);
                    tv_userNumber.setTranslationY(-value * tv_userNumber.getHeight());
                    tv_hand_up_list.setAlpha(1 - value);
                    tv_hand_up_list.setTranslationY(-value * tv_hand_up_list.getHeight());
                    ll_net_speed.setAlpha(1 - value);
                    ll_net_speed.setTranslationY(-value * ll_net_speed.getHeight());
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rv_users.getLayoutParams();
                    rv_users.setAlpha(1 - value);
                    rv_users.setTranslationX(-value * (rv_users.getWidth() + params.leftMargin));
                    layout_options.setAlpha(1 - value);
                    layout_options.setTranslationX(rv_users.getWidth() * value);
                    tv_join_channel.setAlpha(1 - value);
                    tv_join_channel.setTranslationY(value * tv_join_channel.getHeight());
                    isAnimating = value != 1;
                }
            });
        }
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Set only after the last frame, so the next tap runs hideControls.
                isControlsVisible = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    private void pulseView(final View target) {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = animator.getAnimatedFraction();
                // The view shrinks from 1.5 to 1.0 while fading in; at fraction 0.5 the scale is
                // 1.25 and alpha 0.5, and it ends at normal size and fully opaque.
                target.setScaleX(1 + 0.5f * (1 - value));
                target.setScaleY(1 + 0.5f * (1 - value));
                target.setAlpha(value);
            }
        });
        animator.start();
    }
}
