/*
 * Exercises the like-notification screen against canned server replies. Each test registers a
 * response for "notifications/subject/like" on its own signed-in session, opens the screen by deep
 * link and polls until the loaded data reaches the views. The listing test forces a layout of the
 * list so its rows get bound and their texts can be read. The empty-page test only waits for the
 * empty view to become visible.
 */
package com.pelvara.app.oa.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.design.widget.emptyView.EmptyView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Likes gct://notify/praise: a page of notifications/subject/like listed (a liker without an avatar keeps the
 * placeholder); an empty page shows the empty view.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationLikeJobTest {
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
    public void listsLikes() throws Exception {
        // Two items with total 2; the second liker's sourceIdInfo has no avatar field.
        session.put("notifications/subject/like", "{\"total\":2,\"items\":["
                + "{\"objectId\":\"31\",\"objectType\":\"105\",\"title\":\"Trip photos\",\"content\":\"赞了你的分享\","
                + "\"createdAt\":\"1700000000000\",\"sourceIdInfo\":{\"id\":\"11\",\"fullname\":\"Alice\",\"avatar\":\"a11.png\"}},"
                + "{\"objectId\":\"32\",\"objectType\":\"101\",\"title\":\"Weekly report\",\"content\":\"赞了你的汇报\","
                + "\"createdAt\":\"1700000100000\",\"sourceIdInfo\":{\"id\":\"12\",\"fullname\":\"Bob\"}}]}");
        Activity screen = SignedInSession.open("gct://notify/praise");
        assertEquals(NotificationLikeActivity.class, screen.getClass());
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        // The page loads asynchronously, so the adapter is polled; the assertion fails if the
        // await gives up before the adapter holds both rows.
        assertTrue(SignedInSession.await(() -> list.getAdapter().getItemCount() >= 2));
        // A RecyclerView creates and binds row views only during layout, so without this measure
        // and layout at 1080 by 3000 px there would be no child views whose texts could be
        // collected.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        List<String> shown = SignedInSession.texts(list);
        assertTrue(shown.toString(), shown.contains("Trip photos") && shown.contains("Weekly report"));
        assertTrue(shown.toString(), shown.contains("Alice") && shown.contains("Bob"));
        // With rows present the empty view must stay hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void emptyPageShowsEmptyView() throws Exception {
        session.put("notifications/subject/like", "{\"total\":0,\"items\":[]}");
        Activity screen = SignedInSession.open("gct://notify/praise");
        final EmptyView empty = (EmptyView) screen.findViewById(R.id.empty_view);
        assertTrue(SignedInSession.await(() -> empty.getVisibility() == View.VISIBLE));
    }
}
