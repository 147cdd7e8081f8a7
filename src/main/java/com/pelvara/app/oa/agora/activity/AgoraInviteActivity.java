/*
 * Presents an incoming audio or video conference invitation: it wakes the screen, shows over the
 * lock screen, rings and vibrates, and shows the inviter's name, avatar and a blurred background
 * taken from the contact book. The launch intent carries either an AudioDataInfo or a
 * VideoDataInfo, and handleIntent copies the channel id, call type and inviter id from it into
 * fields that the accept and refuse buttons later hand to ChannelManager. For video calls a check
 * runs after 60 seconds that closes the screen if the server already lists this user as a guest or
 * audience member. EventBus events for removal, phone status and contact-book changes can end or
 * refresh the screen, and onDestroy undoes the ringing, pending check, keyguard change and
 * registration.
 */
package com.pelvara.app.oa.agora.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.event.LeaveChannelEvent;
import com.pelvara.app.oa.agora.event.PhoneStatusEvent;
import com.pelvara.app.oa.agora.event.UserRemoveEvent;
import com.pelvara.app.oa.agora.model.AudioDataInfo;
import com.pelvara.app.oa.agora.model.Principal;
import com.pelvara.app.oa.agora.model.VideoChannelInfo;
import com.pelvara.app.oa.agora.model.VideoDataInfo;
import com.pelvara.app.oa.agora.service.PhoneStatusService;
import com.pelvara.app.oa.agora.utils.AgoraUtils;
import com.pelvara.app.oa.agora.view.LoadingView;
import com.pelvara.design.StatusBarCompat;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.AntiShakeUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.OnContactBookChanged;

import de.greenrobot.event.EventBus;

public class AgoraInviteActivity extends BaseActivity {

    @BindView(R.id.iv_agora_alert_avatar)
    SimpleDraweeView iv_avatar;
    @BindView(R.id.tv_agora_alert_name)
    TextView tv_name;
    @BindView(R.id.blur_bg)
    ImageView iv_blur;
    @BindView(R.id.tv_agora_alert_calling)
    LoadingView loadingView;

    private ChannelManager channelManager;
    private AntiShakeUtils antiShakeUtils;

    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    private Handler handler;
    private KeyguardManager.KeyguardLock keyguardLock;

    /**
     * channelId, callType and inviterId are overwritten by each handleIntent call, so accept and
     * refuse act on the most recent invitation.
     */
    private String channelId;
    private int callType;
    private long inviterId;
    private long userId;

    /**
     * 语音邀请跳转
     */
    public static void runActivity(Context context, AudioDataInfo dataInfo) {
        Intent intent = new Intent(context, AgoraInviteActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets these launchers be called from a Context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("AudioDataInfo", dataInfo);
        context.startActivity(intent);
    }

    /**
     * 视频邀请跳转
     */
    public static void runActivity(Context context, VideoDataInfo dataInfo) {
        Intent intent = new Intent(context, AgoraInviteActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("VideoDataInfo", dataInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.agora_alert_video);
        StatusBarCompat.setTranslucentStatus(this);

        EventBus.getDefault().register(this);
        ButterKnife.bind(this);

        // Both buttons go through this object, built with 5 * 100 = 500; a click it reports as a
        // repeat is dropped.
        antiShakeUtils = new AntiShakeUtils(5 * 100);
        handler = new Handler();

        // 亮屏并在锁屏上显示来电提示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = km.newKeyguardLock("");
        keyguardLock.disableKeyguard();//解锁
        startRingtone();
        channelManager = ChannelManager.getInstance();
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        userId = StringUtils.toLong(Account.getInstance().getUserId());
        if (intent.hasExtra("AudioDataInfo")) {
            AudioDataInfo dataInfo = (AudioDataInfo) intent.getSerializableExtra("AudioDataInfo");
            channelId = dataInfo.sessionId;
            // Audio invitations use call type 0 and video ones 2; the value is passed unchanged to
            // joinCall and refuseCall.
            callType = 0;
            inviterId = dataInfo.invitedById;
            // Stopping before starting restarts the loading text, which matters when onNewIntent
            // delivers another invitation to this screen.
            loadingView.stop();
            loadingView.start(getString(R.string.agora_voice_call_in));
            updateCaller(inviterId);

        } else if (intent.hasExtra("VideoDataInfo")) {
            VideoDataInfo dataInfo = (VideoDataInfo) intent.getSerializableExtra("VideoDataInfo");
            channelId = dataInfo.channelId;
            callType = 2;
            inviterId = dataInfo.channelCreator;
            loadingView.stop();
            loadingView.start(getString(R.string.agora_video_call_in));
            updateCaller(inviterId);
            // Clearing the handler first keeps at most one pending status check, even if
            // onNewIntent delivers several video invitations.
            handler.removeCallbacksAndMessages(null);
            // After 60000 ms = 60 s the server is asked whether this user is already in the
            // broadcast.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkInviteStatus();
                }
            }, 60000);
        }
    }

    /**
     * Fetches the broadcast for channelId and closes the screen when userId appears among its
     * principals: a guest match only finishes, while an audience match also leaves the channel and
     * posts LeaveChannelEvent through finishCurrentActivity. Guests are checked first, and if the
     * user is in neither list the invitation stays on screen.
     */
    private void checkInviteStatus() {
        String url = "agora/broadcast/" + channelId;
        PelvaraRestClient.getRequest(url)
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<VideoChannelInfo>>() {
                    @Override
                    public void onSuccess(WbgResponse<VideoChannelInfo> response) {
                        VideoChannelInfo info = response.data;
                        for (Principal guest : info.guest) {
                            if (guest.principalId == userId) {
                                finish();
                                return;
                            }
                        }
                        for (Principal audience : info.audience) {
                            if (audience.principalId == userId) {
                                finishCurrentActivity();
                                return;
                            }
                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        showToast(msg);
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @OnClick(R.id.iv_agora_alert_call_on)
    public void agree(View view) {
        if (antiShakeUtils.isRepeatClick()) return;
        channelManager.joinCall(this, channelId, callType);
    }

    @OnClick(R.id.iv_agora_alert_call_off)
    public void refuse() {
        if (antiShakeUtils.isRepeatClick()) return;
        channelManager.refuseCall(this, channelId, callType);
    }

    @Override
    protected void onDestroy() {
        stopRingtone();
        // Removing callbacks keeps a pending 60 s check from running after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        if (keyguardLock != null) {
            // Pairs with disableKeyguard in onCreate so the lock screen returns when the
            // invitation closes.
            keyguardLock.reenableKeyguard();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation: the positive button refuses the call and then runs the
        // normal back handling, the negative one only closes the dialog, so back alone never
        // leaves the screen.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.agora_confirm_refuse_conference);
        builder.positiveText(R.string.agora_refuse);
        builder.negativeText(R.string.agora_dialog_cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                refuse();
                AgoraInviteActivity.super.onBackPressed();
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

    public void onEventMainThread(UserRemoveEvent event) {
        // Reports the kick-out with an empty JSON object as body; the request's result is not used
        // here.
        PelvaraRestClient.putRequest("agora/onCallingKickOut")
                .setTag(this)
                .setJsonBody("{}")
                .enqueue(new WbgResponseCallback());
        // The screen closes when the event says to notify others or ChannelManager holds no
        // guests; otherwise it keeps showing.
        if (event.notifyOthers || channelManager.getGuestList().size() <= 0) {
            finishCurrentActivity();
        }
    }

    public void finishCurrentActivity() {
        dismissDialog();
        // leave gets a null callback, so nothing here waits for the leave to finish before the
        // screen closes.
        channelManager.leave(null);
        EventBus.getDefault().post(new LeaveChannelEvent());
        finish();
    }

    public void onEventMainThread(PhoneStatusEvent event) {
        // Only status 1 acts: the phone status service is stopped if an instance exists, then the
        // call is refused through the same debounced path as the button.
        if (event.status == 1) {
            if (PhoneStatusService.getInstance() != null) {
                PhoneStatusService.getInstance().stop();
            }
            refuse();
        }
    }

    public void onEventMainThread(OnContactBookChanged changed) {
        // Re-reads the inviter's contact so a name or avatar missing when the screen opened can
        // appear once the contact book changes.
        updateCaller(inviterId);
    }

    /**
     * Looks up the contact for the given id, which is the inviter and not the userId field this
     * parameter hides; with no contact entry the name and images stay unchanged. The avatar URL
     * gets a "-small" suffix, and the postprocessor hands the decoded bitmap to
     * AgoraUtils.blurBackground to fill iv_blur.
     */
    private void updateCaller(long userId) {
        Contact contact = ContactDoc.getInstance().getContact(userId);
        if (contact != null) {
            tv_name.setText(contact.getFullName());
            final ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(contact.getAvatar() + "-small"))
                    .setAutoRotateEnabled(true)
                    .setPostprocessor(new BasePostprocessor() {
                        @Override
                        public void process(Bitmap bitmap) {
                            AgoraUtils.blurBackground(AgoraInviteActivity.this, bitmap, iv_blur);
                        }
                    })
                    .build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(iv_avatar.getController())
                    .setAutoPlayAnimations(true)
                    .setImageRequest(request)
                    .build();
            iv_avatar.setController(controller);
        }
    }

    private void startRingtone() {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            // reset returns a reused player to its idle state so setDataSource and prepare can be
            // called again.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Android reads this as off 700 ms, on 1300 ms, off 700 ms, on 1300 ms, and repeat index 2
        // loops the second off/on pair until cancel is called in stopRingtone.
        long[] pattern = {700, 1300, 700, 1300};
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
        vibrator.vibrate(pattern, 2);
    }

    private void stopRingtone() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // Releasing and nulling the player makes a later startRingtone build a new one.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
