/*
 * Shows the registrations waiting for approval and lets the user approve or reject each one.
 * loadPendingList fetches user/pending with status "0" into auditItems, and updateListState
 * switches between the adapter and an empty view. A reject is posted straight to user/reject. An
 * approve first opens ApproveNewWithDepartment with request 603, and a 604 result carrying
 * "deptid" triggers approveItem for the row saved in approvePosition. Tapping a row opens
 * AuditDetailActivity, and when it returns RESULT_CODE the row at selectedPosition is removed
 * locally. Successful approvals and rejections also remove their row and refresh the list.
 */
package com.pelvara.lib.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.adapter.PendingAuditAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.RegisterAuditItemModel;
import com.pelvara.lib.account.model.RegisterAuditListModel;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingAuditActivity extends BaseActivity implements AdapterView.OnItemClickListener, PendingAuditAdapter.AuditCallBack {
    /**
     * Request/result pair for the detail screen. A RESULT_CODE reply removes the tapped row.
     */
    public static final int REQUEST_CODE = 100;
    public static final int RESULT_CODE = 200;
    private PendingAuditAdapter adapter;
    /**
     * Replaced wholesale after a load and shrunk in place by removals. After each change it is
     * passed to the adapter through setData.
     */
    private List<RegisterAuditItemModel> auditItems;
    private ListView auditListView;
    /**
     * Sent as the status query parameter of user/pending.
     */
    public static final String PENDING_AUDIT_STATUS = "0";
    private LinearLayout emptyLayout;
    private TextView emptyText;
    /**
     * Row index kept while the department picker is open. approveItem reads it when the picker
     * returns.
     */
    private int approvePosition;
    /**
     * -1 means no row is open in the detail screen. It is reset after the detail result is
     * handled.
     */
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pending_audit_layout);
        initToolbar();
        initViews();
        initAdapter();
        bindAdapter();
        bindItemClick();
        loadPendingList();
    }

    private void initViews() {
        auditListView = (ListView) findViewById(R.id.listview_pending_audit);
        emptyLayout = (LinearLayout) findViewById(R.id.pending_audit_null_ll);
        emptyText = (TextView) findViewById(R.id.audit_null_tv);
        // The blank header occupies list position 0, which is why onItemClick shifts positions by
        // one.
        View head_view = new View(this);
        head_view.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
        auditListView.addHeaderView(head_view);
        setTitle("待审核");
    }

    /**
     * Creates the list and adapter only once. A second call changes nothing, which bindAdapter
     * relies on.
     */
    private void initAdapter() {
        if (auditItems == null) {
            auditItems = new ArrayList<RegisterAuditItemModel>();
        }
        if (adapter == null) {
            adapter = new PendingAuditAdapter(this, auditItems);
            adapter.setAuditCallBack(this);
        }
    }

    private void loadPendingList() {
        // onFinish dismisses this dialog for both success and error.
        showDialog(getResources().getString(R.string.please_wait));
        PelvaraRestClient.get(this, "user/pending",
                Collections.singletonMap("status", PENDING_AUDIT_STATUS),
                new WbgResponseCallback<WbgResponse<RegisterAuditListModel>>() {
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        Toast.makeText(PendingAuditActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<RegisterAuditListModel> response) {
                        RegisterAuditListModel auditListModel = response.data;
                        // A null payload keeps the current list, but updateListState still runs.
                        if (auditListModel != null) {
                            auditItems = auditListModel.getItems();
                        }
                        updateListState();
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }

    private void updateListState() {
        // The adapter is fed only when rows exist. Callers that remove rows call setData first, so
        // removing the last row still clears the adapter.
        if (auditItems == null || auditItems.size() == 0) {
            showEmptyState();
        } else {
            hideEmptyState();
            adapter.setData(auditItems);
        }
    }

    private void showEmptyState() {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyText.setText("没有申请记录");
    }

    private void hideEmptyState() {
        emptyLayout.setVisibility(View.GONE);
        emptyText.setText("");
    }

    private void bindAdapter() {
        if (adapter == null) {
            initAdapter();
        }
        auditListView.setAdapter(adapter);
    }

    private void bindItemClick() {
        auditListView.setOnItemClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            if (auditItems != null) {
                // The row is removed only when the stored index is within range. A stale or -1
                // index leaves the list unchanged.
                if (selectedPosition > -1 && selectedPosition < auditItems.size()) {
                    auditItems.remove(selectedPosition);
                }
                if (adapter != null) {
                    adapter.setData(auditItems);
                }
                updateListState();
                selectedPosition = -1;
            }
        }
        // Result from the department picker. The chosen department id comes back in the "deptid"
        // extra.
        if (requestCode == 603 && resultCode == 604) {
            approveItem(data.getExtras().getString("deptid"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has a header view, so shift the position by one
        position--;
        // Stored so onActivityResult can remove this row if the detail screen returns RESULT_CODE.
        // The first data row arrives as 1 and becomes index 0.
        selectedPosition = position;
        Intent intent = new Intent(PendingAuditActivity.this, AuditDetailActivity.class);
        intent.putExtra("fromPage", 101);
        intent.putExtra("userInfo", auditItems.get(position));
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void approveClick(View view) {
        // The clicked view's tag is cast to the row index.
        chooseDepartment((int) view.getTag());
    }

    @Override
    public void rejectClick(View view) {
        rejectItem((int) view.getTag());
    }

    private void rejectItem(final int position) {
        // Each guard returns silently: the index must be in range, the approver id non-empty and
        // the item id non-empty. Only then is the dialog shown.
        if (position < 0 || position > auditItems.size() - 1) {
            return;
        }
        String approverId = Account.getInstance().getUserId();
        if (TextUtils.isEmpty(approverId)) {
            return;
        }
        String id = auditItems.get(position).getId();
        if (TextUtils.isEmpty(id)) {
            return;
        }
        showDialog(getResources().getString(R.string.please_wait));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("approverId", approverId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body carries the item id and the current user as approverId. On success the row is
        // removed by the index captured at click time.
        PelvaraRestClient.post(this, "user/reject", null, jsonObject.toString(),
                new WbgResponseCallback<WbgResponse<RegisterAuditItemModel>>() {
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        dismissDialog();
                        Toast.makeText(PendingAuditActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<RegisterAuditItemModel> data) {
                        dismissDialog();
                        CollectionUtils.removeAt(auditItems, position);
                        if (adapter != null) {
                            adapter.setData(auditItems);
                        }
                        updateListState();
                    }
                });
    }

    private void chooseDepartment(int position) {
        // The index is remembered because the picker's result arrives later, in onActivityResult.
        approvePosition = position;
        Intent intent = new Intent(PendingAuditActivity.this, ApproveNewWithDepartment.class);
        startActivityForResult(intent, 603);
    }

    private void approveItem(final String deptIdCopy) {
        // Uses the same silent guards as rejectItem, applied to approvePosition.
        if (approvePosition < 0 || approvePosition > auditItems.size() - 1) {
            return;
        }
        String approverId = Account.getInstance().getUserId();
        if (TextUtils.isEmpty(approverId)) {
            return;
        }
        String id = auditItems.get(approvePosition).getId();
        if (TextUtils.isEmpty(id)) {
            return;
        }
        showDialog(getResources().getString(R.string.please_wait));
        JSONObject jsonObject = new JSONObject();
        String deptId = deptIdCopy;
        // A department id of "0" means no department was chosen and is sent as an empty deptIds
        // array. "12" is sent as ["12"].
        if ("0".equals(deptId)) {
            deptId = "";
        }
        try {
            JSONArray jsonArray = new JSONArray();
            jsonObject.put("id", id);
            jsonObject.put("approverId", approverId);
            if (!deptId.isEmpty()) {
                jsonArray.put(deptId);
            }
            jsonObject.put("deptIds", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The callback's toast uses this effectively final copy. An empty value shows the toast
        // asking for the new member's department to be set later.
        final String finalDeptId = deptId;
        PelvaraRestClient.post(this, "user/approve", null, jsonObject.toString(),
                new WbgResponseCallback<WbgResponse<RegisterAuditItemModel>>() {
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        dismissDialog();
                        Toast.makeText(PendingAuditActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<RegisterAuditItemModel> data) {
                        dismissDialog();
                        if (finalDeptId.isEmpty()) {
                            Toast.makeText(PendingAuditActivity.this, "操作成功,请及时在管理后台设置新人所属部门", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PendingAuditActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                        }

                        // Removes the row that was chosen before the department picker opened.
                        auditItems.remove(approvePosition);
                        if (adapter != null) {
                            adapter.setData(auditItems);
                        }
                        updateListState();
                    }
                });
    }
}
