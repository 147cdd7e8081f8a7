/*
 * Lets the user send a reminder message to people who have not submitted a report, using a text
 * box pre-filled with the report date. onCreate picks the recipients. A given target_id becomes
 * the only entry in targetIds. An empty target_id instead starts loadUncommittedUsers, which
 * appends the id of each uncommitted user when the statistics request returns. Tapping the commit
 * menu item calls sendReminder, which posts the trimmed text and targetIds as JSON and closes the
 * activity with RESULT_OK on success.
 */
package com.pelvara.app.oa.report.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.report.model.ReportManagerModel;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMesRemindCommitActivity extends RootActivity {

    private EditText remindEditText;
    /**
     * Recipient ids read by sendReminder. It is filled either once in onCreate or by the
     * asynchronous statistics callback, and is sent in whatever state it is in when the commit
     * item is tapped.
     */
    private ArrayList<String> targetIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendmes_to_remind_commit);
        String time = this.getIntent().getStringExtra("reportdate");
        //进行编辑
        remindEditText = (EditText) findViewById(R.id.tv_remind_text);
        if (remindEditText != null) {
            // The remind_text resource is used as a format string, and the reportdate extra fills
            // its placeholder.
            remindEditText.setText(String.format(Locale.CHINA, getString(R.string.remind_text), time));
        }
        initToolbar();

        String targetId = getIntent().getStringExtra("target_id");
        ActionBar actionBar = getSupportActionBar();

        // An empty or missing target_id means everyone who has not submitted. Their ids are filled
        // into targetIds asynchronously by loadUncommittedUsers.
        if (TextUtils.isEmpty(targetId)) {  //发给所有人

            if (actionBar != null) {
                actionBar.setTitle("发企信给所有未提交的人");
            }

            loadUncommittedUsers();

        } else {  //一个人

            if (actionBar != null) {
                actionBar.setTitle("发企信给未提交的人");
            }

            targetIds.add(targetId);

        }

    }


    private void loadUncommittedUsers() {
        showLoading();
        HashMap<String, String> params = new HashMap<>(5);
        // Query parameters come from intent extras: the report type defaults to 1 and the report
        // date to 0 when the extra is absent, and commit is always 0.
        params.put("type", String.valueOf(getIntent().getIntExtra("type", 1)));
        params.put("reportDate", String.valueOf(getIntent().getLongExtra("date", 0L)));
        params.put("commit", "0");

        PelvaraRestClient.getRequest("reports/statistics/users")
                .setTag(SendMesRemindCommitActivity.this)
                .addParams(params)
                .enqueue(new WbgResponseCallback<WbgResponse<ReportManagerModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ReportManagerModel> result) {
                        ReportManagerModel reportManagerModel = result.data;
                        // A response without uncommittedUsersInfo adds nobody, which leaves
                        // targetIds empty; the loading indicator is dismissed in both cases.
                        if (null != reportManagerModel.uncommittedUsersInfo) {
                            for (UserMeta meta : reportManagerModel.uncommittedUsersInfo) {
                                targetIds.add(meta.id);
                            }
                        }
                        dismissLoading();

                    }

                    @Override
                    public void onError(String code, String desc) {
                        // On failure only the server's description is shown; targetIds stays as it
                        // was and the screen remains open.
                        App.showToast(desc);
                        dismissLoading();
                    }
                });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_report, menu);
        // The shared report menu is inflated, and only its commit item is made visible here.
        menu.findItem(R.id.menu_item_report_text_commit).setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_report_text_commit) {
            sendReminder();
        }

        // After the request is queued, the tap still falls through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    private void sendReminder() {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray;
        try {
            // Leading and trailing whitespace is stripped from the message before it is sent.
            jsonObject.put("messageContent", remindEditText.getText().toString().trim());
            jsonArray = new JSONArray();
            for (String id : targetIds) {
                jsonArray.put(id);
            }
            jsonObject.put("targetIds", jsonArray);

        } catch (JSONException e) {
            // A JSON error is only logged; the request is still posted with whatever fields were
            // put before the failure.
            e.printStackTrace();
        }
        PelvaraRestClient.postRequest("assistant/remind/batch")
                .setTag(this)
                .setJsonBody(jsonObject.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String code, String desc) {
                        Toast.makeText(SendMesRemindCommitActivity.this, desc, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> result) {
                        Toast.makeText(SendMesRemindCommitActivity.this, "提醒成功", Toast.LENGTH_SHORT).show();
                        // The activity finishes only on success, so after an error the edited text
                        // stays on screen for another try.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }


}
