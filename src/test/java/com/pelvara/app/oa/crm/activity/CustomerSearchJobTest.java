package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.crm.model.CustomerStatusModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Customer search, as the customer list's search button opens it (mode 1, all customers): an empty keyword sends
 * nothing and shows the hint; a typed keyword is posted to customer/web/filter/my as {item, ALL, name ASC, 0, 200} and
 * the customers served there are listed. The unfollowed customers (from the CRM notification card) are posted for
 * with the days asked and listed with their days; a tapped customer status lists the customers posted for with it;
 * the distribution charts the regions served, the unmarked customers first and selected. one never followed up shows "-" as its last follow-up.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerSearchJobTest {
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
    public void searchPostsTheKeywordAndListsTheCustomersFound() throws Exception {
        Activity search = SignedInSession.launch(CustomerSearchActivity.class,
                CustomerSearchActivity.buildIntent(RuntimeEnvironment.getApplication(), 1));
        EditText input = search.findViewById(R.id.et_search);
        input.setText("");
        SignedInSession.await(() -> false);
        // an empty keyword sends no request and shows the hint
        assertNull(session.server.get("customer/web/filter/my"));
        assertEquals(View.VISIBLE, search.findViewById(R.id.view_hint).getVisibility());
        session.put("customer/web/filter/my", "{\"items\":[{\"id\":1,\"name\":\"Northwind Ltd\",\"ownerInfo\":{\"id\":7,\"fullname\":\"Li Lei\"}},"
                + "{\"id\":2,\"name\":\"Contoso North\",\"ownerInfo\":{\"id\":8,\"fullname\":\"Han Meimei\"}}]}");
        input.setText("North");
        RecyclerView list = search.findViewById(R.id.pull_refresh_list);
        String[] shown = new String[1];
        boolean awaited = SignedInSession.await(() -> (shown[0] = laidOut(list)).contains("Contoso North"));
        assertTrue(shown[0], awaited);
        assertTrue(shown[0], shown[0].contains("Northwind Ltd"));
        assertEquals(View.GONE, search.findViewById(R.id.view_hint).getVisibility());
        JsonObject sent = session.server.get("customer/web/filter/my").getAsJsonObject();
        assertEquals("North", sent.get("item").getAsString());
        assertEquals("ALL", sent.get("category").getAsString());
        assertEquals("name", sent.get("orderField").getAsString());
        assertEquals(200, sent.get("limit").getAsInt());
    }

    @Test
    public void unfollowedListShowsTheCustomersOfTheDaysAsked() throws Exception {
        session.put("crm/platform/feed/customer/followed/un", "{\"items\":["
                + "{\"id\":1,\"name\":\"Northwind Ltd\",\"days\":12,\"followupAt\":0},"
                + "{\"id\":2,\"name\":\"Contoso\",\"days\":31,\"followupAt\":1597492800000}]}");
        // as the CRM notification card opens it, for the user's own customers
        Activity unfollowed = SignedInSession.launch(UnFollowCustomerListActivity.class,
                UnFollowCustomerListActivity.getIntent(RuntimeEnvironment.getApplication(), 10, new ArrayList<>()));
        RecyclerView list = unfollowed.findViewById(R.id.pull_refresh_list);
        String[] shown = new String[1];
        boolean awaited = SignedInSession.await(() -> (shown[0] = laidOut(list)).contains("Contoso"));
        assertTrue(shown[0], awaited);
        assertTrue(shown[0], shown[0].contains("Northwind Ltd") && shown[0].contains("12") && shown[0].contains("31"));
        assertTrue(shown[0], shown[0].contains("-")); // never followed up
        assertEquals(View.GONE, unfollowed.findViewById(R.id.empty_view).getVisibility());
        JsonObject sent = session.server.get("crm/platform/feed/customer/followed/un").getAsJsonObject();
        assertEquals(10, sent.get("days").getAsInt());
        assertEquals(0, sent.get("offset").getAsInt());
        assertEquals(20, sent.get("limit").getAsInt());
    }

    @Test
    public void statusListShowsTheCustomersOfTheStatusTapped() throws Exception {
        session.put("customer/search/all", "{\"items\":[{\"id\":1,\"name\":\"Northwind Ltd\",\"ownerInfo\":{\"id\":7,\"fullname\":\"Li Lei\"}},"
                + "{\"id\":2,\"name\":\"Contoso\",\"ownerInfo\":{\"id\":8,\"fullname\":\"Han Meimei\"}}]}");
        CustomerStatusModel status = new CustomerStatusModel();
        status.status = 2;
        status.name = "Negotiating";
        status.count = 2;
        // as the customer status statistics open it for a tapped status
        Activity statusList = SignedInSession.launch(StatusCustomerListActivity.class,
                StatusCustomerListActivity.buildIntent(RuntimeEnvironment.getApplication(), status));
        assertEquals("Negotiating", statusList.getTitle().toString());
        RecyclerView list = statusList.findViewById(R.id.pull_refresh_list);
        String[] shown = new String[1];
        boolean awaited = SignedInSession.await(() -> (shown[0] = laidOut(list)).contains("Contoso"));
        assertTrue(shown[0], awaited);
        assertTrue(shown[0], shown[0].contains("Northwind Ltd"));
        JsonObject sent = session.server.get("customer/search/all").getAsJsonObject();
        assertEquals("[2]", sent.get("status").toString());
        assertEquals(0, sent.get("offset").getAsInt());
    }

    @Test
    public void distributionChartsTheRegionsAndSelectsTheUnmarkedCount() throws Exception {
        session.put("customer/lbs/region/statistics", "{\"unknownPoiTotal\":5,"
                + "\"statics\":[{\"name\":\"Beijing\",\"count\":7},{\"name\":\"Shanghai\",\"count\":3}]}");
        // as the CRM statistics screen opens it
        Activity distribution = SignedInSession.launch(CustomerDistributionActivity.class,
                CustomerDistributionActivity.getIntent(RuntimeEnvironment.getApplication()));
        BarChart chart = distribution.findViewById(R.id.chart_bar);
        assertTrue(SignedInSession.await(() -> chart.getData() != null && chart.getData().getEntryCount() == 3));
        // customers without a place come first as "未标记" and are the bar selected on load
        assertEquals("未标记", ((TextView) distribution.findViewById(R.id.tv_region_name)).getText().toString());
        assertEquals("5", ((TextView) distribution.findViewById(R.id.tv_customer_count)).getText().toString());
        assertEquals(View.GONE, distribution.findViewById(R.id.empty_view).getVisibility());
        assertTrue(session.server.get("customer/lbs/region/statistics").getAsJsonObject().get("include").getAsBoolean());
    }

    private static String laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return String.join("\n", SignedInSession.texts(list));
    }
}
