/*
 * Shows the upload list in a fragment. A background task reads pending and then finished upload
 * records from the local store, and the UI thread hands them to the list view and afterwards binds
 * the upload service. Once connected, the service gets this fragment as its callback, and each
 * changed record it reports is passed on to the list view. Tapping a finished row opens a preview,
 * and on destroy the fragment unbinds and asks the list view to save its records.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import bolts.Continuation;
import bolts.Task;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.db.UploadFileManager;
import com.pelvara.app.oa.file.model.UploadFiles;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.networkdisk.client.base.BaseFragment;
import com.pelvara.app.oa.networkdisk.client.ui.disk.upload.IUploadServiceCallback;
import com.pelvara.app.oa.networkdisk.client.ui.disk.upload.TransmissionListView;
import com.pelvara.app.oa.networkdisk.client.ui.disk.upload.UploadService;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.PreviewParam;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class UploadListFragment extends BaseFragment implements ServiceConnection, IUploadServiceCallback{

	private TransmissionListView listView;

	public static UploadListFragment newInstance() {
		UploadListFragment fragment = new UploadListFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_upload_list, container, false);
		bindViews(v);
		return v;
	}

	private void bindViews(View v) {
		listView = (TransmissionListView) v.findViewById(R.id.listview);
		View emptyView = v.findViewById(R.id.empty_view);

		if (listView != null) {
			listView.setEmptyView(emptyView);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The row's click passes the record id as the id argument, so the record is
					// looked up by id rather than by position.
					UploadFiles uploadFiles = listView.getUploadFilesByFileId(id);
					// 完成
					if (StringUtils.toInt(uploadFiles.status) == 7) {
						OpenFiles.previewFile(getContext(), PreviewParam.create().addFile(toCommonFileModel(uploadFiles)));
					}

				}
			});
		}

		loadUploadFiles();
	}

	/**
	 * Pending records are added before finished ones. The continuation runs on Task.UI_THREAD_EXECUTOR and binds
	 * the service only after the list is filled, so service callbacks reach rows that already
	 * exist.
	 */
	private void loadUploadFiles() {
		Task.callInBackground(new Callable<List<UploadFiles>>() {
			@Override
			public List<UploadFiles> call() throws Exception {
				return queryUploadFiles();
			}

			public List<UploadFiles> queryUploadFiles() {
				List<UploadFiles> uploadFiles = new ArrayList<>();
				uploadFiles.addAll(UploadFileManager.getInstance().listPending());
				uploadFiles.addAll(UploadFileManager.getInstance().listFinished());
				return uploadFiles;
			}
		}).continueWith(new Continuation<List<UploadFiles>, Void>() {
			@Override
			public Void then(Task<List<UploadFiles>> task) throws Exception {
				// If the query gave no result the list is left as it is, yet the service is still
				// bound below.
				if (listView != null && task.getResult() != null) {
					listView.updateDataSource(task.getResult());
				}
				// 开启service并绑定service
				Intent intent = new Intent(getContext(), UploadService.class);
				getContext().bindService(intent, UploadListFragment.this, Context.BIND_AUTO_CREATE);
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}

	/**
	 * Carries over the fields the previewer reads; partId becomes the model id and the size
	 * becomes a decimal string, e.g. 2048 gives "2048".
	 */
	private CommonFileModel toCommonFileModel(UploadFiles uploadFiles) {
		CommonFileModel commonFileModel = new CommonFileModel();
		commonFileModel.name = uploadFiles.fileName;
		commonFileModel.url = uploadFiles.url;
		commonFileModel.id = uploadFiles.partId;
		commonFileModel.length = String.valueOf(uploadFiles.fileTotalSize);
		return commonFileModel;
	}

	/**
	 * The binder is cast to UploadService.UploadBinder and this fragment is registered as the
	 * service's callback, so its updates reach onUploadFileChanged.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		((UploadService.UploadBinder) service).getService().setCallback(UploadListFragment.this);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		App.showToast("请稍后重试~");
	}

	/**
	 * An already listed record is updated in place and its row triggers a section refresh; a
	 * record not yet listed is only appended as a new row.
	 */
	@Override
	public void onUploadFileChanged(UploadFiles uploadFiles) {
		listView.updateDataSource(uploadFiles);
	}

	@Override
	public void onDestroy() {
		// Binding happens only after the background load finishes, so the fragment may be
		// destroyed while still unbound; unbindService then throws, which is logged and ignored.
		try {
			getContext().unbindService(this);
		} catch (Exception e) {
			PelvaraLog.logException(e);
		}

		// Records are written back to the store from the list view's in-memory copies.
		if (listView != null) {
			listView.dumpTransmissionData();
		}
		super.onDestroy();
	}
}
