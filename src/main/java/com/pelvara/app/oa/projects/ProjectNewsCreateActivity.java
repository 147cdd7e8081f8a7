/*
 * Sends one text post for a project and then closes. onCreate reads the project id from the nested
 * bundle and builds the editor in code inside the shared toolbar layout. The menu's send action
 * calls send, which checks the text, posts it as JSON and, on success, posts a project-changed
 * event on EventBus before finishing. The sending flag is set before the request and cleared in
 * onFinish, so a second tap cannot post twice while the dialog is up.
 */
package com.pelvara.app.oa.projects;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectPost;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Writes a post (news) on a project ("request_project_id" in the bundle). An empty post is refused;
 * a sent post tells the project screens to reload their news.
 */
public class ProjectNewsCreateActivity extends BaseActivity {
    public static final String EXTRA_BUNDLE = "news_bundle";
    public static final String EXTRA_MEMBER_IDS = "member_ids";

    /**
     * Built in code in onCreate rather than taken from the layout, then added to toolbar_content.
     */
    private EditText contentEdit;
    /**
     * Zero stands for no project, and send never posts while it is zero.
     */
    private long projectId;
    private boolean sending;

    /**
     * The bundle is nested under EXTRA_BUNDLE, and onCreate reads "request_project_id" from it as
     * a long.
     */
    public static void runActivity(Activity activity, Bundle bundle, Long[] memberIds) {
        Intent intent = new Intent(activity, ProjectNewsCreateActivity.class);
        intent.putExtra(EXTRA_BUNDLE, bundle);
        intent.putExtra(EXTRA_MEMBER_IDS, memberIds);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra(EXTRA_BUNDLE);
        // A missing bundle leaves projectId at 0, and so does a bundle without the key.
        projectId = bundle == null ? 0 : bundle.getLong("request_project_id");
        contentEdit = new EditText(this);
        contentEdit.setHint(getString(R.string.project_news_hint));
        contentEdit.setGravity(Gravity.TOP | Gravity.START);
        contentEdit.setBackgroundColor(Color.WHITE);
        contentEdit.setMinLines(6);
        // The layout must be set before toolbar_content can be found; the editor is added into it
        // right after.
        setContentView(R.layout.activity_toolbar_content);
        ((ViewGroup) findViewById(R.id.toolbar_content)).addView(contentEdit);
        initToolbar();
        setTitle(getString(R.string.project_news_create));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(0, R.id.action_create, 0, getString(R.string.project_news_send));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create) {
            send();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void send() {
        final String content = contentEdit.getText().toString().trim();
        // Whitespace-only text trims to empty and gets the toast, so it is never sent.
        if (TextUtils.isEmpty(content)) {
            App.showToast(getString(R.string.project_news_empty));
            return;
        }
        // Returns without any message here, unlike the empty-text case above.
        if (sending || projectId == 0) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("projectId", projectId);
            body.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sending = true;
        showDialog();
        PelvaraRestClient.postRequest("project/projects/news")
                .setTag(this)
                .setJsonBody(body.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<ProjectPost>>() {
                    @Override
                    public void onSuccess(WbgResponse<ProjectPost> response) {
                        // The event carries the project id so listeners can reload that project's
                        // news before this screen closes.
                        EventBus.getDefault().post(OnProjectChangedEvent.projectCreateNews(projectId));
                        finish();
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        App.showToast(errorMessage);
                    }

                    @Override
                    public void onFinish() {
                        // The flag and dialog are reset here rather than in onSuccess or onError,
                        // which leave both untouched, so a failed post can be sent again.
                        sending = false;
                        dismissDialog();
                    }
                });
    }
}
