/*
 * Runs the Android screen that creates or edits one calendar schedule and holds the whole form in
 * a single shared `ScheduleData`. The static `runActivity` overloads pack intent extras.
 * `onCreate` then calls `initData`, which picks a `typeMode` and fills `scheduleData`, and
 * afterwards `initViews`, which renders that data and wires up the pickers. Edits from the time
 * picker, the contact book callbacks and the child activities' `onActivityResult` results all
 * write back into `scheduleData`. The menu save path validates the times and calls
 * `createHelper.startUpload()`. `getApi` switches on `typeMode` to send a create, update or draft
 * request. A separate conflict check posts the chosen time range and the invitees, then shows the
 * outcome on the suggest button.
 */
package com.pelvara.app.oa.calendar.activity;

import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.AssociateProcessor;
import com.pelvara.app.oa.associate.event.AssociateStatusEvent;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.app.oa.calendar.model.ScheduleInvited;
import com.pelvara.app.oa.calendar.model.SuggestRequestModel;
import com.pelvara.app.oa.calendar.model.SuggestTimeModel;
import com.pelvara.app.oa.calendar.utils.ScheduleDataUtil;
import com.pelvara.app.oa.calendar.utils.ScheduleUtil;
import com.pelvara.app.oa.core.CreateActionListener;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.core.views.items.CommonItemView;
import com.pelvara.app.oa.core.views.items.EditableItemView;
import com.pelvara.app.oa.draft.DraftOptionInterface;
import com.pelvara.app.oa.draft.DraftUtil;
import com.pelvara.app.oa.draft.model.DraftModel;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.other.activity.PoiSearchActivity;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.app.oa.work.utils.WorkUtils;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.widget.appmsg.AppMsg;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reuses one `ScheduleData` instance for the form. `buildScheduleData` mutates it in place, so
 * anything set earlier (coordinate, chamber and conference ids, repeat fields) persists into the
 * saved result unless it is overwritten.
 */
public class ScheduleCreateActivity extends BaseCreateActivity {

    /**
     * Character limit for the schedule content field, enforced by `MaxNumTextWatcher`, which trims
     * pasted or typed text back to this length.
     */
    public static final int MAX_NUM_CONTENT = 5000;

    /**
     * Request codes for the child activities started with `startActivityForResult`.
     * `onActivityResult` also checks a fixed result code for each: 100, 101, 102, 103, 107 and 1,
     * in this order.
     */
    public static final int REQUEST_REPEAT_TYPE = 16;
    public static final int REQUEST_REPEAT_FREQUENCY = 32;
    public static final int REQUEST_REPEAT_END = 48;
    public static final int REQUEST_ALERT_TIME = 64;
    public static final int REQUEST_SELECT_LOCATION = 80;
    public static final int REQUEST_SUGGEST = 96;

    public static final String SCHEDULE_DATA = "schedule_data";
    public static final String TYPE_MODE = "type_mode";
    public static final String UPDATE_TYPE = "update_type";
    public static final String UPDATE_START = "update_start";
    public static final String CONTACTSMODES = "_contactsmodel";

    /**
     * Values for `typeMode`. `getApi` sends the request by this value: create for 2, 5 and 6;
     * update for 1; the draft requests for 3 and 4.
     */
    public static final int TYPE_UPDATE = 1;
    public static final int TYPE_CREATE = 2;
    public static final int TYPE_SAVE_DRAFT = 3;
    public static final int TYPE_UPDATE_DRAFT = 4;
    public static final int TYPE_FROM_DRAFT = 5;
    public static final int TYPE_DEEPLINK = 6;

    // 冲突检测状态
    public static final int TYPE_NORMAL = 16;
    /**
     * Values passed to `updateSuggestState`. `TYPE_ERROR` has no case there and leaves the button
     * as it was; `requestSuggest` uses it only to tell that a cached suggestion cannot answer.
     */
    public static final int TYPE_CHECKING = 17;
    public static final int TYPE_CONFLICT = 18;
    public static final int TYPE_IDLE = 19;
    public static final int TYPE_ERROR = 20;


    @BindView(R.id.scroll_view)
    ScrollView scroll_view;
    @BindView(R.id.linear_layout)
    LinearLayout linear_layout;
    @BindView(R.id.note_layout)
    LinearLayout layout_note;
    @BindView(R.id.more_layout)
    LinearLayout layout_more;
    @BindView(R.id.associate_layout)
    LinearLayout layout_associate;
    @BindView(R.id.suggest_content_layout)
    LinearLayout layout_suggest;
    @BindView((R.id.associate_container))
    FrameLayout associate_container;

    @BindView(R.id.item_content)
    EditableItemView item_content;
    @BindView(R.id.item_location)
    CommonItemView item_location;
    @BindView(R.id.item_invite_content)
    CommonItemView item_invite;
    @BindView(R.id.item_notify_content)
    CommonItemView item_notify;
    @BindView(R.id.item_remind_content)
    CommonItemView item_remind;

    @BindView(R.id.item_repeat_content)
    CommonItemView item_repeatType;
    @BindView(R.id.item_repeat_step)
    CommonItemView item_repeatFrequency;
    @BindView(R.id.item_repeat_end_type)
    CommonItemView item_repeatEndType;
    @BindView(R.id.note_content)
    EditText et_note;

    @BindView(R.id.start_date_content)
    TextView tv_startDate;
    @BindView(R.id.start_time_content)
    TextView tv_startTime;
    @BindView(R.id.end_date_content)
    TextView tv_endDate;
    @BindView(R.id.end_time_content)
    TextView tv_endTime;

    @BindView(R.id.start_text)
    TextView tv_start;
    @BindView(R.id.suggest_check)
    TextView tv_suggest_check;
    @BindView(R.id.suggest_title)
    TextView tv_suggest_title;

    /**
     * Drives the animated dots on the suggest button while a conflict check is in flight. It is
     * replaced on each check and cancelled in `onDestroy`.
     */
    private ValueAnimator checkingAnimator;
    private int typeMode = TYPE_CREATE;
    /**
     * Remembers the mode in force before `DraftListener.onSaveToDraft` switched to
     * `TYPE_SAVE_DRAFT`, so that a failed draft save can restore the normal save branch.
     */
    private int modeBeforeSaveDraft = TYPE_CREATE;
    private boolean isFromDraft;
    /**
     * `updateType` and `updateStart` come from the update intent and are passed unchanged to
     * `ScheduleDataUtil.updateSchedule`. An `updateType` of 1 also clears the repeat settings
     * during init.
     */
    private int updateType;
    private long updateStart;

    private ScheduleData scheduleData;
    private TimePickerDialog.Builder timePickerBuilder;
    private AssociateProcessor associateProcessor;

    // 当前选择的是开始日期还是结束日期
    private boolean editingStart = true;
    // 标志,结束时间是否被修改过
    private boolean endEdited = false;

    /**
     * `startDay` is the weekday index of the most recently picked date. `endDay` is the weekday
     * index of the start time captured when the start picker opened. Together they move one
     * weekday in the repeat detail after the start changes.
     */
    private int startDay;
    private int endDay;
    private DraftModel draftModel;
    // 被邀请的人
    private ArrayList<Contact> invitedContacts = new ArrayList<>();
    private PoiData poiData;
    public static final String DRAFT_MODEL = "_draftmodel";
    public static final String IS_FROM_DRAFT = "isfromdraft";
    public static final String SCHEDULE_CREATE_TIME = "schedule_create_time";

    /**
     * update schedule
     */
    public static void runActivity(Activity activity, ScheduleData data, long startMills, int type) {
        // Opens the editor for an existing schedule and finishes the calling activity. The invitee
        // ids are flattened into one string list from single users, departments and groups. The
        // current user is skipped from the single-user list only, by unboxing each `Long` and
        // comparing it to the parsed account id.
        Intent intent = new Intent(activity, ScheduleCreateActivity.class);

        List<String> ids = new ArrayList<>();
        ScheduleInvited invited = data.getInvited();
        if(null != invited.singleInviteItems) {
            for (Long sid : invited.singleInviteItems) {
                if (sid == StringUtils.toLong(Account.getInstance().getUserId())) {
                    continue;
                }
                ids.add(String.valueOf(sid));
            }
        }
        if(null != invited.departmentInviteItems) {
            for (Long sid : invited.departmentInviteItems) {
                ids.add(String.valueOf(sid));
            }
        }
        if(null != invited.groupInviteItems){
            for (Long sid : invited.groupInviteItems) {
                ids.add(String.valueOf(sid));
            }
        }

        // The cast is needed so that the list goes through `putExtra(String, Serializable)`.
        // `initData` reads it back as an `ArrayList<String>`.
        intent.putExtra(CONTACTSMODES, (Serializable) ids);
        intent.putExtra(SCHEDULE_DATA, data);
        intent.putExtra(TYPE_MODE, TYPE_UPDATE);
        intent.putExtra(UPDATE_TYPE, type);
        intent.putExtra(UPDATE_START, startMills);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * create new schedule from draft
     */
    public static void runActivity(Context context, DraftModel draftModel) {
        // Reopens a saved draft. It builds the same flattened invitee id list as the update
        // overload. Here the current user is excluded by comparing string forms, and every invitee
        // branch first checks that the draft has an invited block at all.
        Intent intent = new Intent(context, ScheduleCreateActivity.class);
        intent.putExtra(DRAFT_MODEL, draftModel);

        List<String> ids = new ArrayList<>();
        if(null != draftModel.invited && null != draftModel.invited.singleInviteItems) {
            for (Long sid : draftModel.invited.singleInviteItems) {
                if (String.valueOf(sid).equals(Account.getInstance().getUserId())) {
                    continue;
                }
                ids.add(String.valueOf(sid));
            }
        }
        if(null != draftModel.invited && null != draftModel.invited.departmentInviteItems) {
            for (Long sid : draftModel.invited.departmentInviteItems) {
                ids.add(String.valueOf(sid));
            }
        }

        if(null != draftModel.invited && null != draftModel.invited.groupInviteItems) {
            for (Long sid : draftModel.invited.groupInviteItems) {
                ids.add(String.valueOf(sid));
            }
        }

        intent.putExtra(CONTACTSMODES, (Serializable) ids);
        intent.putExtra(IS_FROM_DRAFT, true);
        intent.putExtra(TYPE_MODE, TYPE_FROM_DRAFT);
        context.startActivity(intent);
    }

    /**
     * create new schedule at the given time
     */
    public static void runActivity(Context context, long timeMill) {
        // Plain create entry point. No invitee extra is added, so `initData` reads `CONTACTSMODES`
        // as absent for this path.
        Intent intent = new Intent(context, ScheduleCreateActivity.class);
        intent.putExtra(SCHEDULE_CREATE_TIME, timeMill);
        intent.putExtra(TYPE_MODE, TYPE_CREATE);
        context.startActivity(intent);
    }

    /**
     * create new schedule at the given time with a relate model
     */
    public static void runActivity(Context context, long timeMills,RelateModel relateModel) {
        // Create entry point that carries a relate model. It wraps the model in a fresh
        // `ScheduleData`, so `initData` receives a non-null object and skips its default
        // `alertTime` of -1 on this path.
        Intent intent = new Intent(context, ScheduleCreateActivity.class);
        intent.putExtra(SCHEDULE_CREATE_TIME, timeMills);
        ScheduleData data=new ScheduleData();
        data.setRelate(relateModel);
        intent.putExtra(SCHEDULE_DATA, data);
        intent.putExtra(TYPE_MODE, TYPE_CREATE);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: `ButterKnife.bind` must run before `initViews` touches the bound views,
        // and `initData` must run before `initViews` reads `scheduleData`, `typeMode` and
        // `invitedContacts`.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_create_layout);
        ButterKnife.bind(this);
        initData();
        initViews();
    }

    /**
     * Creates the associate processor and scheduleData and sets typeMode from the intent.
     * initViews depends on all three, so this must run first.
     */
    private void initData(){
        // The processor offers three relate types. `initViews` adds its detail view, and
        // `buildScheduleData` reads its state back with `toRelateModel`.
        associateProcessor = new AssociateProcessor.Builder(this)
                .addTypes("customer", "contract", "project")
                .build();
        Intent intent = getIntent();
        scheduleData = (ScheduleData) intent.getSerializableExtra(SCHEDULE_DATA);
        // A schedule passed in by the caller (update, or create with a relate model) is used as
        // is. Otherwise a blank one gets an alert time of -1.
        if (scheduleData == null) {
            scheduleData = new ScheduleData();
            scheduleData.setAlertTime(-1L);
        }
        // A deep-link launch ignores `TYPE_MODE`, the invitee id extra and the draft flag.
        // `initDeepLinkMode` reads invitees from its own extras instead.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            typeMode = TYPE_DEEPLINK;
        } else {
            typeMode = intent.getIntExtra(TYPE_MODE, TYPE_CREATE);
            ArrayList<String> invitesIds = (ArrayList<String>) intent.getSerializableExtra(CONTACTSMODES);
            List<Contact> contactList = ContactDoc.getInstance().getContactsByIds(Contact.toLongIds(invitesIds));
            // The cast requires getContactsByIds to return an ArrayList; any other List type throws
            // ClassCastException.
            invitedContacts = (ArrayList<Contact>) contactList;
            isFromDraft = intent.getBooleanExtra(IS_FROM_DRAFT, false);
        }
        // Each mode initialiser sets the title and adjusts start and end times. Any `typeMode`
        // value outside these four skips time setup entirely.
        if (typeMode == TYPE_CREATE) {
            initCreateMode(intent);
        } else if (typeMode == TYPE_UPDATE) {
            initUpdateMode(intent);
        } else if (typeMode == TYPE_FROM_DRAFT) {
            initDraftMode(intent);
        } else if (typeMode == TYPE_DEEPLINK) {
            initDeepLinkMode(intent);
        }
        // Computed after the mode initialiser, so it reflects the final, possibly rounded start
        // time rather than the one in the intent.
        startDay = ScheduleUtil.getWeekdayIndex(scheduleData.getStartAt());

        // Rebuilds the toolbar menu because `onCreateOptionsMenu` inflates a different menu
        // depending on the `typeMode` chosen above.
        invalidateOptionsMenu();
    }

    private void initCreateMode(Intent intent) {
        setTitle("新建日程");
        // Falls back to the current time when no start time was passed. The end defaults to
        // exactly one hour after the rounded start: 60 × 60 × 1000 = 3,600,000 ms.
        long timeMill = intent.getLongExtra(SCHEDULE_CREATE_TIME, System.currentTimeMillis());
        long temp = ScheduleUtil.roundUpToFiveMinutes(timeMill);
        scheduleData.setStartAt(temp);
        scheduleData.setEndAt(temp + 60L * 60L * 1000L);
    }

    private void initDraftMode(Intent intent) {
        setTitle("新建日程");
        // A missing draft is fatal here. The draft replaces the `scheduleData` built in
        // `initData`, and `poiData` is seeded from its location text and stored coordinate so that
        // a later location search starts from that place.
        draftModel = (DraftModel) intent.getSerializableExtra(DRAFT_MODEL);
        if (draftModel == null) {
            throw new IllegalArgumentException("草稿箱数据不允许为空!");
        } else {
            scheduleData = ScheduleData.builder(draftModel);
            if (poiData == null) {
                poiData = new PoiData();
            }
            poiData.addressTitle = scheduleData.getLocation();

            double[] locs = MapUtils.parseLatLngArray(scheduleData.getCoordinate());
            if (locs != null) {
                poiData.latitude = locs[0];
                poiData.longitude = locs[1];
            }
            // Reuses the update setup for rounding. This also means the title set just above is
            // replaced by `initUpdateMode`'s own title.
            initUpdateMode(intent);
        }
    }

    private void initUpdateMode(Intent intent) {
        setTitle("编辑日程");
        // Both extras default to zero when absent, for example on the draft path.
        updateType = intent.getIntExtra(UPDATE_TYPE, 0);
        updateStart = intent.getLongExtra(UPDATE_START, 0L);

        // Start and end are each rounded independently with `ScheduleUtil.roundUpToFiveMinutes`,
        // so the stored duration can change by rounding.
        long temp = ScheduleUtil.roundUpToFiveMinutes(scheduleData.getStartAt());
        scheduleData.setStartAt(temp);

        temp = ScheduleUtil.roundUpToFiveMinutes(scheduleData.getEndAt());
        scheduleData.setEndAt(temp);

        // For `updateType` 1 the repeat type and status are zeroed before `initViews` reads them.
        // As a result, the repeat frequency and end rows stay hidden.
        if (updateType == 1) {
            scheduleData.setRepeatType(0);
            scheduleData.setRepeatStatus(0);
        }
    }

    private void initDeepLinkMode(Intent intent) {
        setTitle("新建日程");
        // Builds the invitees from a "toids" string extra. It also assigns through the same
        // `ArrayList` cast as the non-deep-link branch in `initData`.
        List<Long> ids = Contact.toIds(intent.getStringExtra("toids"));
        invitedContacts = (ArrayList<Contact>) ContactDoc.getInstance().getContactsByIds(ids);
        String content = intent.getStringExtra("content");
        // Each of content, location and note overrides the schedule only when it is non-empty, so
        // a blank extra keeps the default.
        if (!TextUtils.isEmpty(content)) {
            scheduleData.setContent(content);
        }
        String loc = intent.getStringExtra("loc");
        if (!TextUtils.isEmpty(loc)) {
            scheduleData.setLoc(loc);
        }
        String note = intent.getStringExtra("note");
        if (!TextUtils.isEmpty(note)) {
            scheduleData.setNote(note);
        }
        String startAt = intent.getStringExtra("startAt");
        String endAt = intent.getStringExtra("endAt");
        String conferenceId = intent.getStringExtra("conferenceId");
        String chamberId = intent.getStringExtra("chamberId");
        // The conference and chamber ids are only taken as a pair; if either is empty, neither is
        // set.
        if (!TextUtils.isEmpty(conferenceId) && !TextUtils.isEmpty(chamberId)) {
            scheduleData.setConferenceId(conferenceId);
            scheduleData.setChamberId(chamberId);
        }
        // Both start and end strings must be present to be used. With only one of them, the time
        // falls back to now plus one hour, each end rounded by `roundUpToFiveMinutes`.
        if (!TextUtils.isEmpty(startAt) && !TextUtils.isEmpty(endAt)) {
            scheduleData.setStartAt(ScheduleUtil.roundUpToFiveMinutes(StringUtils.toLong(startAt)));
            scheduleData.setEndAt(ScheduleUtil.roundUpToFiveMinutes(StringUtils.toLong(endAt)));
        } else {
            long time = System.currentTimeMillis();
            scheduleData.setStartAt(ScheduleUtil.roundUpToFiveMinutes(time));
            scheduleData.setEndAt(ScheduleUtil.roundUpToFiveMinutes(time + 60L * 60L * 1000L));
        }
        // `updateType` is never read from the intent in the deep-link path, so this check sees the
        // field's current value.
        if (updateType == 1) {
            scheduleData.setRepeatType(0);
            scheduleData.setRepeatStatus(0);
        }
    }

    private void initViews() {
        initToolbar();
        // A `LayoutTransition` animates the rows that `clickMore`, `unClickMore` and the repeat
        // settings show and hide inside this layout.
        linear_layout.setLayoutTransition(new LayoutTransition());
        item_content.setContent(scheduleData.getContent());
        item_content.addTextChangedListener(new MaxNumTextWatcher());
        item_content.getEditableView().setOnFocusChangeListener(new EditFocusChangeListener());
        item_location.setContent(scheduleData.getLocation());

        tv_startDate.setText(ScheduleUtil.formatDateTime(scheduleData.getStartAt(), false));
        tv_startTime.setText(ScheduleUtil.formatTime(scheduleData.getStartAt()));
        tv_endDate.setText(ScheduleUtil.formatDateTime(scheduleData.getEndAt(), false));
        tv_endTime.setText(ScheduleUtil.formatTime(scheduleData.getEndAt()));

        // 邀请人和提醒人
        item_invite.setContent(Contact.buildContactsString(invitedContacts));
        // When launched with `from` equal to "IM", the invite row gets a different right drawable
        // style, and `clickInvite` returns early, so the invitee list cannot be changed.
        if("IM".equals(getIntent().getStringExtra("from"))){
            item_invite.setDrawableRightStyle(0);
        }

        // The suggest or conflict area only appears once there is at least one invitee.
        // `clickInvite` and the suggest result hide it again when the list becomes empty.
        if (invitedContacts.size() > 0) {
            layout_suggest.setVisibility(View.VISIBLE);
        }
        item_notify.setContent(Contact.buildIdsString(scheduleData.getNotifyIds()));
        // 提醒
        item_remind.setVisibility(View.VISIBLE);
        // The remind label is only filled when alerting is on (`getAlert() == 1`); otherwise the
        // row keeps its default text.
        if (scheduleData.getAlert() == 1) {
            item_remind.setContent(WorkUtils.getRemindLabel(getApplicationContext(), scheduleData.getAlertTime()));
        }

        // 重复设置
        item_repeatType.setVisibility(View.VISIBLE);
        int repeatType = scheduleData.getRepeatType();
        // The frequency and end rows need both a repeat schedule and a non-zero repeat type.
        // Otherwise they keep their layout visibility, and only the type label may be set.
        if (scheduleData.isRepeatSchedule())
            item_repeatType.setContent(ScheduleRepeatTypeActivity.getRepeatTypeString(repeatType));
        if (scheduleData.isRepeatSchedule() && repeatType != 0) {
            item_repeatFrequency.setVisibility(View.VISIBLE);
            item_repeatFrequency.setContent(ScheduleRepeatFrequencyActivity.getRepeatFrequencyString(repeatType,
                    scheduleData.getRepeatFrequency(), scheduleData.getRepeatFrequencyDetail()));
            item_repeatEndType.setVisibility(View.VISIBLE);
            setRepeatEndType(scheduleData.getRepeatEnd(), scheduleData.getRepeatEndType());
        }
        layout_associate.setVisibility(View.VISIBLE);
        // The associate detail view is attached before `applyRelateModel`, so the incoming relate
        // data is shown in a view that is already in the layout.
        associate_container.addView(associateProcessor.getDetailView().getView());
        associateProcessor.applyRelateModel(scheduleData.getRelate());

        // 备注
        et_note.setText(scheduleData.getNote());
        et_note.setHintTextColor(getResources().getColor(R.color.color_cccccc));
        et_note.setOnFocusChangeListener(new EditFocusChangeListener());

        // 附件
        layout_note.addView(createDelegate.getAttachmentContainer().getLayout());
        // Existing attachments go to the shared `createDelegate`. Its image and file lists later
        // feed `buildScheduleData`, `buildDraftModel` and the back-press check.
        createDelegate.addImagePaths(scheduleData.getAttachments());
        createDelegate.addCheckedFiles(scheduleData.getNewAttachments());

        // 更多
        if (typeMode != TYPE_CREATE&&typeMode!=TYPE_DEEPLINK) {
            clickMore();
        } else if (associateProcessor.isAllDataEmpty()) {
            unClickMore();
        } else {
            clickMore();
        }

        // 选时间
        timePickerBuilder = new TimePickerDialog.Builder(this)
                .addFlags(5)
                .addFlags(31)
                .setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
                    @Override
                    public void onDateSet(int year, int month, int dayOfMonth, int hour, int min, int sec, int halfDay) {
                        long time = TimePickerDialog.toMillis(year, month, dayOfMonth, hour, min, sec);
                        startDay = ScheduleUtil.getWeekdayIndex(time);

                        if (editingStart) {
                            scheduleData.setStartAt(time);
                            tv_startDate.setText(ScheduleUtil.formatDateTime(time, false));
                            tv_startTime.setText(ScheduleUtil.formatTime(time));
                            if (!endEdited) {
                                time += 60 * 60 * 1000;
                                scheduleData.setEndAt(time);
                                tv_endDate.setText(ScheduleUtil.formatDateTime(time, false));
                                tv_endTime.setText(ScheduleUtil.formatTime(time));
                            }
                        } else {
                            scheduleData.setEndAt(time);
                            tv_endDate.setText(ScheduleUtil.formatDateTime(time, false));
                            tv_endTime.setText(ScheduleUtil.formatTime(time));
                        }
                    }
                })
                .setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View view, int year, int month, int dayOfMonth, int hour, int min, int sec, int halfDay) {
                        // Confirm only warns about non-working hours, and it checks the stored
                        // start even when the end was edited. For a repeating schedule whose start
                        // was edited, it swaps the old start weekday (`endDay`) for the new one
                        // (`startDay`) in the repeat detail.
                        long startTime = scheduleData.getStartAt();
                        if (!ScheduleUtil.isWorkingHour(startTime)) {
                            showAlertAppMsg(getString(R.string.schedule_appmsg_aworktime));
                        }

                        if (editingStart && scheduleData.isRepeatSchedule()) {
                            String detail = removeRepeatFrequencyDetail(scheduleData.getRepeatFrequencyDetail(), startDay, endDay);
                            scheduleData.setRepeatFrequencyDetail(detail);
                            detail = ScheduleRepeatFrequencyActivity.getRepeatFrequencyString(scheduleData.getRepeatType(),
                                    scheduleData.getRepeatFrequency(), detail);
                            item_repeatFrequency.setContent(detail);
                        }
                    }
                }).setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View view, int year, int month, int dayOfMonth, int hour, int min, int sec, int halfDay) {
                        // Cancel writes the picker's current value into whichever field is being
                        // edited. It does not move the end along with the start.
                        long time = TimePickerDialog.toMillis(year, month, dayOfMonth, hour, min, sec);
                        if (editingStart) {
                            scheduleData.setStartAt(time);
                            tv_startDate.setText(ScheduleUtil.formatDateTime(time, false));
                            tv_startTime.setText(ScheduleUtil.formatTime(time));
                        } else {
                            scheduleData.setEndAt(time);
                            tv_endDate.setText(ScheduleUtil.formatDateTime(time, false));
                            tv_endTime.setText(ScheduleUtil.formatTime(time));
                        }
                    }
                });
        bottomBar.showFeature(131);
        // The attachment buttons only add analytics events before handing off to the default
        // `CreateActionListener` behaviour.
        bottomBar.setActionListener(new CreateActionListener() {
            @Override
            public boolean handleImageClick() {
                PelvaraAgent.trackEvent("M10096");
                PelvaraAgent.trackEvent("M10298");
                return super.handleImageClick();
            }

            @Override
            public boolean handleFileClick() {
                PelvaraAgent.trackEvent("M10097");
                PelvaraAgent.trackEvent("M10299");
                return super.handleFileClick();
            }
        });
        // Focus is given to the content field with the cursor at its end, so typing continues
        // after any prefilled text.
        item_content.getFocus();
        item_content.setSelection(item_content.getContent().length());
    }

    @Override
    protected void onDestroy() {
        // Stops the looping conflict-check animation, whose listener writes to `tv_suggest_check`,
        // so that it does not keep running after the screen is torn down.
        if (checkingAnimator != null)
            checkingAnimator.cancel();
        super.onDestroy();
    }

    @Override
    protected EditText getInputEditText() {
        // Supplies the note field as this screen's input field for the base class.
        return et_note;
    }

    /**
     * Parses a "#"-separated list of weekday indexes into a sorted `TreeSet`, adds `insertDay`,
     * drops `deleteDay` and joins the result again. For example, detail "1#5" with insert 3 and
     * delete 1 gives {3,5}, which becomes "3#5". Equal days return the input untouched. Otherwise
     * `insertDay` always survives, so the set is never empty when the trailing "#" is cut off.
     */
    public String removeRepeatFrequencyDetail(String detail, int insertDay, int deleteDay) {
        if (insertDay == deleteDay) {
            return detail;
        }
        Set<Integer> details = new TreeSet<>();
        if (!TextUtils.isEmpty(detail)) {
            String[] temp = detail.split("#");
            for (String day : temp) {
                if (!TextUtils.isEmpty(day)) details.add(StringUtils.toInt(day));
            }
        }
        if (!details.contains(insertDay)) {
            details.add(insertDay);
        }
        details.remove(deleteDay);

        StringBuilder builder = new StringBuilder();
        for (Integer day : details) {
            builder.append(day);
            builder.append("#");
        }

        return builder.substring(0, builder.length() - 1);
    }

    /**
     * 选地点
     */
    @OnClick(R.id.item_location)
    public void clickLocation() {
        PelvaraAgent.trackEvent("M10094");
        PelvaraAgent.trackEvent("M10296");
        // `searchMode` is a field this code does not declare here; it is set before leaving for
        // the location search. The search starts from the typed location text and, when the stored
        // coordinate parses to at least two numbers, from that latitude and longitude. The result
        // comes back through `onActivityResult` as `REQUEST_SELECT_LOCATION`.
        searchMode = true;
        PoiData pdate = new PoiData();
        pdate.addressTitle = item_location.getContent().trim();
        double[] locs = MapUtils.parseLatLngArray(scheduleData.getCoordinate());
        if (locs != null && locs.length >= 2) {
            pdate.latitude = locs[0];
            pdate.longitude = locs[1];
        }
        PoiSearchActivity.actionStartFromScheduleForResult(this, pdate, scheduleData);

    }

    /**
     * 开始时间
     */
    @OnClick(R.id.start_time_layout)
    public void clickStartAt() {
        clearFocus();
        // Captures the weekday of the current start before the picker changes it. The confirm
        // callback uses this as the day to remove from the repeat detail.
        endDay = ScheduleUtil.getWeekdayIndex(scheduleData.getStartAt());
        editingStart = true;
        timePickerBuilder.setCurrentDate(scheduleData.getStartAt());
        Utils.hideKeyboard(this, item_content.getEditableView());
        timePickerBuilder.build().show();

        // Any time change makes an earlier conflict result stale, so the check button is
        // re-enabled in its neutral state.
        updateSuggestState(TYPE_NORMAL);
        PelvaraAgent.trackEvent("M10090");
        PelvaraAgent.trackEvent("M10292");
    }

    /**
     * 结束时间
     */
    @OnClick(R.id.end_time_layout)
    public void clickEndAt() {
        clearFocus();
        // Sets `endEdited` for good, so from now on changing the start no longer shifts the end.
        editingStart = false;
        endEdited = true;
        timePickerBuilder.setCurrentDate(scheduleData.getEndAt());
        Utils.hideKeyboard(this, item_content.getEditableView());
        timePickerBuilder.build().show();

        updateSuggestState(TYPE_NORMAL);
        PelvaraAgent.trackEvent("M10293");
    }

    /**
     * 邀请人
     */
    @OnClick(R.id.item_invite)
    public void clickInvite() {
        // The invite row is locked for launches from "IM", matching the drawable change made in
        // `initViews`.
        if("IM".equals(getIntent().getStringExtra("from"))){
            return;
        }
        clearFocus();
        // The contact book opens with the current invitees preselected. Its callback replaces
        // `invitedContacts` in place, refreshes the label and toggles the suggest area by whether
        // anyone remains.
        ContactBookParam param = ContactBookParam.buildMultiSelectParam(getResources().getString(R.string.invited),
                Contact.extractIds(invitedContacts),
                new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> list, int tag) {
                        invitedContacts.clear();
                        invitedContacts.addAll(ContactDoc.getInstance().getContactsByIds(list));
                        item_invite.setContent(Contact.buildIdsString(list));
                        if (invitedContacts.size() > 0) {
                            layout_suggest.setVisibility(View.VISIBLE);
                        } else {
                            layout_suggest.setVisibility(View.GONE);
                        }
                        return true;
                    }
                });

        // The current user is passed as a grayed id in the contact book.
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(StringUtils.toLong(Account.getInstance().getUserId()));
        param.selectedGrayIds = ids;
        ContactBookActivity.runActivity(this, param);

        updateSuggestState(TYPE_NORMAL);
        PelvaraAgent.trackEvent("M10295");
    }

    /**
     * 提醒人
     */
    @OnClick(R.id.item_notify)
    public void clickNotify() {
        clearFocus();
        // Notify targets are kept as plain ids on `scheduleData` rather than as `Contact` objects.
        // The callback overwrites them with the new selection.
        ContactBookParam param = ContactBookParam.buildMultiSelectParam(getResources()
                        .getString(R.string.schedule_notify),
                scheduleData.getNotifyIds(),
                new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> list, int tag) {
                        scheduleData.setNotifyIds(list);
                        item_notify.setContent(Contact.buildIdsString(list));
                        return true;
                    }
                });

        ArrayList<Long> ids = new ArrayList<>();
        ids.add(StringUtils.toLong(Account.getInstance().getUserId()));
        param.selectedGrayIds = ids;

        ContactBookActivity.runActivity(this, param);
    }

    @OnClick(R.id.suggest_title)
    public void clickSuggestTitle() {
        clearFocus();
        // Sends the start time as a string and the current invitees to the suggest screen. A
        // result code of 1 comes back with possibly changed invitees and a suggestion model, which
        // `onActivityResult` uses to recheck.
        Intent intent = new Intent(this, ScheduleSuggestActivity.class);
        intent.putExtra("startAt", String.valueOf(scheduleData.getStartAt()));
        intent.putExtra("invited", (Serializable) invitedContacts);
        startActivityForResult(intent, REQUEST_SUGGEST);

    }

    @OnClick(R.id.suggest_check)
    public void clickSuggestTime() {
        clearFocus();
        // A null model forces `requestSuggest` to ask the server rather than reuse a cached
        // suggestion.
        requestSuggest(null);
    }

    /**
     * 更多
     */
    @OnClick(R.id.more_details_text)
    public void clickMore() {
        // Shows the remind, repeat-type, notify and associate rows and hides the "more" entry. The
        // repeat frequency and end rows are not shown here; they appear only when a repeat type is
        // set.
        clearFocus();
        item_remind.setVisibility(View.VISIBLE);
        item_repeatType.setVisibility(View.VISIBLE);
        item_notify.setVisibility(View.VISIBLE);
        layout_associate.setVisibility(View.VISIBLE);
        layout_more.setVisibility(View.GONE);

    }

    /**
     * 收起更多选项
     */
    public void unClickMore() {
        // Hides every optional row, including the repeat frequency and end rows, and shows the
        // "more" entry that leads back to `clickMore`.
        item_remind.setVisibility(View.GONE);
        item_notify.setVisibility(View.GONE);
        item_repeatType.setVisibility(View.GONE);
        item_repeatFrequency.setVisibility(View.GONE);
        item_repeatEndType.setVisibility(View.GONE);
        layout_associate.setVisibility(View.GONE);
        layout_more.setVisibility(View.VISIBLE);


    }

    /**
     * 提醒时间
     */
    @OnClick(R.id.item_remind)
    public void clickAlert() {
        clearFocus();
        Intent intent = new Intent(this, ScheduleAlertTimeActivity.class);
        intent.putExtra("alertTime", scheduleData.getAlertTime());
        startActivityForResult(intent, REQUEST_ALERT_TIME);
        PelvaraAgent.trackEvent("M10294");
    }

    /**
     * 重复设置
     */
    @OnClick(R.id.item_repeat_type)
    public void clickRepeatType() {
        clearFocus();
        Intent intent = new Intent(this, ScheduleRepeatTypeActivity.class);
        // Only the current type is passed. Picking a new type in `onActivityResult` resets the
        // frequency to 1 and the detail to the start weekday.
        intent.putExtra("repeatType", scheduleData.getRepeatType());
        startActivityForResult(intent, REQUEST_REPEAT_TYPE);
        PelvaraAgent.trackEvent("M10537");
    }

    /**
     * 重复步长
     */
    @OnClick(R.id.item_repeat_frequency)
    public void clickRepeatFrequency() {
        clearFocus();
        Intent intent = new Intent(this, ScheduleRepeatFrequencyActivity.class);
        // The start time is passed along with the current frequency and detail. The result code
        // 101 returns a new frequency and detail string.
        intent.putExtra("startAt", scheduleData.getStartAt());
        intent.putExtra("repeatType", scheduleData.getRepeatType());
        intent.putExtra("repeatFrequency", scheduleData.getRepeatFrequency());
        intent.putExtra("repeatFrequencyDetail", scheduleData.getRepeatFrequencyDetail());
        startActivityForResult(intent, REQUEST_REPEAT_FREQUENCY);
    }

    /**
     * 重复结束类型
     */
    @OnClick(R.id.item_repeat_end_type)
    public void clickRepeatEnd() {
        clearFocus();
        Intent intent = new Intent(this, ScheduleRepeatEndTypeActivity.class);
        // The result sets only `repeatEnd`. The end type used to format the label is the one
        // already on `scheduleData`.
        intent.putExtra("repeatEnd", scheduleData.getRepeatEnd());
        intent.putExtra("startAt", scheduleData.getStartAt());
        startActivityForResult(intent, REQUEST_REPEAT_END);
        PelvaraAgent.trackEvent("M10542");
    }

    /**
     * 关联
     */
    @OnClick(R.id.associate_layout)
    public void clickAssociate() {
        clearFocus();
        associateProcessor.showSelectView();
    }

    /**
     * 备注
     */
    @OnClick(R.id.item_note)
    public void clickNote() {
        clearFocus();
        // Focus moves to the note, the keyboard opens, and after a short delay the scroll view
        // moves down so that the field is not hidden behind the keyboard.
        et_note.requestFocus();
        Utils.showKeyboard(this, et_note);
        scrollToView(et_note);

        PelvaraAgent.trackEvent("M10095");
        PelvaraAgent.trackEvent("M10297");
    }

    @Override
    public void onBackPressed() {
        clearFocus();
        // A reopened draft always shows the edit-draft dialog. A new form shows the save dialog
        // only if content, note, location or any attachment is non-empty, and otherwise closes
        // directly. Relate data, invitees and times are not part of this check.
        if (isFromDraft) {
            DraftUtil.showEditDialog(this, new DraftListener());
        } else if (!TextUtils.isEmpty(item_content.getContent().trim())||
                !TextUtils.isEmpty(et_note.getText().toString().trim())||!TextUtils.isEmpty(item_location.getContent().trim())||
                !createDelegate.getImageModels().isEmpty()||!createDelegate.getFileModels().isEmpty()) {
            DraftUtil.showSaveDialog(this, new DraftListener());
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Update mode gets the edit menu; create, draft and deep-link modes get the add menu. Both
        // menu ids lead to `saveSchedule`, and other modes get no items.
        if (typeMode == TYPE_UPDATE) {
            getMenuInflater().inflate(R.menu.schedule_toolbar_menu_edit, menu);
        } else if (typeMode == TYPE_FROM_DRAFT || typeMode == TYPE_CREATE||typeMode==TYPE_DEEPLINK) {
            getMenuInflater().inflate(R.menu.schedule_toolbar_menu_add, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.add:
            case R.id.edit:
                PelvaraAgent.trackEvent("M10099");
                PelvaraAgent.trackEvent("M10301");
                saveSchedule();
                break;
        }
        return true;
    }

    private void saveSchedule() {
        // Empty or whitespace-only content scrolls the form back to the content row, minus its top
        // margin, and marks the field as invalid instead of saving.
        if (TextUtils.isEmpty(item_content.getContent().trim())) {
            scroll_view.scrollTo(0, item_content.getTop() -
                    ((LinearLayout.LayoutParams) item_content.getLayoutParams()).topMargin);
            item_content.checkRequiredFiledValid();
            return;
        } else {
            Utils.hideKeyboard(this);
        }

        long endAt = scheduleData.getEndAt();
        long startAt = scheduleData.getStartAt();
        // The end must be after the start, and by at least 900,000 ms, which is 15 minutes. For
        // example, 10:00–10:10 is rejected with the minimum-time message.
        if (endAt <= startAt) {
            showAlertAppMsg(getString(R.string.schedule_appmsg_startendTime));
            return;
        }
        if (endAt - startAt < 900000L) {
            showAlertAppMsg(getString(R.string.schedule_appmsg_min_time));
            return;
        }
        // Repeating schedules must pass `ScheduleUtil.isSameDayWithin24h`. With end type 1 (end by
        // date), the repeat end time may not lie before the start.
        if (scheduleData.getRepeatType() != 0) {
            if (!ScheduleUtil.isSameDayWithin24h(startAt, endAt)) {
                showAlertAppMsg(getString(R.string.schedule_appmsg_norepeat));
                return;
            }
            if (scheduleData.getRepeatEndType() == 1 && scheduleData.getRepeatEndTime() < startAt) {
                showAlertAppMsg(getString(R.string.schedule_appmsg_repeatendtime));
                return;
            }
        }
        // A repeating schedule tied to a meeting room asks for confirmation first. Upload starts
        // only on the positive button, and cancelling keeps the form open.
        if (scheduleData.isRepeatSchedule() && !TextUtils.isEmpty(scheduleData.getChamberId())) {
            new MaterialDialog.Builder(this).content(R.string.schedule_dialog_chamber_repeat)
                    .negativeText(R.string.schedule_dialog_cancel).positiveText(R.string.schedule_dialog_ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            createHelper.startUpload();
                        }
                    }).show();
        } else {
            createHelper.startUpload();
        }
    }

    public void showAlertAppMsg(String text) {
        // Shows a 3000 ms alert banner with the schedule alert style, sliding in from the top
        // inside the view with id `appmsg`.
        AppMsg msg = AppMsg.makeText(this,
                text,
                new AppMsg.Style(3000, R.color.schedule_appmsg_alertcolor),
                R.layout.schedule_appmsg_alert);
        msg.setAnimation(R.anim.push_in_from_top, R.anim.push_out_from_top);
        msg.setParent(R.id.appmsg);
        msg.show();
    }

    @Override
    protected RequestBuilder getApi() {
        // Sends the actual request itself and returns null. Because the branch is chosen by
        // `typeMode`, callers such as `DraftListener` change `typeMode` before `startUpload` to
        // pick the draft branches.
        switch (typeMode) {
            case TYPE_SAVE_DRAFT:
                saveDraft();
                break;
            case TYPE_UPDATE_DRAFT:
                updateDraft();
                break;
            case TYPE_FROM_DRAFT:
            case TYPE_CREATE:
            case TYPE_DEEPLINK:
                submitSchedule();
                break;
            case TYPE_UPDATE:
                updateSchedule();
                break;
            default:
                break;
        }
        return null;
    }

    private ScheduleData buildScheduleData() {
        // Copies the current form into the shared `scheduleData` and returns that same object.
        // Location and note are trimmed but the content is not. The coordinate and the chamber and
        // conference ids are not touched here; they are set in `onActivityResult`.
        scheduleData.setId(scheduleData.getId());
        scheduleData.setContent(item_content.getContent());
        scheduleData.setLoc(item_location.getContent().trim());
        scheduleData.setInvited(ScheduleInvited.buildInvited(invitedContacts));
        scheduleData.setNote(et_note.getText().toString().trim());
        scheduleData.setAttachments(createDelegate.getImagePaths());
        scheduleData.setNewAttachments(createDelegate.getFileModels());
        scheduleData.setRelate(associateProcessor.toRelateModel());
        return scheduleData;
    }

    private DraftModel buildDraftModel() {
        // Starts from `buildScheduleData`, so building a draft also writes the form into
        // `scheduleData`.
        ScheduleData data = buildScheduleData();
        DraftModel model = new DraftModel();
        // Keeping the loaded draft's id lets `updateDraft` target the existing record. A new draft
        // leaves `id` unset.
        if (draftModel != null) {
            model.id = draftModel.id;
        }

        model.content = data.getContent();
        model.loc = data.getLocation();
        model.coordinate = data.getCoordinate();
        model.startAt = data.getStartAt();
        model.endAt = data.getEndAt();
        model.alert = data.getAlert();
        model.alertTime = data.getAlertTime();
        model.invited = data.getInvited();
        model.note = data.getNote();
        model.chamberId = data.getChamberId();
        model.conferenceId = data.getConferenceId();
        model.workType = "107";

        model.repeatStatus = data.getRepeatStatus();
        model.repeatType = data.getRepeatType();
        model.repeatFrequency = data.getRepeatFrequency();
        model.repeatFrequencyDetail = data.getRepeatFrequencyDetail();
        model.repeatEnd = data.getRepeatEnd();
        // Attachments come straight from `createDelegate` as image and file models rather than
        // from `scheduleData`'s image paths.
        model.attachments = createDelegate.getImageModels();
        model.newAttachments = createDelegate.getFileModels();
        model.relate = data.getRelate();
        model.notifyIds = data.getNotifyIds();

        return model;
    }

    /**
     * 提交日程
     */
    private void submitSchedule() {

        // On success: post the associate status event, send the deep-link broadcast when in
        // deep-link mode, and show a toast. A draft-based create then deletes its draft through
        // `DraftUtil`. Any other create finishes the screen, and a deep-link launch first sets a
        // JSON result. On error the dialog closes and the form stays open.
        showDialog();
        ScheduleDataUtil.getInstance().createSchedule(buildScheduleData(), new ScheduleDataUtil.NetCallback() {
            @Override
            public void onSuccess(ScheduleData data) {
                dismissDialog();
                EventBus.getDefault().post(AssociateStatusEvent.ofStatusCode(107));
                sendRefreshBroadcast();
                showToast(getString(R.string.schedule_add_successfully));
                if (isFromDraft) {
                    DraftUtil.deleteDraft(ScheduleCreateActivity.this, draftModel.id);
                } else {
                    Intent intent = getIntent();
                    if(intent.getBooleanExtra("is_deep_link_flag", false)){
                        JSONObject returnJson = new JSONObject();
                        JsonHelp.putObject(returnJson, "id", data.getId());
                        JsonHelp.putObject(returnJson, "name", data.getTitle());
                        JsonHelp.putObject(returnJson, "createTime", data.getCreateAt());
                        JsonHelp.putObject(returnJson, "objectType", "107");
                        JsonHelp.putObject(returnJson, "title", item_content.getContent());
                        // Sets `attach` to 1 when any file or image attachment exists, and to 0
                        // otherwise.
                        JsonHelp.putObject(returnJson, "attach", !createDelegate.getFileModels().isEmpty()||!createDelegate.getImageModels().isEmpty()?1:0);
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("create_result_data", returnJson.toString());
                        setResult(RESULT_OK, returnIntent);
                    }
                    finish();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                dismissDialog();
                EventBus.getDefault().post(AssociateStatusEvent.ofStatus(107));
                showToast(errorMessage);
            }
        });

    }

    private void sendRefreshBroadcast() {
        //如果从js调起，则发送刷新原生列表广播
        if (typeMode == TYPE_DEEPLINK) {
            Intent intent = new Intent("com.weibangong.engineering.action.jswebactivity");
            sendBroadcast(intent);
        }
    }

    /**
     * 更新日程
     */
    private void updateSchedule() {
        showDialog();
        // Sends the rebuilt schedule with the occurrence start and update type taken from the
        // launching intent.
        ScheduleDataUtil.getInstance().updateSchedule(buildScheduleData(), updateStart, updateType, new ScheduleDataUtil.NetCallback() {
            @Override
            public void onSuccess(ScheduleData data) {
                dismissDialog();
                // When the schedule is tied to a meeting room, success shows a different toast.
                if (data.isRelateChamber()) {
                    showToast("日程内容已经更改，请手动更新会议助手内容");
                } else {
                    showToast("更新成功");
                }
                sendRefreshBroadcast();
                finish();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                dismissDialog();
                showToast(errorMessage);
            }
        });
    }

    private void saveDraft() {
        showDialog();
        RequestBuilder builder = DraftUtil.createDraftRequest(this, buildDraftModel());
        // On failure, `typeMode` is restored from `modeBeforeSaveDraft`, so that the next menu
        // save goes to create or update rather than to the draft branch again. `onFinish` closes
        // the progress dialog whatever the outcome.
        builder.setCallback(new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                typeMode = modeBeforeSaveDraft;
                Toast.makeText(ScheduleCreateActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<Void> createDraftResultWbgResponse) {
                App.showToast("保存成功");
                finish();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
        PelvaraRestClient.execute(builder);
    }

    private void updateDraft() {
        showDialog();
        RequestBuilder builder = DraftUtil.updateDraftRequest(this, buildDraftModel());
        // On success the draft list is refreshed through `DraftUtil.postRefreshEvent` before the
        // screen closes. On failure, only a toast appears and `typeMode` stays
        // `TYPE_UPDATE_DRAFT`.
        builder.setCallback(new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                App.showToast(errorMessage);
            }

            @Override
            public void onSuccess(WbgResponse<Void> voidWbgResponse) {
                DraftUtil.postRefreshEvent();
                App.showToast("保存成功");
                finish();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
        PelvaraRestClient.execute(builder);
    }

    /**
     * 检查可选时间
     */
    private void requestSuggest(final SuggestTimeModel suggestTimeModel) {
        final long startMillis = scheduleData.getStartAt();
        final long endMillis = scheduleData.getEndAt();

        // Checks that the end is after the start before any check runs, cached or remote.
        if (endMillis <= startMillis) {
            showAlertAppMsg(getString(R.string.schedule_appmsg_startendTime));
            return;
        }
        // A suggestion returned by the suggest screen is tried first. Any state other than
        // `TYPE_ERROR` from `SuggestTimeModel.checkSuggest` is shown immediately and no request is
        // sent.
        if (suggestTimeModel != null) {
            int result = SuggestTimeModel.checkSuggest(suggestTimeModel, startMillis, endMillis);
            if (result != TYPE_ERROR) {
                updateSuggestState(result);
                return;
            }
        }

        updateSuggestState(TYPE_CHECKING);
        SuggestRequestModel model = new SuggestRequestModel();
        model.setStartDate(String.valueOf(startMillis));
        model.setEndDate(String.valueOf(endMillis));
        List<String> users = new ArrayList<>();
        List<String> groups = new ArrayList<>();
        // Invitees are split by kind: users go to `refUsers`, while groups and departments both go
        // to `refGroups`. A contact matching none of these is sent in neither list.
        for (Contact contact : invitedContacts) {
            if (contact.isUser()) {
                users.add(contact.getSId());
            }
            if (contact.isGroup() || contact.isDepart()) {
                groups.add(contact.getSId());
            }
        }
        model.setRefUsers(users);
        model.setRefGroups(groups);
        startCheckingAnimation();
        // The start and end are captured as finals above, so the response is judged against the
        // times at request start even if the user has changed them since. A null parse result
        // falls back to the neutral state.
        PelvaraRestClient.post(this, "schedule/sug", null, SuggestRequestModel.buildPostString(model), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String s, JSONObject jsonObject, JSONArray jsonArray, String s1) {
                stopCheckingAnimation();
                SuggestTimeModel model = SuggestTimeModel.parseResponse(jsonObject);
                if (model != null) {
                    int result = SuggestTimeModel.checkSuggest(model, startMillis, endMillis);
                    updateSuggestState(result);
                } else {
                    updateSuggestState(TYPE_NORMAL);
                }
            }
        });
    }

    private void updateSuggestState(int state) {
        // `TYPE_NORMAL` enables both controls. `TYPE_CHECKING` disables both while a request runs.
        // `TYPE_CONFLICT` and `TYPE_IDLE` disable the check button but keep the suggest title
        // usable. Any other value leaves the views unchanged.
        switch (state) {
            case TYPE_NORMAL:
                tv_suggest_check.setEnabled(true);
                tv_suggest_check.setText(getString(R.string.schedule_check));
                tv_suggest_check.setBackgroundColor(getResources().getColor(R.color.official_blue));
                tv_suggest_title.setEnabled(true);
                break;
            case TYPE_CHECKING:
                tv_suggest_check.setEnabled(false);
                tv_suggest_check.setText(getString(R.string.schedule_checking));
                tv_suggest_check.setBackgroundColor(getResources().getColor(R.color.official_blue));
                tv_suggest_title.setEnabled(false);
                break;
            case TYPE_CONFLICT:
                tv_suggest_check.setEnabled(false);
                tv_suggest_check.setText(getString(R.string.schedule_conflict));
                tv_suggest_check.setBackgroundColor(getResources().getColor(R.color.schedule_conflict_color));
                tv_suggest_title.setEnabled(true);
                break;
            case TYPE_IDLE:
                tv_suggest_check.setEnabled(false);
                tv_suggest_check.setText(getString(R.string.schedule_no_conflict));
                tv_suggest_check.setBackgroundColor(getResources().getColor(R.color.schedule_no_conflict_color));
                tv_suggest_title.setEnabled(true);
                break;
            default:
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Each branch requires both its request code and the result code that the child screen
        // sets. Any other combination, including a cancel, leaves the form unchanged.
        if (requestCode == REQUEST_REPEAT_TYPE && resultCode == 100) {
            // 重复类型
            int repeatType = data.getIntExtra("repeatType", 0);
            // The repeat status follows the type: 0 gives status 0, any other type gives status 1.
            // A newly chosen repeat type always starts with frequency 1 and a detail holding only
            // the start's weekday index.
            if (repeatType == 0) {
                scheduleData.setRepeatStatus(0);
            } else {
                scheduleData.setRepeatStatus(1);
            }
            scheduleData.setRepeatType(repeatType);
            item_repeatType.setContent(ScheduleRepeatTypeActivity.getRepeatTypeString(repeatType));
            if (!scheduleData.isRepeatSchedule()) {
                item_repeatFrequency.setVisibility(View.GONE);
                item_repeatEndType.setVisibility(View.GONE);
            } else {
                item_repeatFrequency.setVisibility(View.VISIBLE);
                item_repeatEndType.setVisibility(View.VISIBLE);
                scheduleData.setRepeatFrequency(1);
                scheduleData.setRepeatFrequencyDetail(ScheduleUtil.getWeekdayIndex(scheduleData.getStartAt()) + "");
                String detail = ScheduleRepeatFrequencyActivity.getRepeatFrequencyString(repeatType,
                        scheduleData.getRepeatFrequency(), scheduleData.getRepeatFrequencyDetail());
                item_repeatFrequency.setContent(detail);
                setRepeatEndType(scheduleData.getRepeatEnd(), scheduleData.getRepeatEndType());
            }
        } else if (requestCode == REQUEST_REPEAT_FREQUENCY && resultCode == 101) {
            // 重复步长
            int repeatFrequency = data.getIntExtra("repeatFrequency", 1);
            scheduleData.setRepeatFrequency(repeatFrequency);
            String repeatFrequencyDetail = data.getStringExtra("repeatFrequencyDetail");
            scheduleData.setRepeatFrequencyDetail(repeatFrequencyDetail);
            item_repeatFrequency.setContent(ScheduleRepeatFrequencyActivity.getRepeatFrequencyString(scheduleData.getRepeatType(), repeatFrequency, repeatFrequencyDetail));
        } else if (requestCode == REQUEST_REPEAT_END && resultCode == 102) {
            // 重复结束
            long repeatEnd = data.getLongExtra("repeatEnd", 0);
            scheduleData.setRepeatEnd(repeatEnd);
            setRepeatEndType(repeatEnd, scheduleData.getRepeatEndType());
        } else if (requestCode == REQUEST_ALERT_TIME && resultCode == 103) {
            // 提醒时间
            long alertTime = data.getLongExtra("alertTime", -1L);
            scheduleData.setAlertTime(alertTime);
            item_remind.setContent(ScheduleAlertTimeActivity.getAlertTimeString(getApplicationContext(), alertTime));
        } else if (requestCode == REQUEST_SELECT_LOCATION && resultCode == 107) {
            // poiData
            poiData = (PoiData) data.getSerializableExtra("data_poi");
            ScheduleData ScheduleChamberData = (ScheduleData) data.getSerializableExtra("scheduleData");

            if (ScheduleChamberData != null && !TextUtils.isEmpty(ScheduleChamberData.getChamberId())) {
                scheduleData.setStartAt(ScheduleChamberData.getStartAt());
                scheduleData.setEndAt(ScheduleChamberData.getEndAt());
                scheduleData.setLoc(ScheduleChamberData.getLocation());
                scheduleData.setChamberId(ScheduleChamberData.getChamberId());
                scheduleData.setConferenceId(ScheduleChamberData.getConferenceId());
                scheduleData.setCoordinate("");
                tv_startDate.setText(ScheduleUtil.formatDateTime(scheduleData.getStartAt(), false));
                tv_startTime.setText(ScheduleUtil.formatTime(scheduleData.getStartAt()));
                tv_endDate.setText(ScheduleUtil.formatDateTime(scheduleData.getEndAt(), false));
                tv_endTime.setText(ScheduleUtil.formatTime(scheduleData.getEndAt()));
            } else {
                scheduleData.setChamberId("");
                scheduleData.setConferenceId("");
                scheduleData.setLoc(poiData.addressTitle);
                if (poiData.latitude < 0)
                    scheduleData.setCoordinate("");
                else
                    scheduleData.setCoordinate("[\"" + poiData.latitude + "\",\"" + poiData.longitude + "\"]");
            }
            item_location.setContent(scheduleData.getLocation());
        } else if (requestCode == REQUEST_SUGGEST && resultCode == 1) {
            // Replaces the invitees with the list returned by the suggest screen. If any remain,
            // the check reruns, first trying the returned suggestion model. If none remain, the
            // area is hidden and the button reset.
            List contacts = (List) data.getSerializableExtra("invited");
            SuggestTimeModel suggestTimeModel = (SuggestTimeModel) data.getSerializableExtra("suggestTimeModel");
            invitedContacts.clear();
            invitedContacts.addAll(contacts);
            item_invite.setContent(Contact.buildContactsString(contacts));
            if (invitedContacts.size() > 0) {
                layout_suggest.setVisibility(View.VISIBLE);
                requestSuggest(suggestTimeModel);
            } else {
                layout_suggest.setVisibility(View.GONE);
                updateSuggestState(TYPE_NORMAL);
            }
        }
    }

    public void setRepeatEndType(long repeatEnd, int repeatEndType) {
        // End type 0 shows the "forever" text, 1 formats `repeatEnd` as an end time, and 2 casts
        // it to an `int` count. Any other type leaves the row's text as it was.
        if (repeatEndType == 0) {
            item_repeatEndType.setContent(ScheduleRepeatEndTypeActivity.getRepeatForeverString(getApplicationContext()));
        }
        if (repeatEndType == 1) {
            item_repeatEndType.setContent("截止到 " + ScheduleRepeatEndTypeActivity.getRepeatEndTimeString(repeatEnd));
        }
        if (repeatEndType == 2) {
            item_repeatEndType.setContent("重复" + ScheduleRepeatEndTypeActivity.getRepeatMaxNumsString((int) repeatEnd));
        }
    }

    private void clearFocus() {
        // Moves focus onto the start label so that the content and note fields lose it, then hides
        // the keyboard.
        tv_start.requestFocus();
        Utils.hideKeyboard(this);
    }

    private void scrollToView(final View view) {
        // The 250 ms delay lets the keyboard open before scrolling. The scroll is a fixed 150 dp,
        // regardless of where the view sits.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                scroll_view.smoothScrollBy(0, Utils.dpToPx(150.0F));

            }
        }, 250);
    }

    private void startCheckingAnimation() {
        // Cancels any earlier animator first, so only one loop writes to the button. Each 2000 ms
        // cycle steps linearly through 0 to 4 and repeats indefinitely.
        if (checkingAnimator != null)
            checkingAnimator.cancel();
        checkingAnimator = new ValueAnimator();
        checkingAnimator.setDuration(2000);
        checkingAnimator.setIntValues(0, 1, 2, 3, 4);
        checkingAnimator.setInterpolator(new LinearInterpolator());
        checkingAnimator.setRepeatCount(-1);
        checkingAnimator.setRepeatMode(ValueAnimator.RESTART);
        checkingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                // Values 0 to 3 show zero to three dots. Value 4 sets no text, so the last text
                // stays until the cycle restarts.
                if (currentValue == 0) {
                    tv_suggest_check.setText("检测中.");
                }
                if (currentValue == 1) {
                    tv_suggest_check.setText("检测中..");
                }
                if (currentValue == 2) {
                    tv_suggest_check.setText("检测中...");
                }
                if (currentValue == 3) {
                    tv_suggest_check.setText("检测中");
                }
            }
        });
        checkingAnimator.start();
    }

    private void stopCheckingAnimation() {
        checkingAnimator.cancel();
    }

    private class DraftListener implements DraftOptionInterface {
        @Override
        public void onSaveToDraft() {
            // Records the current mode before switching, so that `saveDraft`'s error path can
            // switch back.
            modeBeforeSaveDraft = typeMode;
            typeMode = TYPE_SAVE_DRAFT;
            createHelper.startUpload();
        }

        @Override
        public void onSaveChange() {
            typeMode = TYPE_UPDATE_DRAFT;
            createHelper.startUpload();
        }

        @Override
        public void onDiscard() {
            finish();
        }

        @Override
        public void onDeleteDraft() {
            // Deletes by the loaded draft's id, so it depends on `draftModel` having been set from
            // a draft launch.
            DraftUtil.deleteDraft(ScheduleCreateActivity.this, draftModel.id);
        }
    }

    /**
     * 用户输入的监听类
     * 不能超过最大输入字数
     */
    private class MaxNumTextWatcher implements TextWatcher {
        /**
         * False only while this watcher is trimming. If `setContent` fires the watcher again, the
         * nested call skips the loop and does not trim a second time.
         */
        boolean clearing = true;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int num;
            int editEnd = Selection.getSelectionEnd(s);
            StringBuilder editable = new StringBuilder(s);

            // Runs only when the text exceeds the limit and characters were just inserted. If the
            // text was already over the limit without the insert, the whole insert is removed.
            // Otherwise only the overflow is cut: with 4990 chars plus a 20-char paste at 4990,
            // num = 10, so 4990+10..5010 is deleted, leaving 5000 chars with the cursor at 5000.
            while (editable.length() > MAX_NUM_CONTENT && count != 0 && clearing) {
                clearing = false;
                if (editable.length() - count > MAX_NUM_CONTENT) {
                    editable.delete(start, editEnd);
                    num = 0;
                } else {
                    num = MAX_NUM_CONTENT - (editable.length() - count);
                    editable.delete(start + num, editEnd);
                }
                item_content.setContent(editable);
                item_content.setSelection(start + num);
                showAlertAppMsg(getString(R.string.schedule_appmsg_max_content_length, MAX_NUM_CONTENT));
            }

            clearing = true;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * 添加事件统计
     */
    private class EditFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Dispatches on the id of the view whose focus changed. Gaining focus logs an event or
            // scrolls, and losing focus restores the default colours or icons.
            switch (view.getId()) {
                case R.id.schedule_content:
                    if (hasFocus) {
                        PelvaraAgent.trackEvent("M10291");
                    } else {
                        // When the content field loses focus, its background goes back to white.
                        item_content.setBackgroundColor(getResources().getColor(R.color.color_white));
                    }
                    break;
                case R.id.item_location:
                    if (hasFocus) {
                        // Shows the pressed location icon and the blue title colour while focused,
                        // and the default icon and grey title otherwise.
                        item_location.setDrawableLeft(R.drawable.schedule_location_press);
                        item_content.setTitleColor(R.color.text_blue);

                        PelvaraAgent.trackEvent("M10094");
                        PelvaraAgent.trackEvent("M10296");
                    } else {
                        item_location.setDrawableLeft(R.drawable.schedule_location);
                        item_content.setTitleColor(R.color.color_666666);
                    }
                    break;

                case R.id.note_content:
                    if (hasFocus) {
                        // Uses the same delayed scroll as `clickNote`, so that a focused note
                        // field ends up above the keyboard.
                        scrollToView(view);
                    }
                    break;
            }
        }
    }
}
