/*
 * Runs voice conferences (sessionType 0) and video broadcasts (sessionType 2) from one singleton
 * that is also the RtcEngine event handler. Starting, joining or accepting a call goes through
 * REST checks and a create or accept request; fetchChannelInfo then loads the channel's principals
 * into ordered guest and audience maps, and enterChannel opens the channel screen. joinRtcChannel
 * and startHeartbeat are separate public steps, and onUserJoined and hangup read the start time
 * that startHeartbeat records. Engine callbacks and the push* methods update the maps and the
 * focus-user fields, and announce each change on EventBus. leave reports talk time to the server,
 * after which resetConferenceData clears all room state, the timers and the engine reference.
 */
package com.pelvara.app.oa.agora;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.activity.AgoraAudioChannelActivity;
import com.pelvara.app.oa.agora.activity.AgoraConfirmContactActivity;
import com.pelvara.app.oa.agora.activity.AgoraInviteActivity;
import com.pelvara.app.oa.agora.activity.AgoraSelectContactActivity;
import com.pelvara.app.oa.agora.activity.AgoraVideoChannelActivity;
import com.pelvara.app.oa.agora.event.ApplyEvent;
import com.pelvara.app.oa.agora.event.FirstRemoteVideoDecodedEvent;
import com.pelvara.app.oa.agora.event.HandUpDownEvent;
import com.pelvara.app.oa.agora.event.LeaveChannelEvent;
import com.pelvara.app.oa.agora.event.PermittedEvent;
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
import com.pelvara.app.oa.agora.model.AudioChannelInfo;
import com.pelvara.app.oa.agora.model.AudioDataInfo;
import com.pelvara.app.oa.agora.model.AudioPushInfo;
import com.pelvara.app.oa.agora.model.HeartbeatInfo;
import com.pelvara.app.oa.agora.model.Principal;
import com.pelvara.app.oa.agora.model.UserStatus;
import com.pelvara.app.oa.agora.model.VideoChannelInfo;
import com.pelvara.app.oa.agora.model.VideoCreateRequest;
import com.pelvara.app.oa.agora.model.VideoDataInfo;
import com.pelvara.app.oa.agora.model.VideoDataResponse;
import com.pelvara.app.oa.agora.service.PhoneStatusService;
import com.pelvara.app.oa.agora.utils.AgoraUtils;
import com.pelvara.app.oa.agora.utils.CallingNotificationManager;
import com.pelvara.app.oa.agora.utils.FloatingWindowManager;
import com.pelvara.app.oa.app.MQTTAction;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.UserObj;

import de.greenrobot.event.EventBus;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import okhttp3.Headers;

/**
 * The singleton itself is passed to RtcEngine.create as the handler, so the engine callbacks below
 * work on the same maps and ids that the REST and push methods maintain. Methods marked
 * synchronized all lock on this one instance.
 */
public class ChannelManager extends IRtcEngineEventHandler {

    private static final String TAG = ChannelManager.class.getSimpleName();

    /**
     * The holder class defers building the singleton until getInstance first touches it, and class
     * initialisation makes that creation happen once.
     */
    private static class ChannelManagerHolder {
        private static final ChannelManager instance = new ChannelManager();
    }

    public static ChannelManager getInstance() {
        return ChannelManagerHolder.instance;
    }

    /**
     * Non-null from a successful joinRtcChannel until resetConferenceData. isInCall and every
     * local audio or video control test only this reference.
     */
    private RtcEngine rtcEngine = null;
    /**
     * Set by leave and read by hangup once the server answers. leave(null) clears any earlier
     * callback, so a stale one is not fired again.
     */
    private Callback hangupCallback = null;
    private Context context;
    /**
     * Set to 1 when an invitation screen opens, to 2 by enterChannel, and to 3 by resetState and
     * by failed accepts. Incoming invitations are dropped unless it is 3.
     */
    private int callState;
    /**
     * Set to 1 when the channel was created here (createCall) and to 2 when it was accepted
     * (acceptCall). resetState also leaves it at 2.
     */
    private int joinState; //管理加入频道的状态
    private Timer heartbeatTimer; //开会心跳定时器
    private Handler mainHandler;
    private CallingNotificationManager notificationManager;
    /**
     * Server time minus SystemClock.elapsedRealtime when the channel info arrived, so
     * elapsedRealtime plus this value approximates server milliseconds. For example, a header time
     * of 50,000,000 ms read at elapsedRealtime 8,000 gives 49,992,000, and 5 s later the sum is
     * 50,005,000.
     */
    private long timeOffset;

    //room params
    private int entryType; //房间的入口类型
    private int sessionType; //房间的类型 0:音频  2:视频
    private String sessionId;
    private long createdAt;
    private long ownerId;
    private long selfId;
    /**
     * Starts as selfId and moves to ownerId whenever the focus user is no longer a guest.
     */
    private long activeUserId; //焦点用户
    private long previousActiveUserId; //上一个焦点用户
    /**
     * A snapshot of the user who held focus before the last change. It is taken with build() from
     * that user's map entry, or made fresh from the id when no entry existed.
     */
    private AgoraUser activeUser; //上一个焦点用户信息
    /**
     * LinkedHashMap keeps insertion order, which switchActiveUser rewrites to swap two users'
     * positions. The owner is usually a key here but is left out of the guest counts and lists.
     */
    private Map<Long, AgoraUser> guests; //嘉宾
    private Map<Long, AgoraUser> audiences; //观众
    /**
     * Keyed by session id, it holds the server-aligned time at which startHeartbeat ran.
     * onUserJoined uses it for the 2 s grace period and hangup uses it for talk time. resetState
     * does not remove entries.
     */
    private Map<String, Long> talkStartTimes;
    /**
     * Keyed by session id, it holds the server-aligned time of the last heartbeat. The heartbeat
     * and hangup both derive afterLast from it.
     */
    private Map<String, Long> lastActiveTimes;
    private String appId;

    /**
     * Cancelled and replaced together with the heartbeat timer in resetConferenceData.
     */
    private Timer timeoutTimer;

    /**
     * Registers for EventBus events at creation. resetConferenceData unregisters, and
     * registerPhoneStatus registers again before the next call.
     */
    private ChannelManager() {
        EventBus.getDefault().register(this);
        timeoutTimer = new Timer();
        heartbeatTimer = new Timer();
        guests = new LinkedHashMap<>();
        audiences = new LinkedHashMap<>();
        talkStartTimes = new HashMap<>();
        lastActiveTimes = new HashMap<>();
        mainHandler = new Handler(Looper.getMainLooper());
        callState = 3;

        // Read here and again by every entry point, because resetState sets selfId to 0.
        selfId = StringUtils.toLong(Account.getInstance().getUserId());
        activeUserId = selfId;
        previousActiveUserId = activeUserId;
        activeUser = new AgoraUser(previousActiveUserId);

        // get your own app id from Agora web console
        appId = "YOUR_AGORA_APP_ID";
    }

    /**
     * 重置所有数据
     */
    private void resetState() {
        // Returns the room fields to their start values but leaves context, entryType, timeOffset,
        // the timers and the talk-time maps alone. It also sets selfId to 0 and activeUser to
        // null, so every caller reassigns selfId and the focus fields afterwards.
        callState = 3;
        joinState = 2;
        sessionType = 0;
        sessionId = null;
        guests.clear();
        audiences.clear();
        ownerId = 0L;
        selfId = 0L;
        activeUserId = 0L;
        previousActiveUserId = 0L;
        activeUser = null;
    }

    /**
     * 邀请别人加入已存在的会议
     *
     * @param activity
     */
    public void inviteMembers(Activity activity) {
        // Marks the call as an in-meeting invite. inviteContacts then skips the own-status check,
        // and dispatchCreate sends invites to the existing sessionId instead of creating a
        // channel.
        entryType = 2; //房间入口类型：发起（会议中）
        openContactPicker(activity, null, null, null);
    }

    /**
     * 启动一个会话
     *
     * @param activity
     * @param sessionType 0：语音会话 2：视频会话
     */
    public void startCall(Activity activity, int sessionType) {
        // A new call with no preselected guests or audience.
        startCallWithLists(activity, null, null, sessionType);
    }

    /**
     * 从通讯录中启动一个会话
     *
     * @param activity
     * @param guestIds
     * @param audienceIds
     * @param sessionType
     */
    public void startCallWithLists(Activity activity, List<Long> guestIds, List<Long> audienceIds, int sessionType) {
        // Passes no contact source list, so the picker uses its default contacts.
        startCallWithContacts(activity, guestIds, audienceIds, null, sessionType);
    }

    /**
     * 从通讯录中启动一个会话
     *
     * @param activity
     * @param guestIds
     * @param audienceIds
     * @param items
     * @param sessionType
     */
    public void startCallWithContacts(Activity activity, List<Long> guestIds, List<Long> audienceIds, ArrayList<Contact> items, int sessionType) {
        // A new call clears any previous room first. Self then becomes both owner and first guest,
        // which grays self out in the voice picker, while canInvite subtracts the owner from the
        // existing count.
        resetState();
        context = activity.getApplicationContext();
        entryType = 1;//房间入口类型：发起（聊天界面）
        this.sessionType = sessionType;
        selfId = StringUtils.toLong(Account.getInstance().getUserId());
        activeUserId = selfId;
        previousActiveUserId = activeUserId;
        activeUser = new AgoraUser(previousActiveUserId);
        //语音默认创建者是会议的Owner
        ownerId = selfId;
        if (!guests.containsKey(selfId)) {
            guests.put(selfId, new AgoraUser(selfId));
        }
        openContactPicker(activity, guestIds, audienceIds, items);
    }

    /**
     * 通过一个用户Id发起通话
     *
     * @param activity
     * @param userId
     * @param sessionType
     */
    public void startCallWithUser(Activity activity, long userId, int sessionType) {
        // Same set-up as startCallWithContacts, but it skips the picker and goes straight to
        // inviteContacts with one guest and no audience. dispatchCreate treats entry type 4 like
        // 1.
        resetState();
        List<Long> guestIds = new ArrayList<>();
        guestIds.add(userId);
        context = activity.getApplicationContext();
        entryType = 4;//房间入口类型：发起（聊天界面）
        this.sessionType = sessionType;
        selfId = StringUtils.toLong(Account.getInstance().getUserId());
        activeUserId = selfId;
        previousActiveUserId = activeUserId;
        activeUser = new AgoraUser(previousActiveUserId);
        //语音默认创建者是会议的Owner
        ownerId = selfId;
        if (!guests.containsKey(selfId)) {
            guests.put(selfId, new AgoraUser(selfId));
        }
        // The empty audience list only passes the video limit check and the status query; it adds
        // no invitees.
        inviteContacts(activity, guestIds, new ArrayList<Long>());
    }

    /**
     * 加入已存在的群聊
     *
     * @param activity
     * @param channelId
     * @param sessionType
     */
    public void joinCall(Activity activity, String channelId, int sessionType) {
        // Unlike the start methods, this does not call resetState, so whatever onIncoming*Call
        // stored is kept. acceptCall then registers with the server and loads the channel.
        context = activity.getApplicationContext();
        entryType = 3;//房间入口类型：通知点击
        sessionId = channelId;
        this.sessionType = sessionType;
        selfId = StringUtils.toLong(Account.getInstance().getUserId());
        activeUserId = selfId;
        previousActiveUserId = activeUserId;
        activeUser = new AgoraUser(previousActiveUserId);
        acceptCall(activity);
    }

    /**
     * 跳转到联系人选择页面
     *
     * @param activity
     * @param guestIds
     * @param audienceIds
     * @param items
     */
    private void openContactPicker(final Activity activity, List<Long> guestIds, List<Long> audienceIds, ArrayList<Contact> items) {
        // Voice calls use the shared contact book in multi-select mode, and its selection callback
        // feeds inviteContacts with no audience list. Video calls open their own picker instead.
        if (sessionType == 0) {
            ContactBookParam param = ContactBookParam.buildMultiUserSelectParam("发起音频会议", new ContactBookParam.ISelect() {
                @Override
                public boolean onSelect(List<Long> selectedIds, int sourcePos) {
                    return inviteContacts(activity, selectedIds, null);
                }
            });
            if (guestIds != null) {
                param.selectedIds = guestIds;
            }
            if (items != null) {
                param.sourceItems = items;
            }

            //不选已经在会中的人
            param.selectedGrayIds = AgoraUtils.toList(guests.keySet());

            param.bGlobalSearch = false;
            param.bMultiSelect = true;
            ContactBookActivity.runActivity(activity, param);
        } else {
            // The video picker receives the preset guest and audience ids, plus a flag that is
            // true only for entry type 1.
            VideoDataInfo info = new VideoDataInfo();
            info.guestIds = guestIds;
            info.audienceIds = audienceIds;
            AgoraSelectContactActivity.runActivity(activity, info, entryType == 1);
        }
    }

    /**
     * 验证是否可以继续邀请
     *
     * @param activity
     * @param guestIds
     * @param audienceIds
     */
    public boolean inviteContacts(Activity activity, List<Long> guestIds, List<Long> audienceIds) {
        // Null lists become empty so the checks below can size them. Returns false to the picker
        // when nothing was chosen or a limit toast was shown, and true once the invitation flow
        // has started.
        if (guestIds == null) {
            guestIds = new ArrayList<Long>();
        }
        if (audienceIds == null) {
            audienceIds = new ArrayList<Long>();
        }
        if (guestIds.isEmpty()) {
            return false;
        }
        // canInvite returns true when a limit is broken, so a true result stops here.
        if (canInvite(guestIds, audienceIds)) {
            return false;
        }
        // Inviting into a running meeting goes straight to the target status query. New calls
        // first check through checkStatusAndInvite whether this account is already busy.
        if (entryType == 2) {
            inviteUsers(activity, guestIds, audienceIds);
        } else {
            checkStatusAndInvite(activity, guestIds, audienceIds);
        }
        return true;
    }

    //返回true表示不能继续邀请
    public boolean canInvite(List<Long> guestIds, List<Long> audienceIds) {
        // existed counts current guests other than the owner. Voice allows at most 199 guests;
        // video allows at most 5 guests and 94 audience members. Example: with the owner plus 3
        // guests, existed is 3, so picking 197 voice users makes 200 and the toast allows 196; for
        // video, picking 3 guests makes 6 and the toast allows 2.
        int existed = guests.size();
        if (guests.containsKey(ownerId)) {
            existed -= 1;
        }

        if (sessionType == 0) {
            if (guestIds.size() == 0) {
                App.showToast("请选择用户发起邀请");
                return true;
            }

            // A selection containing only self is rejected, because inviteUsers and createCall
            // drop self from the targets.
            if (guestIds.size() == 1 && selfId == guestIds.get(0)) {
                App.showToast("无法只选择自己发起邀请");
                return true;
            }

            if (guestIds.size() + existed > 199) {
                App.showToast(String.format(Locale.getDefault(), "目前最多支持与%1$d人同时语音通话，本次最多可选%2$d人", 199, 199 - existed));
                return true;
            }
        } else {
            if (guestIds.size() + existed > 5) {
                App.showToast(String.format(Locale.getDefault(), "嘉宾最多可选择%1$d人，本次最多可选%2$d人", 5, 5 - existed));
                return true;
            }

            // The audience limit counts every current audience entry, with no owner adjustment.
            if (audienceIds.size() + audiences.size() > 94) {
                App.showToast(String.format(Locale.getDefault(), "观众最多可选择%1$d人，本次最多可选%2$d人", 94, 94 - audiences.size()));
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the server for this account's own status. handleBusyStatus decides whether to stop, and
     * only a result that passes goes on to inviteUsers.
     */
    private void checkStatusAndInvite(final Activity activity, final List<Long> guestIds, final List<Long> audienceIds) {
        PelvaraRestClient.getRequest("agora/status/" + selfId)
                .setTag(this).enqueue(new WbgResponseCallback<WbgResponse<UserStatus>>() {
            @Override
            public void onSuccess(WbgResponse<UserStatus> response) {
                UserStatus status = response.data;
                if (handleBusyStatus(status, activity, guestIds, audienceIds)) return;
                inviteUsers(activity, guestIds, audienceIds);
            }

            @Override
            public void onError(String error, String message) {
                App.showToast(message);
            }
        });
    }

    /**
     * 在发起通话和邀请之前，检查自己的状态
     * 处理各种忙碌状态
     *
     * @param status
     * @param activity
     * @param guestIds
     * @param audienceIds
     * @return
     */
    private boolean handleBusyStatus(UserStatus status, final Activity activity, final List<Long> guestIds, final List<Long> audienceIds) {
        // Returns true whenever the invite flow must stop here. A system phone call blocks first,
        // then a live local RTC session offers to hang up, and otherwise the server status must be
        // 0 (or 0 or 2 when joining from an invitation).
        if (AgoraUtils.isPhoneInCall(activity)) {
            App.showToast(R.string.agora_unable_because_of_system_calling);
            return true;
        }
        if (isInCall()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.cancelable(false);
            builder.title(R.string.agora_another_device_in_conference);
            builder.content("当前有对话正在进行 是否挂断?");
            builder.positiveText("挂断");
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                    // leave ends in resetConferenceData, which zeroes sessionType, selfId and
                    // ownerId. They are captured here and restored before inviteUsers runs for the
                    // new call.
                    final int type = sessionType;
                    final long self = selfId;
                    final long owner = ownerId;
                    leave(new Callback() {
                        @Override
                        public void onSuccess() {
                            sessionType = type;
                            selfId = self;
                            ownerId = owner;
                            inviteUsers(activity, guestIds, audienceIds);
                        }

                        @Override
                        public void onError(String error) {
                            App.showToast(error);
                        }
                    });
                }
            });
            builder.negativeText("取消");
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return true;
        } else {
            // Joining from an invitation (entry type 3) also tolerates status 2; the other entry
            // types need 0.
            if (entryType == 3) {
                if (status.status != 0 && status.status != 2) {
                    showDeviceBusyDialog(activity, status);
                    return true;
                }
            } else {
                if (status.status != 0) {
                    showDeviceBusyDialog(activity, status);
                    return true;
                }
            }
        }
        return false;
    }

    public static void showDeviceBusyDialog(Activity activity, UserStatus status) {
        // A null device name becomes an empty string in the message.
        String device = status.device != null ? status.device : "";
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.cancelable(false);
        builder.title(R.string.agora_another_device_in_conference);
        builder.content("你正在通过其他设备" + device + "使用电话会议，请挂断该设备后再发起会议。");
        builder.positiveText("好");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void inviteUsers(final Activity activity, final List<Long> guestIds, final List<Long> audienceIds) {
        // Puts guest and audience ids into one set, so duplicates are queried once, and drops self
        // before asking the server for each target's status.
        AudioDataInfo info = new AudioDataInfo();
        Set<Long> userIds = new HashSet<>();
        userIds.addAll(guestIds);
        userIds.addAll(audienceIds);
        userIds.remove(selfId);
        info.targetIds = AgoraUtils.toList(userIds);
        PelvaraRestClient.postRequest("agora/status")
                .setTag(this).setJsonBody(JsonHelp.toJson(info)).enqueue(new WbgResponseCallback<WbgResponse<List<UserStatus>>>() {
            @Override
            public void onSuccess(WbgResponse<List<UserStatus>> response) {
                // This local list shadows the guests field, which is why the field is reached
                // below as ChannelManager.this.guests. It becomes the userIds passed on to
                // createCall or sendInvite: empty for a new call (entry types 1 and 4), and
                // everyone already in the room for an in-meeting invite.
                List<Long> guests = new ArrayList<>();
                if (entryType == 1) {
                    guests = new ArrayList<>();
                } else if (entryType == 2) {
                    Set<Long> userIds = new HashSet<>();
                    userIds.addAll(ChannelManager.this.guests.keySet());
                    userIds.addAll(audiences.keySet());
                    guests = AgoraUtils.toList(userIds);
                }

                List<UserObj> busyUsers = new ArrayList<>();
                List<UserStatus> array = response.data;
                List<Long> actualGuestIds = new ArrayList<>(guestIds);
                List<Long> actualAudienceIds = new ArrayList<>(audienceIds);
                // Any non-zero status counts as busy. That id is removed from both invite lists by
                // value (Long.valueOf selects remove(Object), not remove(int)) and named in the
                // warning. Free users are added to the userIds list once.
                for (UserStatus status : array) {
                    if (status.status != 0) {
                        actualGuestIds.remove(Long.valueOf(status.userId));
                        actualAudienceIds.remove(Long.valueOf(status.userId));
                        busyUsers.add(UserObj.fromUserId(status.userId));
                    } else {
                        if (!guests.contains(status.userId)) {
                            guests.add(status.userId);
                        }
                    }
                }
                inviteAfterBusyCheck(activity, actualGuestIds, actualAudienceIds, guests, busyUsers);
            }

            @Override
            public void onError(String error, String message) {
                App.showToast(message);
            }
        });
    }

    private void inviteAfterBusyCheck(final Activity activity, final List<Long> guestIds, final List<Long> audienceIds, final List<Long> userIds, List<UserObj> busyUsers) {
        // With busy users, the warning lists their names joined by 、 with none after the last one;
        // two users A and B give "A、B". Without busy users the call goes ahead directly.
        int busyCount = busyUsers.size();
        if (busyCount > 0) {
            String tip = "有" + busyCount + "位邀请对象因在其他电话会议中无法参会，对方离开会议后可再次邀请。\n";
            for (int i = 0; i < busyCount; i++) {
                if (i == busyCount - 1) {
                    tip += busyUsers.get(i).getFullName();
                } else {
                    tip += busyUsers.get(i).getFullName() + "、";
                }
            }
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.title("提示");
            builder.content(tip);
            builder.positiveText("继续");
            builder.negativeText("取消");
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                    // Continuing needs at least one remaining guest; leftover audience ids alone
                    // do not start or extend a call.
                    if (guestIds.size() > 0) {
                        dispatchCreate(activity, guestIds, audienceIds, userIds);
                    } else {
                        App.showToast("已无邀请对象，请重新发起会议");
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
        } else {
            dispatchCreate(activity, guestIds, audienceIds, userIds);
        }
    }

    private void dispatchCreate(Activity activity, List<Long> guestIds, List<Long> audienceIds, List<Long> userIds) {
        // Entry type 2 adds people to the current session, 1 and 4 create a channel, and entry
        // type 3 does nothing here.
        if (entryType == 2) {
            sendInvite(activity, guestIds, audienceIds, userIds);
        } else if (entryType == 1 || entryType == 4) {
            createCall(activity, guestIds, audienceIds, userIds);
        }
    }

    /**
     * 创建频道发起通话
     *
     * @param activity
     * @param guestIds
     * @param audienceIds
     * @param userIds
     */
    private void createCall(final Activity activity, List<Long> guestIds, List<Long> audienceIds, List<Long> userIds) {
        // The lists passed in are changed in place: for voice, self is removed from the targets
        // and added to the full user list. Action "0" asks agora/create for a new channel.
        if (AgoraUtils.isPhoneInCall(activity)) {
            App.showToast(R.string.agora_unable_because_of_system_calling);
            return;
        }

        if (sessionType == 0) {
            if (guestIds.contains(selfId)) {
                guestIds.remove(Long.valueOf(selfId));
            }
            if (!userIds.contains(selfId)) {
                userIds.add(selfId);
            }
            AudioDataInfo info = new AudioDataInfo();
            info.action = "0";
            info.sessionType = sessionType;
            info.chatId = "";
            info.chatType = "";
            info.userIds = userIds;
            info.targetIds = guestIds;
            info.invitedById = selfId;
            info.device = AgoraUtils.getDeviceDisplayName();
            PelvaraRestClient.postRequest("agora/create")
                    .setTag(this).setJsonBody(JsonHelp.toJson(info)).enqueue(new WbgResponseCallback<WbgResponse<String>>() {
                @Override
                public void onSuccess(WbgResponse<String> response) {
                    String channelId = response.data;
                    // The response data is the new channel id, loaded with joinState 1 to mark
                    // this side as creator.
                    fetchChannelInfo(activity, 1, sessionType, channelId);
                }

                @Override
                public void onError(String error, String message) {
                    App.showToast(message);
                }
            });
        } else {
            VideoCreateRequest request = new VideoCreateRequest();
            request.guestIds = guestIds;
            request.audienceIds = audienceIds;
            request.device = AgoraUtils.getDeviceDisplayName();
            PelvaraRestClient.postRequest("agora/broadcast/create")
                    .setTag(this).setJsonBody(JsonHelp.toJson(request)).enqueue(new WbgResponseCallback<WbgResponse<VideoDataResponse>>() {
                @Override
                public void onSuccess(WbgResponse<VideoDataResponse> response) {
                    // Video creation counts as successful only when the body's own responseCode is
                    // 200, even after a successful HTTP call.
                    if (response.data.responseCode == 200) {
                        String channelId = response.data.data.channelId;
                        fetchChannelInfo(activity, 1, sessionType, channelId);
                    } else {
                        App.showToast("发起错误，请重新发起");
                    }
                }

                @Override
                public void onError(String error, String message) {
                    App.showToast(message);
                }
            });
        }
    }

    /**
     * Re-invites one user, sending the current guest ids as the user list and no audience list.
     */
    public void inviteOne(Activity activity, long userId) {
        List<Long> targetIds = new ArrayList<>();
        targetIds.add(userId);
        sendInvite(activity, targetIds, null, AgoraUtils.toList(guests.keySet()));
    }

    private void sendInvite(final Activity activity, List<Long> guestIds, List<Long> audienceIds, List<Long> userIds) {
        if (AgoraUtils.isPhoneInCall(activity)) {
            App.showToast(R.string.agora_unable_because_of_system_calling);
            return;
        }

        // Voice invites reuse agora/create with action "1" and the current sessionId. Video
        // invites go to the broadcast invite endpoint. Both paths first refuse while a system
        // phone call is active.
        if (sessionType == 0) {
            if (guestIds.contains(selfId)) {
                guestIds.remove(Long.valueOf(selfId));
            }
            if (!userIds.contains(selfId)) {
                userIds.add(selfId);
            }
            final AudioDataInfo info = new AudioDataInfo();
            info.action = "1";
            info.sessionId = sessionId;
            info.sessionType = sessionType;
            info.chatId = "";
            info.chatType = "";
            info.userIds = userIds;
            info.targetIds = guestIds;
            info.invitedById = selfId;
            info.device = AgoraUtils.getDeviceDisplayName();
            PelvaraRestClient.postRequest("agora/create")
                    .setTag(this).setJsonBody(JsonHelp.toJson(info)).enqueue(new WbgResponseCallback<WbgResponse<String>>() {
                        @Override
                        public void onSuccess(WbgResponse<String> response) {
                            // On success the targets are marked pending in guests locally. The
                            // calling activity stays open on this path.
                            preJoinAudio(info);
                        }

                        @Override
                        public void onError(String error, String message) {
                            App.showToast(message);
                        }
                    });
        } else {
            final VideoCreateRequest request = new VideoCreateRequest();
            request.channelId = sessionId;
            request.guestIds = guestIds;
            request.audienceIds = audienceIds;
            PelvaraRestClient.postRequest("agora/broadcast/invite")
                    .setTag(this).setJsonBody(JsonHelp.toJson(request)).enqueue(new WbgResponseCallback<WbgResponse<VideoDataResponse>>() {
                @Override
                public void onSuccess(WbgResponse<VideoDataResponse> response) {
                    if (response.data.responseCode == 200) {
                        VideoDataInfo info = new VideoDataInfo();
                        info.guestIds = request.guestIds;
                        info.audienceIds = request.audienceIds;
                        // preJoinVideo iterates both lists, so request.audienceIds must be
                        // non-null here. The activity closes only after a 200 responseCode.
                        preJoinVideo(info);
                        activity.finish();
                    } else {
                        App.showToast("邀请错误，请重新邀请");
                    }
                }

                @Override
                public void onError(String error, String message) {
                    App.showToast(message);
                }
            });
        }
    }

    /**
     * 拒绝加入会议
     *
     * @param activity
     * @param channelId
     */
    public void refuseCall(final Activity activity, String channelId, int sessionType) {
        // Whether the server accepts the refusal or not, local conference data is reset,
        // LeaveChannelEvent is posted and the invitation screen closes. An error also shows its
        // message.
        if (sessionType == 0) {
            AudioDataInfo info = new AudioDataInfo();
            info.sessionId = channelId;
            PelvaraRestClient.postRequest("agora/refuse")
                    .setTag(this).setJsonBody(JsonHelp.toJson(info)).enqueue(new WbgResponseCallback<WbgResponse<String>>() {
                @Override
                public void onSuccess(WbgResponse<String> response) {
                    resetConferenceData();
                    EventBus.getDefault().post(new LeaveChannelEvent());
                    activity.finish();
                }

                @Override
                public void onError(String error, String message) {
                    resetConferenceData();
                    EventBus.getDefault().post(new LeaveChannelEvent());
                    activity.finish();
                    App.showToast(message);
                }
            });
        } else {
            VideoDataInfo info = new VideoDataInfo();
            info.channelId = channelId;
            PelvaraRestClient.postRequest("agora/broadcast/refuse")
                    .setTag(this).setJsonBody(JsonHelp.toJson(info)).enqueue(new WbgResponseCallback<WbgResponse<VideoDataResponse>>() {
                @Override
                public void onSuccess(WbgResponse<VideoDataResponse> response) {
                    resetConferenceData();
                    EventBus.getDefault().post(new LeaveChannelEvent());
                    activity.finish();
                }

                @Override
                public void onError(String error, String message) {
                    resetConferenceData();
                    EventBus.getDefault().post(new LeaveChannelEvent());
                    activity.finish();
                    App.showToast(message);
                }
            });
        }
    }

    /**
     * 接受加入会议
     *
     * @param activity
     */
    private void acceptCall(final Activity activity) {
        if (sessionType == 0) {
            AudioDataInfo info = new AudioDataInfo();
            info.sessionId = sessionId;
            info.device = AgoraUtils.getDeviceDisplayName();
            PelvaraRestClient.postRequest("agora/accept")
                    .setTag(this).setJsonBody(JsonHelp.toJson(info)).enqueue(new WbgResponseCallback<WbgResponse<String>>() {
                @Override
                public void onSuccess(WbgResponse<String> response) {
                    // On success the channel is loaded with joinState 2, marking this side as the
                    // acceptor.
                    fetchChannelInfo(activity, 2, sessionType, sessionId);
                }

                @Override
                public void onError(String error, String message) {
                    // On failure, callState returns to 3 so the next invitation is not dropped,
                    // and the screen closes.
                    setCallState(3);
                    activity.finish();
                    App.showToast(message);
                }
            });
        } else {
            VideoDataInfo info = new VideoDataInfo();
            info.channelId = sessionId;
            PelvaraRestClient.postRequest("agora/broadcast/accept")
                    .setTag(this).setJsonBody(JsonHelp.toJson(info)).enqueue(new WbgResponseCallback<WbgResponse<VideoDataResponse>>() {
                @Override
                public void onSuccess(WbgResponse<VideoDataResponse> response) {
                    fetchChannelInfo(activity, 2, sessionType, sessionId);
                }

                @Override
                public void onError(String error, String message) {
                    setCallState(3);
                    activity.finish();
                    App.showToast(message);
                }
            });
        }
    }

    /**
     * 接收到语音电话邀请
     *
     * @param context
     * @param data
     */
    public void onIncomingAudioCall(Context context, AudioDataInfo data) {
        // Acts only when callState is 3. Room state is reset before the target check, so an
        // invitation that does not name this user still clears the previous room data but shows no
        // screen. data.targetIds must be non-null.
        if (callState != 3) {
            return;
        }
        resetState();
        this.context = context.getApplicationContext();
        entryType = 3;
        sessionType = 0;
        sessionId = data.sessionId;
        selfId = StringUtils.toLong(Account.getInstance().getUserId());
        activeUserId = selfId;
        previousActiveUserId = activeUserId;
        activeUser = new AgoraUser(previousActiveUserId);
        // Showing the invite screen sets callState to 1, which blocks further invitations until a
        // refusal or reset restores 3. The phone-status service starts so a system call can end
        // the conference through onEventMainThread.
        if (data.targetIds.contains(selfId)) {
            if (callState == 3) {
                setCallState(1);
                registerPhoneStatus();
                PhoneStatusService.start(context);
                AgoraInviteActivity.runActivity(context, data);
            }
        }
    }

    /**
     * 接收到视频电话邀请
     *
     * @param context
     * @param data
     */
    public void onIncomingVideoCall(Context context, VideoDataInfo data) {
        // Video counterpart of onIncomingAudioCall. Either the guest list or the audience list may
        // be null, and being named in either one shows the invitation.
        if (callState != 3) {
            return;
        }
        resetState();
        this.context = context.getApplicationContext();
        entryType = 3;
        sessionType = 2;
        sessionId = data.channelId;
        selfId = StringUtils.toLong(Account.getInstance().getUserId());
        activeUserId = selfId;
        previousActiveUserId = activeUserId;
        activeUser = new AgoraUser(previousActiveUserId);
        /**启动通知来电界面*/
        if ((data.guestIds != null && data.guestIds.contains(selfId)) || (data.audienceIds != null && data.audienceIds.contains(selfId))) {
            if (callState == 3) {
                setCallState(1);
                registerPhoneStatus();
                PhoneStatusService.start(context);
                AgoraInviteActivity.runActivity(context, data);
            }
        }
    }

    /**
     * 获取频道详细信息，因为已知了频道的ID
     *
     * @param context
     * @param joinState 加入会议的状态
     * @param sessionType 会话类型
     * @param sessionId 频道ID
     */
    private void fetchChannelInfo(final Context context, int joinState, int sessionType, String sessionId) {
        // Reassigns the ids that resetState may have zeroed. The context parameter keeps the
        // original Activity while the field stores the application context, which is why the
        // instanceof checks in the callbacks can still close the caller before enterChannel opens
        // the channel screen.
        this.context = context.getApplicationContext();
        selfId = StringUtils.toLong(Account.getInstance().getUserId());
        activeUserId = selfId;
        previousActiveUserId = activeUserId;
        activeUser = new AgoraUser(previousActiveUserId);

        // joinState, sessionType and sessionId are stored before the request, so the channel
        // screen and the heartbeat read the loaded session.
        this.joinState = joinState;
        this.sessionType = sessionType;
        this.sessionId = sessionId;
        if (sessionType == 0) {
            PelvaraRestClient.getRequest("agora/channel/" + sessionId)
                    .setTag(this).enqueue(new WbgResponseCallback<WbgResponse<AudioChannelInfo>>() {
                @Override
                public void onSuccess(WbgResponse<AudioChannelInfo> response) {
                    AudioChannelInfo info = response.data;
                    if (applyAudioChannel(info)) {
                        // The channel is entered only when applying the principals succeeded; a
                        // false result means the room state was already reset.
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                        enterChannel();
                    }
                }

                @Override
                public void onResponseHeaders(Headers headers) {
                    // The server's Date header sets timeOffset, which aligns local elapsed time
                    // with server time for the heartbeat and the talk-time figures.
                    Date serverTime = new Date(headers.get("Date"));
                    timeOffset = serverTime.getTime() - SystemClock.elapsedRealtime();
                }

                @Override
                public void onError(String error, String message) {
                    App.showToast(message);
                }
            });
        } else {
            PelvaraRestClient.getRequest("agora/broadcast/" + sessionId)
                    .setTag(this).enqueue(new WbgResponseCallback<WbgResponse<VideoChannelInfo>>() {
                @Override
                public void onSuccess(WbgResponse<VideoChannelInfo> response) {
                    VideoChannelInfo info = response.data;
                    if (applyVideoChannel(info)) {
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                        enterChannel();
                    }
                }

                @Override
                public void onResponseHeaders(Headers headers) {
                    Date serverTime = new Date(headers.get("Date"));
                    timeOffset = serverTime.getTime() - SystemClock.elapsedRealtime();
                }

                @Override
                public void onError(String error, String message) {
                    App.showToast(message);
                }
            });
        }
    }

    /**
     * Voice channels add principals on top of the current guests map without clearing it. The
     * owner and creation time come from the channel record.
     */
    private boolean applyAudioChannel(AudioChannelInfo info) {
        ownerId = info.channel.createdById;
        createdAt = info.channel.createdAt;
        return applyPrincipals(info.principals, guests, false);
    }

    /**
     * Video channels rebuild both maps from scratch: the creator first as a guest, then the
     * guests, then the audience. A false result means self was found with status 5 or 7 and state
     * has been reset.
     */
    private boolean applyVideoChannel(VideoChannelInfo info) {
        ownerId = info.broadcastInfo.createdById;
        createdAt = info.broadcastInfo.createdAt;

        Principal owner = info.creator;

        guests.clear();
        audiences.clear();
        // The creator passes through the same guest status filter as everyone else, so a creator
        // whose status fails it is not listed.
        addPrincipal(owner, guests, true);

        if (!applyPrincipals(info.guest, guests, true)) return false;
        if (!applyPrincipals(info.audience, audiences, false)) return false;

        //焦点用户不在嘉宾中时，焦点切换到创建者
        if (!guests.containsKey(activeUserId)) {
            // fetchChannelInfo put activeUserId at selfId. If self is not a guest here, focus
            // moves to the owner and self's snapshot becomes activeUser.
            previousActiveUserId = activeUserId;
            if (audiences.containsKey(activeUserId)) {
                activeUser = audiences.get(activeUserId).build();
            } else {
                activeUser = new AgoraUser(previousActiveUserId);
            }
            activeUserId = ownerId;
        }
        return true;
    }

    private boolean applyPrincipals(List<Principal> principals, Map<Long, AgoraUser> users, boolean guest) {
        for (Principal principal : principals) {
            // When self appears with status 5 or 7, the whole room state is reset and false stops
            // the caller from entering. Principals handled earlier in the loop are discarded by
            // that reset.
            if (principal.principalId == selfId && (principal.status == 7 || principal.status == 5)) {
                resetState();
                return false;
            }
            addPrincipal(principal, users, guest);
        }
        return true;
    }

    private void addPrincipal(Principal principal, Map<Long, AgoraUser> users, boolean guest) {
        // Principals whose status fails the guest or audience check for the target map are
        // skipped. An entry that passes overwrites any earlier one under the same id.
        if (guest ? AgoraUser.isGuestInChannel(principal.status) : AgoraUser.isAudienceInChannel(principal.status)) {
            AgoraUser user = new AgoraUser(principal.principalId, principal.status);
            user.setJoinTime(principal.start);
            // New entries start with video muted until the engine reports otherwise, and take
            // their join time from the principal's start.
            user.setMuteVideo(true);
            users.put(principal.principalId, user);
        }
    }

    /**
     * 进入频道
     */
    private void enterChannel() {
        // callState 2 marks an active call. The phone-status service and EventBus registration let
        // a system call hang up through onEventMainThread.
        setCallState(2);
        registerPhoneStatus();
        PhoneStatusService.start(context);
        if (sessionType == 0) {
            AgoraAudioChannelActivity.runActivity(context);
        } else {
            AgoraVideoChannelActivity.runActivity(context);
        }
    }

    /**
     * 初始化声网RtcEngine，设置一些频道事件回调
     */
    public int joinRtcChannel() {
        //创建RTC引擎
        if (context == null) {
            // Returns -1 when there is no context, meaning no start, join or invitation has run,
            // or when engine creation fails. Otherwise the result comes from joinChannel.
            return -1;
        }
        // Exceptions from create are printed and then handled like a null engine below.
        try {
            rtcEngine = RtcEngine.create(context, appId, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (rtcEngine == null) {
            return -1;
        }

        rtcEngine.setPreferHeadset(true);

        // Volume reports arrive every 500 ms in onAudioVolumeIndication.
        rtcEngine.enableAudioVolumeIndication(500, 3, false);

        //设置视频配置
        if (sessionType == 0) {
            // Voice calls turn video off entirely.
            rtcEngine.disableVideo();
        } else {
            //设置视频配置 设置频道模式为直播
            rtcEngine.setChannelProfile(1);
            rtcEngine.enableVideo();
            rtcEngine.setVideoProfile(30, true);
            // The owner and guests join with role 1, the value setBroadcaster(true) uses. Everyone
            // else joins with role 2, as in setBroadcaster(false).
            if (isOwner(selfId) || isGuest(selfId)) {
                rtcEngine.setClientRole(1);
            } else {
                rtcEngine.setClientRole(2);
            }
            rtcEngine.enableDualStreamMode(true);
        }

        // The channel name is sessionId and the uid is selfId narrowed to int. The callbacks below
        // compare these int uids against the long ids in the maps.
        return rtcEngine.joinChannel(appId, sessionId, "", (int) selfId);
    }

    /**
     * 项目的自定义定时器，就是个间隔器
     */
    public void startHeartbeat() {
        // Needs sessionId set. It records the server-aligned start time used by onUserJoined and
        // hangup, then runs HeartBeatTask at once and every 15,000 ms. Each call schedules another
        // task on the same timer.
        PelvaraLog.info(TAG, "runMessageService");
        long millis = SystemClock.elapsedRealtime() + timeOffset;
        talkStartTimes.put(sessionId, millis);
        lastActiveTimes.put(sessionId, millis);
        //设置发送心跳定时器
        heartbeatTimer.scheduleAtFixedRate(new HeartBeatTask(), 0, 15000);
    }

    private synchronized void resetConferenceData() {
        PelvaraLog.info(TAG, "resetConferenceData");

        // Because of this unregistration, registerPhoneStatus must run before the next call can
        // receive phone events.
        EventBus.getDefault().unregister(this);

        // The phone-status service is stopped only if it is running.
        if (PhoneStatusService.getInstance() != null) {
            PhoneStatusService.getInstance().stop();
        }

        // Drops any pending 30 s owner-offline task.
        mainHandler.removeCallbacksAndMessages(null);

        //释放引擎引用
        rtcEngine = null;
        //取消未完成的心跳定时器
        heartbeatTimer.cancel();
        // A cancelled java.util.Timer cannot schedule again, so a fresh one is made for the next
        // startHeartbeat.
        heartbeatTimer = new Timer();

        timeoutTimer.cancel();
        timeoutTimer = new Timer();

        // Runs after the engine reference is cleared, so isInCall is already false while the
        // fields reset.
        resetState();
    }

    /**
     * This control and the ones after it do nothing until joinRtcChannel has created an engine.
     */
    public void muteAudio(boolean mute) {
        if (isInCall()) {
            getRtcEngine().muteLocalAudioStream(mute);
        }
    }

    public void muteVideo(boolean mute) {
        if (isInCall()) {
            getRtcEngine().muteLocalVideoStream(mute);
        }
    }

    public void enableSpeaker(boolean mute) {
        if (isInCall()) {
            getRtcEngine().setEnableSpeakerphone(mute);
        }
    }

    public void switchCamera() {
        if (isInCall()) {
            getRtcEngine().switchCamera();
        }
    }

    /**
     * Role 1 broadcasts and role 2 only receives, matching the roles chosen in joinRtcChannel.
     */
    public void setBroadcaster(boolean isBroadcaster) {
        if (isInCall()) {
            if (isBroadcaster) {
                getRtcEngine().setClientRole(1);
            } else {
                getRtcEngine().setClientRole(2);
            }
        }
    }

    //用户预加入
    public synchronized void preJoinAudio(AudioDataInfo data) {
        // Marks each invited user pending (status 1, time 60) in guests, creating entries as
        // needed. A null or empty target list posts nothing.
        PelvaraLog.info(TAG, "onUserPreJoined " + data);

        List<Long> targetIds = data.targetIds;
        if (targetIds == null || targetIds.size() == 0) {
            return;
        }

        for (long userId : targetIds) {
            addPendingUser(guests, userId);
        }

        EventBus.getDefault().post(new UserPreJoinEvent(targetIds));
    }

    /**
     * Both lists must be non-null. Guests and audience are marked pending in their own maps and
     * reported in one event.
     */
    public synchronized void preJoinVideo(VideoDataInfo data) {
        PelvaraLog.info(TAG, "onUserPreJoined " + data);
        List<Long> guestIds = data.guestIds;
        List<Long> audienceIds = data.audienceIds;

        for (long userId : guestIds) {
            addPendingUser(guests, userId);
        }
        for (long userId : audienceIds) {
            addPendingUser(audiences, userId);
        }

        EventBus.getDefault().post(new UserPreJoinEvent(guestIds, audienceIds));
    }

    /**
     * Marks one applicant pending in guests or audiences, then posts ApplyEvent with code 4.
     */
    public synchronized void preApply(long userId, boolean guest) {
        PelvaraLog.info(TAG, "onUserPreApplied " + userId + " " + guest);

        if (guest) {
            addPendingUser(guests, userId);
        } else {
            addPendingUser(audiences, userId);
        }

        EventBus.getDefault().post(new ApplyEvent(userId, 4));
    }

    //用户加入
    @Override
    public synchronized void onUserJoined(int uid, int elapsed) {
        PelvaraLog.info(TAG, "onUserJoined uid:" + uid + " elapsed:" + elapsed);
        // The owner reappearing cancels the owner-offline timeout that onUserOffline scheduled.
        if (ownerId == uid) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        //开始通话2秒后才处理远端用户加入
        if (SystemClock.elapsedRealtime() + timeOffset - talkStartTimes.get(sessionId) > 2000) {
            // talkStartTimes must hold this session, as set by startHeartbeat. A join reported
            // 1,500 ms after the start is ignored, while one at 2,500 ms marks the user joined in
            // guests.
            PelvaraLog.info(TAG, "onUserJoined success " + uid);
            markUserJoined(uid);
        }
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        PelvaraLog.info(TAG, "onJoinChannelSuccess uid:" + uid + " channel:" + channel + " elapsed:" + elapsed);
        // When self is the owner, the local join also cancels a pending owner-offline task.
        if (ownerId == uid) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        markJoined(uid);
    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        PelvaraLog.info(TAG, "onRejoinChannelSuccess uid:" + uid + " channel:" + channel + " elapsed:" + elapsed);
    }

    /**
     * An existing entry is reset to pending in place, keeping its map position; a new id is
     * appended at the end.
     */
    private void addPendingUser(Map<Long, AgoraUser> users, long userId) {
        AgoraUser user = users.get(userId);
        if (user != null) {
            user.setStatus(1);
            user.setTime(60);
        } else {
            user = new AgoraUser(userId);
            user.setStatus(1);
            user.setTime(60);
            users.put(userId, user);
        }
    }

    /**
     * Remote joins always land in guests, with an entry created for unknown ids, even during video
     * broadcasts.
     */
    private void markUserJoined(long userId) {
        AgoraUser user = guests.get(userId);
        if (user != null) {
            user.setStatus(3);
            user.setJoinTime(System.currentTimeMillis());
        } else {
            user = new AgoraUser(userId);
            user.setStatus(3);
            user.setJoinTime(System.currentTimeMillis());
            guests.put(userId, user);
        }
        EventBus.getDefault().post(new UserJoinedEvent(userId));
    }

    /**
     * 本地加入了频道
     *
     * @param userId The Id of local user
     */
    private void markJoined(long userId) {
        // Unlike markUserJoined, an id in neither map is not added, although UserJoinedEvent is
        // still posted.
        AgoraUser user1 = guests.get(userId);
        AgoraUser user2 = audiences.get(userId);
        if (user1 != null) {
            user1.setStatus(3);
            user1.setJoinTime(System.currentTimeMillis());
        } else if (user2 != null) {
            user2.setStatus(3);
            user2.setJoinTime(System.currentTimeMillis());
        }
        EventBus.getDefault().post(new UserJoinedEvent(userId));
    }

    /**
     * 退出某个频道后收到的回调
     *
     * @param status This stats of the call.
     */
    @Override
    public void onLeaveChannel(RtcStats status) {
        // Fires after leaveChannel, so leave's engine path also ends in hangup, like its no-engine
        // path.
        PelvaraLog.info(TAG, "onLeaveChannel");
        hangup();
    }

    /**
     * 挂断
     *
     * @param callback
     */
    public void leave(Callback callback) {
        // Stores the callback for hangup and clears pending main-thread tasks. With an engine, the
        // server report waits for onLeaveChannel; without one, it goes out at once.
        hangupCallback = callback;
        mainHandler.removeCallbacksAndMessages(null);
        if (isInCall()) {
            //退出频道的结果从 onLeaveChannel 回调中获取
            getRtcEngine().leaveChannel();
        } else {
            hangup();
        }
    }

    /**
     * 挂断，这里通知服务器，用户从频道中离开了。
     */
    private void hangup() {
        // Server-aligned current time, on the same clock as talkStartTimes and lastActiveTimes.
        long currentMillis = SystemClock.elapsedRealtime() + timeOffset;
        if (sessionType == 0) {
            AudioDataInfo info = new AudioDataInfo();
            // Without a recorded start (startHeartbeat never ran for this session), both durations
            // are sent as 0.
            if (talkStartTimes.get(sessionId) == null || lastActiveTimes.get(sessionId) == null) {
                info.talkTime = 0L;
                info.afterLast = 0L;
            } else {
                // The subtraction and /1000 are long arithmetic, so the fraction is dropped before
                // rounding: 2,999 ms gives 2 seconds. afterLast is the time since the last
                // heartbeat.
                info.talkTime = Math.round((currentMillis - talkStartTimes.get(sessionId)) / 1000);
                info.afterLast = Math.round((currentMillis - lastActiveTimes.get(sessionId)) / 1000);
            }
            info.sessionId = sessionId;
            PelvaraRestClient.postRequest("agora/hangout")
                    .setTag(this).setJsonBody(JsonHelp.toJson(info)).enqueue(new WbgResponseCallback<WbgResponse<String>>() {
                @Override
                public void onSuccess(WbgResponse<String> response) {
                    // On success the state is cleared before the callback runs, so the callback
                    // sees a reset manager. On error the callback runs first and the reset
                    // follows. Both paths clear local data.
                    resetConferenceData();
                    if (hangupCallback != null) {
                        hangupCallback.onSuccess();
                    }
                }

                @Override
                public void onError(String error, String message) {
                    if (hangupCallback != null) {
                        hangupCallback.onError(message);
                    }
                    resetConferenceData();
                }
            });
        } else {
            VideoDataInfo info = new VideoDataInfo();
            if (talkStartTimes.get(sessionId) == null || lastActiveTimes.get(sessionId) == null) {
                info.talkTime = 0L;
                info.afterLast = 0L;
            } else {
                info.talkTime = Math.round((currentMillis - talkStartTimes.get(sessionId)) / 1000);
                info.afterLast = Math.round((currentMillis - lastActiveTimes.get(sessionId)) / 1000);
            }
            info.channelId = sessionId;
            PelvaraRestClient.postRequest("agora/broadcast/hangout")
                    .setTag(this).setJsonBody(JsonHelp.toJson(info)).enqueue(new WbgResponseCallback<WbgResponse<VideoDataResponse>>() {
                @Override
                public void onSuccess(WbgResponse<VideoDataResponse> response) {
                    resetConferenceData();
                    if (hangupCallback != null) {
                        hangupCallback.onSuccess();
                    }
                }

                @Override
                public void onError(String error, String message) {
                    if (hangupCallback != null) {
                        hangupCallback.onError(message);
                    }
                    resetConferenceData();
                }
            });
        }

    }

    /**
     * 远端用户断开连接的回调
     *
     * @param uid    ID of the user whose audio state changes.
     * @param reason Reason why the user goes offline:
     *               + `USER_OFFLINE_QUIT(0)`: 用户主动退出；
     *               + `USER_OFFLINE_DROPPED(1)`: 超时掉线。
     */
    @Override
    public synchronized void onUserOffline(int uid, int reason) {
        // Called by the engine, and by pushUserHangout with reason 0.
        PelvaraLog.info(TAG, "onUserOffline " + uid + "  reason: " + reason);
        if (ownerId == uid) {
            mainHandler.removeCallbacksAndMessages(null);
            // If the owner drops, all pending tasks are replaced by one that posts the
            // owner-hangout event after 30,000 ms. It is cancelled if the owner rejoins, leave
            // runs or data is reset first.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pushOwnerHangoutVideo(ownerId);
                }
            }, 30000);
        } else {
            // Voice removes the user outright. Video removes from both maps on reason 0, while for
            // other reasons a guest stays listed with status 6 and an audience entry is left
            // untouched.
            if (sessionType == 0) {
                removeGuest(uid);
            } else {
                if (reason == 0) {
                    removeGuest(uid);
                    removeAudience(uid);
                } else {
                    AgoraUser user = guests.get((long) uid);
                    if (user != null) {
                        user.setStatus(6);
                    }
                }
            }
            // The removal event is posted for every non-owner, whichever branch ran.
            EventBus.getDefault().post(new UserRemoveEvent(uid, 3, false));
        }
    }

    @Override
    public void onRtcStats(RtcStats stats) {
        PelvaraLog.info(TAG, "onRtcStats txBytes:" + stats.txBytes + " rxBytes:" + stats.rxBytes + " txKBitRate:" + stats.txKBitRate + " rxKBitRate:" + stats.rxKBitRate + " cpuTotalUsage:" + stats.cpuTotalUsage + " cpuAppUsage:" + stats.cpuAppUsage);
        EventBus.getDefault().post(new RtcStatsEvent(stats));
    }

    /**
     * Only the receive quality is forwarded to the UI.
     */
    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        PelvaraLog.info(TAG, "onNetworkQuality uid:" + uid + " txQuality:" + txQuality + " rxQuality:" + rxQuality);
        EventBus.getDefault().post(new QualityEvent(rxQuality));
    }


    @Override
    public void onAudioQuality(int uid, int quality, short delay, short lost) {
        PelvaraLog.info(TAG, "onAudioQuality uid:" + uid + " quality:" + quality + " delay:" + delay + " lost:" + lost);
        EventBus.getDefault().post(new QualityEvent(quality));
    }

    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        // Volume is stored only for users in guests. One VolumeEvent follows the whole batch.
        for (AudioVolumeInfo info : speakers) {
            long userId = info.uid;
            // A uid of 0 is taken as the local user and mapped to selfId.
            if (userId == 0) {
                userId = selfId;
            }
            AgoraUser user = guests.get(userId);
            if (user != null) {
                user.setVolume(info.volume);
            }
        }
        EventBus.getDefault().post(new VolumeEvent());
    }

    @Override
    public synchronized void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        PelvaraLog.info(TAG, "onFirstRemoteVideoDecoded uid:" + uid + " width:" + width + " height:" + height + " elapsed:" + elapsed);
        EventBus.getDefault().post(new FirstRemoteVideoDecodedEvent(uid));
    }

    /**
     * Mute flags are stored only for guests, but the event is posted for any uid.
     */
    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        PelvaraLog.info(TAG, "onUserMuteAudio uid:" + uid + " muted:" + muted);
        AgoraUser user = guests.get((long) uid);
        if (user != null) {
            user.setMuteAudio(muted);
        }
        EventBus.getDefault().post(new UserMuteAudioEvent(uid));
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        PelvaraLog.info(TAG, "onUserMuteVideo uid:" + uid + " muted:" + muted);
        AgoraUser user = guests.get((long) uid);
        if (user != null) {
            user.setMuteVideo(muted);
        }
        EventBus.getDefault().post(new UserMuteVideoEvent(uid));
    }

    /**
     * 接听视频
     *
     * @param data
     */
    public void pushUserAccept(VideoDataInfo data) {
        // A server push that a user accepted is handled like a local join, in whichever map holds
        // the id.
        long userId = data.principalId;
        PelvaraLog.info(TAG, "pushUserAccept " + userId);
        markJoined(userId);
    }

    /**
     * A voice refusal removes the user from guests and moves focus if that user held it.
     */
    public void pushUserRefuse(AudioPushInfo data) {
        long userId = data.principalId;
        PelvaraLog.info(TAG, "pushUserRefuse " + userId);
        removeGuest(userId);
        EventBus.getDefault().post(new UserRemoveEvent(userId, 2, false));
    }

    /**
     * A video refusal keeps a guest listed with status 2 but removes an audience member. Ids in
     * neither map post nothing.
     */
    public void pushBroadcastRefuse(VideoDataInfo data) {
        long userId = data.principalId;
        PelvaraLog.info(TAG, "pushUserRefuse " + userId);
        if (guests.containsKey(userId)) {
            guests.get(userId).setStatus(2);
            EventBus.getDefault().post(new UserRemoveEvent(userId, 2, false));
        } else if (audiences.containsKey(userId)) {
            removeAudience(userId);
            EventBus.getDefault().post(new UserRemoveEvent(userId, 2, false));
        }
    }

    public void pushUserKickOut(AudioDataInfo data) {
        List<Long> userIds = data.targetIds;
        PelvaraLog.info(TAG, "pushUserKickOut " + userIds);
        if (userIds == null || userIds.size() == 0) {
            return;
        }

        // If self is among the kicked ids, the maps are left as they are and the event carries
        // true. Otherwise the ids are removed from guests and the event carries false.
        if (userIds.contains(selfId)) {
            EventBus.getDefault().post(new UserRemoveEvent(userIds, 5, true));
        } else {
            removeGuests(userIds);
            EventBus.getDefault().post(new UserRemoveEvent(userIds, 5, false));
        }
    }

    /**
     * Same as pushUserKickOut, except that other users are removed from both maps.
     */
    public void pushBroadcastKickOut(VideoDataInfo data) {
        List<Long> userIds = data.targetIds;
        PelvaraLog.info(TAG, "pushUserKickOut " + userIds);
        if (userIds == null || userIds.size() == 0) {
            return;
        }

        if (userIds.contains(selfId)) {
            EventBus.getDefault().post(new UserRemoveEvent(userIds, 5, true));
        } else {
            removeGuests(userIds);
            removeAudiences(userIds);
            EventBus.getDefault().post(new UserRemoveEvent(userIds, 5, false));
        }
    }

    /**
     * Self is removed from both maps, and the event with code 12 carries true.
     */
    public void pushUserArrears() {
        PelvaraLog.info(TAG, "pushUserArrears");
        removeGuest(selfId);
        removeAudience(selfId);
        EventBus.getDefault().post(new UserRemoveEvent(selfId, 12, true));
    }

    /**
     * Posts code 4 for an owner hangup. pushOwnerHangoutVideo posts code 13 and is what the 30 s
     * owner-offline task calls.
     */
    public void pushOwnerHangout(long userId) {
        PelvaraLog.info(TAG, "pushOwnerHangout");
        EventBus.getDefault().post(new UserRemoveEvent(userId, 4, true));
    }

    public void pushOwnerHangoutVideo(long userId) {
        PelvaraLog.info(TAG, "pushOwnerHangout");
        EventBus.getDefault().post(new UserRemoveEvent(userId, 13, true));
    }

    public void pushUserHangout(VideoDataInfo data) {
        long userId = data.principalId;
        PelvaraLog.info(TAG, "pushUserHangout " + userId);
        if (userId == ownerId) {
            mainHandler.removeCallbacksAndMessages(null);
            pushOwnerHangout(userId);
        } else {
            // Non-owner hangups reuse the engine's offline path with reason 0, so for video they
            // leave both maps.
            onUserOffline((int) userId, 0);
        }
    }

    /**
     * Removes the ids from guests only. The event's flag tells whether self timed out.
     */
    public void pushUserTimeOut(List<Long> userIds) {
        PelvaraLog.info(TAG, "pushUserTimeOut " + userIds);
        if (userIds == null || userIds.size() == 0) {
            return;
        }

        removeGuests(userIds);
        EventBus.getDefault().post(new UserRemoveEvent(userIds, 6, userIds.contains(selfId)));
    }

    /**
     * Refetches the profile, stores it in the account and posts whether the profile has Agora
     * enabled. Errors and a null body post nothing.
     */
    public void pushUserPermitted() {
        PelvaraLog.info(TAG, "pushUserPermitted");
        PelvaraRestClient.getRequest("auth/profile")
                .setTag(this).enqueue(new WbgResponseCallback<WbgResponse<Profile>>() {
            @Override
            public void onSuccess(WbgResponse<Profile> response) {
                if (response.data != null) {
                    Profile profile = response.data;
                    Account.getInstance().update(profile);
                    EventBus.getDefault().post(new PermittedEvent(profile.isAgoraEnabled()));
                }
            }
        });
    }

    /**
     * The apply-flow pushes map to ApplyEvent codes: 0 here, 3 for a refusal, and 2 for a dispatch
     * carrying the channel creator's id.
     */
    public void pushApply(VideoDataInfo data) {
        long userId = data.principalId;
        PelvaraLog.info(TAG, "pushApply " + userId);
        EventBus.getDefault().post(new ApplyEvent(userId, 0));
    }

    public void pushApplyRefuse(VideoDataInfo data) {
        long userId = data.principalId;
        PelvaraLog.info(TAG, "pushApplyRefuse " + userId);
        EventBus.getDefault().post(new ApplyEvent(userId, 3));
    }

    public void pushDispatch(VideoDataInfo data) {
        PelvaraLog.info(TAG, "pushDispatch");
        EventBus.getDefault().post(new ApplyEvent(data.channelCreator, 2));
    }

    public void pushUserHandUp(VideoDataInfo data) {
        long userId = data.principalId;
        PelvaraLog.info(TAG, "pushUserHandUp " + userId);
        AgoraUser user = audiences.get(userId);
        // Hand state is recorded only when the user is in the audience map and is either self or
        // watched by the owner. Other members ignore the push.
        if (user != null && (userId == selfId || selfId == ownerId)) {
            user.setHandUp(true);
            EventBus.getDefault().post(new HandUpDownEvent(userId, 0));
        }
    }

    /**
     * handled selects code 2 instead of 1 in the event. The same self-or-owner rule applies as for
     * hand-up.
     */
    public void pushUserHandDown(VideoDataInfo data, boolean handled) {
        long userId = data.principalId;
        PelvaraLog.info(TAG, "pushUserHandDown " + userId);
        AgoraUser user = audiences.get(userId);
        if (user != null && (userId == selfId || selfId == ownerId)) {
            user.setHandUp(false);
            if (handled) {
                EventBus.getDefault().post(new HandUpDownEvent(userId, 2));
            } else {
                EventBus.getDefault().post(new HandUpDownEvent(userId, 1));
            }
        }
    }

    /**
     * Acts only when self is targeted. It mutes the local stream if in a call, and getSelfUser
     * must find self in one of the maps.
     */
    public void pushUserMute(AudioDataInfo data) {
        PelvaraLog.info(TAG, "pushUserMute");
        if (data.targetIds.contains(selfId)) {
            muteAudio(true);
            getSelfUser().setMuteAudio(true);
            EventBus.getDefault().post(new UserMuteAudioEvent(selfId));
        }
    }

    /**
     * Video mute pushes apply only while self is a guest.
     */
    public void pushBroadcastMute(VideoDataInfo data) {
        PelvaraLog.info(TAG, "pushUserMute");
        if (data.targetIds.contains(selfId) && isGuest(selfId)) {
            muteAudio(true);
            getSelfUser().setMuteAudio(true);
            EventBus.getDefault().post(new UserMuteAudioEvent(selfId));
        }
    }

    /**
     * Success has no local effect here; the state changes through the mute push. Only errors show
     * a toast.
     */
    public void muteUser(long userId) {
        List<Long> targetIds = new ArrayList<>();
        targetIds.add(userId);
        if (sessionType == 0) {
            AudioDataInfo info = new AudioDataInfo();
            info.sessionId = sessionId;
            info.targetIds = targetIds;
            PelvaraRestClient.postRequest("agora/mute")
                    .setJsonBody(JsonHelp.toJson(info)).enqueue(new WbgResponseCallback<WbgResponse<String>>() {
                @Override
                public void onError(String error, String message) {
                    App.showToast(message);
                }
            });
        } else {
            VideoDataInfo info = new VideoDataInfo();
            info.channelId = sessionId;
            info.targetIds = targetIds;
            PelvaraRestClient.postRequest("agora/broadcast/mute")
                    .setJsonBody(JsonHelp.toJson(info)).enqueue(new WbgResponseCallback<WbgResponse<VideoDataResponse>>() {
                @Override
                public void onError(String error, String message) {
                    App.showToast(message);
                }
            });
        }
    }

    public void kickUser(long userId) {
        List<Long> userIds = new ArrayList<>();
        userIds.add(userId);
        kickOut(userIds, false);
    }

    /**
     * A null or empty list is ignored. Nothing changes locally until the server answers.
     */
    public void kickOut(final List<Long> userIds, final boolean timeout) {
        if (userIds == null || userIds.size() == 0) {
            return;
        }

        // Voice kicks send the full guest list as userIds. Video kicks send only the channel and
        // targets, and on success remove the ids from both maps with code 5.
        if (sessionType == 0) {
            AudioDataInfo info = new AudioDataInfo();
            info.action = "7";
            info.sessionId = sessionId;
            info.sessionType = sessionType;
            info.userIds = AgoraUtils.toList(guests.keySet());
            info.targetIds = userIds;
            info.invitedById = selfId;
            PelvaraRestClient.postRequest("agora/kick_out")
                    .setTag(this).setJsonBody(JsonHelp.toJson(info)).enqueue(new WbgResponseCallback<WbgResponse<String>>() {
                @Override
                public void onError(String error, String message) {
                    App.showToast(message);
                }

                @Override
                public void onSuccess(WbgResponse<String> response) {
                    // A timeout kick reports through pushUserTimeOut (code 6, flagged when self is
                    // included). A plain kick removes the ids from guests with code 5.
                    if (timeout) {
                        pushUserTimeOut(userIds);
                    } else {
                        removeGuests(userIds);
                        EventBus.getDefault().post(new UserRemoveEvent(userIds, 5, false));
                    }
                }
            });
        } else {
            VideoDataInfo info = new VideoDataInfo();
            info.channelId = sessionId;
            info.targetIds = userIds;
            PelvaraRestClient.postRequest("agora/broadcast/kick_out")
                    .setTag(this).setJsonBody(JsonHelp.toJson(info)).enqueue(new WbgResponseCallback<WbgResponse<VideoDataResponse>>() {
                @Override
                public void onError(String error, String message) {
                    App.showToast(message);
                }

                @Override
                public void onSuccess(WbgResponse<VideoDataResponse> response) {
                    removeGuests(userIds);
                    removeAudiences(userIds);
                    EventBus.getDefault().post(new UserRemoveEvent(userIds, 5, false));
                }
            });
        }
    }

    /**
     * At 94 audience members a dialog stops the change. Otherwise changeRoles moves userId into
     * the audience list.
     */
    public void inviteAudience(final Activity activity, final long userId) {
        if (audiences.size() >= 94) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.content("观众人数已满，如需切换，请先移除一位观众");
            builder.positiveText("确定");
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return;
        }

        changeRoles(userId, null, null);
    }

    public void inviteGuest(final Activity activity, final long userId) {
        // The owner is not counted. With 5 other guests, the dialog offers the confirm screen to
        // swap someone out; otherwise userId moves into the guest list.
        int existed = guests.size();
        if (guests.containsKey(ownerId)) {
            existed -= 1;
        }
        if (existed >= 5) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.content("嘉宾人数已满，如需切换，请先选择嘉宾切换为观众");
            builder.positiveText("切换嘉宾");
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    AgoraConfirmContactActivity.runActivity(activity, userId);
                    dialog.dismiss();
                }
            });
            builder.negativeText("取消");
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return;
        }

        changeRoles(null, userId, null);
    }

    /**
     * Sends the complete desired role lists, with the owner excluded from both: turnUp ends in the
     * audience list and turnDown in the guest list. Example: guests {owner, A, B} and audience {C}
     * with turnDown C give guests [A, B, C] and audience []. The local maps are not changed here;
     * refreshRoles and updateRoles apply the server's result.
     */
    public void changeRoles(Long turnUp, final Long turnDown, final Callback callback) {
        //变成观众者
        List<Long> newAudienceIds = new ArrayList<>(audiences.keySet());
        // Long.valueOf selects remove(Object); a raw long would be taken as an index.
        newAudienceIds.remove(Long.valueOf(ownerId));
        newAudienceIds.remove(turnDown);
        if (turnUp != null) {
            newAudienceIds.add(turnUp);
        }

        //变成嘉宾者
        List<Long> newGuestIds = new ArrayList<>(guests.keySet());
        newGuestIds.remove(Long.valueOf(ownerId));
        newGuestIds.remove(turnUp);
        if (turnDown != null) {
            newGuestIds.add(turnDown);
        }
        VideoDataInfo info = new VideoDataInfo();
        info.channelId = sessionId;
        info.guestIds = newGuestIds;
        info.audienceIds = newAudienceIds;
        PelvaraRestClient.postRequest("agora/broadcast/changeRoles")
                .setTag(this).setJsonBody(JsonHelp.toJson(info)).enqueue(new WbgResponseCallback<WbgResponse<String>>() {
            @Override
            public void onSuccess(WbgResponse<String> response) {
                // On success, the user moved into the guest list gets a hand-down event with code
                // 1.
                if (turnDown != null) {
                    EventBus.getDefault().post(new HandUpDownEvent(turnDown, 1));
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(String error, String message) {
                if (callback != null) {
                    callback.onError(message);
                }
                App.showToast(message);
            }
        });
    }

    /**
     * Reloads the broadcast and reconciles the local maps through updateRoles.
     */
    public void refreshRoles() {
        PelvaraRestClient.getRequest("agora/broadcast/" + sessionId)
                .setTag(this).enqueue(new WbgResponseCallback<WbgResponse<VideoChannelInfo>>() {
            @Override
            public void onSuccess(WbgResponse<VideoChannelInfo> response) {
                updateRoles(response.data.guest, response.data.audience);
            }

            @Override
            public void onError(String error, String message) {
                App.showToast(message);
            }
        });
    }

    /**
     * Only users who move between maps are handled: existing entries keep their object, and
     * unknown ids are added if their status passes the in-channel check. Self appearing in either
     * list switches the local engine role. Users absent from both server lists stay in the local
     * maps.
     */
    private void updateRoles(List<Principal> newGuests, List<Principal> newAudiences) {
        List<Long> turnUpIds = new ArrayList<>();
        List<Long> turnDownIds = new ArrayList<>();
        for (Principal principal : newGuests) {
            long userId = principal.principalId;
            if (selfId == userId) {
                setBroadcaster(true);
            }
            // A user already in guests is left untouched. Anyone else loses their audience entry
            // below, even if the status check kept them out of guests.
            if (guests.get(userId) == null) {
                if (audiences.get(userId) == null) {
                    AgoraUser user = new AgoraUser(userId, principal.status);
                    if (AgoraUser.isGuestInChannel(user.getStatus())) {
                        guests.put(userId, user);
                    }
                } else {
                    AgoraUser user = audiences.get(userId);
                    // The test uses the stored status of the existing audience entry, not the
                    // principal's new one.
                    if (AgoraUser.isGuestInChannel(user.getStatus())) {
                        turnUpIds.add(userId);
                        user.setHandUp(false);
                        guests.put(userId, user);
                    }
                }
                removeAudience(userId);
            }
        }
        for (Principal principal : newAudiences) {
            long userId = principal.principalId;
            if (selfId == userId) {
                setBroadcaster(false);
            }
            if (audiences.get(userId) == null) {
                if (guests.get(userId) == null) {
                    AgoraUser user = new AgoraUser(userId, principal.status);
                    if (AgoraUser.isAudienceInChannel(user.getStatus())) {
                        audiences.put(userId, user);
                    }
                } else {
                    AgoraUser user = guests.get(userId);
                    if (AgoraUser.isAudienceInChannel(user.getStatus())) {
                        turnDownIds.add(userId);
                        user.setHandUp(false);
                        audiences.put(userId, user);
                    }
                }
                // Mirrors the guest pass: anyone not already in the audience loses their guest
                // entry, which can move focus through removeGuest.
                removeGuest(userId);
            }
        }

        //焦点用户不在嘉宾中时，焦点切换到创建者
        if (!guests.containsKey(activeUserId)) {
            // Same focus fallback as applyVideoChannel: focus moves to the owner, and the old
            // focus user is kept as activeUser.
            previousActiveUserId = activeUserId;
            if (audiences.containsKey(activeUserId)) {
                activeUser = audiences.get(activeUserId).build();
            } else {
                activeUser = new AgoraUser(previousActiveUserId);
            }
            activeUserId = ownerId;
        }

        // One general role-change event comes first. Then code 8 is posted for each user moved
        // from audience to guests, and code 7 for each moved to the audience.
        EventBus.getDefault().post(new RoleChangeEvent(14));
        for (Long userId: turnUpIds) {
            EventBus.getDefault().post(new RoleChangeEvent(userId, 8));
        }
        for (Long userId: turnDownIds) {
            EventBus.getDefault().post(new RoleChangeEvent(userId, 7));
        }
    }

    /**
     * Tells the server the invitation arrived; results are only logged.
     */
    public void ackCall(String sessionId) {
        PelvaraLog.info(TAG, "ack " + sessionId);
        /*告诉后台已收到邀请*/
        AudioDataInfo info = new AudioDataInfo();
        info.sessionId = sessionId;
        info.device = AgoraUtils.getDeviceDisplayName();
        PelvaraRestClient.postRequest("agora/ack")
                .setTag(this).setJsonBody(JsonHelp.toJson(info)).enqueue(new WbgResponseCallback<WbgResponse<String>>() {
            @Override
            public void onSuccess(WbgResponse<String> response) {
                PelvaraLog.info(TAG, "onSuccess ack");
            }

            @Override
            public void onError(String error, String message) {
                PelvaraLog.info(TAG, "onError ack " + message);
            }
        });
    }

    private AgoraUser removeAudience(long userId) {
        return audiences.remove(userId);
    }

    private void removeAudiences(List<Long> userIds) {
        for (long userId : userIds) {
            removeAudience(userId);
        }
    }

    /**
     * When the removed user held focus, their entry becomes activeUser, and focus moves to the
     * owner if self is in the audience or to self otherwise. An unknown id returns null.
     */
    private AgoraUser removeGuest(long userId) {
        AgoraUser user = guests.remove(userId);
        if (userId == activeUserId) {
            previousActiveUserId = activeUserId;
            if (user != null) {
                activeUser = user.build();
            }
            if (isAudience(selfId)) {
                activeUserId = ownerId;
            } else {
                activeUserId = selfId;
            }
        }
        return user;
    }

    private void removeGuests(List<Long> userIds) {
        for (long userId : userIds) {
            removeGuest(userId);
        }
    }

    /**
     * The check avoids registering twice, which EventBus would reject.
     */
    private void registerPhoneStatus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * EventBus delivers this on the main thread. Status 1 ends the conference with no callback.
     */
    public void onEventMainThread(PhoneStatusEvent event) {
        if (event.status == 1) {
            leave(null);
        }
    }

    /**
     * 显示会话中的悬浮窗和通知
     */
    public void showCallingUi() {
        //悬浮窗
        FloatingWindowManager manager = FloatingWindowManager.getInstance();
        // The floating window and the notification both use the application context stored by the
        // entry points.
        manager.init(context);
        manager.show();
        //通知栏
        notificationManager = new CallingNotificationManager(context);
        notificationManager.setCallType(sessionType);
        notificationManager.start();
        notificationManager.refresh();
    }

    /**
     * The notification is stopped only if showCallingUi created one; the floating window is
     * dismissed either way.
     */
    public void hideCallingUi() {
        if (notificationManager != null) {
            notificationManager.stop();
        }
        FloatingWindowManager.getInstance().dismiss();
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getJoinState() {
        return joinState;
    }

    public int getSessionType() {
        return sessionType;
    }

    /**
     * Returns null when ownerId is not a key in guests.
     */
    @Nullable
    public AgoraUser getOwnerUser() {
        return guests.get(ownerId);
    }

    @Nullable
    public AgoraUser getSelfUser() {
        // Guests are searched before the audience.
        AgoraUser user = guests.get(selfId);
        if (user == null) {
            user = audiences.get(selfId);
        }
        return user;
    }

    @Nullable
    public AgoraUser getUser(long userId) {
        AgoraUser user = guests.get(userId);
        if (user == null) {
            user = audiences.get(userId);
        }
        return user;
    }

    /**
     * Guests other than the owner, via AgoraUtils.valuesExcept.
     */
    public List<AgoraUser> getGuestList() {
        return AgoraUtils.valuesExcept(guests, ownerId);
    }

    /**
     * Guests other than the current focus user.
     */
    public List<AgoraUser> getActiveUserList() {
        return AgoraUtils.valuesExcept(guests, activeUserId);
    }

    /**
     * Returns the live map. switchActiveUser replaces the field with a new map, so a reference
     * kept from before no longer sees later changes.
     */
    public Map<Long, AgoraUser> getGuests() {
        return guests;
    }

    public Map<Long, AgoraUser> getAudiences() {
        return audiences;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public long getSelfId() {
        return selfId;
    }

    public long getActiveUserId() {
        return activeUserId;
    }

    public long getPreviousActiveUserId() {
        return previousActiveUserId;
    }

    public AgoraUser getActiveUser() {
        return activeUser;
    }

    /**
     * Swaps the positions of the focus user and userId in the guest order and makes userId the
     * focus. Example: order A (focus), B, C switched to C gives C, B, A.
     */
    public void switchActiveUser(long userId) {
        AgoraUser first = guests.get(activeUserId);
        AgoraUser second = guests.get(userId);
        // The map is rebuilt because a LinkedHashMap's order can only change by removing and
        // re-inserting keys.
        Map<Long, AgoraUser> result = new LinkedHashMap<>();
        for (Map.Entry<Long, AgoraUser> entry : guests.entrySet()) {
            if (entry.getKey() == activeUserId) {
                result.put(userId, second);
            } else if (entry.getKey() == userId) {
                result.put(activeUserId, first);
            } else {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        guests = result;

        // The old focus user is kept as activeUser, or as a bare entry when it was not a guest.
        previousActiveUserId = activeUserId;
        if (first != null) {
            activeUser = first.build();
        } else {
            activeUser = new AgoraUser(activeUserId);
        }
        activeUserId = userId;
    }

    public boolean isOwner(long userId) {
        return userId == ownerId;
    }

    public boolean isGuest(long userId) {
        return guests.containsKey(userId);
    }

    public boolean isAudience(long userId) {
        return audiences.containsKey(userId);
    }

    /**
     * Counts status 3, the value markJoined and markUserJoined assign; the owner is skipped.
     */
    public int countOnlineGuests() {
        int cnt = 0;
        for (Map.Entry<Long, AgoraUser> entry : guests.entrySet()) {
            if (entry.getKey() == ownerId) continue;
            AgoraUser user = entry.getValue();
            if (user.getStatus() == 3) {
                cnt++;
            }
        }
        return cnt;
    }

    public int countOnlineAudiences() {
        int cnt = 0;
        for (Map.Entry<Long, AgoraUser> entry : audiences.entrySet()) {
            AgoraUser user = entry.getValue();
            if (user.getStatus() == 3) {
                cnt++;
            }
        }
        return cnt;
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }

    public int getCallState() {
        return callState;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    /**
     * Reflects only whether an engine exists, not the server's view of the session.
     */
    public boolean isInCall() {
        return getRtcEngine() != null;
    }

    /**
     * Result of leave or changeRoles. onError receives the server's message.
     */
    public interface Callback {
        void onSuccess();

        void onError(String error);
    }

    //心跳定时器加了时钟同步
    private class HeartBeatTask extends TimerTask {
        /**
         * Runs on the Timer's own thread every 15 s and reads the same fields the main thread
         * changes.
         */
        @Override
        public void run() {
            long millis = SystemClock.elapsedRealtime() + timeOffset;
            /*================================ 初始化HeartBeat的Content部分 ========================================*/
            HeartbeatInfo.HeartbeatContent content = new HeartbeatInfo.HeartbeatContent();
            content.tenantId = StringUtils.toLong(Account.getInstance().getOrganizationId());
            content.userId = StringUtils.toLong(Account.getInstance().getUserId());
            //type 1：语音 2：视频
            if (sessionType == 0) {
                // The heartbeat uses type "1" for voice and "2" for video, unlike sessionType's 0
                // and 2.
                content.type = "1";
            } else {
                content.type = "2";
            }
            content.sessionId = sessionId;
            content.device = AgoraUtils.getDeviceDisplayName();
            content.uuid = UUID.randomUUID().toString();
            content.millis = millis;
            // Seconds since the previous beat, rounded and capped at 15: 15,400 ms gives 15, and
            // 7,600 ms gives 8. The first beat measures from startHeartbeat's own timestamp, so it
            // is about 0.
            content.afterLast = Math.min(lastActiveTimes.get(sessionId) == null ? 0 : Math.round((millis - lastActiveTimes.get(sessionId)) / 1000f), 15);
            /*================================ 初始化HeartBeat的Content部分 ========================================*/

            HeartbeatInfo info = new HeartbeatInfo();
            // The action name gets its suffix from SecurePref.
            info.action = "agora.scale_" + SecurePref.getInstance().getActionSuffix();
            info.content = content;

            // Sent over MQTT rather than REST.
            MQTTAction.getMQTTActionInstance().sendAgoraMessage("messages/tunnel", JsonHelp.toJson(info));
            // Stamped after sending, so the next afterLast and the hangup report measure from this
            // beat.
            lastActiveTimes.put(sessionId, millis);
        }
    }
}
