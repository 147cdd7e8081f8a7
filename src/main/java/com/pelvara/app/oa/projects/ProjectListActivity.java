/*
 * Shows one page of projects for the mode chosen at start, with an overlaid message when the list
 * is empty. The static helpers put a mode and an optional team name in the Intent. onCreate reads
 * them, builds the view tree in code, attaches an adapter over the shared projects list and calls
 * loadProjects. loadProjects posts a JSON body to a mode-specific endpoint, refills that list and
 * redraws it through showProjects. A restore from an archived row, or a PROJECT_LIST_CHANGED event
 * received through EventBus, starts a new load.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.adapter.PublicProjectAdapter;
import com.pelvara.app.oa.projects.data.ProjectDataSource;
import com.pelvara.app.oa.projects.data.ProjectDataSourceImpl;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * A list of projects: all, mine (personal), public, archived, or one team's. Rows open the
 * project; archived rows offer a restore to users allowed to restore.
 */
public class ProjectListActivity extends BaseActivity {
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_TEAM = "team";
    /**
     * The mode values are not in list order: archive is 2 and public is 3. readMode turns a "type"
     * string into one of these values with toInt, so such a string must use the same numbers.
     */
    public static final int MODE_ALL = 0;
    public static final int MODE_PERSONAL = 1;
    public static final int MODE_PUBLIC = 3;
    public static final int MODE_ARCHIVE = 2;
    public static final int MODE_TEAM = 4;
    /**
     * Only one request is sent, with offset 0, so this screen asks for the first 100 projects and
     * never requests a later page.
     */
    protected static final int PAGE_SIZE = 100;

    protected int mode;
    protected String team;
    /**
     * Sent as queryStr only when it is non-empty; it starts empty, so the first load is
     * unfiltered.
     */
    protected String queryText = "";
    /**
     * Cleared and refilled in place by loadProjects, then shown through showProjects.
     */
    protected final List<ProjectModel> projects = new ArrayList<>();
    protected PublicProjectAdapter adapter;
    protected RecyclerView recyclerView;
    protected TextView emptyView;

    public static void allProjects(Context context) {
        start(context, MODE_ALL, null);
    }

    public static void personalProjects(Context context) {
        start(context, MODE_PERSONAL, null);
    }

    public static void publicProjects(Context context) {
        start(context, MODE_PUBLIC, null);
    }

    public static void archiveProjects(Context context) {
        start(context, MODE_ARCHIVE, null);
    }

    public static void teamProjects(Context context, String team) {
        start(context, MODE_TEAM, team);
    }

    private static void start(Context context, int mode, String team) {
        Intent intent = new Intent(context, ProjectListActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        // The team is written even when it is null, so modes other than team read it back as null.
        intent.putExtra(EXTRA_TEAM, team);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode and team are read before getListTitle and loadProjects, because both the title
        // and the request depend on them.
        mode = readMode();
        team = getIntent().getStringExtra(EXTRA_TEAM);
        // buildContent assigns recyclerView and emptyView. It must therefore run before the
        // adapter is attached and before loadProjects, whose callbacks call showProjects on those
        // views.
        setContentView(buildContent());
        initToolbar();
        setTitle(getListTitle());
        EventBus.getDefault().register(this);
        // The third argument is 2 for the archive list and 0 otherwise. The callback is what a row
        // uses to send its project to restore.
        adapter = new PublicProjectAdapter(this, projects, mode == MODE_ARCHIVE ? 2 : 0, new Callback<ProjectModel>() {
            @Override
            public void onResult(ProjectModel project) {
                restore(project);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        loadProjects();
    }

    /** The mode comes as an int extra, or as the text of a deep link's "type" parameter. */
    protected int readMode() {
        // start always writes an int extra, so -1 means the activity was opened another way. In
        // that case a missing or empty "type" gives MODE_ALL, and "3" gives MODE_PUBLIC.
        int value = getIntent().getIntExtra(EXTRA_MODE, -1);
        if (value < 0) {
            String type = getIntent().getStringExtra("type");
            value = TextUtils.isEmpty(type) ? MODE_ALL : com.pelvara.lib.sdk.utils.StringUtils.toInt(type);
        }
        return value;
    }

    protected String getListTitle() {
        switch (mode) {
            case MODE_PERSONAL:
                return getString(R.string.project_list_personal);
            case MODE_PUBLIC:
                return getString(R.string.project_list_public);
            case MODE_ARCHIVE:
                return getString(R.string.project_list_archive);
            case MODE_TEAM:
                // A team list is titled with the team name itself, and falls back to the generic
                // team title when no name was given.
                return TextUtils.isEmpty(team) ? getString(R.string.project_team) : team;
            default:
                return getString(R.string.project_all);
        }
    }

    protected String getListUrl() {
        switch (mode) {
            case MODE_PERSONAL:
                return "project/main/mine";
            case MODE_PUBLIC:
                return "project/main/public";
            case MODE_ARCHIVE:
                return "project/main/archive";
            // Team mode has no URL of its own: it uses the all-projects endpoint and is narrowed
            // by teamName in the body.
            default:
                return "project/main/all";
        }
    }

    /** The toolbar (the screen's action bar: title, back and the search box) above the list. */
    private View buildContent() {
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        toolbar.setId(R.id.toolbar);
        page.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout root = new FrameLayout(this);
        // A height of 0 with weight 1 makes this frame take all the height left below the toolbar.
        page.addView(root, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        recyclerView = new RecyclerView(this);
        root.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(this);
        emptyView.setText(getString(R.string.project_list_empty));
        emptyView.setTextColor(Color.parseColor("#999999"));
        emptyView.setGravity(Gravity.CENTER);
        // Hidden until showProjects finds the list empty; it sits over the RecyclerView in the
        // same frame.
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    /** Loads the first page of the list; a search text narrows it to matching projects. */
    protected void loadProjects() {
        JSONObject body = new JSONObject();
        try {
            // These four fields go into every request whatever the mode; only onlyType, teamName
            // and queryStr vary.
            body.put("type", -1);
            body.put("sort", 0);
            body.put("offset", 0);
            body.put("limit", PAGE_SIZE);
            if (mode == MODE_PERSONAL) {
                body.put("onlyType", 0);
            }
            // A team mode with no team name sends no teamName, so it asks the all endpoint with no
            // team filter.
            if (mode == MODE_TEAM && !TextUtils.isEmpty(team)) {
                body.put("teamName", team);
            }
            if (!TextUtils.isEmpty(queryText)) {
                body.put("queryStr", queryText);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showDialog();
        // Tagged with this activity so that onDestroy can cancel the request; otherwise a reply
        // arriving after the screen closed would still update its dialog and views.
        PelvaraRestClient.postRequest(getListUrl())
                .setTag(this)
                .setJsonBody(body.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ProjectModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ProjectModel>> response) {
                        dismissDialog();
                        // The list is cleared before it is refilled, so each reply replaces the
                        // rows rather than adding to them, and null items are skipped so that no
                        // null row is added.
                        projects.clear();
                        if (response.data != null && response.data.items != null) {
                            for (ProjectModel project : response.data.items) {
                                if (project != null) {
                                    projects.add(project);
                                }
                            }
                        }
                        showProjects();
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        // On error the old rows are kept, and showProjects still runs so the empty
                        // message matches them.
                        dismissDialog();
                        App.showToast(errorMessage);
                        showProjects();
                    }
                });
    }

    protected void showProjects() {
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(projects.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Restores an archived project, then reloads the list. */
    private void restore(final ProjectModel project) {
        showDialog();
        // A new data source is made for this one project's id. On success the change is posted on
        // EventBus so that registered screens can refresh, and this list reloads.
        new ProjectDataSourceImpl(project.id).unarchiveProject(project.id, new ProjectDataSource.LoadDataCallback<ProjectModel>() {
            @Override
            public void onLoaded(ProjectModel data) {
                dismissDialog();
                App.showToast(getString(R.string.project_restored));
                EventBus.getDefault().post(OnProjectChangedEvent.projectListChanged());
                loadProjects();
            }

            @Override
            public void onFailed(String errCode, String errMessage) {
                dismissDialog();
                // On failure nothing is reloaded, so the project stays in the list as it was.
                App.showToast(errMessage);
            }
        });
    }

    /**
     * EventBus calls a method with this name on the main thread, so loadProjects and its dialog
     * run there. It gets events only between register in onCreate and unregister in onDestroy.
     */
    public void onEventMainThread(OnProjectChangedEvent event) {
        // Only list-change events trigger a reload, and none does while the activity is finishing.
        if (event != null && event.type == OnProjectChangedEvent.PROJECT_LIST_CHANGED && !isFinishing()) {
            loadProjects();
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is unregistered and pending requests are cancelled before super.onDestroy,
        // so no event or reply starts work on a destroyed screen.
        EventBus.getDefault().unregister(this);
        PelvaraRestClient.cancelRequests(this);
        super.onDestroy();
    }
}
