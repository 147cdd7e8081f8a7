/*
 * Walks the screens for creating and rejecting approvals. Answers are put into the session first.
 * A form is then opened either by its intent or by a link through SignedInSession.open. Each
 * picker the form starts is caught with started, launched, used and confirmed with its ok menu
 * item, after which the form shows the choice. After a submission the test reads back the JSON the
 * form posted and checks each id it carries. A second submit waits 700 ms so it is not ignored as
 * a repeated click.
 */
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
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * CRM deal approvals: created for a customer with a contract picked from its contracts, and rejected with a reason.
 * gct://crm/todo/approval/create?type=REFUND (the link a web page's createCrmTodoApproval opens) through Router and
 * the deep-link screen: the form opens as the refund form the link names, with the one approver of
 * customer/auth/approval/my filled in; sent without a customer it is refused and the customer picker opens; with a
 * customer and one of its contracts picked, amount and reason, it is posted to customer/approval/deal/refund/create.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmApprovalCreateJobTest {
    /**
     * One session per test; the screens read their answers from it, and the posted bodies are read
     * back through session.server.
     */
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Measures and lays the view out at 1080x1920 on every call, so a list bound since the last
     * call has rows to read. It returns all the texts joined by newlines.
     */
    private static String shown(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return String.join("\n", SignedInSession.texts(view));
    }

    /**
     * Polls because the next Intent may be queued after the click returns. getNextStartedActivity
     * removes each Intent it returns, so an Intent for another class is dropped by that poll.
     */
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
        // These are customer 3's two contracts. The test picks the second, id 62.
        session.put("contract/feed/customer/3", "{\"operations\":[\"CONTRACT_ACCESS\"],\"items\":["
                + "{\"id\":61,\"name\":\"Annual support\",\"customerId\":3,\"customerName\":\"Northwind Ltd\"},"
                + "{\"id\":62,\"name\":\"Spare parts\",\"customerId\":3,\"customerName\":\"Northwind Ltd\"}]}");
        // The create answer is 95. Until the form posts, session.server.get returns this served
        // answer, which is how the test sees that nothing was sent.
        session.put("customer/approval/deal/create", "95");
        // Only id and name are set. The form shows the name and posts the id as customerId.
        CustomerModel customer = new CustomerModel();
        customer.setId(3);
        customer.setName("Northwind Ltd");
        // as the customer detail's add menu opens it
        Activity create = SignedInSession.launch(CreateCrmApprovalActivity.buildIntent(RuntimeEnvironment.getApplication(), customer, "DEAL"));
        View root = create.getWindow().getDecorView();
        // The approver comes from customer/auth/approval/my, so the form has finished loading once
        // the approver's name shows.
        assertTrue(SignedInSession.await(() -> shown(root).contains("Han Meimei")));
        assertTrue(shown(root).contains("Northwind Ltd"));

        shadowOf(create).clickMenuItem(R.id.tv_right); // no contract yet: nothing sent, the contract picker opens
        Activity picker = SignedInSession.launch(started(create, SelectContractsActivity.class));
        assertEquals("95", session.server.get("customer/approval/deal/create").toString()); // nothing sent yet
        // The required-field message names the missing field, 合同.
        assertEquals(create.getString(R.string.crm_custom_edit_text_error_require, "合同"), ShadowToast.getTextOfLatestToast());
        RecyclerView contracts = picker.findViewById(R.id.recyclerView_contract_list);
        assertTrue(SignedInSession.await(() -> shown(contracts).contains("Spare parts")));
        assertTrue(shown(contracts).contains("Annual support"));
        // Position 1 is the second contract, id 62.
        contracts.findViewHolderForAdapterPosition(1).itemView.performClick();
        // ok confirms the pick and returns it to the form, which then shows the contract's name.
        shadowOf(picker).clickMenuItem(R.id.ok);
        assertTrue(SignedInSession.await(() -> shown(root).contains("Spare parts")));

        Thread.sleep(700); // one click per 600 ms
        shadowOf(create).clickMenuItem(R.id.tv_right);
        // Waits for both the post and the form finishing, so the sent body and the result intent
        // are final before they are read.
        assertTrue(SignedInSession.await(() -> session.server.get("customer/approval/deal/create") != null && create.isFinishing()));
        JsonObject sent = session.server.get("customer/approval/deal/create").getAsJsonObject();
        assertEquals(3, sent.get("customerId").getAsLong());
        assertEquals(62, sent.get("contractId").getAsLong());
        // 8 is the person id from principalIdInfo, not the entry id 2. The first approver entry
        // has no person and contributes nothing.
        assertEquals(8, sent.get("approvedById").getAsLong());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The result extra wraps the served id 95 as JSON.
        assertEquals("{\"id\":95}", shadowOf(create).getResultIntent().getStringExtra("create_result_data"));
    }

    @Test
    public void dealIsRejectedWithAReason() throws Exception {
        // The served operations include APPROVAL_REJECT, and the reject entry's click is expected
        // to open the reason screen.
        session.put("customer/approval/deal/51", "{\"operations\":[\"APPROVAL_ACCESS\",\"APPROVAL_PASS\",\"APPROVAL_REJECT\"],"
                + "\"item\":{\"id\":51,\"customerName\":\"Northwind Ltd\",\"contractName\":\"Annual support\",\"approvalType\":\"DEAL\",\"status\":0}}");
        // session.server.get returns this answer until the reason screen posts.
        session.put("customer/approval/deal/process", "1");
        Activity detail = SignedInSession.launch(CrmApprovalDetailActivity.class,
                CrmApprovalDetailActivity.buildIntent(RuntimeEnvironment.getApplication(), 51L));
        assertTrue(SignedInSession.await(() -> shown(detail.getWindow().getDecorView()).contains("Annual support")));
        detail.findViewById(R.id.layout_reject_approval).performClick();
        Activity reason = SignedInSession.launch(started(detail, RejectReasonActivity.class));

        EditText text = reason.findViewById(R.id.tv_reject_reason);
        // 501 characters is one over the limit the toast names, so the reason is refused before
        // anything is posted.
        StringBuilder tooLong = new StringBuilder();
        for (int i = 0; i < 501; i++) tooLong.append('x');
        text.setText(tooLong);
        shadowOf(reason).clickMenuItem(R.id.tv_right);
        assertEquals("驳回理由不能超过500个字符", ShadowToast.getTextOfLatestToast());
        assertEquals("1", session.server.get("customer/approval/deal/process").toString()); // still the served answer: nothing sent

        // A reason within the limit is expected to be posted with action REJECT and the approval
        // id 51.
        text.setText("Amount does not match the contract");
        shadowOf(reason).clickMenuItem(R.id.tv_right);
        // showedToast matches any toast shown so far, not only the latest one.
        assertTrue(SignedInSession.await(() -> ShadowToast.showedToast("驳回成功") && reason.isFinishing()));
        JsonObject sent = session.server.get("customer/approval/deal/process").getAsJsonObject();
        assertEquals(51, sent.get("approvalId").getAsLong());
        assertEquals("REJECT", sent.get("action").getAsString());
        assertEquals("Amount does not match the contract", sent.get("rejectedReason").getAsString());
    }

    @Test
    public void refundApprovalIsCreatedThroughItsRoute() throws Exception {
        // There is only one approver entry, so it is filled into the leader field.
        session.put("customer/auth/approval/my", "{\"items\":[{\"id\":2,\"principalIdInfo\":{\"id\":\"8\",\"fullname\":\"Han Meimei\"}}]}");
        // These rows feed the customer picker. The test picks the second row, customer 4.
        session.put("customer/web/filter/my", "{\"items\":[{\"id\":3,\"name\":\"Northwind Ltd\"},{\"id\":4,\"name\":\"Contoso\"}]}");
        // These are the contracts of customer 4, the one picked below. The second, id 62, is
        // chosen.
        session.put("contract/feed/customer/4", "{\"operations\":[\"CONTRACT_ACCESS\"],\"items\":["
                + "{\"id\":61,\"name\":\"Pilot\",\"customerId\":4,\"customerName\":\"Contoso\"},"
                + "{\"id\":62,\"name\":\"Rollout\",\"customerId\":4,\"customerName\":\"Contoso\"}]}");
        session.put("customer/approval/deal/refund/create", "96");
        // The link's type parameter selects the refund form, which the title and the reason label
        // then show.
        Activity form = SignedInSession.open("gct://crm/todo/approval/create?type=REFUND");
        assertEquals(CreateCrmApprovalActivity.class, form.getClass());
        assertEquals("新增合同退款", form.getTitle().toString());
        CrmCustomSelectItemView leader = form.findViewById(R.id.layout_leader);
        assertTrue(SignedInSession.await(() -> "Han Meimei".equals(leader.getContent())));
        CrmCustomEditText reason = form.findViewById(R.id.et_description);
        assertEquals("退款原因", reason.getTitle());
        // The refund form has a contract-amount field, which is posted below as contractAmount.
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout_contract_amount).getVisibility());

        shadowOf(form).clickMenuItem(R.id.tv_right); // no customer yet
        assertEquals(form.getString(R.string.crm_custom_edit_text_error_require, "客户"), ShadowToast.getTextOfLatestToast());
        Activity customers = SignedInSession.launch(started(form, SelectCustomerActivity.class)); // the picker the refusal opens
        RecyclerView rows = customers.findViewById(R.id.pull_refresh_list);
        assertTrue(SignedInSession.await(() -> shown(rows).contains("Contoso")));
        // Position 1 of the customer list is the second customer served, id 4.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(customers).clickMenuItem(R.id.ok);
        CrmCustomSelectItemView customer = form.findViewById(R.id.layout_select_customer);
        assertTrue(SignedInSession.await(() -> "Contoso".equals(customer.getContent())));

        // The contract picker is opened directly here, after the customer is set. It is expected
        // to list the contracts served for customer 4.
        form.findViewById(R.id.layout_select_contract).performClick();
        Activity contracts = SignedInSession.launch(started(form, SelectContractsActivity.class));
        RecyclerView contractRows = contracts.findViewById(R.id.recyclerView_contract_list);
        String[] listedText = new String[1];
        boolean listed = SignedInSession.await(() -> (listedText[0] = shown(contractRows)).contains("Rollout"));
        assertTrue(listedText[0], listed && listedText[0].contains("Pilot"));
        contractRows.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(contracts).clickMenuItem(R.id.ok);
        assertTrue(SignedInSession.await(() -> "Rollout".equals(((CrmCustomSelectItemView) form.findViewById(R.id.layout_select_contract)).getContent())));

        ((CrmCustomEditText) form.findViewById(R.id.layout_contract_amount)).setText("300");
        reason.setText("Paid twice");
        Thread.sleep(700); // one click per 600 ms
        shadowOf(form).clickMenuItem(R.id.tv_right);
        // isJsonObject tells the posted body apart from the served answer 96, which is a number.
        assertTrue(SignedInSession.await(() -> session.server.get("customer/approval/deal/refund/create").isJsonObject() && form.isFinishing()));
        JsonObject sent = session.server.get("customer/approval/deal/refund/create").getAsJsonObject();
        assertEquals(4, sent.get("customerId").getAsLong());
        assertEquals(62, sent.get("contractId").getAsLong());
        // The amount typed as text is posted as the string "300".
        assertEquals("300", sent.get("contractAmount").getAsString());
        assertEquals(8, sent.get("approvedById").getAsLong());
        assertEquals("Paid twice", sent.get("description").getAsString());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }
}
