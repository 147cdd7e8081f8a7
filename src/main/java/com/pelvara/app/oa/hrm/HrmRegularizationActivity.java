/*
 * Shows one HR reminder passed in through the intent, either a contract-expiry reminder or a
 * probation-to-regular reminder, and lets an administrator act on it. navHrmRegularizationActivity
 * packs the RemindItem into an extra; onCreate binds the views, then loadRemindItem reads the
 * extra and fills the header. For remindType 2 it shows the contract panel; for remindType 1 it
 * refetches the item from hrm/remind/{id} and fillRemindInfo renders the probation details. The
 * three probation buttons each open a confirmation dialog that is built once and then reused;
 * confirming calls finishRemind with type 1, 2 or 3, which posts the result and broadcasts a
 * RegularizationEvent. The date-change path depends on datePickerDialog, which exists only after
 * fillRemindInfo has run.
 */
package com.pelvara.app.oa.hrm;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hrm.model.RegularizationEvent;
import com.pelvara.app.oa.hrm.model.RemindItem;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * 人事管理转正提醒页
 */
public class HrmRegularizationActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

	@BindView(R.id.regularization_main)
	RelativeLayout mainView;

	@BindView(R.id.rlUserLayout)
	LinearLayout rlUserLayout;

	@BindView(R.id.name)
	TextView name;

	@BindView(R.id.tvContent)
	TextView tvContent;

	@BindView(R.id.tvData)
	TextView tvData;

	@BindView(R.id.entry_date)
	TextView entryDate;

	@BindView(R.id.regularization_date)
	TextView regularizationDate;

	@BindView(R.id.regularization_alert_layout)
	LinearLayout regularizationLayout;

	@BindView(R.id.regularization_alert_tv)
	TextView regularizationAlertTv;

	@BindView(R.id.regularization_process_layout)
	RelativeLayout regularizationProcessLayout;

	@BindView(R.id.llHRMLayout)
	LinearLayout llHRMLayout;

	@BindView(R.id.tvKnown)
	TextView tvKnown;

	@BindView(R.id.tvProcessed)
	TextView tvProcessed;

	@BindView(R.id.llContractLayout)
	RelativeLayout llContractLayout;

	@BindView(R.id.textview_create_name)
	TextView textview_create_name;

	@BindView(R.id.textview_accepter)
	TextView textViewAcepter;

	@BindView(R.id.textview_more_creater)
	TextView tvMoreCreater;

	@BindView(R.id.textview_more_accepter)
	TextView tvMoreAccepter;

	@BindView(R.id.layout_hide_info)
	RelativeLayout layoutHideInfo;

	@BindView(R.id.layout_more_info)
	LinearLayout layoutMoreInfo;

	@BindView(R.id.llInData)
	LinearLayout llInData;

	@BindView(R.id.llOutData)
	LinearLayout llOutData;

	/**
	 * Set from the intent extra, then replaced by the server copy on the remindType 1 path; every
	 * action reads its id and names.
	 */
	RemindItem remindItem;

	/**
	 * The extra key must match the one loadRemindItem checks, or the screen opens with no item.
	 */
	public static void navHrmRegularizationActivity(Context context, RemindItem remindItem) {
		Intent intent = new Intent(context, HrmRegularizationActivity.class);
		intent.putExtra("_intent_remind_item", remindItem);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hrm_regularization_activity_layout);
		// setContentView comes first so the bound ids exist; loadRemindItem runs after bind
		// because it writes straight into the bound views.
		initToolbar();
		ButterKnife.bind(this);
		setTitle("人事管理");

		loadRemindItem();
	}

	@OnClick(R.id.regularization_alert_btn)
	public void onClickAlert() {
		// The dialog is built once, so its message keeps the remindUserName current at the first
		// click. Confirming shows the "reminded" banner at once and sends finishRemind(1, 0), so
		// the banner appears before the server replies.
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(this).setMessage(String.format("提醒%s填写转正申请", remindItem.remindUserName)).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showRegularizationAlert(String.format(getResources().getString(R.string.regularization_alert), remindItem.remindUserName));
					finishRemind(1, 0);
				}
			}).create();
		}

		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}
	}

	@OnClick(R.id.regularization_change_time)
	public void onClickChangeTime() {
		if (changeTimeDialog == null) {
			changeTimeDialog = new AlertDialog.Builder(this)
					.setMessage(String.format("重新设定%s的转正日期", remindItem.remindUserName))
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// datePickerDialog stays null until fillRemindInfo has run, so
							// confirming before the fetch succeeds does nothing. Resetting
							// dateChanged lets the next onDateSet send one request.
							if (datePickerDialog != null && !datePickerDialog.isShowing()) {
								dateChanged = false;
								datePickerDialog.show();
							}
						}
					}).create();
		}
		if (!changeTimeDialog.isShowing()) {
			changeTimeDialog.show();
		}
	}

	@OnClick(R.id.regularization_auto_change)
	public void onClickAutoChange() {
		if (autoChangeDialog == null) {
			autoChangeDialog = new AlertDialog.Builder(this).setMessage("转正日到期将自动转正").setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showRegularizationAlert(String.format(getResources().getString(R.string.regularization_auto_change_alert), remindItem.receiveUserName));
					finishRemind(3, 0);
				}
			}).create();
		}

		if (!autoChangeDialog.isShowing()) {
			autoChangeDialog.show();
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// The dateChanged flag lets only the first onDateSet after each show send a request.
		// clear() zeroes the time fields, so the millis sent are local midnight of the picked day.
		// monthOfYear is zero-based, matching Calendar.set.
		if (!dateChanged) {
			dateChanged = true;
			showRegularizationAlert(getResources().getString(R.string.regularization_change_time_alert));
			calendar.clear();
			calendar.set(year, monthOfYear, dayOfMonth);
			finishRemind(2, calendar.getTimeInMillis());
		}
	}

	/**
	 * Reused by onDateSet to turn the picked day into epoch millis.
	 */
	Calendar calendar = Calendar.getInstance();
	boolean dateChanged = false;
	DatePickerDialog datePickerDialog;
	AlertDialog alertDialog;
	AlertDialog changeTimeDialog;
	AlertDialog autoChangeDialog;

	@TargetApi(11)
	private void fillRemindInfo() {
		// This local shadows the field and only seeds the picker with today's date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		datePickerDialog = new DatePickerDialog(this, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		// Animates the visibility swaps below and in showRegularizationAlert.
		mainView.setLayoutTransition(new LayoutTransition()); // 增加动画效果

		// The action buttons are shown only when receiveType is 2; a finished-status banner below
		// can hide them again.
		if (2 == remindItem.receiveType) {
			llHRMLayout.setVisibility(View.VISIBLE);
		} else {
			llHRMLayout.setVisibility(View.GONE);
		}

		if (remindItem != null) {
			this.name.setText(String.format("%s试用期到期转正提醒", remindItem.remindUserName));
			this.tvContent.setText(String.format("亲爱的管理员，%s试用期时间即将在%s结束，请及时进行转正评估。", remindItem.remindUserName, DateUtils.formatWithPattern(remindItem.contractEndDate, "MM月dd日")));
			this.entryDate.setText(DateUtils.formatChineseDate(String.valueOf(remindItem.remindUserJoinAt)));
			this.regularizationDate.setText(DateUtils.formatChineseDate(String.valueOf(remindItem.remindUserRegularDate)));

			// Status 2 marks a reminder already handled. type picks the banner that replaces the
			// buttons: 1 reminded, 2 date changed, 3 set to auto-regularize.
			if (2 == remindItem.status) {
				switch (remindItem.type) {
					case 1:  // 已提醒
						showRegularizationAlert(String.format(getResources().getString(R.string.regularization_alert), remindItem.remindUserName));
						break;
					case 2: // 已修改转正日期
						showRegularizationAlert(getResources().getString(R.string.regularization_change_time_alert));
						break;
					case 3: // 已设置自动转正
						// The banner names "你" (you) when the current account finished the
						// reminder, otherwise the finisher's name.
						String who = Account.getInstance().isCurrentUserId(String.valueOf(remindItem.finishUserId)) ? "你" : remindItem.finishUserName;
						showRegularizationAlert(String.format(getResources().getString(R.string.regularization_auto_change_alert), who));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Fills the parts common to both reminder kinds, then branches on remindType.
	 */
	private void loadRemindItem() {

		if (getIntent().hasExtra("_intent_remind_item")) {
			Serializable serializable = getIntent().getSerializableExtra("_intent_remind_item");
			// A missing or non-RemindItem extra leaves remindItem null, so nothing below runs and
			// the screen stays unfilled.
			if (serializable instanceof RemindItem) {
				this.remindItem = (RemindItem) serializable;
			}
		}

		if (remindItem != null) {
			textview_create_name.setText(this.remindItem.receiveUserName);
			tvMoreCreater.setText(this.remindItem.receiveUserName);
			textViewAcepter.setText(remindItem.remindUserName);
			tvMoreAccepter.setText(remindItem.remindUserName);
			tvData.setText(DateUtils.formatSmartTime(String.valueOf(remindItem.updateTime)));

			// Contract reminder: the entry and regularization date rows are hidden. A status of 2
			// swaps the contract panel for a banner.
			if (2 == remindItem.remindType) {
				llContractLayout.setVisibility(View.VISIBLE);
				llInData.setVisibility(View.GONE);
				llOutData.setVisibility(View.GONE);
				this.name.setText(String.format("%s人事合同到期提醒", remindItem.remindUserName));
				this.tvContent.setText(String.format("亲爱的管理员，%s的人事合同即将在%s到期，请及时处理。", remindItem.remindUserName, DateUtils.formatWithPattern(remindItem.contractEndDate, "MM月dd日")));

				if (2 == remindItem.status) {
					String content = String.format(getResources().getString(R.string.regularization_alert_contract), remindItem.remindUserName);
					showContractAlert(content);
				}

			} else if (1 == remindItem.remindType) {

				// The loading dialog is dismissed in onFinish rather than onSuccess.
				showDialog();
				PelvaraRestClient.get(this, String.format("hrm/remind/%s", remindItem.id), null, new WbgResponseCallback<WbgResponse<RemindItem>>() {

					@Override
					public void onFinish() {
						super.onFinish();
						dismissDialog();
					}

					@Override
					public void onSuccess(WbgResponse<RemindItem> response) {
						super.onSuccess(response);
						// The server copy replaces the intent copy. A null response keeps the
						// header from the intent and skips fillRemindInfo, so datePickerDialog
						// stays null.
						remindItem = response.data;
						if (remindItem != null) {
							fillRemindInfo();
						}
					}
				});

			}
		}
	}


	@OnClick(R.id.tvKnown)
	public void onClickKnown() {
		finish();
	}

	/**
	 * Sends the contract as handled; the screen closes only from the success callback.
	 */
	@OnClick(R.id.tvProcessed)
	public void onClickProcessed() {
		processContract();
	}


	@OnClick(R.id.textview_hide_btn)
	public void onClickTextViewHint() {
		layoutHideInfo.setVisibility(View.VISIBLE);
		layoutMoreInfo.setVisibility(View.GONE);
	}

	@OnClick(R.id.textview_more_btn)
	public void onClickTextViewOpen() {
		layoutHideInfo.setVisibility(View.GONE);
		layoutMoreInfo.setVisibility(View.VISIBLE);
	}


	/**
	 * Posts only the reminder id. Unlike finishRemind, success closes the activity after the
	 * broadcast and toast.
	 */
	private void processContract() {
		JSONObject json = new JSONObject();
		JsonHelp.putLong(json, "id", remindItem.id);
		showDialog();
		PelvaraRestClient.post(this, "remind/contractFinish", null, json.toString(), new PelvaraRestClient.SuccessCallBack() {
			@Override
			public void onObject(String tag, JSONObject response) {
				super.onObject(tag, response);
				dismissDialog();
				EventBus.getDefault().post(new RegularizationEvent()); // 发出人事变更通知
				App.showToast("处理完成");
				finish();
			}
		});
	}

	/**
	 * Indexed by the finishRemind type: 1 reminded, 2 date changed, 3 set. Index 0 is an empty
	 * placeholder.
	 */
	private static final String toastMessages[] = new String[]{"", "提醒成功", "变更成功", "设置成功"};

	/**
	 * The banner takes the place of the action buttons, so showing it ends further probation
	 * actions on this screen.
	 */
	private void showRegularizationAlert(String text) {
		llHRMLayout.setVisibility(View.GONE);
		regularizationLayout.setVisibility(View.VISIBLE);
		this.regularizationAlertTv.setText(text);
	}

	private void showContractAlert(String text) {
		llContractLayout.setVisibility(View.GONE);
		regularizationLayout.setVisibility(View.VISIBLE);
		regularizationAlertTv.setText(text);
	}

	/**
	 * Body is {id, type, changeDate}; changeDate is 0 for types 1 and 3 and the picked day's
	 * midnight millis for type 2. The activity stays open afterwards.
	 */
	private void finishRemind(final int type, long time) {
		JSONObject json = new JSONObject();
		JsonHelp.putLong(json, "id", remindItem.id);
		JsonHelp.putInt(json, "type", type);
		JsonHelp.putLong(json, "changeDate", time);
		showDialog();
		PelvaraRestClient.post(this, "hrm/remind/finish", null, json.toString(), new PelvaraRestClient.SuccessCallBack() {
			@Override
			public void onObject(String tag, JSONObject response) {
				super.onObject(tag, response);
				dismissDialog();
				EventBus.getDefault().post(new RegularizationEvent()); // 发出人事变更通知
				App.showToast(toastMessages[type]);
			}
		});
	}
}
