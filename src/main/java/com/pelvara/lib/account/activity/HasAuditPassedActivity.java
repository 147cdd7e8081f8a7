/*
 * Shows the list of registration audits that have the passed status. onCreate builds the views,
 * wraps an initially empty item list in an adapter, and attaches that adapter to the list view. It
 * then requests "user/pending" with the passed status. The response either hands the new list to
 * the adapter or reveals the empty-state layout. Tapping a row opens AuditDetailActivity with the
 * tapped item, so the click handler relies on auditItems holding the same list the adapter shows.
 */
package com.pelvara.lib.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.adapter.AuditResultAdapter;
import com.pelvara.lib.account.model.RegisterAuditItemModel;
import com.pelvara.lib.account.model.RegisterAuditListModel;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 已通过审核的列表
 */
public class HasAuditPassedActivity extends BaseActivity
    implements AdapterView.OnItemClickListener {

  // 审核的状态
  public static final String HAS_AUDIT_PASSED_STATUS = "1";

  private LinearLayout emptyLayout;
  private TextView emptyTextView;
  private ListView auditListView;
  /**
   * Starts as the empty list given to the adapter and is replaced by the server's list on success.
   * onItemClick indexes into it.
   */
  private List<RegisterAuditItemModel> auditItems;
  private AuditResultAdapter auditAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pending_audit_layout);
    initToolbar();
    initViews();
    // The adapter must exist before loadAuditList runs, because the success callback calls setData
    // on auditAdapter.
    initAdapter();
    bindAdapter();
    bindItemClickListener();
    loadAuditList();
  }

  private void initViews() {
    auditListView = (ListView) findViewById(R.id.listview_pending_audit);
    emptyLayout = (LinearLayout) findViewById(R.id.pending_audit_null_ll);
    emptyTextView = (TextView) findViewById(R.id.audit_null_tv);
    // listview加顶部间隙
    View view = new View(this);
    view.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
    // The blank header view takes list position 0, which shifts every data row down by one.
    auditListView.addHeaderView(view);
    setTitle("已通过");
  }

  private void loadAuditList() {
    showDialog(getResources().getString(R.string.please_wait));
    Map<String, String> mapParams = Collections.singletonMap("status", HAS_AUDIT_PASSED_STATUS);
    PelvaraRestClient.get(this, "user/pending", mapParams,
        new WbgResponseCallback<WbgResponse<RegisterAuditListModel>>() {
          @Override
          public void onError(String errorCode, String errorMessage) {
            Toast.makeText(HasAuditPassedActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
          }

          @Override
          public void onSuccess(WbgResponse<RegisterAuditListModel> data) {
            RegisterAuditListModel registerAuditList = data.data;
            // A null payload leaves auditItems as it was, so the previous list decides whether the
            // empty state shows.
            if (registerAuditList != null) {
              auditItems = registerAuditList.getItems();
            }
            // Null and zero-size both count as empty. The adapter only receives data when at least
            // one item exists.
            if (auditItems == null || auditItems.size() == 0) {
              showEmptyState();
            } else {
              hideEmptyState();
              auditAdapter.setData(auditItems);
            }
          }

          @Override
          public void onFinish() {
            // Closes the wait dialog that loadAuditList opened before sending the request.
            dismissDialog();
          }
        });
  }

  private void showEmptyState() {
    emptyLayout.setVisibility(View.VISIBLE);
    emptyTextView.setText("没有审核记录");
  }

  private void hideEmptyState() {
    emptyLayout.setVisibility(View.GONE);
    emptyTextView.setText("");
  }

  private void initAdapter() {
    // These guards stop a repeated call from replacing a list or adapter that is already bound.
    if (auditItems == null) {
      auditItems = new ArrayList<>();
    }

    if (auditAdapter == null) {
      auditAdapter = new AuditResultAdapter(this, auditItems);
    }
  }

  private void bindAdapter() {
    if (auditAdapter == null) {
      initAdapter();
    }
    auditListView.setAdapter(auditAdapter);
  }

  private void bindItemClickListener() {
    auditListView.setOnItemClickListener(this);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // 跳转到详情
    Intent intent = new Intent(this, AuditDetailActivity.class);
    intent.putExtra("fromPage", 102);
    //减1是去掉列表上由布局造成的偏移
    intent.putExtra("userInfo", auditItems.get(position - 1));
    startActivity(intent);
  }
}
