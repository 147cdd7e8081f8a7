/*
 * Reads the request from the intent and lays out, in code, one label/value row for each non-empty
 * field. Only the pending page adds reject and approve buttons. Approve goes through
 * ApproveNewWithDepartment and comes back through onActivityResult. Both paths end in decide,
 * which posts a JSON body and, on success, closes the screen with the result code. decide reads
 * the item field set in onCreate, so it depends on onCreate having found the extra.
 */
package com.pelvara.lib.account.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.RegisterAuditItemModel;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One join request ("userInfo" extra): who asked, how to reach them, why, and when. Opened from
 * the pending list ("fromPage" 101) it offers approve and reject; approving first asks for the
 * department. A decided request is closed with result {@link PendingAuditActivity#RESULT_CODE}, so
 * the list drops it. From the passed (102) and rejected (103) lists it only shows the request.
 */
public class AuditDetailActivity extends BaseActivity {

    public static final int FROM_PENDING = 101;
    public static final int FROM_PASSED = 102;
    public static final int FROM_REJECTED = 103;
    /**
     * Request code for the department screen, matched in onActivityResult together with its
     * RESULT_DEPT.
     */
    private static final int REQUEST_DEPT = 603;

    private RegisterAuditItemModel item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("申请详情");
        // Without the item there is nothing to show or decide, so the screen closes, and the
        // return keeps the rest of onCreate from using a null item.
        item = (RegisterAuditItemModel) getIntent().getSerializableExtra("userInfo");
        if (item == null) {
            showToast("数据异常~");
            finish();
            return;
        }
        // A missing extra counts as the passed page, so the screen defaults to read-only.
        int fromPage = getIntent().getIntExtra("fromPage", FROM_PASSED);
        int pad = Utils.dpToPx(16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        addRow(root, "姓名", item.getFullName());
        addRow(root, "手机", item.getMobile());
        addRow(root, "邮箱", item.getEmail());
        addRow(root, "职位", item.getJobTitle());
        addRow(root, "申请理由", item.getReason());
        // Times of 0 or less are taken as unset, and their rows are left out.
        if (item.getCreatedAt() > 0) {
            addRow(root, "申请时间", DateUtils.formatChineseDate(item.getCreatedAt()));
        }
        // A pending request has no decision yet, so the review time is shown only on the other
        // pages.
        if (fromPage != FROM_PENDING && item.getApprovalTime() > 0) {
            addRow(root, "审核时间", DateUtils.formatChineseDate(item.getApprovalTime()));
        }
        if (fromPage == FROM_PENDING) {
            LinearLayout buttons = new LinearLayout(this);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.setPadding(0, pad, 0, 0);
            TextView reject = button("拒绝", "#999999");
            reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null deptId leaves deptIds out of the body, so a rejection carries no
                    // department.
                    decide("user/reject", null);
                }
            });
            TextView approve = button("同意", "#289BF0");
            approve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(AuditDetailActivity.this, ApproveNewWithDepartment.class), REQUEST_DEPT);
                }
            });
            // Width 0 with weight 1 splits the row evenly between the two buttons.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            lp.setMargins(pad / 2, 0, pad / 2, 0);
            buttons.addView(reject, lp);
            // A copy of the params keeps the two buttons from sharing one LayoutParams object,
            // while the weight and margins stay the same.
            buttons.addView(approve, new LinearLayout.LayoutParams(lp));
            root.addView(buttons);
        }
        // The ScrollView keeps long reasons and the buttons reachable on short screens.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(root);
        setContentView(scrollView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving the department screen any other way returns a different result code, so no
        // decision is sent.
        if (requestCode == REQUEST_DEPT && resultCode == ApproveNewWithDepartment.RESULT_DEPT && data != null) {
            String deptId = data.getStringExtra("deptid");
            // "0" means approve without a department and becomes "", which decide turns into an
            // empty deptIds array; "17" would give deptIds ["17"].
            decide("user/approve", "0".equals(deptId) ? "" : deptId);
        }
    }

    /**
     * Sends the decision; deptId is only given for an approval ("" approves without a department).
     */
    private void decide(String url, final String deptId) {
        String approverId = Account.getInstance().getUserId();
        // Without a request id or a logged-in user, the tap does nothing and shows no message.
        if (TextUtils.isEmpty(item.getId()) || TextUtils.isEmpty(approverId)) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("id", item.getId());
            body.put("approverId", approverId);
            if (deptId != null) {
                JSONArray deptIds = new JSONArray();
                if (!deptId.isEmpty()) {
                    deptIds.put(deptId);
                }
                body.put("deptIds", deptIds);
            }
        } catch (JSONException ignored) {
        }
        showDialog("请稍候...");
        // The dialog opened just above is dismissed in onFinish.
        PelvaraRestClient.post(this, url, null, body.toString(), new WbgResponseCallback<WbgResponse<RegisterAuditItemModel>>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                Toast.makeText(AuditDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<RegisterAuditItemModel> data) {
                // Only an approval with no department, an empty deptId, gets the reminder to set
                // the department in the admin console.
                if (deptId != null && deptId.isEmpty()) {
                    showToast("操作成功,请及时在管理后台设置新人所属部门");
                } else {
                    showToast("操作成功");
                }
                setResult(PendingAuditActivity.RESULT_CODE);
                finish();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    private void addRow(LinearLayout root, String label, String value) {
        // A null or empty value skips the whole row, label included.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(0, Utils.dpToPx(8), 0, Utils.dpToPx(8));
        TextView labelView = new TextView(this);
        labelView.setText(label);
        labelView.setTextColor(Color.parseColor("#999999"));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // The minimum width lines the values up in one column across the rows.
        labelView.setMinWidth(Utils.dpToPx(80));
        TextView valueView = new TextView(this);
        valueView.setText(value);
        valueView.setTextColor(Color.parseColor("#333333"));
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.addView(labelView);
        row.addView(valueView);
        root.addView(row);
    }

    private TextView button(String text, String color) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.parseColor(color));
        int p = Utils.dpToPx(10);
        view.setPadding(p, p, p, p);
        return view;
    }
}
