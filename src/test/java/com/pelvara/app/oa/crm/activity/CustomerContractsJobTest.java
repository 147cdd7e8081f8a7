package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.ContractAssociateType;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * A customer's contracts (CustomerContractsListActivity, as the customer detail's contract entry opens it) list
 * contract/feed/customer/{id}; its add button opens the contract form for that customer, whose opportunity field
 * opens SelectOpportunityActivity on the customer's opportunities; the one picked comes back to the form and is
 * posted with the contract. The contracts chosen for an associate (ContractAssociateType) are reviewed and trimmed in
 * ShowSelectedContractsActivity, and shown read-only where the associate can't be changed.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerContractsJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static Intent started(Activity from, Class<?> screen) throws Exception {
        Intent[] next = new Intent[1];
        assertTrue(screen.getSimpleName(), SignedInSession.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static String laidOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return String.join("\n", SignedInSession.texts(view));
    }

    @Test
    public void customerContractsThenAContractWithAPickedOpportunity() throws Exception {
        session.put("contract/feed/customer/3", "{\"operations\":[\"CONTRACT_ACCESS\",\"CONTRACT_CREATE\"],\"items\":["
                + "{\"id\":61,\"name\":\"Annual support\",\"customerName\":\"Northwind Ltd\",\"totalAmount\":1000,\"paidAmount\":500},"
                + "{\"id\":62,\"name\":\"Spare parts\",\"customerName\":\"Northwind Ltd\",\"totalAmount\":800,\"paidAmount\":0}]}");
        session.put("project/contract/config", "{\"openCrm\":false}");
        session.put("crm/contract/create/pre", "{\"isCreate\":1,\"customFieldView\":\"[]\",\"fieldRule\":{\"items\":[]}}");
        session.put("opportunity/feed/customer/3", "{\"operations\":[],\"items\":[{\"id\":71,\"name\":\"Fleet renewal\",\"expectedAmount\":\"5000\"},"
                + "{\"id\":72,\"name\":\"Spare parts 2027\",\"expectedAmount\":\"800\"}]}");
        session.put("customer/3", "{\"item\":{\"id\":3,\"name\":\"Northwind Ltd\"},\"operations\":[\"CUSTOMER_ACCESS\"]}");
        session.put("contract/create", "78");
        CustomerModel customer = new CustomerModel();
        customer.setId(3);
        customer.setName("Northwind Ltd");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerContractsListActivity.class);
        intent.putExtra("customer", customer); // as CustomerDetailFragment's contract entry builds it
        Activity list = SignedInSession.launch(CustomerContractsListActivity.class, intent);
        RecyclerView rows = list.findViewById(R.id.pull_refresh_list);
        String[] shown = new String[1];
        boolean listed = SignedInSession.await(() -> (shown[0] = laidOut(rows)).contains("Spare parts"));
        assertTrue(shown[0], listed && shown[0].contains("Annual support") && shown[0].contains("50.00%"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.fab).getVisibility()); // CONTRACT_CREATE

        list.findViewById(R.id.fab).performClick();
        Activity form = SignedInSession.launch(started(list, CrmContractActivity.class));
        CrmCustomSelectItemView customerField = form.findViewById(R.id.et_customer);
        assertEquals("Northwind Ltd", customerField.getContent());
        assertTrue(!customerField.isEnabled()); // the list's customer is fixed

        form.findViewById(R.id.et_opportunity).performClick();
        Intent toPicker = started(form, SelectOpportunityActivity.class);
        Activity picker = SignedInSession.launch(toPicker);
        assertEquals("选择商机", picker.getTitle().toString());
        RecyclerView opportunities = picker.findViewById(R.id.pull_refresh_list);
        boolean both = SignedInSession.await(() -> (shown[0] = laidOut(opportunities)).contains("Spare parts 2027"));
        assertTrue(shown[0], both && shown[0].contains("Fleet renewal") && shown[0].contains("Northwind Ltd"));
        opportunities.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(picker).clickMenuItem(R.id.ok);
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Fleet renewal", ((CrmCustomSelectItemView) form.findViewById(R.id.et_opportunity)).getContent());

        ((CrmCustomEditText) form.findViewById(R.id.et_title)).setText("Fleet contract");
        ((CrmCustomEditText) form.findViewById(R.id.et_total_amount)).setText("5000");
        shadowOf(form).clickMenuItem(R.id.tv_right);
        assertTrue(SignedInSession.await(() -> session.server.get("contract/create").isJsonObject() && form.isFinishing()));
        JsonObject sent = session.server.get("contract/create").getAsJsonObject();
        assertEquals(3, sent.get("customerId").getAsLong());
        assertEquals(71, sent.get("opportunityId").getAsLong());
        assertEquals("Fleet contract", sent.get("name").getAsString());
        assertEquals("5000", sent.get("totalAmount").getAsString());
    }

    @Test
    public void selectedContractsAreReviewedAndTrimmed() throws Exception {
        session.put("contract/web/filter/my", "{\"items\":[{\"id\":61,\"name\":\"Annual support\",\"customerName\":\"Northwind Ltd\"},"
                + "{\"id\":62,\"name\":\"Spare parts\",\"customerName\":\"Northwind Ltd\"},{\"id\":63,\"name\":\"Pilot\",\"customerName\":\"Contoso\"}]}");
        ContractAssociateType associate = new ContractAssociateType();
        associate.setDataList(Arrays.asList(data("61", "Annual support"), data("62", "Spare parts")));
        Activity form = Robolectric.buildActivity(Activity.class).setup().get(); // the form holding the associate

        associate.onClick(form, associate, false); // an associate that can't be changed: shown read-only
        Activity readOnly = SignedInSession.launch(shadowOf(form).getNextStartedActivity());
        assertEquals(ShowSelectedContractsActivity.class, readOnly.getClass());
        RecyclerView shownRows = readOnly.findViewById(R.id.recycleView_customer_list);
        String shown = laidOut(shownRows);
        assertTrue(shown, shown.contains("Annual support") && shown.contains("Spare parts"));
        assertEquals(View.GONE, shownRows.getChildAt(0).findViewById(R.id.img_delete_contract).getVisibility());

        associate.onClick(form, associate, true); // its "关联合同"
        Activity select = SignedInSession.launch(shadowOf(form).getNextStartedActivity());
        assertEquals(SelectContractsActivity.class, select.getClass());
        RecyclerView listRows = select.findViewById(R.id.recyclerView_contract_list);
        assertTrue(SignedInSession.await(() -> laidOut(listRows).contains("Pilot")));
        TextView count = select.findViewById(R.id.tv_contract_count);
        assertEquals("已选择2个合同", count.getText().toString());

        select.findViewById(R.id.view_show_selected_contracts).performClick();
        Activity selected = SignedInSession.launch(shadowOf(select).getNextStartedActivity());
        assertEquals(ShowSelectedContractsActivity.class, selected.getClass());
        assertEquals("已选合同", selected.getTitle().toString());
        RecyclerView rows = selected.findViewById(R.id.recycleView_customer_list);
        String listed = laidOut(rows);
        assertTrue(listed, listed.contains("Annual support") && listed.contains("Spare parts") && !listed.contains("Pilot"));
        rows.getChildAt(0).findViewById(R.id.img_delete_contract).performClick();
        String[] left = new String[1];
        boolean removed = SignedInSession.await(() -> !(left[0] = laidOut(rows)).contains("Annual support"));
        assertTrue(left[0], removed && left[0].contains("Spare parts"));
        shadowOf(selected).clickMenuItem(R.id.tv_right);
        assertTrue(selected.isFinishing());
        assertEquals("已选择1个合同", count.getText().toString());
    }

    private static AssociateData data(String id, String title) {
        AssociateData data = new AssociateData();
        data.id = id;
        data.title = title;
        data.type = "contract";
        return data;
    }
}
