/*
 * Checks the contract pay-plan and payment-record screens against a SignedInSession with canned
 * replies per request path, covering the unpaid plan list, the paid statistics chart, and the
 * forms that create or update plans and records. Each test builds its own session, and tearDown
 * also releases the ContactDoc singleton so contacts added by one test do not stay for the next.
 * shown() lays a view tree out at 1080×1920 and joins its texts, and tests poll it through
 * SignedInSession.await because replies land asynchronously. Screens started by another screen are
 * taken from shadowOf(...).getNextStartedActivity() and launched by hand, since Robolectric only
 * records such starts.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.highlight.Highlight;
import com.google.gson.JsonObject;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserObj;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.crm.fragment.ContractPlanListFragment;
import com.pelvara.app.oa.crm.fragment.ContractRecordListFragment;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.lib.sdk.utils.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Contract plans and payments: the unpaid plans of the people chosen on the CRM platform page, the paid-against-planned
 * statistics the statistics page's "contract paid" tile opens, and a contract's receivable records (its detail's second page).
 */
@RunWith(RobolectricTestRunner.class)
public class CrmContractPlanJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        // Released before the session stops so that the people added in
        // unpaidPlansOfTheChosenPeople are not seen by later tests.
        ContactDoc.release();
        session.stop();
    }

    private static String shown(View root) {
        // A RecyclerView creates and binds its rows only during layout, so without this step the
        // joined texts would miss every list row.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return String.join("\n", SignedInSession.texts(root));
    }

    @Test
    public void unpaidPlansOfTheChosenPeople() throws Exception {
        // Starts from a fresh contact store, so the two people below are added to an empty store
        // and looked up from it.
        ContactDoc.release();
        String[] names = {"Li Lei", "Han Meimei"};
        for (int i = 0; i < names.length; i++) {
            UserObj user = new UserObj();
            // Li Lei gets id 7 and Han Meimei id 8, the ids chosen below and expected back in the
            // request's scope.
            user.setId(7 + i);
            user.setName(names[i]);
            ContactDoc.getInstance().addContact(user);
        }
        List<Contact> chosen = ContactDoc.getInstance().getContactsByIds(java.util.Arrays.asList(7L, 8L));
        // Plan 1 owes 123456 with 5000 paid; plan 2 owes 800 and has no paidAmount at all.
        session.put("crm/platform/feed/contract/pay/un", "{\"items\":[{\"id\":1,\"contractId\":9,\"contractName\":\"Annual support\","
                + "\"stage\":2,\"receivable\":123456,\"paidAmount\":5000},{\"id\":2,\"contractId\":10,\"contractName\":\"Pilot\",\"stage\":1,\"receivable\":800}]}");
        // as the platform page's "more" of the plans due within 7 days opens it
        Activity list = SignedInSession.launch(ContractPlanListActivity.getIntent(RuntimeEnvironment.getApplication(), 7, false, chosen));
        View root = list.getWindow().getDecorView();
        String[] text = new String[1];
        assertTrue(SignedInSession.await(() -> (text[0] = shown(root)).contains("Pilot")));
        // 123456 is shown in units of 10,000 as 12.34万, cut rather than rounded from 12.3456,
        // while 5000 and 800 stay below that unit and read 5000.00 and 800.00.
        assertTrue(text[0], text[0].contains("Annual support") && text[0].contains("12.34万") && text[0].contains("5000.00") && text[0].contains("800.00"));
        assertEquals(View.GONE, list.findViewById(R.id.empty_view).getVisibility());
        JsonObject sent = session.server.get("crm/platform/feed/contract/pay/un").getAsJsonObject();
        // The chosen people are sent as a JSON array of their ids, along with the day window from
        // the intent and the first page's offset.
        assertEquals("[7,8]", sent.get("scope").toString());
        assertEquals(7, sent.get("days").getAsInt());
        assertEquals(0, sent.get("offset").getAsInt());
        // overdue (0 days) with none due: the placeholder
        session.put("crm/platform/feed/contract/pay/un", "{\"items\":[]}");
        Activity overdue = SignedInSession.launch(ContractPlanListActivity.getIntent(RuntimeEnvironment.getApplication(), 0, true, chosen));
        // The recorded body is overwritten by each newer request, so days turning to 0 shows that
        // the overdue screen has sent its query.
        assertTrue(SignedInSession.await(() -> session.server.get("crm/platform/feed/contract/pay/un").getAsJsonObject().get("days").getAsInt() == 0));
        // The condition never holds and the result is ignored; the call only gives the empty reply
        // time to reach the screen before the placeholder is checked.
        SignedInSession.await(() -> false);
        assertEquals(View.VISIBLE, overdue.findViewById(R.id.empty_view).getVisibility());
        assertEquals("暂无回款计划", ((TextView) overdue.findViewById(R.id.tv_empty_title)).getText().toString());
    }

    /** A plan opened from the unpaid list (by its id alone) and edited there is saved against its own contract. */
    @Test
    public void aPlanOpenedFromTheListKeepsItsContractWhenEdited() throws Exception {
        session.put("crm/platform/feed/contract/pay/un", "{\"items\":[{\"id\":1,\"contractId\":9,\"contractName\":\"Annual support\",\"stage\":2,\"receivable\":800}]}");
        // The plan's view reply grants CONTRACT_PLAN_EDIT, which the edit below needs, and names
        // contract 9.
        session.put("contract/plan/1/view", "{\"operations\":[\"CONTRACT_PLAN_ACCESS\",\"CONTRACT_PLAN_EDIT\"],\"item\":{\"id\":1,\"contractId\":9,"
                + "\"stage\":2,\"receivable\":800,\"paidDate\":1700000000000,\"ownerInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"}}}");
        // An empty list of people is passed here; only the row and the pages it opens are checked.
        Activity list = SignedInSession.launch(ContractPlanListActivity.getIntent(RuntimeEnvironment.getApplication(), 7, false, new java.util.ArrayList<>()));
        View root = list.getWindow().getDecorView();
        assertTrue(SignedInSession.await(() -> shown(root).contains("Annual support")));
        ((RecyclerView) list.findViewById(R.id.pull_refresh_list)).getChildAt(0).performClick();
        Activity plan = SignedInSession.launch(shadowOf(list).getNextStartedActivity());
        assertTrue(SignedInSession.await(() -> SignedInSession.text(plan).contains("800.00")));

        // The receivable field opens a separate editor screen; typing 900 there and pressing its
        // tv_right menu item saves the plan.
        plan.findViewById(R.id.et_should_get).performClick();
        Activity editor = SignedInSession.launch(shadowOf(plan).getNextStartedActivity());
        ((android.widget.EditText) editor.findViewById(R.id.et_content)).setText("900");
        shadowOf(editor).clickMenuItem(R.id.tv_right);
        assertTrue(SignedInSession.await(() -> session.server.get("contract/plan/1/update") != null));
        JsonObject sent = session.server.get("contract/plan/1/update").getAsJsonObject();
        // The update body must carry the new 900 in place of 800, together with contractId 9.
        assertEquals(900, sent.get("receivable").getAsInt());
        assertEquals(9, sent.get("contractId").getAsInt());
    }

    @Test
    public void paidStatisticsSetRecordsAgainstPlans() throws Exception {
        // January: 5,000 paid of 20,000 planned; February: paid with nothing planned
        session.put("crm/contract/statistics/amount/paid/curve", "{\"items\":[{\"index\":1,\"statistics\":{\"paidAmount\":5000,\"receivable\":20000}},"
                + "{\"index\":2,\"statistics\":{\"paidAmount\":3000,\"receivable\":0}}]}");
        // as the statistics page's "contract paid" tile opens it
        Activity paid = SignedInSession.launch(CrmContractStatisticsActivity.buildIntent(RuntimeEnvironment.getApplication(), 2));
        // The chart and the count text belong to the statistics page opened above.
        BarChart chart = paid.findViewById(R.id.contract_chart);
        TextView count = paid.findViewById(R.id.tv_contract_count);
        // Waits for the chart data and the count together; before any bar is chosen the count
        // reads 25%, the first month's 5000 paid of 20000 planned, with no decimals.
        assertTrue(SignedInSession.await(() -> chart.getData() != null && "25%".contentEquals(count.getText())));
        // One entry per month item in the reply.
        assertEquals(2, chart.getData().getDataSetByIndex(0).getEntryCount());
        // 5000 stays under the 10,000 unit and reads 5000.00, while 20000 reads 2.00万.
        assertEquals("合同回款记录:5000.00", ((TextView) paid.findViewById(R.id.tv_contract_text1)).getText().toString());
        assertEquals("合同回款计划:2.00万", ((TextView) paid.findViewById(R.id.tv_contract_text2)).getText().toString());
        // Highlight(1, 0, -1) picks x 1 in data set 0, the second month; true makes the chart call
        // its selection listener, which recomputes the count from 3000 paid of 0 planned, a zero
        // plan shown as 超100%.
        chart.highlightValue(new Highlight(1, 0, -1), true); // February chosen: nothing planned
        assertEquals("超100%", count.getText().toString());
        JsonObject sent = session.server.get("crm/contract/statistics/amount/paid/curve").getAsJsonObject();
        // The query is for the calendar year current on the test machine, broken down by month.
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR), sent.get("year").getAsInt());
        assertEquals("MONTH", sent.get("type").getAsString());
    }

    @Test
    public void receivableRecordsOfAContract() throws Exception {
        session.put("contract/9/portal", "{\"operations\":[\"CONTRACT_ACCESS\"],\"item\":{\"id\":9,\"name\":\"Annual support\",\"customerName\":\"Northwind Ltd\"}}");
        session.put("contract/9/plan/feed", "{\"items\":[]}");
        // Records 31 and 32 differ in payType and isInvoice, so both pay-type labels and both
        // invoice labels must appear; which row carries which label is not checked.
        session.put("contract/9/record/feed", "{\"items\":[{\"id\":31,\"contractId\":9,\"stage\":1,\"paidAmount\":5000,\"payType\":1,\"isInvoice\":1},"
                + "{\"id\":32,\"contractId\":9,\"stage\":2,\"paidAmount\":123456,\"payType\":0,\"isInvoice\":0}]}");
        ContractModel model = new ContractModel();
        model.id = 9;
        App.stashObject(ContractDetailActivity.class, model); // as the contract list opens a contract
        FragmentActivity detail = (FragmentActivity) SignedInSession.launch(ContractDetailActivity.class,
                ContractDetailActivity.buildIntent(RuntimeEnvironment.getApplication()));
        View[] page = new View[2];
        String[] text = new String[1];
        assertTrue(SignedInSession.await(() -> {
            // The detail's pages are fragments, so the records page and the plans page are looked
            // up by type on every poll, as they may not exist yet when the wait starts.
            for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ContractRecordListFragment) page[0] = fragment.getView();
                if (fragment instanceof ContractPlanListFragment) page[1] = fragment.getView();
            }
            return page[0] != null && (text[0] = shown(page[0])).contains("2期");
        }));
        // no plans: the plan page shows its placeholder
        TextView noPlans = page[1].findViewById(R.id.tv_empty_title);
        assertTrue(SignedInSession.await(() -> "还没有计划哦".contentEquals(noPlans.getText()))); // the plans may be answered after the records
        // The records use the same money formats as the plans: 5000 reads 5000.00 and 123456 reads
        // 12.34万.
        assertTrue(text[0], text[0].contains("1期") && text[0].contains("5000.00") && text[0].contains("12.34万"));
        assertTrue(text[0], text[0].contains("现金") && text[0].contains("银行转账") && text[0].contains("已开票") && text[0].contains("未开票"));
        shown(page[0]); // laid out again after the wait
        RecyclerView records = page[0].findViewById(R.id.contract_plan_listView);
        // Adapter position 1 is record 32, so the started intent must name the record page and
        // carry id 32.
        records.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReceivableMoneyRecordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(32L, next.getLongExtra(ReceivableMoneyRecordActivity.REQUEST_ID, 0L));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void planAndRecordAreAddedFromTheDetailsButton() throws Exception {
        session.put("contract/9/portal", "{\"operations\":[\"CONTRACT_ACCESS\"],\"item\":{\"id\":9,\"name\":\"Annual support\",\"customerName\":\"Northwind Ltd\"}}");
        session.put("contract/9/plan/feed", "{\"items\":[{\"id\":21,\"contractId\":9,\"stage\":2,\"receivable\":800}]}");
        session.put("contract/9/record/feed", "{\"items\":[]}");
        // The create replies return new ids; the test reads only the request bodies recorded for
        // these paths.
        session.put("contract/plan/create", "{\"id\":22}");
        ContractModel model = new ContractModel();
        model.id = 9;
        App.stashObject(ContractDetailActivity.class, model);
        FragmentActivity detail = (FragmentActivity) SignedInSession.launch(ContractDetailActivity.class,
                ContractDetailActivity.buildIntent(RuntimeEnvironment.getApplication()));
        // Waits until the single plan, stage 2, is on screen, because the plan form's stage is
        // derived from the existing plans.
        assertTrue(SignedInSession.await(() -> SignedInSession.text(detail).contains("2期")));

        // on the plans page the button opens the plan form: the contract's customer and the next stage; it is sent
        SignedInSession.tap(detail.findViewById(R.id.fab));
        Activity plan = SignedInSession.launch(shadowOf(detail).getNextStartedActivity());
        assertEquals(CrmPayPlanActivity.class, plan.getClass());
        String form = SignedInSession.text(plan);
        // The form should fill in the contract's customer and stage 3, one past the existing stage
        // 2.
        assertTrue(form, form.contains("Northwind Ltd") && form.contains("3"));
        ((com.pelvara.app.oa.crm.view.CrmCustomEditText) plan.findViewById(R.id.et_should_get)).setText("5000");
        // The date field opens a dialog, and its positive button accepts the date the dialog
        // shows.
        SignedInSession.tap(plan.findViewById(R.id.et_plan_date));
        SignedInSession.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.pelvara.lib.design.R.id.positive_btn));
        Thread.sleep(700); // past the fast-tap guard
        SignedInSession.tap(SignedInSession.menuItem(plan, R.id.tv_right));
        // Polls until a create request carrying a contractId has been recorded.
        assertTrue(SignedInSession.await(() -> session.server.get("contract/plan/create").getAsJsonObject().has("contractId")));
        JsonObject sent = session.server.get("contract/plan/create").getAsJsonObject();
        assertEquals(9, sent.get("contractId").getAsInt());
        // Stage 3 and receivable 5000 come from the form, while contractId 9 comes from the detail
        // page.
        assertEquals(3, sent.get("stage").getAsInt());
        assertEquals(5000, sent.get("receivable").getAsInt());

        // on the records page it opens the record form for the contract, which is sent
        session.put("contract/record/create", "{\"id\":33}");
        Thread.sleep(700); // past the fast-tap guard
        // Switches to the records tab by its label, so the same floating button now opens the
        // record form instead.
        SignedInSession.tap(SignedInSession.withText(detail.findViewById(R.id.tab_layout), "回款记录"));
        SignedInSession.tap(detail.findViewById(R.id.fab));
        Intent toRecord = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReceivableMoneyRecordActivity.class.getName(), toRecord.getComponent().getClassName());
        // The customer name travels to the record form as an intent extra.
        assertEquals("Northwind Ltd", toRecord.getStringExtra(ReceivableMoneyRecordActivity.CUSTOMER_NAME));
        Activity record = SignedInSession.launch(toRecord);
        ((com.pelvara.app.oa.crm.view.CrmCustomEditText) record.findViewById(R.id.et_amount)).setText("1200");
        Thread.sleep(700); // past the fast-tap guard
        SignedInSession.tap(SignedInSession.menuItem(record, R.id.tv_right));
        // If the wait fails, the assert message is the latest toast, which shows any refusal by
        // the form.
        assertTrue(ShadowToast.getTextOfLatestToast(), SignedInSession.await(() -> session.server.get("contract/record/create").getAsJsonObject().has("contractId")));
        JsonObject recorded = session.server.get("contract/record/create").getAsJsonObject();
        assertEquals(9, recorded.get("contractId").getAsInt());
        // The 1200 typed into the amount field arrives as paidAmount.
        assertEquals(1200, recorded.get("paidAmount").getAsInt());
    }
}
