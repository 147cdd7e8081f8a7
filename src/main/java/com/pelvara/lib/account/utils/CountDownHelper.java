/*
 * Disables a text view and counts down 60 seconds in one-second ticks, showing the remaining whole
 * seconds, then re-enables the view and restores its label. cancel stops the timer but leaves the
 * view's text and enabled state as they are.
 */
package com.pelvara.lib.account.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

public class CountDownHelper {
	private final long totalMillis = 60000;
	private final long tickMillis = 1000;
	private CountDownTimer timer;
	private TextView textView;

	public CountDownHelper(TextView textView) {
		this.textView = textView;
	}

	public void start() {
		textView.setEnabled(false);
		timer = new CountDownTimer(totalMillis, tickMillis) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 59400 ms left shows 59.
				textView.setText(String.format("%ds后重试", millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				textView.setEnabled(true);
				textView.setText("获取验证码");
			}
		}.start();
	}

	public void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

}
