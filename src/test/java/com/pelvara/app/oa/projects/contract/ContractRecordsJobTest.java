/*
 * Robolectric tests that walk from the contract home to its record and invoice lists and on to
 * their create forms. Each test stubs server answers by path on a fresh SignedInSession.
 * `fromHome` taps a home entry and launches the list screen it starts. `listed` waits for rows and
 * lays them out so their texts can be read. The form tests press create with no contract picked,
 * then check for the warning toast and that the value stored under the send path is still the
 * stubbed `SENT_ANSWER`.
 */
package com.pelvara.app.oa.projects.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonParser;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The contract home's record entries: "receive records" lists the records of project/contract/payRecordList; "receive
 * invoices" lists project/contract/invoice/list and its add button opens the invoice form laid out by
 * api/project/invoice/type/{id}, which refuses to send without a contract ("please select the contract", nothing sent); the
 * records' add button opens the record types (receive specs) and a type opens the record form, refusing likewise.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractRecordsJobTest {
    /**
     * Stubbed reply for both send paths. The form tests also compare against it to show that no
     * request replaced it.
     */
    private static final String SENT_ANSWER = "{\"id\":\"v9\",\"type\":2,\"status\":1}";
    /**
     * Built anew in `setUp` and stopped in `tearDown`, so stubs never carry over from one test to
     * the next.
     */
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // Every test gets the same two invoice types: i1 for side 2 and i2 for side 1.
        session.put("api/project/invoice/type/list", "[{\"id\":\"i1\",\"name\":\"VAT\",\"types\":[2]},{\"id\":\"i2\",\"name\":\"Plain\",\"types\":[1]}]");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Starts `ContractMainActivity`, taps `entry` and launches whatever the tap started. If the
     * tap starts nothing, `getNextStartedActivity` returns null and the test fails on `toList`.
     */
    private static Activity fromHome(int entry) throws Exception {
        Activity home = SignedInSession.launch(ContractMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContractMainActivity.class));
        home.findViewById(entry).performClick();
        Intent toList = shadowOf(home).getNextStartedActivity();
        // The receive records entry and the receive invoices entry both lead to this one list
        // activity.
        assertEquals(ContractRecordListActivity.class.getName(), toList.getComponent().getClassName());
        return SignedInSession.launch(toList);
    }

    /**
     * Polls until the window holds a visible RecyclerView whose adapter has at least two items,
     * then returns the texts of its rows. A list with fewer than two rows fails the await, so the
     * empty records test never calls this.
     */
    private static List<String> listed(Activity list) throws Exception {
        // One-slot array so the polling lambda can hand the found list back; a plain local would
        // have to be effectively final.
        RecyclerView[] rows = new RecyclerView[1];
        assertTrue(SignedInSession.await(() -> {
            rows[0] = findRecycler(list.getWindow().getDecorView());
            return rows[0] != null && rows[0].getAdapter() != null && rows[0].getAdapter().getItemCount() >= 2;
        }));
        // An exact 1080 by 20000 pass makes the RecyclerView create a child for every row at once.
        // Without measure and layout it has no children, and `texts` would find none of the rows.
        rows[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rows[0].layout(0, 0, 1080, 20000);
        return SignedInSession.texts(rows[0]);
    }

    @Test
    public void receiveRecordsAreListed() throws Exception {
        session.put("project/contract/payRecordList", "{\"items\":["
                + "{\"id\":\"r1\",\"type\":2,\"amount\":\"1200\",\"status\":1,\"payType\":\"Bank transfer\",\"payDate\":1600000000000,\"contractName\":\"Office lease\"},"
                + "{\"id\":\"r2\",\"type\":2,\"amount\":\"800\",\"status\":1,\"payType\":\"Cash\",\"payDate\":1610000000000,\"contractName\":\"Cloud service\"}]}");
        Activity records = fromHome(R.id.contract_record_receive_layout);
        assertEquals(records.getString(R.string.contract_receive_record), records.getTitle().toString());
        List<String> shown = listed(records);
        // The failure message prints everything shown, so a missing pay type is easy to spot.
        assertTrue(shown.toString(), shown.contains("Bank transfer") && shown.contains("Cash"));
        // Amounts are compared through `ContractUtils.formatAmount`, so the check follows the
        // app's own formatting, not a literal like "1200".
        assertTrue(shown.toString(), shown.contains(ContractUtils.formatAmount(1200)) && shown.contains(ContractUtils.formatAmount(800)));
    }

    @Test
    public void invoiceFormRefusesToSendWithoutAContract() throws Exception {
        session.put("project/contract/invoice/list", "{\"items\":["
                + "{\"id\":\"v1\",\"type\":2,\"amount\":\"500\",\"status\":1,\"invoiceType\":\"VAT\",\"invoiceDate\":1600000000000},"
                + "{\"id\":\"v2\",\"type\":2,\"amount\":\"700\",\"status\":1,\"invoiceType\":\"Plain\",\"invoiceDate\":1610000000000}]}");
        // Layout of invoice type i1: three required default fields and two optional custom fields,
        // Title and Tax number. The test later looks for those two names in the form.
        session.put("api/project/invoice/type/i1", "{\"defaultFields\":[{\"name\":\"name\",\"required\":1},{\"name\":\"amount\",\"required\":1},"
                + "{\"name\":\"invoiceType\",\"required\":1}],\"customFields\":[{\"customFieldId\":\"f1\",\"name\":\"Title\",\"type\":1,\"status\":\"0\",\"required\":0},"
                + "{\"customFieldId\":\"f2\",\"name\":\"Tax number\",\"type\":1,\"status\":\"0\",\"required\":0}]}");
        session.put("api/project/contract/invoice/nextstep", SENT_ANSWER);
        Activity invoices = fromHome(R.id.contract_receive_invoice_layout);
        List<String> shown = listed(invoices);
        assertTrue(shown.toString(), shown.contains("VAT") && shown.contains("Plain"));

        View fab = invoices.findViewById(R.id.fab);
        // The add button must be visible on the invoice list before it is tapped.
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        Intent toCreate = shadowOf(invoices).getNextStartedActivity();
        assertEquals(InvoiceCreateActivity.class.getName(), toCreate.getComponent().getClassName());
        Activity create = SignedInSession.launch(toCreate);
        LinearLayout custom = create.findViewById(R.id.llCustomerLayout);
        // Custom fields are added after the layout answer arrives, so wait until two children
        // exist.
        assertTrue(SignedInSession.await(() -> custom.getChildCount() >= 2));
        List<String> fields = SignedInSession.texts(custom);
        assertTrue(fields.toString(), fields.contains("Title") && fields.contains("Tax number"));

        // Create is pressed with no contract chosen, the case the form must refuse.
        shadowOf(create).clickMenuItem(R.id.action_create);
        // The expected toast is built from `select_contract` by the same helper the app uses, so
        // any wording around the name stays in step.
        String selectContract = ContractUtils.getToastText(create.getResources(), create.getString(R.string.select_contract));
        assertTrue(SignedInSession.await(() -> ShadowToast.showedToast(selectContract)));
        assertEquals(JsonParser.parseString(SENT_ANSWER), session.server.get("api/project/contract/invoice/nextstep")); // nothing sent
    }

    @Test
    public void recordFormFromTheRecordsRefusesToSendWithoutAContract() throws Exception {
        // An empty record list: this test only needs the add button on the list screen.
        session.put("project/contract/payRecordList", "{\"items\":[]}");
        // Two receive specs and one pay spec. Only s2 carries `specTypeId` st2, whose form layout
        // is stubbed next.
        session.put("api/project/spec/type/payAndReceive/contractToSpecList", "{\"receiveSpec\":[{\"id\":\"s1\",\"name\":\"Deposit\"},"
                + "{\"id\":\"s2\",\"name\":\"Final payment\",\"specTypeId\":\"st2\",\"specTypeName\":\"Final payment\",\"contractTypeId\":\"t1\"}],\"paySpec\":[{\"id\":\"s3\",\"name\":\"Supplier fee\"}]}");
        session.put("api/project/spec/type/st2", "{\"defaultFields\":[{\"name\":\"amount\",\"required\":1}],"
                + "\"customFields\":[{\"customFieldId\":\"f1\",\"name\":\"Bank\",\"type\":1,\"status\":\"0\",\"required\":0},"
                + "{\"customFieldId\":\"f2\",\"name\":\"Voucher\",\"type\":1,\"status\":\"0\",\"required\":0}]}");
        session.put("api/project/contract/funds/nextstep", SENT_ANSWER);
        Activity records = fromHome(R.id.contract_record_receive_layout);
        records.findViewById(R.id.fab).performClick();
        Intent toTypes = shadowOf(records).getNextStartedActivity();
        assertEquals(RecordTypeActivity.class.getName(), toTypes.getComponent().getClassName());
        Activity types = SignedInSession.launch(toTypes);
        RecyclerView list = types.findViewById(R.id.recycler);
        assertTrue(SignedInSession.await(() -> list.getAdapter().getItemCount() == 2)); // the receive specs only
        // Same exact-size layout as in `listed`, so child rows exist to be tapped.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> shown = SignedInSession.texts(list);
        assertTrue(shown.toString(), shown.contains("Deposit") && shown.contains("Final payment"));
        // The second laid-out row, which in list order is Final payment, so its form loads the st2
        // layout with Bank and Voucher.
        list.getChildAt(1).performClick();
        Intent toCreate = shadowOf(types).getNextStartedActivity();
        assertEquals(RecordCreateActivity.class.getName(), toCreate.getComponent().getClassName());

        Activity create = SignedInSession.launch(toCreate);
        LinearLayout custom = create.findViewById(R.id.llCustomerLayout);
        assertTrue(SignedInSession.await(() -> custom.getChildCount() >= 2));
        List<String> fields = SignedInSession.texts(custom);
        assertTrue(fields.toString(), fields.contains("Bank") && fields.contains("Voucher"));
        shadowOf(create).clickMenuItem(R.id.action_create);
        String selectContract = ContractUtils.getToastText(create.getResources(), create.getString(R.string.select_contract));
        assertTrue(SignedInSession.await(() -> ShadowToast.showedToast(selectContract)));
        assertEquals(JsonParser.parseString(SENT_ANSWER), session.server.get("api/project/contract/funds/nextstep")); // nothing sent
    }

    /**
     * Depth-first search for the first RecyclerView that is itself visible; it returns null when
     * none is found. A hidden RecyclerView is not returned, but the views inside it are still
     * searched.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView && view.getVisibility() == View.VISIBLE) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
