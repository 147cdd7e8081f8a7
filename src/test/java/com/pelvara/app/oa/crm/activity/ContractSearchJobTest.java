package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Contract search, as the contract list opens it for all the user's contracts (type 1): an empty box sends nothing and
 * shows the hint; a keyword is posted to contract/web/filter/my with category ALL and the contracts served are handed to the list.
 * A receivable record shows its payment (amount, period, note, customer, owner); one without CONTRACT_RECORD_ACCESS
 * closes with the refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractSearchJobTest {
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
    public void searchPostsTheKeywordAndListsTheContractsFound() throws Exception {
        Activity search = SignedInSession.launch(ContractSearchActivity.class,
                ContractSearchActivity.getIntent(RuntimeEnvironment.getApplication(), ContractListActivity.MY_ALL_CONTRACT));
        EditText input = search.findViewById(R.id.et_search);
        input.setText("");
        SignedInSession.await(() -> false);
        assertNull(session.server.get("contract/web/filter/my")); // empty box: nothing sent
        assertEquals(View.VISIBLE, search.findViewById(R.id.view_hint).getVisibility());
        session.put("contract/web/filter/my", "{\"items\":[{\"id\":1,\"name\":\"Annual support\",\"customerName\":\"Northwind Ltd\","
                + "\"totalAmount\":10000,\"paidAmount\":2500},{\"id\":2,\"name\":\"Annual licence\",\"customerName\":\"Contoso\",\"totalAmount\":300}]}");
        input.setText("Annual");
        RecyclerView list = search.findViewById(R.id.pull_refresh_list);
        // both found are handed to the list (it is redrawn only on its next layout: CustomSwipeRefreshView.setState
        // does not notify the adapter, see the report)
        RecyclerView.Adapter rows = ((HeaderAndFooterRecyclerViewAdapter) list.getAdapter()).getInnerAdapter();
        assertTrue(SignedInSession.await(() -> rows.getItemCount() == 2));
        assertEquals(View.GONE, search.findViewById(R.id.empty_view).getVisibility());
        JsonObject sent = session.server.get("contract/web/filter/my").getAsJsonObject();
        assertEquals("Annual", sent.get("item").getAsString());
        assertEquals("ALL", sent.get("category").getAsString());
    }

    @Test
    public void receivableRecordShowsThePaymentOrClosesWithoutAccess() throws Exception {
        session.put("contract/record/31/view", "{\"operations\":[\"CONTRACT_RECORD_ACCESS\"],\"item\":{\"id\":31,\"contractId\":9,"
                + "\"stage\":2,\"paidAmount\":123456,\"payType\":1,\"paidDate\":1597492800000,\"isInvoice\":0,"
                + "\"ownerInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"},\"customerName\":\"Northwind Ltd\",\"description\":\"First payment\"}}");
        session.put("contract/record/32/view", "{\"operations\":[],\"item\":{\"id\":32,\"contractId\":9,\"stage\":3,"
                + "\"ownerInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"}}}");
        // as the contract's receivable records open a record
        Activity record = SignedInSession.launch(ReceivableMoneyRecordActivity.class,
                ReceivableMoneyRecordActivity.getIntent(RuntimeEnvironment.getApplication(), 31L));
        CrmCustomSelectItemView owner = record.findViewById(R.id.item_owner);
        assertTrue(SignedInSession.await(() -> "Li Lei".equals(owner.getContent())));
        assertEquals("回款记录", record.getTitle().toString());
        assertEquals("123,456.00", ((CrmCustomEditText) record.findViewById(R.id.et_amount)).getContent());
        assertEquals("2", ((CrmCustomEditText) record.findViewById(R.id.et_periods)).getContent());
        assertEquals("First payment", ((CrmCustomEditText) record.findViewById(R.id.et_desc)).getContent());
        assertEquals("Northwind Ltd", ((CrmCustomSelectItemView) record.findViewById(R.id.item_customer)).getContent());
        // a record the user may not view closes with the refusal
        Activity hidden = SignedInSession.launch(ReceivableMoneyRecordActivity.class,
                ReceivableMoneyRecordActivity.getIntent(RuntimeEnvironment.getApplication(), 32L));
        assertTrue(SignedInSession.await(hidden::isFinishing));
        assertEquals(hidden.getString(R.string.crm_no_permission_view_contract_record), ShadowToast.getTextOfLatestToast());
    }
}
