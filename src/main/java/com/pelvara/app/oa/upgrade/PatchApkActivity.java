/*
 * Rebuilds a full APK from the installed package and a downloaded binary patch, then reports the
 * outcome by broadcast. onCreate checks that both the installed APK path and the patch file exist,
 * and if either is missing it broadcasts failure and finishes. Otherwise PatchTask copies the
 * installed APK to a backup and applies the patch off the main thread, and onPostExecute
 * broadcasts success or failure. Both broadcast helpers finish the activity, so it closes on every
 * path.
 */
package com.pelvara.app.oa.upgrade;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.FileUtils;

import java.io.File;

import org.bspatch.BSPatchUtils;

public class PatchApkActivity extends AppCompatActivity {

    private static final String logTag = PatchApkActivity.class.getSimpleName();

    /**
     * NEW_TASK lets callers launch it from a non-activity context such as the application or a
     * service.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, PatchApkActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PelvaraLog.debug("Upgrade"+logTag, "PatchApkActivity onCreate");

        // sourceDir is the path of the currently installed APK, the base the patch is applied to.
        String oldApkPath = WbgApplicationLike.getApplicationContext().getApplicationInfo().sourceDir;
        if (TextUtils.isEmpty(oldApkPath) || !new File(oldApkPath).exists()) {
            Toast.makeText(this, "获取安装包失败", Toast.LENGTH_SHORT).show();
            sendFailureBroadcast();
            finish();
            return;
        }

        File patchFile = new File(ConfigController.apkDirectory, ConfigController.patchFileName);
        if (!patchFile.exists()) {
            Toast.makeText(this, "增量包不存在", Toast.LENGTH_SHORT).show();
            sendFailureBroadcast();
            finish();
            return;
        }

        PatchTask task = new PatchTask();
        task.execute(oldApkPath, patchFile.getAbsolutePath());

    }

    /**
     * Success and failure share one action and differ only in the flag extra, so receivers must
     * read that extra to tell them apart.
     */
    private void sendSuccessBroadcast() {
        Intent intent = new Intent("com_pelvara_oa_upgrade_action_patch_apk");
        intent.putExtra("com_pelvara_oa_upgrade_data_patch_flag", 4096);
        sendBroadcast(intent);
        finish();
    }

    private void sendFailureBroadcast() {
        Intent intent = new Intent("com_pelvara_oa_upgrade_action_patch_apk");
        intent.putExtra("com_pelvara_oa_upgrade_data_patch_flag", 4097);
        sendBroadcast(intent);
        finish();
    }

    /**
     * Takes exactly two parameters, the installed APK path and then the patch path, in the order
     * onCreate passes them.
     */
    class PatchTask extends AsyncTask<String, Long,Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... params) {

            return doPatch(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handlePatchResult(result);
        }

        protected Boolean doPatch(String...params) {
            PelvaraLog.debug("Upgrade" + logTag, "patch start...");
            // Any other count yields false, which leads to a failure broadcast.
            if (params.length != 2) {
                PelvaraLog.error(logTag, "invalid parameter count");
                return false;
            }

            String oldPath = params[0];
            String patchPath = params[1];
            // The patched APK is written to the same fixed path that ConfigController installs
            // from, replacing any earlier download.
            String apkPath = new File(ConfigController.apkDirectory, ConfigController.apkFileName).getAbsolutePath();

            try {
                File oldFile = new File(oldPath);
                File backupFile = new File(ConfigController.apkDirectory, "oa-backup.apk");
                // Logs the MD5 of whatever backup an earlier run left, before the copy below
                // overwrites it.
                PelvaraLog.debug("Upgrade"+logTag, "apk backup md5: %s", FileUtils.getFileMd5(backupFile));
                // 将已安装的旧包复制为备份，再与增量包合成新安装包
                FileUtils.copyFile(oldFile, backupFile);
                // The patch is applied to the copy rather than to sourceDir, with the backup as
                // the old file, then the output APK path, then the patch path.
                BSPatchUtils.patch(backupFile.getAbsolutePath(), apkPath, patchPath);
            } catch (Exception e) {
                PelvaraLog.error(logTag, "ERROR while patch APK file", e);
                return false;
            }

            PelvaraLog.debug("Upgrade"+logTag, "patch finished");

            return true;
        }

        protected void handlePatchResult(Boolean flag) {
            if (flag) {
                sendSuccessBroadcast();
            } else {
                PelvaraLog.error(logTag, "FAILED to patch apk file, try to download full apk");
                sendFailureBroadcast();
            }
        }
    }



}
