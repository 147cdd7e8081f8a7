/*
 * Checks incoming patches before Tinker installs them and receives the install results. The
 * constructor records the memory class and registers a receiver for
 * HotFixUtils.installResultAction, on which WbgTinkerResultService broadcasts a WBGPatchResult.
 * The receiver may set needKill and kill the process, then reports the outcome. patchCheck chains
 * Tinker's own check, the memory and space check, the fast-crash count and the already-applied
 * test; each step runs only while the code is 0, so the first failing code is returned.
 */
package com.pelvara.app.oa.hotfix;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerLoadResult;

public class WbgPatchListener extends DefaultPatchListener {

    /**
     * In megabytes, as returned by ActivityManager; checkPatchPrecondition rejects values below
     * 45.
     */
    final private int memoryClass;

    public WbgPatchListener(Context context) {
        super(context);
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        memoryClass = am.getMemoryClass();

        IntentFilter filter = new IntentFilter(HotFixUtils.installResultAction);
        BroadcastReceiver receiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                // Expects the "data" extra to be the WBGPatchResult put there by
                // WbgTinkerResultService.
                WBGPatchResult result = (WBGPatchResult) intent.getSerializableExtra("data");
                if (result.isSuccess) {
                    if(result.isNeedKill) {
                        HotFixUtils.needKill = true;
                        // If the process is killed here, reportStatus below is never reached, so a
                        // success report is sent only when no kill happens.
                        HotFixUtils.killProcessIfNeeded();
                    }
                    HotFix.reportStatus(HotFixStatistic.State.patchSucceeded, "patch successfully");
                } else {
                    // If result.e is null, getMessage throws; the exception is caught and logged
                    // instead of crashing the receiver.
                    try {
                        HotFix.reportStatus(HotFixStatistic.State.patchFailed,
                                "patch failed: " + result.e.getMessage());
                    } catch (Exception e) {
                        PelvaraLog.logException(e);
                    }
                }
            }
        };
        // On API 33 and above the receiver is registered as not exported, so only broadcasts from
        // this app's own processes reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    @Override
    protected int patchCheck(String path, String patchMd5) {
        // 执行 tinker patch check
        int returnCode = super.patchCheck(path, patchMd5);

        // 执行补丁环境检测
        if (returnCode == 0) {
            // 62914560 bytes is 60 × 1024 × 1024, so at least 60 MiB of free data-partition space
            // is required.
            returnCode = HotFixUtils.checkPatchPrecondition(62914560, memoryClass);
        }

        // 检查快速crash计数
        if (returnCode == 0) {
            // Mode 4 is the value of Context.MODE_MULTI_PROCESS; the per-patch crash count is
            // keyed by the patch MD5.
            SharedPreferences preferences = context.getSharedPreferences(
                    "tinker_share_config",
                    4);
            int count = preferences.getInt(patchMd5, 0);
            // A count of 3 or more rejects the patch with -9; a count of 2 lets it continue.
            if (count >= 3){
                returnCode = -9;
            }
        }

        if (returnCode == 0) {
            Tinker tinker = Tinker.with(context);
            if (tinker.isTinkerLoaded()) {
                TinkerLoadResult tinkerLoadResult = tinker.getTinkerLoadResultIfPresent();
                if (tinkerLoadResult != null) {
                    // The patch is rejected with -8 when its MD5 equals the version Tinker has
                    // already loaded.
                    if (patchMd5.equals(tinkerLoadResult.currentVersion)) {
                        // 补丁已经应用
                        returnCode = -8;
                    }
                }
            }
        }

        return returnCode;
    }
}
