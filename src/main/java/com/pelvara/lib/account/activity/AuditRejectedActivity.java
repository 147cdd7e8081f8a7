/*
 * Builds a list under a full-size empty-state label in a FrameLayout, then fetches the refused
 * requests straight away. The auditItems list is shared: the adapter is built on it, each
 * successful load clears and refills it in place, and a tap reads it by position to open the
 * read-only detail page. An error only shows a toast and leaves the list as it was.
 */
package com.pelvara.lib.account.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.adapter.AuditResultAdapter;
import com.pelvara.lib.account.model.RegisterAuditItemModel;
import com.pelvara.lib.account.model.RegisterAuditListModel;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The join requests that were refused ("user/pending" with status "2"), newest decisions as the
 * server orders them; a tap shows the request.
 */
public class AuditRejectedActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Sent as the "status" query parameter of "user/pending".
     */
    public static final String AUDIT_REJECTED_STATUS = "2";

    /**
     * The list is refilled in place and never reassigned, so the adapter and onItemClick work on
     * the same list.
     */
    private List<RegisterAuditItemModel> auditItems = new ArrayList<>();
    private AuditResultAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("已拒绝");
        FrameLayout root = new FrameLayout(this);
        ListView listView = new ListView(this);
        adapter = new AuditResultAdapter(this, auditItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        emptyView = new TextView(this);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextColor(Color.parseColor("#999999"));
        // Hidden until a load succeeds with no items.
        emptyView.setVisibility(View.GONE);
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the list, so it is drawn over the list when visible.
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        loadAuditList();
    }

    private void loadAuditList() {
        showDialog("请稍候...");
        PelvaraRestClient.get(this, "user/pending", Collections.singletonMap("status", AUDIT_REJECTED_STATUS),
                new WbgResponseCallback<WbgResponse<RegisterAuditListModel>>() {
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        Toast.makeText(AuditRejectedActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<RegisterAuditListModel> data) {
                        auditItems.clear();
                        // A response without data or without items is shown as an empty list
                        // rather than failing.
                        if (data.data != null && data.data.getItems() != null) {
                            auditItems.addAll(data.data.getItems());
                        }
                        // Hands the refilled list back to the adapter so the rows are redrawn.
                        adapter.setData(auditItems);
                        emptyView.setText(auditItems.isEmpty() ? "没有审核记录" : "");
                        emptyView.setVisibility(auditItems.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AuditDetailActivity.class);
        intent.putExtra("fromPage", AuditDetailActivity.FROM_REJECTED);
        // The position indexes auditItems directly, because no header views are added to the list.
        // The item goes as a Serializable extra, which AuditDetailActivity reads back as
        // "userInfo".
        intent.putExtra("userInfo", auditItems.get(position));
        startActivity(intent);
    }
}
