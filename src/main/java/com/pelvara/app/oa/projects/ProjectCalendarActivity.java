/*
 * Shows a project's schedule either as a Gantt chart at one of three scales or as a calendar, and
 * the user switches between them through a dropdown on the toolbar title. onCreate takes the
 * params object stashed in App and gives the same argument bundle to both fragments, but adds only
 * the Gantt fragment. It then builds the dropdown and asks the server whether the project may be
 * forwarded. The dropdown's first entry is selected only after that reply arrives, whether it
 * succeeds or fails. viewType, hasForwardPermission and the requested orientation decide which
 * toolbar icons appear, and the share action requests a link and passes it to the forward screen.
 */
package com.pelvara.app.oa.projects;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.activity.WXForwardActivity;
import com.pelvara.app.oa.projects.fragment.GanttFragment;
import com.pelvara.app.oa.projects.fragment.ProjectCalendarFragment;
import com.pelvara.app.oa.projects.model.ProjectCalendarParams;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目日历（甘特图）
 */

public class ProjectCalendarActivity extends BaseActivity {

    /**
     * Bound by ButterKnife in onCreate; it is both the visible title and the anchor the
     * CategorySelector is built on.
     */
    @BindView(R.id.custom_title)
    TextView tvTitle;

    private FragmentManager fragmentManager;
    /**
     * Created in initFragments but added to the container only the first time the calendar type
     * (4) is chosen.
     */
    private ProjectCalendarFragment calendarFragment;
    private GanttFragment ganttFragment;
    /**
     * Built in initTitleSelector; the permission callbacks call select on it, so it must exist
     * before loadForwardPermission runs.
     */
    private CategorySelector categorySelector;
    /**
     * Taken from the App stash in initFragments; supplies the title, the project id and both
     * fragments' arguments.
     */
    private ProjectCalendarParams params;

    /**
     * Copied from params in loadForwardPermission and sent as the projectId of the share request.
     */
    private long projectId;
    private String title;
    /**
     * Stays 0 until the first dropdown choice, then holds 1–3 for the Gantt scales or 4 for the
     * calendar. At 0 neither branch of onCreateOptionsMenu runs, so the inflated items keep their
     * default visibility.
     */
    private int viewType;

    /**
     * False until the permission reply succeeds; it decides whether the share item shows in the
     * Gantt types.
     */
    private boolean hasForwardPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_calendar);
        ButterKnife.bind(this);
        // Order matters: initFragments sets params and the fragments, which the selector listener
        // and loadForwardPermission both use, and loadForwardPermission needs categorySelector.
        initFragments();
        initTitleSelector();
        loadForwardPermission();
    }

    private void loadForwardPermission() {
        // Without params no request is sent, so the dropdown is never selected automatically.
        if (params == null) return;
        projectId = params.projectId;
        // The trailing 2 is the same value shareProject sends as forwardType.
        PelvaraRestClient.getRequest("project/projects/forward/permission/" + projectId + "/2").setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse>() {
                    @Override
                    public void onSuccess(WbgResponse response) {
                        // Rebuilding the menu makes the share item reflect the answer in whichever
                        // Gantt type is showing.
                        hasForwardPermission = (Boolean) response.data;
                        invalidateOptionsMenu();
                        // The first entry is selected only when nothing has been chosen yet, so a
                        // choice the user made before the reply is not overwritten.
                        if (viewType == 0) {
                            categorySelector.select(0, true);
                        }
                    }

                    @Override
                    public void onError(String code, String message) {
                        showToast(message);
                        // An error still triggers the first selection, so the screen shows a view
                        // even without permission information.
                        if (viewType == 0) {
                            categorySelector.select(0, true);
                        }
                    }
                });
    }

    private void initFragments() {
        params = (ProjectCalendarParams) App.takeObject("params");
        title = params.title;
        fragmentManager = getSupportFragmentManager();
        calendarFragment = new ProjectCalendarFragment();
        ganttFragment = new GanttFragment();

        // One Bundle instance serves as the arguments of both fragments.
        Bundle bundle = new Bundle();
        bundle.putSerializable("params", params);
        calendarFragment.setArguments(bundle);
        ganttFragment.setArguments(bundle);
        // Only the Gantt fragment is attached at start; the calendar fragment is attached lazily
        // in the type 4 branch.
        fragmentManager.beginTransaction()
                .add(R.id.main_content, ganttFragment)
                .commit();
    }

    private void initTitleSelector() {
        initToolbar();
        // Clearing the toolbar's own title leaves tvTitle, driven by the dropdown, as the only
        // title.
        setTitle("");

        // views
        tvTitle.setVisibility(View.VISIBLE);
        // The ids 1–4 come back as type in onTypeChanged and become viewType.
        List<CategorySelector.CategoryItem> list = new ArrayList<>();
        list.add(new CategorySelector.CategoryItem(1, "日视图"));
        list.add(new CategorySelector.CategoryItem(2, "周视图"));
        list.add(new CategorySelector.CategoryItem(3, "月视图"));
        list.add(new CategorySelector.CategoryItem(4, "日历视图"));
        categorySelector = new CategorySelector(this,
                tvTitle, list,
                new CategorySelector.OnTypeChangedListener() {
                    @Override
                    public void onTypeChanged(int type, String title) {
                        // Picking the current entry again does nothing, so no duplicate
                        // transactions are committed.
                        if (type == viewType) return;
                        tvTitle.setText(title);
                        viewType = type;
                        invalidateOptionsMenu();
                        // Types 1, 2 and 3 all show the Gantt fragment and differ only in scale:
                        // for example, choosing type 2 hides the calendar and calls setScale(1).
                        if (viewType == 1) {
                            Log.i(TAG, "onTypeChanged: day " + ganttFragment.getUserVisibleHint());
                            fragmentManager.beginTransaction()
                                    .hide(calendarFragment)
                                    .show(ganttFragment)
                                    .commit();
                            ganttFragment.setScale(0);
                        } else if (viewType == 2) {
                            Log.i(TAG, "onTypeChanged: week " + ganttFragment.getUserVisibleHint());
                            fragmentManager.beginTransaction()
                                    .hide(calendarFragment)
                                    .show(ganttFragment)
                                    .commit();
                            ganttFragment.setScale(1);
                        } else if (viewType == 3) {
                            Log.i(TAG, "onTypeChanged: view " + ganttFragment.getUserVisibleHint());
                            fragmentManager.beginTransaction()
                                    .hide(calendarFragment)
                                    .show(ganttFragment)
                                    .commit();
                            ganttFragment.setScale(2);
                        } else if (viewType == 4) {
                            // The calendar is always shown in portrait, because the orientation
                            // toggle is hidden in type 4 and a landscape request would otherwise
                            // stay in force.
                            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                            // The calendar fragment is added only once; later switches just hide
                            // and show the two fragments.
                            if (!fragmentManager.getFragments().contains(calendarFragment)) {
                                fragmentManager.beginTransaction()
                                        .add(R.id.main_content, calendarFragment)
                                        .commit();
                            }
                            fragmentManager.beginTransaction()
                                    .hide(ganttFragment)
                                    .show(calendarFragment)
                                    .commit();
                        }
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu has iv_1 (orientation toggle), iv_2 (search) and action_share; only their
        // visibility and icons change with viewType.
        getMenuInflater().inflate(R.menu.menu_2_icon, menu);
        MenuItem vertical = menu.findItem(R.id.iv_1);
        MenuItem search = menu.findItem(R.id.iv_2);
        MenuItem share = menu.findItem(R.id.action_share);
        search.setIcon(R.drawable.ic_project_calendar_search);


        if (viewType == 4) {
            share.setVisible(false);
            vertical.setVisible(false);
            search.setVisible(true);
        } else if (viewType == 1 || viewType == 2 || viewType == 3) {
            vertical.setVisible(true);
            share.setVisible(hasForwardPermission);
            search.setVisible(false);
            share.setIcon(R.drawable.ic_forward);
            // The icon shows the orientation a tap would switch to: portrait while landscape is
            // requested, landscape otherwise.
            vertical.setIcon(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    ? R.drawable.icon_screen_portrait
                    : R.drawable.icon_screen_landscape);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Flips the requested orientation and sets the icon to the opposite state, matching the
        // rule in onCreateOptionsMenu.
        if (item.getItemId() == R.id.iv_1) {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                item.setIcon(R.drawable.icon_screen_landscape);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                item.setIcon(R.drawable.icon_screen_portrait);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (item.getItemId() == R.id.iv_2) {
            // Search is visible only in type 4, which is when calendarFragment has been added.
            calendarFragment.showPopup(toolbar);
        } else if (item.getItemId() == R.id.action_share) {
            shareProject();
        }
        return super.onOptionsItemSelected(item);
    }

    private void shareProject() {
        // The dialog is dismissed in both callbacks.
        showDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("projectId", projectId);
            jsonObject.put("forwardType", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request body carries projectId and forwardType 2, which match the path of the
        // permission check.
        PelvaraRestClient.postRequest("api/project/projects/forward/link").setTag(this)
                .setJsonBody(jsonObject.toString())
                .enqueue(new WbgResponseCallback<WbgResponse>() {
                    @Override
                    public void onSuccess(WbgResponse response) {
                        dismissDialog();
                        Map<String, Object> map = (Map<String, Object>) response.data;
                        String domains = PelvaraRestClient.getPrefix();
                        String linkId = (String) map.get("linkId");
                        // A slash is inserted only when the prefix lacks one, so prefix P and
                        // prefix P/ both give P/share/project/calendar?id=<linkId>.
                        String url = (domains.endsWith("/") ? domains : domains + "/") +
                                "share/project/calendar?id=" + linkId;
                        // The share title wraps the project title in fixed text; the last argument
                        // is passed empty.
                        WXForwardActivity.actionStart(ProjectCalendarActivity.this,
                                "【工程通】" + title + "项目视图",
                                url,
                                "");
                    }

                    @Override
                    public void onError(String code, String message) {
                        dismissDialog();
                        showToast(message);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the calendar fragment so that screens it launched can report
        // back to it.
        calendarFragment.onActivityResult(requestCode, resultCode, data);
    }
}
