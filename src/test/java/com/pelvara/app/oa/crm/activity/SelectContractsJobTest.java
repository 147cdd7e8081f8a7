package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.crm.model.CustomerModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The contract picker for one customer, as the deal approval opens it, when the user may not see that customer's
 * contracts: the server's contracts are withheld (no CONTRACT_ACCESS) and the picker shows it has none.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectContractsJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void customerContractsWithoutAccessShowNone() throws Exception {
        session.put("contract/feed/customer/3", "{\"operations\":[],\"items\":["
                + "{\"id\":61,\"name\":\"Annual support\",\"customerId\":3},{\"id\":62,\"name\":\"Spare parts\",\"customerId\":3}]}");
        session.put("customer/auth/approval/my", "{\"items\":[{\"id\":2,\"principalIdInfo\":{\"id\":\"8\",\"fullname\":\"Han Meimei\"}}]}");
        CustomerModel customer = new CustomerModel();
        customer.setId(3);
        customer.setName("Northwind Ltd");
        // the deal approval for customer 3, as the customer detail opens it; its send with no contract opens the picker
        Activity create = SignedInSession.launch(CreateCrmApprovalActivity.buildIntent(RuntimeEnvironment.getApplication(), customer, "DEAL"));
        assertTrue(SignedInSession.await(() -> SignedInSession.text(create).contains("Han Meimei"))); // the approver loaded
        shadowOf(create).clickMenuItem(R.id.tv_right);
        Intent[] next = new Intent[1];
        assertTrue(SignedInSession.await(() -> (next[0] = shadowOf(create).getNextStartedActivity()) != null));
        Activity picker = SignedInSession.launch(next[0]);
        assertEquals(SelectContractsActivity.class, picker.getClass());
        View empty = picker.findViewById(R.id.empty_view_contract);
        assertTrue(SignedInSession.await(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals("暂无合同", ((TextView) empty.findViewById(R.id.tv_empty_title)).getText().toString());
        assertEquals("选择合同", picker.getTitle().toString());
        assertEquals(0, ((RecyclerView) picker.findViewById(R.id.recyclerView_contract_list)).getAdapter().getItemCount());
    }
}
