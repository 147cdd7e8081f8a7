/*
 * Fragment that shows whether authentication passed, with a matching icon, colour and status text.
 * The host calls setSuccess before the view is created, because onCreateView reads the flag once
 * and later changes are not reflected.
 */
package com.pelvara.lib.account.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.lib.account.R;

public class AuthenticationResultFragment extends Fragment {

	/**
	 * Defaults to false, so the fail icon, red text and fail message are shown unless
	 * setSuccess(true) is called first.
	 */
	private boolean success; //是否通过身份验证

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_account_authentication_result_fragment, container, false);
		ImageView verifyIcon = (ImageView) view.findViewById(R.id.verify_icon);
		TextView  verifyTxt  = (TextView) view.findViewById(R.id.verify_status);
		if (success) {
			verifyIcon.setImageResource(R.drawable.ic_account_verify_success);
			verifyTxt.setTextColor(getResources().getColor(R.color.color_289BF0));
			verifyTxt.setText(R.string.verify_status_success);
		} else {
			verifyIcon.setImageResource(R.drawable.ic_account_verify_fail);
			verifyTxt.setTextColor(getResources().getColor(R.color.color_FF5455));
			verifyTxt.setText(R.string.verify_status_fail);
		}
		return view;
	}

	/**
	 * Takes effect only when the view is next created.
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}
}
