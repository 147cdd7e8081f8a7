/*
 * Drives a screen that either creates a new contract payment plan or shows and edits an existing
 * one, with the mode chosen once in onCreate by whether a non-zero plan id extra is present. In
 * create mode the fields are filled locally and the toolbar action validates and starts an upload.
 * getApi then copies the views into plan and calls createPlan. In view mode loadPlan fetches the
 * plan, derives canEdit and canDelete from its operations list, then applyPermissions wires the
 * editors and bindPlan fills the views. After that each single edit (text, date, owner,
 * attachments) saves the whole plan right away through updatePlan or createHelper.startUpload. The
 * shared fields plan, mode, canEdit, canDelete and hasPaidDate tie these callbacks together.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.CreateDelegate;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.event.OnContractPlanChangedEvent;
import com.pelvara.app.oa.crm.model.ContractPlan;
import com.pelvara.app.oa.crm.utils.CrmUtils;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserMeta;
import com.lanritor.contact.UserObj;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Function:	CRM回款计划详情、新建回款计划页面
 */
public class CrmPayPlanActivity extends BaseCreateActivity {

	/**
	 * The three CrmCustomEditText fields are not typed into inline in view mode; clicking them
	 * opens CrmUpdateActivity through clickListener.
	 */
	private CrmCustomEditText stageEdit;
	private CrmCustomSelectItemView customerItem;
	private CrmCustomSelectItemView planDateItem;
	private CrmCustomEditText receivableEdit;
	private CrmCustomSelectItemView responsePersonItem;
	private CrmCustomEditText descriptionEdit;

	/**
	 * In create mode this is a fresh ContractPlan; in view mode it is replaced by the server copy
	 * on every loadPlan, so references held across a reload become stale.
	 */
	private ContractPlan plan;
	/**
	 * Read from the extras but copied into plan only for new plans, in fillPlanFromViews.
	 */
	private long contractId;
	private long planId;
	/**
	 * Starts true and is changed only by loadPlan from the server's operations, so create mode
	 * always runs with edit rights; canDelete starts false.
	 */
	private boolean canEdit = true;
	private boolean canDelete;
	/**
	 * Set by initPickerDate each time the picker opens; the negative and cancel callbacks use it
	 * to choose between restoring the stored date and clearing the field.
	 */
	private boolean hasPaidDate;

	private int mode = 0;	// 0：新建回款计划	1：查看/编辑回款计划

	private MaterialDialog deleteDialog;
	private MaterialDialog exitDialog;

	// 格式化金额用
	private DecimalFormat amountFormat = new DecimalFormat("###,###.##");

	// 点击监听事件
	private OnSingleClickListener clickListener = new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			// The text-field branch is reachable only after applyPermissions attaches this
			// listener, which happens for a loaded plan with edit rights. So the upload in its
			// callback saves an existing plan.
			switch (v.getId()) {
				// 期数、应收款、备注
				case R.id.et_number:
				case R.id.et_should_get:
				case R.id.et_desc: {
					final CrmCustomEditText editText = (CrmCustomEditText) v;
					String content = editText.getContent();
					// 去除应收款中的逗号
					if (editText.getId() == R.id.et_should_get) {
						// For example "1,234.50" is passed on as "1234.50" so the edit screen gets
						// a plain number.
						content = editText.getContent().replaceAll(",", "");
					}
					Intent intent = CrmUpdateActivity.getIntent(CrmPayPlanActivity.this,
							editText.getTitle(),
							editText.maxLength(),
							editText.isRequired(),
							content, editText.getInputType(),
							new CrmUpdateActivity.OnUpdateCallback() {
								@Override
								public void onUpdate(String result) {
									if (editText.getId() == R.id.et_should_get) {
										// The returned text is parsed and reformatted, so "1234.5"
										// shows as "1,234.50".
										receivableEdit.setText(amountFormat.format(
												StringUtils.toDouble(result)));
									} else {
										editText.setText(result);
									}
									// The plan is refreshed from all views before validation, so
									// the save sends every field, not just the edited one.
									fillPlanFromViews();
									if (isInputValid()) {
										createHelper.startUpload();
									}
								}
							});
					startActivity(intent);
					break;
				}
				// 计划日期
				case R.id.et_plan_date: {
					// canEdit is still true in create mode, so the picker opens there too.
					if (canEdit) {
						showDatePicker(planDateItem);
					}
					break;
				}
				// 负责人
				case R.id.et_response_person: {
					ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("负责人",
							new ContactBookParam.ISelect() {
								@Override
								public boolean onSelect(List<Long> selectedUserIds, int selectedDeptCount) {
									// Any count other than one is refused and no owner is set.
									if (selectedUserIds.size() != 1) {
										return false;
									}
									long targetId = selectedUserIds.get(0);
									Contact target = ContactDoc.getInstance().getContact(targetId);
									UserMeta userMeta = new UserMeta();
									userMeta.id = target.getSId();
									userMeta.fullname = target.getFullName();
									// The owner is stored on plan at once. A viewable, editable
									// plan is saved immediately; a new one keeps it until the save
									// action.
									plan.ownerInfo = userMeta;
									responsePersonItem.setContent(plan.ownerInfo.fullname);
									if (canEdit && mode == 1) {
										updatePlan();
									}
									return true;
								}
							});
					ContactBookActivity.runActivity(CrmPayPlanActivity.this, param);
					break;
				}
			}
		}
	};

	/**
	 * A non-zero plan_id puts onCreate into view mode.
	 */
	public static Intent buildIntent(Context context, long planId) {
		Intent intent = new Intent(context, CrmPayPlanActivity.class);
		intent.putExtra("plan_id", planId);
		return intent;
	}

	/**
	 * No plan_id is set, so it reads as 0 and onCreate chooses create mode; stage is shown plus
	 * one.
	 */
	public static Intent buildIntent(Context context, long contractId, String customerName, int stage) {
		Intent intent = new Intent(context, CrmPayPlanActivity.class);
		intent.putExtra("contract_id", contractId);
		intent.putExtra("customer_name", customerName);
		intent.putExtra("create_stage", stage);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crm_pay_plan);
		setRootBackground(R.color.color_f5f5f5);

		initToolbar();
		// Set before any amount is formatted so values always show two decimals, e.g. 1234.5
		// becomes "1,234.50".
		amountFormat.setMinimumFractionDigits(2);

		Intent intent = getIntent();
		contractId = intent.getLongExtra("contract_id", 0);
		planId = intent.getLongExtra("plan_id", 0);
		// 0 is the default for a missing extra and means there is no plan to load.
		if (planId == 0) {
			mode = 0;
		} else {
			mode = 1;
		}

		initViews();
		// Registered before any attachment data is bound, so files added by bindPlan also pass
		// through this listener.
		registerDataChangeListener();

		if (mode == 0) {
			plan = new ContractPlan();
			// 客户名称
			String customerName = intent.getStringExtra("customer_name");
			customerItem.setContent(customerName);
			customerItem.setEditable(false);
			// 期数
			int stage = intent.getIntExtra("create_stage", 0);
			// For example create_stage 2 gives a default stage of "3"; a missing extra gives "1".
			stageEdit.setText(String.valueOf(stage + 1));
			// item是否可编辑
			stageEdit.setEditable(true);
			receivableEdit.setEditable(true);
			descriptionEdit.setEditable(true);
			// 负责人
			UserMeta userMeta = new UserMeta();
			// A new plan defaults its owner to the signed-in user.
			userMeta.id = Account.getInstance().getUserId();
			userMeta.fullname = Account.getInstance().getUserName();
			plan.ownerInfo = userMeta;
			responsePersonItem.setContent(Account.getInstance().getUserName());

			setTitle("添加回款计划");

			planDateItem.setOnClickListener(clickListener);
			responsePersonItem.setOnClickListener(clickListener);
		} else {
			setTitle("回款计划");
			stageEdit.setEditable(false);
			receivableEdit.setEditable(false);
			descriptionEdit.setEditable(false);

			// Asynchronous; until it returns, canEdit keeps its default of true and no field
			// editors are attached.
			loadPlan();

			// Posted so the toolbar has been measured; the watermark starts 22dp below the
			// toolbar's height.
			toolbar.post(new Runnable() {
				@Override
				public void run() {
					SafeWaterMarkUtils.addWatermark(CrmPayPlanActivity.this, toolbar.getHeight() + Utils.dpToPx(22.0F), Utils.dpToPx(22.0F));
				}
			});
		}

	}

	@Override
	protected EditText getInputEditText() {
		// Hands the description field to the base class as its text input.
		return descriptionEdit.getEditText();
	}

	/**
	 * Must run before any code that touches the field views; it also places createDelegate's
	 * attachment view into the layout.
	 */
	private void initViews() {
		//期数
		stageEdit = (CrmCustomEditText) findViewById(R.id.et_number);
		//客户名称
		customerItem = (CrmCustomSelectItemView) findViewById(R.id.item_customer);
		//计划日期
		planDateItem = (CrmCustomSelectItemView) findViewById(R.id.et_plan_date);
		//应收款
		receivableEdit = (CrmCustomEditText) findViewById(R.id.et_should_get);
		//负责人
		responsePersonItem = (CrmCustomSelectItemView) findViewById(R.id.et_response_person);
		//备注
		descriptionEdit = (CrmCustomEditText) findViewById(R.id.et_desc);
		//附件列表
		((ViewGroup) findViewById(R.id.attachment_container)).addView(createDelegate.getFileAddView());
		//附件按钮
		bottomBar.showFeature(131);
	}

	/**
	 * Built once and reused; confirming deletes plan.id, which exists only after loadPlan has set
	 * plan.
	 */
	private void showDeleteDialog() {
		if (deleteDialog == null) {
			deleteDialog = new MaterialDialog.Builder(this)
					.content("确认删除此回款计划?")
					.positiveText(getString(R.string.confirm))
					.negativeText(getString(R.string.cancel))
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							if (deleteDialog.isShowing()) {
								deleteDialog.dismiss();
							}
							deletePlan(plan.id);
						}
					})
					.onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							if (deleteDialog.isShowing()) {
								deleteDialog.dismiss();
							}
						}
					})
					.build();
		}
		if (!deleteDialog.isShowing()) {
			deleteDialog.show();
		}
	}

	// 显示操作权限
	private void applyPermissions() {
		// Forces onCreateOptionsMenu to run again so the delete icon reflects the canDelete just
		// loaded.
		invalidateOptionsMenu();

		// 客户信息联动回款计划中的相关信息，不可编辑
		customerItem.setEditable(false);
		// Editors are attached only here, so text fields stay inert until permissions are known.
		if (canEdit) {
			bottomBar.setVisibility(View.VISIBLE);
			stageEdit.setParamsField("stage");
			stageEdit.setOnClickListener(clickListener);
			receivableEdit.setParamsField("receivable");
			receivableEdit.setOnClickListener(clickListener);
			descriptionEdit.setParamsField("description");
			descriptionEdit.setOnClickListener(clickListener);
			planDateItem.setOnClickListener(clickListener);
			responsePersonItem.setOnClickListener(clickListener);
		} else {
			stageEdit.setEnabled(false);
			receivableEdit.setEnabled(false);
			descriptionEdit.setEnabled(false);
			bottomBar.setVisibility(View.GONE);
			planDateItem.hideArrow();
			responsePersonItem.hideArrow();
		}

		// Attachment editing follows canDelete rather than canEdit.
		createDelegate.getAttachmentContainer().setEditable(canDelete);
	}

	private void bindPlan(ContractPlan plan) {
		stageEdit.setText(String.valueOf(plan.stage));
		// paidDate is stored in milliseconds and passed to DateUtils as a string.
		planDateItem.setContent(DateUtils.formatDate(String.valueOf(plan.paidDate)));
		receivableEdit.setText(amountFormat.format(plan.receivable));
		customerItem.setContent(plan.customerName);
		// If no user is found for the owner id, the field keeps its previous content.
		UserObj owner = UserObj.fromUserId(plan.ownerInfo.id);
		if (owner != null) {
			responsePersonItem.setContent(owner.getFullName());
		}
		// An empty description leaves the field unchanged instead of blanking it.
		if (!TextUtils.isEmpty(plan.description)) {
			descriptionEdit.setText(plan.description);
		}
		// Attachments travel as one comma-joined string; getApi joins them the same way before
		// saving.
		createDelegate.addImagePaths(CrmUtils.splitCommaList(plan.attachments));
		createDelegate.addCheckedFiles(plan.newAttachments);
	}

	public void deletePlan(long planId) {
		showDialog();
		ContractApiController.deleteContractPlan(this, planId, new ContractApiController.ContractApiCallback() {
			@Override
			public void onSuccess(Object result) {
				dismissDialog();
				// Only code 0 counts as success; any other code just closes the progress dialog
				// with no message.
				int code = ((Integer) result).intValue();
				if (code == 0) {
					Toast.makeText(CrmPayPlanActivity.this, "删除回款计划成功", Toast.LENGTH_SHORT).show();
					App.runAfterShortDelay(new Runnable() {
						@Override
						public void run() {
							EventBus.getDefault().post(new OnContractPlanChangedEvent());
							finish();
						}
					});
				}
			}

			@Override
			public void onFail(String desc) {
				dismissDialog();
				Toast.makeText(CrmPayPlanActivity.this, desc, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The checks run in order and stop at the first failure, so at most one toast appears.
	 */
	private boolean isInputValid() {
		return isStageValid()
				&& planDateItem.verify()
				&& isReceivableValid()
				&& responsePersonItem.verify();
	}

	// 应收款整数位不超过12
	private boolean isReceivableValid() {
		if (!receivableEdit.verify() || receivableEdit.getContent() == null) {
			return false;
		} else if (receivableEdit.getContent().split("\\.")[0].replaceAll(",", "").length() > 12) {
			Toast.makeText(this, "应收款整数位不能超过12位", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	// 期数必填且为1～30
	private boolean isStageValid() {
		if (!stageEdit.verify()) {
			return false;
		} else {
			int num = StringUtils.toInt(stageEdit.getContent());
			// Accepts 1 to 30 inclusive, so 0 and 31 both fail.
			if (num <= 0 || num >= 31) {
				Toast.makeText(this, "期数必须在1-30之间", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	// 填充回款计划参数
	private void fillPlanFromViews() {
		plan.stage = StringUtils.toInt(stageEdit.getContent());
		if (mode == 0) {
			plan.contractId = contractId;
		}
		plan.description = descriptionEdit.getContent();
		// Commas are stripped before parsing, so "1,234.50" is stored as 1234.5.
		plan.receivable = StringUtils.toDouble(receivableEdit.getContent().replaceAll(",", ""));
	}

	/**
	 * Returns null because createPlan and updatePlan send their own requests; attachments are
	 * refreshed from createDelegate first.
	 */
	@Override
	protected RequestBuilder getApi() {
		fillPlanFromViews();
		plan.attachments = StringUtils.joinStrings(createDelegate.getImagePaths());
		plan.newAttachments = createDelegate.getPendingModels();
		if (mode == 0) {
			createPlan();
		} else {
			updatePlan();
		}
		return null;
	}


	private void createPlan() {
		showDialog(500L);
		ContractApiController.createContractPlan(this, plan, new ContractApiController.ContractApiCallback() {
			@Override
			public void onSuccess(Object result) {
				setBusy(false);
				dismissDialog();
				int code = ((Integer) result).intValue();
				if (code == 0) {
					Toast.makeText(CrmPayPlanActivity.this, "新增回款计划成功", Toast.LENGTH_SHORT).show();
					EventBus.getDefault().post(new OnContractPlanChangedEvent());
					finish();
				}
			}

			@Override
			public void onFail(String desc) {
				dismissDialog();
				Toast.makeText(CrmPayPlanActivity.this, desc, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 编辑模式下保存回款计划
	private void updatePlan() {
		showDialog(500L);
		ContractApiController.updateContractPlan(this, plan, new ContractApiController.ContractApiCallback() {
			@Override
			public void onSuccess(Object result) {
				setBusy(false);
				dismissDialog();
				// The plan is reloaded after any success response, whatever the code, so the views
				// show the server's state.
				loadPlan();
				int code = ((Integer) result).intValue();
				if (code == 0) {
					Toast.makeText(CrmPayPlanActivity.this, "修改回款计划成功", Toast.LENGTH_SHORT).show();
					EventBus.getDefault().post(new OnContractPlanChangedEvent());

				}
			}

			@Override
			public void onFail(String desc) {
				dismissDialog();
				Toast.makeText(CrmPayPlanActivity.this, desc, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void loadPlan() {
		showDialog();
		ContractApiController.getContractPlanView(this, planId, new ContractApiController.ContractApiCallback() {
			@Override
			public void onSuccess(Object result) {
				dismissDialog();
				// Any result that is not a ContractPlan is treated as missing view rights and
				// closes the screen.
				if (!(result instanceof ContractPlan)) {
					Toast.makeText(CrmPayPlanActivity.this, R.string.crm_no_permission_view_contract_plan, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					plan = (ContractPlan) result;
					// Viewing requires CONTRACT_PLAN_ACCESS; edit and delete rights come from the
					// same list.
					if (plan.operations == null || !plan.operations.contains("CONTRACT_PLAN_ACCESS")) {
						Toast.makeText(CrmPayPlanActivity.this, R.string.crm_no_permission_view_contract_plan, Toast.LENGTH_SHORT).show();
						finish();
					} else {
						canEdit = plan.operations.contains("CONTRACT_PLAN_EDIT");
						canDelete = plan.operations.contains("CONTRACT_PLAN_DELETE");
						// Permissions are applied before binding, so the editors are in place when
						// the values appear.
						applyPermissions();
						bindPlan(plan);
					}
				}
			}

			@Override
			public void onFail(String desc) {
				dismissDialog();
				Toast.makeText(CrmPayPlanActivity.this, desc, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showDatePicker(final CrmCustomSelectItemView item) {
		Utils.hideKeyboard(this);
		TimePickerDialog.Builder mTimeDialog = new TimePickerDialog.Builder(this);
		mTimeDialog.addFlags(7)
				.setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
					@Override
					public void onDateSet(int yy, int MM, int dd, int hh, int mm, int ss, int which) {
						// This only previews the date in the field; plan.paidDate changes only in
						// the positive callback.
						long ms = TimePickerDialog.toMillis(yy, MM, dd, hh, mm, ss);
						item.setContent(DateUtils.formatDate(String.valueOf(ms)));
					}
				})
				.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {

					@Override
					public void onClick(View v, int yy, int MM, int dd, int hh, int mm, int ss, int which) {
						long ms = TimePickerDialog.toMillis(yy, MM, dd, hh, mm, ss);
						// An editable saved plan is validated and saved right away. If validation
						// fails, the field keeps the previewed date while plan keeps the old one.
						if (canEdit && mode == 1) {
							if (isInputValid()) {
								plan.paidDate = ms;
								updatePlan();
							}
						} else {
							// A new plan just keeps the date until the save action sends it.
							plan.paidDate = ms;
						}
					}
				})
				.setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
					@Override
					public void onClick(View v, int yy, int MM, int dd, int hh, int mm, int ss, int which) {
						long ms = TimePickerDialog.toMillis(yy, MM, dd, hh, mm, ss);
						// If the plan had no date, cancelling clears the preview text. If it had
						// one, the field shows the stored date again.
						if (hasPaidDate) {
							item.setContent(DateUtils.formatDate(String.valueOf(plan.paidDate)));
						} else {
							item.setContent("");
						}
					}
				})
				.setCancelCallback(new TimePickerDialog.CancelCallback() {
					@Override
					public void onCancel(DialogInterface dialog, int yy, int MM, int dd, int hh, int mm, int ss, int which) {
						long ms = TimePickerDialog.toMillis(yy, MM, dd, hh, mm, ss);
						if (hasPaidDate) {
							item.setContent(DateUtils.formatDate(String.valueOf(plan.paidDate)));
						} else {
							item.setContent("");
						}
					}
				});
		// initPickerDate sets hasPaidDate and the initial date before the dialog is shown, so the
		// callbacks always see a current value.
		if (item.getId() == R.id.et_plan_date) {
			initPickerDate(item, mTimeDialog, plan.paidDate);
		}
		mTimeDialog.build().show();
	}

	private void initPickerDate(CrmCustomSelectItemView item, TimePickerDialog.Builder mTimeDialog, long time) {
		// 0 means no date yet; both the picker and the field default to the current time.
		if (time == 0) {
			hasPaidDate = false;
			long currentTimeMillis = System.currentTimeMillis();
			mTimeDialog.setCurrentDate(currentTimeMillis);
			item.setContent(DateUtils.formatDate(String.valueOf(currentTimeMillis)));
		} else {
			hasPaidDate = true;
			item.setContent(DateUtils.formatDate(String.valueOf(time)));
			mTimeDialog.setCurrentDate(time);
		}
	}

	//点击返回按钮
	@Override
	public void onBackPressed() {
		// New plans ask before discarding input; existing plans close directly because their edits
		// are already saved.
		if (mode == 0) {
			showExitDialog();
		} else {
			super.onBackPressed();
		}
	}

	private void showExitDialog() {
		if (exitDialog == null) {
			exitDialog = new MaterialDialog.Builder(this)
					.content("是否确定退出编辑?")
					.positiveText(getString(R.string.confirm))
					.negativeText(getString(R.string.cancel))
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							if (exitDialog.isShowing()) {
								exitDialog.dismiss();
							}
							finish();
						}
					})
					.onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							if (exitDialog.isShowing()) {
								exitDialog.dismiss();
							}
						}
					})
					.build();
		}
		if (!exitDialog.isShowing()) {
			exitDialog.show();
		}
	}

	//根据权限显示/隐藏按钮
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.crm_right_text, menu);
		MenuItem item = menu.findItem(R.id.tv_right);
		// Create mode shows a text save action; view mode shows only a delete icon, and only with
		// delete rights.
		if (mode == 0) {
			item.setTitle("保存");
		} else {
			item.setTitle("");
			if (canDelete) {
				item.setIcon(R.drawable.icon_crm_delete);
			} else {
				item.setIcon(null);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.tv_right) {
			// In create mode the upload starts only after validation passes; in view mode the same
			// item opens the delete dialog.
			if (canEdit && mode == 0 && isInputValid()) {
				createHelper.startUpload();
			} else if (mode == 1 && canDelete) {
				showDeleteDialog();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private void registerDataChangeListener() {
		// For an editable saved plan, any file or image change saves immediately; new plans wait
		// for the save action.
		createDelegate.setDataChangeListener(new CreateDelegate.DataChangeListener() {
			@Override
			public void onFilesChange() {
				if (canEdit && mode == 1) {
					createHelper.startUpload();
				}
			}

			@Override
			public void onImagesChange() {
				if (canEdit && mode == 1) {
					createHelper.startUpload();
				}
			}

			@Override
			public void onAtUsers(List<Contact> result) {

			}

			@Override
			public void onVoteChange() {

			}
		});
	}
}
