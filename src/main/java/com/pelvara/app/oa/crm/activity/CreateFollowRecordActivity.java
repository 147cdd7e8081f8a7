/*
 * Screen for writing a follow-up record on a customer, contract, opportunity or contact, chosen by
 * the commentType extra that the two intent builders set. onCreate reads the extras. initViews
 * then sets the header and bottom bar for that type, and for customers it also requests permission
 * and, through initContactAssociate, adds a contact picker. The send item acts only when
 * hasPermission is true and validateInput passes. getApi fills commentModel and posts it through
 * the matching FollowupApiController call, and every callback ends in onCreateSuccess or
 * onCreateFailure.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.AssociateProcessor;
import com.pelvara.app.oa.associate.model.CrmContactAssociateType;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.crm.controller.FollowupApiController;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.model.FollowUpPermission;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CreateFollowRecordActivity extends BaseCreateActivity {
	/**
	 * Values of the commentType extra; initViews and getApi branch on them.
	 */
	public static final int CUSTOMER_COMMENT = 1;
	public static final int CONTRACT_COMMENT = 2;
	public static final int OPPORTUNITY_COMMENT = 3;
	public static final int CONTACT_COMMENT = 4;

	/**
	 * Intent extra keys shared by the two builders and onCreate.
	 */
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String COMMENT_TYPE = "commentType";
	public static final String CONTACT_NAME = "contactname";

	private CrmContactAssociateType contactAssociate;

	private LinearLayout associationLayout;
	private AssociateProcessor associateProcessor;

	/**
	 * Gates the send action in onOptionsItemSelected. Contract, opportunity and contact records
	 * set it true at once; customer records start false and turn true only when the permission
	 * request returns a non-null result.
	 */
	private boolean hasPermission;
	private long objectId;
	private String objectName;
	private String contactName;
	private int commentType; //评论类型

	private EditText contentEditText;

	/**
	 * Reused across send attempts: getApi overwrites its content and attachments each time, and
	 * onCreateSuccess stores the new id in it.
	 */
	private CrmCommentModel commentModel = new CrmCommentModel();

	public static Intent buildIntent(Context context, long objectId,
									 String objectName, int commentType) {
		Intent intent = new Intent(context,
				CreateFollowRecordActivity.class);
		intent.putExtra(ID, objectId);
		intent.putExtra(NAME, objectName);
		intent.putExtra(COMMENT_TYPE, commentType);
		return intent;
	}

	/**
	 * Like buildIntent, but also passes the contact name, which initViews shows only when
	 * commentType is CONTACT_COMMENT.
	 */
	public static Intent buildContactIntent(Context context, long objectId,
									 String objectName, String contactName, int commentType) {
		Intent intent = new Intent(context,
				CreateFollowRecordActivity.class);
		intent.putExtra(ID, objectId);
		intent.putExtra(NAME, objectName);
		intent.putExtra(CONTACT_NAME, contactName);
		intent.putExtra(COMMENT_TYPE, commentType);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_record);
		setRootBackground(R.color.color_f5f5f5);
		initToolbar();
		enableTouchHideKeyboard();
		Intent intent = getIntent();
		// Missing extras fall back to an id of 0 and the customer type, so an intent without
		// extras is treated as a customer record.
		this.objectId = intent.getLongExtra(ID, 0L);
		this.objectName = intent.getStringExtra(NAME);
		this.contactName = intent.getStringExtra(CONTACT_NAME);
		this.commentType = intent.getIntExtra(COMMENT_TYPE,
				CUSTOMER_COMMENT);
		// Order matters: initViews assigns associationLayout, and initContactAssociate adds the
		// contact picker into it. Swapping the two calls throws a NullPointerException for
		// customer records.
		initViews();
		initContactAssociate();
	}

	// 根据评论类型初始化界面
	private void initViews() {
		setTitle(R.string.fllow_record);
		TextView textView = (TextView) findViewById(R.id.tv_name);
		TextView nameView = (TextView) findViewById(R.id.tv_contact_name);
		View layoutContact = findViewById(R.id.layout_contact_name);
		ImageView imageView = (ImageView) findViewById(R.id.iv_title);
		contentEditText = (EditText) findViewById(R.id.report_content);
		TextView follower = (TextView) findViewById(R.id.tv_comment_for);
		follower.setText(objectName);
		associationLayout = (LinearLayout) findViewById(R.id.layout_association);

		// An unknown commentType, such as 5, matches no branch: hasPermission stays false so
		// sending never proceeds, and the header icon and label are left unset.
		if (this.commentType == CUSTOMER_COMMENT) {
			hasPermission = false;
			imageView.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_customer_small));
			textView.setText("客户");
			this.bottomBar.showFeature(195);
			this.bottomBar.getCrmContactBtn().setOnClickListener(
					new OnSingleClickListener() {
						@Override
						public void onSingleClick(View view) {
							// associateProcessor is built in initContactAssociate only for customer
							// records, after this listener is attached.
							if (associateProcessor != null) {
								associateProcessor.onTypeClick("crm_contact");
							} else {
								showToast("哎呀~， 这里配置有问题...");
							}
							PelvaraAgent.trackTimedEvent("");
						}
					});
			// Only customer records ask the server for follow-up rules; until it answers,
			// hasPermission is false and the send item does nothing.
			loadFollowPermission();
		} else if (this.commentType == OPPORTUNITY_COMMENT) {
			hasPermission = true;
			imageView.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_opportunity_small));
			textView.setText("商机");
			this.bottomBar.showFeature(131);
		} else if (this.commentType == CONTRACT_COMMENT) {
			hasPermission = true;
			imageView.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_contract_small));
			textView.setText("合同");
			this.bottomBar.showFeature(131);
		} else if (this.commentType == CONTACT_COMMENT) {
			// Only this type reveals the contact-name row, filled from the CONTACT_NAME extra,
			// which is null when the intent came from buildIntent.
			layoutContact.setVisibility(View.VISIBLE);
			nameView.setText(this.contactName);
			hasPermission = true;
			imageView.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_customer_small));
			textView.setText("客户");
			this.bottomBar.showFeature(131);
		}
		((ViewGroup) findViewById(R.id.attachment_container))
				.addView(this.createDelegate.getFileAddView());
	}

	//绑定联系人
	private void initContactAssociate() {
		if (this.commentType == CUSTOMER_COMMENT) {
			// Configures the contact picker with this customer's id; what the user picks is read
			// back through contactAssociate.getData() in getApi and validateInput.
			contactAssociate = new CrmContactAssociateType();
			contactAssociate.customerId = this.objectId;
			contactAssociate.selectMode = 1001;
			contactAssociate.type = 8;
			associateProcessor = new AssociateProcessor.Builder(this).addTypes(new String[]{"crm_contact"})
					.addType(contactAssociate).build();
			associationLayout.addView(associateProcessor.getDetailView().getView());
		}
	}

	//加载权限
	private void loadFollowPermission() {
		FollowupApiController.getFollowupPermission(this, new CrmApiCallback() {
			@Override
			public void onSuccess(Object... results) {
				boolean contactRequired = false;
				FollowUpPermission permission = (FollowUpPermission) results[0];
				// A null result leaves hasPermission false, so the user cannot send, and leaves
				// the delegate's required flags unchanged.
				if (permission != null) {
					hasPermission = true;
					// Each rule counts as required only when its value is exactly 1; any other
					// value, such as 0 or 2, makes it optional.
					createDelegate.setFileRequired(permission.isCommentAttach == 1);
					createDelegate.setImageRequired(permission.isCommentPic == 1);
					// Contact is required only when isCommentContact is 1. Any other value falls
					// back to the local contactRequired, which is always false.
					createDelegate.setContactRequired(permission.isCommentContact == 1 ? true : contactRequired);
					bottomBar.notifyRequiredChanged();
				}
			}

			@Override
			public void onFailure(String err) {
				// Only the error is shown here; hasPermission stays false, so sending stays
				// blocked on this screen.
				Toast.makeText(CreateFollowRecordActivity.this,
						err, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected EditText getInputEditText() {
		return contentEditText;
	}

	@Override
	protected RequestBuilder getApi() {
		// The dialog shown here is dismissed by onCreateSuccess or onCreateFailure. The request is
		// posted directly through FollowupApiController, and the method itself returns null.
		showDialog();
		commentModel.setContent(contentEditText.getText().toString());
		// Image paths are joined into one string, while files are passed as models.
		commentModel.setAttachment(StringUtils.joinStrings(createDelegate.getImagePaths()));
		commentModel.setNewAttachments(createDelegate.getFileModels());
		if (this.commentType == CUSTOMER_COMMENT) {

			// contactAssociate is only built for customer records in initContactAssociate, and this
			// branch is only reached for that type.
			List<ContactModel> contacts = ContactModel
					.convertAssociate2(contactAssociate.getData());
			// With at least one linked contact, the comment is created together with those
			// contacts; an empty list falls back to a plain customer comment.
			if (ArrayUtils.isNotEmpty(contacts)) {
				FollowupApiController
						.createCustomerContactsComment(this, commentModel,
								objectId, contacts, new CrmApiCallback() {
							@Override
							public void onSuccess(Object... results) {
								// The first result is cast to Long as the new comment id; the
								// second argument, 5, is the record type carried in OnCreateEvent.
								long commentId = ((Long) results[0]).longValue();
								onCreateSuccess(commentId, 5);
							}

							@Override
							public void onFailure(String err) {
								onCreateFailure(err);
							}
						});
			} else {
				FollowupApiController.createCustomerComment(this, commentModel,
						objectId, new CrmApiCallback() {
							@Override
							public void onSuccess(Object... results) {
								long commentId = ((Long) results[0]).longValue();
								onCreateSuccess(commentId, 5);
							}

							@Override
							public void onFailure(String err) {
								onCreateFailure(err);
							}
						});
			}
		} else if (this.commentType == CONTRACT_COMMENT) {
			// Contract, opportunity and contact records post with record types 7, 6 and 10
			// respectively, through the same success and failure helpers.
			FollowupApiController.createContractComment(this, commentModel,
					objectId, new CrmApiCallback() {
						@Override
						public void onSuccess(Object... results) {
							long commentId = ((Long) results[0]).longValue();
							onCreateSuccess(commentId, 7);
						}

						@Override
						public void onFailure(String err) {
							onCreateFailure(err);
						}
					});
		} else if (this.commentType == OPPORTUNITY_COMMENT) {
			FollowupApiController.createOpportunityComment(this, commentModel,
					objectId, new CrmApiCallback() {
						@Override
						public void onSuccess(Object... results) {
							long commentId = ((Long) results[0]).longValue();
							onCreateSuccess(commentId, 6);
						}

						@Override
						public void onFailure(String err) {
							onCreateFailure(err);
						}
					});
		} else if (this.commentType == CONTACT_COMMENT) {
			FollowupApiController.createContactComment(this, commentModel,
					objectId, new CrmApiCallback() {
						@Override
						public void onSuccess(Object... results) {
							long commentId = ((Long) results[0]).longValue();
							onCreateSuccess(commentId, 10);
						}

						@Override
						public void onFailure(String err) {
							onCreateFailure(err);
						}
					});
		}
		return null;
	}

	/**
	 * OnCreateEvent is posted before finish, so subscribers learn that a record of recordType was
	 * created while this screen closes.
	 */
	private void onCreateSuccess(long commentId, int recordType) {
		setBusy(false);
		dismissDialog();
		this.commentModel.setId(commentId);
		EventBus.getDefault().post(new OnCreateEvent<>(recordType));
		finish();
	}

	/**
	 * Unlike success, this keeps the screen open with the entered content, so the user can send
	 * again.
	 */
	private void onCreateFailure(String message) {
		setBusy(false);
		dismissDialog();
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}


	/**
	 * Checks run in this order and stop at the first failure, each with its own toast: linked
	 * contact, image, file, non-empty content, then length.
	 */
	private boolean validateInput() {
		// contactAssociate is non-null only for customer records, so other types skip the contact
		// rule even if the flag is set.
		if (createDelegate.getContactRequired() && contactAssociate != null) { // 必填项勾选的情况下，需要判断数据
			if (!ArrayUtils.isNotEmpty(contactAssociate.getData())) {
				Toast.makeText(this, "请关联联系人", Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		if (createDelegate.getImageRequired() && createDelegate.getImageModels().isEmpty()) {
			Toast.makeText(this, "请添加图片", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (createDelegate.getFileRequired() && createDelegate.getFileModels().isEmpty()) {
			Toast.makeText(this, "请添加附件", Toast.LENGTH_SHORT).show();
			return false;
		}

		// Content counts as empty only when the trimmed text is blank and there are no images and
		// no files; for example, three spaces plus one image passes.
		if (TextUtils.isEmpty(contentEditText.getText().toString().trim())
				&& createDelegate.getImageModels().isEmpty() && createDelegate.getFileModels().isEmpty()) {
			Toast.makeText(this, "跟进信息不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}

		// The limit uses the untrimmed length, spaces included: 5000 characters pass and 5001
		// fail.
		if (this.contentEditText.getText().toString().length() > 5000) {
			Toast.makeText(this, "跟进记录不能超过5000个字符", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.crm_right_text, menu);
		// The single menu item is relabelled as the send action.
		menu.findItem(R.id.tv_right).setTitle("发送");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// hasPermission is tested first, so no validation toasts appear while a customer's
		// permission is still unknown or was refused.
		if (item.getItemId() == R.id.tv_right && hasPermission && validateInput()) {
			createHelper.startUpload();
		}

		return super.onOptionsItemSelected(item);
	}
}
