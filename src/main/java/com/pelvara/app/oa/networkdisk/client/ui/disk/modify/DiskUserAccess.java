/*
 * Builds and shows an action-sheet menu for a net-disk folder, a net-disk file or a plain file.
 * Items are chosen from the item's access flags, its directory level, its creator and the group
 * context. Each item comes from an access object whose item field is added to a list. That list
 * feeds an ActionSheetAlertDialog, kept in actionSheet so that dismiss() can close the last sheet
 * shown. The delete and top items receive the shared IAction, so the caller handles their outcome,
 * while fromGroup and groupId pass through to the permission items.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.CopyAccess;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.DeleteAccess;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.DownLoadFileAccess;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.EditAccess;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.IAction;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.MoveAccess;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.PreviewFileAccess;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.ReNameAccess;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.SaveToNetDiskAccess;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.SendContactFileAccess;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.SettingAccess;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.TopAccess;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.ViewAuthorityAccess;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.lanritor.file.model.CommonFileModel;

import java.util.ArrayList;
import java.util.List;

public class DiskUserAccess {

	private Context context;
	private IAction action;
	/**
	 * True when the menu is opened from a group; group mode lifts the level-one limit on the
	 * permission items.
	 */
	private boolean fromGroup;
	private String groupId;

	/**
	 * Replaced on every show call, so dismiss() reaches only the most recently built sheet.
	 */
	private ActionSheetAlertDialog actionSheet;

	public DiskUserAccess(Context context, IAction action, boolean fromGroup, String groupId) {
		this.context = context;
		this.action = action;
		this.fromGroup = fromGroup;
		this.groupId = groupId;
	}

	/**
	 * Leaves fromGroup false and groupId null, so folder permission items follow the level-one
	 * rule, and the group-id checks pass because they only apply when fromGroup is true.
	 */
	public DiskUserAccess(Context context, IAction action) {
		this.context = context;
		this.action = action;
	}

	/**
	 * 展示文件夹的操作菜单
	 *
	 * @param folder
	 */
	public void showFolderActions(FolderModel folder) {
		// A null folder returns silently, with neither a sheet nor a toast.
		if (folder == null) {
			return;
		}

		PelvaraLog.debug("net_disk", folder.toString());
		List<ActionSheetItem> itemList = new ArrayList<>();

		/** 查看权限
		 * fromGroup
		 *  通过群组，不限制层级
		 *  原网盘，限制一级目录才有查看权限
		 */
		if (!folder.hasAccess(Access.SETTING) && (folder.level <= 1 || fromGroup)) {
			// Reached only for folders without SETTING access at level 1 or below, or at any level
			// in group mode. An unknown creator or folder id "0" always gets the view item with no
			// group-id check. Otherwise the current user must not be the creator, and in group
			// mode groupId must be non-empty. Example: with fromGroup false, a level-2 folder gets
			// no view item at all.
			if (folder.creatorIdInfo == null || TextUtils.equals("0", folder.id)){
				itemList.add(new ViewAuthorityAccess(context, folder, fromGroup, groupId).item);
			} else {
				if (!TextUtils.equals(folder.creatorIdInfo.id, Account.getInstance().getUserId())) {
					if (!fromGroup || !TextUtils.isEmpty(groupId)) {
						itemList.add(new ViewAuthorityAccess(context, folder, fromGroup, groupId).item);
					}
				}
			}
		}
		// 设置权限
		if (folder.hasAccess(Access.SETTING) && (folder.level <= 1 || fromGroup)) {
			// SETTING access and the view item exclude each other through hasAccess, so a folder
			// shows at most one of them. In group mode an empty groupId suppresses the item, e.g.
			// fromGroup true with groupId "" adds nothing.
			if (!fromGroup || !TextUtils.isEmpty(groupId)) {
				itemList.add(new SettingAccess(context, folder, fromGroup, groupId).item);
			}
		}

		if (folder.hasAccess(Access.COPY)) {
			itemList.add(new CopyAccess(context, folder).item);
		}

		if (folder.hasAccess(Access.MOVE)) {
			itemList.add(new MoveAccess(context, folder).item);
		}
		// Because && binds tighter than ||, any folder deeper than level 1 can be renamed, while a
		// folder at level 1 or below needs a known creator who is not the current user. Example: a
		// top-level folder created by the current user gets no rename item even with RENAME
		// access.
		if (folder.hasAccess(Access.RENAME) && (folder.level > 1 || folder.level <= 1 && (folder.creatorIdInfo != null && !TextUtils.equals(folder.creatorIdInfo.id,Account.getInstance().getUserId())))) {
			itemList.add(new ReNameAccess(context, folder).item);
		}

		if (folder.hasAccess(Access.DELETE)) {
			itemList.add(new DeleteAccess(context, folder, action).item);
		}


		// 一级目录且类型不为 "2" 时有置顶操作
		if (folder.level <= 1 && !TextUtils.equals( "2", folder.type)) {
			if (folder.topMarked) {
				itemList.add(new TopAccess(context, folder, "取消置顶文件夹", action).item);
			} else {
				itemList.add(new TopAccess(context, folder, "置顶文件夹", action).item);
			}
		}

		actionSheet = new ActionSheetAlertDialog(context, itemList, folder.name);
		// The dialog is built even when empty; an empty list shows a no-permission toast instead
		// of the sheet.
		if (itemList.size() > 0) {
			actionSheet.show();
		} else {
			Toast.makeText(context, "你没有相关操作权限", Toast.LENGTH_SHORT).show();
		}
	}

	public void showFileActions(NetDiskFileModel file) {
		if (file == null) {
			return;
		}

		PelvaraLog.debug("netdisk", file.toString());
		List<ActionSheetItem> itemList = new ArrayList<>();

		// DOWNLOAD access gates both the send and the save-to-local items. Editable files skip the
		// send item but still get the download item.
		if (file.hasAccess(Access.DOWNLOAD)) {
			if (!file.editable) {
				itemList.add(new SendContactFileAccess(context, file).item);
			}
			itemList.add(new DownLoadFileAccess(context, file).item);
		}

		boolean isEdit = file.hasAccess(Access.EDIT);
		boolean isPreview = file.hasAccess(Access.PREVIEW);

		if (isPreview) {
			itemList.add(new PreviewFileAccess(context, file).item);
		}
		if (file.hasAccess(Access.COPY)) {
			itemList.add(new CopyAccess(context, file).item);
		}

		if (file.hasAccess(Access.MOVE)) {
			itemList.add(new MoveAccess(context, file).item);
		}

		if (file.hasAccess(Access.RENAME)) {
			itemList.add(new ReNameAccess(context, file).item);
		}

		if (file.hasAccess(Access.DELETE)) {
			itemList.add(new DeleteAccess(context, file, action).item);
		}
		if (isEdit) {
			itemList.add(new EditAccess(context, file).item);
		}

		// Unlike the folder menu, this sheet is shown even when no access flag added an item, and
		// no toast is given.
		actionSheet = new ActionSheetAlertDialog(context, itemList, file.name);
		actionSheet.show();
	}

	/**
	 * 功能：普通文件的操作栏
	 * @param commonFileModel
	 */
	public void showCommonFileActions(CommonFileModel commonFileModel) {
		if (commonFileModel == null) {
			return;
		}

		List<ActionSheetItem> itemList = new ArrayList<>();
		SaveToNetDiskAccess saveToNetDiskAccess = new SaveToNetDiskAccess(context,commonFileModel);

		// Plain files need no access flags: download and save-to-net-disk are always added, and
		// send is added unless the file is editable, so the sheet has two or three items.
		if (!commonFileModel.editable) {
			itemList.add(new SendContactFileAccess(context, commonFileModel).item);
		}

		itemList.add(new DownLoadFileAccess(context, commonFileModel).item);

		itemList.add(saveToNetDiskAccess.item);


		actionSheet = new ActionSheetAlertDialog(context, itemList, commonFileModel.name);
		actionSheet.show();
	}

	public void dismiss(){
		// Before any show call actionSheet is null, and this does nothing.
		if (actionSheet != null && actionSheet.isShowing()){
			actionSheet.dismiss();
		}
	}

}
