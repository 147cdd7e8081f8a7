/*
 * Shows a project's recent net-disk files as a list grouped under date headers, with
 * pull-to-refresh, load-more paging, tap-to-preview and a multi-select edit mode. The fragment
 * asks ProjectRecentPresenter for a page, the presenter asks ProjectRecentModel, and the response
 * comes back through showRecentFiles. That method assigns date headers, merges the page into files
 * and sorts it, then switches between the list and the empty view. The files, header titles and
 * header positions lists are handed to the adapter and changed in place. loadingMore and
 * refreshing, set by onLoad and onRefresh, decide whether a response appends or replaces.
 */
package com.pelvara.app.oa.projects.netdisk;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.MVPBaseFragment;
import com.pelvara.app.oa.networkdisk.client.mvp.view.INDRecentFragmentView;
import com.pelvara.app.oa.networkdisk.model.RecentFileModel;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.app.oa.search.activity.SearchByTypeActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.PinnedHeaderRecyclerView;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.PreviewParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProjectRecentFragment extends MVPBaseFragment implements SwipeRefreshLayout.OnRefreshListener, INDRecentFragmentView, CustomSwipeRefreshView.OnLoadListener {

    /**
     * Bucket labels in index order: today, yesterday, within a week, within a month, older.
     * showRecentFiles picks index 0 to 4 by comparing a file's createdAt against todayStart,
     * yesterdayStart, weekStart and monthStart.
     */
    public static final String[] dateLabels = {"今天", "昨天", "一周内", "一个月内", "一个月前"};
    private ProjectRecentRecyclerAdapter adapter;
    private CustomSwipeRefreshView swipeRefreshView;
    private View emptyView;

    /**
     * Together with refreshing, decides how showRecentFiles treats the next response. loadingMore
     * true appends after the adapter's current data; otherwise refreshing true clears files and
     * headers first. Every non-null response resets the pair to false and true, so a response that
     * arrives without onLoad having run replaces the list.
     */
    private boolean loadingMore = false;
    private boolean refreshing = true;

    /**
     * Parallel lists: headerTitles[k] is shown as a header at list position headerPositions[k].
     * They are cleared and appended in place, never reassigned, because the adapter was given
     * these references.
     */
    private List<Integer> headerPositions = new ArrayList<>();
    private List<String> headerTitles = new ArrayList<>();
    private List<RecentFileModel> files = new ArrayList<>();
    /**
     * Local-time bucket boundaries in epoch milliseconds, computed once in initViews and not
     * recomputed while the view lives.
     */
    private long todayStart = 0;
    private long yesterdayStart = 0;
    private long weekStart = 0;
    private long monthStart = 0;
    private boolean editMode;
    private View shadow;
    private View bottomBar;
    private ImageView bottomCheckbox;
    private TextView bottomMessage;
    private long projectId;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "projectId" key yields 0; the arguments bundle itself must be set, since
        // getArguments() is dereferenced directly.
        projectId = getArguments().getLong("projectId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.project_net_disk_recent_fragment, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        //今天0点0分
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Truncating the current time to midnight gives todayStart; each later add moves back from
        // the previous boundary, not from today.
        todayStart = calendar.getTimeInMillis();

        //昨天0点0分
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        yesterdayStart = calendar.getTimeInMillis();
        //一周内
        calendar.add(Calendar.DATE, -7);
        // Counted 7 days back from yesterdayStart, so weekStart is eight days before todayStart;
        // e.g. if today starts on the 20th, yesterday is the 19th and weekStart the 12th.
        weekStart = calendar.getTimeInMillis();
        //一个月内
        calendar.add(Calendar.DATE, -30);
        // Another 30 days back from weekStart, so monthStart is 38 days before todayStart; in the
        // example above, 30 days before the 12th.
        monthStart = calendar.getTimeInMillis();

        swipeRefreshView = (CustomSwipeRefreshView) view.findViewById(R.id.swipe_layout);
        swipeRefreshView.setOnLoadListener(this);
        swipeRefreshView.setOnRefreshListener(this);

        PinnedHeaderRecyclerView pullRefreshList = (PinnedHeaderRecyclerView) view.findViewById(R.id.pull_refresh_list);
        pullRefreshList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter receives references to files, headerTitles and headerPositions;
        // showRecentFiles changes those lists in place and then calls notifyDataSetChanged.
        adapter = new ProjectRecentRecyclerAdapter(getActivity(), files, headerTitles, headerPositions);
        pullRefreshList.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        pullRefreshList.addOnScrollListener(adapter.getScrollListener());
        pullRefreshList.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.listview_head, pullRefreshList, false));

        // First page: files is emptied first so loadFiles requests offset 0.
        clearFiles();
        loadFiles();

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Rejects positions outside 0 to size-1 of the adapter's data with a toast, e.g.
                // position 5 on a 5-item list.
                if (position < 0 || position > CollectionUtils.sizeOf(adapter.getData()) - 1) {
                    Toast.makeText(getActivity(), "出错了~", Toast.LENGTH_SHORT).show();
                    return;
                }
                RecentFileModel model = adapter.getData().get(position);
                // A file missing id, name or length is not opened; only a toast is shown.
                if (TextUtils.isEmpty(model.fileMetaDataDTO.id) || TextUtils.isEmpty(model.fileMetaDataDTO.name) || TextUtils.isEmpty(model.fileMetaDataDTO.length)) {
                    Toast.makeText(getActivity(), "文件异常", Toast.LENGTH_SHORT).show();
                    return;
                }
                // All loaded files go to the preview. The start index is the indexOf (an equals
                // match) of the tapped item's metadata within that extracted list.
                List<CommonFileModel> fileModels = NetDiskFileUtils.extractFileModels(adapter.getData());
                OpenFiles.previewFile(getActivity(), PreviewParam.create()
                        .addFiles(fileModels)
                        .setStartIndex(fileModels.indexOf(model.fileMetaDataDTO)));
            }
        });
        adapter.setOnCheckChangedListener(new ProjectRecentRecyclerAdapter.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(List<CommonFileModel> selected) {
                // Reflects the reported selection. With nothing selected, the bar reads "全选" in
                // project_green and the checkbox is clear. With 3 selected, it reads "已选中(3)" in
                // color_666666 and the checkbox is set.
                bottomCheckbox.setSelected(!selected.isEmpty());
                bottomMessage.setText(selected.isEmpty() ? "全选" : "已选中(" + selected.size() + ")");
                bottomMessage.setTextColor(getResources().getColor(selected.isEmpty() ? R.color.project_green : R.color.color_666666));
            }
        });

        emptyView = view.findViewById(R.id.empty_view);

        bottomBar = view.findViewById(R.id.bottom_bar);
        bottomCheckbox = (ImageView) view.findViewById(R.id.bottom_checkbox);
        bottomCheckbox.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The bar's text is not touched here; it changes only through onCheckChanged or
                // toggleEditMode.
                adapter.selectAll();
            }
        });
        bottomMessage = (TextView) view.findViewById(R.id.bottom_message);

        view.findViewById(R.id.bottom_button).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Does nothing when no file is selected. Otherwise it offers two actions in an
                // action sheet titled with the first selected file's name.
                final List<CommonFileModel> selected = adapter.getSelectedFiles();
                if (!CollectionUtils.isNullOrEmptyList(selected)) {
                    ArrayList<ActionSheetItem> items = new ArrayList<ActionSheetItem>();
                    items.add(new ActionSheetItem("发送给联系人", new ActionSheetItem.OnSheetItemClickListener() {
                        @Override
                        public void onItemClick(View v, Dialog dialog) {

                            // The forward type and selected files are stored on the shared
                            // MessageAction instance before the single-select contact picker is
                            // launched with the visible chat ids.
                            MessageAction.getInstance().forwardType = 9;
                            MessageAction.getInstance().fileList = selected;
                            ContactBookParam param = ContactBookParam.buildSingleSelectForForword("选择联系人", ChatListManager.getInstance().getVisibleChatIds(), MessageAction.buildISelect());
                            ContactBookActivity.runActivity(getActivity(), param, false);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }));
                    items.add(new ActionSheetItem("保存到网盘", new ActionSheetItem.OnSheetItemClickListener() {
                        @Override
                        public void onItemClick(View v, Dialog dialog) {
                            // Passes a new empty list as the second argument and the current
                            // selection as the third.
                            NetDiskModule.getInstance().selectFolderAndFiles(getActivity(), new ArrayList(), selected);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }));
                    new ActionSheetAlertDialog(getActivity(), items, selected.get(0).name).show();
                }
            }
        });
        shadow = view.findViewById(R.id.shadow);
    }

    /**
     * Requests the next page: the offset is the number of files already held and the page size is
     * 20, e.g. with 40 files loaded the request is offset 40, limit 20. Callers wanting the first
     * page clear files first.
     */
    protected void loadFiles() {
        ((ProjectRecentPresenter) presenter).loadFiles(projectId, files.size(), 20);
    }

    private void clearFiles() {
        files.clear();
    }

    /**
     * Reads projectId straight from the arguments rather than the field, so it does not depend on
     * onCreate having set it.
     */
    protected ProjectRecentPresenter newPresenter() {
        return new ProjectRecentPresenter(getActivity(), getArguments().getLong("projectId"), this);
    }

    /**
     * The host activity must be a BaseActivity or the cast fails. It sets the activity's search
     * flag before launching SearchByTypeActivity with type 5 and an empty string.
     */
    public void openSearch() {
        ((BaseActivity) getActivity()).setBooleanIsSearch(true);
        SearchByTypeActivity.actionByTypeAndId(getActivity(), 5, "");
    }

    @Override
    public void onLoad() {
        // Marks the next response as an append; files is left intact so the offset continues from
        // the current count.
        refreshing = false;
        loadingMore = true;
        loadFiles();
    }

    @Override
    public void onRefresh() {
        PelvaraLog.info("ProjectRecentFragment", "onRefresh");
        // Marks the next response as a replacement and empties files so the request starts at
        // offset 0; headers are cleared only when the response arrives.
        refreshing = true;
        loadingMore = false;
        clearFiles();
        loadFiles();
    }

    @Override
    public void showRecentFiles(List<RecentFileModel> files) {
        // The refresh spinner is stopped first, whatever the response holds, including a null
        // list.
        swipeRefreshView.setRefreshing(false);

        // Turns a batch index into an absolute list position: when appending, it is the adapter's
        // current data size, e.g. 20 items shown plus the 3rd file of the new page gives position
        // 22.
        int startPosition = 0;
        if (loadingMore) {
            startPosition = adapter.getData().size();
        } else if (refreshing) {
            this.files.clear();
            headerTitles.clear();
            headerPositions.clear();
        }

        // A null list changes neither files nor the flags; only the list-or-empty state below is
        // refreshed.
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                // Each title is added once, at the first file of this batch in its bucket; a title
                // already present from an earlier page is not repeated. Positions come from batch
                // order before the sort below, so they fit the sorted list when files arrive
                // newest first.
                long createdAt = StringUtils.toLong(files.get(i).createdAt);
                // Ranges are half-open. A file created exactly at yesterdayStart is "昨天", and one
                // a millisecond earlier is "一周内". Anything before monthStart falls to "一个月前".
                if (createdAt >= todayStart) {
                    if (!headerTitles.contains(dateLabels[0])) {
                        headerTitles.add(dateLabels[0]);
                        headerPositions.add(startPosition + i);
                    }
                } else if (yesterdayStart <= createdAt && createdAt < todayStart) {
                    if (!headerTitles.contains(dateLabels[1])) {
                        headerTitles.add(dateLabels[1]);
                        headerPositions.add(startPosition + i);
                    }
                } else if (weekStart <= createdAt && createdAt < yesterdayStart) {
                    if (!headerTitles.contains(dateLabels[2])) {
                        headerTitles.add(dateLabels[2]);
                        headerPositions.add(startPosition + i);
                    }
                } else if (monthStart <= createdAt && createdAt < weekStart) {
                    if (!headerTitles.contains(dateLabels[3])) {
                        headerTitles.add(dateLabels[3]);
                        headerPositions.add(startPosition + i);
                    }
                } else {
                    if (!headerTitles.contains(dateLabels[4])) {
                        headerTitles.add(dateLabels[4]);
                        headerPositions.add(startPosition + i);
                    }
                }
            }

            // After any non-null response, the default for the next one is a full replacement.
            loadingMore = false;
            refreshing = true;

            this.files.addAll(files);
            // Sorts all held files newest first by createdAt, e.g. 300, 100, 200 becomes 300, 200,
            // 100; equal times keep their order because Collections.sort is stable.
            Collections.sort(this.files, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByCreatedAt((RecentFileModel) lhs, (RecentFileModel) rhs);
                }

                public int compareByCreatedAt(RecentFileModel f1, RecentFileModel f2) {
                    long t1 = StringUtils.toLong(f1.createdAt);
                    long t2 = StringUtils.toLong(f2.createdAt);
                    return t1 > t2 ? -1 : (t1 < t2 ? 1 : 0);
                }
            });

            adapter.notifyDataSetChanged();
        }

        // Decided by the whole list, not this batch: an empty page after earlier pages still shows
        // the list with state 1; only an empty list gives state 2 and the empty view.
        if (!this.files.isEmpty()) {
            swipeRefreshView.setState(1);
            swipeRefreshView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            swipeRefreshView.setState(2);
            swipeRefreshView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * editMode and the adapter's mode are flipped together, so they stay in step only while every
     * toggle goes through here. Entering resets the bar to "全选" with the checkbox clear; leaving
     * hides the bar and its shadow.
     */
    public void toggleEditMode() {
        editMode = !editMode;
        adapter.toggleEditMode();
        if (editMode) {
            bottomBar.setVisibility(View.VISIBLE);
            shadow.setVisibility(View.VISIBLE);
            bottomMessage.setText("全选");
            bottomCheckbox.setSelected(false);
        } else {
            bottomBar.setVisibility(View.GONE);
            shadow.setVisibility(View.GONE);
        }
    }
}
