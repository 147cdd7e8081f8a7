/*
 * Holds one calendar schedule entry and converts it between several forms. It can be parsed from
 * JSON text, a JSONObject or the "object" column of a cursor, built from a draft, or copied from
 * another entry. It is written to ContentValues for local storage and turned into request bodies
 * for create, update, delete, accept and refuse. Repeat settings exist both as raw fields and as
 * derived lists and end-type values that the repeat setters recompute, so the builders route
 * parsed data through buildData to keep the two in step. The class also serves as a Comparator
 * that orders entries for display.
 */
package com.pelvara.app.oa.calendar.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.calendar.utils.ScheduleUtil;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.draft.model.DraftModel;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.tencent.wcdb.Cursor;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Comparator is implemented on an instance, but compare reads only its two arguments and never
 * the instance's own fields.
 */
public class ScheduleData implements Serializable, Comparator<ScheduleData> {

    private static final long serialVersionUID = -7082457500243798519L;

    /**
     * 24 * 3600 * 1000 = 86,400,000 ms; setRepeatEnd adds it to move a date-based repeat end to
     * the end of that day.
     */
    public static final long DAY_MILLS = 86400000;

    /**
     * Column names used by change2ContentValues; COLUMN_SCHEDULEID stores the entry id under the
     * column "id".
     */
    public static final String COLUMN_CREATORBYID = "createdById";
    public static final String COLUMN_SCHEDULEID = "id";

    /**
     * 邀请状态：未处理
     */
    public static final int INVITED_STATUS_DEFAULT = 0;
    /**
     * 邀请状态：接受
     */
    public static final int INVITED_STATUS_ACCEPT = 1;
    /**
     * 邀请状态：拒绝
     */
    public static final int INVITED_STATUS_REFUSE = 2;
    /**
     * 邀请状态：客户
     */
    public static final int INVITED_STATUS_CUSTOMER = 3;

    /**
     * 日程：删除状态
     */
    public static final int SCHEDULE_STATUS_DELETED = 40012;

    public static final String SCHEDULE_DATA = "schedule_data";

    public static final int DAY_TYPE_DEFAULT = 0;
    public static final int DAY_TYPE_BEGIN = 1;
    public static final int DAY_TYPE_END = 2;
    public static final int DAY_TYPE_ALL_DAY = 3;

    /**
     * 重复状态：无
     */
    public static final int REPEAT_STATUS_NO = 0;
    /**
     * 重复状态：存在
     */
    public static final int REPEAT_STATUS_YES = 1;

    /** 重复类型：无 **/
    public static final int REPEAT_TYPE_NONE = 0;
    /** 重复类型：每天 **/
    public static final int REPEAT_TYPE_DAY = 1;
    /** 重复类型：每周 **/
    public static final int REPEAT_TYPE_WEEK = 2;
    /** 重复类型：每月 **/
    public static final int REPEAT_TYPE_MONTH = 3;
    /** 重复类型：每年 **/
    public static final int REPEAT_TYPE_YEAR = 4;

    /** 重复结束方式：永不结束 **/
    public static final int REPEAT_END_TYPE_FOREVER = 0;
    /** 重复结束方式：按时间 **/
    public static final int REPEAT_END_TYPE_BY_TIME = 1;
    /** 重复结束方式：按次数 **/
    public static final int REPEAT_END_TYPE_BY_NUMS = 2;

    /** 重复最大日程数（不大于这个数选择次数结束，否则选择时间结束） **/
    public static final int MAX_REPEAT_NUMS = 100;

    private String id;

    private String ownerId;
    private UserMeta ownerIdInfo;

    private long createdAt;
    private String createdById;

    private long updatedAt;
    private String updatedById;
    private long noticedAt;
    private int noticed;

    private int alert;
    private int inviteStatus;
    private int commentCount;
    private int likeCount;

    private int isInvited;
    private UserMeta createdByIdInfo;
    private UserMeta updatedByIdInfo;
    private List<UserMeta> notifyIdsInfo;//提醒人信息

    private String title;
    private String content;
    private long startAt;
    private long endAt;
    private long alertTime;
    private List<String> attachments;
    private List<CommonFileModel> newAttachments;
    private List<Long> notifyIds;
    private String note;
    private String loc;
    private String coordinate;// 经纬度信息 "经度,纬度"
    private String customerId;
    private CustomerModel associateCustomer;
    private RelateModel relate;

    private int repeatStatus; // 是否重复
    private int repeatType; // 重复类型
    private int repeatFrequency; // 重复频率
    private String repeatFrequencyDetail; // 重复频率的详细信息，格式:3#4#...
    private long repeatEnd; // 重复结束条件
    private long repeatEndAt; // 用于还原日程的结束时间
    private String repeatExclude; // 需要被剔除的重复日程
    private int currentN; // 当前为第n次重复
    private String tenantId;

    // invited
    private ScheduleInvited invited;
    private String chamberId;
    private String conferenceId;
    /**
     * Only isFinished compares this field, with endAt; it is filled from parsed data or copied,
     * and it stays 0 on a fresh object.
     */
    private long now;

    /**
     * Set only by setRepeatEnd when the end is a date; it keeps its old value when the end type
     * later changes.
     */
    private long repeatEndTime;// 根据重复条件和结束条件计算得结束时间日程不会显示
    /**
     * Derived by setRepeatEnd from repeatEnd, never set directly, so read it before trusting
     * repeatEndTime or repeatMaxNums.
     */
    private int repeatEndType = 0; // 结束方式
    /**
     * Set only for count-based ends, so it always falls in 1 to MAX_REPEAT_NUMS when repeatEndType
     * is REPEAT_END_TYPE_BY_NUMS.
     */
    private int repeatMaxNums; // 最大重复次数

    private int dayType = 0; //全天= 3, 非首日=2, 首日=1,普通=0

    private String from;

    /**
     * These three lists are derived state, rebuilt by setRepeatFrequencyDetail and
     * setRepeatExclude rather than read from the raw strings on demand.
     */
    private List<Long> repeatStartTimeMills = new ArrayList<>(); // 用于还原日程的实际每个重复日程开始时间事件戳 毫秒值
    private List<Integer> repeatStartTimeNums = new ArrayList<>(); // 缺省值，用于还原日程的开始时间，每个重复事件数字表示的时间，‘4’表示每个月的第4天，‘1’表示每个星期的星期一
    private List<Long> repeatExcludeTimeList = new ArrayList<>(); // 拆分重复日程为List

    /**
     * 生成 ScheduleData
     */
    public static ScheduleData builder(ScheduleData scheduleData) {
        // Most fields are assigned directly, so derived repeat values are copied as they stand and
        // not recomputed. Reference fields such as invited, attachments and notifyIds stay shared
        // with the source.
        if (scheduleData == null) {
            return null;
        }
        ScheduleData data = new ScheduleData();
        data.id = scheduleData.id;
        data.title = scheduleData.title;
        data.tenantId = scheduleData.tenantId;
        data.createdAt = scheduleData.createdAt;
        data.createdById = scheduleData.createdById;
        data.createdByIdInfo = scheduleData.createdByIdInfo;
        data.updatedAt = scheduleData.updatedAt;
        data.updatedById = scheduleData.updatedById;
        data.updatedByIdInfo = scheduleData.updatedByIdInfo;
        data.ownerId = scheduleData.ownerId;
        data.ownerIdInfo = scheduleData.ownerIdInfo;
        data.content = scheduleData.content;
        data.startAt = scheduleData.startAt;
        data.endAt = scheduleData.endAt;
        data.alertTime = scheduleData.alertTime;
        data.alert = scheduleData.alert;
        data.note = scheduleData.note;
        data.loc = scheduleData.loc;
        data.coordinate = scheduleData.coordinate;
        data.attachments = scheduleData.attachments;
        data.newAttachments = scheduleData.newAttachments;
        data.noticedAt = scheduleData.noticedAt;
        data.noticed = scheduleData.noticed;
        data.inviteStatus = scheduleData.inviteStatus;
        data.commentCount = scheduleData.commentCount;
        data.likeCount = scheduleData.likeCount;
        data.invited = scheduleData.invited;
        data.isInvited = scheduleData.isInvited;
        data.customerId = scheduleData.customerId;
        data.associateCustomer = scheduleData.associateCustomer;
        data.repeatStatus = scheduleData.repeatStatus;
        data.repeatType = scheduleData.repeatType;
        data.repeatFrequency = scheduleData.repeatFrequency;
        data.repeatFrequencyDetail = scheduleData.repeatFrequencyDetail;
        data.repeatEnd = scheduleData.repeatEnd;
        data.repeatEndAt = scheduleData.repeatEndAt;
        data.repeatExclude = scheduleData.repeatExclude;
        data.relate = scheduleData.relate;
        data.notifyIds = scheduleData.notifyIds;
        data.notifyIdsInfo = scheduleData.notifyIdsInfo;
        data.now = scheduleData.now;
        data.chamberId = scheduleData.chamberId;
        data.conferenceId = scheduleData.conferenceId;
        data.dayType = scheduleData.dayType;
        data.currentN = scheduleData.currentN;
        data.repeatEndType = scheduleData.repeatEndType;
        data.repeatEndTime = scheduleData.repeatEndTime;
        data.repeatMaxNums = scheduleData.repeatMaxNums;
        data.from = scheduleData.from;
        // The derived lists get fresh copies because getRepeatStartTimeMills sorts in place and
        // addRepeatExcludeTime appends. Sharing them would let the copy change the source.
        data.repeatStartTimeMills = new ArrayList<>();
        data.repeatStartTimeMills.addAll(scheduleData.repeatStartTimeMills);
        data.repeatStartTimeNums = new ArrayList<>();
        data.repeatStartTimeNums.addAll(scheduleData.repeatStartTimeNums);
        data.repeatExcludeTimeList = new ArrayList<>();
        data.repeatExcludeTimeList.addAll(scheduleData.repeatExcludeTimeList);
        return data;
    }

    public static ScheduleData builder(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        // Reads back the JSON that change2ContentValues stored in "object"; the cursor must
        // already sit on a row.
        return builder(cursor.getString(cursor.getColumnIndex("object")));
    }

    public static ScheduleData builder(JSONObject userJSON) {
        // A null JSONObject yields an empty entry, whereas the String overload returns null for
        // empty text, so callers get different results for "nothing".
        if (null == userJSON) {
            return new ScheduleData();
        } else {
            return builder(userJSON.toString());
        }
    }

    public static ScheduleData builder(String userJsonStr) {
        if (TextUtils.isEmpty(userJsonStr)) {
            return null;
        }

        return buildData(Convert.fromJson(userJsonStr, ScheduleData.class));
    }

    /**
     * Re-runs the repeat setters so the derived lists and end values match the parsed raw fields.
     * Order matters: setRepeatType first resets the repeat fields when the type is none.
     * setRepeatStatus repeats that reset when the status is no. The later calls then rebuild end
     * type, start lists and excludes from whatever values remain. startAt must already be set,
     * because setRepeatFrequencyDetail uses it.
     */
    public static ScheduleData buildData(ScheduleData data) {
        if (data == null) {
            return null;
        }

        data.setRepeatType(data.getRepeatType());
        data.setRepeatStatus(data.getRepeatStatus());
        data.setRepeatEnd(data.getRepeatEnd());
        data.setRepeatFrequencyDetail(data.getRepeatFrequencyDetail());
        data.setRepeatExclude(data.getRepeatExclude());

        return data;
    }

    /**
     * draftModel is dereferenced at once, so it must not be null. setStartAt runs before
     * setRepeatFrequencyDetail because the start lists are computed from startAt.
     */
    public static ScheduleData builder(DraftModel draftModel) {
        ScheduleData data = new ScheduleData();
        data.setContent(draftModel.content);
        data.setLoc(draftModel.loc);
        data.setCoordinate(draftModel.coordinate);
        data.setStartAt(draftModel.startAt);
        data.setEndAt(draftModel.endAt);
        data.setAlertTime(draftModel.alertTime);
        data.setInvited(draftModel.invited);
        data.setNote(draftModel.note);
        data.setChamberId(draftModel.chamberId);
        data.setConferenceId(draftModel.conferenceId);

        List<String> list = new ArrayList<>();
        if (draftModel.attachments != null) {
            for (CommonFileModel type : draftModel.attachments) {
                // Each draft attachment contributes only its id turned into a URL string; the full
                // file models travel separately through setNewAttachments.
                list.add(NetConstants.getQiniuUrl(type.id));
            }
        }
        data.setAttachments(list);
        data.setNewAttachments(draftModel.newAttachments);

        int repeatType = draftModel.repeatType;
        data.setRepeatType(repeatType);
        // The repeat status is derived from the type: REPEAT_TYPE_NONE gives 0 and any other type
        // gives 1. The frequency, detail, end and exclude set just after are taken from the draft
        // and overwrite the reset that setRepeatType makes for the none type.
        if (repeatType == REPEAT_TYPE_NONE) {
            data.setRepeatStatus(0);
        } else {
            data.setRepeatStatus(1);
        }
        data.setRepeatFrequency(draftModel.repeatFrequency);
        data.setRepeatFrequencyDetail(draftModel.repeatFrequencyDetail);
        data.setRepeatEnd(draftModel.repeatEnd);
        data.setRepeatEndAt(draftModel.repeatEndAt);
        data.setRepeatExclude(draftModel.repeatExclude);
        data.setRelate(draftModel.relate);
        data.setNotifyIds(draftModel.notifyIds);
        return data;
    }

    /**
     * The scalar columns let rows be queried without parsing; the complete entry, including
     * derived fields, is stored as JSON in "object" for builder(Cursor) to restore.
     */
    public ContentValues change2ContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_SCHEDULEID, id);
        contentValues.put("alert", alert);
        contentValues.put("noticedAt", noticedAt);
        contentValues.put("noticed", noticed);
        contentValues.put("createdAt", createdAt);
        contentValues.put("startAt", startAt);
        contentValues.put("endAt", endAt);
        contentValues.put("repeatType", repeatType);
        contentValues.put("repeatFrequency", repeatFrequency);
        contentValues.put("repeatExclude", repeatExclude);
        contentValues.put("repeatEndType", repeatEndType);
        contentValues.put("repeatEndTime", repeatEndTime);
        contentValues.put("repeatMaxNums", repeatMaxNums);
        contentValues.put("currentN", currentN);

        contentValues.put("object", Convert.toJson(this));
        return contentValues;
    }

    /**
     * The delete, refuse and accept builders share one mapping. type 0 sends an empty type and
     * forces the start to 0, type 1 sends "today", and any other value sends "later" with the
     * given day. Example: type 2 with day 5000 gives deleteStart 5000 and deleteType "later".
     */
    public static String buildDeletePostString(int type, long day, boolean isForceDeleteConference) {
        JSONObject json = new JSONObject();
        String typeStr;
        if (type == 0) {
            typeStr = "";
            day = 0;
        } else if (type == 1) {
            typeStr = "today";
        } else {
            typeStr = "later";
        }

        // A JSONException is only printed, so the returned string may lack keys.
        try {
            json.put("deleteStart", day);
            json.put("deleteType", typeStr);
            json.put("deleteConference", isForceDeleteConference);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public static String buildRefusePostString(int type, long day) {
        JSONObject json = new JSONObject();
        String typeStr;
        if (type == 0) {
            typeStr = "";
            day = 0;
        } else if (type == 1) {
            typeStr = "today";
        } else {
            typeStr = "later";
        }
        try {
            json.put("refuseStart", day);
            json.put("refuseType", typeStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public static String buildAcceptPostString(int type, long day) {
        JSONObject json = new JSONObject();
        String typeStr;
        if (type == 0) {
            typeStr = "";
            day = 0;
        } else if (type == 1) {
            typeStr = "today";
        } else {
            typeStr = "later";
        }
        try {
            json.put("acceptStart", day);
            json.put("acceptType", typeStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Unlike the other post builders, the parameters here come in the order (data, day, type). The
     * body is the full create JSON plus the '#'-joined exclude string and the updateStart and
     * updateType pair, mapped from type the same way.
     */
    public static String buildUpdatePostString(ScheduleData scheduleData, long day, int type) {
        JSONObject json = buildCreateJSON(scheduleData);
        String typeStr;
        if (type == 0) {
            typeStr = "";
            day = 0;
        } else if (type == 1) {
            typeStr = "today";
        } else {
            typeStr = "later";
        }
        try {
            json.put("repeatExclude", scheduleData.getRepeatExclude());
            json.put("updateStart", day);
            json.put("updateType", typeStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public static String buildCreateString(ScheduleData scheduleData) {
        return buildCreateJSON(scheduleData).toString();
    }

    /**
     * startAt and endAt are sent as strings, while alertTime and the repeat fields are sent as
     * numbers. Null values such as a missing note drop out, because Android's JSONObject.put
     * removes a key when the value is null. On a JSONException the partly filled object is still
     * returned.
     */
    public static JSONObject buildCreateJSON(ScheduleData scheduleData) {
        JSONObject json = new JSONObject();
        try {
            json.put("content", scheduleData.getContent());
            json.put("from", scheduleData.getFrom());
            json.put("startAt", String.valueOf(scheduleData.getStartAt()));
            json.put("endAt", String.valueOf(scheduleData.getEndAt()));
            json.put("alertTime", scheduleData.getAlertTime());
            json.put("alert", scheduleData.getAlert());
            json.put("note", scheduleData.getNote());
            json.put("loc", scheduleData.getLocation());
            // getCoordinate returns "" rather than null, so the emptiness check alone decides
            // whether the key is sent.
            if (!TextUtils.isEmpty(scheduleData.getCoordinate())) {
                json.put("coordinate", scheduleData.getCoordinate());
            }
            // getInvited() is dereferenced with no null check, so every entry sent through here
            // must carry an invited object.
            json.put("invited", scheduleData.getInvited().toScheduleRequestJsonObject());
            json.put("relate", new JSONObject(JsonHelp.toJson(scheduleData.getRelate())));

            json.put("repeatStatus", scheduleData.getRepeatStatus());
            json.put("repeatType", scheduleData.getRepeatType());
            json.put("repeatFrequency", scheduleData.getRepeatFrequency());
            json.put("repeatFrequencyDetail", scheduleData.getRepeatFrequencyDetail());
            json.put("repeatEnd", scheduleData.getRepeatEnd());

            json.put("chamberId", scheduleData.getChamberId());//会议室id
            json.put("conferenceId", scheduleData.getConferenceId());

            // Each list is added only when it is non-null; an empty list still produces an empty
            // JSON array.
            if (scheduleData.getNotifyIds() != null) {
                JSONArray notifyIdsArray = new JSONArray();
                for (Long id : scheduleData.getNotifyIds()) {
                    notifyIdsArray.put(id);
                }
                json.put("notifyIds", notifyIdsArray);
            }

            if (scheduleData.getAttachments() != null) {
                JSONArray attachmentArray = new JSONArray();
                for (String url : scheduleData.getAttachments()) {
                    attachmentArray.put(url);
                }
                json.put("attachments", attachmentArray);
            }

            if (scheduleData.getNewAttachments() != null) {
                JSONArray newAttachmentsArray = new JSONArray();
                for (CommonFileModel url : scheduleData.getNewAttachments()) {
                    newAttachmentsArray.put(new JSONObject(Convert.toJson(url)));
                }
                json.put("newAttachments", newAttachmentsArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String buildMeetingRoomUrl(String baseRoomUrl) {
        // The base URL must not already have a query string. Example: base "room" with start 1000
        // and end 2000 gives "room?&startAt=1000&finishAt=2000&from=schedule".
        return baseRoomUrl + "?&startAt=" + startAt + "&finishAt=" + endAt + "&from=schedule";
    }

    /**
     * Returns 0 when there is no invited object instead of failing.
     */
    public int getInvitedSum() {
        if (invited == null) {
            return 0;
        }

        return invited.total;
    }

    public int getInvitedAcceptSum() {
        if (invited == null) {
            return 0;
        }

        return invited.accepted;
    }

    public String getCreateById() {
        return createdById;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateAt() {
        return createdAt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getStartAt() {
        return startAt;
    }

    public void setStartAt(long startAt) {
        this.startAt = startAt;
    }

    public long getEndAt() {
        return endAt;
    }

    public void setEndAt(long endAt) {
        this.endAt = endAt;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getAlertTime() {
        return alertTime;
    }

    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
    }

    // 修改草稿使用
    public void setNewAttachments(List<CommonFileModel> newAttachments) {
        this.newAttachments = newAttachments;
    }

    /**
     * -1 is the only "no alert" value and sets alert to 0; any other time, including 0, sets alert
     * to 1. This keeps the alert flag tied to alertTime.
     */
    public void setAlertTime(long alertTime) {
        if (alertTime != -1) {
            this.alert = 1;
        } else {
            this.alert = 0;
        }
        this.alertTime = alertTime;
    }

    public ScheduleInvited getInvited() {
        return invited;
    }

    public void setInvited(ScheduleInvited invited) {
        this.invited = invited;
    }

    public String getLocation() {
        return loc;
    }

    public void setLoc(String location) {
        this.loc = location;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    /**
     * Never returns null: both null and "" become "".
     */
    public String getCoordinate() {
        if (TextUtils.isEmpty(coordinate)) {
            return "";
        } else {
            return coordinate;
        }
    }

    public String getTitle() {
        return title;
    }

    public int getDayType() {
        return dayType;
    }

    //服务器事件类型 0->未响应, 1->接受, 2->拒绝, 3->客户
    public int getInviteStatus() {
        return inviteStatus;
    }

    /**
     * The empty UserMeta returned when the creator info is missing is not stored, so changes made
     * to it are lost.
     */
    public UserMeta getCreatedByIdInfo() {
        if (null == createdByIdInfo) {
            return new UserMeta();
        }
        return createdByIdInfo;
    }

    public int getAlert() {
        return alert;
    }

    public void setInviteStatus(int inviteStatus) {
        this.inviteStatus = inviteStatus;
    }

    public long getNoticedAt() {
        return noticedAt;
    }

    public void setNoticedAt(long noticedAt) {
        this.noticedAt = noticedAt;
    }

    public void setDayType(int type) {
        dayType = type;
    }

    public List<String> getAttachments() {
        return attachments;
    }

    public List<CommonFileModel> getNewAttachments() {
        return newAttachments;
    }

    public List<UserMeta> getNotifyIdsInfo() {
        return notifyIdsInfo;
    }

    public List<Long> getNotifyIds() {
        return notifyIds;
    }

    public void setNotifyIds(List<Long> notifyIds) {
        this.notifyIds = notifyIds;
    }

    /**
     * Only the value 1 counts as invited; any other number reads as false.
     */
    public boolean IsInvited() {
        return isInvited == 1;
    }

    public int getRepeatFrequency() {
        return repeatFrequency;
    }

    // repeatFrequencyDetail = 周一#周五 --> "1#5"
    public void setRepeatFrequencyDetail(String repeatFrequencyDetail) {
        repeatStartTimeMills.clear();
        repeatStartTimeNums.clear();

        if (!TextUtils.isEmpty(repeatFrequencyDetail)) {
            String[] timeInfos = repeatFrequencyDetail.split("#");
            int weekIndex = ScheduleUtil.getWeekdayIndex(startAt);
            for (String time : timeInfos) {
                if (!TextUtils.isEmpty(time)) {
                    long millis = startAt + (StringUtils.toInt(time) - weekIndex) * 24 * 3600 * 1000L;
                    repeatStartTimeMills.add(millis);
                    repeatStartTimeNums.add(StringUtils.toInt(time));
                }
            }
        }
        this.repeatFrequencyDetail = repeatFrequencyDetail;
    }

    public String getRepeatFrequencyDetail() {
        return repeatFrequencyDetail;
    }

    public String getRepeatExclude() {
        return repeatExclude;
    }

    /**
     * Tokens are millisecond timestamps joined by '#'. Empty tokens and the literal "null" are
     * skipped, and any other non-numeric token makes Long.valueOf throw NumberFormatException.
     */
    public void setRepeatExclude(String repeatExclude) {
        repeatExcludeTimeList.clear();

        if (!TextUtils.isEmpty(repeatExclude)) {
            for (String exclude : repeatExclude.split("#")) {
                if (!TextUtils.isEmpty(exclude) && !"null".equals(exclude)) {
                    repeatExcludeTimeList.add(Long.valueOf(exclude));
                }
            }
        }
        this.repeatExclude = repeatExclude;
    }

    /**
     * The match is exact to the millisecond, so a time that differs by any amount does not count
     * as excluded.
     */
    public boolean isRepeatExclude(long repeatStartMills) {
        return repeatExcludeTimeList.contains(repeatStartMills);
    }

    /**
     * The exclude string is rebuilt from the whole list, so skipped "null" or empty tokens vanish
     * and duplicates are kept. Example: list [100, 200] plus 300 gives "100#200#300".
     */
    public void addRepeatExcludeTime(long repeatAt) {
        repeatExcludeTimeList.add(repeatAt);
        repeatExclude = "";
        int s = repeatExcludeTimeList.size();
        for (int i = 0; i < s; i++) {
            repeatExclude += repeatExcludeTimeList.get(i);
            if (i != s - 1) {
                repeatExclude += "#";
            }
        }
    }

    public int getRepeatEndType() {
        return repeatEndType;
    }

    public long getRepeatEndTime() {
        return repeatEndTime;
    }

    public int getRepeatStatus() {
        return repeatStatus;
    }

    /**
     * REPEAT_STATUS_NO equals REPEAT_TYPE_NONE (both 0), so setting status to no also clears the
     * repeat fields through setRepeatType; a status of yes leaves the type as it is.
     */
    public void setRepeatStatus(int repeatStatus) {
        this.repeatStatus = repeatStatus;
        if (REPEAT_STATUS_NO == repeatStatus) {
            setRepeatType(REPEAT_STATUS_NO);
        }
    }

    public int getRepeatType() {
        return repeatType;
    }

    /**
     * Setting the none type resets frequency to 1 and clears detail, end and excludes, which also
     * empties the derived lists and sets the end type to forever.
     */
    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
        if (repeatType == REPEAT_TYPE_NONE) {
            setRepeatFrequency(1);
            setRepeatFrequencyDetail("");
            setRepeatEnd(0);
            setRepeatExclude("");
        }
    }

    /**
     * Checks only repeatStatus, not repeatType.
     */
    public boolean isRepeatSchedule() {
        return 1 == repeatStatus;
    }

    public void setRepeatFrequency(int repeatFrequency) {
        this.repeatFrequency = repeatFrequency;
    }

    public long getRepeatEnd() {
        return repeatEnd;
    }

    /**
     * 0 means the repeat never ends. 1 to 100 is read as an occurrence count, and any other value,
     * including a negative one, is read as a date timestamp. For a date, repeatEndTime becomes
     * that value + 86,400,000 - 1000. Example: 5 gives a count end with repeatMaxNums 5. A
     * midnight timestamp T gives T + 86,399,000, the last second of that day. Values from an
     * earlier end type are not cleared.
     */
    public void setRepeatEnd(long repeatEnd) {
        if (repeatEnd == 0) {
            repeatEndType = REPEAT_END_TYPE_FOREVER;
        } else {
            if (repeatEnd > 0 && repeatEnd <= MAX_REPEAT_NUMS) {
                repeatEndType = REPEAT_END_TYPE_BY_NUMS;
                repeatMaxNums = (int) repeatEnd;
            } else {
                // 结束时间为结束日期当天的最后一秒
                repeatEndType = REPEAT_END_TYPE_BY_TIME;
                repeatEndTime = repeatEnd - 1000 + DAY_MILLS;
            }
        }
        this.repeatEnd = repeatEnd;
    }

    public int getRepeatMaxNums() {
        return repeatMaxNums;
    }

    public void setRepeatEndAt(long repeatEndAt) {
        this.repeatEndAt = repeatEndAt;
    }

    public long getRepeatEndAt() {
        return repeatEndAt;
    }

    public int getCurrentN() {
        return currentN;
    }

    public void setCurrentN(int currentN) {
        this.currentN = currentN;
    }

    /**
     * Compares the stored now field, not the device clock, so the result reflects when the data
     * was produced.
     */
    public boolean isFinished() {
        return now > endAt;
    }

    /**
     * 重复日程的每次重复开始时间，根据时间字符串得到timeMills集合
     */
    public List<Long> getRepeatStartTimeMills() {
        // Sorts the live list in place on every call and returns it, so callers that change the
        // result change this entry.
        Collections.sort(repeatStartTimeMills);
        return repeatStartTimeMills;
    }

    /**
     * 重复日程的每次重复开始时间，根据时间字符串得到的数字集合
     */
    public List<Integer> getRepeatStartTimeNums() {
        Collections.sort(repeatStartTimeNums);
        return repeatStartTimeNums;
    }

    public RelateModel getRelate() {
        return relate;
    }

    public void setRelate(RelateModel relate) {
        this.relate = relate;
    }

    public long getScheduleDuration() {
        return endAt - startAt;
    }

    public String getChamberId() {
        return chamberId;
    }

    public void setChamberId(String chamberId) {
        this.chamberId = chamberId;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    /**
     * 判断日程是否关联会议室
     */
    public boolean isRelateChamber() {
        // An empty chamber id means no room. A single entry with a chamber counts as linked, but a
        // repeating one counts only when currentN is 0.
        if (TextUtils.isEmpty(chamberId)) {
            return false;
        }
        if (!isRepeatSchedule()) {
            return true;
        }
        return currentN == 0;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public JSONObject toJsonObject() {
        try {
            // Returns null if the Gson output cannot be parsed back into a JSONObject.
            return new JSONObject(toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public int compare(ScheduleData lhs, ScheduleData rhs) {
        int tmp = 0;

        boolean currentInvited = lhs.IsInvited() && lhs.getInviteStatus() == 0;
        boolean rightInvited = rhs.IsInvited() && rhs.getInviteStatus() == 0;
        if (currentInvited != rightInvited) {
            if (currentInvited) {
                tmp = -1;
            } else {
                tmp = 1;
            }
        }

        if (tmp == 0) {
            tmp = Boolean.valueOf(!lhs.IsInvited()).compareTo(!rhs.IsInvited());
            if (tmp == 0) {
                tmp = Long.valueOf(lhs.getStartAt()).compareTo(rhs.getStartAt());
                if (tmp == 0) {
                    tmp = Long.valueOf(lhs.getEndAt()).compareTo(rhs.getEndAt());
                    if (tmp == 0) {
                        tmp = Long.valueOf(lhs.getCreateAt()).compareTo(rhs.getCreateAt());
                    }
                }
            }
        }
        return tmp;
    }

    public String getFrom() {
        return from;
    }
}
