/*
 * Shows the review history of one approval record in an ApproveStatusView. The model travels as a
 * serializable extra. onCreate reads it, finds the view in initViews and then fills the view
 * through showStatus.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.view.ApproveStatusView;
import com.pelvara.design.app.BaseActivity;

public class ApprovalHistoryActivity extends BaseActivity {
    public static final String INTENT_DETAIL = "_intent_detail";

    private ApproveStatusView statusView;

    public static void navApprovalHistoryActivity(Context context, ApprovalDetailModel detailModel) {
        // The screen opens only when the model has at least one review; otherwise the call does
        // nothing.
        if (detailModel.reviews != null && detailModel.reviews.size() > 0) {
            Intent intent = new Intent(context, ApprovalHistoryActivity.class);
            intent.putExtra(INTENT_DETAIL, detailModel);
            context.startActivity(intent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approve_history_layout);
        initToolbar();
        ApprovalDetailModel model = (ApprovalDetailModel) getIntent().getSerializableExtra(INTENT_DETAIL);

        // initViews runs first because showStatus uses statusView. A missing extra leaves the view
        // unfilled.
        initViews();
        if (model != null) {
            showStatus(model);
        }
    }

    private void initViews() {
        setTitle(R.string.approval_detail_title);
        statusView = (ApproveStatusView) findViewById(R.id.approve_status);
    }

    private void showStatus(ApprovalDetailModel model) {
        // Existing views are cleared before setStatus fills the view again.
        statusView.clearViews();
        statusView.setStatus(model);

    }
}
