/*
 * Builds a role list in code and adapts one screen to three kinds of caller. onCreate picks the
 * mode from the extras, fills selectedIds, shows the two fixed roles at once and then asks the
 * server for the project's roles; when they arrive, showRoles rebuilds every row. A tap goes
 * through onRoleClick, which toggles a check in multi-select mode, returns the role in
 * single-select mode, or otherwise opens the role's detail screen. The roles list and selectedIds
 * are the state all of these share, and the project comes from ProjectDataStore, not from the
 * intent.
 */
package com.pelvara.app.oa.projects;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.data.ProjectDataStore;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The roles of the current project: the project leader (-1), the members (-2) and the custom roles
 * from the server. Opened with a member's role id it shows that role checked, and a tap returns the
 * role tapped (request code 3: "single_select_id_key"); opened with neither, a tap opens the role's
 * permissions. Opened with a list of role ids (picking the roles of a disk permission group) it
 * lets several be checked and returns them (request code 3: "mutirolelist" all roles,
 * "selectrolelist" the checked ids).
 */
public class ProjectRoleListActivity extends BaseActivity {
    /**
     * Both startAction variants use this code, so the caller tells the two results apart by their
     * extras, not by the code.
     */
    public static final int REQUEST_CODE = 3;
    private static final String EXTRA_ROLE_ID = "roleId";
    private static final String EXTRA_SELECTED = "selected";

    /**
     * The two fixed roles always come first, followed by the server's roles in the order received.
     */
    private final ArrayList<MutiSelectModel> roles = new ArrayList<>();
    /**
     * Role ids shown with a check. In multi-select mode this is also the selection that is
     * returned.
     */
    private final ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * True exactly when the intent carries EXTRA_SELECTED.
     */
    private boolean multiSelect;
    private LinearLayout listLayout;

    /** A member's role: a tap picks another, returned under REQUEST_CODE. */
    public static void startAction(Activity activity, String roleId) {
        Intent intent = new Intent(activity, ProjectRoleListActivity.class);
        // Even a null roleId puts the key, so hasExtra in onRoleClick still picks single-select
        // mode; only the check mark is missing.
        intent.putExtra(EXTRA_ROLE_ID, roleId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * A null list is sent as an empty one, so the extra is always present and the screen always
     * opens in multi-select mode, even with nothing checked. Copying into an ArrayList gives
     * putExtra a Serializable value.
     */
    public static void startAction(Activity activity, List<String> selectedRoleIds) {
        Intent intent = new Intent(activity, ProjectRoleListActivity.class);
        intent.putExtra(EXTRA_SELECTED, new ArrayList<>(selectedRoleIds == null ? new ArrayList<String>() : selectedRoleIds));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.project_role_list));
        Serializable selected = getIntent().getSerializableExtra(EXTRA_SELECTED);
        multiSelect = selected != null;
        if (selected != null) {
            // The cast is unchecked; the list put in by the second startAction holds Strings.
            selectedIds.addAll((List<String>) selected);
        } else if (!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_ROLE_ID))) {
            selectedIds.add(getIntent().getStringExtra(EXTRA_ROLE_ID));
        }
        ScrollView scrollView = new ScrollView(this);
        listLayout = new LinearLayout(this);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listLayout, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(R.layout.activity_toolbar_content);
        ((ViewGroup) findViewById(R.id.toolbar_content)).addView(scrollView);
        initToolbar();
        // The fixed roles are added and shown before the request, so the list is never blank while
        // loading or after a failed load.
        addFixedRoles();
        showRoles();
        loadRoles();
    }

    private void addFixedRoles() {
        roles.add(role("-1", "项目负责人"));
        roles.add(role("-2", "项目成员"));
    }

    private static MutiSelectModel role(String id, String title) {
        MutiSelectModel model = new MutiSelectModel();
        model.setId(id);
        model.setTitle(title);
        return model;
    }

    /**
     * Without a current project in ProjectDataStore no request is made, and only the two fixed
     * roles are listed.
     */
    private void loadRoles() {
        ProjectModel project = ProjectDataStore.getInstance().getProject();
        if (project == null) {
            return;
        }
        PelvaraRestClient.getRequest("project/projects/roles/" + project.id)
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<List<MutiSelectModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<MutiSelectModel>> response) {
                        if (response.data != null) {
                            for (MutiSelectModel model : response.data) {
                                // Skipping ids "-1" and "-2" keeps the fixed roles from appearing
                                // twice if the server lists them too; null entries are dropped.
                                if (model != null && !"-1".equals(model.getId()) && !"-2".equals(model.getId())) {
                                    roles.add(model);
                                }
                            }
                        }
                        // Runs even when data is null and then redraws the same rows.
                        showRoles();
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        App.showToast(errorMessage);
                    }
                });
    }

    /**
     * Clears and rebuilds every row from roles. Each toggle costs a full rebuild, but the check
     * marks stay in step with selectedIds without keeping references to rows.
     */
    private void showRoles() {
        listLayout.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (final MutiSelectModel model : roles) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setBackgroundColor(Color.WHITE);
            // The paddings are dp values scaled by density: at density 2.0 a row gets 32 px at the
            // sides and 28 px at top and bottom.
            row.setPadding((int) (16 * density), (int) (14 * density), (int) (16 * density), (int) (14 * density));
            TextView title = new TextView(this);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setTextColor(Color.parseColor("#333333"));
            title.setText(model.getTitle());
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView check = new TextView(this);
            check.setTextColor(Color.parseColor("#3CC07A"));
            // A row is checked when its id is in selectedIds, compared by string equality.
            check.setText(selectedIds.contains(model.getId()) ? "✓" : "");
            row.addView(check);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRoleClick(model);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 1-pixel bottom margin, not scaled by density, leaves a thin gap between the white
            // rows.
            params.bottomMargin = 1;
            listLayout.addView(row, params);
        }
    }

    /**
     * Multi-select is tested first, so a list of ids wins over a role id if an intent carries
     * both.
     */
    private void onRoleClick(MutiSelectModel model) {
        if (multiSelect) {
            if (selectedIds.contains(model.getId())) {
                // remove with a String argument removes the first equal id, not an index.
                selectedIds.remove(model.getId());
            } else {
                selectedIds.add(model.getId());
            }
            showRoles();
        } else if (getIntent().hasExtra(EXTRA_ROLE_ID)) {
            // Returns the tapped id even when it is the one already checked.
            setResult(RESULT_OK, new Intent().putExtra("single_select_id_key", model.getId()));
            finish();
        } else {
            // With neither extra, a tap shows the role's permission detail and nothing is
            // returned.
            ProjectRoleDetailActivity.startAction(this, model.getId(), model.getPermission(), model.getTitle());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only multi-select mode gets the confirm action; the other modes either return on a tap
        // or return nothing.
        if (multiSelect) {
            MenuItem item = menu.add(0, R.id.action_create, 0, getString(R.string.confirm));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (multiSelect && item.getItemId() == R.id.action_create) {
            Intent data = new Intent();
            // All listed roles, the fixed ones included, are returned with the checked ids;
            // selectedIds can also hold ids passed in that match no listed role.
            data.putExtra("mutirolelist", roles);
            data.putExtra("selectrolelist", selectedIds);
            setResult(RESULT_OK, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Cancels the requests tagged with this activity, so a late role response does not redraw
        // a destroyed screen.
        PelvaraRestClient.cancelRequests(this);
        super.onDestroy();
    }
}
