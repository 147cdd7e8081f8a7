/*
 * Shows one project member's details and lets the viewer change the member's role or project
 * status, or remove the member or quit, depending on permissions from a shared
 * ProjectMemberController. runActivity stashes the controller in App and passes the member in the
 * intent; onCreate reads both back, then refreshViews fills the avatar, name, job title, role row,
 * status row and quit/remove rows. Role and status changes go through child activities whose
 * results arrive in onActivityResult, which calls the controller or the REST endpoint and
 * refreshes the affected row. Remove and quit close the screen once the controller's callback
 * runs.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.data.ProjectMemberController;
import com.pelvara.app.oa.projects.event.OnMemberProjectStatusEvent;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;
import com.lanritor.contact.UserObj;
import com.lanritor.contact.ViewUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectMemberDetailActivity extends BaseActivity {
	public static final String USER_ID = "user_id";

	
	@BindView(R.id.mHeadIcon) SimpleDraweeView mHeadIcon;
	@BindView(R.id.mUserName) TextView mUserName;
	@BindView(R.id.mJobTitle) TextView mJobTitle;
	@BindView(R.id.mRightText) TextView mRightText;
	@BindView(R.id.mRightArrow) ImageView mRightArrow;
	@BindView(R.id.mRemoveRow) RelativeLayout mRemoveRow;
	@BindView(R.id.mRemoveBtn) TextView mRemoveBtn;
	@BindView(R.id.quit) RelativeLayout quit;
	@BindView(R.id.quitBtn) TextView quitBtn;
	@BindView(R.id.mStatusRightText)
	TextView mStatusRightText;
	@BindView(R.id.mStatusRightArrow)
	ImageView mStatusRightArrow;
	@BindView(R.id.mStatusRow)
	RelativeLayout mStatusRow;

	private UserMeta member;
	private ProjectMemberController controller;

	
	/**
	 * The controller travels through App's object stash rather than the intent, under the same key
	 * onCreate takes it with, so this method must be the entry point; the member goes in the
	 * intent as a serializable extra.
	 */
	public static void runActivity(Context context, UserMeta member, ProjectMemberController controller) {
		App.stashObject("ProjectMemberController", controller);
		Intent intent = new Intent(context, ProjectMemberDetailActivity.class);
		intent.putExtra(USER_ID, member);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_member_info);
		ButterKnife.bind(this);
		initToolbar();
		setTitle("成员信息");
		member = (UserMeta) getIntent().getSerializableExtra(USER_ID);
		// Without a stashed controller every later view step would fail, so the screen reports the
		// loss and closes; the return stops refreshViews from running.
		controller = (ProjectMemberController) App.takeObject("ProjectMemberController");
		if (controller == null) {
			showToast("信息丢失，请尝试重新打开");
			finish();
			return;
		}
		findViewById(R.id.layout_user_info).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				UserContactDetailActivity.runActivity(ProjectMemberDetailActivity.this, member.id);
			}
		});
		refreshViews();
	}

	/**
	 * Joins the member's departments and job title with two spaces, e.g. departments "Sales" and
	 * title "Manager" give "Sales  Manager"; with no departments only the job title is shown.
	 */
	String buildJobTitle(UserObj user) {
		StringBuilder b = new StringBuilder();
		String depts = Contact.buildContactsString(ContactDoc.getInstance().getDepartsContaining(user.getId()));
		if (depts.length() > 0) b.append(depts);
		if (b.length() > 0) b.append("  ");
		b.append(user.getJobTitle());
		return b.toString();
	}

	public void setUserInfo() {
		if (member != null) {
			ViewUtil.loadMetaAvatar(mHeadIcon, member);
			mUserName.setText(member.fullname);
			UserObj user = UserObj.fromUserId(member.id);
			mJobTitle.setText(buildJobTitle(user));
		}
	}

	/**
	 * The viewer's own entry can show only the quit row, gated by canEditMembers; anyone else's
	 * entry can show only the remove row, gated by canRemoveMembers. Both button labels come from
	 * the controller.
	 */
	public void setQuitOrRemove() {
		if (controller.isCurrentUser(member.id)) {
			mRemoveRow.setVisibility(View.GONE);
			if (controller.canEditMembers()) {
				quit.setVisibility(View.VISIBLE);
				quitBtn.setText(controller.getQuitActionName());
				quit.setOnClickListener(new OnSingleClickListener() {
					@Override
					public void onSingleClick(View v) {
						quitProject();
					}
				});
			}else{
				quit.setVisibility(View.GONE);
			}
		} else {
			quit.setVisibility(View.GONE);
			if (controller.canRemoveMembers()) {
				mRemoveRow.setVisibility(View.VISIBLE);
				mRemoveBtn.setText(controller.getRemoveActionName());
				mRemoveRow.setOnClickListener(new OnSingleClickListener(){
					@Override
					public void onSingleClick(View v) {
						removeMember();
					}
				});
			}else{
				mRemoveRow.setVisibility(View.GONE);
			}
		}
	}

	private void removeMember() {
		showDialog();
		// The screen closes as soon as the controller reports a result.
		controller.removeMemberById(ProjectMemberDetailActivity.this, member.id, new Callback() {
			@Override
			public void onResult(Object data) {
				dismissDialog();
				finish();
			}
		});
	}

	private void quitProject() {
		showDialog();
		// Failures go to createFailCallback; on success the dialog is dismissed and the screen
		// closes.
		controller.quitProject(ProjectMemberDetailActivity.this, member.id, createFailCallback(), new Callback() {
			@Override
			public void onResult(Object data) {
				dismissDialog();
				finish();
			}
		});
	}
	
	public void setUserRule(boolean enableChooseRule, String rightText) {
		// The role row is editable only when enableChooseRule holds and the member is not a leader
		// while leaderIds has fewer than two entries; for a sole leader the arrow is hidden and no
		// click listener is set, which keeps that role fixed on this screen.
		boolean enableChooseRes = enableChooseRule && !(controller.isLeader(StringUtils.toLong(member.id)) && controller.leaderIds.size() < 2);

		mRightArrow.setVisibility(enableChooseRes ? View.VISIBLE : View.INVISIBLE);
		mRightText.setText(rightText);
		if (enableChooseRes) {
			findViewById(R.id.mRoleRow).setOnClickListener(new OnSingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					// Team members pick between member and admin in ProjectMemberRoleActivity,
					// which answers with request code 1; otherwise the role list opens with the
					// first entry of getRoleInfo for this member.
					if (controller.isTeam) {
						ProjectMemberRoleActivity
								.runActivity(ProjectMemberDetailActivity.this, controller.isLeader(StringUtils.toLong(member.id)), controller.isTeam);
					} else {
						ProjectRoleListActivity.startAction(ProjectMemberDetailActivity.this, controller.getRoleInfo(StringUtils.toLong(member.id))[0]);
					}
				}
			});
		}
	}

	void refreshViews() {
		setUserInfo();
		// canQuit is what decides whether the role row can be edited.
		setUserRule(controller.canQuit(), controller.getRoleName(StringUtils.toLong(member.id)));
		refreshStatusRow();
		setQuitOrRemove();
	}

	/**
	 * The status row appears only for non-team projects when Account.isBeiDaZongHeng() is true,
	 * and only a viewer who is a project leader gets the arrow and the picker.
	 */
	private void refreshStatusRow() {
		if (controller.isTeam) {
			mStatusRow.setVisibility(View.GONE);
		} else {
			if (Account.isBeiDaZongHeng()) {
				mStatusRow.setVisibility(View.VISIBLE);
				final ProjectModel.MemberProjectStatus memberStatus = controller.getMemberStatus(member.id);
				mStatusRightText.setText(memberStatus.name);
				if (controller.isLeader(StringUtils.toLong(Account.getInstance().getUserId()))) {
					mStatusRightArrow.setVisibility(View.VISIBLE);
					mStatusRow.setOnClickListener(new OnSingleClickListener() {
						@Override
						public void onSingleClick(View v) {
							// Option ids 1, 2 and 0 are what the picker returns as
							// single_select_id_key; the current status id preselects an entry, and
							// request code 4096 routes the answer to updateMemberStatus.
							ArrayList<MutiSelectModel> options = new ArrayList<>(3);
							options.add(new MutiSelectModel("1", "项目上"));
							options.add(new MutiSelectModel("2", "项目下"));
							options.add(new MutiSelectModel("0", "无"));
							ProjectSingleHelper.SelectData selectData = new ProjectSingleHelper.SelectData("选择项目状态", options, String.valueOf(memberStatus.id));
							ProjectSingleActivity.startAction(ProjectMemberDetailActivity.this, selectData, 4096);
						}
					});
				} else {
					mStatusRightArrow.setVisibility(View.INVISIBLE);
				}
			} else {
				mStatusRow.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 carries the admin flag from ProjectMemberRoleActivity, code 3 carries a role id,
		// and code 4096 carries the chosen status id and its title.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (data != null) {
				updateMemberRule(data.getBooleanExtra("selected_rule", false), "");
			}
		} else if (resultCode == RESULT_OK && requestCode == 3) {
			updateMemberRule(false, data.getStringExtra("single_select_id_key"));
		} else if (resultCode == RESULT_OK && requestCode == 4096) {
			String statusId = data.getStringExtra("single_select_id_key");
			String title = data.getStringExtra("single_select_title_key");
			updateMemberStatus(statusId, title);
		}
	}

	/**
	 * Posts projectId, memberId and status as JSON to project/member/setstatus, tagged with this
	 * activity. The label, the controller's cached status and the OnMemberProjectStatusEvent
	 * broadcast change only on success, while onFinish closes the dialog for both outcomes.
	 */
	private void updateMemberStatus(final String statusId, final String title) {
		showDialog();
		JSONObject params = new JSONObject();

		try {
			params.put("projectId", controller.projectId);
			params.put("memberId", member.id);
			params.put("status", statusId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		PelvaraRestClient.postRequest("project/member/setstatus")
				.setTag(this)
				.setJsonBody(params.toString())
				.enqueue(new WbgResponseCallback<WbgResponse<Void>>() {
					@Override
					public void onFinish() {
						dismissDialog();
					}

					@Override
					public void onError(String code, String message) {
						showToast(message);
					}

					@Override
					public void onSuccess(WbgResponse<Void> response) {
						mStatusRightText.setText(title);

						ProjectModel.MemberProjectStatus status = new ProjectModel.MemberProjectStatus();
						// The picker's id string becomes the numeric status id, e.g. "2" gives 2.
						status.id = StringUtils.toInt(statusId);
						status.name = title;
						controller.putMemberStatus(member.id, status);
						EventBus.getDefault().post(new OnMemberProjectStatusEvent(member.id, status));
					}
				});
	}

	/**
	 * An empty roleId means the result came from the member/admin picker, so the leader flag is
	 * set; any other roleId is applied through updateRole. Both paths re-run setUserRule so the
	 * role text and editability reflect the new role.
	 */
	private void updateMemberRule(boolean isAdmin, String roleId) {
		showDialog();
		if (TextUtils.isEmpty(roleId)) {
			controller.setLeaderRole(ProjectMemberDetailActivity.this, StringUtils.toLong(member.id), isAdmin, createFailCallback(), new Callback() {
				@Override
				public void onResult(Object data) {
					dismissDialog();
					setUserRule(controller.canQuit(), controller.getRoleName(StringUtils.toLong(member.id)));
				}
			});
		} else {
			controller.updateRole(StringUtils.toLong(member.id), roleId, new Callback<Boolean>() {
				@Override
				public void onResult(Boolean result) {
					dismissDialog();
					setUserRule(controller.canQuit(), controller.getRoleName(StringUtils.toLong(member.id)));
				}
			});
		}
	}
}
