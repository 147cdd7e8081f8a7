/*
 * Backs a department member grid in which, when isOwer is true, positions 0 and 1 are add and
 * delete-mode cells and members start at position 2; otherwise positions map straight onto
 * userList. setmManager recomputes isOwer and refreshes the grid, and tapping the delete cell
 * toggles editStatus, which shows delete icons on members other than the manager. A delete removes
 * the contact from the shared userList and reports through DeleteUserCallbackListenner:
 * userDeleteInCreateModel when isCreate is set, userDeleteCallback otherwise. Removing the manager
 * first needs confirmation in a dialog.
 */
package com.lanritor.contact;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class DepartmentAdapter extends ArrayAdapter {

	private ArrayList<Contact> userList;
	private DepartmentInfoActivity mContext;
	protected LayoutInflater layoutInflater;

	private DeleteUserCallbackListenner listener;

	private Contact mManager;
	public boolean isOwer;

	public boolean editStatus;

	public void setmManager(Contact manager) {
		mManager = manager;
		// The user owns the department if the account is an admin or the manager's SId equals the
		// current user id; a null manager leaves only the admin test.
		this.isOwer = Account.getInstance().isAdmin() ||
			(mManager!=null&&TextUtils.equals(mManager.getSId(), Account.getInstance().getUserId()));
		notifyDataSetChanged();
	}

	public boolean isCreate = false;

	public void setCreate(boolean isCreate) {
		this.isCreate = isCreate;
	}

	public DeleteUserCallbackListenner getListener() {
		return listener;
	}

	public void setListener(DeleteUserCallbackListenner listener) {
		this.listener = listener;
	}

	public DepartmentAdapter(DepartmentInfoActivity context, ArrayList<Contact> list) {
		// The layout resource passed up is -1 because getView inflates group_user_item itself and
		// never uses it.
		super(context, -1);
		init(context);
		this.userList = list;
	}

	private void init(DepartmentInfoActivity context) {
		this.mContext = context;
		this.layoutInflater = (LayoutInflater) mContext
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<Contact> getUserList() {
		return userList;
	}

	public void setUserList(ArrayList<Contact> userList) {
		this.userList = userList;
	}

	@Override
	public int getCount() {
		// With isOwer true the two control cells are added, so 3 members give 5 cells; a null list
		// gives 0.
		if (userList != null) {
			if (isOwer){
				return userList.size() + 2;
			}else {
				return userList.size();
			}
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not a Contact, so callers must index userList on their own.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Recycled views carry their ViewHolder in the tag, which saves repeating the findViewById
		// lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.group_user_item,
				parent, false);
			holder.photo = (SimpleDraweeView) convertView.findViewById(R.id.user_photo);
			holder.nameView = (TextView) convertView.findViewById(R.id.user_name);
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.image_delete);
			holder.roleView = (TextView) convertView.findViewById(R.id.user_role);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// For an owner, position 2 maps to userList index 0; for others, position 0 is the first
		// member.
		if (!isOwer||position>1) {// 成员条目
			final Contact contact = userList.get(isOwer?position - 2:position);
			holder.photo.setVisibility(View.VISIBLE);
			if (editStatus) {
				// The manager never gets a delete icon; if no manager is set, every member shows
				// one in edit mode.
				if (mManager == null || !mManager.equals(contact)) {
					holder.deleteIcon.setVisibility(View.VISIBLE);
				} else {
					holder.deleteIcon.setVisibility(View.GONE);
				}
			} else {
				holder.deleteIcon.setVisibility(View.GONE);
			}

			if (mManager != null && mManager.equals(contact)) {
				holder.roleView.setText(R.string.department_manager);
				holder.roleView.setVisibility(View.VISIBLE);
			} else {
				holder.roleView.setVisibility(View.GONE);
			}

			if (contact != null && !TextUtils.isEmpty(contact.getAvatar())) {
				holder.photo.setImageURI(Uri.parse(ImageUtil.buildUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL)));
			} else {
				holder.photo.setImageURI(Uri.parse("res:///" + R.drawable.man100));
			}
			holder.photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserContactDetailActivity.runActivity(getContext(),
						contact.getSId());
				}
			});
			if (contact != null) {
				holder.nameView.setVisibility(View.VISIBLE);
				holder.nameView.setText(contact.getFullName());
			}

			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In create mode only the remaining member count is reported, along with
					// whether the manager was removed.
					if (isCreate) {
						if (mManager != null && mManager.equals(contact)) {
							MaterialDialog dialog = new MaterialDialog.Builder(mContext)
								.content("确定并删除部门负责人?")
								.positiveText(mContext.getString(R.string.delete))
								.negativeText(mContext.getString(R.string.cancel))
								.onPositive(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
										userList.remove(contact);
										notifyDataSetChanged();
										if (listener != null) {
											listener.userDeleteInCreateModel(userList.size(), true);
										}
									}
								}).build();
							dialog.show();
						} else {
							userList.remove(contact);
							notifyDataSetChanged();
							if (listener != null) {
								listener.userDeleteInCreateModel(userList.size(), false);
							}
						}
					} else {
						if (mManager != null && mManager.equals(contact)) {
							MaterialDialog dialog = new MaterialDialog.Builder(mContext)
								.content("确认并删除部门负责人?")
								.positiveText(mContext.getString(R.string.delete))
								.negativeText(mContext.getString(R.string.cancel))
								.onPositive(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
										// list refers to the same object as userList, so the
										// listener receives it with contact already removed.
										ArrayList<Contact> list = userList;
										userList.remove(contact);
										notifyDataSetChanged();
										if (listener != null) {
											listener.userDeleteCallback(list, contact, true);
										}
									}
								}).build();
							dialog.show();
						} else {
							// Here removal and callback happen only when a listener is set, and
							// this branch does not call notifyDataSetChanged itself.
							if (listener != null) {
								final ArrayList<Contact> list = userList;
								userList.remove(contact);
								listener.userDeleteCallback(list, contact, false);
							}
						}
					}
				}
			});
		} else {// 管理者的添加/删除按钮
			// On control cells the name uses INVISIBLE rather than GONE, so the cell keeps its
			// layout height.
			holder.deleteIcon.setVisibility(View.GONE);
			holder.roleView.setVisibility(View.GONE);
			holder.nameView.setVisibility(View.INVISIBLE);
			// In delete mode only the delete cell hides; a tap on the add cell leaves delete mode.
			if (editStatus && position == 1){
				holder.photo.setVisibility(View.INVISIBLE);
			}else {
				holder.photo.setVisibility(View.VISIBLE);
			}
			// The add cell opens a multi-user picker tagged with caller data 1000, and passes the
			// current member ids as selectedGrayIds.
			if (position==0){//添加部门成员
				holder.photo.setImageURI(Uri.parse("res:///" + R.drawable.report_add_picture));
				holder.photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (editStatus) {//删除模式点击跳出删除模式
							editStatus = !editStatus;
							notifyDataSetChanged();
						} else {
							ContactBookParam param = ContactBookParam
								.buildMultiUserSelectParam("添加部门成员",mContext);
							param.nCallerData = 1000;
							param.selectedGrayIds = Contact.extractIds(userList);
							ContactBookActivity.runActivity(mContext, param);
						}
					}
				});
			}else if (position==1){//删除部门成员
				holder.photo.setImageURI(Uri.parse("res:///" + R.drawable.report_delete_picture));
				holder.photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each tap flips edit mode and redraws, which shows or hides the delete
						// icons and the delete cell's own image.
						editStatus = !editStatus;
						notifyDataSetChanged();
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * Holds the four child views of one grid cell, so a recycled view can be rebound without new
	 * lookups.
	 */
	class ViewHolder {
		SimpleDraweeView photo;
		TextView nameView;
		TextView roleView;
		ImageView deleteIcon;
	}

	/**
	 * userDeleteCallback receives the list with the contact already removed, plus a flag for the
	 * manager; userDeleteInCreateModel receives only the new size.
	 */
	public interface DeleteUserCallbackListenner {
		void userDeleteCallback(ArrayList<Contact> userList, Contact contact, boolean isManager);

		void userDeleteInCreateModel(int size, boolean isManager);
	}
}
