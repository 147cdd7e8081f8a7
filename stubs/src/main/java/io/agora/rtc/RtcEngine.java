// Stand-in for Agora's io.agora.rtc.RtcEngine (Agora RTC SDK: a real-time audio/video service and the device's
// camera and microphone, neither of which can be had under the JVM). A plain engine with no media: it keeps the
// settings it is given, joins and leaves channels and reports those through its IRtcEngineEventHandler on the
// main thread, as the real engine reports them from its own thread.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

public class RtcEngine {
    private static RtcEngine instance;

    private final Context context;
    private final String appId;
    private final IRtcEngineEventHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String channel;
    private int uid;
    private long joinedAt;
    private boolean videoEnabled;
    private boolean dualStream;
    private boolean speakerphone;
    private boolean preferHeadset;
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private int channelProfile;
    private int clientRole = 1;
    private int videoProfile;
    private int volumeInterval;
    private VideoCanvas localCanvas;

    private RtcEngine(Context context, String appId, IRtcEngineEventHandler handler) {
        this.context = context;
        this.appId = appId;
        this.handler = handler;
    }

    /** Makes the engine; an empty app id is refused as the real SDK refuses it. */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || appId == null || appId.isEmpty()) {
            throw new Exception("Agora RtcEngine: a context and an app id are needed");
        }
        instance = new RtcEngine(context, appId, handler);
        return instance;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /** Joins the channel; onJoinChannelSuccess follows. Returns 0, or -2 for a missing channel name. */
    public int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) {
            return -2;
        }
        channel = channelName;
        uid = optionalUid;
        joinedAt = SystemClock.elapsedRealtime();
        final int joinedUid = optionalUid;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.onJoinChannelSuccess(channelName, joinedUid, 0);
                }
            }
        });
        return 0;
    }

    /** Leaves the channel; onLeaveChannel follows with the call's statistics. Returns 0, or -1 when not in one. */
    public int leaveChannel() {
        if (channel == null) {
            return -1;
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
        stats.users = 1;
        channel = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.onLeaveChannel(stats);
                }
            }
        });
        return 0;
    }

    public int setPreferHeadset(boolean enabled) {
        preferHeadset = enabled;
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        volumeInterval = interval;
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int disableVideo() {
        videoEnabled = false;
        return 0;
    }

    public int setChannelProfile(int profile) {
        channelProfile = profile;
        return 0;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        videoProfile = profile;
        return 0;
    }

    public int setClientRole(int role) {
        clientRole = role;
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        dualStream = enabled;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    /** There is no camera; switching is accepted and does nothing. */
    public int switchCamera() {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    /** No remote video arrives; the canvas is accepted and stays blank. */
    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setRemoteVideoStreamType(int uid, int streamType) {
        return 0;
    }
}
