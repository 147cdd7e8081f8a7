/*
 * Gathers account-screen helpers: checking a new password's length and spaces, counting its
 * character kinds, deciding from a company's status whether the user may enter it, and opening app
 * pages through the app's custom URI scheme.
 */
package com.pelvara.lib.account.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.pelvara.lib.account.R;
import com.pelvara.lib.account.activity.SuccessfulApplicationInfoActivity;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;

import java.util.regex.Pattern;

public class AccountUtils {

	/**
	 * Returns the string resource of the first broken rule, or 0 when none is broken. Length is
	 * checked first, and 8 to 20 characters inclusive pass, so a 7-character password with a space
	 * gets the length hint.
	 */
	public static int validatePassword(String password) {
		if (password.length() < 8 || password.length() > 20) {
			return R.string.hint_gule_5;
		}

		if (password.contains(" ")) {
			return R.string.hint_gule_1;
		}

		return 0;
	}

	/**
	 * Counts which of four kinds appear, giving 0 to 4. For example, Abc12345 has upper case,
	 * lower case and a digit, giving 3.
	 */
	public static int countCharTypes(String password) {
		int typeCount = 0;
		if (hasUpperCase(password)) {
			typeCount++;
		}

		if (hasLowerCase(password)) {
			typeCount++;
		}

		if (hasDigit(password)) {
			typeCount++;
		}

		if (hasSymbol(password)) {
			typeCount++;
		}
		return typeCount;
	}

	/**
	 * A character counts as upper case when lower-casing the string changes it. Digits and symbols
	 * change nothing, so they never count here.
	 */
	private static boolean hasUpperCase(String str) {
		String lowerCase = str.toLowerCase();
		return !str.equals(lowerCase);
	}

	private static boolean hasLowerCase(String str) {
		String upperCase = str.toUpperCase();
		return !str.equals(upperCase);
	}

	private static boolean hasDigit(String str) {
		return str.matches(".*\\d.*");
	}

	private static boolean hasSymbol(String str) {
		return str.matches(".*[" + Pattern.quote("~!@#$%^*()-+_=,.") + "].*");
	}

	/**
	 * Returns true only for status 1, meaning the caller may go on. Status 0 opens the
	 * application-info screen and needs company.organization to be non-null. Status 2 shows the
	 * frozen-account toast, and any other value is only logged.
	 */
	public static boolean handleCompanyStatus(@NonNull Context context, @NonNull Profile.ProfileBean profile, @NonNull Profile.CompanyBean company) {
		if (company.status == 0) {
			Intent intent = new Intent(context, SuccessfulApplicationInfoActivity.class);
			intent.putExtra("loginAccount", profile.loginAccount);
			intent.putExtra("fullName", company.fullname);
			intent.putExtra("jobTitle", company.jobtitle);
			intent.putExtra("organizationName", company.organization.fullname);
			intent.putExtra("organizationId", company.organization.id);
			context.startActivity(intent);
			return false;
		} else if (company.status == 1) {
			return true;
		} else if (company.status == 2) {
			//账号冻结
			Toast.makeText(context, R.string.account_freezed, Toast.LENGTH_SHORT).show();
			return false;
		} else {
			PelvaraLog.error("AccountUtil", "status error");
			return false;
		}
	}

	public static void openMainPage(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("gct://main"));
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			App.showToast("额哦，出了点问题，请重试");
			e.printStackTrace();
		}
	}

	public static void openWebPage(Context context, String title, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// title and url are percent-encoded before going into this query.
		intent.setData(Uri.parse("gct://webactivity?title=" + Uri.encode(title) + "&url=" + Uri.encode(url)));
		// Only a missing handler is caught here, unlike openMainPage, which catches any exception.
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			App.showToast("啊噢，出了点问题，请稍后再试～");
		}
	}

}
