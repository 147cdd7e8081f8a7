package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.crm.model.CustomerModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** CRM deal approvals: created for a customer with a contract picked from its contracts, and rejected with a reason. */
@RunWith(RobolectricTestRunner.class)
public class CrmApprovalCreateJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static String shown(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return String.join("\n", SignedInSession.texts(view));
    }

    private static Intent started(Activity from, Class<?> screen) throws Exception {
        Intent[] next = new Intent[1];
        assertTrue(SignedInSession.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && screen.getName().equals(next[0].getComponent().getClassName())));
        return next[0];
    }

    @Test
    public void dealRecordIsCreatedWithAPickedContract() throws Exception {
        // the approver entry without its person is skipped: the one approver left is filled in
        session.put("customer/auth/approval/my", "{\"items\":[{\"id\":1},{\"id\":2,\"principalIdInfo\":{\"id\":\"8\",\"fullname\":\"Han Meimei\"}}]}");
        session.put("contract/feed/customer/3", "{\"operations\":[\"CONTRACT_ACCESS\"],\"items\":["
                + "{\"id\":61,\"name\":\"Annual support\",\"customerId\":3,\"customerName\":\"Northwind Ltd\"},"
                + "{\"id\":62,\"name\":\"Spare parts\",\"customerId\":3,\"customerName\":\"Northwind Ltd\"}]}");
        session.put("customer/approval/deal/create", "95");
        CustomerModel customer = new CustomerModel();
        customer.setId(3);
        customer.setName("Northwind Ltd");
        // as the customer detail's add menu opens it
        Activity create = SignedInSession.launch(CreateCrmApprovalActivity.buildIntent(RuntimeEnvironment.getApplication(), customer, "DEAL"));
        View root = create.getWindow().getDecorView();
        assertTrue(SignedInSession.await(() -> shown(root).contains("Han Meimei")));
        assertTrue(shown(root).contains("Northwind Ltd"));

        shadowOf(create).clickMenuItem(R.id.tv_right); // no contract yet: nothing sent, the contract picker opens
        Activity picker = SignedInSession.launch(started(create, SelectContractsActivity.class));
        assertEquals("95", session.server.get("customer/approval/deal/create").toString()); // nothing sent yet
        assertEquals(create.getString(R.string.crm_custom_edit_text_error_require, "合同"), ShadowToast.getTextOfLatestToast());
        RecyclerView contracts = picker.findViewById(R.id.recyclerView_contract_list);
        assertTrue(SignedInSession.await(() -> shown(contracts).contains("Spare parts")));
        assertTrue(shown(contracts).contains("Annual support"));
        contracts.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(picker).clickMenuItem(R.id.ok);
        assertTrue(SignedInSession.await(() -> shown(root).contains("Spare parts")));

        Thread.sleep(700); // one click per 600 ms
        shadowOf(create).clickMenuItem(R.id.tv_right);
        assertTrue(SignedInSession.await(() -> session.server.get("customer/approval/deal/create") != null && create.isFinishing()));
        JsonObject sent = session.server.get("customer/approval/deal/create").getAsJsonObject();
        assertEquals(3, sent.get("customerId").getAsLong());
        assertEquals(62, sent.get("contractId").getAsLong());
        assertEquals(8, sent.get("approvedById").getAsLong());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("{\"id\":95}", shadowOf(create).getResultIntent().getStringExtra("create_result_data"));
    }

    @Test
    public void dealIsRejectedWithAReason() throws Exception {
        session.put("customer/approval/deal/51", "{\"operations\":[\"APPROVAL_ACCESS\",\"APPROVAL_PASS\",\"APPROVAL_REJECT\"],"
                + "\"item\":{\"id\":51,\"customerName\":\"Northwind Ltd\",\"contractName\":\"Annual support\",\"approvalType\":\"DEAL\",\"status\":0}}");
        session.put("customer/approval/deal/process", "1");
        Activity detail = SignedInSession.launch(CrmApprovalDetailActivity.class,
                CrmApprovalDetailActivity.buildIntent(RuntimeEnvironment.getApplication(), 51L));
        assertTrue(SignedInSession.await(() -> shown(detail.getWindow().getDecorView()).contains("Annual support")));
        detail.findViewById(R.id.layout_reject_approval).performClick();
        Activity reason = SignedInSession.launch(started(detail, RejectReasonActivity.class));

        EditText text = reason.findViewById(R.id.tv_reject_reason);
        StringBuilder tooLong = new StringBuilder();
        for (int i = 0; i < 501; i++) tooLong.append('x');
        text.setText(tooLong);
        shadowOf(reason).clickMenuItem(R.id.tv_right);
        assertEquals("驳回理由不能超过500个字符", ShadowToast.getTextOfLatestToast());
        assertEquals("1", session.server.get("customer/approval/deal/process").toString()); // still the served answer: nothing sent

        text.setText("Amount does not match the contract");
        shadowOf(reason).clickMenuItem(R.id.tv_right);
        assertTrue(SignedInSession.await(() -> ShadowToast.showedToast("驳回成功") && reason.isFinishing()));
        JsonObject sent = session.server.get("customer/approval/deal/process").getAsJsonObject();
        assertEquals(51, sent.get("approvalId").getAsLong());
        assertEquals("REJECT", sent.get("action").getAsString());
        assertEquals("Amount does not match the contract", sent.get("rejectedReason").getAsString());
    }
}
