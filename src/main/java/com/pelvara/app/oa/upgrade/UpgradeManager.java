/*
 * Decides whether and how to show the upgrade dialog for a newer version, in two flows: one for an
 * APK that is already downloaded, which offers to install it, and one for an APK that is not,
 * which offers to start the download service. Both flows skip debug builds unless a preference
 * enables them, and both honour the "don't remind" choice for optional upgrades. Both also
 * throttle by the version's remind interval in minutes, recording each showing in UpgradePref.
 * Nothing is shown while UpgradeAlertActivity is visible, and forced upgrades hide the remind
 * checkbox.
 */
package com.pelvara.app.oa.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.core.dialog.UpgradeDialog;
import com.pelvara.app.oa.upgrade.model.UpgradeInfo;
import com.pelvara.app.oa.work.model.ServerConfig;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.pelvara.lib.sdk.utils.SimplePrefences;
import com.pelvara.lib.sdk.utils.StringUtils;

public class UpgradeManager {

    private static final String tag = "UpgradeManager";

    /**
     * Cleared when the user starts a download from the not-downloaded dialog.
     */
    public static boolean upgradeInProgress = false;
    public static int sequence = 0;
    public static UpgradeInfo upgradeInfo;
    public static ServerConfig.Version latestVersion;

    /**
     * 显示安装包已下载的更新提示对话框
     */
    public static void showDownloadedApkDialog(@NonNull final UpgradeDialog dialog,
                                               final ServerConfig.Version version,
                                               final ConfigController configController) {

        PelvaraLog.debug(tag, "apk already downloaded");

        // In debug builds the dialog appears only when this preference holds exactly "1".
        boolean debugValue = TextUtils.equals(SimplePrefences.getPreference(
                "com.pelvara.oa.show_upgrade_dialog_ondebug"), "1");
        if (WbgApplicationLike.isDebugVersion() && !debugValue) {
            return;
        }

        dialog.setDetailText(version.androidText)
                .setRemindListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        UpgradePref.setNotRemind(isChecked);
                    }
                })
                .setHintRes(R.string.upgrade_apk_ready)
                .setPositiveButton(R.string.upgrade_install_now, new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        // A false return means the APK is missing or the installer couldn't start,
                        // so the user is told to clear the cache and download again; the dialog
                        // closes either way.
                        if (!configController.launchInstaller(dialog.getContext(), configController.getApkFile())) {
                            Toast.makeText(dialog.getContext(), "安装包文件错误或安装包被删除，请清理缓存后再重新下载安装包", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });

        // The default throttle is one hour, and remindInterval overrides it in minutes: "30" gives
        // 30 × 60 × 1000 = 1,800,000 ms.
        long interval = 60 * 60 * 1000L;
        if (!version.isForceUpgrade()) {
            // Once the user ticks "don't remind", this optional-upgrade dialog stays hidden
            // whatever the interval.
            if (!UpgradePref.isNotRemind()) {
                dialog.showRemind().setNegativeButton(R.string.upgrade_later, new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        dialog.dismiss();
                    }
                });


                if (!TextUtils.isEmpty(version.remindInterval)) {
                    interval = StringUtils.toLong(version.remindInterval) * 60 * 1000L;
                }

                //判断距上次提醒是否已超过提醒间隔
                if (System.currentTimeMillis() - UpgradePref.getLastRemindTime() > interval && !UpgradeAlertActivity.isShowing()) {
                    dialog.show();
                    UpgradePref.setLastRemindTime(System.currentTimeMillis());
                }
            } else {
                PelvaraLog.debug(tag, "do not remind in this version ");
            }
        } else {
            // A forced upgrade can't be closed or opted out of, but it is still throttled by the
            // same interval.
            dialog.hideRemind().hideClose();

            if (!TextUtils.isEmpty(version.remindInterval)) {
                interval = StringUtils.toLong(version.remindInterval) * 60 * 1000L;
            }
            if (System.currentTimeMillis() - UpgradePref.getLastRemindTime() > interval && !UpgradeAlertActivity.isShowing()) {
                dialog.show();
                UpgradePref.setLastRemindTime(System.currentTimeMillis());
            }
        }
    }

    public static void showNotDownloadedDialog(@NonNull final UpgradeDialog dialog, final ServerConfig.Version version, final ConfigController configController) {
        PelvaraLog.debug(tag, "apk not download");

        boolean debugValue =
                TextUtils.equals(SimplePrefences.getPreference("com.pelvara.oa.show_upgrade_dialog_ondebug"), "1");
        if (WbgApplicationLike.isDebugVersion() && !debugValue) {
            return;
        }

        if (!version.isForceUpgrade()) {
            // The opt-out applies only to the version code recorded in UpgradePref; when the
            // server version differs, the remind checkbox is shown again even if not-remind is
            // set.
            if (UpgradePref.getVersionCode() != version.getVersionCode() || !UpgradePref.isNotRemind()) {
                dialog.showRemind().setRemindListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        UpgradePref.setNotRemind(isChecked);
                    }
                });
            } else {
                return;
            }
        } else {
            dialog.hideRemind();
        }

        dialog.setDetailText(version.getUpgradeInfo())
                .setPositiveButton(R.string.guide_str_update_now, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts the download with a notification; whether the service is also
                        // bound depends on the controller's bound flag.
                        configController.startUpgradeService(new UpgradeInfo().showNotification(true).version(version));
                        upgradeInProgress = false;
                        dialog.dismiss();
                    }
                });

        // On mobile data the hint shows the download size, and on Wi-Fi the hint is hidden; with
        // neither connection neither helper runs, so no negative button is added.
        if (NetworkUtils.isMobileConnected(dialog.getContext())) {
            configureDownloadedDialog(dialog, version);
        } else if (NetworkUtils.isWifiConnected(dialog.getContext())) {
            configureNotDownloadedDialog(dialog, version);
        }

        // The throttle check runs only if the dialog isn't already on screen, so an open dialog is
        // not shown again and its reminder time is not reset.
        if (!dialog.isShowing()) {
            long interval = 60 * 60 * 1000L;
            if (!TextUtils.isEmpty(version.remindInterval)) {
                interval = StringUtils.toLong(version.remindInterval) * 60 * 1000L;
            }

            if (System.currentTimeMillis() - UpgradePref.getLastRemindTime() > interval && !UpgradeAlertActivity.isShowing()) {
                dialog.show();
                UpgradePref.setLastRemindTime(System.currentTimeMillis());
            }
        }

    }

    /**
     * Used on mobile data. A patch size is shown when both patch size and patch MD5 are present;
     * otherwise the APK size is shown when both APK size and APK MD5 are present; with neither,
     * the hint is hidden. The size string is read as a byte count for Formatter.formatFileSize.
     */
    private static UpgradeDialog configureDownloadedDialog(final UpgradeDialog dialog, ServerConfig.Version version) {

        if (version.isForceUpgrade()) {
            dialog.hideClose();
        } else {
            dialog.setNegativeButton(R.string.guide_str_update_later, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        if (!TextUtils.isEmpty(version.patchSize) && !TextUtils.isEmpty(version.patchMD5)) {
            long size = StringUtils.toLong(version.patchSize);
            dialog.setHintText(dialog.getContext().getString(R.string.upgrade_cellular_info_save_data, Formatter.formatFileSize(dialog.getContext(), size)));
        } else if (!TextUtils.isEmpty(version.apkSize) && !TextUtils.isEmpty(version.apkMD5)) {
            long size = StringUtils.toLong(version.apkSize);
            dialog.setHintText(dialog.getContext().getString(R.string.upgrade_cellular_info, Formatter.formatFileSize(dialog.getContext(), size)));
        } else {
            dialog.hideHint();
        }

        return dialog;
    }

    /**
     * Used on Wi-Fi, where no size hint is shown; optional upgrades get a later button, and forced
     * ones lose the close control.
     */
    private static UpgradeDialog configureNotDownloadedDialog(final UpgradeDialog dialog, ServerConfig.Version version) {
        if (version.isForceUpgrade()) {
            dialog.hideClose()
                    .hideHint();
        } else {
            dialog.setNegativeButton(R.string.guide_str_update_later, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }).hideHint();
        }
        return dialog;
    }

    /**
     * Offers to open the download website in a browser after a failed download, treating a failure
     * to start that activity as no browser being installed. The dialog is skipped entirely while
     * UpgradeAlertActivity is showing.
     */
    public static void showDownloadFailedDialog(final Context context, String error) {
        MaterialDialog.Builder dlgBuilder = new MaterialDialog.Builder(context)
                .content(error+"\n很抱歉下载安装包失败了, 您可以尝试去示例应用官网下载最新版安装包~")
                .positiveText("去示例应用官网").positiveColorRes(R.color.material_blue)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        try {
                            Intent i = new Intent();
                            Uri u = Uri.parse("http://download.example");
                            i.setData(u);
                            i.setAction(Intent.ACTION_VIEW);
                            context.startActivity(i);
                        } catch (Exception e) {
                            App.showToast("您的手机似乎没有安装浏览器~");
                        }
                        dialog.dismiss();
                    }
                })
                .negativeText("取消");
        if (!UpgradeAlertActivity.isShowing()) {
            dlgBuilder.show();
        }
    }

    /**
     * Reads UpgradeService's static downloading flag rather than any state kept here.
     */
    public static boolean isUpgrading() {
        return UpgradeService.downloading;
    }

}
