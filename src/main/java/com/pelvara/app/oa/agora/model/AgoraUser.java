/*
 * Holds one call participant's state: a numeric id, the contact looked up from it, a STATUS_*
 * code, the mute, speaker and hand-up flags, a volume that drives a speaking flag, and the video
 * SurfaceView. Two kinds of copy exist. build() makes a fresh object through the constructor and
 * setters, and clone() copies field by field. Equality and hashing use only the user id, so
 * objects with different status or flags still match in sets and maps. The two static checks say
 * whether a status code counts as audience or guest in the channel.
 */
package com.pelvara.app.oa.agora.model;

import android.view.SurfaceView;

import com.lanritor.contact.Contact;

import java.io.Serializable;

public class AgoraUser implements Serializable, Cloneable {

    /**
     * 未参加
     */
    public static final int STATUS_NONE = 0;

    /**
     * 未接通
     */
    public static final int STATUS_MISSED = 1;

    /**
     * 拒绝
     */
    public static final int STATUS_REFUSE = 2;

    /**
     * 通话中
     */
    public static final int STATUS_CALLING = 3;

    /**
     * 主动挂断
     */
    public static final int STATUS_HANG_UP = 4;

    /**
     * 被强制挂断
     */
    public static final int STATUS_FORCE_HANG_UP = 5;

    /**
     * 断开连接
     */
    public static final int STATUS_OFF_LINE = 6;

    /**
     * 被踢出
     */
    public static final int STATUS_KICK_OUT = 7;

    /**
     * 会议到期
     */
    public static final int STATUS_TIME_OUT = 8;

    /**
     * 等待对方回复中
     */
    public static final int STATUS_APPLYING = 9;

    private static final long serialVersionUID = -4667093659339680100L;

    /**
     * This is the only key for equals and hashCode, and only the constructor sets it.
     */
    private long userId;
    private Contact contact;

    private int status;

    private int time = 0;//通话时长，单位/秒
    private int volume = 0;//音量

    private boolean isMuteAudio = false;
    private boolean isMuteVideo = false;

    private boolean isSpeaker = false;
    private boolean isHandUp = false;

    private boolean isSpeaking = false;

    private long joinTime;//加入时间

    private SurfaceView surfaceView;

    public AgoraUser(long userId) {
        this(userId, STATUS_NONE);
    }

    /**
     * Sets status first, then the id, then looks up the contact from the id. time starts at 60
     * instead of the field's 0, and joinTime is the wall-clock millisecond of construction.
     */
    public AgoraUser(long userId, int status) {
        setStatus(status);
        this.userId = userId;
        contact = Contact.fromId(userId);
        time = 60;
        joinTime = System.currentTimeMillis();
    }

    public long getUserId() {
        return userId;
    }

    public Contact getContact() {
        return contact;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isMuteAudio() {
        return isMuteAudio;
    }

    public void setMuteAudio(boolean muteAudio) {
        isMuteAudio = muteAudio;
    }

    public boolean isMuteVideo() {
        return isMuteVideo;
    }

    public void setMuteVideo(boolean muteVideo) {
        isMuteVideo = muteVideo;
    }

    public boolean isSpeaker() {
        return isSpeaker;
    }

    public void setSpeaker(boolean speaker) {
        isSpeaker = speaker;
    }

    public boolean isHandUp() {
        return isHandUp;
    }

    public void setHandUp(boolean handUp) {
        isHandUp = handUp;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    /**
     * Boxes the int field; setTime unboxes its argument, so passing null throws
     * NullPointerException.
     */
    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public boolean isSpeaking() {
        return isSpeaking;
    }

    /**
     * This is the only place speaking is set: a volume of 100 or more makes it true, so 120 gives
     * true and 99 gives false.
     */
    public void setVolume(int volume) {
        this.volume = volume;
        this.isSpeaking = (volume >= 100);
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    /**
     * 描述：
     * 返回一个对象当前状态的副本
     *
     * @return com.pelvara.app.oa.agora.model.AgoraUser
     */
    public AgoraUser build() {
        // Going through the constructor gives the copy a fresh contact lookup and a new joinTime,
        // which the next lines overwrite with this object's values. surfaceView is shared with the
        // copy, not duplicated.
        AgoraUser user = new AgoraUser(userId);
        user.setStatus(status);
        user.setJoinTime(joinTime);
        user.setTime(time);
        // Setting the volume also recomputes isSpeaking on the copy.
        user.setVolume(volume);
        user.setMuteAudio(isMuteAudio);
        user.setMuteVideo(isMuteVideo);
        user.setSpeaker(isSpeaker);
        user.setHandUp(isHandUp);
        user.setSurfaceView(surfaceView);
        return user;
    }

    @Override
    public Object clone() {
        AgoraUser call = null;
        try {
            // Object.clone copies fields shallowly, so contact and surfaceView point at the same
            // objects as the original.
            call = (AgoraUser) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return call;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AgoraUser user = (AgoraUser) o;
        // consider user_id only
        return userId == user.userId;
    }

    /**
     * Folds the 64-bit id into 32 bits the same way Long.hashCode does: id 5 hashes to 5, and
     * equal ids always give equal hashes.
     */
    @Override
    public int hashCode() {
        // consider user_id only
        return (int) (userId ^ (userId >>> 32));
    }

    /**
     * 是否是听众
     */
    public static boolean isAudienceInChannel(int calling) {
        // Audience means STATUS_MISSED, STATUS_CALLING or STATUS_OFF_LINE; any other code,
        // including STATUS_NONE and STATUS_APPLYING, returns false.
        return calling == STATUS_MISSED
                || calling == STATUS_CALLING
                || calling == STATUS_OFF_LINE;
    }

    /**
     * 是否是嘉宾
     */
    public static boolean isGuestInChannel(int calling) {
        // Guest is the audience set plus STATUS_REFUSE and STATUS_TIME_OUT.
        return calling == STATUS_MISSED
                || calling == STATUS_REFUSE
                || calling == STATUS_CALLING
                || calling == STATUS_OFF_LINE
                || calling == STATUS_TIME_OUT;
    }
}
