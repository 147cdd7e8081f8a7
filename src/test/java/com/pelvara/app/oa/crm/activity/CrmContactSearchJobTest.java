/*
 * Robolectric test of contact search opened with its own buildIntent, against a fresh
 * SignedInSession whose stubbed answers the screen fetches and whose server.get shows what it last
 * posted. The test first checks that with nothing typed no request reaches contact/filter/my. It
 * then stubs the answer, types a keyword and waits until the results are laid out in the list.
 */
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Contact search, as the contact list's search button opens it: the empty box sends nothing and shows the hint; a
 * typed keyword is posted to contact/filter/my as {item, ALL, name ASC, 0, 20} and the contacts served are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmContactSearchJobTest {
    /**
     * New for each test and stopped after it, so requests never carry over.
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
    public void searchPostsTheKeywordAndListsTheContactsFound() throws Exception {
        Activity search = SignedInSession.launch(CrmContactSearchActivity.class,
                CrmContactSearchActivity.buildIntent(RuntimeEnvironment.getApplication()));
        // A condition that never holds, so the call only lets time pass for anything the screen
        // would do on opening; its result is ignored.
        SignedInSession.await(() -> false);
        // nothing typed: no request, the hint shows
        assertNull(session.server.get("contact/filter/my"));
        // With nothing typed the hint stays visible.
        assertEquals(View.VISIBLE, search.findViewById(R.id.view_hint).getVisibility());
        // Stubbed only now, after the null check, so a request sent on opening could not have been
        // answered with results.
        session.put("contact/filter/my", "{\"items\":[{\"id\":1,\"name\":\"Wang Fang\",\"title\":\"Buyer\",\"customerName\":\"Northwind Ltd\"},"
                + "{\"id\":2,\"name\":\"Wang Lei\",\"title\":\"CTO\",\"customerName\":\"Contoso\"}]}");
        ((EditText) search.findViewById(R.id.et_search)).setText("Wang");
        RecyclerView list = search.findViewById(R.id.pull_refresh_list);
        String[] shown = new String[1];
        // Typing alone starts the search; the wait ends when the second result is listed.
        boolean awaited = SignedInSession.await(() -> (shown[0] = laidOut(list)).contains("Wang Lei"));
        assertTrue(shown[0], awaited);
        assertTrue(shown[0], shown[0].contains("Wang Fang") && shown[0].contains("Contoso"));
        // The hint hides once results arrive.
        assertEquals(View.GONE, search.findViewById(R.id.view_hint).getVisibility());
        // The body carries the typed word as item, type ALL and a page size of 20.
        JsonObject sent = session.server.get("contact/filter/my").getAsJsonObject();
        assertEquals("Wang", sent.get("item").getAsString());
        assertEquals("ALL", sent.get("type").getAsString());
        assertEquals(20, sent.get("limit").getAsInt());
    }

    /**
     * Lays the list out at 1080 by 1920 so it binds its rows, then joins every text under it, one
     * per line.
     */
    private static String laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return String.join("\n", SignedInSession.texts(list));
    }
}
