/*
 * Shows recent network-disk files in a pinned-header list, grouped into five age buckets, with
 * pull-to-refresh and load-more paging. Creation reads the launch arguments. initViews computes
 * the bucket boundaries, wires the adapter and asks the presenter for the first page with lastId
 * -1. The presenter answers through showRecentFiles, which sorts each page newest first, fills the
 * section title and start-position lists the adapter reads, and records the last row's id as the
 * cursor for the next onLoad. Selection changes flow from the adapter's check listener into this
 * fragment and on to a NetWorkDiskActivity host.
 */
package com.pelvara.app.oa.networkdisk.client.ui.recent;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.MVPBaseFragment;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.NDRecentPresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.INDRecentFragmentView;
import com.pelvara.app.oa.networkdisk.client.ui.NetWorkDiskActivity;
import com.pelvara.app.oa.networkdisk.model.RecentFileModel;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.app.oa.search.activity.SearchByTypeActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.PinnedHeaderRecyclerView;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.PreviewParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecentFragment extends MVPBaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, INDRecentFragmentView, CustomSwipeRefreshView.OnLoadListener {
    private RecentRecyclerAdapter adapter;
    private CustomSwipeRefreshView swipeRefreshView;

    // 分组标题
    public static final String[] timeGroupLabels = new String[]
            {"今天", "昨天", "一周内", "一个月内", "一个月前"};

    // 按创建时间倒序
    private static final Comparator<RecentFileModel> NEWEST_FIRST = new Comparator<RecentFileModel>() {
        @Override
        public int compare(RecentFileModel lhs, RecentFileModel rhs) {
            Number lt = StringUtils.toLong(lhs.createdAt);
            Number rt = StringUtils.toLong(rhs.createdAt);
            return lt.longValue() > rt.longValue() ? -1 : (lt.longValue() < rt.longValue() ? 1 : 0);
        }
    };

    /**
     * Used as the adapter's view mode and in every loadRecent call; 800 when the argument is
     * missing.
     */
    private int action;
    private String chatGroupId;
    /**
     * Read with Bundle.getInt, so a missing argument gives 0 and the adapter then refuses every
     * new check.
     */
    private int maxChooseSize;
    private View emptyView;

    private int pageSize = 20;
    /**
     * Paging cursor: -1 asks for the first page, otherwise it holds the id of the last row
     * currently shown.
     */
    private int lastId = -1;
    /**
     * These flags tell showRecentFiles whether to append after the current rows (loadingMore) or
     * clear first (refreshing). They go back to false/true after each non-null page.
     */
    private boolean loadingMore = false;
    private boolean refreshing = true;
    /**
     * Start row of each section, parallel to sectionTitles. The adapter holds these two list
     * objects directly, so they are cleared and filled in place, never reassigned.
     */
    private List<Integer> sectionPositions = new ArrayList<>();
    private List<String> sectionTitles = new ArrayList<>();
    private List<RecentFileModel> recentFiles = new ArrayList<>();

    /**
     * Millisecond bucket boundaries. They are recomputed only when initViews runs, so they stay
     * fixed while the view lives, even past midnight.
     */
    private long todayStart = 0;
    private long yesterdayStart = 0;
    private long weekStart = 0;
    private long monthStart = 0;
    /**
     * Becomes null when the argument is absent. In that case the adapter creates its own list on
     * the first check and hands it back through onCheckChanged.
     */
    private List<CommonFileModel> checkedFiles = new ArrayList<>();

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action = getArguments().getInt("action", 800);
        chatGroupId = getArguments().getString("chat_group_single");

        // The list object from the arguments is later given to the adapter through
        // setCheckedFiles, which keeps that same object.
        List<CommonFileModel> files = (List<CommonFileModel>) getArguments().getSerializable("checked_file_list");
        maxChooseSize = getArguments().getInt("max_choose_size");
        checkedFiles = files;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.net_disk_recent_fragment, container, false);
        initViews(contentView);
        return contentView;
    }

    private void initViews(View contentView) {
        // 获取日期
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        todayStart = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        yesterdayStart = calendar.getTimeInMillis();
        // Each boundary restarts from todayStart, so the day offsets are not cumulative.
        calendar.setTimeInMillis(todayStart);
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        weekStart = calendar.getTimeInMillis();
        calendar.setTimeInMillis(todayStart);
        calendar.add(Calendar.DAY_OF_MONTH, -30);
        monthStart = calendar.getTimeInMillis();

        // 初始化view
        swipeRefreshView = (CustomSwipeRefreshView) contentView.findViewById(R.id.swipe_layout);
        swipeRefreshView.setOnLoadListener(this);
        swipeRefreshView.setOnRefreshListener(this);

        PinnedHeaderRecyclerView recyclerView = (PinnedHeaderRecyclerView) contentView.findViewById(R.id.pull_refresh_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        adapter = new RecentRecyclerAdapter(getActivity(), recentFiles, sectionTitles, sectionPositions, action, maxChooseSize);
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        recyclerView.addOnScrollListener(adapter.getScrollListener());
        recyclerView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.listview_head, recyclerView, false));

        // Gives the adapter the launch-time selection before any row is bound.
        adapter.setCheckedFiles(checkedFiles);
        resetLastId();
        ((NDRecentPresenter) presenter).loadRecent(lastId, pageSize, chatGroupId, action);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Valid positions are 0 to data size minus 1. Any other position shows a generic
                // error toast instead of opening anything.
                if (position >= 0 && position <= CollectionUtils.sizeOf(adapter.getData()) - 1) {
                    RecentFileModel model = (RecentFileModel) adapter.getData().get(position);
                    // A file missing its id, name or length is not previewed.
                    if (TextUtils.isEmpty(model.fileMetaDataDTO.id)
                            || TextUtils.isEmpty(model.fileMetaDataDTO.name)
                            || TextUtils.isEmpty(model.fileMetaDataDTO.length)) {
                        Toast.makeText(getActivity(), "文件异常", Toast.LENGTH_SHORT).show();
                    } else {
                        // The preview gets every loaded file and starts at the tapped one. That
                        // index is found by indexOf, so it depends on how the metadata type
                        // defines equality.
                        List<CommonFileModel> list = NetDiskFileUtils.extractFileModels(adapter.getData());
                        OpenFiles.previewFile(getActivity(),
                                PreviewParam.create()
                                        .addFiles(list)
                                        .setStartIndex(list.indexOf(model.fileMetaDataDTO))
                        );
                    }
                } else {
                    Toast.makeText(getActivity(), "出错了~", Toast.LENGTH_SHORT).show();
                }
            }
        });

        adapter.setOnCheckChangedListener(new RecentRecyclerAdapter.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(List<CommonFileModel> list) {
                // A null list keeps the previous selection; either way the current selection is
                // pushed to the host when it is a NetWorkDiskActivity.
                if (list != null) {
                    checkedFiles = list;
                }
                if (getActivity() instanceof NetWorkDiskActivity) {
                    ((NetWorkDiskActivity) getActivity()).setChooseFiles(checkedFiles);
                }
            }
        });
        emptyView = contentView.findViewById(R.id.empty_view);
    }

    private void resetLastId() {
        lastId = -1;
    }

    protected NDRecentPresenter newPresenter() {
        return new NDRecentPresenter(getActivity(), this);
    }

    public void openSearchByType() {
        ((BaseActivity) getActivity()).setBooleanIsSearch(true);
        SearchByTypeActivity.actionByTypeAndId(getActivity(), 5, chatGroupId);
    }

    /**
     * Syncs the selection from outside. When the lists differ, the shared list is refilled in
     * place so the adapter, which holds the same object, sees the change. It does nothing before
     * the view exists or when no selection list was ever set.
     */
    public void updateCheckedFiles(List<CommonFileModel> list) {
        if (checkedFiles == null || adapter == null) {
            return;
        }
        if (!list.equals(checkedFiles)) {
            checkedFiles.clear();
            checkedFiles.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoad() {
        refreshing = false;
        loadingMore = true;
        ((NDRecentPresenter) presenter).loadRecent(lastId, pageSize, chatGroupId, action);
    }

    @Override
    public void onRefresh() {
        PelvaraLog.debug(RecentFragment.class, "onRefresh");
        refreshing = true;
        loadingMore = false;
        // Refresh restarts from cursor -1. The old rows are cleared only when the response
        // arrives.
        resetLastId();
        ((NDRecentPresenter) presenter).loadRecent(lastId, pageSize, chatGroupId, action);
    }

    @Override
    public void showRecentFiles(List<RecentFileModel> list) {
        swipeRefreshView.setRefreshing(false);
        // offset turns a page-local index into an absolute row: after 20 loaded rows, the next
        // page's first row starts at position 20. On a refresh, rows and sections are cleared
        // first.
        int offset = 0;
        if (loadingMore) {
            offset = adapter.getData().size();
        } else {
            if (refreshing) {
                recentFiles.clear();
                sectionTitles.clear();
                sectionPositions.clear();
            }
        }

        if (list != null) {
            // Sorts a copy, so the caller's list keeps its order.
            list = new ArrayList<>(list);
            Collections.sort(list, NEWEST_FIRST);
            // Each bucket records its title and start only at its first row. Later rows of that
            // bucket add nothing, including rows on later pages. Example: a first page with times
            // today, today, yesterday gives titles [label 0, label 1] and positions [0, 2].
            for (int i = 0; i < list.size(); i++) {
                long time = StringUtils.toLong(list.get(i).createdAt);
                if (time >= todayStart) {
                    if (!sectionTitles.contains(timeGroupLabels[0])) {
                        sectionTitles.add(timeGroupLabels[0]);
                        sectionPositions.add(i + offset);
                    }
                } else if (yesterdayStart <= time && time < todayStart) {
                    if (!sectionTitles.contains(timeGroupLabels[1])) {
                        sectionTitles.add(timeGroupLabels[1]);
                        sectionPositions.add(i + offset);
                    }
                } else if (weekStart <= time && time < yesterdayStart) {
                    if (!sectionTitles.contains(timeGroupLabels[2])) {
                        sectionTitles.add(timeGroupLabels[2]);
                        sectionPositions.add(i + offset);
                    }
                } else if (monthStart <= time && time < weekStart) {
                    if (!sectionTitles.contains(timeGroupLabels[3])) {
                        sectionTitles.add(timeGroupLabels[3]);
                        sectionPositions.add(i + offset);
                    }
                } else {
                    if (!sectionTitles.contains(timeGroupLabels[4])) {
                        sectionTitles.add(timeGroupLabels[4]);
                        sectionPositions.add(i + offset);
                    }
                }
            }
            // The flags return to the refresh default only when a page actually arrived.
            loadingMore = false;
            refreshing = true;
            recentFiles.addAll(list);

            // 重新排序
            Collections.sort(recentFiles, NEWEST_FIRST);
            adapter.notifyDataSetChanged();
        }

        if (!recentFiles.isEmpty()) {
            swipeRefreshView.setState(1);
            swipeRefreshView.setVisibility(View.VISIBLE);
            // The cursor for the next onLoad is the id of the last row after sorting, which is the
            // oldest.
            lastId = StringUtils.toInt(String.valueOf(recentFiles.get(recentFiles.size() - 1).id));
            emptyView.setVisibility(View.GONE);
        } else {
            // With no rows, the list is hidden and the empty view is shown.
            swipeRefreshView.setState(2);
            swipeRefreshView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
