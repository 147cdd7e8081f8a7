package com.pelvara.app.oa.hotfix;

import com.tencent.tinker.lib.service.PatchResult;

/**
 * Tinker's patch result, broadcast to the app's processes after a patch was applied, plus whether
 * the process must be restarted for the patch to take effect.
 */
public class WBGPatchResult extends PatchResult {

    private static final long serialVersionUID = 1L;

    public boolean isNeedKill;

    public WBGPatchResult(PatchResult result) {
        if (result == null) {
            return;
        }
        isSuccess = result.isSuccess;
        rawPatchFilePath = result.rawPatchFilePath;
        costTime = result.costTime;
        e = result.e;
        patchVersion = result.patchVersion;
    }
}
