/*
 * Runs the personal settings screen, where onClick routes each tapped row to a sub-screen, a
 * logout, an update check or an attendance log upload. For the update check, this activity is
 * ConfigController's version, network-error and update callback. Those callbacks close the waiting
 * dialog and drive one shared UpgradeDialog through three steps: the download prompt, the progress
 * hint, then the install prompt. Logout first asks whether to end a conference call when one is
 * active. The log upload is a chain of two steps: the local attendance log file is uploaded, then
 * the URL it returns is posted as a feedback record.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.attendance.utils.SingInLogUtil;
import com.pelvara.app.oa.core.activity.DebugSettingsActivity;
import com.pelvara.app.oa.core.dialog.UpgradeDialog;
import com.pelvara.app.oa.crm.activity.IntelligentAssistantSettingActivity;
import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.app.oa.signature.SignatureManageActivity;
import com.pelvara.app.oa.upgrade.ConfigController;
import com.pelvara.app.oa.upgrade.UpgradeManager;
import com.pelvara.app.oa.upgrade.UpgradePref;
import com.pelvara.app.oa.upgrade.callback.INetErrorCallback;
import com.pelvara.app.oa.upgrade.callback.IUpdateCallback;
import com.pelvara.app.oa.upgrade.callback.IVersionCallback;
import com.pelvara.app.oa.upgrade.model.UpgradeInfo;
import com.pelvara.app.oa.work.model.ServerConfig;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.activity.SecretActivity;
import com.pelvara.lib.account.dialog.ProbationUseErrorDialog;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.AccountStartOaCallback;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.SimplePrefences;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MeSettingActivity extends BaseActivity implements View.OnClickListener, INetErrorCallback, IUpdateCallback, IVersionCallback {

    /**
     * Anchor view for the Snackbar that reports a failed installer launch.
     */
    private View mainView;
    /**
     * Created once in onCreate and shared by the update check, the download service and the
     * installer launch, and unbound in onDestroy.
     */
    private ConfigController configController;
    /**
     * One dialog instance that is rewritten in place for the download, progress and install steps,
     * so each step replaces the previous text and buttons.
     */
    private UpgradeDialog upgradeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_layout);
        initToolbar();
        setTitle(R.string.me_setting);
        configController = ConfigController.create(this);
        // The update callback is registered here so download progress and results reach this
        // screen; the version and net-error callbacks are attached only when the user taps check
        // for update.
        configController.setUpdateCallback(this);

        mainView = findViewById(R.id.main);
        findViewById(R.id.btn_notification_setting).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
        findViewById(R.id.btn_password).setOnClickListener(this);
        findViewById(R.id.btn_about).setOnClickListener(this);
        findViewById(R.id.check_for_update).setOnClickListener(this);
        findViewById(R.id.kaoqin_upload).setOnClickListener(this);
        findViewById(R.id.btn_intelligent_assistant).setOnClickListener(this);

        // The version stored by the upgrade code decides the tip: a stored 52 passes the check
        // below and shows it, while 50 or lower hides it. INVISIBLE keeps the tip's space in the
        // layout.
        int version = StringUtils.toInt(SimplePrefences.getPreference("com_pelvara_oa_upgrade_data_new_version"));

        TextView view = (TextView) findViewById(R.id.tv_version);
        view.setText("V4.6.4");
        if (version > 0 && version > 50) {
            findViewById(R.id.new_version_tip).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.new_version_tip).setVisibility(View.INVISIBLE);
        }
        upgradeDialog = new UpgradeDialog(this);

        if (!TextUtils.equals("0", "0")) {
            findViewById(R.id.debug_settings).setVisibility(View.VISIBLE);
            findViewById(R.id.debug_settings).setOnClickListener(this);
        }

    }

    /**
     * 返回主界面并退出登录
     */
    private void logout() {
        // Cached analytics data is sent while the account is still logged in, before doLogout
        // runs.
        PelvaraAgent.sendCachedData(getApplicationContext(), true);
        // Result code 20 with an empty intent is set for the caller before logout.
        setResult(20, new Intent());
        Account.doLogout(this);
        //reset remind data
        UpgradePref.setLastRemindTime(0L);
    }

    private boolean isMeetingActive() {
        // Any call state other than 3 counts as an active meeting, which sends logout through the
        // confirmation dialog.
        return ChannelManager.getInstance().getCallState() != 3;
    }

    private void showEndMeetingDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content("继续此操作将结束电话会议");
        builder.negativeText(R.string.agora_dialog_cancel).positiveText("继续");
        // Cancelling only closes the dialog, so the user stays logged in and the call keeps
        // running.
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                // The calling UI is hidden and the channel is left before logout, so logout runs
                // only after the call has ended.
                ChannelManager.getInstance().hideCallingUi();
                ChannelManager.getInstance().leave(null);
                logout();
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_notification_setting:
                startActivity(new Intent(this, NotificationSettingActivity.class));
                PelvaraAgent.trackTimedEvent("");
                break;
            case R.id.btn_password:
                // Only a user whose status flag is true can open the secret screen, which is given
                // a callback built with SignatureManageActivity; other users get the probation
                // error dialog.
                if (SecurePref.getInstance().getUserStatus()) {
                    SecretActivity.actionStart(MeSettingActivity.this, new AccountStartOaCallback(SignatureManageActivity.class));
                    PelvaraAgent.trackTimedEvent("");
                } else {
                    new ProbationUseErrorDialog.Builder(MeSettingActivity.this).build().show();
                }
                break;
            case R.id.check_for_update:
                // The callbacks are attached before the request. The waiting dialog opened next is
                // closed by whichever of shouldUpdate, noNeedUpdate or onNetError fires.
                configController.setVersionCallback(this).setNetErrorCallback(this).requestConfig();
                showDialog(300L);
                break;
            case R.id.btn_about:
                startActivity(new Intent(this, AboutActivity.class));
                PelvaraAgent.trackTimedEvent("");
                break;
            case R.id.logout:
                // The event is tracked before the meeting check, so it is recorded even if the
                // user then cancels the end-meeting dialog.
                PelvaraAgent.trackTimedEvent("M10048");
                if (isMeetingActive()) {
                    showEndMeetingDialog();
                } else {
                    logout();
                }
                break;
            case R.id.kaoqin_upload:
                uploadAttendanceLog();
                break;
            case R.id.debug_settings:
                startActivity(new Intent(this, DebugSettingsActivity.class));
                break;
            case R.id.btn_intelligent_assistant:
                startActivity(IntelligentAssistantSettingActivity.buildIntent(this));
                break;
        }
    }

    @Override
    public void shouldUpdate(final ServerConfig.Version version) {
        dismissDialog();
        upgradeDialog.setDetailText(version.androidText);
        // When no valid downloaded file exists for this version, the user is offered a download.
        // Otherwise the install prompt is shown at once, with no second download.
        if (!configController.isUpdateFileValid(version)) {
            upgradeDialog.hideHint()
                    .setPositiveButton(R.string.guide_str_download_now, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Starts the upgrade service with a notification, and shows 0% at once
                            // so the dialog switches to the progress hint before the first
                            // progress callback.
                            UpgradeInfo upgradeInfo = new UpgradeInfo().version(version).showNotification(true);
                            configController.startUpgradeService(upgradeInfo);
                            showDownloadProgress(0);
                        }
                    })
                    .setNegativeButton(R.string.guide_str_update_later, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            upgradeDialog.dismiss();
                        }
                    })
                    .show();
        } else {
            showInstallDialog();
        }
    }

    @Override
    public void noNeedUpdate() {
        dismissDialog();
        // The shown version comes from a fixed string, not from the response.
        new MaterialDialog.Builder(this)
                .content("当前版本: " + String.format("V%s", "4.6.4") + "\n已经是最新版")
                .positiveText(R.string.okay_action)
                .show();
    }

    @Override
    public void onNetError(String errorCode, String errorMsg) {
        dismissDialog();
        showToast(errorMsg);
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destruction keeps the dialog window from outliving the activity. The
        // service is unbound so it no longer holds this activity as a callback.
        if (upgradeDialog != null) {
            upgradeDialog.dismiss();
        }
        configController.unbindUpgradeService();
        super.onDestroy();
    }

    @Override
    public void onProgressChange(int max, int total) {
        // Progress only redraws the dialog while it is still open, so a dismissed dialog is not
        // reopened. The value of total is shown directly as the percentage number.
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            showDownloadProgress(total);
        }
    }

    @Override
    public void onDownloadSuccess(File apkFile) {
        // If the user already closed the dialog, a finished download shows no install prompt here.
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            showInstallDialog();
        }
    }

    @Override
    public void onDownloadFailed(String version, Exception ex) {
        // The failure dialog is shown whether or not the upgrade dialog is still open.
        UpgradeManager.showDownloadFailedDialog(MeSettingActivity.this, version);
    }

    private void showDownloadProgress(int progress) {
        // The close and remind controls are hidden, so the acknowledge button is the only way to
        // dismiss the dialog. Every progress update rebuilds the hint and the button.
        upgradeDialog.setHintText("安装包正在下载，在通知栏中可以查看下载进度" + progress + "%")
                .setPositiveButton(R.string.guide_i_know, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        upgradeDialog.dismiss();
                    }
                }).hideClose().hideRemind().show();
    }

    private void showInstallDialog() {
        upgradeDialog.setHintText("安装包已下载完毕，点击立即安装")
                .setPositiveButton(R.string.guide_str_install_now, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        upgradeDialog.dismiss();
                        // A false return from the installer launch means the apk could not be
                        // installed, and the user is told to clear the cache and retry.
                        if (!configController.launchInstaller(MeSettingActivity.this, configController.getApkFile())) {
                            Snackbar.make(mainView, "安装包文件错误，请清理缓存后再安装", Snackbar.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton(R.string.guide_str_update_later, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        upgradeDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 考勤日志上传
     */
    private void uploadAttendanceLog() {
        // The waiting dialog opens before the file check, so each exit below must dismiss it: a
        // missing file, a null upload result, an upload error, and a feedback success or error.
        showDialog("考勤日志上传中");
        File logFile = SingInLogUtil.getLogFile();
        if (!logFile.exists()) {
            dismissDialog();
            showToast("本地无日志上传");
            return;
        }
        UploadMangerUtils.uploadFile(logFile.getAbsolutePath(), new UploadMangerUtils.CompleteCallback() {
            @Override
            public void onComplete(@Nullable QiniuFile qiniuResource) {
                // A completed upload with no resource is reported the same way as an upload error,
                // and submitFeedback is never reached.
                if (qiniuResource == null) {
                    dismissDialog();
                    showToast("上传失败,请重新上传");
                    return;
                }
                submitFeedback(qiniuResource.url);
            }

            @Override
            public void onError() {
                dismissDialog();
                showToast("上传失败,请重新上传");
            }
        });
    }

    /**
     * 上传反馈
     */
    private void submitFeedback(String url) {
        // The feedback body puts the uploaded file's URL in content, with type "1" and the
        // attendance module label. The request then posts it as JSON text to the feedback path.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content", url);
            jsonObject.put("type", "1");
            jsonObject.put("module", "考勤");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post(this, "feedback", null, jsonObject.toString(),
                new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String code, String description) {
                        // Both outcomes of the feedback request dismiss the dialog that
                        // uploadAttendanceLog opened, which ends the upload chain.
                        dismissDialog();
                        Toast.makeText(MeSettingActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        dismissDialog();
                        Toast.makeText(MeSettingActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                    }
                });
    }


}
