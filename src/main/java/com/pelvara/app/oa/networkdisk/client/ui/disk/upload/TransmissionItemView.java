/*
 * Builds and updates one row of the transmission list for a single upload record. The constructor
 * inflates the row and caches its child views, and every bindData call redraws icon, name,
 * progress, status texts and button states from the record and reinstalls click handlers. The list
 * view creates rows and feeds later versions of the record through updateUploadFiles, which merges
 * them into the held record, redraws, and notifies the status listener. Pause, retry, cancel and
 * delete clicks go to static UploadService calls with the held record.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.upload;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.model.UploadFiles;
import com.pelvara.app.oa.file.utils.SimpleImageLoader;
import com.pelvara.app.oa.networkdisk.utils.FileTools;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

public class TransmissionItemView {

	private Context context;

	private UploadFiles uploadFiles;

	private View itemView;
	/**
	 * Index of the row within its container and the id (uploading_layout or uploaded_layout)
	 * naming that container; the list view sets both and uses the id to pick the container on
	 * removal and reordering.
	 */
	private int position;
	private int layoutId;

	private ItemViewHolder viewHolder;
	private NotifyStatusChange statusListener;
	private AdapterView.OnItemClickListener onItemClickListener;

	public TransmissionItemView(Context context, NotifyStatusChange statusListener, UploadFiles uploadFiles) {
		this.context = context;
		this.uploadFiles = uploadFiles;
		// Inflated without a parent so the list view can add the row to whichever container it
		// chooses.
		this.itemView = LayoutInflater.from(context).inflate(R.layout.transmission_item, null);
		this.statusListener = statusListener;
		this.viewHolder = new ItemViewHolder(itemView);
	}

	public UploadFiles getUploadFiles() {
		return this.uploadFiles;
	}

	/**
	 * Rebinds before returning, so each call redraws the row from the current record.
	 */
	public View getItemView() {
		bindData();
		return this.itemView;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	public void setPositionAndLayout(int position, int layoutId) {
		this.position = position;
		this.layoutId = layoutId;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getLayoutId() {
		return this.layoutId;
	}

	/**
	 * The held record object is kept and merged with the new one through shadowCopy, so click
	 * handlers and the list view's map keep seeing the same instance.
	 */
	public void updateUploadFiles(UploadFiles uploadFiles) {
		this.uploadFiles.shadowCopy(uploadFiles);
		bindData();
		if (statusListener != null) {
			statusListener.statusChange(TransmissionItemView.this);
		}
	}

	private void bindData() {
		final UploadFiles files = uploadFiles;

		// 绑定图标,图片特殊处理
		if (NetDiskFileUtils.isImageFileName(files.fileName)) {
			SimpleImageLoader.create().setPlaceholder(R.drawable.photo)
				.setFailureImage(R.drawable.photo)
				.setResize(App.getDimension(R.dimen.folder_cell_icon_width),App.getDimension(R.dimen.folder_cell_icon_width))
				.setUri(Uri.parse("file://"+files.fileLocalPath))
				.setView(viewHolder.icon).load();
		} else {
			SimpleImageLoader.create().setResourceUri(FileTools.getFileIcon(files.fileName)).setView(viewHolder.icon).load();
		}

		viewHolder.fileName.setText(files.fileName);
		int progress = 0;
		// The zero check avoids dividing by zero; e.g. 512 of 2048 sent gives 512 * 100 / 2048 =
		// 25.
		if (files.fileTotalSize != 0) {
			progress = (int) (files.sendedCount * 100 / files.fileTotalSize);
		}
		viewHolder.progressBar.setProgress(progress);

		// Codes absent from this switch leave both texts as the last bind set them.
		switch (StringUtils.toInt(files.status)) {
			case 0:
				viewHolder.leftText.setText("上传成功");
				viewHolder.rightText.setText("同步中...");
				break;
			case 1:
				viewHolder.leftText.setText("上传错误");
				viewHolder.rightText.setText("");
				break;
			case 2:
				viewHolder.leftText.setText("已暂停");
				viewHolder.rightText.setText("");
				break;
			case 3:
				viewHolder.leftText.setText("已取消");
				viewHolder.rightText.setText("");
				break;
			case 4:
				if (TextUtils.isEmpty(files.speed)) {
					files.speed = "0";
				}
				viewHolder.leftText.setText(String.format("%s/%s"
					, Formatter.formatShortFileSize(context, files.sendedCount)
					, Formatter.formatShortFileSize(context, files.fileTotalSize)));
				// Only exactly 95 percent shows the syncing text; any other value shows the speed.
				if (progress == 95) {
					viewHolder.rightText.setText("同步中...");
				} else {
					viewHolder.rightText.setText(files.getSpeed());
				}
				break;
			case 5:
				viewHolder.leftText.setText("等待中");
				viewHolder.rightText.setText("");
				break;
			case 7:
				viewHolder.progressBar.setVisibility(View.GONE);
				// A missing or non-positive creation time falls back to the current time for
				// display.
				if (files.CreateTime != null && files.CreateTime > 0) {
					viewHolder.leftText.setText(DateUtils.formatDateTime(String.valueOf(files.CreateTime)));
				} else {
					viewHolder.leftText.setText(DateUtils.formatDateTime(String.valueOf(System.currentTimeMillis())));
				}
				viewHolder.rightText.setText(FileTools.formatFileSize(files.fileTotalSize));
				viewHolder.relativeLayout.setVisibility(View.GONE);
				break;
			case 9:
				viewHolder.leftText.setText("上传成功");
				viewHolder.rightText.setText("同步失败!");
				break;
		}

		// Statuses 4 and 5 show the pause icon with delete hidden, 1, 2 and 3 show the start icon
		// with delete visible, and every other status only hides delete, keeping whatever icon was
		// set before.
		if (TextUtils.equals(files.status,String.valueOf(4))
			|| TextUtils.equals(files.status,String.valueOf(5))) {

			viewHolder.pauseButton.setImageResource(R.drawable.icon_netdisk_pause);
			viewHolder.deleteButton.setVisibility(View.GONE);

		} else if (TextUtils.equals(files.status,String.valueOf(2))
			|| TextUtils.equals(files.status,String.valueOf(3))) {

			viewHolder.pauseButton.setImageResource(R.drawable.icon_netdisk_start);
			viewHolder.deleteButton.setVisibility(View.VISIBLE);

		} else if (TextUtils.equals(files.status,String.valueOf(1))) {

			viewHolder.pauseButton.setImageResource(R.drawable.icon_netdisk_start);
			viewHolder.deleteButton.setVisibility(View.VISIBLE);

		} else {
			viewHolder.deleteButton.setVisibility(View.GONE);
		}

		viewHolder.pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The status is read at click time from the held record, which updateUploadFiles
				// keeps current, so the action matches the latest state rather than the state at
				// bind time.
				switch (StringUtils.toInt(files.status)) {
					case 0:
					case 1:
					case 2:
					case 3:
						// 重新上传
						UploadService.retryUpload(context,files);
						break;
					case 5:
						UploadService.cancelUpload(context,files);
						break;
					case 4:
						// 暂停
						UploadService.pauseUpload(context,files);
						break;
					case 7:
						//这个条目已结完成
						break;
					default:
						break;
				}
			}
		});

		viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MaterialDialog.Builder(context)
					.content(context.getResources().getString(R.string.ensure_delete_reply_file))
					.positiveText(context.getResources().getString(R.string.okay_action))
					.negativeText(context.getResources().getString(R.string.cancel_action))
					.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								// The status is checked again on confirm, since the upload may
								// have ended while the dialog was open; statuses 0 and 7 refuse
								// with a toast.
								switch (StringUtils.toInt(files.status)) {
									case 0:
									case 7:
										//这个条目已经上传结束，不能再操作
										Toast.makeText(context, "选中的任务已经上传结束，操作失败", Toast.LENGTH_SHORT).show();
										break;
									default:
										UploadService.deleteUpload(context,files);
										break;
								}
							}
						}).build().show();
				}
			});

			// Only finished rows get a root click; it passes a null parent, position -1 and the
			// record id, which the list's listener uses to find the record.
			if (TextUtils.equals(files.status,String.valueOf(7))) {
				viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onItemClickListener != null) {
							onItemClickListener.onItemClick(null, viewHolder.rootView, -1, files.id);
						}
					}
				});
			}

		}



	/**
	 * Looks up the row's child views once so repeated binds skip the searches.
	 */
	public static class ItemViewHolder {
		public SimpleDraweeView icon;
		public TextView fileName;
		public NumberProgressBar progressBar;
		public ImageButton pauseButton;
		public ImageButton deleteButton;
		public TextView leftText;
		public TextView rightText;

		public View rootView;

		public View relativeLayout;

		public ItemViewHolder(View root) {

			rootView = root;
			icon = (SimpleDraweeView) root.findViewById(R.id.icon);
			fileName = (TextView) root.findViewById(R.id.file_name);
			progressBar = (NumberProgressBar) root.findViewById(R.id.progressBar);
			deleteButton = (ImageButton) root.findViewById(R.id.delete_btn);
			pauseButton = (ImageButton) root.findViewById(R.id.pause_btn);
			leftText = (TextView) root.findViewById(R.id.left_tv);
			rightText = (TextView) root.findViewById(R.id.right_tv);
			relativeLayout = root.findViewById(R.id.relative);
		}
	}
}
