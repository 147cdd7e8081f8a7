/*
 * Sets target's background to the colored watermark for activity and color. All three fields must
 * be set before run, and run touches a view, so it belongs on the UI thread.
 */
package com.pelvara.lib.account.utils;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

final class WatermarkBackgroundTask implements Runnable {

	Activity activity;
	View target;
	int color;

	@Override
	public void run() {
		@SuppressWarnings("deprecation")
		final BitmapDrawable background = new BitmapDrawable(SafeWaterMarkUtils.createColorWatermark(activity, color));
		target.setBackgroundDrawable(background);
	}
}
