/*
 * Runs the field attendance form, which covers both the outdoor check-in and the clock-in/out flow
 * chosen by the launch type. ODAttendanceControl holds the sign-in state, the saved outdoor record
 * and the report/copy recipients, and it calls back through callBack. This activity picks its
 * layout, menu and location behaviour from whichever state the control reports. Location results
 * pass through applyPoi into poiData, lastLocationTime and the address fields in extraParams;
 * those fields are later stamped onto uploaded photos as a watermark. Submitting validates the
 * form, starts the base class upload helper and then sends the request built in getApi; on success
 * it posts events, sets the activity result, and then either opens an approval, opens the
 * assistant or finishes. onCreate must build the control and the associate processor before
 * initViews, because the click handlers and the detail view depend on both.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.associate.AssociateProcessor;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.event.AssociateStatusEvent;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.CustomerAssociateType;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.attendance.net.AttendanceNetUtils;
import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.model.DefaultSettingModel;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.IntelligentAssistantUtils;
import com.pelvara.app.oa.file.model.QiniuFileToken;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.app.oa.outdoor.OutdoorFieldDelegate;
import com.pelvara.app.oa.outdoor.db.ODOutdoorManager;
import com.pelvara.app.oa.outdoor.model.CreateOutdoorModel;
import com.pelvara.app.oa.outdoor.model.ODOffsetInfo;
import com.pelvara.app.oa.outdoor.model.ODOffsetModel;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.model.OutdoorConfig;
import com.pelvara.app.oa.outdoor.model.OutdoorConfigExtra;
import com.pelvara.app.oa.outdoor.model.OutdoorDetail;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.moudle.attendance.notify.OANotifyManager;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ApplicationPermissionUtil;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.IntentUtil;
import com.pelvara.app.oa.outdoor.moudle.plan.event.PlanUpdateEvent;
import com.pelvara.app.oa.outdoor.util.ImageWaterMarkUtils;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.app.oa.outdoor.util.ODPreferences;
import com.pelvara.app.oa.outdoor.widget.LocationTextView;
import com.pelvara.app.oa.outdoor.widget.ODOffsetDialog;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.design.view.CheckBox;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.EmulatorDetector;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.SimplePrefences;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.qiyu.wbg.ContextUtil;
import com.lanritor.contact.Contact;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.LocalFileWrapper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The Activity implements the control's view interface, so ODAttendanceControl can drive this
 * screen while the activity keeps every widget and all form input.
 */
public class ODAttendanceActivity extends BaseCreateActivity implements ODAttendanceControl.ODAttendanceView {


    /**
     * 外勤结果码
     */
    public final static int OUTDOOR_SUCCESS_RESULT = 0x3E9;
    public final static int UPLOAD_UP_PIC_TAG = 1;
    public final static int UPLOAD_IN_PIC_TAG = 2;
    public final static int UPLOAD_OUT_PIC_TAG = 3;

    /**
     * Intent extra keys. The two static launchers write these keys and onCreate reads them back; a
     * deep link can still override the type afterwards.
     */
    private static String typeExtraKey = "od_type";
    private static String relateExtraKey = "od_relate";

    /**
     * This field is static, so every instance shares it; onCreate resets it, which means each
     * launch starts a fresh 15-minute location window (see isLocationExpired).
     */
    private static long lastLocationTime;
    private ODAttendanceControl control;
    private EditText reportContentEdit;

    private View titleView;
    private LinearLayout titleLayout;
    private EditText titleEdit;
    private View reportToView;
    private View copyToView;
    private View labelLayout;
    private View associateChildView;
    private View contentView;

    private View titlePoint;
    private View reportPoint;
    private View copyPoint;
    private View associatePoint;
    private View contentPoint;
    private View reportLine;
    private View copyLine;

    private TextView hasCustomText;
    private LocationTextView locationTextView;
    private PoiData poiData = new PoiData();
    private CheckBox reportDefaultCB;
    private CheckBox copyDefaultCB;
    private TextView reportToText;
    private TextView copyToText;

    private LabelView labelView;
    private ImageView voiceInputBtn;
    private ViewGroup attachmentLinear;
    private LinearLayout attachmentDivideLine;
    private ApplicationPermissionUtil permissionUtil;
    private int outType;
    private CustomerAssociateType customerAssociate;
    private AssociateProcessor associateProcessor;
    private RelateModel relateExtra;

    /**
     * Holds the address, province, city and district taken from the current POI or from the saved
     * outdoor model. Entries are only ever overwritten, never removed, and the watermark step
     * reads the map when each file is resolved.
     */
    private Map<String, Object> extraParams = new HashMap<>();
    /**
     * Stays true until the first mergeRelateModel call, so relateExtra from the launch intent is
     * merged into the associations, and the title is auto-filled from it, only once.
     */
    private boolean pendingRelateMerge = true;
    /**
     * The send and out_send menu items keep separate timestamps, so debouncing one of them never
     * blocks the other.
     */
    private long lastSubmitClickTime;
    private long lastOutSendClickTime;

    private CheckBox titleDefaultCB;
    private CheckBox contentDefaultCB;

    private ODOffsetDialog offsetDialog;
    /**
     * serverOffsets holds the choices most recently returned by the interval request;
     * selectedOffsets holds what the user picked and goes into every model built for submission.
     */
    private List<ODOffsetInfo> serverOffsets = new ArrayList<>();
    private List<ODOffsetInfo> selectedOffsets = new ArrayList<>();
    private TextView offsetText;
    private OutdoorConfig outdoorConfig;
    /**
     * Set once autoFillTitle has written a title; after that, later association changes no longer
     * overwrite the title field.
     */
    private boolean titleFilled = false;

    /**
     * One listener serves the report-to, copy-to, association, location, action-button and offset
     * rows. OnSingleClickListener filters out repeated taps before onSingleClick runs.
     */
    OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.mReportToView:
                    // The negated excludeCurrentUser flag tells the picker whether the current
                    // user may be chosen.
                    control.selectReportObject(!createDelegate.getExcludeCurrentUser());
                    break;
                case R.id.mCopyToView:
                    control.selectCopyTo(!createDelegate.getExcludeCurrentUser());
                    break;
                case R.id.mAssociateChildView:
                    associateProcessor.showSelectView();
                    break;
                case R.id.mLocationTextView:
                    // Opens the map picker with request code 21001; onActivityResult reads the
                    // chosen location back under that same code.
                    Bundle bundle = new Bundle();
                    bundle.putInt("location_from", 100);
                    MapActivity.runSelectLocationActivityForResult(ODAttendanceActivity.this, bundle, 21001);
                    overridePendingTransition(ContextUtil.getAnimId("push_up_in"), ContextUtil.getAnimId("no_anim"));
                    break;
                case R.id.mOutDoorImage:
                    // When no sign-in has started, the action goes ahead only while the last
                    // location is still fresh; isLocationExpired shows the timeout dialog itself
                    // when it is not. Index 2 matches the signIn branch of submitByType.
                    if (control.isNotStarted()) {
                        if (!isLocationExpired()) {
                            notifyHelperState(false, 2);
                        }
                    } else if (control.isSigningIn()) {
                        // While signing in, the saved model's address is copied into extraParams
                        // before continuing. place takes priority over poi, and empty fields leave
                        // earlier values in place. Index 3 matches the locateLeave branch of
                        // submitByType.
                        CreateOutdoorModel model = control.getOutdoorModel();
                        if (!TextUtils.isEmpty(model.place)) {
                            extraParams.put("address", model.place);
                        } else if (!TextUtils.isEmpty(model.poi)) {
                            extraParams.put("address", model.poi);
                        }
                        if (!TextUtils.isEmpty(model.province)) {
                            extraParams.put("province", model.province);
                        }
                        if (!TextUtils.isEmpty(model.city)) {
                            extraParams.put("city", model.city);
                        }
                        if (!TextUtils.isEmpty(model.district)) {
                            extraParams.put("district", model.district);
                        }
                        notifyHelperState(false, 3);
                    }
                    break;
                case R.id.mOffsetView:
                    fetchOffsetIntervals();
                    break;
            }
        }
    };

    /**
     * Each "use as default" checkbox hands its new state to the control along with the field's
     * current value. The title is trimmed here, and the content is sent together with the current
     * @-mention user ids.
     */
    CheckBox.OnCheckChangeListener checkChangeListener = new CheckBox.OnCheckChangeListener() {
        @Override
        public void onCheckChanged(CheckBox v, boolean isChecked) {
            switch (v.getId()) {
                case R.id.mDefaultReportCB:
                    control.syncReportTo(v, isChecked);
                    break;
                case R.id.mDefaultTitleCB:
                    control.syncTitle(v, isChecked, titleEdit.getText().toString().trim());
                    break;
                case R.id.mDefaultCopyCB:
                    control.syncCopyTo(v, isChecked);
                    break;
                case R.id.mDefaultContentCB:
                    control.syncContentAndAtTo(v, isChecked, reportContentEdit.getText().toString().trim(), createDelegate.getNotifyUserIds());
                    break;
            }
        }
    };

    /**
     * Launches in outdoor mode (type 0). A null context is ignored, and
     * FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result back to the caller's original
     * requester.
     */
    public static void runOutDoorActivity(Context context, RelateModel relate) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ODAttendanceActivity.class);
        intent.putExtra(typeExtraKey, 0);
        intent.putExtra(relateExtraKey, relate);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        context.startActivity(intent);
    }

    /**
     * Same as runOutDoorActivity, but uses type 1 for clock-in/out mode; onStart and the title
     * depend on that value.
     */
    public static void runOutInActivity(Context context, RelateModel relate) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ODAttendanceActivity.class);
        intent.putExtra(typeExtraKey, 1);
        intent.putExtra(relateExtraKey, relate);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        context.startActivity(intent);
    }

    /**
     * Receives events from ODAttendanceControl: default settings, config updates, the result of
     * the leave location, recipient changes, the save/customer-mark results and the locating
     * progress.
     */
    ODAttendanceControl.ODCallBack callBack = new ODAttendanceControl.ODCallBack() {
        @Override
        public void onDefaultSettingsLoaded(List<DefaultSettingModel> models) {
            applyDefaultSettings(models);
        }

        @Override
        public void onConfigChanged(OutdoorConfig config) {
            // A null config keeps the config loaded earlier, so validateInput and the root checks
            // always have the most recent non-null settings.
            if (config != null) {
                outdoorConfig = config;
            }
        }

        @Override
        public void onLeaveLocated(CreateOutdoorModel model, boolean valid) {
            // Both branches hand over the same snapshot of the form. A valid leave location goes
            // through confirmSignOut; an invalid one goes straight to signOut.
            if (valid) {
                control.confirmSignOut(model,
                        reportContentEdit.getText().toString(),
                        titleEdit.getText().toString(),
                        createDelegate.getNotifyUserIds(),
                        labelView.getDataList(),
                        bottomBar.getReceiptBtn().isChecked(),
                        createDelegate.getAttachmentContainer(),
                        associateProcessor,
                        selectedOffsets);
            } else {
                control.signOut(model,
                        reportContentEdit.getText().toString(),
                        titleEdit.getText().toString(),
                        createDelegate.getNotifyUserIds(),
                        labelView.getDataList(),
                        bottomBar.getReceiptBtn().isChecked(),
                        createDelegate.getAttachmentContainer(),
                        associateProcessor,
                        selectedOffsets);
            }
        }

        @Override
        public void onReportToChanged(List<Long> uids) {
            // A null or empty uid list clears the label. A non-empty list that builds to an empty
            // string leaves the old text untouched.
            if (reportToText != null && uids != null && !uids.isEmpty()) {
                String finalIds = Contact.buildIdsString(uids);
                if (!TextUtils.isEmpty(finalIds)) {
                    reportToText.setText(finalIds);
                }
            } else if (reportToText != null) {
                reportToText.setText("");
            }
        }

        @Override
        public void onCopyToChanged(List<Long> uids) {
            if (copyToText != null && uids != null && !uids.isEmpty()) {
                String finalIds = Contact.buildIdsString(uids);
                if (!TextUtils.isEmpty(finalIds)) {
                    copyToText.setText(finalIds);
                }
            } else if (copyToText != null) {
                copyToText.setText("");
            }
        }

        @Override
        public void onSaved() {
            refreshOutDoorView();
        }

        @Override
        public void onCustomerMarkDone() {
            // Runs after the mark-customer dialog finishes, and resumes the upload that
            // checkCustomerLocation held back in onOptionsItemSelected.
            createHelper.startUpload();
        }

        @Override
        public void onLocateStart() {
            showDialog();
        }

        @Override
        public void onLocateEnd() {
            dismissDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that views inflated later pick it up.
        setTheme(R.style.AppTheme_White);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_out_in_activity);
        setRootBackground(R.color.color_f5f5f5);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Registers for AssociateEvent through both onEvent and onEventMainThread; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        SimplePrefences.putPreference("fabVisible", "fabVisible");

        lastLocationTime = System.currentTimeMillis();
        outType = getIntent().getIntExtra(typeExtraKey, 0);
        relateExtra = (RelateModel) getIntent().getSerializableExtra(relateExtraKey);

        // A deep link replaces the extra type: one of the two recognised URIs selects 0 and the
        // other selects 1, while any other URI keeps the intent value.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            String uri = getIntent().getStringExtra("deep_link_uri");
            if ("gct://outdoor/signIn".equals(uri)) {
                outType = 0;
            } else if ("gct://outdoor/signInOut".equals(uri)) {
                outType = 1;
            }
        }

        // The control is built only after outType has its final value, because the control
        // receives that value at construction.
        control = new ODAttendanceControl(this, outType, callBack);
        outdoorConfig = ODPreferences.getOutdoorConfig();

        if (outdoorConfig != null) {
            // Picture access is applied to createDelegate before its picker is used.
            createDelegate.setFullPickerMenu(outdoorConfig.isAccessToPicture());
        }

        customerAssociate = new CustomerAssociateType();
        // Must exist before initViews, which adds its detail view to the layout and wires the
        // association click to showSelectView. customerAssociate is kept as a field so later code
        // can feed it POI data.
        associateProcessor = new AssociateProcessor.Builder(this).addTypes("customer", "project", "outdoorPlan").
                addType(customerAssociate).build();
        initViews();
        // The attachment container goes into attachmentLinear, which initViews has just looked up.
        attachmentLinear.addView(createDelegate.getAttachmentContainer().getLayout());
        refreshOutDoorView();

        // Deep-link fields fill the form. Recipients are applied only when their fields are
        // visible, so hidden report/copy fields are never pre-filled from the link.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            String title = getIntent().getStringExtra("title");
            titleEdit.setText(title);
            reportContentEdit.setText(getIntent().getStringExtra("content"));
            if (!OutdoorFieldDelegate.isReportHidden()) {
                control.setReportToIds(Contact.toIds(getIntent().getStringExtra("toids")));
                reportToText.setText(Contact.buildIdsString(control.getReportToIds()));
            }
            if (!OutdoorFieldDelegate.isCopyHidden()) {
                control.setCopyToIds(Contact.toIds(getIntent().getStringExtra("copyids")));
                copyToText.setText(Contact.buildIdsString(control.getCopyToIds()));
            }
        }

        permissionUtil = new ApplicationPermissionUtil(this);
        permissionUtil.checkLocationAndGps();

        applyViewVisibility();
        // Fetched asynchronously; when it succeeds, the field flags are refreshed and
        // applyViewVisibility runs a second time.
        getOutdoorConfigExtra();
        enableDelegate();
        // The image and file add buttons are hidden, so attachments are added only through the
        // other entry points the base class offers.
        createDelegate.getImageAddView().setVisibility(View.GONE);
        createDelegate.getFileAddView().setVisibility(View.GONE);
        detectEmulator();
    }

    /**
     * The detector reports its result on a callback, so the dialog is posted to the UI thread. The
     * dialog cannot be cancelled, and its only button closes the activity.
     */
    private void detectEmulator() {
        EmulatorDetector.with(this).detect(new EmulatorDetector.OnEmulatorDetectorListener() {
            @Override
            public void onResult(boolean isEmulator) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isEmulator) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ODAttendanceActivity.this);
                            builder.setTitle("虚拟机不能执行此功能，请截图联系管理员")
                                    .setCancelable(false)
                                    .setMessage(EmulatorDetector.with(ODAttendanceActivity.this).getDetectionInfo())
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            ODAttendanceActivity.this.finish();
                                        }
                                    });
                            final AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onFilesChange() {
        updateAttachmentDivider();
    }

    @Override
    public void onImagesChange() {
        updateAttachmentDivider();
    }

    /**
     * The divider shows when at least one image or file is attached, and hides when both lists are
     * empty.
     */
    private void updateAttachmentDivider() {
        if (createDelegate.getImageModels().isEmpty() && createDelegate.getFileModels().isEmpty()) {
            attachmentDivideLine.setVisibility(View.GONE);
        } else {
            attachmentDivideLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not just the first, for clock-in/out mode (outType 1).
        if (outType == 1) {
            OANotifyManager.getInstance().disableOutdoorModel();
        }
    }

    @Override
    protected EditText getInputEditText() {
        return reportContentEdit;
    }

    /**
     * Looks up every widget, wires the listeners and applies the config-dependent switches. It
     * relies on associateProcessor and outdoorConfig having been set up in onCreate beforehand.
     */
    private void initViews() {
        initToolbar();
        if (outType == 1) {
            setTitle(getString(R.string.od_out_in_name));
        } else {
            setTitle(getString(R.string.od_out_door_name));
        }

        attachmentLinear = (ViewGroup) findViewById(R.id.mAttachmentLinear);
        locationTextView = (LocationTextView) findViewById(R.id.mLocationTextView);
        reportDefaultCB = (CheckBox) findViewById(R.id.mDefaultReportCB);
        copyDefaultCB = (CheckBox) findViewById(R.id.mDefaultCopyCB);
        contentDefaultCB = (CheckBox) findViewById(R.id.mDefaultContentCB);
        reportToText = (TextView) findViewById(R.id.mReportToText);
        copyToText = (TextView) findViewById(R.id.mCopyToText);
        offsetText = (TextView) findViewById(R.id.mOffsetText);
        titleDefaultCB = (CheckBox) findViewById(R.id.mDefaultTitleCB);
        titleEdit = (EditText) findViewById(R.id.mTitleEdit);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        reportContentEdit = (EditText) findViewById(R.id.mReportContentEdit);
        hasCustomText = (TextView) findViewById(R.id.mHasCustomText);
        hasCustomText.setVisibility(View.GONE);
        PelvaraAgent.trackTextChange(reportContentEdit, "");

        outDoorText = (TextView) findViewById(R.id.mOutDoorText);
        outDoorImageButton = (ImageButton) findViewById(R.id.mOutDoorImage);
        outDoorInView = (RelativeLayout) findViewById(R.id.mOutDoorInView);

        labelView = (LabelView) findViewById(R.id.mLabelView);
        attachmentDivideLine = (LinearLayout) findViewById(R.id.mAttachmentDivideLine);

        titleView = findViewById(R.id.mTitleView);
        reportToView = findViewById(R.id.mReportToView);
        copyToView = findViewById(R.id.mCopyToView);
        labelLayout = findViewById(R.id.mLabelLayout);

        associateChildView = findViewById(R.id.mAssociateChildView);
        contentView = findViewById(R.id.mContentView);
        titlePoint = findViewById(R.id.mTitlePoint);
        reportPoint = findViewById(R.id.mReportPoint);
        copyPoint = findViewById(R.id.mCopyPoint);
        associatePoint = findViewById(R.id.mAssociatePoint);
        contentPoint = findViewById(R.id.mContentPoint);

        reportLine = findViewById(R.id.mReportLine);
        copyLine = findViewById(R.id.mCopyLine);

        labelView.setEditable(true);
        LinearLayout mAssociateLinear = (LinearLayout) findViewById(R.id.mAssociateLinear);
        mAssociateLinear.addView(associateProcessor.getDetailView().getView());

        reportToView.setOnClickListener(clickListener);
        copyToView.setOnClickListener(clickListener);
        associateChildView.setOnClickListener(clickListener);
        outDoorImageButton.setOnClickListener(clickListener);
        locationTextView.setOnClickListener(clickListener);

        reportDefaultCB.setOnCheckedChangeListener(checkChangeListener);
        titleDefaultCB.setOnCheckedChangeListener(checkChangeListener);
        copyDefaultCB.setOnCheckedChangeListener(checkChangeListener);
        contentDefaultCB.setOnCheckedChangeListener(checkChangeListener);

        // Location can be picked by hand only when no config is loaded or the config allows root;
        // the same rule is repeated in the in/out setup methods.
        if (outdoorConfig != null && !OutdoorConfig.isAllowRoot(outdoorConfig.allowRoot)) {
            locationTextView.setClickable(false);
        } else {
            locationTextView.setClickable(true);
        }

        /**
         * 上下班打卡时间
         */
        View offsetLayout = findViewById(R.id.mOffsetView);
        offsetLayout.setOnClickListener(clickListener);
        // The listener is attached even when the row is hidden, and fetchOffsetIntervals checks
        // isOffsetEnabled again, so a hidden row does nothing if it is ever tapped.
        if (ODAttendanceControl.isOffsetEnabled()) {
            offsetLayout.setVisibility(View.VISIBLE);
        } else {
            offsetLayout.setVisibility(View.GONE);
        }

        // A different bottom-bar feature set is requested depending on whether the description
        // field is hidden.
        if (OutdoorFieldDelegate.isDescribeHidden()) {
            bottomBar.showFeature(35);
        } else {
            bottomBar.showFeature(167);
        }

        bindEditText(reportContentEdit);
        voiceInputBtn = bottomBar.getVoiceInputBtn();

        // If a fake-location app or mock location is found, a dialog that cannot be cancelled
        // tells the user, and its button closes the activity.
        if (IntentUtil.hasFakeLocationApp(this) || IntentUtil.isMockLocationEnabled(this)) {
            new MaterialDialog.Builder(this)
                    .title("提示")
                    .cancelable(false)
                    .content(getString(R.string.od_emulator_warm))
                    .positiveText("确定")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            ODAttendanceActivity.this.finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * The states are checked in this fixed order and only the first match runs. If no state
     * matches, the current layout stays as it is.
     */
    private void refreshOutDoorView() {
        if (control.isSignIn()) {
            setUpOutDoorView();
        } else if (control.isNotStarted()) {
            setUpOutDoorInView();
        } else if (control.isSigningIn()) {
            setUpOutDoorOutView();
        } else if (control.isSigningOut()) {
            setUpOutDoorSendView();
        }
    }

    /**
     * 显示必填信息，隐藏的信息等等
     */
    private void applyViewVisibility() {

        /**
         * 标题
         */
        if (OutdoorFieldDelegate.isTitleHidden()) {
            titleView.setVisibility(View.GONE);
        }
        if (OutdoorFieldDelegate.isTitleRequired()) {
            titlePoint.setVisibility(View.VISIBLE);
        } else {
            titlePoint.setVisibility(View.GONE);
        }

        /**
         * 汇报给
         */
        if (OutdoorFieldDelegate.isReportHidden()) {
            reportToView.setVisibility(View.GONE);
            reportLine.setVisibility(View.GONE);
        }
        if (OutdoorFieldDelegate.isReportRequired()) {
            reportPoint.setVisibility(View.VISIBLE);
        } else {
            reportPoint.setVisibility(View.GONE);
        }

        /**
         * 抄送给
         */
        if (OutdoorFieldDelegate.isCopyHidden()) {
            copyToView.setVisibility(View.GONE);
            copyLine.setVisibility(View.GONE);
        }
        if (OutdoorFieldDelegate.isCopyRequired()) {
            copyPoint.setVisibility(View.VISIBLE);
        } else {
            copyPoint.setVisibility(View.GONE);
        }

        /**
         * 关联对象
         */
        if (OutdoorFieldDelegate.isRelateHidden()) {
            associateChildView.setVisibility(View.GONE);
        }
        if (OutdoorFieldDelegate.isRelateRequired()) {
            associatePoint.setVisibility(View.VISIBLE);
        } else {
            associatePoint.setVisibility(View.GONE);
        }

        /**
         * 标签
         */
        if (OutdoorFieldDelegate.isTagHidden()) {
            labelLayout.setVisibility(View.GONE);
        }
        if (OutdoorFieldDelegate.isTagRequired()) {
            labelView.setLablePointShow(true);
        } else {
            labelView.setLablePointShow(false);
        }

        /**
         * 内容
         */
        if (OutdoorFieldDelegate.isDescribeHidden()) {
            contentView.setVisibility(View.GONE);
        }
        if (OutdoorFieldDelegate.isDescribeRequired()) {
            contentPoint.setVisibility(View.VISIBLE);
        } else {
            contentPoint.setVisibility(View.GONE);
        }
    }

    /**
     * 查询当前位置附近是否有客户
     */
    private void refreshCustomerHint() {
        // With no POI there is nothing to query, so the nearby-customer hint is hidden.
        if (poiData == null) {
            hasCustomText.setVisibility(View.GONE);
            return;
        }

        // The converted POI goes to customerAssociate even when the customer association type is
        // missing, and the check after this returns early in that case.
        convertedPoi = ODAttendanceControl.convertCoordinate(getPoiData());
        customerAssociate.setPoiData(convertedPoi);

        if (associateProcessor.getType("customer") == null) {
            hasCustomText.setVisibility(View.GONE);
            return;
        }

        // Asks for nearby customers around the converted point. The callback reads params[0] as a
        // count: zero hides the hint and any other value shows it. Errors show a toast, and both
        // paths do nothing once the activity is finishing.
        CustomerApiController.getNearbyCustomers(this, convertedPoi, 1.0, "", "ALL", 0, 1,
                new CustomerApiController.CustomerApiCallback() {
                    @Override
                    public void onSuccess(Object... params) {
                        if (isFinishing()) {
                            return;
                        }
                        if ((int) params[0] == 0) {
                            hasCustomText.setVisibility(View.GONE);
                        } else {
                            hasCustomText.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        if (isFinishing()) {
                            return;
                        }
                        Toast.makeText(ODAttendanceActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 外勤签到/上下班的时间偏移
     */
    private void fetchOffsetIntervals() {
        // Clears the old choices, shows progress and posts the access token together with the
        // device's current time-zone offset.
        if (!ODAttendanceControl.isOffsetEnabled()) {
            return;
        }
        serverOffsets.clear();
        showDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("access_token", Account.getInstance().getAccessToken());
        map.put("timezone", DateUtils.getCurrentTimeZoneOffset());

        PelvaraRestClient.postRequest(AttendanceNetUtils.getKaoqinUrl("api/out/kaoqin/interval"))
                .setJsonBody(Convert.toJson(map))
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<ODOffsetModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ODOffsetModel> response) {
                        super.onSuccess(response);
                        serverOffsets.clear();
                        ODOffsetModel responseData = response.data;
                        if (responseData != null && responseData.intervals != null) {
                            // The control turns the raw intervals into ODOffsetInfo items; a null
                            // body or a null interval list leaves serverOffsets empty.
                            serverOffsets.addAll(control.buildOffsets(responseData.intervals));
                        }
                        showOffsetDialog();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissDialog();
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        if (isFinishing()) {
                            return;
                        }
                        serverOffsets.clear();
                        // On error the dialog still opens, with no server choices, so the user can
                        // still see and change the current selection.
                        showOffsetDialog();
                    }
                });
    }

    /**
     * Merges relateExtra's outdoor plans and customers into the given model, then applies the
     * result to associateProcessor. Example: one existing customer plus two from relateExtra gives
     * three customers. Existing lists are appended to in place; when a list is missing,
     * relateExtra's list is used by reference.
     */
    private void mergeRelateModel(RelateModel relateModel) {
        if (relateModel == null) {
            relateModel = new RelateModel();
        }
        if (pendingRelateMerge && relateExtra != null) {
            if (!CollectionUtils.isNullOrEmptyList(relateExtra.outdoorPlan)) {
                if (relateModel.outdoorPlan != null) {
                    relateModel.outdoorPlan.addAll(relateExtra.outdoorPlan);
                } else {
                    relateModel.outdoorPlan = relateExtra.outdoorPlan;
                }
            }
            if (!CollectionUtils.isNullOrEmptyList(relateExtra.customer)) {
                if (relateModel.customer != null) {
                    relateModel.customer.addAll(relateExtra.customer);
                } else {
                    relateModel.customer = relateExtra.customer;
                }
            }
            // The title is auto-filled only on this first merge; a plan takes priority over a
            // customer.
            autoFillTitle(relateModel.outdoorPlan, relateModel.customer);
        }
        associateProcessor.applyRelateModel(relateModel);
        // Cleared even when relateExtra was null, so later calls only apply the model they are
        // given.
        pendingRelateMerge = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.od_attendance_menu, menu);
        if (control.isSignIn()) {
            menu.findItem(R.id.send).setVisible(true);
            menu.findItem(R.id.up).setVisible(false);
            menu.findItem(R.id.out_send).setVisible(false);
        } else if (control.isNotStarted()) {
            menu.findItem(R.id.send).setVisible(false);
            menu.findItem(R.id.up).setVisible(false);
            menu.findItem(R.id.out_send).setVisible(false);
        } else if (control.isSigningIn()) {
            menu.findItem(R.id.send).setVisible(false);
            menu.findItem(R.id.up).setVisible(true);
            menu.findItem(R.id.out_send).setVisible(false);
        } else if (control.isSigningOut()) {
            menu.findItem(R.id.send).setVisible(false);
            menu.findItem(R.id.up).setVisible(false);
            menu.findItem(R.id.out_send).setVisible(true);
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.send:
                //两次点击之间的间隔
                long submitTime = System.currentTimeMillis();
                // Example: clicks at 1000 ms and 1500 ms are 500 ms apart and the second is
                // dropped. The timestamp updates only on an accepted click, so a third click at
                // 1700 ms (700 ms after 1000) goes through.
                if (Math.abs(submitTime - lastSubmitClickTime) > 600) {
                    lastSubmitClickTime = submitTime;
                    // Short-circuit order: freshness, then field validation, then the control's
                    // POI check. A stale location shows the timeout dialog and skips validation
                    // entirely.
                    if (!isLocationExpired() && validateInput() && control.checkPoiData(poiData)) {
                        CreateOutdoorModel outdoorModel = control.buildSignInModel(
                                poiData,
                                reportContentEdit.getText().toString(),
                                titleEdit.getText().toString(),
                                createDelegate.getNotifyUserIds(),
                                labelView.getDataList(),
                                bottomBar.getReceiptBtn().isChecked(),
                                createDelegate.getAttachmentContainer(),
                                associateProcessor,
                                selectedOffsets);
                        // If the customer location check fails, the mark-customer dialog opens
                        // instead of the upload; the upload resumes later through
                        // onCustomerMarkDone.
                        if (!control.checkCustomerLocation(outdoorModel)) {
                            control.showMarkCustomerDialog(outdoorModel, poiData);
                        } else {
                            createHelper.startUpload();
                        }
                    }
                }
                break;
            case R.id.up:
                // The address is copied into extraParams only when the saved model passes
                // checkSignOutData. Index 1 is sent even when the model is null; it matches the
                // update-and-finish branch of submitByType.
                CreateOutdoorModel model = control.getOutdoorModel();
                if (model != null) {

                    if (control.checkSignOutData(model)) {
                        if (!TextUtils.isEmpty(model.place)) {
                            extraParams.put("address", model.place);
                        } else if (!TextUtils.isEmpty(model.poi)) {
                            extraParams.put("address", model.poi);
                        }

                        if (!TextUtils.isEmpty(model.province)) {
                            extraParams.put("province", model.province);
                        }

                        if (!TextUtils.isEmpty(model.city)) {
                            extraParams.put("city", model.city);
                        }

                        if (!TextUtils.isEmpty(model.district)) {
                            extraParams.put("district", model.district);
                        }
                    }
                }
                notifyHelperState(false, 1);
                break;
            case R.id.out_send:
                //两次点击之间的间隔
                long submitTimeAgain = System.currentTimeMillis();
                // Same 600 ms debounce as send, with its own timestamp.
                if (Math.abs(submitTimeAgain - lastOutSendClickTime) > 600) {
                    lastOutSendClickTime = submitTimeAgain;
                    if (validateInput()) {
                        CreateOutdoorModel outDoormodel = control.getOutdoorModel();
                        if (outDoormodel != null) {

                            if (control.checkSignOutData(outDoormodel)) {
                                if (!TextUtils.isEmpty(outDoormodel.place)) {
                                    extraParams.put("address", outDoormodel.place);
                                } else if (!TextUtils.isEmpty(outDoormodel.poi)) {
                                    extraParams.put("address", outDoormodel.poi);
                                }

                                if (!TextUtils.isEmpty(outDoormodel.province)) {
                                    extraParams.put("province", outDoormodel.province);
                                }

                                if (!TextUtils.isEmpty(outDoormodel.city)) {
                                    extraParams.put("city", outDoormodel.city);
                                }

                                if (!TextUtils.isEmpty(outDoormodel.district)) {
                                    extraParams.put("district", outDoormodel.district);
                                }
                            }
                            // The customer location check applies only when a saved outdoor record
                            // exists, and it uses a POI derived from that record; otherwise the
                            // upload starts straight away.
                            if (control.hasSavedOutdoor()) {
                                if (!control.checkCustomerLocation(outDoormodel)) {
                                    control.showMarkCustomerDialog(outDoormodel, control.convertToPoiData(outDoormodel));
                                } else {
                                    createHelper.startUpload();
                                }
                            } else {
                                createHelper.startUpload();
                            }
                        }
                    }
                }
                break;
        }
        return true;
    }

    /**
     * A non-empty customer selection hides the hint and recomputes the converted POI; an empty one
     * queries nearby customers again. EventBus also delivers the same event to onEventMainThread.
     */
    public void onEvent(AssociateEvent event) {
        AssociateType associateType = event.getType();
        if (associateType instanceof CustomerAssociateType) {
            if (!associateType.getData().isEmpty()) {
                hasCustomText.setVisibility(View.GONE);
                refreshPoiWithMapVendor();
            } else {
                refreshCustomerHint();
            }
        }
    }

    /**
     * The copy of poiData in the coordinate system handed to customerAssociate and to the
     * nearby-customer query.
     */
    private PoiData convertedPoi;

    /**
     * Clones poiData, so the original coordinates stay untouched. For mapVendor 2 or 4 the clone's
     * coordinates pass through MapUtils.bdEncrypt and its vendor becomes 1; any other vendor is
     * passed on unchanged.
     */
    private void refreshPoiWithMapVendor() {
        if (poiData == null) {
            return;
        }
        convertedPoi = (PoiData) poiData.clone();
        if (convertedPoi != null && (convertedPoi.mapVendor == 2 || convertedPoi.mapVendor == 4)) {
            double[] latLng = MapUtils.bdEncrypt(convertedPoi.latitude, convertedPoi.longitude);
            convertedPoi.latitude = latLng[0];
            convertedPoi.longitude = latLng[1];
            convertedPoi.mapVendor = 1;
        }
        if (convertedPoi == null) {
            hasCustomText.setVisibility(View.GONE);
        }
        customerAssociate.setPoiData(convertedPoi);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts results for request code 21001, which this activity uses, or 1024. Any non-null
        // data resets the location time, even if it carries no POI.
        if ((requestCode == 21001 || requestCode == 1024) && data != null) {
            lastLocationTime = System.currentTimeMillis();
            PoiData recentPoi = (PoiData) data.getSerializableExtra("_current_location");
            if (recentPoi != null) {
                applyPoi(recentPoi);
            }
        }
    }

    /**
     * Replaces poiData even with null; in that case the null check in refreshCustomerHint hides
     * the hint. addressDetail takes priority over addressTitle for the watermark address, the
     * opposite of the saved model's place-before-poi order.
     */
    private void applyPoi(PoiData poiData) {
        this.poiData = poiData;
        if (this.poiData != null) {
            lastLocationTime = System.currentTimeMillis();
            if (!TextUtils.isEmpty(this.poiData.addressTitle)) {
                locationTextView.setText(this.poiData.addressTitle);
            }
            if (!TextUtils.isEmpty(this.poiData.addressDetail)) {
                extraParams.put("address", this.poiData.addressDetail);
            } else if (!TextUtils.isEmpty(this.poiData.addressTitle)) {
                extraParams.put("address", this.poiData.addressTitle);
            }
            if (!TextUtils.isEmpty(this.poiData.province)) {
                extraParams.put("province", this.poiData.province);
            }

            if (!TextUtils.isEmpty(this.poiData.city)) {
                extraParams.put("city", this.poiData.city);
            }
            if (!TextUtils.isEmpty(this.poiData.district)) {
                extraParams.put("district", this.poiData.district);
            }
        }
        refreshCustomerHint();
    }

    @Override
    protected void onUploadQueueRemoved(UploadMangerUtils.IUploadQueue iUploadQueue) {
        // Each queued file is replaced by a watermarked copy before upload. extraParams is read at
        // that moment, so the address the watermark uses is whatever was applied last.
        iUploadQueue.setTokenAction(new UploadMangerUtils.QINIUTokenAction() {
            @Override
            public File resolveFile(QiniuFileToken qiniuFileToken, String originalPath) {
                return ImageWaterMarkUtils.addWaterMark(originalPath,
                        isSitePhoto(originalPath),
                        !control.hasSavedOutdoor(),
                        qiniuFileToken,
                        extraParams);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only requests 10003 and 10004 are handled here, and only the first grant result is
        // checked before locating starts again.
        if (requestCode == 10003 || requestCode == 10004) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationTextView.startLocation();
            } else {
                Toast.makeText(this, "权限被禁止,无法定位", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected RequestBuilder getApi() {
        // Shows progress and marks the activity busy, then builds the body from the current state:
        // a sign-in model when signed in, or a model built from the saved record while signing
        // out.
        if (!isFinishing()) {
            showDialog();
        }
        setBusy(true);
        RequestBuilder builder = new RequestBuilder();
        builder.setType(2).setTag(this).setUrl("outdoor");
        CreateOutdoorModel request = null;
        if (control.isSignIn()) {
            request = control.buildSignInModel(
                    poiData,
                    reportContentEdit.getText().toString(),
                    titleEdit.getText().toString(),
                    createDelegate.getNotifyUserIds(),
                    labelView.getDataList(),
                    bottomBar.getReceiptBtn().isChecked(),
                    createDelegate.getAttachmentContainer(),
                    associateProcessor,
                    selectedOffsets);
        } else if (control.isSigningOut()) {
            request = control.buildOutdoorModel(
                    reportContentEdit.getText().toString(),
                    titleEdit.getText().toString(),
                    createDelegate.getNotifyUserIds(),
                    labelView.getDataList(),
                    bottomBar.getReceiptBtn().isChecked(),
                    createDelegate.getAttachmentContainer(),
                    associateProcessor,
                    selectedOffsets);
        }

        if (request != null) {
            // These three fields are cleared on the request object before it is serialised into
            // the body.
            request.tagList = null;
            request.offsets = null;
            request.picUrls = null;
        }

        /**
         * 关联的外勤计划id，提交成功后用于通知计划列表更新
         */
        List<Long> relateOutdoorPlanIds = new ArrayList<>();
        // The linked outdoor-plan ids are collected before sending, so PlanUpdateEvent can tell
        // the plan list which plans the submission touched.
        if (request != null) {
            RelateModel relateModel = request.relate;
            if (relateModel != null) {
                List<AssociateData> associateOutdoorPlans = relateModel.outdoorPlan;
                if (associateOutdoorPlans != null) {
                    for (AssociateData associateData : associateOutdoorPlans) {
                        relateOutdoorPlanIds.add(StringUtils.toLong(associateData.id));
                    }
                }
            }
        }

        builder.setBody(Convert.toJson(request));
        builder.setCallback(new WbgResponseCallback<WbgResponse<OutdoorDetail>>() {
            @Override
            public void onSuccess(WbgResponse<OutdoorDetail> response) {
                super.onSuccess(response);
                dismissDialog();
                OutdoorDetail detail = response.data;
                if (detail != null) {
                    // After a sign-out succeeds, the user's locally saved outdoor record is
                    // deleted. In the other states it is kept. A null detail only closes the
                    // progress dialog.
                    if (control.isSigningOut()) {
                        if (ODOutdoorManager.getInstance() != null) {
                            ODOutdoorManager.getInstance().deleteByUserId(Account.getInstance().getUserId());
                        }
                    }
                    EventBus.getDefault().post(AssociateStatusEvent.ofStatus(106));
                    List<AssociateData> associateOutdoorPlans = new ArrayList<>();
                    associateOutdoorPlans.add(OutdoorDetail.convertAssociate(detail));
                    EventBus.getDefault().post(PlanUpdateEvent.create(relateOutdoorPlanIds, associateOutdoorPlans));
                    saveResultIntent(response.data);
                    onSubmitSuccess(detail);
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                dismissDialog();
                Toast.makeText(ODAttendanceActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
        return builder;
    }

    /**
     * Each helper index the base class reports leads to the matching action in submitByType.
     */
    @Override
    protected void onHelperIndexChanged(int currentHelperIndex) {
        super.onHelperIndexChanged(currentHelperIndex);
        submitByType(currentHelperIndex);
    }

    /** Whether the picture at path was taken with the camera here (not picked from the album). */
    private boolean isSitePhoto(String path) {
        // A file counts as a site photo when an attached LocalFileWrapper has the same absolute
        // path and came from the camera. The first path match decides the result, and no match
        // returns false.
        for (CommonFileModel model : createDelegate.getImageModels()) {
            if (model instanceof LocalFileWrapper && ((LocalFileWrapper) model).get() != null
                    && TextUtils.equals(((LocalFileWrapper) model).get().getAbsolutePath(), new File(path).getAbsolutePath())) {
                return ((LocalFileWrapper) model).mFileFrom == LocalFileWrapper.FILE_FROM_CAMERA;
            }
        }
        return false;
    }

    @Override
    protected void onFilesAttached(List<CommonFileModel> files, int type) {
        super.onFilesAttached(files, type);
        // A null or empty list keeps the container's current files, and the type is still passed
        // on to submitByType.
        if (files != null && !files.isEmpty()) {
            createDelegate.getAttachmentContainer().setFiles(files);
        }
        submitByType(type);
    }

    /**
     * Type 1 stores the form into the saved outdoor model and closes the screen. Type 2 signs in
     * at poiData. Type 3 starts locating for leave, whose result comes back through
     * onLeaveLocated. Any other value does nothing.
     */
    private void submitByType(int type) {
        if (type == 1) {
            control.updateOutdoorModel(
                    reportContentEdit.getText().toString(),
                    titleEdit.getText().toString(),
                    createDelegate.getNotifyUserIds(),
                    labelView.getDataList(),
                    bottomBar.getReceiptBtn().isChecked(),
                    createDelegate.getAttachmentContainer(),
                    associateProcessor,
                    selectedOffsets);
            finish();
        } else if (type == 2) {
            control.signIn(
                    poiData,
                    reportContentEdit.getText().toString(),
                    titleEdit.getText().toString(),
                    createDelegate.getNotifyUserIds(),
                    labelView.getDataList(),
                    bottomBar.getReceiptBtn().isChecked(),
                    createDelegate.getAttachmentContainer(),
                    associateProcessor,
                    selectedOffsets);
        } else if (type == 3) {
            CreateOutdoorModel outDoorModel = control.getOutdoorModel();
            control.locateLeave(outDoorModel);
        }
    }

    public void setUpOutDoorView() {
        invalidateOptionsMenu();

        if (outdoorConfig != null && !OutdoorConfig.isAllowRoot(outdoorConfig.allowRoot)) {
            locationTextView.setClickable(false);
        } else {
            locationTextView.setClickable(true);
        }

        // Every POI found by automatic locating goes through applyPoi, and the progress dialog
        // follows the locating lifecycle.
        locationTextView.setLocationCallBack(new LocationTextView.LocationCallBack() {
            @Override
            public void onPoiReceived(PoiData poiData) {
                applyPoi(poiData);
            }

            @Override
            public void onLocationStart() {
                showDialog();
            }

            @Override
            public void onLocationFinish() {
                dismissDialog();
            }
        });
        locationTextView.startLocation();
        // The in/out action panel is hidden in this state, which leaves the send menu item as the
        // only way to submit.
        outDoorInView.setVisibility(View.GONE);

        // Default settings load only when no outdoor record is saved, so they never overwrite
        // restored data.
        if (!control.hasSavedOutdoor()) {
            control.loadDefaultSettings();
        }
        mergeRelateModel(associateProcessor.toRelateModel(true));
    }

    private TextView outDoorText;
    private ImageButton outDoorImageButton;
    private RelativeLayout outDoorInView;

    /**
     * Same location setup as setUpOutDoorView, but the action panel shows the check-in image and
     * text for the not-started state.
     */
    public void setUpOutDoorInView() {
        invalidateOptionsMenu();
        if (outdoorConfig != null && !OutdoorConfig.isAllowRoot(outdoorConfig.allowRoot)) {
            locationTextView.setClickable(false);
        } else {
            locationTextView.setClickable(true);
        }

        locationTextView.setLocationCallBack(new LocationTextView.LocationCallBack() {
            @Override
            public void onPoiReceived(PoiData poiData) {
                applyPoi(poiData);
            }

            @Override
            public void onLocationStart() {
                showDialog();
            }

            @Override
            public void onLocationFinish() {
                dismissDialog();
            }
        });
        locationTextView.startLocation();
        outDoorInView.setVisibility(View.VISIBLE);
        outDoorImageButton.setBackgroundResource(R.drawable.od_outdoor_in_selector);
        outDoorText.setText(R.string.od_out_door_in_text);
        if (!control.hasSavedOutdoor()) {
            control.loadDefaultSettings();
        }
        mergeRelateModel(associateProcessor.toRelateModel(true));
    }

    /**
     * Restores the form from the saved outdoor record. Location is not editable; recipients,
     * content, title, attachments, receipt flag, mentions, associations, offsets and tags are all
     * refilled. poiData is derived from the record so later checks use the saved point.
     */
    public void setUpOutDoorOutView() {
        invalidateOptionsMenu();

        locationTextView.setClickable(false);
        outDoorInView.setVisibility(View.VISIBLE);
        outDoorImageButton.setBackgroundResource(R.drawable.od_outdoor_out_selector);
        outDoorText.setText(R.string.od_out_door_out_text);
        CreateOutdoorModel outDoorModel = control.getOutdoorModel();
        if (outDoorModel != null) {
            poiData = control.convertToPoiData(outDoorModel);
            // When the record's root status is allowed, the location label shows poi, falling back
            // to place; otherwise it shows a fixed string resource instead of the address.
            if (OutdoorConfig.isAllowRoot(outDoorModel.rootStatus, StringUtils.toInt(outDoorModel.allowRoot))) {
                if (!TextUtils.isEmpty(outDoorModel.poi)) {
                    locationTextView.setText(outDoorModel.poi);
                } else if (!TextUtils.isEmpty(outDoorModel.place)) {
                    locationTextView.setText(outDoorModel.place);
                }
            } else {
                locationTextView.setText(R.string.outside_root_text);
            }
            if (!TextUtils.isEmpty(Contact.buildIdsString(control.getReportToIds()))) {
                reportToText.setText(Contact.buildIdsString(control.getReportToIds()));
            }
            if (!TextUtils.isEmpty(Contact.buildIdsString(control.getCopyToIds()))) {
                copyToText.setText(Contact.buildIdsString(control.getCopyToIds()));
            }
            if (!TextUtils.isEmpty(outDoorModel.content)) {
                reportContentEdit.setText(outDoorModel.content);
                reportContentEdit.setSelection(reportContentEdit.getText().length());
            }
            if (!TextUtils.isEmpty(outDoorModel.title)) {
                titleEdit.setText(outDoorModel.title);
                titleEdit.setSelection(titleEdit.getText().length());
            }

            if ((outDoorModel.mAttachFiles != null && !outDoorModel.mAttachFiles.isEmpty()) ||
                    (outDoorModel.mPictures != null && !outDoorModel.mPictures.isEmpty())) {
                attachmentDivideLine.setVisibility(View.VISIBLE);
            } else {
                attachmentDivideLine.setVisibility(View.GONE);
            }
            createDelegate.getAttachmentContainer().setAttachments(outDoorModel.mAttachFiles);
            createDelegate.getAttachmentContainer().setPaths(outDoorModel.picUrls);
            if (outDoorModel.mPictures != null) {
                createDelegate.getAttachmentContainer().addFiles(outDoorModel.mPictures);
            }
            // Only the exact string "1" turns the receipt flag on; null or any other value leaves
            // it unchecked.
            bottomBar.getReceiptBtn().setChecked("1".equals(outDoorModel.receiptRequired));
            if (outDoorModel.atUser != null) {
                createDelegate.addNotifyUsers(outDoorModel.atUser);
            }
            if (outDoorModel.atGroup != null) {
                createDelegate.addNotifyUsers(outDoorModel.atGroup);
            }

            mergeRelateModel(outDoorModel.relate);
            // With no associated customer, nearby customers are queried again; otherwise only the
            // converted POI is refreshed.
            if (associateProcessor.toRelateModel(true) == null || associateProcessor.toRelateModel(true).isEmpty("customer")) {
                refreshCustomerHint();
            } else {
                refreshPoiWithMapVendor();
            }

            // The restored offsets replace whatever was selected before, and the summary label is
            // rebuilt from them.
            selectedOffsets.clear();
            if (!CollectionUtils.isNullOrEmptyList(outDoorModel.offsets)) {
                selectedOffsets.addAll(outDoorModel.offsets);
            }
            offsetText.setText(ODOffsetDialog.summarizeOffsets(selectedOffsets));

            labelView.setDataList(outDoorModel.tagList);
        }
    }

    public void setUpOutDoorSendView() {
        // Reuses the sign-out restore, then hides the action panel so only the out_send menu item
        // remains.
        setUpOutDoorOutView();
        outDoorInView.setVisibility(View.GONE);
    }


    private void showOffsetDialog() {
        // Any dialog still open is dismissed before a new one is made, so at most one offset
        // dialog is shown.
        if (offsetDialog != null && offsetDialog.isShowing()) {
            offsetDialog.dismiss();
        }
        offsetDialog = new ODOffsetDialog(this, serverOffsets, selectedOffsets);
        offsetDialog.show();
        offsetDialog.setCallBack(new ODOffsetDialog.CallBack() {
            @Override
            public void onOffsetsSelected(List<ODOffsetInfo> offsets) {
                selectedOffsets.clear();
                if (!CollectionUtils.isNullOrEmptyList(offsets)) {
                    selectedOffsets.addAll(offsets);
                }
                offsetText.setText(ODOffsetDialog.summarizeOffsets(selectedOffsets));
            }
        });
    }

    private void onSubmitSuccess(OutdoorDetail outdoorDetail) {
        showToast("外勤签到成功");
        // With offsets enabled and selected, an approval is started from the detail. Real start
        // and end times are added only when startToEnd is set, and the offset times are converted
        // to longs. The screen closes after the approval is created.
        if (ODAttendanceControl.isOffsetEnabled() && !CollectionUtils.isNullOrEmptyList(selectedOffsets)) {
            Map<String, Object> approvalData = new HashMap<>();
            approvalData.put("outdoorTitle", outdoorDetail.title);
            approvalData.put("sendTime", outdoorDetail.createdAt);
            if (!TextUtils.isEmpty(outdoorDetail.poi)) {
                approvalData.put("location", outdoorDetail.poi);
            } else {
                approvalData.put("location", outdoorDetail.place);
            }
            if (!TextUtils.isEmpty(outdoorDetail.startToEnd)) {
                approvalData.put("realStartTime", outdoorDetail.startAt);
                approvalData.put("realEndTime", outdoorDetail.endAt);
            }

            List<Long> offsetTimes = new ArrayList<>();
            for (ODOffsetInfo info : selectedOffsets) {
                offsetTimes.add(StringUtils.toLong(info.time));
            }
            approvalData.put("subDuePunchTime", offsetTimes);

            DataPreprocessUtil.startOutdoorApproval(ODAttendanceActivity.this, "hrm_punchSub", approvalData, new DataPreprocessUtil.OnCreateApprovalCallback() {
                @Override
                public void onApprovalCreated() {
                    dismissDialog();
                    finish();
                }
            });
        } else {
            // Otherwise the customer count decides: exactly one opens the assistant with that
            // customer's id and name, more than one opens it with id 0 and an empty name, and none
            // closes the screen at once.
            List<CustomerModel> customers = CustomerModel.convertAssociate2(associateProcessor.toRelateModel(true).getData("customer"));
            if (CollectionUtils.sizeOf(customers) == 1) {
                IntelligentAssistantUtils.startPoiAssistant(this, ODAttendanceControl.convertCoordinate(poiData), customers.get(0).getId(), customers.get(0).getName());
            } else if (CollectionUtils.sizeOf(customers) > 1) {
                IntelligentAssistantUtils.startPoiAssistant(this, ODAttendanceControl.convertCoordinate(poiData), 0, "");
            } else {
                dismissDialog();
                finish();
            }
        }
    }

    /**
     * Runs at most once per activity. It does nothing when a title is already typed or when both
     * lists are empty. The first plan takes priority over the first customer, and a blank entry
     * title still counts as filled.
     */
    private void autoFillTitle(List<AssociateData> outdoorPlans, List<AssociateData> customers) {
        if (titleFilled) {
            return;
        }
        if (!TextUtils.isEmpty(titleEdit.getText()) || (CollectionUtils.isNullOrEmptyList(outdoorPlans) && CollectionUtils.isNullOrEmptyList(customers))) {
            return;
        }
        AssociateData data = null;
        if (!CollectionUtils.isNullOrEmptyList(outdoorPlans)) {
            data = outdoorPlans.get(0);
        } else if (!CollectionUtils.isNullOrEmptyList(customers)) {
            data = customers.get(0);
        }

        if (data != null) {
            titleEdit.setText(TextUtils.isEmpty(data.title) ? "" : data.title);
            titleEdit.setSelection(titleEdit.getText().length());
            titleFilled = true;
        }
    }

    /**
     * The result JSON holds the record id, its title and the device clock at the moment of the
     * response, and it is always returned with RESULT_OK.
     */
    private void saveResultIntent(OutdoorDetail detail) {
        Intent intent = new Intent();
        if (detail != null) {
            /**
             * 结果数据：id、名称、创建时间
             */
            JSONObject object = new JSONObject();
            JsonHelp.putObject(object, "id", detail.id);
            JsonHelp.putObject(object, "name", detail.title);
            JsonHelp.putLong(object, "createTime", System.currentTimeMillis());

            intent.putExtra("create_result_data", object.toString());
        }
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationTextView != null) {
            // The location view gets its own teardown call before the preference write and the
            // EventBus unregister.
            locationTextView.onDestory();
        }
        SimplePrefences.putPreference("fabVisible", "fabVisible");
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Only the signing-in and signing-out states intercept back. The sheet offers abandon,
        // which the control handles, and collapse, which copies the saved address and then sends
        // index 1 (update the saved record and finish).
        if (control.isSignIn()) {
            super.onBackPressed();
        } else if (control.isNotStarted()) {
            super.onBackPressed();
        } else if (control.isSigningIn() || control.isSigningOut()) {
            List<ActionSheetItem> actionSheetItems = new ArrayList<>();
            ActionSheetItem abandonItem = new ActionSheetItem("放弃", new ActionSheetItem.OnSheetItemClickListener() {
                @Override
                public void onItemClick(View view, Dialog dialog) {
                    dialog.dismiss();
                    control.showAbandonDialog();
                }
            });
            ActionSheetItem saveItem = new ActionSheetItem("收起", new ActionSheetItem.OnSheetItemClickListener() {
                @Override
                public void onItemClick(View view, Dialog dialog) {
                    CreateOutdoorModel model = control.getOutdoorModel();
                    if (!TextUtils.isEmpty(model.place)) {
                        extraParams.put("address", model.place);
                    } else if (!TextUtils.isEmpty(model.poi)) {
                        extraParams.put("address", model.poi);
                    }

                    if (!TextUtils.isEmpty(model.province)) {
                        extraParams.put("province", model.province);
                    }

                    if (!TextUtils.isEmpty(model.city)) {
                        extraParams.put("city", model.city);
                    }
                    if (!TextUtils.isEmpty(model.district)) {
                        extraParams.put("district", model.district);
                    }
                    notifyHelperState(false, 1);
                    dialog.dismiss();
                }
            });
            actionSheetItems.add(abandonItem);
            actionSheetItems.add(saveItem);
            ActionSheetAlertDialog dialog = new ActionSheetAlertDialog(this, actionSheetItems, true);
            dialog.show();
        }
    }

    private boolean isLocationExpired() {
        // Freshness window is 15 * 60 * 1000 = 900000 ms. A location 899000 ms old (14 min 59 s)
        // still counts; one at exactly 900000 ms is expired. lastLocationTime is assigned in
        // onCreate, onActivityResult and whenever a new POI is applied.
        boolean expired = System.currentTimeMillis() - lastLocationTime >= 15 * 60 * 1000;
        // The timeout dialog is a side effect of this check, so callers only test the result and
        // never show the dialog themselves.
        if (expired) {
            control.showTimeoutDialog();
        }
        return expired;
    }

    protected boolean validateInput() {
        // Checks run in this order and stop at the first failure with a toast; only the title and
        // report-to fields also shake. The title is trimmed but the content is not, so content
        // made only of spaces passes the required check.
        if (OutdoorFieldDelegate.isTitleRequired()) {
            if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
                Toast.makeText(this, getResources().getString(R.string.no_customer), Toast.LENGTH_SHORT).show();
                Utils.shakeView(titleLayout);
                return false;
            }
        }
        if (OutdoorFieldDelegate.isReportRequired()) {
            if (control.getReportToIds().size() == 0) {
                Toast.makeText(this, getResources().getString(R.string.no_report_to), Toast.LENGTH_SHORT).show();
                Utils.shakeView(reportToView);
                return false;
            }
        }
        if (OutdoorFieldDelegate.isCopyRequired()) {
            if (control.getCopyToIds().size() == 0) {
                Toast.makeText(this, getResources().getString(R.string.no_copy_to), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (OutdoorFieldDelegate.isRelateRequired()) {
            if (associateProcessor.isAllDataEmpty()) {
                Toast.makeText(this, getResources().getString(R.string.no_outdoor_relate), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (OutdoorFieldDelegate.isTagRequired()) {
            if (labelView.getDataList().size() == 0) {
                Toast.makeText(this, getResources().getString(R.string.no_outdoor_tag), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (OutdoorFieldDelegate.isDescribeRequired()) {
            if (TextUtils.isEmpty(reportContentEdit.getText().toString())) {
                Toast.makeText(this, getResources().getString(R.string.no_outdoor_content), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // A photo is demanded only when the loaded config asks for one; with no config loaded,
        // this check is skipped.
        if (outdoorConfig != null && outdoorConfig.isNeedPicture()) {
            if (CollectionUtils.isNullOrEmptyList(createDelegate.getImageModels())) {
                Toast.makeText(ODAttendanceActivity.this, getResources().getString(R.string.od_need_pic), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Called on every focus change, in either direction. Whether the guide actually appears
        // again is decided by UserGuideWindow under the key it is given.
        showUserGuide();
    }

    public void showUserGuide() {
        new UserGuideWindow.Builder(this, "first_time_set_default")
                .add(reportDefaultCB, 1, getString(R.string.guide_for_setting_default))
                .add(bottomBar.getReceiptBtn(), 0, getString(R.string.guide_for_feedback))
                .add(voiceInputBtn, 2, getString(R.string.od_voice_guide))
                .build().show();
    }

    /**
     * Only the first setting is used, and each field is filled only when it is currently empty.
     * Report and copy defaults are skipped for hidden fields, and mentions are added only when
     * none exist yet.
     */
    private void applyDefaultSettings(List<DefaultSettingModel> defaultSettings) {
        if (defaultSettings == null || defaultSettings.isEmpty()) {
            return;
        }

        DefaultSettingModel model = defaultSettings.get(0);
        if (!TextUtils.isEmpty(model.getContent()) && TextUtils.isEmpty(reportContentEdit.getText().toString())) {
            reportContentEdit.setText(model.getContent());
            contentDefaultCB.setChecked(true);
        }
        if (!TextUtils.isEmpty(model.getTitle()) && TextUtils.isEmpty(titleEdit.getText().toString())) {
            titleDefaultCB.setChecked(true);
            titleEdit.setText(model.getTitle());
        }
        if (model.getReportTo().length > 0 && CollectionUtils.isNullOrEmptyList(control.getReportToIds())) {
            if (!OutdoorFieldDelegate.isReportHidden()) {
                control.setReportToIds(Utils.toLongList(model.getReportTo()));
                reportToText.setText(Contact.buildIdsString(control.getReportToIds()));
                reportDefaultCB.setChecked(true);
            }
        }
        if (model.getAtTo().length > 0 && CollectionUtils.isNullOrEmptyList(createDelegate.getNotifyUserIds())) {
            createDelegate.addNotifyUsers(Utils.toLongList(model.getAtTo()));
        }
        if (model.getCopyTo().length > 0 && CollectionUtils.isNullOrEmptyList(control.getCopyToIds())) {
            if (!OutdoorFieldDelegate.isCopyHidden()) {
                control.setCopyToIds(Utils.toLongList(model.getCopyTo()));
                copyToText.setText(Contact.buildIdsString(control.getCopyToIds()));
                copyDefaultCB.setChecked(true);
            }
        }
    }

    @Override
    public void finish() {
        // Every close, including the dialogs' and the submit paths' calls to finish, releases the
        // control before the activity ends.
        control.release();
        super.finish();
    }

    public PoiData getPoiData() {
        return poiData;
    }

    /**
     * When outdoor plans are chosen, the customers linked to those plans are merged into the
     * current customer list. Example: existing [A] and plan customers [A, B] give [A, B], because
     * a plan customer is added only when its id is new. If either side is empty, the lists are
     * simply appended.
     */
    public void onEventMainThread(AssociateEvent event) {
        if (event == null || event.getType() == null) {
            return;
        }

        AssociateType type = event.getType();
        if (type.type.equals("outdoorPlan")) {
            List<AssociateData> data = type.getData();
            if (!CollectionUtils.isNullOrEmptyList(data)) {
                RelateModel relate = associateProcessor.toRelateModel(true);
                if (relate == null) {
                    relate = new RelateModel();
                }
                List<AssociateData> customers = relate.customer;
                List<AssociateData> finalCustomers = new ArrayList<>();
                List<ODPlanModel> plans = ODPlanModel.convertAssociate2(data);
                if (!CollectionUtils.isNullOrEmptyList(plans)) {
                    for (ODPlanModel plan : plans) {
                        RelateModel tempRelate = plan.getRelate();
                        List<AssociateData> associateCustomers = tempRelate.customer;
                        if (!CollectionUtils.isNullOrEmptyList(customers) &&
                                !CollectionUtils.isNullOrEmptyList(associateCustomers)) {
                            for (AssociateData existing : customers) {
                                if (!finalCustomers.contains(existing)) {
                                    finalCustomers.add(existing);
                                }
                            }
                            for (AssociateData customer : associateCustomers) {
                                // Each plan customer is added only when no customer with the same
                                // id is already in the list.
                                if (!TextUtils.isEmpty(customer.id) && !containsId(finalCustomers, customer.id)) {
                                    finalCustomers.add(customer);
                                }
                            }
                        } else {
                            if (!CollectionUtils.isNullOrEmptyList(associateCustomers)) {
                                finalCustomers.addAll(associateCustomers);
                            }
                            if (!CollectionUtils.isNullOrEmptyList(customers)) {
                                finalCustomers.addAll(customers);
                            }
                        }
                    }
                }

                // The merged list replaces the relate's customers and is applied before the title
                // is auto-filled from the first plan and the customer hint is refreshed.
                relate.customer = finalCustomers;
                associateProcessor.applyRelateModel(relate);
                autoFillTitle(data, null);
                if (associateProcessor.toRelateModel(true) == null || associateProcessor.toRelateModel(true).isEmpty("customer")) {
                    refreshCustomerHint();
                } else {
                    refreshPoiWithMapVendor();
                }
            }
        }
        // Picking a customer only auto-fills the title; the customer hint is handled separately in
        // onEvent.
        if (type.type.equals("customer")) {
            autoFillTitle(null, type.getData());
        }
    }

    /**
     * Compares ids with TextUtils.equals, which treats two nulls as equal; returns true on the
     * first match.
     */
    private static boolean containsId(List<AssociateData> list, String id) {
        for (AssociateData item : list) {
            if (TextUtils.equals(item.id, id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * On success the extra config is saved, the field delegate is reinitialised and the visibility
     * is applied again. A null response or null data changes nothing.
     */
    public void getOutdoorConfigExtra() {
        PelvaraRestClient.getRequest("outdoorConfig/Extra")
                .setTag(App.application)
                .enqueue(new WbgResponseCallback<WbgResponse<OutdoorConfigExtra>>() {
                    @Override
                    public void onSuccess(WbgResponse<OutdoorConfigExtra> response) {
                        super.onSuccess(response);
                        if (response == null || response.data == null) {
                            return;
                        }
                        ODPreferences.saveOutdoorConfigExtra(response.data);
                        OutdoorFieldDelegate.init();
                        applyViewVisibility();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }


}
