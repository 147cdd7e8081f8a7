/*
 * Extends Tinker's default load reporter so that patch-receive failures are reported to the
 * statistics endpoint. Code -3 is not reported; the same patch file is resubmitted to Tinker one
 * minute later instead.
 */
package com.pelvara.app.oa.hotfix;

import android.content.Context;
import android.os.Handler;

import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import java.io.File;

public class WbgLoadReporter extends DefaultLoadReporter {

	/**
	 * A Handler built without arguments binds to the looper of the constructing thread, so this
	 * reporter must be created on a thread that has one.
	 */
	private Handler handler = new Handler();

	public WbgLoadReporter(Context context) {
		super(context);
	}

	@Override
	public void onLoadPatchListenerReceiveFail(final File patchFile, final int errorCode) {
		super.onLoadPatchListenerReceiveFail(patchFile, errorCode);

		if (errorCode != -3) {
			HotFix.reportStatus(HotFixStatistic.State.patchFailed,
					HotFixUtils.getPatchErrorMessage(errorCode));
		}

		// 错误码 -3 时一分钟后重新提交补丁
		if (errorCode == -3) {
			// If the retried patch fails with -3 again, this method runs again and schedules
			// another retry.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					TinkerInstaller.onReceiveUpgradePatch(context, patchFile.getAbsolutePath());
				}
			}, 60000);
		}
	}
}
