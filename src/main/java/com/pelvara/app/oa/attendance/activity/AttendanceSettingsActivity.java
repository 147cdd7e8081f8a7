/*
 * Shows and edits the clock-in and clock-out reminder settings. On create it binds the views,
 * fills both reminder texts with a 5-minute placeholder, builds a minutes picker and requests the
 * saved setting using the login cached under "cachekey_login". Switch toggles and picker choices
 * change the shared setting field and the texts. pickerTarget is set by a row tap and cleared when
 * the popup closes, so a picked value reaches the right row. Pressing back compares setting with
 * originalSetting, and only after a successful load and a real change does it upload the values
 * and reschedule local reminders.
 */
package com.pelvara.app.oa.attendance.activity;

import android.animation.LayoutTransition;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.model.AttendanceAlertSetting;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.net.AttendanceNetUtils;
import com.pelvara.app.oa.attendance.utils.AttendanceAlertUtil;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.cache.CacheManager;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.Utils;

/**
 * 考勤通知设置
 */

public class AttendanceSettingsActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Tag attached to the settings load request.
     */
    public static final String TAG = AttendanceSettingsActivity.class.getSimpleName();
    @BindView(R.id.container)
    LinearLayout mContainer;
    @BindView(R.id.start_work_remind_layout)
    LinearLayout mBeforeWorkLayout;
    @BindView(R.id.start_work_remind_switch)
    SwitchCompat mBeforeWorkSwitch;
    @BindView(R.id.work_remind_text)
    TextView mBeforeWorkText;
    @BindView(R.id.off_work_remind_layout)
    LinearLayout mAfterWorkLayout;
    @BindView(R.id.off_work_remind_switch)
    SwitchCompat mAfterWorkSwitch;
    @BindView(R.id.off_work_remind_text)
    TextView mAfterWorkText;

    private ListPopupWindow popupWindow;

    //定时选择的目标 0为无，1为上班时间，2为下班时间
    private int pickerTarget = 0;
    /**
     * Working copy that the switches and the picker edit. It stays null until the load succeeds,
     * so every edit path checks it before writing.
     */
    private AttendanceAlertSetting setting;
    //初始提醒设置
    private AttendanceAlertSetting originalSetting;
    /**
     * 成功获取考勤通知设置后置为true
     */
    public boolean isSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_settings);
        initToolbar();
        initViews();
    }

    private void initViews() {
        ButterKnife.bind(this);
        setTitle(getString(R.string.attendance_notification));
        // Below API 21 both switch backgrounds are cleared to transparent; newer versions keep the
        // layout's background.
        if (Build.VERSION.SDK_INT < 21) {
            mBeforeWorkSwitch.setBackgroundColor(Color.TRANSPARENT);
            mAfterWorkSwitch.setBackgroundColor(Color.TRANSPARENT);
        }
        // Listeners are attached before loadSettings, so the setChecked calls made when the
        // setting arrives also run onCheckedChanged whenever they change a switch's state.
        mBeforeWorkSwitch.setOnCheckedChangeListener(this);
        mAfterWorkSwitch.setOnCheckedChangeListener(this);
        mBeforeWorkLayout.setOnClickListener(this);
        mAfterWorkLayout.setOnClickListener(this);
        // Animates the rows that onCheckedChanged shows and hides by switching between VISIBLE and
        // GONE.
        mContainer.setLayoutTransition(new LayoutTransition());

        // Placeholder of 5 minutes until the saved values arrive; it matches the default that
        // onCheckedChanged applies.
        mBeforeWorkText.setText(String.format(getString(R.string.work_notification_before), 5));
        mAfterWorkText.setText(String.format(getString(R.string.off_work_notification_after), 5));
        initTimePopup();
        loadSettings();
    }

    /**
     * 初始化时间弹框
     */
    private void initTimePopup() {
        // Builds 24 entries from 5 to 120 minutes in steps of 5: index 0 is "5" and index 23 is
        // "120". onItemClick reverses this with (position + 1) * 5.
        String[] arr = new String[24];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = String.valueOf((i + 1) * 5);
        }
        popupWindow = new ListPopupWindow(this);
        popupWindow.setHeight(Utils.dpToPx(250.0F));
        popupWindow.setAdapter(new ArrayAdapter(this, R.layout.simple_list_item, arr));
        popupWindow.setOnItemClickListener(this);
    }

    /**
     * 获取考勤通知设置
     */
    private void loadSettings() {
        // Without the cached login no request is made, and a toast reports the problem instead.
        AttendanceLogin login = (AttendanceLogin) CacheManager.getInstance().getData("cachekey_login");
        if (login == null) {
            showToast("网络异常，无法获取提醒信息");
            return;
        }
        // The dialog shown here is dismissed in the callback's onFinish.
        showDialog();
        PelvaraRestClient.getRequest(AttendanceNetUtils.getKaoqinUrl("api/user/getremind")).setTag(TAG)
                .addParam("access_token", login.getAccess_token())
                .addParam("company_id", login.getCompany_id())
                .setCacheKey("cachekey_alertsetting")
                .setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .enqueue(new WbgResponseCallback<WbgResponse<AttendanceAlertSetting>>() {
                    // Stores the response as the working setting and builds originalSetting from
                    // it as the baseline that uploadChangedSettings compares against. isSuccess is
                    // set even when data is null.
                    @Override
                    public void onSuccess(WbgResponse<AttendanceAlertSetting> response) {
                        setting = response.data;
                        originalSetting = AttendanceAlertSetting.build(setting);
                        if (setting != null) {
                            // setChecked fires onCheckedChanged when the state changes, which may
                            // rewrite the minutes before the texts below are refreshed from the
                            // setting.
                            mBeforeWorkSwitch.setChecked(setting.isBeforeWorkRemind());
                            mAfterWorkSwitch.setChecked(setting.isAfterWorkRemind());
                            mBeforeWorkText.setText(String.format(getString(R.string.work_notification_before), setting.getBefore_work_minutes()));
                            mAfterWorkText.setText(String.format(getString(R.string.off_work_notification_after), setting.getAfter_work_minutes()));
                        }
                        isSuccess = true;
                    }

                    @Override
                    public void onError(String code, String desc) {
                        showToast(desc);
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }

    /**
     * Turning a switch on shows its row. It keeps the stored minutes if that reminder was already
     * on, otherwise it starts at 5. Turning it off hides the row and calls the matching close
     * method on the setting.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (button.getId()) {
            case R.id.start_work_remind_switch:
                if (isChecked) {
                    mBeforeWorkLayout.setVisibility(View.VISIBLE);
                    if (setting != null) {
                        // Example: if the before-work reminder is off, enabling the switch sets 5
                        // minutes and the text reads 5. If it is on with 30, the 30 is kept.
                        setting.setBefore_work_minutes(setting.isBeforeWorkRemind() ? setting.getBefore_work_minutes() : 5);
                        mBeforeWorkText.setText(String.format(getString(R.string.work_notification_before), setting.getBefore_work_minutes()));
                    }
                } else {
                    mBeforeWorkLayout.setVisibility(View.GONE);
                    if (setting != null) {
                        setting.closeStartWorkRemind();
                    }
                }
                break;
            case R.id.off_work_remind_switch:
                if (isChecked) {
                    mAfterWorkLayout.setVisibility(View.VISIBLE);
                    if (setting != null) {
                        setting.setAfter_work_minutes(setting.isAfterWorkRemind() ? setting.getAfter_work_minutes() : 5);
                        mAfterWorkText.setText(String.format(getString(R.string.off_work_notification_after), setting.getAfter_work_minutes()));
                    }
                } else {
                    mAfterWorkLayout.setVisibility(View.GONE);
                    if (setting != null) {
                        setting.closeOffWorkRemind();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Anchors the shared popup under the tapped row's text and records which row the next pick
     * applies to (1 for before work, 2 for after work) before showing it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_work_remind_layout:
                popupWindow.setAnchorView(mBeforeWorkText);
                pickerTarget = 1;
                break;
            case R.id.off_work_remind_layout:
                popupWindow.setAnchorView(mAfterWorkText);
                pickerTarget = 2;
                break;
            default:
                pickerTarget = 0;
                break;
        }
        showPopup();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: tapping the third entry, position 2, gives (2 + 1) * 5 = 15 minutes.
        int minutes = (position + 1) * 5;
        // A pickerTarget of 0 means no row is waiting, so the pick only closes the popup.
        switch (pickerTarget) {
            case 1:
                mBeforeWorkText.setText(String.format(getString(R.string.work_notification_before), minutes));
                if (setting != null) {
                    setting.setBefore_work_minutes(minutes);
                }
                break;
            case 2:
                mAfterWorkText.setText(String.format(getString(R.string.off_work_notification_after), minutes));
                if (setting != null) {
                    setting.setAfter_work_minutes(minutes);
                }
                break;
            default:
                break;
        }
        dismissPopup();
    }

    /**
     * Changes are saved only when the user leaves through back. The upload starts after
     * super.onBackPressed, and its toasts come from the callback.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        uploadChangedSettings();
    }

    /**
     * 上传设置信息
     */
    private void uploadChangedSettings() {
        // Skips the upload when the load never succeeded or isSettingChanged finds no difference
        // from the baseline, so an untouched screen sends no request.
        if (!isSuccess || !AttendanceAlertSetting.isSettingChanged(setting, originalSetting)) {
            return;
        }
        AttendanceLogin login = (AttendanceLogin) CacheManager.getInstance().getData("cachekey_login");
        if (login == null) {
            return;
        }
        // Sends before_work and after_work from their own getters, not from the minute getters,
        // and uses the same cache key as the load.
        PelvaraRestClient.getRequest(AttendanceNetUtils.getKaoqinUrl("api/user/changeremind"))
                .addParam("company_id", login.getCompany_id())
                .addParam("access_token", login.getAccess_token())
                .addParam("before_work", String.valueOf(setting.getBefore_work()))
                .addParam("after_work", String.valueOf(setting.getAfter_work()))
                .setCacheKey("cachekey_alertsetting")
                .setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .enqueue(new WbgResponseCallback<WbgResponse<AttendanceAlertSetting>>() {
                    @Override
                    public void onSuccess(WbgResponse<AttendanceAlertSetting> response) {
                        showToast("提醒设置更新成功");
                        // Once the server accepts the change, local reminders are rescheduled
                        // through AttendanceAlertUtil.
                        AttendanceAlertUtil.getInstance().scheduleRemind();
                    }

                    @Override
                    public void onError(String code, String desc) {
                        showToast(desc);
                    }
                });
    }

    /**
     * The isFinishing guard stops the popup from opening over a closing window. The list view is
     * styled only after show(), because ListPopupWindow builds it there. Taps while the popup is
     * already open do nothing more.
     */
    private void showPopup() {
        if (isFinishing()) return;
        if (!popupWindow.isShowing()) {
            popupWindow.show();
            popupWindow.getListView().setScrollbarFadingEnabled(false);
            popupWindow.getListView().setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Clearing pickerTarget here means a later pick without a fresh row tap applies to no row.
     */
    private void dismissPopup() {
        if (popupWindow.isShowing()) {
            pickerTarget = 0;
            popupWindow.dismiss();
        }
    }
}
