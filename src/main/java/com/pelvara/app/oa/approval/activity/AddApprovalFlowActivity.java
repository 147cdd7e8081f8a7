/*
 * Lets the user build an ordered list of approvers and submits it as a new approval flow. The
 * caller passes the existing flows and a type string through getIntent. Picking and changing
 * approvers go through the contact book in single-select mode, and the chosen contacts are kept by
 * AddApprovalFlowView. On submit, the approver ids are posted to the server; the returned flow is
 * appended to the existing list, and both are broadcast on EventBus before the screen closes.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.ApprovalFlowEvent;
import com.pelvara.app.oa.approval.model.ApprovalFlow;
import com.pelvara.app.oa.approval.view.AddApprovalFlowView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加审批流
 */
public class AddApprovalFlowActivity extends BaseActivity {

    public static final String APPROVAL_FLOW_LIST = "approval_flow_list";
    public static final String TYPE = "type";
    private List<ApprovalFlow> approvalFlows = new ArrayList<>();

    private AddApprovalFlowView approvalFlowView;

    /**
     * The list is passed as a Serializable extra, so the given List must be serializable for the
     * Intent to carry it; type later becomes the first part of the submit URL.
     */
    public static Intent getIntent(Context context, List<ApprovalFlow> approvalFlows, String type) {

        Intent intent = new Intent(context, AddApprovalFlowActivity.class);
        intent.putExtra(APPROVAL_FLOW_LIST, (Serializable) approvalFlows);
        intent.putExtra(TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_approval_flow);
        initToolbar();

        // Only elements that really are ApprovalFlow are copied, so a missing extra or foreign
        // items leave the list empty instead of causing a cast error.
        if (getIntent().hasExtra(APPROVAL_FLOW_LIST)) {
            Object object = getIntent().getSerializableExtra(APPROVAL_FLOW_LIST);
            if (object instanceof List) {
                for (Object approvalFlow : (List) object) {
                    if (approvalFlow instanceof ApprovalFlow) {
                        approvalFlows.add((ApprovalFlow) approvalFlow);
                    }
                }
            }
        }
        if (approvalFlows == null) {
            approvalFlows = new ArrayList<>();
        }

        setTitle("添加审批流");
        approvalFlowView = (AddApprovalFlowView) findViewById(R.id.add_approval_flow_view);

        findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The select callback returns true only when an id was picked; the first id is
                // looked up as a user and appended as an approver.
                ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("选择联系人",
                        new ContactBookParam.ISelect() {
                            @Override
                            public boolean onSelect(List<Long> selectedIds, int nCallerData) {
                                if (selectedIds != null && selectedIds.size() > 0) {
                                    long userId = selectedIds.get(0);
                                    approvalFlowView.addApprover(ContactDoc.getInstance().getUser(userId));
                                    return true;
                                }
                                return false;
                            }
                        });
                ContactBookActivity.runActivity(AddApprovalFlowActivity.this, param);
            }
        });

        // Changing a row replaces the approver at the clicked position instead of appending; this
        // lookup uses getContact rather than getUser.
        approvalFlowView.setOnChangeClickListener(new AddApprovalFlowView.OnChangeListener() {
            @Override
            public void onChangeClick(final int position) {
                ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("选择联系人",
                        new ContactBookParam.ISelect() {
                            @Override
                            public boolean onSelect(List<Long> selectedIds, int nCallerData) {
                                if (selectedIds != null && selectedIds.size() > 0) {
                                    long userId = selectedIds.get(0);
                                    approvalFlowView.changeApprover(ContactDoc.getInstance().getContact(userId), position);
                                    return true;
                                }
                                return false;
                            }
                        });
                ContactBookActivity.runActivity(AddApprovalFlowActivity.this, param);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_simple_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The OK item submits, but the item is still passed to the base class.
        if (item.getItemId() == R.id.ok) {
            submit();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requires at least one approver, then posts {"process": [id, ...]} in the order the view
     * holds them, skipping null contacts.
     */
    private void submit() {
        if (approvalFlowView == null || approvalFlowView.getApprovers() == null || approvalFlowView.getApprovers().isEmpty()) {
            Toast.makeText(this, "请选择经办人", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject param = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (Contact contact : approvalFlowView.getApprovers()) {
            if (contact != null) {
                jsonArray.put(contact.getId());
            }
        }
        JsonHelp.putObject(param, "process", jsonArray);
        showDialog();
        // With a type of "leave" the request goes to "leave/reviews".
        PelvaraRestClient.post(this, String.format("%s/reviews", getIntent().getStringExtra(TYPE)), null,
                param.toString(), new PelvaraRestClient.SuccessCallBack() {
                    @Override
                    public void onObject(String warnString, JSONObject object) {
                        dismissDialog();
                        // A reply that cannot be converted gives null; the event is still posted
                        // with the unchanged list and a null new flow, and the screen still
                        // finishes.
                        ApprovalFlow approvalFlow = Convert.fromJson(object.toString(), ApprovalFlow.class);
                        if (approvalFlow != null) {
                            approvalFlows.add(approvalFlow);
                        }
                        EventBus.getDefault().post(new ApprovalFlowEvent(approvalFlows, approvalFlow));
                        finish();
                    }
                }
        );
    }
}
