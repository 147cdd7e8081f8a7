/*
 * Provides a general prompt dialog with an optional title, message and custom content, and either
 * two buttons or a single one, each part revealed from the layout's hidden defaults. onCreate
 * sizes the window as a fraction of the display and offsets it vertically according to
 * attributesShow. The setters call findViewById and use fields assigned in onCreate, so they only
 * work once the dialog has been created, for example after show(). A tap on any button while the
 * dialog is showing dismisses it first and then reports LEFT, RIGHT or CENTER to the optional
 * listener.
 */
package com.pelvara.app.oa.networkdisk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;

public class CustomDialog  extends Dialog implements View.OnClickListener {

	public enum AttributesShow {
		TOP, CENTER, BOTTOM
	}

	public enum ClickPosition {
		LEFT, RIGHT, CENTER
	}

	private TextView titleView;
	private TextView messageView;
	private TextView leftText;
	private TextView rightText;
	private TextView singleText;
	private LinearLayout linearLayout;
	private View lineView;


	private ButtonClickListener buttonClickListener;
	/**
	 * The default width is 80% of the display width; a heightRatio of 0 leaves the height as the
	 * theme and layout set it.
	 */
	private double widthRatio = 0.8, heightRatio = 0;
	/**
	 * This field is read only in onCreate, and no method in this class assigns it after
	 * initialisation.
	 */
	private AttributesShow attributesShow = AttributesShow.CENTER;

	public CustomDialog(Context context) {
		super(context, R.style.CustomerDialog);
	}

	public CustomDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public CustomDialog(Context context, int themeResId,double widthRatio,double heightRatio) {
		super(context, themeResId);
		this.widthRatio = widthRatio;
		this.heightRatio = heightRatio;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_disk_custom_dialog);
		titleView = (TextView) findViewById(R.id.title);
		messageView = (TextView) findViewById(R.id.message);
		linearLayout = (LinearLayout) findViewById(R.id.linear);
		leftText = (TextView) findViewById(R.id.left_text);
		rightText = (TextView) findViewById(R.id.right_text);
		singleText = (TextView) findViewById(R.id.single_text);
		lineView = findViewById(R.id.line_onepx);
		leftText.setOnClickListener(this);
		rightText.setOnClickListener(this);
		singleText.setOnClickListener(this);
		// Display.getWidth and getHeight give the display size in pixels; a 1080-px-wide display
		// with ratio 0.8 yields an 864-px-wide window.
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = (int) (d.getWidth() * widthRatio);
		if(heightRatio != 0){
			p.height = (int) (d.getHeight() * heightRatio);
		}
		getWindow().setAttributes(p);
		// Offsets are relative to the window gravity: TOP shifts up by half the display height,
		// BOTTOM shifts down by the full height, and CENTER leaves y at 0.
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.x = 0;
		if (attributesShow == AttributesShow.TOP) {
			attributes.y = -d.getHeight() / 2;
		} else if (attributesShow == AttributesShow.CENTER) {
			attributes.y = 0;
		} else if (attributesShow == AttributesShow.BOTTOM) {
			attributes.y = d.getHeight();
		}
		// Hands the edited attributes back through the Dialog callback so the new offsets take
		// effect.
		onWindowAttributesChanged(attributes);
	}

	/**
	 * A null or empty title leaves the title section untouched, so this call cannot hide a title
	 * set earlier.
	 */
	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			findViewById(R.id.top_linear).setVisibility(View.VISIBLE);
			findViewById(R.id.line_onepx_1).setVisibility(View.VISIBLE);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
	}

	public void setMessage(String message) {
		if (!TextUtils.isEmpty(message)) {
			findViewById(R.id.line_onepx_1).setVisibility(View.VISIBLE);
			findViewById(R.id.top_linear).setVisibility(View.VISIBLE);
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
		}
	}

	/**
	 * Switching to two buttons hides the single centre button and shows the divider; empty texts
	 * keep the layout's default labels.
	 */
	public void setButtonTexts(String leftButtonText, String rightButtonText) {
		findViewById(R.id.line_onepx_1).setVisibility(View.VISIBLE);
		findViewById(R.id.bottom_linear).setVisibility(View.VISIBLE);
		singleText.setVisibility(View.GONE);
		rightText.setVisibility(View.VISIBLE);
		leftText.setVisibility(View.VISIBLE);
		lineView.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(leftButtonText)) {
			rightText.setText(leftButtonText);
		}
		if (!TextUtils.isEmpty(rightButtonText)) {
			leftText.setText(rightButtonText);
		}
	}

	/**
	 * Clears any earlier custom view, so the container holds only one at a time.
	 */
	public void setCustomView(View view) {
		linearLayout.removeAllViews();
		linearLayout.addView(view);
		linearLayout.setVisibility(View.VISIBLE);
	}

	public void setButtonClickListener(ButtonClickListener clickListener) {
		buttonClickListener = clickListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_text:
				// The isShowing guard ignores taps that arrive after dismissal. The listener runs
				// only after dismiss, so it may show another dialog safely.
				if (isShowing()) {
					dismiss();
					if (null != buttonClickListener) {
						buttonClickListener.onButtonClick(ClickPosition.LEFT);
					}
				}
				break;
			case R.id.right_text:
				if (isShowing()) {
					dismiss();
					if (null != buttonClickListener) {
						buttonClickListener.onButtonClick(ClickPosition.RIGHT);
					}
				}
				break;
			case R.id.single_text:
				if (isShowing()) {
					dismiss();
					if (null != buttonClickListener) {
						buttonClickListener.onButtonClick(ClickPosition.CENTER);
					}
				}
				break;
			default:
				break;
		}
	}

	public interface ButtonClickListener {
		void onButtonClick(ClickPosition position);
	}
}
