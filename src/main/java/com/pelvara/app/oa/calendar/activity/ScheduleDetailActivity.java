/*
 * Shows one schedule with its comment thread, and lets the viewer accept or refuse an invitation,
 * edit or delete the schedule, or open a map app to get to its place. The schedule either comes in
 * the Intent or is fetched, and then a fixed chain runs: fetchSchedule, then loadComments, then
 * fetchDetail, then parseDetailModel fills every row. The invite status kept in scheduleData
 * decides which bottom bar and menu are shown, through refreshInviteStatus and changeInviteStatus.
 * A location fix from requestLocation fills poiData and works with the locationState bits, so the
 * map chooser opens only once a start point exists. The fields scheduleData, objectId and objectAt
 * are shared by the network callbacks, the dialogs and the map intents.
 */
package com.pelvara.app.oa.calendar.activity;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.location.BDLocation;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.adapter.BaseDialogAdapter;
import com.pelvara.app.oa.calendar.event.ScheduleDataEvent;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.app.oa.calendar.model.ScheduleInvited;
import com.pelvara.app.oa.calendar.utils.ScheduleDataUtil;
import com.pelvara.app.oa.calendar.utils.ScheduleUtil;
import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.activity.DetailActivity;
import com.pelvara.app.oa.core.db.ActivitiesDetailManager;
import com.pelvara.app.oa.core.dialog.MapItemDialog;
import com.pelvara.app.oa.core.util.CommonFunc;
import com.pelvara.app.oa.hybrid.HybridUriDispatch;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.util.BaiDuLocationUtils;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.app.oa.work.utils.WorkUtils;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.file.view.AttachmentContainer;

import de.greenrobot.event.EventBus;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Schedule: 日程详情页面
 */
public class ScheduleDetailActivity extends DetailActivity implements View.OnClickListener, MapItemDialog.OnMapSelectedListener {
    /**
     * Log tag passed to PelvaraLog in the map callbacks.
     */
    public static final String TAG = "schedule_detail_activity";

    /**
     * Request code for CommentActivity; onActivityResult reloads comments when it returns
     * RESULT_OK.
     */
    public final static int CODE_REQUEST_COMMENT = 1000;
    /**
     * The list-side launcher starts this screen with this code, and this screen also reloads
     * comments when a result with this code arrives.
     */
    public final static int CODE_REQUEST_NOTIFY = 1001;
    /**
     * Request code passed to the permission hint dialog and matched in onRequestPermissionsResult.
     */
    public final static int PERMISSION_LOCATION = 101;

    /**
     * Intent flag set only by the launcher that receives a ScheduleData. When true, the occurrence
     * times from the list override the times the server returns.
     */
    public static final String IS_FROM_DAY_SCHEDULE = "is_from_day_schedule";

    /**
     * Current schedule. It is replaced on every fetch, every parseDetailModel and every
     * ScheduleDataEvent, so a callback should read the field again rather than keep an old copy.
     */
    private ScheduleData scheduleData;

    /**
     * Read by onPrepareOptionsMenu, so each change is followed by invalidateOptionsMenu to take
     * effect.
     */
    private boolean moreMenuVisible;
    /**
     * Becomes true after the first successful comment load and is never reset. It gates
     * fetchDetail.
     */
    private boolean commentsLoaded = false;
    private boolean isFromDaySchedule;
    /**
     * Start of the day of the shown occurrence, derived by ScheduleUtil.startOfDay. It is sent as
     * objectAt so the server answers for that occurrence of a repeating schedule.
     */
    private long objectAt;
    /**
     * These four values are copied from the Intent's schedule only when isFromDaySchedule is true.
     * refreshScheduleTimes writes them back after each server load.
     */
    private long startAt;
    private long endAt;
    private long noticedAt;
    private int currentRepeatN;
    /**
     * The device's own position from the last location fix. It is null until requestLocation's
     * callback runs, and is the route start for the coordinate-based map intents.
     */
    private PoiData poiData;
    private BaiDuLocationUtils locationUtils;

    @BindView(R.id.appbar) AppBarLayout appbar;
    /**
     * Gets the failure text in showEmptyView, which checks it for null first.
     */
    @BindView(R.id.content_no_exsit) TextView tv_error;// 错误页面

    @Override protected View createView() {
        // Header layout that holds every detail row bound below. The base class places it.
        return View.inflate(this, R.layout.schedule_detail_header, null);
    }

    @BindView(R.id.schedule_creator_avatar) SimpleDraweeView iv_createAvatar;
    @BindView(R.id.schedule_creator_name) TextView tv_createName;
    @BindView(R.id.schedule_create_time) TextView tv_createAt;
    @BindView(R.id.iv_schedule_finish) ImageView iv_finished;
    @BindView(R.id.schedule_content) TextView tv_content;
    @BindView(R.id.schedule_main_layout) RelativeLayout layout_content;
    @BindView(R.id.schedule_point_start) View v_pointStart;
    @BindView(R.id.schedule_time_start) TextView tv_startAt;
    @BindView(R.id.schedule_time_end) TextView tv_endAt;
    @BindView(R.id.schedule_time_start_layout) LinearLayout layout_startAt;
    @BindView(R.id.schedule_time_end_layout) LinearLayout layout_endAt;
    @BindView(R.id.schedule_note_layout) LinearLayout layout_note;
    @BindView(R.id.schedule_note_content) TextView tv_note;
    @BindView(R.id.attachment_container) LinearLayout layout_attachment;
    @BindView(R.id.schedule_loc_layout) LinearLayout layout_loc;
    @BindView(R.id.schedule_loc_content) TextView tv_loc;
    @BindView(R.id.schedule_loc_nav) View v_loc_nav;
    @BindView(R.id.schedule_creator_layout) LinearLayout layout_creator;
    @BindView(R.id.schedule_creator_content) TextView tv_creator;
    @BindView(R.id.schedule_invite_layout) LinearLayout layout_invite;
    @BindView(R.id.schedule_invite_content) TextView tv_invite;
    @BindView(R.id.schedule_notify_layout) LinearLayout layout_notify;
    @BindView(R.id.schedule_notify_content) TextView tv_notify;
    @BindView(R.id.schedule_remind_layout) LinearLayout layout_alert;
    @BindView(R.id.schedule_remind_content) TextView tv_alert;
    @BindView(R.id.schedule_repeat_layout) LinearLayout layout_repeat;
    @BindView(R.id.schedule_repeat_content) TextView tv_repeat;
    @BindView(R.id.schedule_conference) TextView tv_conference;
    @BindView(R.id.schedule_associate_layout) LinearLayout layout_associate;

    @BindView(R.id.schedule_accept_layout) RelativeLayout layout_accept;
    @BindView(R.id.schedule_refuse_layout) RelativeLayout layout_refuse;
    @BindView(R.id.schedule_comment_layout) RelativeLayout layout_comment;
    @BindView(R.id.bottom_tool_layout) LinearLayout layout_bottomLayout;

    @BindView(R.id.schedule_parent) View v_parent;
    @BindView(R.id.schedule_empty_layout) LinearLayout layout_empty;
    @BindView(R.id.schedule_invite_notice_layout) LinearLayout layout_inviteNotice;
    @BindView(R.id.detail_layout) LinearLayout layout_scheduleDetail;

    /**
     * True when the Intent carries is_deep_link_flag. In that case a successful delete also sends
     * a broadcast so the page that opened this screen can refresh.
     */
    private boolean isDeepLink;

    @Override protected int getModuleType() {
        // Same module type value as objectType and the one passed to CommentActivity, so comments,
        // cache entries and this screen all use one key.
        return 107;
    }

    /**
     * 打开日程详情
     */
    public static void navScheduleDetailActivity(Context context, String id) {
        // Only the id is passed, so onCreate finds no schedule_data and fetches the schedule from
        // the server.
        Intent intent = new Intent(context, ScheduleDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * 从日程列表打开详情
     */
    public static void navScheduleDetailActivity(Activity activity, ScheduleData scheduleData) {
        Intent intent = new Intent(activity, ScheduleDetailActivity.class);
        // The full schedule and the day-schedule flag go with the id, so the screen can show the
        // list's occurrence times without waiting for a first fetch.
        intent.putExtra("id", scheduleData.getId());
        intent.putExtra("schedule_data", scheduleData);
        intent.putExtra(IS_FROM_DAY_SCHEDULE, true);
        activity.startActivityForResult(intent, CODE_REQUEST_NOTIFY);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        isDeepLink = getIntent().getBooleanExtra("is_deep_link_flag", false);
        if (isDeepLink) {
            objectId = getIntent().getStringExtra("id");
        } else {
            objectId = getIntent().getStringExtra("id");
        }

        // objectId, objectType and title are all assigned before super.onCreate, so they are
        // already in place when the base class's onCreate runs.
        objectType = String.valueOf(107);
        isFromDaySchedule = getIntent().getBooleanExtra(IS_FROM_DAY_SCHEDULE, false);
        scheduleData = (ScheduleData) getIntent().getSerializableExtra("schedule_data");
        // When a schedule came with the Intent, its occurrence values are kept apart from it.
        // Later server responses carry series data, and refreshScheduleTimes restores these values
        // over them.
        if (scheduleData != null) {// confirm we have schedule details by now.
            if (isFromDaySchedule) {
                startAt = scheduleData.getStartAt();
                endAt = scheduleData.getEndAt();
                noticedAt = scheduleData.getNoticedAt();
                currentRepeatN = scheduleData.getCurrentN();
                // Example: an occurrence starting mid-afternoon gives objectAt equal to the start
                // of that same day, which is what the detail and comment requests send.
                objectAt = ScheduleUtil.startOfDay(startAt);
            }
        } else {
            // Without a schedule nothing can be shown yet. The fetch result goes on to
            // loadComments and then fetchDetail.
            fetchSchedule();
        }

        title = getResources().getString(R.string.work_schedule);
        super.onCreate(savedInstanceState);
    }

    @Override protected void initViews() {
        super.initViews();

        // Bound views are null before this bind. The EventBus registration here is paired with the
        // unregister in onDestroy.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        setTitle(R.string.schedule_detail);
        headerContainer.setVisibility(View.VISIBLE);
        loadProgressBar.setVisibility(View.GONE);

        // A fresh attachment container is added into the note area. showNote later fills it when
        // the schedule has attachments.
        attachmentContainer2 = new AttachmentContainer(this, false);
        layout_attachment.addView(attachmentContainer2.getLayout());

        // The associate processor's detail view is always added here, but layout_associate is
        // shown only when parseDetailModel finds related data.
        layout_associate.addView(associateProcessor.getDetailView().getView());

        bottomLayout.setText(getResources().getString(R.string.input_comment));

        // Location is requested as the screen opens, so a fix may already be in hand when the user
        // taps the location row. Either fine or coarse permission is enough.
        if (!checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                && !checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            PermissionHintDialog.getInstance().requestPermissionWithHint(this, "此功能需要定位权限", new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION
                    , android.Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_LOCATION);
        } else {
            requestLocation();
        }
    }

    // 权限请求回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_LOCATION) {
            // An empty result array, as when the request is cancelled, counts as denied. Only the
            // first result, the fine location one, is checked before starting location.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(v_parent, "定位权限被禁止, 您将无法获取准确导航至日程地点," +
                        "\n您可以去设置>权限管理中打开", Snackbar.LENGTH_LONG).show();
            } else {
                requestLocation();
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // locationUtils stays null when permission was never granted, because requestLocation is
        // what creates it.
        if (locationUtils != null) {
            locationUtils.stop();
        }
        super.onDestroy();
    }

    /**
     * Loads the schedule when none came with the Intent. It is the first step of the load chain,
     * and unlike later requests it is tagged with the application rather than the activity.
     */
    private void fetchSchedule() {
        showDialog();
        HashMap<String, String> params = new HashMap<>();
        // objectAt is sent only once a schedule is held, because until then objectAt has not been
        // derived.
        if (scheduleData != null) {
            params.put("objectAt", String.valueOf(objectAt));
        }
        PelvaraRestClient.getRequest("schedule/" + objectId)
                .setTag(App.application)
                .addParams(params)
                .enqueue(new WbgResponseCallback<WbgResponse<ScheduleData>>() {
                    @Override
                    public void onSuccess(WbgResponse<ScheduleData> response) {
                        scheduleData = response.data;
                        // objectId is taken from the response so later requests use the server's
                        // id.
                        objectId = scheduleData.getId();

                        // The times are fixed up before the comment load, because loadComments
                        // reads objectAt for repeating schedules.
                        refreshScheduleTimes();
                        loadComments();
                    }

                    @Override
                    public void onError(String errorCode, String tip) {
                        onRequestError(errorCode, tip);
                    }
                });
    }

    /**
     * Loads the comment list, then always chains to fetchDetail on success. Any failure goes
     * through onRequestError, which may close the screen.
     */
    @Override
    protected void loadComments() {
        // Without schedule data, the repeat check below cannot be made, so nothing is requested.
        if (scheduleData == null) {
            return;
        }

        showDialog();
        HashMap<String, String> params = new HashMap<>(2);
        params.put("objectType", objectType);
        params.put("objectId", objectId);
        // Only repeating schedules send objectAt, so each occurrence keeps its own comment thread.
        // A one-off schedule is keyed by id alone.
        if (scheduleData.isRepeatSchedule()) {
            params.put("objectAt", String.valueOf(objectAt));
        }
        PelvaraRestClient.getRequest("comments/list/withLog")
                .setTag(this)
                .addParams(params)
                .enqueue(new WbgResponseCallback<WbgResponse<List<Comment>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<Comment>> response) {
                        showComments(response.data);
                        if (response.data != null && response.data.size() > 0) {
                            // The first comment's objectId replaces objectId before caching and
                            // before fetchDetail builds its request URL from it.
                            objectId = response.data.get(0).objectId;
                            saveComments(objectId, objectType, response.data);
                        }
                        // The flag is set before fetchDetail so its guard lets this call through.
                        // Every later comment reload, including those after CommentActivity
                        // returns, also refreshes the detail.
                        commentsLoaded = true;
                        fetchDetail();
                    }

                    @Override
                    public void onError(String errorCode, String tip) {
                        onRequestError(errorCode, tip);
                    }
                });
    }

    /**
     * Does nothing until the comment list has loaded once, so a detail refresh always follows a
     * successful loadComments, as in fetchSchedule -> loadComments -> fetchDetail.
     */
    @Override
    protected void fetchDetail() {
        if (!commentsLoaded) {
            return;
        }

        // objectAt is added the same way as in fetchSchedule. The URL uses whatever objectId
        // loadComments last set.
        showDialog();
        HashMap<String, String> params = new HashMap<>();
        if (scheduleData != null) {
            params.put("objectAt", String.valueOf(objectAt));
        }
        PelvaraRestClient.getRequest("schedule/" + objectId).setTag(this)
                .addParams(params)
                .enqueue(new WbgResponseCallback<WbgResponse<ScheduleData>>() {
                    @Override
                    public void onSuccess(WbgResponse<ScheduleData> response) {
                        dismissDialog();
                        // The response replaces the held schedule. The order after that matters:
                        // times are restored first, then the invite status is fixed, then the
                        // views are built, then the result is cached.
                        scheduleData = response.data;
                        objectId = scheduleData.getId();

                        refreshScheduleTimes();
                        refreshInviteStatus();
                        // parseDetailModel builds a new ScheduleData from this string, so the
                        // display reflects whatever text toString produces.
                        parseDetailModel(scheduleData.toString());
                        // Caches the detail under objectId and objectType. onRequestError deletes
                        // this same entry when the server returns an error code.
                        saveDetailJson(objectId, objectType, scheduleData.toJsonObject());
                    }

                    @Override
                    public void onError(String errorCode, String tip) {
                        onRequestError(errorCode, tip);
                    }
                });
    }

    /**
     * Shared failure path for all three load requests. An empty errorCode keeps the screen open on
     * the empty view; any code closes the screen and drops the cached detail for this object.
     */
    public void onRequestError(String errorCode, String tip) {
        dismissDialog();
        showToast(tip);
        if (TextUtils.isEmpty(errorCode)) {
            showEmptyView();
        } else {
            finish();
            ActivitiesDetailManager.getInstance().deleteDetail(objectId, objectType);
        }
    }

    @Override protected void showComments(List<Comment> list) {
        super.showComments(list);
        // The base class fills the comment list, and then this screen hides that list view.
        commentList.setVisibility(View.GONE);
    }

    /**
     * Builds the whole detail display from a serialized schedule. It is reached from a server load
     * and from ScheduleDataEvent, and it returns without touching views when the content cannot be
     * built.
     */
    @Override protected void parseDetailModel(String content) {
        scheduleData = ScheduleData.builder(content);

        if (scheduleData == null) {
            return;
        }

        // creatorId has to be set before refreshInviteStatus, which compares it with the current
        // user. It also unlocks showMoreMenu.
        creatorId = scheduleData.getCreatedByIdInfo().id;
        refreshInviteStatus();
        // Invite status chooses the notice, the bottom bar and the more menu. refreshInviteStatus
        // has just set status 3 for a viewer who is neither creator nor invitee.
        changeInviteStatus(scheduleData.getInviteStatus());

        iv_createAvatar.setImageURI(ImageUtil.buildUrl(scheduleData.getCreatedByIdInfo().avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        tv_createName.setText(scheduleData.getCreatedByIdInfo().fullname);
        tv_createAt.setText(DateUtils.formatChineseSmartDateTime(String.valueOf(scheduleData.getCreateAt())));
        iv_finished.setVisibility(scheduleData.isFinished() ? View.VISIBLE : View.GONE);
        tv_content.setText(scheduleData.getContent().trim());

        long start = scheduleData.getStartAt();
        long end = scheduleData.getEndAt();
        // For a start and end on the same day within 24 hours, one line shows the date with the
        // start and end clocks joined by " - ", and the start dot is hidden. Otherwise the dot and
        // the end row are shown, each with a full date and time.
        if (ScheduleUtil.isSameDayWithin24h(start, end)) {
            hideView(v_pointStart);
            String startAt = ScheduleUtil.formatDateTime(start, false);
            String startClock = ScheduleUtil.formatTime(start);
            String endClock = ScheduleUtil.formatTime(end);
            tv_startAt.setText(String.format("%s %s - %s", startAt, startClock, endClock));
        } else {
            showView(v_pointStart);
            showView(layout_endAt);

            tv_startAt.setText(ScheduleUtil.formatDateTime(start, true));
            tv_endAt.setText(ScheduleUtil.formatDateTime(end, true));
        }

        showNote();

        // A null location is replaced with an empty string, so trim works and setOptionalText
        // hides the location row.
        if (scheduleData.getLocation() == null) {
            scheduleData.setLoc("");
        }
        setOptionalText(layout_loc, tv_loc, scheduleData.getLocation().trim());

        // The conference row appears only when a conference id exists. Its text tells whether the
        // chamber is related, and navConference opens the meeting only in the related case.
        if (TextUtils.isEmpty(scheduleData.getConferenceId())) {
            hideView(tv_conference);
        } else {
            showView(tv_conference);
            if (scheduleData.isRelateChamber()) {
                tv_conference.setText(getString(R.string.schedule_conference_ok));
            } else {
                tv_conference.setText(getString(R.string.schedule_conference_no));
            }
        }

        // setOptionalText hides the creator row again if the creator's name is empty.
        showView(layout_creator);
        setOptionalText(layout_creator, tv_creator, scheduleData.getCreatedByIdInfo().fullname);

        // With no invitation data the invite row is hidden. With total 0, formatAcceptSum returns
        // "" and setOptionalText hides the row too.
        if (scheduleData.getInvited() == null) {
            hideView(layout_invite);
        } else {
            String text = formatAcceptSum(scheduleData.getInvited().accepted, scheduleData.getInvited().total);
            setOptionalText(layout_invite, tv_invite, text);
        }

        // The creator always sees the notify row, with the literal "无" when nobody is listed.
        // Other users see the row only when notify people exist.
        if (Account.getInstance().isCurrentUserId(scheduleData.getCreateById())) {
            if (scheduleData.getNotifyIdsInfo() == null || scheduleData.getNotifyIdsInfo().size() <= 0) {
                setOptionalText(layout_notify, tv_notify, "无");
            } else {
                setOptionalText(layout_notify, tv_notify, Contact.buildIdsString(scheduleData.getNotifyIds()));
            }
        } else {
            if (scheduleData.getNotifyIdsInfo() == null || scheduleData.getNotifyIdsInfo().size() <= 0) {
                hideView(layout_notify);
            } else {
                setOptionalText(layout_notify, tv_notify, Contact.buildIdsString(scheduleData.getNotifyIds()));
            }
        }

        // The remind row is filled only for a nonzero alert. With no alert, the row keeps whatever
        // visibility it already has.
        if (scheduleData.getAlert() != 0) {
            String remind = WorkUtils.getRemindLabel(this, scheduleData.getAlertTime());
            setOptionalText(layout_alert, tv_alert, remind);
        }

        if (scheduleData.isRepeatSchedule()) {
            showView(layout_repeat);
            String repeatFrequencyString = ScheduleRepeatFrequencyActivity.getRepeatFrequencyString(scheduleData.getRepeatType(),
                    scheduleData.getRepeatFrequency(), scheduleData.getRepeatFrequencyDetail());
            // Repeat end type 2 appends the maximum occurrence count, type 1 appends a formatted
            // end time, and type 0 appends the never-ending text. Any other type leaves only the
            // frequency text.
            if (scheduleData.getRepeatEndType() == 2) {
                repeatFrequencyString += " " + "重复" + scheduleData.getRepeatMaxNums() + "次";
            } else if (scheduleData.getRepeatEndType() == 1) {
                repeatFrequencyString += " " + "截止到 " + ScheduleRepeatEndTypeActivity.getRepeatEndTimeString(scheduleData.getRepeatEndTime());
            } else if (scheduleData.getRepeatEndType() == 0) {
                repeatFrequencyString += " " + ScheduleRepeatEndTypeActivity.getRepeatForeverString(getApplicationContext());
            }
            tv_repeat.setText(repeatFrequencyString);
        } else {
            hideView(layout_repeat);
        }

        // The associate row is shown only when the processor holds some related data. This method
        // never hides it again.
        associateProcessor.applyRelateModel(scheduleData.getRelate());
        if (!associateProcessor.isAllDataEmpty()) {
            showView(layout_associate);
        }
        headerContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the detail with the failure layout. It hides both bottom bars and the comment list,
     * paints a grey background, drops the list adapter, and hides the more menu through
     * invalidateOptionsMenu.
     */
    public void showEmptyView() {
        hideView(layout_scheduleDetail);
        moreMenuVisible = false;
        hideView(layout_bottomLayout);
        hideView(bottomLayout);
        hideView(commentList);
        findViewById(R.id.comment_layout_line).setVisibility(View.GONE);
        showView(layout_empty);
        commentList.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
        commentList.setAdapter(null);
        if (tv_error != null) {
            tv_error.setText("加载失败~");
        }
        dismissDialog();
        invalidateOptionsMenu();
    }

    /**
     * Marks a viewer who is neither the creator nor invited with status 3, which shows the detail
     * read-only with a comment box. It uses creatorId, so it gives a correct answer only after
     * parseDetailModel has set creatorId.
     */
    private void refreshInviteStatus() {
        if (scheduleData == null) return;
        boolean isNotCreater = !Account.getInstance().isCurrentUserId(creatorId);
        boolean isNotInvited = !scheduleData.IsInvited();
        boolean isCanView = isNotCreater && isNotInvited;
        if (isCanView) {
            scheduleData.setInviteStatus(3);
        }
    }

    /**
     * Status 0 shows the invite notice at zero top margin with the accept and refuse tool bar and
     * no menu. Statuses 1 and 2 show a 16dp margin, the comment box and the menu. Status 3 matches
     * 1 and 2 except that the menu stays hidden.
     */
    public void changeInviteStatus(int inviteStatus) {
        showView(layout_scheduleDetail);

        // layout_content is assumed to sit in a LinearLayout, since its params are cast to
        // LinearLayout.LayoutParams and its top margin is changed in place.
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_content.getLayoutParams();
        switch (inviteStatus) {
            case 0:
                showView(layout_inviteNotice);
                params.topMargin = 0;
                layout_content.setLayoutParams(params);
                showBottomToolbar();
                moreMenuVisible = false;
                break;
            case 1:
            case 2:
                hideView(layout_inviteNotice);
                params.topMargin = Utils.dpToPx(16f);
                layout_content.setLayoutParams(params);
                showCommentInput();
                moreMenuVisible = true;
                break;
            case 3:
                hideView(layout_inviteNotice);
                params.topMargin = Utils.dpToPx(16f);
                layout_content.setLayoutParams(params);
                moreMenuVisible = false;
                hideView(layout_bottomLayout);
                showCommentInput();
                break;
        }
        invalidateOptionsMenu();
    }

    /**
     * The comment input and the tool bar are exclusive: each helper shows its own bar and divider
     * and hides the other pair.
     */
    private void showCommentInput() {
        showView(bottomLayout);
        findViewById(R.id.comment_layout_line).setVisibility(View.VISIBLE);
        hideView(layout_bottomLayout);
        findViewById(R.id.comment_layout_line_tool).setVisibility(View.GONE);
    }

    private void showBottomToolbar() {
        showView(layout_bottomLayout);
        findViewById(R.id.comment_layout_line_tool).setVisibility(View.VISIBLE);
        hideView(bottomLayout);
        findViewById(R.id.comment_layout_line).setVisibility(View.GONE);
    }

    /**
     * The note row appears when there is non-blank note text or either kind of attachment list.
     * Plain string attachments go through addAttachments and newer attachment objects go through
     * showAttachments.
     */
    public void showNote() {
        if (scheduleData.getNote() != null && !TextUtils.isEmpty(scheduleData.getNote().trim())) {
            showView(layout_note);
            showView(tv_note);
            tv_note.setText(scheduleData.getNote());
            // Links inside the note text are made tappable.
            CommonFunc.applyLinks(tv_note, this);
        }
        if (scheduleData.getAttachments() != null && scheduleData.getAttachments().size() > 0) {
            showView(layout_note);
            showView(layout_attachment);
            List<String> list = scheduleData.getAttachments();
            String[] strings = new String[list.size()];
            list.toArray(strings);
            addAttachments(strings);
        }
        if (scheduleData.getNewAttachments() != null && scheduleData.getNewAttachments().size() > 0) {
            showView(layout_note);
            showView(layout_attachment);
            showAttachments(new ArrayList(scheduleData.getNewAttachments()));
        }
    }

    @Override
    protected void onComment(Comment comment) {
        // Opens the comment editor with the same module type and object id used for loading
        // comments. The result returns to onActivityResult, which reloads comments.
        Intent intent = CommentActivity.getIntent(this, comment, objectId, 107);
        // A repeating schedule also passes the start of its day, so the new comment belongs to
        // this occurrence, the same way loadComments sends objectAt.
        if (scheduleData.isRepeatSchedule()) {
            intent.putExtra("_intent_schedule_repeat", ScheduleUtil.startOfDay(scheduleData.getStartAt()));
        }
        startActivityForResult(intent, CODE_REQUEST_COMMENT);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.schedule_detail_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.more);
        // Menu visibility follows moreMenuVisible. Every place that changes the flag calls
        // invalidateOptionsMenu so this method runs again.
        item.setVisible(moreMenuVisible);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.more) {
            showMoreMenu();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the linked meeting only when there is a conference id and the chamber is related.
     */
    @OnClick({R.id.schedule_conference, R.id.schedule_conference_layout})
    public void navConference() {
        String from = getIntent().getStringExtra("from");
        // When this screen was opened from the conference side, only a toast is shown, so the two
        // screens don't open each other again and again.
        if ("conference".equals(from)) {
            showToast(R.string.schedule_conference_has_opened);
            return;
        }

        if (!TextUtils.isEmpty(scheduleData.getConferenceId()) && scheduleData.isRelateChamber()) {
            HybridUriDispatch.openMeetingDetail(this, scheduleData.getConferenceId(), "schedule");
        }
    }

    // bit 1: location obtained, bit 2: map navigation requested
    private int locationState = 0;

    @OnClick(R.id.schedule_loc_layout) public void navToMap() {
        // A schedule with no coordinate needs no start point, because its map intents search by
        // the address text, so it goes straight to the chooser.
        if ((locationState & 1) == 1 || TextUtils.isEmpty(scheduleData.getCoordinate())) {
            openMapChooser();
        } else if (!checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                && !checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            Snackbar.make(v_parent, "定位权限被禁止, 您将无法获取准确导航至日程地点," +
                    "\n您可以去设置>权限管理中打开", Snackbar.LENGTH_LONG).show();
        } else {
            // Marks that the user is waiting. The location callback checks this bit to open the
            // chooser once a fix arrives.
            locationState = locationState | 0x2;
            showDialog("正在获取当前位置...");
        }
    }

    @OnClick(R.id.schedule_invite_layout) public void navInviteDetail() {
        Intent intent = new Intent(this, ScheduleInvitedDetailActivity.class);
        // The invite detail screen gets the schedule id and creatorId. creatorId is null if no
        // detail has been parsed yet.
        intent.putExtra("id", objectId);
        intent.putExtra("creatorId", creatorId);
        startActivity(intent);
    }

    @OnClick(R.id.schedule_notify_layout) public void navNotify() {
        // ScheduleNotifyActivity receives the whole current schedule.
        ScheduleNotifyActivity.runActivity(this, scheduleData);
    }

    @OnClick(R.id.schedule_accept_layout) public void navAccept() {
        acceptInvite();
    }

    @OnClick(R.id.schedule_refuse_layout) public void navRefuse() {
        refuseInvite();
    }

    @OnClick(R.id.schedule_comment_layout) public void navComment() {
        // A null comment opens CommentActivity for a new top-level comment.
        onComment((Comment)null);
    }


    /**
     * Checks the shown location text rather than the schedule field. On a non-empty text it opens
     * the map picker, which calls back into the three on*MapSelected methods of this class.
     */
    private void openMapChooser() {
        if (TextUtils.isEmpty(tv_loc.getText().toString())) {
            Snackbar.make(v_parent, R.string.wrong_location, Snackbar.LENGTH_SHORT).show();
        } else {
            MapItemDialog dialog = new MapItemDialog(this);
            dialog.setTitle(getString(R.string.find_way_by));
            dialog.setView(dialog.createView());
            dialog.setOnMapSelectedListener(this);
            dialog.show();
        }
    }

    /**
     * A one-off schedule is accepted with mode 0 and time 0. A repeating one asks first: the
     * current button sends mode 1, the later button sends mode 2, and both pass the start of the
     * occurrence's day.
     */
    private void acceptInvite() {
        if (!scheduleData.isRepeatSchedule()) {
            acceptSchedule(0, 0L);
        } else {
            showUpdateModeDialog(new UpdateModeDialogListener() {
                @Override public void onCurrent(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    acceptSchedule(1,
                            ScheduleUtil.startOfDay(scheduleData.getStartAt()));
                }

                @Override
                public void onLater(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    acceptSchedule(2,
                            ScheduleUtil.startOfDay(scheduleData.getStartAt()));
                }
            });
        }
    }

    private void refuseInvite() {
        // The refuse action is logged to statistics before the mode is chosen.
        PelvaraAgent.trackTimedEvent("M10079");
        if (!scheduleData.isRepeatSchedule()) {
            refuseSchedule(0, 0L);
        } else {
            showUpdateModeDialog(new UpdateModeDialogListener() {
                @Override public void onCurrent(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    refuseSchedule(1,
                            ScheduleUtil.startOfDay(scheduleData.getStartAt()));
                }

                @Override
                public void onLater(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    refuseSchedule(2,
                            ScheduleUtil.startOfDay(scheduleData.getStartAt()));
                }
            });
        }

    }

    /**
     * The callback's own scheduleData parameter hides the field, so the field is reached through
     * ScheduleDetailActivity.this. The server response itself is not used here.
     */
    private void acceptSchedule(int mode, long startAt) {
        showDialog();

        String objectId = this.objectId;
        ScheduleDataUtil.getInstance().acceptInvite(objectId, mode, startAt, new ScheduleDataUtil.NetCallback() {
            @Override public void onSuccess(ScheduleData scheduleData) {
                dismissDialog();

                // The local copy is updated to match the acceptance: status 1 and one more
                // accepted invitee. The invite row is then redrawn from these counts.
                ScheduleDetailActivity.this.scheduleData.setInviteStatus(1);
                ScheduleDetailActivity.this.scheduleData.getInvited().accepted += 1;
                refreshScheduleTimes();
                refreshInviteStatus();

                // A layout transition is set before the invite notice is removed, so the removal
                // is animated, and the comment box then takes the place of the accept and refuse
                // bar.
                layout_scheduleDetail.setLayoutTransition(new LayoutTransition());
                layout_scheduleDetail.removeView(layout_inviteNotice);
                showCommentInput();
                // The accepted state is cached, so a later cached load shows the same status.
                saveDetailJson(ScheduleDetailActivity.this.objectId, objectType, ScheduleDetailActivity.this.scheduleData.toJsonObject());

                String text = formatAcceptSum(ScheduleDetailActivity.this.scheduleData.getInvitedAcceptSum(),
                        ScheduleDetailActivity.this.scheduleData.getInvitedSum());
                setOptionalText(layout_invite, tv_invite, text);

                moreMenuVisible = true;
                invalidateOptionsMenu();

                showToast("接受成功");
            }

            @Override public void onError(String code, String msg) {
                dismissDialog();
                showToast("接受失败");
            }
        });
    }

    /**
     * Same mode and time rules as acceptSchedule. The count change on success depends on whether
     * the viewer had accepted before.
     */
    private void refuseSchedule(int mode, long startAt) {
        showDialog();

        String objectId = this.objectId;
        ScheduleDataUtil.getInstance().refuseInvite(objectId, mode, startAt, new ScheduleDataUtil.NetCallback() {
            @Override public void onSuccess(ScheduleData scheduleData) {
                dismissDialog();

                // Example: with 3 of 5 accepted and the viewer at status 1, refusing shows 2 of 5.
                // From status 0 or 2 the accepted count stays the same.
                if (ScheduleDetailActivity.this.scheduleData.getInviteStatus() == 1) {
                    ScheduleDetailActivity.this.scheduleData.getInvited().accepted -= 1;
                }
                ScheduleDetailActivity.this.scheduleData.setInviteStatus(2);
                // The refuse count is bumped locally, and an earlier acceptance is taken off the
                // accepted count that the invite row shows.
                ScheduleDetailActivity.this.scheduleData.getInvited().refused += 1;
                refreshScheduleTimes();
                refreshInviteStatus();

                layout_scheduleDetail.setLayoutTransition(new LayoutTransition());
                layout_scheduleDetail.removeView(layout_inviteNotice);
                showCommentInput();

                // formatInvited returns "" when the total is 0, and setOptionalText then hides the
                // invite row.
                String text = formatInvited(ScheduleDetailActivity.this.scheduleData.getInvited());
                setOptionalText(layout_invite, tv_invite, text);
                moreMenuVisible = true;
                invalidateOptionsMenu();

                showToast("拒绝成功");
            }

            @Override public void onError(String code, String msg) {
                dismissDialog();
                showToast("拒绝失败");
            }
        });
    }

    /**
     * creatorId stays null until a detail has been shown, so the menu does nothing before then.
     * The creator gets edit/delete, and everyone else gets the accept/refuse toggle.
     */
    private void showMoreMenu() {
        if (creatorId == null)
            return;

        if (Account.getInstance().isCurrentUserId(creatorId)) {
            showEditDeleteDialog();
        } else {
            showAcceptRefuseDialog();
        }
    }

    /**
     * Position 0 edits and position 1 deletes. Both positions use the same custom row layout, and
     * only the text color tells them apart.
     */
    private void showEditDeleteDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        final String[] items = {getString(R.string.edit), getString(R.string.delete)};
        builder.adapter(new BaseDialogAdapter(items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) ScheduleDetailActivity.this.getLayoutInflater().inflate(R.layout.schedule_dialog_text_item, parent, false);
                textView.setText(getItem(position));
                textView.setTextColor(Color.parseColor("#333333"));
                if (position == 1) // delete
                    textView.setTextColor(Color.parseColor("#FA5046"));
                return textView;
            }
        }, new MaterialDialog.ListCallback() {
            @Override public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                dialog.dismiss();
                if (position == 0) {
                    editSchedule();
                } else if (position == 1) {
                    deleteSchedule();
                }
            }
        }).show();
    }

    /**
     * Edit modes follow the same rule as accept: 0 with time 0 for a one-off schedule, and 1 or 2
     * with objectAt for a repeating one. The edit screen decides how to apply the mode.
     */
    private void editSchedule() {
        if (!scheduleData.isRepeatSchedule()) {
            ScheduleCreateActivity.runActivity(this, scheduleData, 0L, 0);
        } else {
            showUpdateModeDialog(new UpdateModeDialogListener() {
                @Override public void onCurrent(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    ScheduleCreateActivity.runActivity(ScheduleDetailActivity.this, scheduleData,
                            objectAt, 1);
                }

                @Override public void onLater(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    ScheduleCreateActivity.runActivity(ScheduleDetailActivity.this, scheduleData,
                            objectAt, 2);
                }
            });
        }
    }

    /**
     * A one-off schedule needs only a confirm dialog. For a repeating one, choosing current or
     * later is itself the confirmation, and both paths end in confirmDelete.
     */
    private void deleteSchedule() {
        if (!scheduleData.isRepeatSchedule()) {
            new MaterialDialog.Builder(ScheduleDetailActivity.this)
                    .content(R.string.schedule_dialog_delete_content)
                    .negativeText(R.string.schedule_dialog_cancel)
                    .positiveText(R.string.schedule_dialog_delete)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            confirmDelete(0L, 0, scheduleData);
                        }
                    }).show();
        } else {
            showUpdateModeDialog(new UpdateModeDialogListener() {
                @Override public void onCurrent(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    confirmDelete(objectAt, 1, scheduleData);
                }

                @Override public void onLater(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    confirmDelete(objectAt, 2, scheduleData);
                }
            });
        }
    }

    /**
     * For a schedule with a related chamber, the user also chooses whether the linked conference
     * is deleted: cancel deletes only the schedule and OK deletes both. Without a chamber, only
     * the schedule is deleted.
     */
    private void confirmDelete(final long startAt, final int mode, final ScheduleData scheduleData) {
        if (scheduleData.isRelateChamber()) {
            new MaterialDialog.Builder(ScheduleDetailActivity.this)
                    .content(R.string.schedule_dialog_delete_chamber)
                    .negativeText(R.string.schedule_dialog_cancel)
                    .positiveText(R.string.schedule_dialog_ok)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            deleteWithMode(startAt, mode, false, scheduleData);
                        }
                    })
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            deleteWithMode(startAt, mode, true, scheduleData);
                        }
                    }).show();
        } else {
            deleteWithMode(startAt, mode, false, scheduleData);
        }
    }

    /**
     * On success the screen closes after the deep-link notice. On failure it stays open with only
     * a toast.
     */
    private void deleteWithMode(long startAt, int mode, boolean deleteConference, ScheduleData scheduleData) {
        showDialog();

        ScheduleDataUtil.getInstance().deleteSchedule(mode, startAt, deleteConference, scheduleData, new ScheduleDataUtil.NetCallback() {
            @Override public void onSuccess(ScheduleData scheduleData) {
                dismissDialog();
                showToast("删除成功");
                notifyWebViewRefresh();
                finish();
            }

            @Override public void onError(String code, String msg) {
                dismissDialog();
                showToast("删除失败");
            }
        });
    }

    // 从网页打开时通知网页刷新
    private void notifyWebViewRefresh() {
        // The broadcast is sent only when this screen came from a deep link.
        if (isDeepLink) {
            Intent intent = new Intent("com.weibangong.engineering.action.jswebactivity");
            sendBroadcast(intent);
        }
    }

    /**
     * For status 1 the dialog offers refusing, in red. For status 2 it offers accepting. For any
     * other status the dialog still shows, with its inflated texts and no action set.
     */
    public void showAcceptRefuseDialog() {
        View view = View.inflate(this, R.layout.schedule_accept_refuse_layout, null);

        TextView tv_title = (TextView) view.findViewById(R.id.title);
        TextView tv_action = (TextView) view.findViewById(R.id.action);

        final MaterialDialog dialog = new MaterialDialog.Builder(this).customView(view, false).build();
        if (scheduleData.getInviteStatus() == 1) {
            tv_title.setText(String.format(getString(R.string.schedule_accepted), scheduleData.getCreatedByIdInfo().fullname));
            tv_action.setText(R.string.refuse);
            tv_action.setTextColor(Color.parseColor("#FA5046"));
            tv_action.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                    refuseInvite();
                }
            });
        } else if (scheduleData.getInviteStatus() == 2) {
            tv_title.setText(String.format(getString(R.string.schedule_refused), scheduleData.getCreatedByIdInfo().fullname));
            tv_action.setText(R.string.accept);
            tv_action.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                    acceptInvite();
                }
            });
        }
        dialog.show();
    }

    /**
     * The negative button means only this occurrence and the positive button means this and later
     * ones. The listener runs before the dialog is dismissed.
     */
    private void showUpdateModeDialog(final UpdateModeDialogListener listener) {
        new MaterialDialog.Builder(this)
                .content(getString(R.string.schedule_tip_title))
                .negativeText(R.string.schedule_current)
                .negativeColor(getResources().getColor(R.color.official_blue))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        listener.onCurrent(dialog, which);
                        dialog.dismiss();
                    }
                })
                .positiveText(R.string.schedule_later)
                .positiveColor(getResources().getColor(R.color.official_blue))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        listener.onLater(dialog, which);
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both results reload comments, and a successful reload also refreshes the detail through
        // fetchDetail.
        if (requestCode == CODE_REQUEST_COMMENT && resultCode == RESULT_OK) {
            loadComments();
        } else if (requestCode == CODE_REQUEST_NOTIFY && resultCode == RESULT_OK) {
            loadComments();
        }
    }

    /**
     * The event's schedule goes through JSON and back via parseDetailModel, so it follows the same
     * parsing and display path as a server load.
     */
    public void onEventMainThread(ScheduleDataEvent event) {
        // Events arrive on the main thread while the EventBus registration made in initViews is
        // active.
        scheduleData = event.data;
        parseDetailModel(new Gson().toJson(scheduleData));
    }

    /**
     * Must run after each server load that replaces scheduleData. Otherwise a schedule opened from
     * the day list would show the first occurrence's times instead of the tapped occurrence's
     * times.
     */
    private void refreshScheduleTimes() {
        if (isFromDaySchedule) {
            scheduleData.setCurrentN(currentRepeatN);
            scheduleData.setStartAt(startAt);
            scheduleData.setEndAt(endAt);
            scheduleData.setNoticedAt(noticedAt);
        }
        // objectAt is always derived from the final start time. Example: a tapped occurrence later
        // in the series gives the start of that later day, not the start of the series.
        objectAt = ScheduleUtil.startOfDay(scheduleData.getStartAt());
    }

    @Override public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A total of zero or less gives "", which hides the invite row. Otherwise accepted and total
     * fill the format string, for example 2 and 5.
     */
    private String formatAcceptSum(int accepted, int total) {
        if (total <= 0) return "";
        return String.format(getString(R.string.schedule_format_accept), accepted, total);
    }

    private String formatInvited(ScheduleInvited scheduleInvited) {
        if (scheduleInvited.total == 0) return "";
        return String.format(getString(R.string.schedule_format_accept), scheduleInvited.accepted, scheduleInvited.total);
    }

    /**
     * Only a VISIBLE view is set to GONE. An INVISIBLE or null view is left as it is.
     */
    protected void hideView(View view) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the row with the text, or hides the whole row when the text is null or empty, so
     * callers can pass "" to hide a row.
     */
    private void setOptionalText(ViewGroup layoutView, TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            showView(layoutView);
            textView.setText(text);
        } else {
            hideView(layoutView);
        }
    }

    /**
     * Callbacks for the two buttons of showUpdateModeDialog. Callers map onCurrent to mode 1 and
     * onLater to mode 2.
     */
    public interface UpdateModeDialogListener {
        void onCurrent(@NonNull MaterialDialog dialog, @NonNull DialogAction which);

        void onLater(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    private void requestLocation() {
        // Each call makes a new locator. The callback stops it after the first fix, so poiData
        // holds one snapshot and is not tracked afterwards.
        locationUtils = new BaiDuLocationUtils();
        locationUtils.setCallback(new BaiDuLocationUtils.OnBaiDuMapLocationInfoCallBack() {
            @Override
            public void onLocated(BDLocation location) {
                locationUtils.stop();
                // An existing poiData object is reused and overwritten field by field, with
                // mapVendor set to 1 for this position.
                if (poiData == null) {
                    poiData = new PoiData();
                }
                poiData.mapVendor = 1;
                poiData.latitude = location.getLatitude();
                poiData.longitude = location.getLongitude();
                poiData.province = location.getProvince();
                poiData.cityCode = location.getCityCode();
                poiData.city = location.getCity();
                poiData.district = location.getDistrict();

                // The title wraps the address string in a resource format. The detail field keeps
                // the raw address string.
                poiData.addressTitle = String.format(getString(R.string.location_poi_info_title), location.getAddrStr());
                poiData.addressDetail = location.getAddrStr();

                // Setting bit 1 here is the only route to openMapChooser for a schedule with
                // coordinates, so poiData is always filled in before any map callback reads
                // poiData.latitude or poiData.longitude.
                locationState = (locationState | 0x1);
                // The chooser opens here only when the user already tapped the location row and is
                // waiting on the dialog.
                if ((locationState & 2) == 2) {
                    dismissDialog();
                    openMapChooser();
                }
            }
        });
        locationUtils.start();
    }

    /**
     * 打开百度地图
     */
    @Override
    public void onBaiduMapSelected() {

        // Without a coordinate, the route is searched by the shown address text from the current
        // position. With a coordinate, the route uses poiData as the start and the parsed
        // coordinate as the end, in the coordinate type named in the URI.
        if (TextUtils.isEmpty(scheduleData.getCoordinate())) {
            try {
                Intent intent = Intent.parseUri("intent://map/direction?origin=我的位置&destination=" +
                        tv_loc.getText().toString() +
                        "&mode=driving&src=weibangong#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end", 0);
                startActivity(intent);
            } catch (URISyntaxException e) {
                PelvaraLog.error(TAG, "FAILED to launch Baidu map");
                Snackbar.make(v_parent, R.string.failed_to_launch_baidu_map, Snackbar.LENGTH_LONG).show();
            }
        } else {
            try {
                // The parsed coordinate gives latitude at index 0 and longitude at index 1, as
                // both are appended to the destination.
                double[] ends = MapUtils.parseLatLngArray(scheduleData.getCoordinate());

                StringBuilder sb = new StringBuilder("intent://map/direction?");
                //起点
                sb.append("origin=latlng:").append(poiData.latitude).append(",").append(poiData.longitude).append("|name:我的位置");
                //终点
                sb.append("&destination=latlng:").append(ends[0]).append(",").append(ends[1]).append("|name:").append(scheduleData.getLocation());
                sb.append("&mode=driving&coord_type=bd09ll&src=weibangong#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");

                PelvaraLog.debug("map " + TAG, " Baidu: " + sb.toString());

                Intent intent = Intent.parseUri(sb.toString(), 0);
                startActivity(intent);
            } catch (URISyntaxException e) {
                PelvaraLog.error(TAG, "FAILED to launch Baidu map");
                Snackbar.make(v_parent, R.string.failed_to_launch_baidu_map, Snackbar.LENGTH_LONG).show();
            }
        }

    }

    /**
     * 打开高德地图
     */
    @Override
    public void onGaodeMapSelected() {

        // Without a coordinate, the app gets a keyword search for the shown address. With a
        // coordinate, both the start and the end pass through MapUtils.bdDecrypt before they go
        // into the route URI.
        if (TextUtils.isEmpty(scheduleData.getCoordinate())) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setData(Uri.parse("androidamap://keywordNavi?sourceApplication=weibangong&keyword=" +
                    tv_loc.getText().toString() + "&style=2"));
            startActivity(intent);
        } else {
            double[] ends = MapUtils.parseLatLngArray(scheduleData.getCoordinate());
            double[] bdDecrypt1 = MapUtils.bdDecrypt(poiData.latitude, poiData.longitude);
            double[] bdDecrypt2 = MapUtils.bdDecrypt(ends[0], ends[1]);

            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");

            //起点
            StringBuilder sb = new StringBuilder("androidamap://route?sourceApplication=weibangong");
            sb.append("&slat=").append(bdDecrypt1[0]).append("&slon=").append(bdDecrypt1[1]).append("&sname=我的位置");
            //终点
            sb.append("&dlat=").append(bdDecrypt2[0]).append("&dlon=").append(bdDecrypt2[1]).append("&dname=").append(scheduleData.getLocation());
            sb.append("&dev=0&m=0&t=2");

            PelvaraLog.debug("map " + TAG, " Gaode: " + sb.toString());

            intent.setData(Uri.parse(sb.toString()));
            // Unlike the Baidu handler, no exception is caught here, so any failure to start the
            // activity reaches the caller.
            startActivity(intent);
        }

    }

    /**
     * 打开腾讯地图
     */
    @Override
    public void onTencentMapSelected() {

        // Same split as the other two handlers. The address text is trimmed, and the coordinate
        // route passes both points through MapUtils.bdDecrypt before building the URI.
        if (TextUtils.isEmpty(scheduleData.getCoordinate())) {
            Intent intent = new Intent();
            intent.setData(Uri.parse("qqmap://map/routeplan?type=drive&from=我的位置&fromcoord=CurrentLocation&to=" +
                    tv_loc.getText().toString().trim() + "&referer=weibangong"));
            startActivity(intent);
        } else {
            double[] ends = MapUtils.parseLatLngArray(scheduleData.getCoordinate());
            double[] bdDecrypt1 = MapUtils.bdDecrypt(poiData.latitude, poiData.longitude);
            double[] bdDecrypt2 = MapUtils.bdDecrypt(ends[0], ends[1]);

            Intent intent = new Intent();
            StringBuilder sb = new StringBuilder("qqmap://map/routeplan?");
            sb.append("type=drive&from=我的位置").append("&fromcoord=").append(bdDecrypt1[0]).append(",").append(bdDecrypt1[1]);
            sb.append("&to=").append(scheduleData.getLocation()).append("&tocoord=").append(bdDecrypt2[0]).append(",").append(bdDecrypt2[1]);
            sb.append("&coord_type=2&policy=0&referer=weibangong");

            PelvaraLog.debug("map " + TAG, " Tencent: " + sb.toString());

            intent.setData(Uri.parse(sb.toString()));
            startActivity(intent);
        }

    }
}
