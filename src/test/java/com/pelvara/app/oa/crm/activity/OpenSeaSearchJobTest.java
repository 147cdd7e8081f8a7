/*
 * Goes from the open-sea screen to its search screen and checks two things: typing a name lists
 * what the list path returns, and clearing it sends nothing. The test first waits until the sea's
 * own list request is done and then idles the main looper, so the search intent comes from a
 * settled screen and the body read later is the search's. It then lays the results out at a fixed
 * size until the second customer shows. After clearing the field, it waits a full poll and checks
 * that the hint shows while the last body still holds the typed name.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The open sea's search (its toolbar's search icon, scoped to the sea shown): a typed name is posted as the item of
 * opensea/customer/grouplist and the customers found are listed; a cleared keyword sends nothing and shows the hint.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenSeaSearchJobTest {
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
    public void typedNameListsTheSeaCustomersFound() throws Exception {
        session.put("opensea", "{\"items\":[{\"id\":1,\"name\":\"East\"},{\"id\":2,\"name\":\"Northern provinces\"}]}");
        session.put("opensea/customer/grouplist", "{\"items\":[{\"id\":11,\"name\":\"Harbour Logistics\",\"openseaId\":1},"
                + "{\"id\":12,\"name\":\"Harbour Foods\",\"openseaId\":2}],\"operations\":[\"GET\",\"CUSTOMER_ACCESS\"]}");
        Activity sea = SignedInSession.open("gct://crm/opensea");
        assertEquals(CustomerResourceActivity.class, sea.getClass());
        // the sea sends its own list (an empty item) once its seas are answered; the search's request must come after it
        assertTrue(SignedInSession.await(() -> session.server.requests("opensea/customer/grouplist").size() == 1
                && com.pelvara.lib.sdk.net.http.PelvaraRestClient.getOkHttpClient().dispatcher().runningCallsCount() == 0));
        // Idling the main looper runs the work queued by the finished call before the menu is
        // pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(sea).clickMenuItem(R.id.iv_search);
        // clickMenuItem only records the intent; the search screen is launched from it.
        Intent next = shadowOf(sea).getNextStartedActivity();
        assertEquals(OpenseaCustomerSearchActivity.class.getName(), next.getComponent().getClassName());
        Activity search = SignedInSession.launch(next);

        ((EditText) search.findViewById(R.id.et_search)).setText("Harbour");
        // Setting the field's text alone starts the search; no button is pressed.
        RecyclerView recycler = search.findViewById(R.id.pull_refresh_list);
        String[] shown = new String[1];
        boolean found = SignedInSession.await(() -> {
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            recycler.layout(0, 0, 1080, 1920);
            return (shown[0] = String.join("\n", SignedInSession.texts(recycler))).contains("Harbour Foods");
        });
        assertTrue(shown[0], found);
        assertTrue(shown[0], shown[0].contains("Harbour Logistics"));
        // The keyword goes out as the body's item field.
        assertEquals("Harbour", session.server.get("opensea/customer/grouplist").getAsJsonObject().get("item").getAsString());
        assertEquals(View.GONE, search.findViewById(R.id.empty_view).getVisibility());

        ((EditText) search.findViewById(R.id.et_search)).setText("");
        // A wait that never succeeds gives a request from the cleared field time to be recorded,
        // so the unchanged item below shows none was sent.
        SignedInSession.await(() -> false);
        assertEquals(View.VISIBLE, search.findViewById(R.id.view_hint).getVisibility());
        // The empty view stays hidden; an empty keyword shows the hint, not the no-result view.
        assertEquals(View.GONE, search.findViewById(R.id.empty_view).getVisibility());
        assertEquals("Harbour", session.server.get("opensea/customer/grouplist").getAsJsonObject().get("item").getAsString()); // nothing sent
    }
}
