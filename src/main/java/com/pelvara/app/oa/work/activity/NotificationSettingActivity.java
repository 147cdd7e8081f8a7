/*
 * Lets the user edit notification preferences: a master switch, reply, detail preview,
 * do-not-disturb with start and end times, sound and vibration. The values live either in
 * WorkPreferences or in a server-side JSON object, and localPushEnabled chooses which. In local
 * mode, loadLocalSettings fills the controls and each change is written straight back. In server
 * mode, applyServerSettings first shows defaults, then fetchServerSettings replaces settingsJson
 * and applies it again; each change edits settingsJson, posts the whole object and rolls back on
 * error. syncingSwitches must be set around programmatic setChecked calls so the listeners skip
 * saving.
 */
package com.pelvara.app.oa.work.activity;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.util.DeviceUtil;
import com.pelvara.app.oa.work.utils.WorkPreferences;
import com.pelvara.design.OnDoubleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationSettingActivity extends BaseActivity implements
        View.OnClickListener, TimePickerDialog.DateChangedCallback {
    private final static int TIME_SECOND = 0;
    /**
     * Which time row the open picker edits; with PICKER_NONE a picked time is ignored by
     * onDateSet.
     */
    private final static int PICKER_NONE = 0;
    private final static int PICKER_START = 1;
    private final static int PICKER_END = 2;

    /**
     * Every switch listener returns early while this is true, so setChecked calls made while
     * loading or rolling back do not write preferences or post to the server.
     */
    private boolean syncingSwitches; // 是否正在同步各个开关当前状态
    private SwitchCompat messageSwitch;
    private SwitchCompat replySwitch;
    private SwitchCompat detailSwitch;
    private SwitchCompat disturbSwitch;
    private SwitchCompat voiceSwitch;
    private SwitchCompat shakeSwitch;

    private TimePickerDialog.Builder timePickerBuilder;
    private View timeSetLayout;
    private View startTimeLayout;
    private View endTimeLayout;
    private TextView startTimeView;
    private TextView endTimeView;
    private int pickerTarget = PICKER_NONE;
    /**
     * Hold either full epoch timestamps (defaults, picker results, local preferences) or
     * milliseconds since midnight read from the server; formatTime accepts both forms.
     */
    private long startTime;
    private long endTime;
    /**
     * Stays null until fetchServerSettings succeeds; both save methods do nothing while it is
     * null.
     */
    private JSONObject settingsJson;

    // 是否启用本地推送通道
    private boolean localPushEnabled = DeviceUtil.isPushTypeOne();

    /**
     * Returns the default when no settings were fetched or the key is absent; otherwise JsonHelp
     * reads the value, which this class writes as "1"/"0" strings, or as booleans after a failed
     * save.
     */
    private boolean getBooleanSetting(String key, boolean defaultValue) {
        if (settingsJson == null) {
            return defaultValue;
        }
        if (!settingsJson.has(key)) {
            return defaultValue;
        }
        return JsonHelp.getBoolean(settingsJson, key);
    }

    private long getLongSetting(String key, long defaultValue) {
        if (settingsJson == null) {
            return defaultValue;
        }
        if (!settingsJson.has(key)) {
            return defaultValue;
        }
        return JsonHelp.getLong(settingsJson, key);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_setting_layout);
        initToolbar();
        setTitle(R.string.message_setting_title);
        toolbar.setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                // Double-clicking the toolbar flips the push mode and stores it through
                // DeviceUtil; switching to server mode reloads the server settings, while
                // switching to local mode only shows a toast and leaves the controls as they are.
                localPushEnabled = !localPushEnabled;
                DeviceUtil.setPushType(localPushEnabled);
                if (localPushEnabled) {
                    showToast(R.string.push_local);
                } else {
                    showToast(R.string.push_xiaomi);
                    fetchServerSettings(); // 从服务器读取设置
                }
            }
        });

        startTimeLayout = findViewById(R.id.layout_disturb_start_time);
        endTimeLayout = findViewById(R.id.layout_disturb_end_time);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        startTimeView = (TextView) findViewById(R.id.textview_disturb_start_time);
        endTimeView = (TextView) findViewById(R.id.textview_disturb_end_time);
        timeSetLayout = findViewById(R.id.time_set_layout);

        // 接收消息
        messageSwitch = (SwitchCompat) findViewById(R.id.message_switch);
        messageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (syncingSwitches) {
                    return;
                }
                // Local mode writes the preference directly; server mode posts under key "all". In
                // both modes the other five switches are enabled or disabled to match the master
                // switch.
                if (localPushEnabled) {
                    WorkPreferences.setMessageSwitch(isChecked);
                } else {
                    saveSwitchSetting(messageSwitch, isChecked, "all");
                }
                setSubSwitchesEnabled(isChecked);
                PelvaraAgent.trackTimedEvent("");
            }
        });
        // 接受回复
        replySwitch = (SwitchCompat) findViewById(R.id.accept_reply_notification_switch);
        replySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (syncingSwitches) {
                    return;
                }
                if (localPushEnabled) {
                    WorkPreferences.setAcceptReplyNotificationSwitch(isChecked);
                } else {
                    saveSwitchSetting(replySwitch, isChecked, "reply");
                }
                PelvaraAgent.trackTimedEvent("");
            }
        });
        // 显示消息预览
        detailSwitch = (SwitchCompat) findViewById(R.id.show_notification_detail_switch);
        detailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (syncingSwitches) {
                    return;
                }
                if (localPushEnabled) {
                    WorkPreferences.setShowNotificationDetailSwitch(isChecked);
                } else {
                    saveSwitchSetting(detailSwitch, isChecked, "detail");
                }
                PelvaraAgent.trackTimedEvent("");
            }
        });
        // 免打扰模式
        disturbSwitch = (SwitchCompat) findViewById(R.id.no_disturb_model_switch);
        disturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (syncingSwitches) {
                    return;
                }
                if (localPushEnabled) {
                    WorkPreferences.setNoDisturbModelSwitch(isChecked);
                } else {
                    saveSwitchSetting(disturbSwitch, isChecked, "disturb");
                }
                // The start and end time rows are shown only while do-not-disturb is on.
                setTimeRowsEnabled(isChecked);
                PelvaraAgent.trackTimedEvent("");
            }
        });
        // 震动
        shakeSwitch = (SwitchCompat) findViewById(R.id.shake_switch);
        shakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (syncingSwitches) {
                    return;
                }
                if (localPushEnabled) {
                    WorkPreferences.setShakeSwitch(isChecked);
                } else {
                    saveSwitchSetting(shakeSwitch, isChecked, "vibrate");
                }
                PelvaraAgent.trackTimedEvent("");
            }
        });
        // 声音
        voiceSwitch = (SwitchCompat) findViewById(R.id.voice_switch);
        voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (syncingSwitches) {
                    return;
                }
                if (localPushEnabled) {
                    WorkPreferences.setVoiceSwitch(isChecked);
                } else {
                    saveSwitchSetting(voiceSwitch, isChecked, "audio");
                }
                PelvaraAgent.trackTimedEvent("");
            }
        });

        // One builder serves both time rows; setSecond(TIME_SECOND) fixes the seconds at 0.
        timePickerBuilder = new TimePickerDialog.Builder(this)
                .addFlags(24)
                .setDateChangedCallback(this)
                .setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View v, int year, int month, int day,
                                        int hour, int minute, int second, int millisecond) {
                        hideTimeWheel();
                    }
                })
                .setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View v, int year, int month, int day,
                                        int hour, int minute, int second, int millisecond) {
                        onDateSet(year, month, day, hour, minute, second, millisecond);
                    }
                })
                .setSecond(TIME_SECOND);

        // In server mode, settingsJson is still null here, so the controls first show defaults;
        // the fetch then overwrites them when it succeeds.
        if (localPushEnabled) {
            loadLocalSettings(); // 读取本地推送设置
        } else {
            applyServerSettings(); // 应用当前推送设置
            fetchServerSettings(); // 从服务器读取设置
        }
    }

    /**
     * 读取本地保存的设置，并更新到内存及各个控件
     */
    private void loadLocalSettings() {
        // The guard keeps setChecked from triggering the listeners, which would write the same
        // values back into WorkPreferences.
        syncingSwitches = true; // 同步各个开关当前状态

        boolean noDisturbOn = WorkPreferences.isNoDisturbModelSwitch();
        setTimeRowsEnabled(noDisturbOn);
        messageSwitch.setChecked(WorkPreferences.isMessageSwitch());
        replySwitch.setChecked(WorkPreferences.isAcceptReplyNotificationSwitch());
        detailSwitch.setChecked(WorkPreferences.isShowNotificationDetailSwitch());
        disturbSwitch.setChecked(noDisturbOn);
        voiceSwitch.setChecked(WorkPreferences.isVoiceSwitch());
        shakeSwitch.setChecked(WorkPreferences.isShakeSwitch());

        syncingSwitches= false;

        startTime = WorkPreferences.getNoDisturbStartTime();
        // A stored value of 0 means the time was never set; 22:00 today is saved as a full
        // timestamp and read back so the field matches the stored value.
        if (startTime == 0) {
            // 默认起始时间
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 22);
            calendar.set(Calendar.MINUTE, 0);
            WorkPreferences.setNoDisturbStartTime(calendar.getTimeInMillis());
            startTime = WorkPreferences.getNoDisturbStartTime();
        }
        String startText = formatTime(startTime);
        startTimeView.setText(startText);

        endTime = WorkPreferences.getNoDisturbEndTime();
        if (endTime == 0) {
            // 默认终止时间
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.set(Calendar.MINUTE, 0);
            WorkPreferences.setNoDisturbEndTime(calendar.getTimeInMillis());
            endTime = WorkPreferences.getNoDisturbEndTime();
        }
        String endText = formatTime(endTime);
        endTimeView.setText(endText);

        // 总开关关闭时禁用子开关
        if (!WorkPreferences.isMessageSwitch()) {
            setSubSwitchesEnabled(false);
        }
        setTimeRowsEnabled(noDisturbOn);
    }

    /**
     * 根据服务器推送设置，更新到各个控件
     */
    private void applyServerSettings() {
        // With settingsJson null or keys missing, every switch defaults to on except
        // do-not-disturb.
        syncingSwitches = true; // 同步各个开关当前状态

        // 默认全开
        messageSwitch.setChecked(getBooleanSetting("all", true));
        replySwitch.setChecked(getBooleanSetting("reply", true));
        detailSwitch.setChecked(getBooleanSetting("detail", true));

        // 免打扰默认关闭，声音和震动默认开启
        disturbSwitch.setChecked(getBooleanSetting("disturb", false));
        voiceSwitch.setChecked(getBooleanSetting("audio", true));
        shakeSwitch.setChecked(getBooleanSetting("vibrate", true));

        syncingSwitches = false;

        // A missing or zero server time falls back to 22:00 or 08:00 today; these defaults are
        // only shown and are not posted back.
        startTime = getLongSetting("start", 0);
        if (startTime == 0) {
            // 默认起始时间
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 22);
            calendar.set(Calendar.MINUTE, 0);
            startTime = calendar.getTimeInMillis();
        }
        String startText = formatTime(startTime);
        startTimeView.setText(startText);

        endTime = getLongSetting("end", 0);
        if (endTime == 0) {
            // 默认终止时间
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.set(Calendar.MINUTE, 0);
            endTime = calendar.getTimeInMillis();
        }
        String endText = formatTime(endTime);
        endTimeView.setText(endText);

        // 总开关关闭时禁用子开关
        if (!getBooleanSetting("all", true)) {
            setSubSwitchesEnabled(false);
        }
        setTimeRowsEnabled(getBooleanSetting("disturb", false));
    }

    /**
     * 保存服务器推送上的时间设置，并更新到各个控件
     */
    private void saveTimeSetting(final TextView timeView,
                                 final long millis,
                                 final String key) {
        // Without fetched settings nothing is sent, and the row text that onDateSet already
        // changed stays as it is.
        if (settingsJson == null) {
            return;
        }
        // The old value is captured before it is overwritten so that a failed post can restore
        // both the JSON entry and the row text; the new value is stored as a string.
        final long previous = getLongSetting(key, 0);
        JsonHelp.putObject(settingsJson, key, String.valueOf(millis));

        showDialog();
        PelvaraRestClient.IHttpResult callback = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String s) {
                dismissDialog();
                if (error != null) {
                    App.showToast(error);
                    // 同步失败，恢复之前数值
                    JsonHelp.putLong(settingsJson, key, previous);
                    timeView.setText(formatTime(previous));
                }
            }
        };
        // The whole settings object is posted, not just the changed key; a successful response is
        // not read.
        PelvaraRestClient.post(this, "config/notify", null, settingsJson.toString(), callback);
    }

    /**
     * 保存服务器推送上的开关设置，并更新到各个控件
     */
    private void saveSwitchSetting(final SwitchCompat switchView,
                                   final boolean isChecked,
                                   final String key) {
        if (settingsJson == null) {
            return;
        }
        // An absent key takes the default from applyServerSettings: off for no-disturb, on otherwise.
        final boolean previous = getBooleanSetting(key, !key.equals("disturb"));
        // The new state is stored as a "1"/"0" string; a rollback stores the previous state as a
        // boolean.
        JsonHelp.putObject(settingsJson, key, isChecked ? "1" : "0");

        showDialog();
        PelvaraRestClient.IHttpResult callback = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String s) {
                dismissDialog();
                if (error != null) {
                    App.showToast(error);
                    // 同步失败，恢复之前状态
                    JsonHelp.putBoolean(settingsJson, key, previous);
                    // Raising the guard keeps the restoring setChecked from firing the listener
                    // and posting again.
                    syncingSwitches = true;
                    switchView.setChecked(previous);
                    syncingSwitches = false;
                    // The enabled states that depend on the switch are applied again: the master
                    // switch drives the sub-switches, and do-not-disturb drives the time rows.
                    if (key.equals("all")) {
                        // 关闭时，子开关显示禁用效果
                        setSubSwitchesEnabled(previous);
                    } else if (key.equals("disturb")) {
                        setTimeRowsEnabled(previous);
                    }
                }
            }
        };
        PelvaraRestClient.post(this, "config/notify", null, settingsJson.toString(), callback);
    }

    /**
     * 从服务器获取推送设置
     */
    private void fetchServerSettings() {
        showDialog();
        PelvaraRestClient.IHttpResult callback = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String s) {
                dismissDialog();
                // On success the whole settingsJson is replaced and applied to the controls; on
                // failure the previous object and the controls are kept.
                if (error == null) {
                    settingsJson = jsonObject;
                    applyServerSettings();
                } else {
                    App.showToast(error);
                }
            }
        };
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", Account.getInstance().getUserId());
        PelvaraRestClient.get(this, "config/getnotify", params, callback);
    }

    /**
     * The master switch is left out because its own state drives these five.
     */
    private void setSubSwitchesEnabled(boolean enabled) {
        replySwitch.setEnabled(enabled);
        detailSwitch.setEnabled(enabled);
        disturbSwitch.setEnabled(enabled);
        voiceSwitch.setEnabled(enabled);
        shakeSwitch.setEnabled(enabled);
    }

    /**
     * Disables the time rows and also removes their container from layout with GONE, so they take
     * no space while do-not-disturb is off.
     */
    private void setTimeRowsEnabled(boolean enabled) {
        startTimeView.setEnabled(enabled);
        endTimeView.setEnabled(enabled);
        startTimeLayout.setEnabled(enabled);
        endTimeLayout.setEnabled(enabled);
        if (enabled) {
            timeSetLayout.setVisibility(View.VISIBLE);
        } else {
            timeSetLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_button_left:
                finish();
                break;
            case R.id.layout_disturb_start_time:
                pickerTarget = PICKER_START;
                showTimeWheel(startTime);
                break;
            case R.id.layout_disturb_end_time:
                pickerTarget = PICKER_END;
                showTimeWheel(endTime);
                break;
        }
    }

    /**
     * 显示时间选择器
     */
    public void showTimeWheel(long millis) {
        // A value of 0 leaves the builder's current date unchanged; because the builder is reused,
        // it keeps whatever was set when it was last shown.
        if (millis != 0) {
            timePickerBuilder.setCurrentDate(millis);
        }
        timePickerBuilder.build().show();
    }

    /**
     * 隐藏时间选择器
     */
    public void hideTimeWheel() {
        pickerTarget = PICKER_NONE;
    }

    @Override
    public void onDateSet(int year, int month, int day,
                          int hour, int minute, int second, int millisecond) {
        // text is the chosen moment as an epoch-millisecond string; it becomes the in-memory
        // timestamp and is formatted for display.
        String text = "" + TimePickerDialog.toMillis(year, month, day, hour, minute, second);
        String timeString = DateUtils.formatTime(text);
        // The formatted text is split at its first colon into hours and minutes; for "22:30" this
        // gives (22*3600 + 30*60)*1000 = 81,000,000 ms since midnight, the form sent to the
        // server.
        int colon = timeString.indexOf(":");
        long time = (StringUtils.toInt(timeString.substring(0, colon)) * 3600
                + StringUtils.toInt(timeString.substring(colon + 1)) * 60)
                * 1000;

        // Memory and local preferences keep the full timestamp, while the server gets only the
        // milliseconds since midnight.
        if (pickerTarget == PICKER_START) {
            startTime = StringUtils.toLong(text);
            startTimeView.setText(timeString);
            if (localPushEnabled) {
                WorkPreferences.setNoDisturbStartTime(startTime);
            } else {
                saveTimeSetting(startTimeView, time, "start");
            }
        } else if (pickerTarget == PICKER_END) {
            endTime = StringUtils.toLong(text);
            endTimeView.setText(timeString);
            if (localPushEnabled) {
                WorkPreferences.setNoDisturbEndTime(endTime);
            } else {
                saveTimeSetting(endTimeView, time, "end");
            }
        }
    }

    private String formatTime(long millis) {
        // 86,400,000 is the number of milliseconds in a day; larger values are treated as epoch
        // timestamps. Smaller values count from midnight and are zero-padded: 81,000,000 gives
        // "22:30" and 3,600,000 gives "01:00".
        if (millis > 86400000L) { // 时间戳
            return DateUtils.formatTime(String.valueOf(millis));
        }
        // 00:00
        long hours = millis / 3600000L;
        long mins = (millis % 3600000L) / 60000L;
        StringBuilder sb = new StringBuilder();
        if (hours < 10L) {
            sb.append(0);
        }
        sb.append(hours);
        sb.append(':');
        if (mins < 10L) {
            sb.append(0);
        }
        sb.append(mins);
        return sb.toString();
    }
}
