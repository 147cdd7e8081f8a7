package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * gct://crm/todo/approval/create?type=REFUND (the link a web page's createCrmTodoApproval opens) through Router and
 * the deep-link screen: the CRM approval form opens as the refund form the link names, with the one approver of
 * customer/auth/approval/my filled in; sent without a customer it is refused and the customer picker opens; with a
 * customer and one of its contracts picked, amount and reason, it is posted to customer/approval/deal/refund/create.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmApprovalRouteJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static Activity next(Activity from, Class<?> screen) throws Exception {
        Intent[] next = new Intent[1];
        assertTrue(screen.getSimpleName(), SignedInSession.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return SignedInSession.launch(next[0]);
    }

    private static String laidOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return String.join("\n", SignedInSession.texts(view));
    }

    @Test
    public void refundApprovalIsCreatedThroughItsRoute() throws Exception {
        session.put("customer/auth/approval/my", "{\"items\":[{\"id\":2,\"principalIdInfo\":{\"id\":\"8\",\"fullname\":\"Han Meimei\"}}]}");
        session.put("customer/web/filter/my", "{\"items\":[{\"id\":3,\"name\":\"Northwind Ltd\"},{\"id\":4,\"name\":\"Contoso\"}]}");
        session.put("contract/feed/customer/4", "{\"operations\":[\"CONTRACT_ACCESS\"],\"items\":["
                + "{\"id\":61,\"name\":\"Pilot\",\"customerId\":4,\"customerName\":\"Contoso\"},"
                + "{\"id\":62,\"name\":\"Rollout\",\"customerId\":4,\"customerName\":\"Contoso\"}]}");
        session.put("customer/approval/deal/refund/create", "96");
        Activity form = SignedInSession.open("gct://crm/todo/approval/create?type=REFUND");
        assertEquals(CreateCrmApprovalActivity.class, form.getClass());
        assertEquals("新增合同退款", form.getTitle().toString());
        CrmCustomSelectItemView leader = form.findViewById(R.id.layout_leader);
        assertTrue(SignedInSession.await(() -> "Han Meimei".equals(leader.getContent())));
        CrmCustomEditText reason = form.findViewById(R.id.et_description);
        assertEquals("退款原因", reason.getTitle());
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout_contract_amount).getVisibility());

        shadowOf(form).clickMenuItem(R.id.tv_right); // no customer yet
        assertEquals(form.getString(R.string.crm_custom_edit_text_error_require, "客户"), ShadowToast.getTextOfLatestToast());
        Activity customers = next(form, SelectCustomerActivity.class); // the picker the refusal opens
        RecyclerView rows = customers.findViewById(R.id.pull_refresh_list);
        assertTrue(SignedInSession.await(() -> laidOut(rows).contains("Contoso")));
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(customers).clickMenuItem(R.id.ok);
        CrmCustomSelectItemView customer = form.findViewById(R.id.layout_select_customer);
        assertTrue(SignedInSession.await(() -> "Contoso".equals(customer.getContent())));

        form.findViewById(R.id.layout_select_contract).performClick();
        Activity contracts = next(form, SelectContractsActivity.class);
        RecyclerView contractRows = contracts.findViewById(R.id.recyclerView_contract_list);
        String[] shown = new String[1];
        boolean listed = SignedInSession.await(() -> (shown[0] = laidOut(contractRows)).contains("Rollout"));
        assertTrue(shown[0], listed && shown[0].contains("Pilot"));
        contractRows.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(contracts).clickMenuItem(R.id.ok);
        assertTrue(SignedInSession.await(() -> "Rollout".equals(((CrmCustomSelectItemView) form.findViewById(R.id.layout_select_contract)).getContent())));

        ((CrmCustomEditText) form.findViewById(R.id.layout_contract_amount)).setText("300");
        reason.setText("Paid twice");
        Thread.sleep(700); // one click per 600 ms
        shadowOf(form).clickMenuItem(R.id.tv_right);
        assertTrue(SignedInSession.await(() -> session.server.get("customer/approval/deal/refund/create").isJsonObject() && form.isFinishing()));
        JsonObject sent = session.server.get("customer/approval/deal/refund/create").getAsJsonObject();
        assertEquals(4, sent.get("customerId").getAsLong());
        assertEquals(62, sent.get("contractId").getAsLong());
        assertEquals("300", sent.get("contractAmount").getAsString());
        assertEquals(8, sent.get("approvedById").getAsLong());
        assertEquals("Paid twice", sent.get("description").getAsString());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }
}
