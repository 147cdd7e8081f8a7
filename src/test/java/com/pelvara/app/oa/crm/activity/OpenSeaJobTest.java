/*
 * Opens the open-sea screen through its link with canned sea and customer replies, then reads
 * texts and request bodies back. The first test lays the whole window out until the last customer
 * shows, then checks the ids array and the picker's title. The second opens the sort popup from
 * the toolbar and picks the customer-name entry, waiting for a further list request. The third
 * gives no seas and expects the empty view and no customer request.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * gct://crm/opensea: the open seas of "opensea" fill the title's picker ("所有公海" first) and the customers of all
 * seas are asked from opensea/customer/grouplist and listed; with no sea at all the empty view shows and no
 * customers are asked.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenSeaJobTest {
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
    public void seasFillThePickerAndCustomersAreListed() throws Exception {
        // Two seas with one customer each, so seeing both names shows that all seas were asked.
        session.put("opensea", "{\"items\":[{\"id\":1,\"name\":\"East\"},{\"id\":2,\"name\":\"Northern provinces\"}]}");
        session.put("opensea/customer/grouplist", "{\"items\":[{\"id\":11,\"name\":\"Harbour Logistics\",\"openseaId\":1},"
                + "{\"id\":12,\"name\":\"Pine Valley Foods\",\"openseaId\":2}],\"operations\":[\"GET\"]}");
        Activity sea = SignedInSession.open("gct://crm/opensea");
        // The link resolves to CustomerResourceActivity.
        assertEquals(CustomerResourceActivity.class, sea.getClass());
        View root = sea.getWindow().getDecorView();
        String[] shown = new String[1];
        // The decor view is measured and laid out on each poll so the list rows are bound before
        // their texts are read.
        boolean awaited1 = SignedInSession.await(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return (shown[0] = String.join("\n", SignedInSession.texts(root))).contains("Pine Valley Foods");
        });
        assertTrue(shown[0], awaited1);
        assertTrue(shown[0], shown[0].contains("Harbour Logistics"));
        JsonObject sent = session.server.get("opensea/customer/grouplist").getAsJsonObject();
        // An empty ids array is what is sent while the picker's first entry, all seas, is
        // selected.
        assertEquals(0, sent.getAsJsonArray("ids").size()); // all seas
        TextView title = sea.findViewById(R.id.tv_text_with_icon);
        assertEquals("所有公海", title.getText().toString()); // the picker's first entry, before the two seas
    }

    @Test
    public void sortPopupPicksTheCustomerName() throws Exception {
        session.put("opensea", "{\"items\":[{\"id\":1,\"name\":\"East\"}]}");
        session.put("opensea/customer/grouplist", "{\"items\":[{\"id\":11,\"name\":\"Harbour Logistics\",\"openseaId\":1}],\"operations\":[\"GET\"]}");
        Activity sea = SignedInSession.open("gct://crm/opensea");
        // The sort is tapped only after the first list request, so the count taken next already
        // includes it.
        assertTrue(SignedInSession.await(() -> session.server.requests("opensea/customer/grouplist").size() > 0));
        SignedInSession.tap(SignedInSession.menuItem(sea, R.id.iv_order));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Counting the requests before the tap lets the wait tell the sort's request apart from
        // the first one.
        int sent = session.server.requests("opensea/customer/grouplist").size();
        SignedInSession.tap(SignedInSession.withText(popup, "客户名称"));
        assertTrue(SignedInSession.await(() -> session.server.requests("opensea/customer/grouplist").size() > sent));
        // Picking the customer-name entry sends orderType 3.
        assertEquals(3, session.server.get("opensea/customer/grouplist").getAsJsonObject().get("orderType").getAsInt());
    }

    @Test
    public void noSeaShowsTheEmptyView() throws Exception {
        session.put("opensea", "{\"items\":[]}");
        Activity sea = SignedInSession.open("gct://crm/opensea");
        assertTrue(SignedInSession.await(() -> sea.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE));
        assertEquals("暂无客户", ((TextView) sea.findViewById(R.id.tv_empty_title)).getText().toString());
        // With no seas, no customer request goes out at all.
        assertNull(session.server.get("opensea/customer/grouplist"));
    }
}
