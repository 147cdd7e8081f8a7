/*
 * Drives the attendance (punch-in) screen. onCreate sets up the account, network constants and
 * database, binds the views, and creates two delegates: AttendanceDelegate for login, arrangement,
 * punching and offline punches, and AttendanceMapDelegate for locating and the map. Public methods
 * such as onArrangement, onPunchDoFinish, onNetError, onTimeRefresh and onOfflineModeChange take
 * results and redraw the views. A punch reads the location from the map delegate and hands it to
 * the attendance delegate. The visibility of mMaskView is the screen's mode flag: VISIBLE means
 * the schedule panel is shown, GONE means the map is shown.
 */
package com.pelvara.app.oa.attendance.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.adapter.ArrangementAdapter;
import com.pelvara.app.oa.attendance.dialog.MySigninMesgDialog;
import com.pelvara.app.oa.attendance.event.UploadResultEvent;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.model.AttendanceSpan;
import com.pelvara.app.oa.attendance.model.SimpleResult;
import com.pelvara.app.oa.attendance.utils.AttendanceSignInUtils;
import com.pelvara.app.oa.attendance.utils.SingInLogUtil;
import com.pelvara.app.oa.core.db.DBHelper;
import com.pelvara.app.oa.core.dialog.ChangeMapDialog;
import com.pelvara.app.oa.core.dialog.LocationFailedTipsDialog;
import com.pelvara.app.oa.core.dialog.ProgressIndicatorDialog;
import com.pelvara.app.oa.webactivity.AttendanceWebActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.EmulatorDetector;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

/**
 * Implements ChangeMapDialog.OnItemClickListener so the map picker dialog reports the chosen map
 * type back through onItemClick.
 */
public class AttendanceActivity extends BaseActivity implements ChangeMapDialog.OnItemClickListener {

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.mEmpty_view)
    EmptyView mEmptyView;
    @BindView(R.id.mCurTime)
    TextView mCurTime;
    @BindView(R.id.signBtn)
    RelativeLayout mSignBtn;
    @BindView(R.id.mSignText)
    TextView mSignText;
    @BindView(R.id.mTextViewLastTime)
    TextView mTextViewLastTime;
    @BindView(R.id.mWifiInfo)
    LinearLayout mWifiInfo;

    @BindView(R.id.mDay)
    TextView mDay;
    @BindView(R.id.mSignSpanTitle)
    TextView mSignSpanTitle;
    @BindView(R.id.mSignSpan)
    TextView mSignSpan;
    @BindView(R.id.mLastPunchView)
    View mLastPunchView;

    @BindView(R.id.admin_bottom_bar)
    LinearLayout mAdminBottomBar;
    @BindView(R.id.user_bottom_bar)
    ImageView mUserBottomBar;

    /**
     * Replaced on every showFailedString call, because its message is fixed when the dialog is
     * built.
     */
    private ProgressIndicatorDialog failedDialog;
    /**
     * Built once in onCreate and shared by showLoading and dismissLoading; touching outside it
     * does not cancel it.
     */
    private ProgressIndicatorDialog loadingDialog;
    /**
     * The same instance goes to AttendanceDelegate, so this activity and the delegate append to
     * one punch log.
     */
    private SingInLogUtil signInLogUtil;

    @BindView(R.id.mHelpBtn)
    ImageView mHelpBtn;
    @BindView(R.id.mChangeMapBtn)
    ImageView mChangeMapBtn;
    @BindView(R.id.mReposition)
    ImageView mReposition;
    @BindView(R.id.switch_map_img)
    ImageView mSwitchMapImage;
    @BindView(R.id.mSwitchMapText)
    TextView mSwitchMapText;
    @BindView(R.id.mSignspanView)
    LinearLayout mSignspanView;
    /**
     * Read by updateArrangement, onPunchDoFinish and toggleMap: VISIBLE selects the schedule view,
     * GONE selects the map view.
     */
    @BindView(R.id.mask_layout)
    View mMaskView;

    /**
     * Created lazily on the first tap of the change-map button; onItemClick dismisses it and
     * relies on that tap having created it.
     */
    private ChangeMapDialog changeMapDialog;
    @BindView(R.id.result_upload_btn)
    TextView mResultUploadBtn;
    @BindView(R.id.map_container)
    FrameLayout mMapContainer;

    private AttendanceDelegate attendanceDelegate;
    private AttendanceMapDelegate mapDelegate;
    private LocationFailedTipsDialog locationFailedDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Account, network constants and the database helper are set up before the layout and
        // before either delegate is created.
        Account.reInit();
        NetConstants.reload();
        DBHelper.getInstance();

        setContentView(R.layout.attendence_activity);
        // Registered here and unregistered in onDestroy, so onEvent(UploadResultEvent) only
        // receives events while the activity is alive.
        EventBus.getDefault().register(this);
        // Must come after setContentView, because the @BindView fields are looked up in the
        // inflated layout and used just below.
        ButterKnife.bind(this);

        initToolbar();
        setTitle("考勤");

        signInLogUtil = new SingInLogUtil(this);
        loadingDialog = new ProgressIndicatorDialog(this, R.drawable.loading, getString(R.string.please_wait), true);
        loadingDialog.setCanceledOnTouchOutside(false);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Stays disabled until updateArrangement gets a non-null login and span.
        mSignBtn.setEnabled(false);

        attendanceDelegate = new AttendanceDelegate(this, signInLogUtil);
        // Offline state is restored before the map starts locating, so that cached data can be
        // shown before the network answers.
        attendanceDelegate.loadOfflineState();

        mapDelegate = new AttendanceMapDelegate(this, mMapContainer);
        mapDelegate.startLocating();
        checkEmulator();
    }

    /**
     * The detector may call back off the main thread, so the result is posted to the UI thread. On
     * an emulator, a dialog that cannot be cancelled shows the detection details, and its only
     * button closes the activity.
     */
    private void checkEmulator() {
        EmulatorDetector.with(this).detect(new EmulatorDetector.OnEmulatorDetectorListener() {
            @Override
            public void onResult(final boolean isEmulator) {
                AttendanceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isEmulator) {
                            new AlertDialog.Builder(AttendanceActivity.this)
                                    .setTitle("虚拟机不能执行此功能，请截图联系管理员")
                                    .setCancelable(false)
                                    .setMessage(EmulatorDetector.with(AttendanceActivity.this).getDetectionInfo())
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            finish();
                                        }
                                    })
                                    .create().show();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls made when onCreate did not get as far as creating
        // the delegates.
        if (mapDelegate != null)
            mapDelegate.resumeMap();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapDelegate != null)
            mapDelegate.pauseMap();
    }

    @Override
    protected void onDestroy() {
        // Tears down the map and the attendance delegate, dismisses the tips dialog so it does not
        // outlive the window, and stops event delivery.
        super.onDestroy();
        if (mapDelegate != null)
            mapDelegate.destroyMap();
        if (attendanceDelegate != null)
            attendanceDelegate.onExit();
        if (locationFailedDialog != null)
            locationFailedDialog.dismiss();
        EventBus.getDefault().unregister(this);
    }

    /**
     * greenrobot EventBus finds this handler by the method name onEvent and the parameter type.
     * Pending offline punches are cleared only when the event reports success. The login is
     * reloaded in every case, even when the event is null.
     */
    public void onEvent(UploadResultEvent event) {
        if (attendanceDelegate != null) {
            if (event != null && event.result)
                attendanceDelegate.clearOfflinePunches();
            attendanceDelegate.loadLogin();
        }
    }

    /**
     * Shows the empty view and hides the sign button and both bottom bars. Tapping the empty view
     * retries loadLogin. A later successful updateArrangement hides the empty view and shows the
     * sign button again.
     */
    public void onNetError() {
        mEmptyView.setVisibility(View.VISIBLE);
        mAdminBottomBar.setVisibility(View.GONE);
        mUserBottomBar.setVisibility(View.GONE);
        mSignBtn.setVisibility(View.GONE);
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (attendanceDelegate != null)
                    attendanceDelegate.loadLogin();
            }
        });
    }

    /**
     * Adds the suffix "(离线)" to the title while the delegate is serving cached data.
     */
    public void onOfflineModeChange() {
        setTitle(attendanceDelegate.isUsingCachedData() ? "考勤(离线)" : "考勤");
    }

    /**
     * The map delegate gets the span before the views are rebuilt from it.
     */
    public void onArrangement(AttendanceLogin login, AttendanceSpan span) {
        mapDelegate.setSpan(span);
        updateArrangement(login, span);
    }

    /**
     * Undoes what the sign button click did: it enables the button again and restores the text
     * "打卡". The last-punch time is replaced only when a non-empty time comes back. The upload
     * button appears only when offline punches are pending and the schedule view is showing.
     */
    public void onPunchDoFinish(String time, String message, int type, boolean isAberrant, boolean isAutoClock) {
        mSignBtn.setEnabled(true);
        mSignText.setText("打卡");
        if (!TextUtils.isEmpty(time))
            mTextViewLastTime.setText(time);
        mResultUploadBtn.setVisibility(attendanceDelegate.hasOfflinePunches() && mMaskView.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        showPunchDialog(time, message, type, isAberrant, isAutoClock);
    }

    /**
     * Same as the five-argument form, with isAberrant set to false.
     */
    public void onPunchDoFinish(String time, String message, int type, boolean isAutoClock) {
        onPunchDoFinish(time, message, type, false, isAutoClock);
    }

    /**
     * Failure path. Code "1036" shows the already-punched dialog (type 2, no time). Any other code
     * only shows the message as a toast when there is one. The click handler passes (null, null)
     * when there is no location, which just resets the button without a toast.
     */
    public void onPunchDoFinish(String code, String message) {
        mSignBtn.setEnabled(true);
        mSignText.setText("打卡");
        if ("1036".equals(code))
            showPunchDialog("", getString(R.string.kaoqin_has_punched), 2, false);
        else {
            if (!TextUtils.isEmpty(message))
                App.showToast(message);
        }
    }

    /**
     * A server time of 0 means the time is not known yet, so placeholder dashes are shown.
     */
    public void onTimeRefresh() {
        if (attendanceDelegate.currentServerTime() == 0) {
            mCurTime.setText("--:--");
        } else
            mCurTime.setText(DateUtils.formatHourMinute(attendanceDelegate.currentServerTime()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_attendance, menu);
        // The remind item is forced visible; it opens the settings screen and is also the anchor
        // for the first-run guide.
        menu.findItem(R.id.remind).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.remind) {
            startActivity(new Intent(this, AttendanceSettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The mode is passed to the map delegate for any value. Only 2, 4 and 1 change the button
     * icon; any other value keeps the current icon.
     */
    @Override
    public void onItemClick(View view, int mapType) {
        mapDelegate.setLocateMode(mapType);
        switch (mapType) {
            case 2:
                mChangeMapBtn.setImageResource(R.drawable.change_img_gaode_selector);
                break;
            case 4:
                mChangeMapBtn.setImageResource(R.drawable.change_img_tencent_selector);
                break;
            case 1:
                mChangeMapBtn.setImageResource(R.drawable.change_img_baidu_selector);
                break;
        }
        changeMapDialog.dismiss();
    }

    /**
     * The first-run guide runs even when login or span is null. An early return leaves the sign
     * button disabled.
     */
    private void updateArrangement(AttendanceLogin login, AttendanceSpan span) {
        showFirstTimeGuide();

        if (login == null || span == null)
            return;
        mSignBtn.setEnabled(true);
        mEmptyView.setVisibility(View.GONE);
        // When info is hidden, the upload button is restyled as a plain centred label with a 2dp
        // bottom margin.
        if (!login.ifShowInfo()) {
            mResultUploadBtn.setBackgroundResource(R.drawable.kaoqin_latest_time_bg_selecter);
            mResultUploadBtn.setTextColor(getResources().getColor(R.color.color_666666));
            mResultUploadBtn.setPadding(0, 0, 0, 0);
            mResultUploadBtn.setGravity(Gravity.CENTER);

            RelativeLayout.LayoutParams resultUploadBtnLayoutParams = (RelativeLayout.LayoutParams) mResultUploadBtn.getLayoutParams();
            resultUploadBtnLayoutParams.setMargins(0, 0, 0, Utils.dpToPx(2.0F));
            mResultUploadBtn.setLayoutParams(resultUploadBtnLayoutParams);
        }

        // A server time of 0 shows dashes; otherwise the date in Chinese format plus the full
        // weekday.
        long dateTime = attendanceDelegate.currentServerTime();
        if (dateTime == 0L) {
            mDay.setText("--:--");
        } else
            mDay.setText(String.format("%s %s", DateUtils.formatChineseDate(dateTime), DateUtils.getWeekdayLong(dateTime)));
        // The last punch comes from the delegate's stored timestamp first, then from
        // span.last_punch, and otherwise shows dashes. For example, a stored value that parses to
        // 0 with last_punch > 0 shows last_punch as hours and minutes.
        if (login.ifShowInfo() && mMaskView.getVisibility() == View.VISIBLE) {
            mLastPunchView.setVisibility(View.VISIBLE);
            long lastMills = StringUtils.toLong(attendanceDelegate.getTimestamp());
            if (lastMills != 0L) {
                mTextViewLastTime.setText(DateUtils.formatHourMinute(lastMills));
            } else if (span.last_punch > 0) {
                mTextViewLastTime.setText(DateUtils.formatHourMinute(span.last_punch));
            } else {
                mTextViewLastTime.setText("--:--");
            }
        } else {
            mLastPunchView.setVisibility(View.GONE);
        }
        if (attendanceDelegate.hasOfflinePunches() && mMaskView.getVisibility() == View.VISIBLE)
            mResultUploadBtn.setVisibility(View.VISIBLE);
        else
            mResultUploadBtn.setVisibility(View.GONE);
        setTitle(attendanceDelegate.isUsingCachedData() ? "考勤(离线)" : "考勤");

        mSignBtn.setVisibility(View.VISIBLE);
        // The Wi-Fi info row appears when the span allows Wi-Fi only or Wi-Fi together with GPS.
        if (span.isWIFI_GPS_BOTH() || span.isONLY_WIFI()) {
            mWifiInfo.setVisibility(View.VISIBLE);
        } else
            mWifiInfo.setVisibility(View.GONE);
        ArrangementAdapter adapter = new ArrangementAdapter(this, span.getTimeInfo(), span.isDayOff(), span.isNoArrangement(), login.ifShowInfo());
        mRecyclerView.setAdapter(adapter);

        // INVISIBLE rather than GONE, so the layout keeps its space when the span has no time
        // ranges.
        if (CollectionUtils.isNullOrEmptyList(span.getTimeInfo())) {
            mSignSpan.setVisibility(View.INVISIBLE);
            mSignSpanTitle.setVisibility(View.INVISIBLE);
        } else {
            mSignSpan.setText(AttendanceSignInUtils.buildTimeText(span));
            mSignSpanTitle.setText("打卡区间");
            mSignSpanTitle.setVisibility(View.VISIBLE);
            mSignSpan.setVisibility(View.VISIBLE);
        }

        // Admins get the admin bar. Non-admins with info enabled get the user bar. Otherwise both
        // bars keep their current visibility.
        if (login.isAdmin()) {
            mAdminBottomBar.setVisibility(View.VISIBLE);
            mUserBottomBar.setVisibility(View.GONE);
        } else if (login.ifShowInfo()) {
            mAdminBottomBar.setVisibility(View.GONE);
            mUserBottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One handler for every tappable control, routed by view id.
     */
    @OnClick({R.id.mHelpBtn, R.id.mChangeMapBtn, R.id.mSwitchMap, R.id.mReposition,
            R.id.myAttend, R.id.mExceptAttend, R.id.mManageAttend, R.id.mLastPunchView,
            R.id.user_bottom_bar, R.id.mWifiInfo, R.id.signBtn})
    void click(View v) {
        switch (v.getId()) {
            case R.id.mHelpBtn:
                showLocationFailedTipsDialog();
                break;
            // The dialog is preset to the current locate mode and is only shown while the activity
            // is not finishing; each tap is also tracked.
            case R.id.mChangeMapBtn:
                if (changeMapDialog == null)
                    changeMapDialog = new ChangeMapDialog(this, this);
                changeMapDialog.setMapType(mapDelegate.getLocateMode());
                if (!isFinishing())
                    changeMapDialog.show();
                PelvaraAgent.trackTimedEvent("M10129");
                break;
            case R.id.mSwitchMap:
                toggleMap();
                break;
            case R.id.mReposition:
                mapDelegate.reset();
                break;
            case R.id.myAttend:
            case R.id.mLastPunchView:
            case R.id.user_bottom_bar:
                openSummaryWeb();
                break;
            // Does nothing until a login has been loaded, since the statistics screen needs the
            // login's timestamp.
            case R.id.mExceptAttend:
                if (attendanceDelegate == null || attendanceDelegate.getLogin() == null)
                    return;
                AttendanceDayStatistcActivity.startAction(this, attendanceDelegate.getLogin().getTimestamp());
                break;
            case R.id.mManageAttend:
                AttendanceSettingActivity.startAction(this);
                break;
            case R.id.mWifiInfo:
                AttendanceManagerActivity.startAction(this, 2);
                break;
            // The tap is logged and flushed first, then the button is locked and shows "打卡中" until
            // onPunchDoFinish unlocks it. A punch needs a two-element location array. Any other
            // length, or a missing map delegate, is logged and routed to onPunchDoFinish(null,
            // null), which only resets the button.
            case R.id.signBtn:
                signInLogUtil.appendLog("click").flushLog();
                mSignBtn.setEnabled(false);
                mSignText.setText("打卡中");
                if (mapDelegate != null) {
                    double[] location = mapDelegate.getLocation();
                    if (location.length == 2)
                        attendanceDelegate.punch(location[0], location[1], mapDelegate.getPoi());
                    else {
                        signInLogUtil.appendLog("获取地理位置错误").flushLog();
                        onPunchDoFinish(null, null);
                    }
                } else {
                    signInLogUtil.appendLog("mAttendanceMapDelegate" + " is NULL").flushLog();
                    onPunchDoFinish(null, null);
                }
                break;
        }
    }

    /**
     * Shows the loading dialog and sends the stored offline punches through the static delegate
     * method. A duplicate result is handled like success: the button is hidden and the offline
     * punches are cleared. The arrangement is then reloaded with false, but only while the map
     * delegate exists.
     */
    @OnClick(R.id.result_upload_btn)
    void uploadLastPunch() {
        showLoading();
        AttendanceDelegate.uploadOfflinePunches(this, new Callback<SimpleResult>() {
            @Override
            public void onResult(SimpleResult result) {
                dismissLoading();
                if (result.isSuccess() || result.isDuplicate()) {
                    mResultUploadBtn.setVisibility(View.GONE);
                    //刷新界面
                    if (mapDelegate != null) {
                        attendanceDelegate.clearOfflinePunches();
                        attendanceDelegate.loadArrangement(false);
                    }
                }
            }
        });
    }

    /**
     * Opens the personal summary page in the web activity; it needs a login with both an access
     * token and a company id.
     */
    private void openSummaryWeb() {
        AttendanceLogin login = attendanceDelegate.getLogin();
        if (login == null || login.getAccess_token() == null || login.getCompany_id() == null)
            return;
        AttendanceWebActivity.loadUrl(this, AttendanceDayStatistcActivity.spliceH5Url(login, "/summary.html?identity=mine&type=record"));
    }

    /**
     * Does nothing before a login exists. Otherwise it makes sure the map is created, then flips
     * mMaskView. Going from GONE to VISIBLE brings back the schedule view: the map controls are
     * hidden, the label becomes "查看地图", and the bottom bars and upload button follow the admin,
     * info and offline flags. The other direction hides the schedule parts, shows the help,
     * change-map and reposition buttons, and the label becomes "关闭地图".
     */
    private void toggleMap() {
        if (attendanceDelegate.getLogin() == null)
            return;

        mapDelegate.ensureMap();
        if (mMaskView.getVisibility() == View.GONE) {
            mMaskView.setVisibility(View.VISIBLE);
            mHelpBtn.setVisibility(View.GONE);
            mChangeMapBtn.setVisibility(View.GONE);
            if (attendanceDelegate.getLogin() != null && attendanceDelegate.getLogin().ifShowInfo())
                mLastPunchView.setVisibility(View.VISIBLE);
            mAdminBottomBar.setVisibility(attendanceDelegate.getLogin().isAdmin() ? View.VISIBLE : View.GONE);
            mUserBottomBar.setVisibility(attendanceDelegate.getLogin().isAdmin() || !attendanceDelegate.getLogin().ifShowInfo() ? View.GONE : View.VISIBLE);
            mResultUploadBtn.setVisibility(attendanceDelegate.hasOfflinePunches() ? View.VISIBLE : View.GONE);
            mReposition.setVisibility(View.GONE);
            mSignspanView.setVisibility(View.VISIBLE);
            mDay.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mSwitchMapText.setText("查看地图");
            mSwitchMapImage.setImageResource(R.drawable.attend_showmap_bg);
        } else {
            mMaskView.setVisibility(View.GONE);
            mHelpBtn.setVisibility(View.VISIBLE);
            mChangeMapBtn.setVisibility(View.VISIBLE);
            mReposition.setVisibility(View.VISIBLE);
            mSignspanView.setVisibility(View.INVISIBLE);
            mLastPunchView.setVisibility(View.GONE);
            mDay.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            mResultUploadBtn.setVisibility(View.GONE);
            mSwitchMapText.setText("关闭地图");
            mSwitchMapImage.setImageResource(R.drawable.attend_closemap_bg);
        }
    }

    /**
     * Any open failure dialog is cancelled and replaced by a new one carrying the new message,
     * then shown with showFor(0).
     */
    public void showFailedString(String message) {
        if (failedDialog == null)
            failedDialog = new ProgressIndicatorDialog(this, R.drawable.ic_exclamation_mark, message);
        else {
            failedDialog.cancel();
            failedDialog = new ProgressIndicatorDialog(this, R.drawable.ic_exclamation_mark, message);
        }
        failedDialog.showFor(0);
    }

    /**
     * Created once and reused. It is shown only while the activity is not finishing, and onDestroy
     * dismisses it.
     */
    public void showLocationFailedTipsDialog() {
        if (locationFailedDialog == null)
            locationFailedDialog = new LocationFailedTipsDialog(this);
        if (!isFinishing())
            locationFailedDialog.show();
    }

    /**
     * The flag lives in this activity's private preferences and defaults to true. The guide points
     * at the remind menu item once, and then the flag is saved as false with apply.
     */
    private void showFirstTimeGuide() {
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        boolean firstTimeLoadKaoqin = sp.getBoolean("first_time_load_kaoqin", true);
        if (firstTimeLoadKaoqin) {
            new UserGuideWindow.Builder(this).add(
                    toolbar.findViewById(R.id.remind), 1, getString(R.string.guide_kaoqin_remind))
                    .build().show();
            sp.edit().putBoolean("first_time_load_kaoqin", false).apply();
        }
    }

    public void showPunchDialog(String time, String message, int type, boolean isAutoClock) {
        showPunchDialog(time, message, type, false, isAutoClock);
    }

    /**
     * When the dialog closes after a manual punch, a toast "最新打卡已记录" appears if the message
     * contains the non-workday text, "打卡成功" or the no-punch text. message must not be null,
     * because contains is called on it when the dialog closes.
     */
    public void showPunchDialog(String time, final String message, int type, boolean isAberrant, final boolean isAutoClock) {
        MySigninMesgDialog dialog = new MySigninMesgDialog(this, time, message, type, isAberrant);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!isAutoClock && (message.contains(AttendanceActivity.this.getString(R.string.kaoqin_notworkday)) || message.contains("打卡成功")
                        || message.contains(AttendanceActivity.this.getString(R.string.kaoqin_no_punch)))) {
                    AttendanceActivity.this.showToast("最新打卡已记录");
                }
            }
        });

        // Not shown while the activity is finishing, so the dialog does not outlive its window.
        if (!isFinishing())
            dialog.show();
    }

    /**
     * Skipped while finishing. Any exception from show is swallowed, so a call that comes late
     * cannot crash the screen.
     */
    public void showLoading() {
        if (loadingDialog != null && !isFinishing()) {
            try {
                loadingDialog.show();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Same guards as showLoading. This runs from the upload callback, which may arrive after the
     * activity has started finishing.
     */
    public void dismissLoading() {
        if (loadingDialog != null && !isFinishing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }
}
