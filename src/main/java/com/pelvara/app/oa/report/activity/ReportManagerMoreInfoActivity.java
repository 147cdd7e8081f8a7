/*
 * Shows the users who have or have not submitted reports of one type for one date, using data
 * fetched from the report statistics endpoint. Callers start it through actionStartActivity, which
 * puts the flag, date, type, user count and optional reminder text into the intent. onCreate reads
 * these back, puts the count in the title and loads the list. Tapping a user who has not submitted
 * offers a reminder or their contact details, while tapping a user who has submitted opens their
 * contact details directly.
 */
package com.pelvara.app.oa.report.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.ReportUtils;
import com.pelvara.app.oa.report.adapter.ReportManagerMoreInfoAdapter;
import com.pelvara.app.oa.report.model.ReportManagerModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import java.util.HashMap;

import org.json.JSONObject;

public class ReportManagerMoreInfoActivity extends BaseActivity {
    private int flag;
    private long date;
    private int type;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras fall back to flag 0, date 0 and type 1; any flag other than 1000 is
        // treated as the submitted list, both in the title and on item clicks.
        flag = getIntent().getIntExtra("flag", 0);//1000:未提交  1001:已提交
        date = getIntent().getLongExtra("date", 0);
        type = getIntent().getIntExtra("type", 1);
        setContentView(R.layout.report_manager_more_info);
        initToolbar();
        recyclerView = (RecyclerView) findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        int count = getIntent().getIntExtra("count", 0);
        if (flag == 1000) {
            setTitle(String.format(getString(R.string.uncommitedNum), count));
        } else {
            setTitle(String.format(getString(R.string.commitedNum), count));
        }
        loadStatistics(flag);
    }

    /**
     * Sends type, reportDate and commit as query parameters; commit is "1" only when flag is
     * exactly 1001. The progress dialog is dismissed on both success and failure, and a failure
     * shows the response body in a toast.
     */
    private void loadStatistics(final int flag) {
        showDialog();
        HashMap<String, String> reportManagerMap = new HashMap<String, String>(5);
        reportManagerMap.put("type", String.valueOf(type));
        reportManagerMap.put("reportDate", String.valueOf(date));
        reportManagerMap.put("commit", flag == 1001 ? "1" : "0");//0:未提交   1:已提交
        PelvaraRestClient.get(this, "reports/statistics/users", reportManagerMap, new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onObject(String tag, JSONObject response) {
                ReportManagerModel model = Convert.fromJson(response.toString(), ReportManagerModel.class);
                showReportInfo(model);
                dismissDialog();
            }
        }, new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int status, String url, String json) {
                Toast.makeText(context, json, Toast.LENGTH_SHORT).show();
                dismissDialog();
            }
        });
    }

    /**
     * Builds a new adapter each time, wraps it in the header-and-footer adapter and sets that on
     * the list.
     */
    private void showReportInfo(final ReportManagerModel model) {
        final ReportManagerMoreInfoAdapter adapter = new ReportManagerMoreInfoAdapter(this, model, flag);
        HeaderAndFooterRecyclerViewAdapter mAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(mAdapter);
        adapter.setOnItemClickListener(new ReportManagerMoreInfoAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click position is used directly as an index into uncommittedUsersInfo for
                // the not-submitted list, or into committedUsers otherwise.
                if (flag == 1000) {
                    final UserMeta meta = model.uncommittedUsersInfo.get(position);
                    showRemindDialog(meta);
                } else {
                    UserMeta meta = model.committedUsers.get(position).userIdInfo;
                    UserContactDetailActivity.runActivity(ReportManagerMoreInfoActivity.this, meta.id);
                }
            }
        });
    }

    /**
     * The first choice opens SendMesRemindCommitActivity with a label built from the remindStr
     * extra and the type's display name, along with the date, the type and the user's id as
     * target_id. The second choice opens the user's contact details.
     */
    private void showRemindDialog(final UserMeta meta) {
        new MaterialDialog.Builder(this)
                .items(getString(R.string.to_remind), getString(R.string.meinfo))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int pos, CharSequence s) {
                        if (pos == 0) {
                            String reportDate = getIntent().getStringExtra("remindStr") + "的"
                                    + ReportUtils.getTypeName(ReportManagerMoreInfoActivity.this, type);
                            Intent intent = new Intent(ReportManagerMoreInfoActivity.this, SendMesRemindCommitActivity.class);
                            intent.putExtra("reportdate", reportDate);
                            intent.putExtra("date", date);
                            intent.putExtra("type", type);
                            intent.putExtra("target_id", meta.id);
                            startActivity(intent);
                        } else if (pos == 1) {
                            UserContactDetailActivity.runActivity(ReportManagerMoreInfoActivity.this, meta.id);
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * Same as the six-argument form, but with no reminder text.
     */
    public static void actionStartActivity(Context context, int flag, long date, int type, int userNum) {
        actionStartActivity(context, flag, date, type, userNum, null);
    }

    public static void actionStartActivity(Context context, int flag, long date, int type, int userNum, String remindStr) {
        Intent intent = new Intent(context, ReportManagerMoreInfoActivity.class);
        intent.putExtra("flag", flag);
        intent.putExtra("date", date);
        intent.putExtra("type", type);
        intent.putExtra("count", userNum);
        intent.putExtra("remindStr", remindStr);
        context.startActivity(intent);
    }
}
