package com.pelvara.app.oa.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.SearchView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Project lists fetched by POST (the stand-in answers the query back, without items, so the lists show their empty
 * text): gct://project/archive posts the archive query; gct://project/search sends nothing for an empty search and
 * posts the typed title as queryStr.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectListJobTest {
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
    public void archivePostsItsQuery() throws Exception {
        Activity archive = SignedInSession.open("gct://project/archive");
        assertEquals(PublicProjectListActivity.class, archive.getClass());
        assertTrue(SignedInSession.await(() -> session.server.get("project/main/archive") != null
                && SignedInSession.text(archive).contains(archive.getString(R.string.project_list_empty))));
        JsonObject sent = session.server.get("project/main/archive").getAsJsonObject();
        assertEquals(100, sent.get("limit").getAsInt());
        assertEquals(-1, sent.get("type").getAsInt());
        assertEquals(archive.getString(R.string.project_list_archive), archive.getTitle().toString());
    }

    @Test
    public void searchSendsTheTypedTitle() throws Exception {
        Activity search = SignedInSession.open("gct://project/search");
        assertEquals(ProjectSearchActivity.class, search.getClass());
        SignedInSession.await(() -> false);
        assertNull(session.server.get("project/main/all")); // nothing typed: nothing sent
        assertTrue(SignedInSession.text(search).contains(search.getString(R.string.project_list_empty)));

        SearchView box = searchBox(search.getWindow().getDecorView()); // the search box in the screen's toolbar
        box.setQuery("Office", true);
        assertTrue(SignedInSession.await(() -> session.server.get("project/main/all") != null));
        assertEquals("Office", session.server.get("project/main/all").getAsJsonObject().get("queryStr").getAsString());
    }

    private static SearchView searchBox(android.view.View view) {
        if (view instanceof SearchView) return (SearchView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchBox(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
