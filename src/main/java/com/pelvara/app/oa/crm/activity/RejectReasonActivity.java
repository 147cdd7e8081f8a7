/*
 * Collects a reject reason for a CRM approval and submits it. buildIntent passes the approval id
 * and a type string. The send menu item checks the text, then submitReject calls the deal or
 * refund approval endpoint with the action "REJECT". On success it shows a toast, and after a
 * short delay posts DealCrmApprovalEvent and finishes; on failure it shows the error and stays
 * open so the user can send again.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.CrmApprovalApiController;
import com.pelvara.app.oa.crm.event.DealCrmApprovalEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

public class RejectReasonActivity extends RootActivity {

    @BindView(R.id.tv_reject_reason) EditText etRejectReason;

    private long approvalId;
    private String type;

    /**
     * type chooses the endpoint, "DEAL" or "REFUND". onCreate falls back to approvalId 0 when the
     * extra is missing.
     */
    public static Intent buildIntent(Context context, long approvalId, String type) {
        Intent intent = new Intent();
        intent.putExtra("approvalId", approvalId);
        intent.putExtra("type", type);
        intent.setClass(context, RejectReasonActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reject_reason);
        ButterKnife.bind(this);

        initToolbar();
        setTitle("驳回理由");

        approvalId = getIntent().getLongExtra("approvalId", 0);
        type = getIntent().getStringExtra("type");
    }

    /**
     * A type other than the two known strings, including null, sends nothing and gives no
     * feedback.
     */
    private void submitReject(String reason) {
        if (TextUtils.equals(type, "DEAL")) {
            submitDealReject(reason);
        } else if (TextUtils.equals(type, "REFUND")) {
            submitRefundReject(reason);
        }
    }

    private void submitDealReject(String reason) {
        CrmApprovalApiController.processApproval(this, approvalId, "REJECT",
                reason, new CrmApiCallback() {
                    @Override
                    public void onSuccess(Object... response) {
                        Toast.makeText(RejectReasonActivity.this, "驳回成功", Toast.LENGTH_SHORT).show();
                        // Posting the event and finishing both run inside the delayed runnable, so
                        // listeners hear of the reject just as this screen closes. The event
                        // carries no approval id.
                        App.runAfterShortDelay(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new DealCrmApprovalEvent());
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        Toast.makeText(RejectReasonActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Same flow as submitDealReject, but through the refund approval call.
     */
    private void submitRefundReject(String reason) {
        CrmApprovalApiController.processRefundApproval(this, approvalId, "REJECT", reason, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... response) {
                Toast.makeText(RejectReasonActivity.this, "驳回成功", Toast.LENGTH_SHORT).show();
                App.runAfterShortDelay(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new DealCrmApprovalEvent());
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(String errMsg) {
                Toast.makeText(RejectReasonActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only an upper bound is checked, so an empty reason passes. The limit applies to the trimmed
     * text while the untrimmed text is submitted: 495 characters plus 10 trailing spaces pass, and
     * all 505 are sent.
     */
    private boolean isReasonValid() {
        String text = String.valueOf(etRejectReason.getText());
        if (text.trim().length() > 500) {
            Toast.makeText(RejectReasonActivity.this, "驳回理由不能超过500个字符", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        menu.findItem(R.id.tv_right).setTitle("发送");
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns the superclass result for every item, including the send item after it has been
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tv_right) {
            if (isReasonValid()) {
                submitReject(String.valueOf(etRejectReason.getText()));
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
