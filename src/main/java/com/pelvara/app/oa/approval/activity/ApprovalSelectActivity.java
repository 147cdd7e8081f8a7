/*
 * Lets the user pick or delete a saved approval flow from a list passed in by the caller.
 * navApprovalSelectActivity packs the current flow, the flow list and a type string into the
 * intent. onCreate rebuilds the list, adds one ApprovalFlowItemView per flow and checks the one
 * whose id matches the current flow. Picking a different flow posts an ApprovalFlowEvent with the
 * list and the choice, then finishes, so callers get the result through EventBus rather than an
 * activity result. While registered, the screen also finishes on any ApprovalFlowEvent.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.ApprovalFlowEvent;
import com.pelvara.app.oa.approval.model.ApprovalFlow;
import com.pelvara.app.oa.approval.view.ApprovalFlowItemView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApprovalSelectActivity extends BaseActivity {

    /**
     * Extra keys for the current flow and the flow list; the separate type extra goes into the
     * add-flow intent and the delete URL.
     */
    public static final String PROCESS_SELECTED = "processId";

    public static final String PROCESS_FLOW = "process_flows";

    private ArrayList<ApprovalFlow> flows = new ArrayList<>();
    private ApprovalFlow selectedFlow;
    private LinearLayout flowContainer;

    /**
     * Flipped on each options item selection; onPrepareOptionsMenu shows the save label when it is
     * on and the manage label when it is off.
     */
    private boolean manageMode;

    public static void navApprovalSelectActivity(Context context, ApprovalFlow flow, List<ApprovalFlow> flows, String type) {
        Intent intent = new Intent(context, ApprovalSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(PROCESS_SELECTED, flow);
        // The list is cast to Serializable; onCreate reads it back only if it is an ArrayList,
        // keeping just its ApprovalFlow entries.
        bundle.putSerializable(PROCESS_FLOW, (Serializable) flows);
        bundle.putString("type", type);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_flow);

        initToolbar();
        setTitle(R.string.choose_approval);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        Serializable obj = getIntent().getSerializableExtra(PROCESS_FLOW);
        if (obj instanceof ArrayList) {
            for (Object o : ((ArrayList) obj)) {
                if (o instanceof ApprovalFlow) {
                    flows.add((ApprovalFlow) o);
                }
            }
        }
        selectedFlow = (ApprovalFlow) getIntent().getSerializableExtra(PROCESS_SELECTED);

        flowContainer = (LinearLayout) findViewById(R.id.layout_approval_flows);
        for (ApprovalFlow flow : flows) {
            addFlowItem(flow);
        }

        findViewById(R.id.title_bar_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = AddApprovalFlowActivity.getIntent(ApprovalSelectActivity.this, flows,
                        getIntent().getStringExtra("type"));
                startActivityForResult(intent, 1);
            }
        });

        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_flow_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (manageMode) {
            MenuItem manageMenu = menu.findItem(R.id.manager);
            manageMenu.setTitle("保存");
        } else {
            MenuItem manageMenu = menu.findItem(R.id.manager);
            manageMenu.setTitle("管理");
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item comes here: the mode flips, each flow view is toggled, and
        // invalidateOptionsMenu makes onPrepareOptionsMenu relabel the item.
        int count = flowContainer.getChildCount();
        manageMode = !manageMode;
        for (int i = 0; i < count; i++) {
            View view = flowContainer.getChildAt(i);
            if (view instanceof ApprovalFlowItemView) {
                ((ApprovalFlowItemView) view).toggle();
            }
        }
        invalidateOptionsMenu();
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * This also receives the event that this screen posts itself in sendResultAndFinish.
     */
    public void onEvent(ApprovalFlowEvent event) {
        finish();
    }

    private void addFlowItem(ApprovalFlow flow) {
        ApprovalFlowItemView flowItemView = new ApprovalFlowItemView(this);
        flowItemView.setApprovalFlow(flow);
        flowItemView.setOnItemStatusListener(new ApprovalFlowItemView.OnItemStatusListener() {
            @Override
            public void onItemRemoved(ApprovalFlowItemView view, ApprovalFlow flow, boolean remove) {
                // The flow leaves the local list and the server delete is sent without waiting for
                // it. With remove true and flows left, the first remaining flow becomes selected.
                flows.remove(flow);
                deleteFlow(flow);
                if (remove && !flows.isEmpty()) {
                    selectFlow(flows.get(0));
                }
            }

            @Override
            public void onItemChecked(ApprovalFlowItemView view, ApprovalFlow flow, boolean sendResult) {
                // Only a flow whose id differs from the current selection posts a result; checking
                // the current flow again does nothing.
                if (sendResult && (selectedFlow == null || !flow.id.equals(selectedFlow.id))) {
                    selectFlow(flow);
                    sendResultAndFinish();
                }
            }
        });
        flowContainer.addView(flowItemView);
        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) flowItemView.getLayoutParams();
        flowItemView.setLayoutParams(lp);
        // Matched by id with TextUtils.equals, so two null ids count as equal.
        if (selectedFlow != null && TextUtils.equals(flow.id, selectedFlow.id)) {
            flowItemView.setChecked(true);
        }

    }

    private void deleteFlow(final ApprovalFlow flow) {
        // The URL is the intent's type extra, then /reviews/, then the flow id; only success is
        // handled, with a toast.
        String cmd = String.format("%s/reviews/%s", getIntent().getStringExtra("type"), flow.id);
        PelvaraRestClient.deleteRequest(cmd)
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        showToast("删除成功！");
                    }
                });

    }

    /**
     * Checks the view whose flow equals the given one and unchecks every other flow view.
     */
    private void selectFlow(ApprovalFlow flow) {
        if (flow == null) {
            return;
        }

        selectedFlow = flow;

        int count = flowContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = flowContainer.getChildAt(i);
            if (view instanceof ApprovalFlowItemView) {
                ApprovalFlowItemView approvalFlowItemView = (ApprovalFlowItemView) view;
                approvalFlowItemView
                        .setChecked(flow.equals(approvalFlowItemView.getApprovalFlow()));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back and toolbar back both only finish, posting no event, so the caller keeps
        // its previous flow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        finish();
    }

    private void sendResultAndFinish() {
        // The result goes out by EventBus; this screen, still registered, receives it too in
        // onEvent.
        ApprovalFlowEvent event = new ApprovalFlowEvent(flows, selectedFlow);
        EventBus.getDefault().post(event);

        finish();
    }
}
