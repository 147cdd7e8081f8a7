/*
 * Shows upload records as rows in two stacked vertical containers, one for unfinished and one for
 * synced uploads, each starting with a section header row. Records are upserted by id: new ids
 * become TransmissionItemView rows placed by sync state, and known ids are merged into their row,
 * whose status callback comes back to statusChange. statusChange drops deleted records and moves
 * synced rows to the finished container once nothing is uploading or waiting, and refreshSection
 * then updates header counts, container visibility and the empty view. All row state lives in one
 * id-keyed map that dumpTransmissionData writes back to the store.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.upload;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Task;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.db.UploadFileManager;
import com.pelvara.app.oa.file.model.UploadFiles;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class TransmissionListView extends LinearLayout implements NotifyStatusChange {

	/**
	 * Keyed by record id in insertion order; each id maps to the one row showing it.
	 */
	private Map<Long, TransmissionItemView> mDataSource = new LinkedHashMap<>();
	private LayoutInflater mInflater;
	private View mEmptyView;
	private LinearLayout mUploadingLayout;
	private LinearLayout mUploadedLayout;
	private View mUploadingSection;
	private View mUploadedSection;
	private AdapterView.OnItemClickListener onItemClickListener;

	public TransmissionListView(Context context) {
		super(context);
		init();
	}

	public TransmissionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TransmissionListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Precondition: the id must already be listed.
	 */
	public UploadFiles getUploadFilesByFileId(long fileId) {
		return mDataSource.get(fileId).getUploadFiles();
	}

	/**
	 * Headers are refreshed once after the whole batch rather than per record.
	 */
	public void updateDataSource(List<UploadFiles> uploadFilesList) {
		for (UploadFiles uf : uploadFilesList) {
			updateDataSource(uf);
		}
		refreshSection();
	}

	public void updateDataSource(UploadFiles uploadFiles) {

		PelvaraLog.debug(TransmissionListView.class,"update data changed");
		if (mDataSource.containsKey(uploadFiles.id)) {
			updateTransmission(uploadFiles);
		} else {
			addTransmission(uploadFiles);
		}
	}

	/**
	 * While any record is uploading or waiting, a synced row stays where it is and the method
	 * returns before refreshing headers; the reorder runs on a later change of a synced record
	 * once the queue has drained.
	 */
	@Override
	public void statusChange(TransmissionItemView ti) {
		if (ti.getUploadFiles().syncSuccess()) {
			// 如果还有同步中或者等待中的文件，不转换顺序
			if (hasUploadingOrWaitingTransmission()) {
				return;
			}

			transformSuccessTransmission();

		}
		if (ti.getUploadFiles().uploadFileDeleted()){
			deleteTransmission(ti.getUploadFiles());
			// The header count is recomputed after removal, e.g. a header plus two rows gives 3 -
			// 1 = 2.
			updateSection(mUploadingSection, String.format(getResources().getString(R.string.uploading),
					mUploadingLayout.getChildCount() - 1));
		}
		refreshSection();
	}

	/**
	 * Saves every listed record to the store on a background thread, reading the map from that
	 * thread.
	 */
	public void dumpTransmissionData() {
		Task.callInBackground(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				return dumpData();
			}

			public Void dumpData() {
				for (TransmissionItemView transmissionItemView : mDataSource.values()) {
					UploadFileManager.getInstance().save(transmissionItemView.getUploadFiles());
				}
				return null;
			}
		});
	}

	public void setEmptyView(View emptyView) {
		this.mEmptyView = emptyView;
	}

	private void init() {
		mInflater = LayoutInflater.from(getContext());
		setOrientation(VERTICAL);
		LayoutTransition transition = new LayoutTransition();
		setLayoutTransition(transition);
		// The uploading container is added first, so it sits above the finished one.
		initUploadingLayout();
		initUploadedLayout();
	}

	private void initUploadingLayout() {
		mUploadingLayout = new LinearLayout(getContext());
		mUploadingLayout.setOrientation(VERTICAL);
		this.addView(mUploadingLayout);

		mUploadingSection = mInflater.inflate(R.layout.upload_section_row, null);
		mUploadingLayout.addView(mUploadingSection);
	}

	private void initUploadedLayout() {
		mUploadedLayout = new LinearLayout(getContext());
		mUploadedLayout.setOrientation(VERTICAL);
		mUploadedSection = mInflater.inflate(R.layout.upload_section_row, null);
		mUploadedLayout.addView(mUploadedSection);
		this.addView(mUploadedLayout);
	}

	/**
	 * Synced records go to the finished container with the item click listener; others go to the
	 * uploading container, and one whose uploadedSuccess() holds is passed to
	 * UploadService.retryUpload. The stored position is the row's index, which counts the header
	 * at index 0.
	 */
	private void addTransmission(UploadFiles uploadFiles) {

		TransmissionItemView itemView = new TransmissionItemView(getContext(), this, uploadFiles);
		if (uploadFiles.syncSuccess()) {
			// 已完成
			itemView.setOnItemClickListener(onItemClickListener);
			mUploadedLayout.addView(itemView.getItemView());
			itemView.setPositionAndLayout(mUploadedLayout.indexOfChild(itemView.getItemView()), R.id.uploaded_layout);
		} else {
			mUploadingLayout.addView(itemView.getItemView());
			itemView.setPositionAndLayout(mUploadingLayout.indexOfChild(itemView.getItemView()), R.id.uploading_layout);
			if (itemView.getUploadFiles().uploadedSuccess()) {
				UploadService.retryUpload(getContext(), uploadFiles);
			}
		}

		mDataSource.put(uploadFiles.id, itemView);
	}

	private void deleteTransmission(UploadFiles uploadFiles){
		TransmissionItemView transmissionItemView = mDataSource.get(uploadFiles.id);
		// The stored layout id picks the container to remove from; the map entry is dropped either
		// way.
		if(R.id.uploaded_layout == transmissionItemView.getLayoutId()){
			try{
				mUploadedLayout.removeView(transmissionItemView.getItemView());
			}catch (Exception e){
				App.showToast("啊哦，删除出错了～");
				PelvaraLog.error(TransmissionListView.class,"ERROR delete uploaded layout",e);
			}
		} else if(R.id.uploading_layout == transmissionItemView.getLayoutId()){
			try{
				mUploadingLayout.removeView(transmissionItemView.getItemView());
			}catch (Exception e){
				App.showToast("啊哦，删除出错了～");
				PelvaraLog.error(TransmissionListView.class,"ERROR delete uploading layout",e);
			}
		}
		mDataSource.remove(uploadFiles.id);
	}

	private void updateTransmission(UploadFiles uploadFiles) {
		TransmissionItemView transmissionItemView = mDataSource.get(uploadFiles.id);
		transmissionItemView.updateUploadFiles(uploadFiles);
	}

	private void updateSection(View sectionView, String title) {
		TextView sectionDesc = (TextView) sectionView.findViewById(R.id.row_title);
		if (sectionDesc == null) {
			return;
		}
		sectionDesc.setText(title);
	}

	private void refreshSection() {
		// A container holding only its header (one child) or nothing counts as empty.
		boolean uploadingNoChange = (mUploadingLayout.getChildCount() == 1 || mUploadingLayout.getChildCount() == 0);
		boolean uploadedNoChange = (mUploadedLayout.getChildCount() == 1 || mUploadedLayout.getChildCount() == 0);
		// The low four bits stand for the uploading container and the high four for the finished
		// one; each empty container clears its own bits, so 0 means both are empty. E.g. nothing
		// pending but two finished: 0xff & 0xf0 = 0xf0, so the empty view is removed.
		int statusChange = 0xff;

		if (uploadingNoChange) {
			// 空布局
			mUploadingSection.setVisibility(GONE);
			statusChange &= 0xf0;
		} else {
			mUploadingSection.setVisibility(VISIBLE);
			updateSection(mUploadingSection, String.format(getResources().getString(R.string.uploading),
					mUploadingLayout.getChildCount() - 1));
		}

		if (uploadedNoChange) {
			mUploadedLayout.setVisibility(GONE);
			statusChange &= 0x0f;
		} else {
			mUploadedLayout.setVisibility(VISIBLE);
			updateSection(mUploadedSection, String.format(getResources().getString(R.string.complete_upload),
					mUploadedLayout.getChildCount() - 1));
		}

		if (mEmptyView != null) {
			if (statusChange == 0) {
				mEmptyView.setVisibility(View.VISIBLE);
				// A view may have only one parent, so the empty view is detached from wherever it
				// sits before being put at index 0 above both containers.
				if (mEmptyView.getParent() != null) {
					((ViewGroup) mEmptyView.getParent()).removeView(mEmptyView);
				}
				addView(mEmptyView, 0);
			} else {
				removeViewInLayout(mEmptyView);
			}
		}
	}

	private boolean hasUploadingOrWaitingTransmission() {
		for (TransmissionItemView itemView : mDataSource.values()) {
			if (itemView.getUploadFiles().uploading() || itemView.getUploadFiles().waiting()) {
				return true;
			}
		}
		return false;
	}

	private void transformSuccessTransmission() {
		mUploadingLayout.setLayoutTransition(new LayoutTransition());
		mUploadedLayout.setLayoutTransition(new LayoutTransition());

		Iterator<Map.Entry<Long, TransmissionItemView>> it = mDataSource.entrySet().iterator();
		TransmissionItemView transmissionItemView;
		List<TransmissionItemView> list = new ArrayList<>();
		// Removal goes through the iterator so the map can change during the loop; rows left in
		// the uploading container get their index refreshed.
		while (it.hasNext()) {
			transmissionItemView = it.next().getValue();
			if (transmissionItemView.getUploadFiles().syncSuccess() && transmissionItemView.getLayoutId() == R.id.uploading_layout) {
				mUploadingLayout.removeView(transmissionItemView.getItemView());
				it.remove();
				list.add(transmissionItemView);
			} else if (transmissionItemView.getLayoutId() == R.id.uploading_layout) {
				transmissionItemView.setPosition(mUploadingLayout.indexOfChild(transmissionItemView.getItemView()));
			}
		}

		// Moved records get new rows from addTransmission, landing at the end of the finished
		// container and of the map's order; the old row objects are dropped.
		for (TransmissionItemView ti : list) {
			addTransmission(ti.getUploadFiles());
		}

		refreshSection();
	}
}
