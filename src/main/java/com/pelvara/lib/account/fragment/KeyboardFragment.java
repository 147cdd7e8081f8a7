/*
 * Fragment for entering a six-character verification code on a custom on-screen keyboard, with a
 * 60-second countdown before a resend link becomes active. Key taps fill the code boxes in order.
 * Filling the last box locks input and sends the code to the host as step 4 in a Bundle. A Timer
 * thread posts each tick to the UI thread. When the count reaches zero, or the host reports a
 * result through showVerifyResult, the hint turns into a resend link that reports step 3, restarts
 * the countdown and clears the boxes.
 */
package com.pelvara.lib.account.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.lib.account.R;
import com.pelvara.lib.account.adapter.KeyboardAdaper;
import com.pelvara.lib.account.model.IStepAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class KeyboardFragment extends Fragment {
	private GridView               keyboardGrid;
	private LinearLayout           codeInputContainer;
	private TextView               errorHint;
	private TextView               timeHint; //倒计时提示
	private Timer                  timer;
	private List<TextView>         codeViews  = new ArrayList<>();
	/**
	 * Index of the next box to fill, from 0 to codeViews.size(); equal to the size means all boxes
	 * are full and input is locked.
	 */
	private int                    inputIndex = 0; //输入框索引
	private int                    countdown  = 0; //定时
	private IStepAction stepAction;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View      view           = inflater.inflate(R.layout.layout_account_keyboard_fragment, container, false);
		GridView  keyboard       = (GridView) view.findViewById(R.id.keyboard);
		keyboardGrid = keyboard;
		LinearLayout codeIn = (LinearLayout) view.findViewById(R.id.verify_code_input);
		codeInputContainer = codeIn;
		errorHint = (TextView) view.findViewById(R.id.account_error_hint);
		timeHint = (TextView) view.findViewById(R.id.account_time_hint);
		setupKeyboard();
		setupCodeInputs();
		startCountdown();
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Hiding stops the ticks, and showing again restarts the countdown from 60 rather than
		// resuming it.
		if (hidden) {
			timer.cancel();
		} else {
			startCountdown();
		}
	}

	public void setStepAction(IStepAction stepAction) {
		this.stepAction = stepAction;
	}

	public void showVerifyResult(boolean success) {
		if (!success) {
			errorHint.setText("验证失败");
		} else {
			errorHint.setText("");
		}
		// Cancels the countdown and makes the resend link active whether or not verification
		// succeeded.
		resetResendButton();
	}

	@SuppressWarnings("deprecation")
	private void setupKeyboard() {
		keyboardGrid.setAdapter(new KeyboardAdaper(getContext()));
		keyboardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				KeyboardAdaper.ViewHolder holder  = (KeyboardAdaper.ViewHolder) view.getTag();
				String                    keyText = (String) holder.keyText.getTag();
				// Keys without a tagged text are ignored.
				if (TextUtils.isEmpty(keyText)) {
					return;
				}
				// "X" acts as backspace. From a full state (index 6) it re-enables input, then
				// steps back to index 5 and clears that box.
				if (TextUtils.equals(keyText, "X")) {
					if (inputIndex == 0) {
						return;
					}
					if (inputIndex == codeViews.size()) {
						enableInput();
					}
					inputIndex--;
					codeViews.get(inputIndex).setText("");
					codeViews.get(inputIndex).requestFocus();
				} else {
					// With every box full, further digits are ignored until a backspace.
					if (inputIndex == codeViews.size()) {
						return;
					}
					codeViews.get(inputIndex).setText(keyText);
					inputIndex++;
					if (inputIndex < codeViews.size()) {
						codeViews.get(inputIndex).requestFocus();
					} else {
						disableInput(); //输入完之后不能再输入
						submitCode(); //上传校验码结果
					}
				}
			}
		});
	}

	//创建输入框
	private void setupCodeInputs() {
		LinearLayout.LayoutParams codeParams = new LinearLayout.LayoutParams(dpToPx(50), dpToPx(50));
		LinearLayout.LayoutParams divParams  = new LinearLayout.LayoutParams(dpToPx(1), dpToPx(50));
		// Builds six 50dp boxes with a 1dp divider between each pair, so five dividers in all.
		for (int i = 0; i < 6; i++) {
			EditText code = new EditText(getContext());
			code.setGravity(Gravity.CENTER);
			code.setBackgroundDrawable(null);
			// Consuming every touch keeps taps from focusing a box, so the custom keyboard is the
			// only way to enter text.
			code.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					//禁止输入框获取焦点
					return true;
				}
			});
			code.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			code.setTextColor(getResources().getColor(R.color.color_333333));
			codeViews.add(code);
			View divider = new View(getContext());
			divider.setBackgroundColor(getResources().getColor(R.color.color_cccccc));
			codeInputContainer.addView(code, codeParams);
			if (i != 5) {
				codeInputContainer.addView(divider, divParams);
			}
		}
	}

	private void startCountdown() {
		// The task cancels this local reference, so it always stops its own timer even after the
		// field points to a newer one.
		final Timer countdownTimer = new Timer();
		timer = countdownTimer;
		timeHint.setTextColor(getResources().getColor(R.color.color_666666));
		timeHint.setClickable(false);
		errorHint.setText("");
		countdown = 60;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Checked on the timer thread and again on the UI thread, because the activity can
				// finish or detach between the two.
				if (isActivityFinished()) {
					countdownTimer.cancel();
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isActivityFinished()) {
							return;
						}
						// Passes the value before decrementing. The first tick, 200 ms in, shows
						// 60, and the tick that passes 0 (about 60 s later) switches to the resend
						// link.
						updateCountdown(countdown--);
					}
				});
			}
		}, 200, 1000);
	}

	private void updateCountdown(int countdown) {
		if (countdown == 0) {
			resetResendButton();
		} else {
			// The format string receives the remaining seconds, e.g. 59 on the second tick.
			timeHint.setText(String.format(getResources().getString(R.string.resend_verify_code), countdown));
		}
	}

	//刷新重新发送按钮
	private void resetResendButton() {
		// Stops the ticks so the countdown text does not overwrite the resend link.
		timer.cancel();
		timeHint.setText(R.string.resend_verify_code_hint);
		timeHint.setTextColor(getResources().getColor(R.color.color_289BF0));
		timeHint.setClickable(true);
		timeHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks the host for step 3 with no data, then restarts the 60-second countdown and
				// empties the boxes.
				stepAction.onNext(3, null);
				startCountdown();
				clearInput();
			}
		});
	}

	//清除输入框-焦点还原到第一个
	private void clearInput() {
		for (TextView code : codeViews) {
			code.setText("");
			code.setFocusable(true);
			code.setFocusableInTouchMode(true);
			code.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		}
		// Resets the typing position to the first box so the next key fills it.
		inputIndex = 0;
		if (codeViews != null && codeViews.size() > 0) {
			codeViews.get(0).requestFocus();
		}
	}

	//输入框不可输入
	private void disableInput() {
		for (TextView code : codeViews) {
			code.setFocusable(false);
			code.setFocusableInTouchMode(false);
			code.setInputType(InputType.TYPE_NULL);
		}
	}

	//输入框可以输入
	private void enableInput() {
		for (TextView code : codeViews) {
			code.setFocusable(true);
			code.setFocusableInTouchMode(true);
			code.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		}
	}

	//提交校验码
	private void submitCode() {
		// Joins the six box texts in order, e.g. boxes 1..6 give "123456", under the
		// "_bundle_verify_code" key.
		StringBuilder codeInput = new StringBuilder();
		for (TextView text : codeViews) {
			codeInput.append(text.getText());
		}
		Bundle data = new Bundle();
		data.putString("_bundle_verify_code", codeInput.toString());
		stepAction.onNext(4, data);
	}

	private boolean isActivityFinished() {
		return getActivity() == null || getActivity().isFinishing();
	}

	public int dpToPx(int dp) {
		// Truncates toward zero; 50dp at density 2.0 gives 100px, and at 1.5 gives 75px.
		return (int) (dp * getContext().getResources().getDisplayMetrics().density);
	}
}
