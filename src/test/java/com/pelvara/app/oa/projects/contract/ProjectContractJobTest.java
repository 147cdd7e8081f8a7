package com.pelvara.app.oa.projects.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Project contracts: gct://project/contract/list lists the contracts of project/contract/list (payment and receipt
 * labels) and a row opens the detail, which shows the contract of project/contract/{id} with its type.
 * gct://project/contract/create offers the kinds; "receipt contract" opens the type picker with
 * the receipt types of the visible type list (a type naming no side is skipped).
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectContractJobTest {
    /**
     * A new session per test, stopped in `tearDown`.
     */
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // Same invoice type stub for every test, as in the records tests.
        session.put("api/project/invoice/type/list", "[{\"id\":\"i1\",\"name\":\"VAT\",\"types\":[2]},{\"id\":\"i2\",\"name\":\"Plain\",\"types\":[1]}]");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** The texts of every list under the view, each list laid out on a phone-sized screen. */
    private static List<String> laidOut(View view) {
        List<String> out = new java.util.ArrayList<>();
        // A list is measured and laid out at 1080 by 20000 so every row exists before its texts
        // are gathered.
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            // A "rows:N" marker records the adapter count, or -1 with no adapter; it never equals
            // a contract name.
            out.add("rows:" + (list.getAdapter() == null ? -1 : list.getAdapter().getItemCount()));
            out.addAll(SignedInSession.texts(list));
        } else if (view instanceof android.view.ViewGroup) {
            // Other groups are searched child by child. A list's own descendants are not searched
            // again, since its texts already cover them.
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.addAll(laidOut(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aRowBoundAgainShowsNoRateOfTheContractItShowedBefore() throws Exception {
        // c1 has 500 of 1000 received, so its row shows 50%. c2 has amount 0 and no `payReceive`,
        // so its row should show no rate.
        session.put("project/contract/list", "{\"items\":[{\"id\":\"c1\",\"name\":\"Office lease\",\"type\":1,\"amount\":\"1000\",\"status\":3,"
                + "\"payReceive\":{\"received\":\"500\"}},{\"id\":\"c2\",\"name\":\"Cloud service\",\"type\":2,\"amount\":\"0\",\"status\":3}]}");
        Activity list = SignedInSession.open("gct://project/contract/list");
        View root = list.getWindow().getDecorView();
        // `laidOut` runs on every poll, so rows are created as soon as the adapter has data.
        assertTrue(SignedInSession.await(() -> laidOut(root).contains("Cloud service")));
        RecyclerView rows = findRecycler(root);
        RecyclerView.ViewHolder first = rows.findViewHolderForAdapterPosition(0);
        TextView rate = first.itemView.findViewById(R.id.complete_degress);
        assertEquals("50%", rate.getText().toString());
        rows.getAdapter().bindViewHolder(first, 1); // recycled on a scroll: the row now shows the contract with no amount
        // After rebinding to c2, the rate must be cleared, not left at c1's 50%.
        assertEquals("", rate.getText().toString());
    }

    @Test
    public void aNextPageThatCannotLoadAddsNoRowsOfTheFirst() throws Exception {
        // A full first page of 50 contracts.
        StringBuilder page = new StringBuilder("{\"items\":[");
        for (int i = 0; i < 50; i++) {
            page.append(i == 0 ? "" : ",").append("{\"id\":\"c").append(i).append("\",\"name\":\"Contract ").append(i).append("\",\"type\":1,\"amount\":\"100\",\"status\":1}");
        }
        session.put("project/contract/list", page.append("]}").toString());
        Activity list = SignedInSession.open("gct://project/contract/list");
        RecyclerView[] rows = new RecyclerView[1];
        assertTrue(SignedInSession.await(() -> (rows[0] = findRecycler(list.getWindow().getDecorView())) != null
                && rows[0].getAdapter().getItemCount() >= 50));
        // Row count after the first page, compared after the failed load.
        int shown = rows[0].getAdapter().getItemCount();
        // From here the list path answers with a refusal whose message is "busy".
        session.server.refuse("project/contract/list", "1", "busy");
        ((ContractListActivity) list).listFragment.onLoad(); // as the list scrolled to its end
        // The refusal message is expected to show as a toast.
        assertTrue(SignedInSession.await(() -> "busy".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // Runs any pending main-thread work so a late adapter change would show in the count.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The failed page must leave the rows as they were, with none of the first page added
        // again.
        assertEquals(shown, rows[0].getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void listShowsContractsAndOpensTheDetail() throws Exception {
        session.put("project/contract/list", "{\"items\":[{\"id\":\"c1\",\"name\":\"Office lease\",\"type\":1,\"amount\":\"120000\",\"status\":1},"
                + "{\"id\":\"c2\",\"name\":\"Cloud service\",\"type\":2,\"amount\":\"50000\",\"status\":4}]}");
        session.put("project/contract/c1", "{\"id\":\"c1\",\"name\":\"Office lease\",\"number\":\"HT-001\",\"type\":1,\"amount\":\"120000\",\"status\":1,\"principalById\":7,"
                + "\"contractType\":{\"id\":\"t3\",\"name\":\"Purchase\",\"types\":[1]},"
                + "\"spec\":[{\"type\":1,\"amount\":\"60000\",\"percent\":\"50\"},{\"type\":1,\"amount\":\"60000\",\"percent\":\"50\"}]}");
        Activity list = SignedInSession.open("gct://project/contract/list");
        assertEquals(ContractListActivity.class, list.getClass());
        View root = list.getWindow().getDecorView();
        // The poll result is kept apart from `shown`, so a failure still prints what was on
        // screen.
        boolean listed = SignedInSession.await(() -> laidOut(root).contains("Cloud service"));
        List<String> shown = laidOut(root);
        assertTrue(shown.toString(), listed);
        assertTrue(shown.toString(), shown.contains("Office lease"));
        // One row of each side is present, so both the payment and the receipt labels must appear.
        assertTrue(shown.toString(), shown.contains(list.getString(R.string.contract_payment_title))
                && shown.contains(list.getString(R.string.contract_receive_title)));

        // the filter bar stands above the rows; a row holds only its own views
        RecyclerView rows = findRecycler(root);
        assertTrue(SignedInSession.texts(root).contains(list.getString(R.string.projects_sign_date)));
        // The sign date label is in the filter bar, inside the window but outside the rows.
        assertFalse(SignedInSession.texts(rows).contains(list.getString(R.string.projects_sign_date)));
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        // A row must hold neither the tab bar nor a nested list of its own.
        assertTrue(row.findViewById(R.id.tab_bar) == null && row.findViewById(R.id.recycler_view) == null);
        assertTrue(SignedInSession.texts(row).toString(), SignedInSession.texts(row).contains("Office lease"));
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent toDetail = shadowOf(list).getNextStartedActivity();
        assertEquals(ContractDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        // The detail learns which contract to load from the `CONTRACT_ID` extra.
        assertEquals("c1", toDetail.getStringExtra("CONTRACT_ID"));

        Activity detail = SignedInSession.launch(toDetail);
        TextView number = detail.findViewById(R.id.contract_number);
        assertTrue(SignedInSession.await(() -> "HT-001".contentEquals(number.getText())));
        assertEquals("Office lease", ((TextView) detail.findViewById(R.id.contract_name)).getText().toString());
        // The type line is the side's label, " | ", then the contract type name.
        assertEquals(detail.getString(R.string.contract_payment) + " | Purchase",
                ((TextView) detail.findViewById(R.id.contract_type)).getText().toString());
        // the principal's 编辑, tapped in the bottom bar, opens the contract's edit form
        SignedInSession.tap(detail.findViewById(R.id.bottom_edit));
        assertEquals(ContractCreateActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void runningContractShowsItsSumsAndActions() throws Exception {
        session.put("project/contract/list", "{\"items\":[{\"id\":\"c3\",\"name\":\"Support\",\"type\":2,\"amount\":\"10000\",\"status\":3}]}");
        // Running receipt contract c3 with 2500 received and 9000 still to be invoiced. Those two
        // amounts are checked on the detail page.
        session.put("project/contract/c3", "{\"id\":\"c3\",\"name\":\"Support\",\"number\":\"HT-003\",\"type\":2,\"amount\":\"10000\",\"status\":3,"
                + "\"principalById\":7,\"principalByIdInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"},\"projectName\":\"HQ move\","
                + "\"contractType\":{\"id\":\"t1\",\"name\":\"Sales\",\"types\":[2]},"
                + "\"payReceive\":{\"received\":\"2500\",\"receivables\":\"7500\"},\"invoice\":{\"received\":\"1000\",\"receivables\":\"9000\"},"
                + "\"spec\":[{\"id\":\"s1\",\"type\":2,\"order\":1,\"amount\":\"10000\",\"received\":\"2500\",\"receivables\":\"7500\"}]}");
        Activity list = SignedInSession.open("gct://project/contract/list");
        View root = list.getWindow().getDecorView();
        assertTrue(SignedInSession.await(() -> laidOut(root).contains("Support")));
        findRecycler(root).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity detail = SignedInSession.launch(shadowOf(list).getNextStartedActivity());
        TextView number = detail.findViewById(R.id.contract_number);
        assertTrue(SignedInSession.await(() -> "HT-003".contentEquals(number.getText())));
        List<String> shown = SignedInSession.texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("HQ move") && shown.contains("收款完成度") && shown.contains("已开票"));
        // Amounts are formatted with the SDK helper from the same string values as the stub.
        assertTrue(shown.toString(), shown.contains(com.pelvara.lib.sdk.utils.StringUtils.formatAmount("2500"))
                && shown.contains(com.pelvara.lib.sdk.utils.StringUtils.formatAmount("9000")));
        // the principal's actions on a running contract: 申请收款 opens the receipt form
        assertEquals("申请开票", ((TextView) detail.findViewById(R.id.bottom_invoice)).getText().toString());
        // The receive button is tapped through `SignedInSession.tap`, and the receipt form must
        // start.
        SignedInSession.tap(detail.findViewById(R.id.bottom_receive_pay));
        assertEquals(RecordCreateActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // 合同期次: the page shows its term, and a tap on it opens the term
        Thread.sleep(700); // past the fast-tap guard
        // Opens the tab labelled with the `contract_terms` string.
        SignedInSession.tap(SignedInSession.withText(detail.findViewById(R.id.tab), detail.getString(R.string.contract_terms)));
        android.support.v4.view.ViewPager pager = detail.findViewById(R.id.viewPager);
        for (int frame = 0; frame < 60; frame++) { // the page slides in, a frame at a time, as drawing scrolls it
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            pager.computeScroll();
        }
        // Label expected for term 1, the stubbed spec's order.
        String term = detail.getString(R.string.contract_period, "1");
        // The terms page is the pager's second child.
        assertTrue(SignedInSession.await(() -> SignedInSession.texts(pager.getChildAt(1)).contains(term)));
        TextView termRow = SignedInSession.withText(detail.getWindow().getDecorView(), term);
        Thread.sleep(700); // past the fast-tap guard
        SignedInSession.tap(termRow);
        // Tapping the term row must start its detail screen.
        assertEquals(ContractTermsDetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Same depth-first search as in the records tests: the first RecyclerView that is itself
     * visible, or null.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView && view.getVisibility() == View.VISIBLE) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void createOffersTheReceiptTypes() throws Exception {
        // t1 (side 2) and t2 (both sides) should appear under receipt. t3 (side 1 only) and t4 (no
        // side) should not.
        session.put("api/project/contract/type/query/visible/list", "[{\"id\":\"t1\",\"name\":\"Sales\",\"types\":[2]},"
                + "{\"id\":\"t2\",\"name\":\"General\",\"types\":[1,2]},{\"id\":\"t3\",\"name\":\"Purchase\",\"types\":[1]},"
                + "{\"id\":\"t4\",\"name\":\"Unset\",\"types\":[]}]");
        Activity create = SignedInSession.open("gct://project/contract/create");
        assertEquals(ContractCreateHelperActivity.class, create.getClass());
        create.findViewById(R.id.contract_receive).performClick();
        Intent[] started = new Intent[1];
        // The await's result is not asserted; if nothing started, `toTypes` is null and the next
        // line fails.
        SignedInSession.await(() -> (started[0] = shadowOf(create).getNextStartedActivity()) != null); // after the tap's animation
        Intent toTypes = started[0];
        assertEquals(ContractTypeActivity.class.getName(), toTypes.getComponent().getClassName());

        Activity types = SignedInSession.launch(toTypes);
        View root = types.getWindow().getDecorView();
        // Polls on "General", the type that names both sides, then checks Sales and the absence of
        // the other two.
        boolean listed = SignedInSession.await(() -> laidOut(root).contains("General"));
        List<String> shown = laidOut(root);
        assertTrue(shown.toString(), listed);
        assertTrue(shown.toString(), shown.contains("Sales"));
        assertFalse(shown.toString(), shown.contains("Purchase") || shown.contains("Unset"));
    }
}
