/*
 * Drives the projects home screen: a header with starred projects, category shortcuts and an
 * unfinished-task count sits above an expandable list of all projects. The list grows page by page
 * through pull-to-refresh and load-more. loadProjects fires the starred, list and task-count
 * requests side by side and ends the refresh animation only after both the starred and the list
 * callbacks have reported. Certain project and task change events received through EventBus
 * trigger a full reload, and each resume recomputes the unread-notification badge. The event-bus
 * registration made in onCreate is undone in onDestroy.
 */
package com.pelvara.app.oa.projects;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.BadgeMenuAction;
import com.pelvara.app.oa.notification.data.NotificationDataImpl;
import com.pelvara.app.oa.notification.data.NotificationRequest;
import com.pelvara.app.oa.notification.model.NotificationData;
import com.pelvara.app.oa.notification.model.NotificationListData;
import com.pelvara.app.oa.notification.model.NotificationModule;
import com.pelvara.app.oa.projects.adapter.ProjectListAdapter;
import com.pelvara.app.oa.projects.adapter.StarProjectAdapter;
import com.pelvara.app.oa.projects.data.ProjectDataSource;
import com.pelvara.app.oa.projects.data.ProjectListData;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.event.onProjectOrContractEvent;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshLayout;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshListener;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.view.CustomGridView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactDoc;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProjectsActivity extends BaseActivity {
    @BindView(R.id.frame_project)
    View frameProject;
    @BindView(R.id.rlBadgeLayout)
    View rlBadgeLayout;
    @BindView(R.id.ivSearch)
    ImageView ivSearch;

    @BindView(R.id.tv_project)
    TextView tvProject;

    private MaterialRefreshLayout refreshLayout;

    private CustomGridView gridView;
    private StarProjectAdapter starAdapter;
    private LinearLayout starLayout;
    private View line;

    private TextView taskingText;

    /**
     * groupNames and projectGroups are passed to the list adapter in onCreate. loadProjects
     * mutates these same instances in place and then calls notifyDataSetChanged.
     */
    private ArrayList<String> groupNames = new ArrayList<>();
    /**
     * Maps a group name to its projects; the only key put here is the project_all string resource,
     * and that list's length doubles as the offset for the next load-more page.
     */
    private HashMap<String, ArrayList<ProjectModel>> projectGroups = new HashMap<>();

    /**
     * Created at construction so onCreate can attach it to rlBadgeLayout and loadNotifications can
     * update it.
     */
    private BadgeMenuAction badgeMenu = new BadgeMenuAction();

    private ExpandableListView listView;
    private EmptyView emptyView;

    private ProjectListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projects);
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy; between the two, the onEventMainThread handlers
        // receive project and task change events.
        EventBus.getDefault().register(this);
        setupListeners();
        if (badgeMenu != null) {
            badgeMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProjectInvokeHelper.openUnreadNotify(ProjectsActivity.this, "project", "项目通知", false);
                }
            });
            badgeMenu.bindView(rlBadgeLayout);
        }
        findViewById(R.id.fab).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                startActivity(ProjectActivity.getIntent(ProjectsActivity.this));
            }
        });

        findViewById(R.id.tv_contract).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                EventBus.getDefault().post(new onProjectOrContractEvent(1));
            }
        });

        emptyView = (EmptyView) findViewById(R.id.empty_view);
        listView = (ExpandableListView) findViewById(R.id.listview);
        // Clearing both indicators removes the default expand arrows, since groups are expanded in
        // code rather than by the user.
        listView.setGroupIndicator(null);
        listView.setChildIndicator(null);
        // The header is added before setAdapter below, which platform versions that reject headers
        // added after an adapter is set require.
        listView.addHeaderView(createHeaderView());
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            // Returning true consumes group clicks, so users cannot collapse the groups that
            // loadProjects expands.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        listAdapter = new ProjectListAdapter(this, groupNames, projectGroups);
        listView.setAdapter(listAdapter);
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.material_layout);
        // Pulling down reloads from the first page; pulling up for more appends the next page
        // after the projects already loaded.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadProjects(false);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadProjects(true);
            }
        });
        refreshLayout.autoRefresh();
        refreshLayout.setLoadMore(true);
        loadProjects(false);
    }

    private void setupListeners() {
        findViewById(R.id.tv_contract).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                EventBus.getDefault().post(new onProjectOrContractEvent(1));
            }
        });
        // Styles the project tab title as the selected one: bold, dark text, and 18 in
        // scaled-pixel units, the default unit of the one-argument setTextSize.
        tvProject.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        tvProject.setTextColor(getResources().getColor(R.color.color_333333));
        tvProject.setTextSize(18);
        frameProject.setVisibility(View.VISIBLE);
        ivSearch.setVisibility(View.VISIBLE);
        rlBadgeLayout.setVisibility(View.VISIBLE);

        ivSearch.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ProjectInvokeHelper.openProjectSearch(ProjectsActivity.this, 9);
            }
        });
        rlBadgeLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ProjectInvokeHelper.openUnreadNotify(ProjectsActivity.this, "project", "项目通知", false);
            }
        });
    }

    /**
     * Inflates the header shown above the project list and caches the views that loadProjects
     * later fills, shows or hides. It also wires each category shortcut to its screen. Inflating
     * with a null parent means the root's XML layout params are not applied.
     */
    private View createHeaderView() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.project_home_header_layout, null, false);
        gridView = (CustomGridView) headerView.findViewById(R.id.mGridView);
        starLayout =  (LinearLayout) headerView.findViewById(R.id.star_layout);
        line = headerView.findViewById(R.id.line10);
        taskingText = (TextView) headerView.findViewById(R.id.tasking_txt);
        RelativeLayout taskingLayout = (RelativeLayout) headerView.findViewById(R.id.tasking_layout);
        taskingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProjectInvokeHelper.openTaskList(ProjectsActivity.this, 8);
            }
        });
        headerView.findViewById(R.id.layout_all).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ProjectListActivity.allProjects(ProjectsActivity.this);
            }
        });
        headerView.findViewById(R.id.layout_personal).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ProjectListActivity.personalProjects(ProjectsActivity.this);
            }
        });
        headerView.findViewById(R.id.layout_team).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ProjectTeamInfoActivity.runActivity(ProjectsActivity.this);
            }
        });
        headerView.findViewById(R.id.layout_public).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ProjectListActivity.publicProjects(ProjectsActivity.this);
            }
        });
        headerView.findViewById(R.id.layout_archive).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ProjectListActivity.archiveProjects(ProjectsActivity.this);
            }
        });
        // The starred-projects callback in loadProjects fills this adapter.
        starAdapter = new StarProjectAdapter(this);
        gridView.setAdapter(starAdapter);
        return headerView;
    }

    /**
     * Loads one page of the project list. On a full refresh it also loads the starred projects and
     * the unfinished-task count. With loadMore false the list is rebuilt from offset 0; with
     * loadMore true the new page is appended to the existing list.
     */
    private void loadProjects(final boolean loadMore) {
        // [0]: starred projects still loading, [1]: project list still loading
        final boolean[] taskTag = new boolean[2];
        taskTag[0] = !loadMore;
        taskTag[1] = true;

        if (taskTag[0]) {
            ProjectListData.loadStarred(new ProjectDataSource.LoadDataCallback<List<ProjectModel>>() {
                @Override
                public void onLoaded(List<ProjectModel> datas) {
                    // An empty or null result hides the whole starred section: the grid,
                    // star_layout and the divider view.
                    if (CollectionUtils.isNullOrEmptyList(datas)) {
                        gridView.setVisibility(View.GONE);
                        starLayout.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                    } else {
                        starAdapter.setData(datas);
                        gridView.setVisibility(View.VISIBLE);
                        starLayout.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                    }
                    taskTag[0] = false;
                    if (!taskTag[1]) {
                        refreshLayout.finishRefresh();
                    }
                }
                @Override
                public void onFailed(String code, String message) {
                    // A failure leaves the previously shown starred projects in place but still
                    // clears its flag so the refresh can end.
                    App.showToast(message);
                    taskTag[0] = false;
                    if (!taskTag[1]) {
                        refreshLayout.finishRefresh();
                    }
                }
            });
        }

        // Ensures the project_all list exists before its size is read below; on the very first
        // call the map has no such entry and get would return null.
        if (projectGroups.get(getString(R.string.project_all)) == null) {
            projectGroups.put(getString(R.string.project_all), new ArrayList<ProjectModel>());
        }
        // The offset is the number of projects already held: with 40 projects in the list, a
        // load-more passes 40 as stamp, while a full refresh always passes 0.
        final int stamp = loadMore ? projectGroups.get(getString(R.string.project_all)).size() : 0;
        ProjectListData.loadAll(stamp, 20, new ProjectDataSource.LoadDataCallback<List<ProjectModel>>() {
            @Override
            public void onLoaded(List<ProjectModel> datas) {
                if (loadMore) {
                    // Appends in place so rows already shown keep their positions.
                    projectGroups.get(getString(R.string.project_all)).addAll(datas);
                } else {
                    // A full refresh discards all groups and rebuilds one group named by
                    // project_all, copying datas into a new ArrayList that later load-more pages
                    // append to.
                    groupNames.clear();
                    projectGroups.clear();
                    groupNames.add(getString(R.string.project_all));
                    projectGroups.put(getString(R.string.project_all), new ArrayList<>(datas));
                }
                if (listAdapter.getGroupCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listAdapter.notifyDataSetChanged();
                    // Expands every group after each successful load, so all projects show without
                    // tapping a header.
                    for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                        listView.expandGroup(i);
                    }
                }
                taskTag[1] = false;
                if (!taskTag[0]) {
                    // This callback serves both gestures, so it ends both the pull-down and the
                    // load-more animation.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishRefreshLoadMore();
                }
            }
            @Override
            public void onFailed(String code, String message) {
                // On failure the list keeps its contents and only the flags and animation change.
                // Because the offset comes from the list size, the next load-more sends the same
                // stamp again.
                App.showToast(message);
                taskTag[1] = false;
                if (!taskTag[0]) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishRefreshLoadMore();
                }
            }
        });

        // A load-more only fetches the next list page; the task count and starred projects are
        // refreshed only on full reloads.
        if (loadMore) {
            return;
        }

        // Only onSuccess is overridden here; the count in response.data is inserted into the
        // header's task text.
        PelvaraRestClient.getRequest("project/projects/query/undoTask")
                .enqueue(new WbgResponseCallback<WbgResponse<Integer>>() {
                    @Override
                    public void onSuccess(WbgResponse<Integer> response) {
                        taskingText.setText(String.format("我还有%s个任务未完成", String.valueOf(response.data)));
                    }
                });
    }

    /**
     * EventBus finds this handler by its onEventMainThread name and runs it on the main thread, so
     * it may touch views. Types 2 and 4 always reload from the first page. Type 7 reloads only
     * when memberId equals the current user's id hash from ContactDoc. Other types are ignored.
     */
    public void onEventMainThread(OnProjectChangedEvent event) {
        if (event == null) return;
        if (event.type == 2) {
            loadProjects(false);
        } else if (event.type == 4) {
            loadProjects(false);
        } else if (event.type == 7) {
            if (event.memberId == ContactDoc.getUserIdHash()) {
                loadProjects(false);
            }
        }
    }

    /**
     * Only type 4 task changes trigger a full reload; other task events are ignored.
     */
    public void onEventMainThread(OnTaskChangedEvent event) {
        if (event == null) return;
        if (event.type == 4) {
            loadProjects(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the one right after onCreate, so the badge is recomputed
        // each time the screen returns to the foreground.
        loadNotifications();
    }

    /**
     * Requests notifications for the ALL tab and sums the unread counts of the returned items into
     * the badge. A null or empty item list hides the badge.
     */
    private void loadNotifications() {
        NotificationDataImpl notificationData = new NotificationDataImpl();
        notificationData.loadNotifications(100, "0", NotificationModule.NotificationTab.ALL.value(),
                -9, true, new NotificationRequest<NotificationListData>() {
                    @Override
                    public void onSuccess(NotificationListData response) {
                        if (CollectionUtils.isNullOrEmptyList(response.items)) {
                            badgeMenu.hideBadge();
                            return;
                        }
                        // Example: items with unread "3" and "5" give 8, shown as the number 8. A
                        // sum of 150 shows the fixed text 99+, and 0 hides the badge.
                        int unreadSum = 0;
                        for (NotificationData data : response.items){
                            unreadSum += StringUtils.toInt(data.unread);
                        }
                        if (unreadSum == 0) {
                            badgeMenu.hideBadge();
                        } else if (unreadSum > 99) {
                            badgeMenu.setBadgeText("99+");
                            badgeMenu.showBadge();
                        } else {
                            badgeMenu.setBadgeNumber(unreadSum);
                            badgeMenu.showBadge();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops EventBus from holding this activity and delivering change events to it after
        // destruction.
        EventBus.getDefault().unregister(this);
    }

}
