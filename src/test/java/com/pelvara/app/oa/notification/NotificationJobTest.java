/*
 * Opens notification screens by their deep links against a signed-in session whose server returns
 * set JSON per path and records each request. One test lists the center's history and another
 * checks its empty page. A third lists unread approvals and marks them all read. The last picks
 * the "与我相关" filter from the title popup, waits for the reload, then clears read notifications and
 * checks that the filter rides along. The helpers wait for the wanted fragment's view and lay its
 * RecyclerView out so row texts can be read.
 */
package com.pelvara.app.oa.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.notification.view.HistoryNotificationFragment;
import com.pelvara.app.oa.notification.view.NotificationCenterTypeListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Notifications: the center gct://notify/allread lists subject/chats/history (an empty page shows the empty view);
 * the unread list gct://notify/unread of one module lists subject/chats/unread/web/{type} and marks them all read.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobTest {
    /**
     * Two items of objectType 201: the first has unread "2" and no creator info at its top level,
     * the second has an empty unread value and a creator; each has a last message with a two-word
     * operation and an actor.
     */
    private static final String TWO = "{\"total\":2,\"items\":["
            + "{\"id\":\"n1\",\"objectId\":\"31\",\"objectType\":\"201\",\"title\":\"Trip to Wuhan\",\"unread\":\"2\",\"createdById\":\"7\","
            + "\"lastSubjectMessage\":{\"createdAt\":1700000000000,\"operation\":\"批准了 审批\",\"createdByIdInfo\":{\"fullname\":\"Ann\"}}},"
            + "{\"id\":\"n2\",\"objectId\":\"32\",\"objectType\":\"201\",\"title\":\"New laptop\",\"unread\":\"\",\"createdById\":\"9\","
            + "\"createdByIdInfo\":{\"fullname\":\"Bob\"},"
            + "\"lastSubjectMessage\":{\"createdAt\":1700000100000,\"operation\":\"评论了 审批\",\"createdByIdInfo\":{\"fullname\":\"Cat\"}}}]}";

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
    public void centerListsHistory() throws Exception {
        session.put("subject/chats/history", TWO);
        Activity screen = SignedInSession.open("gct://notify/allread");
        assertEquals(NotificationCenterActivity.class, screen.getClass());
        // fragment waits until the history fragment is attached and has its view.
        final View page = fragment(screen, HistoryNotificationFragment.class).getView();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
        // the synthetic first row and the two notifications
        assertTrue(SignedInSession.await(() -> list.getAdapter().getItemCount() >= 3));
        List<String> shown = shown(list);
        assertTrue(shown.toString(), shown.contains("Trip to Wuhan") && shown.contains("New laptop"));
        // Each expected line is the operation's two words with an owner inserted between them; for
        // the second item that owner is its creator's fullname.
        assertTrue(shown.toString(), shown.contains("批准了你的审批") && shown.contains("评论了Bob的审批"));
        assertEquals(View.GONE, page.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void centerEmptyPageShowsEmptyView() throws Exception {
        // A total of 0 with no items leaves the list nothing to show.
        session.put("subject/chats/history", "{\"total\":0,\"items\":[]}");
        Activity screen = SignedInSession.open("gct://notify/allread");
        final View empty = fragment(screen, HistoryNotificationFragment.class).getView().findViewById(R.id.empty_view);
        // The empty view's text is set only after the response arrives, so the test polls for it.
        assertTrue(SignedInSession.await(() -> SignedInSession.texts(empty).contains("暂时没有通知哦~")));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void unreadListOfApprovalsMarksAllRead() throws Exception {
        // The link's type=approve leads the list to the path ending in 200, the only path served
        // here.
        session.put("subject/chats/unread/web/200", TWO);
        Activity screen = SignedInSession.open("gct://notify/unread?type=approve&unreadOnly=true");
        assertEquals(NotificationTypeListActivity.class, screen.getClass());
        final RecyclerView list = (RecyclerView) fragment(screen, NotificationCenterTypeListFragment.class)
                .getView().findViewById(R.id.recycler_view);
        assertTrue(SignedInSession.await(() -> list.getAdapter().getItemCount() >= 2));
        List<String> shown = shown(list);
        assertTrue(shown.toString(), shown.contains("Trip to Wuhan") && shown.contains("New laptop"));
        // "2" unread shows its count; the empty unread value of the second shows none
        assertTrue(shown.toString(), shown.contains("2"));
        // This list has no synthetic first row, so position 1 is the second notification, whose
        // empty unread value hides the count view.
        assertEquals(View.GONE, list.getLayoutManager().findViewByPosition(1).findViewById(R.id.tv_unread).getVisibility());

        shadowOf(screen).clickMenuItem(R.id.mark);
        // The test first polls for the markallread request, then for the count text to leave the
        // re-read rows.
        assertTrue(SignedInSession.await(() -> session.server.get("subject/chats/markallread/200") != null));
        assertTrue(SignedInSession.await(() -> !shown(list).contains("2")));
        assertFalse(shown(list).toString(), shown(list).contains("2"));
    }

    @Test
    public void readListOfMineIsClearedForMe() throws Exception {
        session.put("subject/chats/history", TWO);
        session.put("subject/chats/clearallread", "{}");
        // type=all opens the same type-list screen, served from the history path.
        Activity screen = SignedInSession.open("gct://notify/unread?type=all");
        assertEquals(NotificationTypeListActivity.class, screen.getClass());
        // the title's selector: "与我相关"
        screen.findViewById(R.id.custom_title).performClick();
        // Robolectric keeps the latest popup window shown, and the option row is searched in its
        // content view.
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View row = SignedInSession.withText(popup.getContentView(), "与我相关");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        // Waits for a history request carrying me=true and for the OkHttp dispatcher to have no
        // calls running, so the filtered reload has finished before clearing.
        assertTrue(SignedInSession.await(() -> session.server.requests("subject/chats/history").stream().anyMatch(q -> q.contains("me=true"))
                && com.pelvara.lib.sdk.net.http.PelvaraRestClient.getOkHttpClient().dispatcher().runningCallsCount() == 0));
        shadowOf(screen).clickMenuItem(R.id.clear);
        assertTrue(SignedInSession.await(() -> !session.server.requests("subject/chats/clearallread").isEmpty()));
        String sent = session.server.requests("subject/chats/clearallread").get(0);
        // The clear request's body starts with the me=true filter chosen in the popup.
        assertTrue(sent, sent.startsWith("me=true&"));
    }

    /**
     * Polls until a fragment of the type is attached, then returns the first one with a created
     * view; since await's result is ignored, a missing fragment ends in the AssertionError.
     */
    private static Fragment fragment(Activity screen, Class<? extends Fragment> type) throws InterruptedException {
        final FragmentActivity host = (FragmentActivity) screen;
        SignedInSession.await(() -> host.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) return fragment;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Lays the list out in a phone-sized frame before each read so rows for the adapter's current
     * items are bound.
     */
    private static List<String> shown(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return SignedInSession.texts(list);
    }
}
