/*
 * Receives Tinker's patch result in the patch process. On success it deletes the raw patch file
 * and marks whether the app process should be killed; in both cases it broadcasts a WBGPatchResult
 * on HotFixUtils.installResultAction for WbgPatchListener. Finally it kills the patch service
 * process.
 */
package com.pelvara.app.oa.hotfix;

import android.content.Intent;

import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.io.File;

public class WbgTinkerResultService extends DefaultTinkerResultService {


    @Override
    public void onPatchResult(PatchResult result) {
        // On a null result nothing is broadcast and the patch service process is not killed.
        if (result == null) {
            return;
        }

        if (result.isSuccess) {
            //  第一步：删除补丁文件
            File file = new File(result.rawPatchFilePath);
            // The raw file is deleted only after a successful patch; after a failure the
            // downloaded file stays on disk.
            if (file.exists()) {
                SharePatchFileUtil.safeDeleteFile(file);
            }

            Intent intent = new Intent(new Intent(HotFixUtils.installResultAction));
            WBGPatchResult patchResult = new WBGPatchResult(result);

            // 第二步：判断是否需要杀进程
            if (checkIfNeedKill(result)) {
                patchResult.isNeedKill = true;
            }

            intent.putExtra("data", patchResult);
            sendBroadcast(intent);
        } else {
            Intent intent = new Intent(new Intent(HotFixUtils.installResultAction));
            intent.putExtra("data", new WBGPatchResult(result));
            sendBroadcast(intent);
        }

        //  第三步：杀死合成进程
        TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());
    }
}
