package com.pelvara.app.oa.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonParser;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.stubs.RestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Favourites: gct://setting/collection lists what favorites/list holds; an empty first page shows the empty view. */
@RunWith(RobolectricTestRunner.class)
public class CollectionJobTest {
    @Test
    public void listsFavouritesFromServer() throws Exception {
        RestServer server = new SignedInSession().server;
        try {
            // Two type "108" items, each with its text in msgObject and its creator in
            // objectCreatedByIdInfo; the checks expect both the texts and the names on the rows.
            server.put("favorites/list", JsonParser.parseString("{\"items\":["
                    + "{\"id\":\"1\",\"favoriteObjectType\":\"108\",\"msgObject\":{\"text\":\"first note\"},"
                    + "\"objectCreatedByIdInfo\":{\"fullname\":\"Ann\"}},"
                    + "{\"id\":\"2\",\"favoriteObjectType\":\"108\",\"msgObject\":{\"text\":\"second note\"},"
                    + "\"objectCreatedByIdInfo\":{\"fullname\":\"Bob\"}}]}"));
            final Activity screen = SignedInSession.open("gct://setting/collection");
            assertEquals(CollectionActivity.class, screen.getClass());
            final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
            // The list loads asynchronously, so the check waits until both items are in the
            // adapter.
            assertTrue(SignedInSession.await(() -> list.getAdapter().getItemCount() >= 2));
            // measure(0, 0) is an UNSPECIFIED spec in both directions; the layout that follows
            // gives the rows a 1080x1920 area so their views exist.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            List<String> shown = SignedInSession.texts(list);
            assertTrue(shown.toString(), shown.contains("first note") && shown.contains("second note"));
            assertTrue(shown.toString(), shown.contains("Ann") && shown.contains("Bob"));
            // With items present, the empty image is hidden.
            assertEquals(View.GONE, screen.findViewById(R.id.empty_image).getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void emptyFirstPageShowsEmptyView() throws Exception {
        RestServer server = new SignedInSession().server;
        try {
            // An empty first page should switch the empty image to visible once the load answers.
            server.put("favorites/list", JsonParser.parseString("{\"items\":[]}"));
            final Activity screen = SignedInSession.open("gct://setting/collection");
            assertTrue(SignedInSession.await(() -> screen.findViewById(R.id.empty_image).getVisibility() == View.VISIBLE));
        } finally {
            server.stop();
        }
    }
}
