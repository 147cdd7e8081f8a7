/*
 * Robolectric test of the receive-plan list. It opens the contract home by class, follows its plan
 * entry, waits for the list, and checks each term's title, pay type and completed mark. Tapping a
 * row must start the term detail. The same list intent is then launched again with a date range
 * while the server refuses, and the new screen must show no rows. findRecycler is run repeatedly
 * because the list view and its adapter may appear only after loading.
 */
package com.pelvara.app.oa.projects.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Contract plans: the contract home's "receive plan" entry opens the plan list, which lists the terms of
 * project/contract/spec/list with their contracts; a term with nothing left to receive shows the completed mark
 * instead of its rate, and a row opens the term's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractPlanJobTest {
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
    public void receivePlansListTheTermsAndOpenOne() throws Exception {
        // The first term is fully received (received equals amount, 0 receivable), so it shows the
        // completed mark. The second has received nothing. Only the first has projectName, so only
        // its title carries the project in parentheses.
        session.put("project/contract/spec/list", "{\"items\":["
                + "{\"id\":\"s1\",\"type\":2,\"order\":1,\"executeDate\":1600000000000,\"amount\":\"5000\",\"received\":\"5000\",\"receivables\":\"0\","
                + "\"payType\":\"Bank\",\"contractId\":\"c1\",\"contractName\":\"Office lease\",\"projectName\":\"HQ\"},"
                + "{\"id\":\"s2\",\"type\":2,\"order\":2,\"executeDate\":1610000000000,\"amount\":\"3000\",\"received\":\"0\",\"receivables\":\"3000\","
                + "\"payType\":\"Cash\",\"contractId\":\"c2\",\"contractName\":\"Cloud service\"}]}");
        // The home is launched directly by class, not through a deep link.
        Activity home = SignedInSession.launch(ContractMainActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ContractMainActivity.class));
        home.findViewById(R.id.contract_receive_plan_layout).performClick();
        Intent toPlans = shadowOf(home).getNextStartedActivity();
        assertEquals(ContractPlanListActivity.class.getName(), toPlans.getComponent().getClassName());

        Activity plans = SignedInSession.launch(toPlans);
        RecyclerView[] rows = new RecyclerView[1];
        // The list is searched for again on every poll, and both the adapter and its two items are
        // required before layout.
        boolean listed = SignedInSession.await(() -> {
            rows[0] = findRecycler(plans.getWindow().getDecorView());
            return rows[0] != null && rows[0].getAdapter() != null && rows[0].getAdapter().getItemCount() >= 2;
        });
        assertTrue(listed);
        RecyclerView list = rows[0];
        // The layout pass creates the rows that findViewHolderForAdapterPosition returns; without
        // it both holders would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> shown = SignedInSession.texts(list);
        assertTrue(shown.toString(), shown.contains("Office lease (HQ)") && shown.contains("Cloud service"));
        assertTrue(shown.toString(), shown.contains("Bank") && shown.contains("Cash"));
        View paid = list.findViewHolderForAdapterPosition(0).itemView;
        View open = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, paid.findViewById(R.id.contract_completed).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.contract_completed).getVisibility());

        open.performClick();
        Intent toTerm = shadowOf(plans).getNextStartedActivity();
        assertEquals(ContractTermsDetailActivity.class.getName(), toTerm.getComponent().getClassName());

        // the plans due in a range, asked while the server refuses: the whole list read before is not shown as theirs
        session.server.refuse("project/contract/spec/list", "1", "busy");
        // A copy of the plan intent adds a range type and start and finish times, so the screen
        // asks for a filtered list.
        Activity due = SignedInSession.launch(new Intent(toPlans).putExtra("dueDateAreaType", "2")
                .putExtra("executeDateStart", 1600000000000L).putExtra("executeDateFinish", 1605000000000L));
        assertTrue(SignedInSession.await(() -> "busy".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // Idling the main looper runs any pending UI work before the adapter is counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView dueList = findRecycler(due.getWindow().getDecorView());
        // The two items loaded by the first screen must not appear as the range's answer.
        assertEquals(0, dueList.getAdapter().getItemCount());
    }

    /**
     * Hidden RecyclerViews are skipped, so the search returns the first one that is visible.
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
}
