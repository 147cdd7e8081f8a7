/*
 * Shows the download half of the transfer list. The fragment binds to DownloadNotificationService,
 * passes the resulting DownloadService to an NDTransmissionListPresenter, and asks that presenter
 * to load entries once its view is created. The presenter reports back through the
 * INDTransmissionListView methods: showTransmissions builds a DownloadListAdapter and a
 * grouped-title decoration over the entries, and later updates feed both. The fragment also
 * observes the adapter's list so it can show the empty view when the list becomes empty. In
 * onDestroy it detaches both observers and unbinds the service.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.download.DownloadNotificationService;
import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.MVPBaseFragment;
import com.pelvara.app.oa.networkdisk.client.mvp.model.NDTransmissionListModel;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.NDTransmissionListPresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.INDTransmissionListView;
import com.pelvara.app.oa.networkdisk.model.DownloadListItemData;
import com.pelvara.app.oa.networkdisk.view.widget.GroupedTitleItemDecoration;
import com.pelvara.app.oa.networkdisk.view.widget.RecyclerViewDataSourceChangeObserver;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.lanritor.file.utils.SDCardUtils;

import java.util.Collection;
import java.util.List;

public class DownloadListFragment extends MVPBaseFragment implements ServiceConnection, INDTransmissionListView, RecyclerViewDataSourceChangeObserver<DownloadListItemData>{


    @BindView(R.id.tv_path)
    TextView mTextView;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.empty_view)
    EmptyView mEmptyView;

    private DownloadListAdapter adapter;
    private GroupedTitleItemDecoration<DownloadListItemData> decoration;

    public DownloadListFragment() {
    }

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }


    /**
     * The empty arguments bundle matters, because onCreate binds the download service only when
     * arguments are present.
     */
    public static DownloadListFragment newInstance() {
        DownloadListFragment fragment = new DownloadListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The service is launched before binding, so it is running as a started service and
            // not only while this fragment is bound to it.
            DownloadNotificationService.launch(getContext());
            getContext().bindService(new Intent(getContext(), DownloadNotificationService.class), this, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * The presenter receives this fragment as its view, so its callbacks arrive in the interface
     * methods below.
     */
    protected NDTransmissionListPresenter buildPresenter() {
        return new NDTransmissionListPresenter(new NDTransmissionListModel(), this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download_list, container, false);
        // Views are bound before loadList, so view callbacks from the presenter find them set.
        ButterKnife.bind(this, view);
        ((NDTransmissionListPresenter) presenter).loadList();
        return view;
    }


    @Override
    public void showTransmissions(List<DownloadListItemData> itemDatas) {
        PelvaraLog.debug(DownloadListFragment.class, "setCopyData");
        // Each call builds a fresh adapter and decoration over the given list.
        adapter = new DownloadListAdapter(getContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // A change duration of zero makes row rebinds, such as progress updates, swap content
        // without a cross-fade.
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        // The decoration gets the initial list through its constructor; the observers are added
        // only after setItems, so that first setItems reaches none of them.
        decoration = new GroupedTitleItemDecoration<DownloadListItemData>(itemDatas);
        decoration.setShowGroupTitle(true);
        mRecyclerView.addItemDecoration(decoration);
        adapter.setItems(itemDatas);
        adapter.addObserver(decoration);
        adapter.addObserver(this);
        // The adapter is wrapped in HeaderAndFooterRecyclerViewAdapter before it is attached.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        // The header text shows the directory that downloads are saved to.
        mTextView.setText(String.format("文件下载至: %s", SDCardUtils.downloadDir));
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        PelvaraLog.debug(DownloadListFragment.class, "onServiceConnected");
        if (service == null) {
            return;
        }
        // The binder must be a DownloadServiceBinder, which is what DownloadNotificationService is
        // expected to return; the unwrapped service goes to the presenter.
        DownloadService downloadService = ((DownloadService.DownloadServiceBinder) service).getService();
        ((NDTransmissionListPresenter) presenter).bindService(downloadService);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        PelvaraLog.debug(DownloadListFragment.class, "onServiceDisconnected");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Caught as a group: removeObserver throws for an observer that is not registered, and
        // unbindService throws when nothing is bound. adapter is null if showTransmissions never ran.
        try {
            if (adapter != null) {
                adapter.removeObserver(this);
                adapter.removeObserver(decoration);
            }
            getContext().unbindService(this);
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
    }

    @Override
    public void updateTransmissions(List<DownloadListItemData> data) {
        // Both are null until showTransmissions has run, so an early update is ignored.
        if (decoration != null) {
            decoration.onCollectionLoaded(data);
        }
        if (adapter != null) {
            adapter.setItems(data);
        }
    }

    @Override
    public void addTransmission(DownloadListItemData data) {
        // Not null-checked, so it needs showTransmissions to have built the adapter first.
        adapter.refreshItem(data);
    }

    @Override
    public void onTransmissionsCleared() {
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmpty() {
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void onCollectionLoaded(Collection<DownloadListItemData> collection) {
        // Shows the empty view when the list is null or empty, and never hides it for a non-empty
        // list.
        if (CollectionUtils.isNullOrEmpty(collection)) {
            onTransmissionsCleared();
        }
    }
}
