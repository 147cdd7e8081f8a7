/*
 * Shows the record of one meeting channel and lets the user launch it again or rejoin it while it
 * is still running. One of the two runActivity overloads packs an audio or video channel object
 * into the intent. onCreate pulls channelId, createdById and channelType from that object, and
 * loadChannelDetail then fetches the participants and fills the shared fields (guestIds,
 * audienceIds, creator, currentPrincipal, duration) before bindChannelInfo picks the ongoing or
 * finished layout. Rejoining a video channel runs applyToJoin, then a status request, then
 * submitJoinApply. The host's answer arrives later as an ApplyEvent through EventBus, and
 * onEventMainThread turns it into a dialog.
 */
package com.pelvara.app.oa.agora.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.adapter.UserDetailAdapter;
import com.pelvara.app.oa.agora.event.ApplyEvent;
import com.pelvara.app.oa.agora.model.AudioChannelInfo;
import com.pelvara.app.oa.agora.model.AudioChannelList;
import com.pelvara.app.oa.agora.model.Principal;
import com.pelvara.app.oa.agora.model.UserStatus;
import com.pelvara.app.oa.agora.model.VideoChannelInfo;
import com.pelvara.app.oa.agora.model.VideoDataInfo;
import com.pelvara.app.oa.agora.model.VideoDataResponse;
import com.pelvara.app.oa.agora.utils.AgoraUtils;
import com.pelvara.app.oa.agora.view.WaveView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 会议详情
 */

public class ChannelDetailActivity extends BaseActivity {

    /**
     * Channel key used in every request path and in joinCall; for video it comes from the creator
     * entry of the passed object.
     */
    private String channelId;
    // 当前用户的principalId
    private long currentUserId;
    // 会议发起人的accountId
    private long createdById;
    // 会议类型
    private int channelType;
    // 会议持续时间
    private long duration;

    /**
     * Participant ids filled by loadChannelDetail; for audio channels every principal except the
     * creator lands here. loadChannelDetail runs once, from onCreate, so the list is never
     * cleared.
     */
    private List<Long> guestIds;
    /**
     * Only filled from the broadcast response, so it stays empty for audio channels.
     */
    private List<Long> audienceIds;

    /**
     * Entry whose principalId equals currentUserId; if the user is absent from the response it
     * stays null and bindChannelInfo keeps the empty view.
     */
    private Principal currentPrincipal;
    private Principal creator;

    private ChannelManager channelManager;

    @BindView(R.id.rv_user_list)
    RecyclerView rv_users;
    @BindView(R.id.imageview)
    ImageView imageView;
    @BindView(R.id.layout_conference_ongoing)
    RelativeLayout layout_going;
    @BindView(R.id.iv_owner_avatar)
    SimpleDraweeView iv_on_avatar;
    @BindView(R.id.tv_owner_name)
    TextView tv_on_name;
    @BindView(R.id.tv_ongoing)
    TextView tv_ongoing;
    @BindView(R.id.waveview)
    WaveView v_waveView;
    @BindView(R.id.layout_conference_done)
    RelativeLayout layout_finish;
    @BindView(R.id.tv_conference_done)
    TextView tv_done;
    @BindView(R.id.tv_conference_status)
    TextView tv_status;
    @BindView(R.id.tv_create_time)
    TextView tv_create_time;
    @BindView(R.id.tv_owner)
    TextView tv_owner;
    @BindView(R.id.tv_type)
    TextView tv_type;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.tv_re_enter_conference)
    TextView tv_reEnter;
    @BindView(R.id.mEmpty_view)
    EmptyView emptyView;

    /**
     * The extra key must match the hasExtra check in onCreate, which decides how the ids are read.
     */
    public static void runActivity(Context context, AudioChannelList audioChannelList) {
        Intent intent = new Intent(context, ChannelDetailActivity.class);
        intent.putExtra("AudioChannelList", audioChannelList);
        context.startActivity(intent);
    }

    /**
     * Same launch path as the audio overload, but under the key onCreate reads as a video channel.
     */
    public static void runActivity(Context context, VideoChannelInfo videoChannelInfo) {
        Intent intent = new Intent(context, ChannelDetailActivity.class);
        intent.putExtra("VideoChannelInfo", videoChannelInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_record);

        ButterKnife.bind(this);

        channelManager = ChannelManager.getInstance();
        // Registration is required for onEventMainThread to receive the host's approve or reject
        // events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        guestIds = new ArrayList<>();
        audienceIds = new ArrayList<>();

        Intent intent = getIntent();

        if (intent.hasExtra("AudioChannelList")) {
            AudioChannelList audioChannelList = (AudioChannelList) intent.getSerializableExtra("AudioChannelList");
            channelId = audioChannelList.channelId;
            createdById = audioChannelList.createdById;
            channelType = audioChannelList.type;
        } else if (intent.hasExtra("VideoChannelInfo")) {
            VideoChannelInfo videoChannelInfo = (VideoChannelInfo) intent.getSerializableExtra("VideoChannelInfo");
            // For video, the channel id comes from the creator principal, while the creator id and
            // type come from broadcastInfo.
            channelId = videoChannelInfo.creator.channelId;
            createdById = videoChannelInfo.broadcastInfo.createdById;
            channelType = videoChannelInfo.broadcastInfo.type;
        }
        // The account id is a string and is converted to long so it can be compared with
        // principalId and with the long id lists.
        currentUserId = StringUtils.toLong(Account.getInstance().getUserId());

        setTitle("会议记录");
        initToolbar();
        // Only the empty view is visible until the detail request finishes and bindChannelInfo
        // switches layouts.
        setStateVisibility(true, false, false);

        loadChannelDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取会议详情
     */
    private void loadChannelDetail() {
        showDialog();
        // Type 2 is read from the broadcast endpoint with separate guest and audience lists; any
        // other type uses the channel endpoint with one flat principal list.
        if (channelType == 2) {
            PelvaraRestClient.getRequest("agora/broadcast/" + channelId)
                    .setTag(this)
                    .enqueue(new WbgResponseCallback<WbgResponse<VideoChannelInfo>>() {
                        @Override
                        public void onSuccess(WbgResponse<VideoChannelInfo> response) {
                            VideoChannelInfo videoChannelInfo = response.data;
                            // Guests, then audience, then creator are matched in turn, so a later
                            // match overwrites currentPrincipal and the creator entry wins if the
                            // user appears twice.
                            for (Principal guest : videoChannelInfo.guest) {
                                guestIds.add(guest.principalId);
                                if (guest.principalId == currentUserId) {
                                    currentPrincipal = guest;
                                }
                            }
                            for (Principal audience : videoChannelInfo.audience) {
                                audienceIds.add(audience.principalId);
                                if (audience.principalId == currentUserId) {
                                    currentPrincipal = audience;
                                }
                            }
                            creator = videoChannelInfo.creator;
                            if (creator.principalId == currentUserId) {
                                currentPrincipal = creator;
                            }
                            // Duration is end minus start of the creator entry, e.g. start 1000
                            // and over 61000 give 60000, which AgoraUtils.formatDuration later
                            // renders.
                            duration = creator.over - creator.start;
                            bindChannelInfo();
                            dismissDialog();
                        }

                        @Override
                        public void onError(String code, String desc) {
                            dismissDialog();
                            showToast(desc);
                        }
                    });
        } else {
            PelvaraRestClient.getRequest("agora/channel/" + channelId)
                    .setTag(this)
                    .enqueue(new WbgResponseCallback<WbgResponse<AudioChannelInfo>>() {
                        @Override
                        public void onSuccess(WbgResponse<AudioChannelInfo> response) {
                            List<Principal> principals = response.data.principals;
                            for (Principal principal : principals) {
                                // The creator is the principal whose createdById equals its own
                                // principalId; everyone else, including the current user, is
                                // counted as a guest.
                                if (principal.createdById == principal.principalId) {
                                    creator = principal;
                                    duration = creator.over - creator.start;
                                } else {
                                    guestIds.add(principal.principalId);
                                }
                                // Checked separately from the creator test so the current user is
                                // found whether or not they created the channel.
                                if (principal.principalId == currentUserId) {
                                    currentPrincipal = principal;
                                }
                            }
                            bindChannelInfo();
                            dismissDialog();
                        }

                        @Override
                        public void onError(String code, String desc) {
                            dismissDialog();
                            showToast(desc);
                        }
                    });
        }
    }

    /**
     * 根据会议时间和当前用户状态绑定数据显示界面
     */
    private void bindChannelInfo() {
        // Without both the creator and the user's own entry the screen cannot decide its state, so
        // it stays on the empty view.
        if (creator == null || currentPrincipal == null) {
            setStateVisibility(true, false, false);
            return;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm 发起", Locale.getDefault());
        // The owner's name and avatar come from the local contact store keyed by createdById, not
        // from the response.
        Contact owner = ContactDoc.getInstance().getContact(createdById);

        String type = "音频会议";
        // Type 0 is shown as audio; every other type, including 2, is shown as video.
        if (channelType == 0) {
            imageView.setImageResource(R.drawable.agora_record_audio_ongoing);
        } else {
            imageView.setImageResource(R.drawable.agora_record_video_ongoing);
            type = "视频会议";
        }

        // A creator status of 3 selects the ongoing layout with the re-enter button; any other
        // value shows the finished summary and participant grid.
        if (creator.status == 3) {
            setStateVisibility(false, false, true);
            // The avatar URL gets the "-small" suffix appended before it is loaded into the drawee
            // view.
            iv_on_avatar.setImageURI(Uri.parse(owner.getAvatar() + "-small"));
            tv_on_name.setText(owner.getFullName());
            tv_ongoing.setText(String.format(getString(R.string.agora_record_ongoing), type));
            v_waveView.startWaveAnimation();
            // A current-user status of 9 shows the disabled "waiting" state; any other status
            // enables rejoining.
            setReEnterState(currentPrincipal.status == 9 ? false : true);
        } else {
            setStateVisibility(false, true, false);
            tv_done.setText(String.format(getResources().getString(R.string.agora_conference_done), owner.getFullName()));
            // createdAt is passed to Date as epoch milliseconds and formatted with the " 发起"
            // suffix built into the pattern.
            tv_create_time.setText(sdf.format(new Date(creator.createdAt)));
            tv_owner.setText(owner.getFullName());
            tv_status.setText(String.format(getString(R.string.agora_record_done), type));
            tv_time.setText(AgoraUtils.formatDuration(duration));
            tv_type.setText(type);

            // Five columns: items whose view type is 0 take all five spans (a full row), and every
            // other item takes one cell.
            final GridLayoutManager manager = new GridLayoutManager(this, 5);
            final UserDetailAdapter adapter = new UserDetailAdapter(this, channelType, createdById, guestIds, audienceIds);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return adapter.getItemViewType(position) == 0 ? 5 : 1;
                }
            });
            rv_users.setLayoutManager(manager);
            rv_users.setAdapter(adapter);
        }
    }

    /**
     * true enables the rejoin button; false disables it while a join or application is pending,
     * and every failure path in applyToJoin and submitJoinApply sets it back to true.
     */
    private void setReEnterState(boolean state) {
        if (state) {
            tv_reEnter.setText("重新加入会议");
            tv_reEnter.setEnabled(true);
        } else {
            tv_reEnter.setText("等待响应...");
            tv_reEnter.setEnabled(false);
        }
    }

    /**
     * 根据会议进状态，设置界面视图
     * @param stateStart 初始状态
     * @param stateFinish 会议已结束状态
     * @param stateGoing 用户正在会议中的状态
     */
    private void setStateVisibility(boolean stateStart, boolean stateFinish, boolean stateGoing) {
        // Each call in this class passes exactly one true, so the empty, finished and ongoing
        // views replace each other.
        emptyView.setVisibility(stateStart ? View.VISIBLE : View.GONE);
        layout_finish.setVisibility(stateFinish ? View.VISIBLE : View.GONE);
        layout_going.setVisibility(stateGoing ? View.VISIBLE : View.GONE);
    }

    /**
     * 重新发起会议
     */
    @OnClick(R.id.tv_re_launch_conference)
    public void reCreate(View view) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.cancelable(false);
        builder.content("重新发起会议");
        builder.positiveText("发起会议");
        builder.negativeText("取消");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                // Invite lists are rebuilt without the current user, who becomes the new caller.
                List<Long> guests = new ArrayList<>();
                for (long guest : guestIds) {
                    if (guest != currentUserId) {
                        guests.add(guest);
                    }
                }
                // The original creator is invited back as a guest unless that is the current user,
                // e.g. guests [A, me] with creator C become [A, C].
                if (createdById != currentUserId) {
                    guests.add(createdById);
                }
                List<Long> audiences = new ArrayList<>();
                for (long audience : audienceIds) {
                    if (audience != currentUserId) {
                        audiences.add(audience);
                    }
                }
                // Audio channels relaunch as type 0 and every other type relaunches as 2, so the
                // relaunch keeps the audio or video kind.
                if (channelType == 0) {
                    channelManager.startCallWithLists(ChannelDetailActivity.this, guests, audiences, 0);
                } else {
                    channelManager.startCallWithLists(ChannelDetailActivity.this, guests, audiences, 2);
                }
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

    /**
     * 重新加入会议
     */
    @OnClick(R.id.tv_re_enter_conference)
    public void reEnter(View view) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.cancelable(false);
        builder.content("重新加入会议");
        builder.positiveText("加入会议");
        builder.negativeText("取消");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                // Audio channels rejoin directly; video channels disable the button first so it
                // cannot be pressed again while the application flow runs.
                if (channelType == 0) {
                    channelManager.joinCall(ChannelDetailActivity.this, channelId, channelType);
                } else {
                    setReEnterState(false);
                    applyToJoin();
                }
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

    /**
     * Posted by EventBus and, per its naming rule, delivered on the main thread; applyType 2 shows
     * the approval dialog and 3 the rejection dialog.
     */
    public void onEventMainThread(ApplyEvent event) {
        if (event.applyType == 2) {

            // Events addressed to other users are ignored, since every subscriber on the bus
            // receives them.
            if (event.userId != currentUserId) {
                return;
            }

            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.cancelable(false);
            builder.content("主持人同意你加入会议");
            builder.positiveText("确定");
            builder.negativeText("取消");
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                    setReEnterState(true);
                }
            });
            // Accepting joins the channel with the stored id and type; declining re-enables the
            // rejoin button.
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                    channelManager.joinCall(ChannelDetailActivity.this, channelId, channelType);
                }
            });
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                    setReEnterState(true);
                }
            });
            builder.show();

        } else if (event.applyType == 3) {

            // The rejection dialog is also limited to the current user.
            if (event.userId != currentUserId) {
                return;
            }

            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.cancelable(false);
            builder.content("主持人拒绝你加入会议");
            builder.positiveText("确定");
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                    // After a rejection the button is re-enabled so the user can apply again.
                    setReEnterState(true);
                }
            });
            builder.show();

        }
    }

    private void applyToJoin() {

        // Status 7 blocks any attempt to apply, and the button is re-enabled immediately.
        if (currentPrincipal.status == 7) {
            showToast("你已被主持人移除，无法主动申请加入");
            setReEnterState(true);
            return;
        }

        // Guests with status 1, 2, 6 or 8 and audience members with status 1 or 6 join at once
        // without asking the host; every other case falls through to the server status check.
        if (guestIds.contains(currentUserId)) {
            // 嘉宾状态判断
            if (currentPrincipal.status == 1 || currentPrincipal.status == 2
                    || currentPrincipal.status == 6 || currentPrincipal.status == 8) {
                channelManager.joinCall(this, channelId, channelType);
                setReEnterState(true);
                return;
            }
        } else if (audienceIds.contains(currentUserId)) {
            // 观众状态判断
            if (currentPrincipal.status == 1 || currentPrincipal.status == 6) {
                channelManager.joinCall(ChannelDetailActivity.this, channelId, channelType);
                setReEnterState(true);
                return;
            }
        }

        // The progress dialog stays up until the status response arrives.
        showDialog();
        // Asks the server where the user currently is, before any application is sent.
        PelvaraRestClient.getRequest("agora/status/" + currentUserId)
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<UserStatus>>() {
                    @Override
                    public void onSuccess(WbgResponse<UserStatus> response) {
                        dismissDialog();
                        UserStatus userStatus = response.data;
                        // Status 3 means the user is already in a channel: if it is this channel
                        // on this device they rejoin it, otherwise the busy dialog explains where
                        // they are.
                        if (userStatus.status == 3) {
                            if (TextUtils.equals(userStatus.device, AgoraUtils.getDeviceDisplayName()) && TextUtils.equals(userStatus.channelId, channelId)) {
                                channelManager.joinCall(ChannelDetailActivity.this, channelId, channelType);
                            } else {
                                ChannelManager.showDeviceBusyDialog(ChannelDetailActivity.this, userStatus);
                                setReEnterState(true);
                            }
                            return;
                        }
                        // An active phone call on the system stops the application.
                        if (AgoraUtils.isPhoneInCall(ChannelDetailActivity.this)) {
                            showToast(R.string.agora_unable_because_of_system_calling);
                            setReEnterState(true);
                            return;
                        }
                        // An existing in-app call also stops the application, so only one session
                        // runs at a time.
                        if (channelManager.isInCall()) {
                            showToast(R.string.agora_unable_new_session);
                            setReEnterState(true);
                            return;
                        }
                        // 视频发送申请状态
                        submitJoinApply();
                    }

                    @Override
                    public void onError(String code, String desc) {
                        // On failure the error text is shown and the button is re-enabled so the
                        // user can retry.
                        showToast(desc);
                        dismissDialog();
                        setReEnterState(true);
                    }
                });
    }

    /**
     * Sends a PUT whose body carries only the channel id; on success the button stays disabled
     * until an ApplyEvent for this user arrives.
     */
    private void submitJoinApply() {
        VideoDataInfo dataInfo = new VideoDataInfo();
        dataInfo.channelId = channelId;
        PelvaraRestClient.putRequest("agora/broadcast/apply")
                .setTag(this)
                .setJsonBody(JsonHelp.toJson(dataInfo))
                .enqueue(new WbgResponseCallback<WbgResponse<VideoDataResponse>>() {
                    @Override
                    public void onSuccess(WbgResponse<VideoDataResponse> response) {
                        dismissDialog();
                    }

                    @Override
                    public void onError(String code, String desc) {
                        // A failed application re-enables the button, since no host answer will
                        // follow.
                        showToast(desc);
                        dismissDialog();
                        setReEnterState(true);
                    }
                });
    }
}
