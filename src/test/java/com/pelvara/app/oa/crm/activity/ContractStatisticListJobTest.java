/*
 * Opens the contract-amount statistics screen with its curve answered empty, follows its top bar
 * to the list screen, and checks both what the list shows and the paging request it sent. The list
 * is measured and laid out inside each poll, because rows appear only after layout. The refusal is
 * set only after the first load. As a result the same endpoint first answers and then fails when
 * onRefresh reloads it.
 */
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The contracts behind the contract-amount statistics (its top bar opens ContractStatisticListActivity): the first page
 * of crm/contract/feed/statistics/amount, largest first, with a long customer name cut to 15 characters; a refused
 * reload shows the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractStatisticListJobTest {
    /**
     * Fresh for each test. Answers put into it are served to the screens, and what they post can
     * be read back from session.server.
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

    @Test
    public void amountStatisticsListTheirContracts() throws Exception {
        // The statistics screen also asks for its curve; it is answered with no items.
        session.put("crm/contract/statistics/amount/curve", "{\"items\":[]}");
        // 2500 of 10000 paid gives the 25.00% expected on the first row. Its 29-character customer
        // name is expected to be cut to its first 15 characters plus an ellipsis.
        session.put("crm/contract/feed/statistics/amount", "{\"items\":[{\"id\":1,\"name\":\"Annual support\",\"customerName\":\"Northwind Trading Company Ltd\","
                + "\"totalAmount\":10000,\"paidAmount\":2500},{\"id\":2,\"name\":\"Pilot\",\"customerName\":\"Contoso\",\"totalAmount\":800,\"paidAmount\":800}]}");
        Activity statistics = SignedInSession.launch(CrmContractStatisticsActivity.class,
                CrmContractStatisticsActivity.buildIntent(RuntimeEnvironment.getApplication(), 1));
        statistics.findViewById(R.id.top_layout).performClick();
        Intent next = shadowOf(statistics).getNextStartedActivity();
        assertEquals(ContractStatisticListActivity.class.getName(), next.getComponent().getClassName());
        Activity list = SignedInSession.launch(next);
        RecyclerView recycler = list.findViewById(R.id.pull_refresh_list);
        String[] shown = new String[1];
        boolean loaded = SignedInSession.await(() -> {
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            recycler.layout(0, 0, 1080, 1920);
            // Waits for the second contract, the last row served, so the whole first page is known
            // to be bound.
            return (shown[0] = String.join("\n", SignedInSession.texts(recycler))).contains("Pilot");
        });
        assertTrue(shown[0], loaded);
        assertTrue(shown[0], shown[0].contains("Annual support") && shown[0].contains("Northwind Tradi...") && shown[0].contains("25.00%")
                && shown[0].contains("Contoso"));
        assertEquals(View.GONE, list.findViewById(R.id.empty_view).getVisibility());
        JsonObject sent = session.server.get("crm/contract/feed/statistics/amount").getAsJsonObject();
        // The first page asks for 20 rows from offset 0, ordered by totalAmount descending.
        assertEquals("totalAmount", sent.get("orderField").getAsString());
        assertEquals("DESC", sent.get("orderDirection").getAsString());
        assertEquals(0, sent.get("offset").getAsInt());
        assertEquals(20, sent.get("limit").getAsInt());

        // From here on the endpoint answers with code 403 and this message. The list is expected
        // to show the message as a toast on reload.
        session.server.refuse("crm/contract/feed/statistics/amount", "403", "无权查看合同统计");
        ((ContractStatisticListActivity) list).onRefresh();
        assertTrue(SignedInSession.await(() -> "无权查看合同统计".equals(ShadowToast.getTextOfLatestToast())));
    }
}
