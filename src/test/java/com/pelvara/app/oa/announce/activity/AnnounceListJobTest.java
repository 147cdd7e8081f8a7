/*
 * Robolectric tests of the announcement list screen reached through deep links. Each test puts a
 * page at announcements/list, opens a route, and waits on the rows that shown lays out. Each then
 * compares the JSON the server holds for that path with the expected request body. The plain list
 * sends only offset and limit. The honor list adds its type id and takes its name as the title.
 */
package com.pelvara.app.oa.announce.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonParser;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Announcements gct://announce/list: the first page of POST announcements/list (offset 0, limit 20) listed with
 * title, author and scope; a row opens its detail. gct://announce/honor/list of one type asks for that type only and
 * takes its name as the title; an empty page is answered with a toast and the empty view.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnounceListJobTest {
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
    public void listsAnnouncementsAndOpensOne() throws Exception {
        // The second item has no scopeInfo, so a row without a scope must still render its title,
        // content and author.
        session.put("announcements/list", "{\"total\":2,\"items\":["
                + "{\"id\":\"a1\",\"title\":\"Office move\",\"content\":\"We move on Monday\",\"createdAt\":\"1700000000000\","
                + "\"createdById\":\"9\",\"createdByIdInfo\":{\"id\":\"9\",\"fullname\":\"Carol\"},"
                + "\"scopeInfo\":[{\"id\":\"1\",\"fullname\":\"Ann\"},{\"id\":\"2\",\"fullname\":\"Bob\"}]},"
                + "{\"id\":\"a2\",\"title\":\"Year-end party\",\"content\":\"Friday at six\",\"createdAt\":\"1700000500000\","
                + "\"createdById\":\"10\",\"createdByIdInfo\":{\"id\":\"10\",\"fullname\":\"Dan\"}}]}");
        Activity screen = SignedInSession.open("gct://announce/list");
        assertEquals(AnnounceListActivity.class, screen.getClass());
        assertEquals("公告", screen.getTitle().toString());
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        // Rows appear only after the asynchronous load. Waiting for the second item means both are
        // bound before the fuller checks below.
        assertTrue(SignedInSession.await(() -> shown(list).contains("Year-end party")));
        List<String> shown = shown(list);
        assertTrue(shown.toString(), shown.contains("Office move") && shown.contains("We move on Monday") && shown.contains("Carol"));
        assertTrue(shown.toString(), shown.contains("Dan") && shown.contains("Friday at six"));
        assertEquals(View.GONE, screen.findViewById(R.id.empty_view).getVisibility());
        // Offset and limit travel as strings, and the plain route adds no annTypeIds key.
        assertEquals(JsonParser.parseString("{\"offset\":\"0\",\"limit\":\"20\"}"), session.server.get("announcements/list"));

        // Position 0 holds a1, the first item of the page. getNextStartedActivity only reads the
        // intent the click started; it does not run the detail screen.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(AnnouncementDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("a1", detail.getStringExtra("announcementId"));
    }

    @Test
    public void honorListAsksForItsTypeAndAnEmptyPageShowsTheEmptyView() throws Exception {
        session.put("announcements/list", "{\"total\":0,\"items\":[]}");
        // The annTypeId query value h1 becomes the one-element annTypeIds array, and annTypeName
        // becomes the screen title.
        final Activity screen = SignedInSession.open("gct://announce/honor/list?annTypeId=h1&annTypeName=Honors");
        assertEquals("Honors", screen.getTitle().toString());
        assertTrue(SignedInSession.await(() -> screen.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE));
        // An empty page gives both the empty view and a toast with the list_empty_no_data_text
        // string.
        assertEquals(screen.getString(R.string.list_empty_no_data_text), ShadowToast.getTextOfLatestToast());
        assertEquals(JsonParser.parseString("{\"offset\":\"0\",\"limit\":\"20\",\"annTypeIds\":[\"h1\"]}"),
                session.server.get("announcements/list"));
    }

    /**
     * Lays the list out exactly 1080 by 3000. A RecyclerView binds only the rows that fit the
     * laid-out height, so the tall box lets every row of the page be bound before texts collects
     * them.
     */
    private static List<String> shown(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        return SignedInSession.texts(list);
    }
}
