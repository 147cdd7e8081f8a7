/*
 * Opens the message search of chat 201 through its static nav method, types a keyword, and checks
 * the matches from the primed searchmsg answer and then the results screen reached by tapping one
 * match. The second test passes an empty target id to the search and an empty message id to the
 * results screen. It checks that the first starts nothing and shows a toast, and that the second
 * shows its empty view with the list gone. A new SignedInSession is made before each test and
 * stopped after it.
 */
package com.pelvara.app.oa.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.design.widget.refreshable.RefreshableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Message search of one chat (ChatInfoActivity's "search messages" row): typing a keyword asks searchmsg and lists
 * the matches; a chat without a target id opens nothing and says so. A match opens the results screen centred on it
 * (chats/{id}/messages/query); without a message id the results screen shows its empty view and asks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageSearchJobTest {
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
    public void keywordListsMatches() throws Exception {
        // numFound and both elements are given, each with a sender name and content, the texts the
        // list rows must show.
        session.put("searchmsg", "{\"numFound\":\"2\",\"elements\":["
                + "{\"id\":\"m1\",\"sourceId\":\"11\",\"sourceFullname\":\"Alice\",\"createAt\":\"1700000000000\",\"content\":\"standup at nine\"},"
                + "{\"id\":\"m2\",\"sourceId\":\"12\",\"sourceFullname\":\"Bob\",\"createAt\":\"1700000100000\",\"content\":\"standup moved\"}]}");
        // A bare Activity serves only as the context the nav method starts from; the started
        // intent is read from its shadow.
        android.app.Activity app = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ChatMessageSearchActivity.navChatMessageSearchActivity(app, "201", "2", "Ann", false);
        Intent started = shadowOf(app).getNextStartedActivity();
        final ChatMessageSearchActivity screen = (ChatMessageSearchActivity) SignedInSession.launch(started);
        ((EditText) screen.findViewById(R.id.search_view)).setText("standup");
        final ListView list = ((RefreshableListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Setting the text is expected to start the search by itself; the test waits until at
        // least two rows exist.
        assertTrue(SignedInSession.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2));
        // Exact 1080 by 3000 specs make room for both rows before their texts are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        List<String> shown = SignedInSession.texts(list);
        assertTrue(shown.toString(), shown.contains("Alice") && shown.contains("Bob"));
        assertTrue(shown.toString(), shown.contains("standup at nine") && shown.contains("standup moved"));
        // With matches found the empty view stays GONE.
        assertEquals(View.GONE, screen.findViewById(R.id.empty_view).getVisibility());

        // The results answer is primed before the tap, so chats/201/messages/query already has its
        // two items when the results screen asks.
        session.put("chats/201/messages/query", "{\"items\":["
                + "{\"id\":\"m1\",\"uuid\":\"u1\",\"createdAt\":\"1700000000000\",\"sourceId\":\"201\",\"targetId\":\"7\","
                + "\"targetType\":\"2\",\"contentType\":\"0\",\"content\":\"{\\\"type\\\":\\\"0\\\",\\\"text\\\":\\\"standup at nine\\\"}\"},"
                + "{\"id\":\"m3\",\"uuid\":\"u3\",\"createdAt\":\"1700000060000\",\"sourceId\":\"7\",\"targetId\":\"201\","
                + "\"targetType\":\"2\",\"contentType\":\"0\",\"content\":\"{\\\"type\\\":\\\"0\\\",\\\"text\\\":\\\"ok, see you\\\"}\"}]}");
        // Only a row whose texts contain Alice is clicked, so match m1 is the one opened.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (SignedInSession.texts(list.getChildAt(i)).contains("Alice")) list.getChildAt(i).performClick();
        }
        // The results screen may be started from the search screen or from the launching activity,
        // so the second shadow is tried when the first has nothing.
        Intent result = shadowOf(screen).getNextStartedActivity();
        if (result == null) result = shadowOf(app).getNextStartedActivity();
        // The match's id m1 travels in the INTENT_MESSAGE_ID extra.
        assertEquals("m1", result.getStringExtra(ChatMessageSearchResultActivity.INTENT_MESSAGE_ID));
        ChatMessageSearchResultActivity around = (ChatMessageSearchResultActivity) SignedInSession.launch(result);
        final ListView messages = ((RefreshableListView) around.findViewById(R.id.listview)).getRefreshableView();
        assertTrue(SignedInSession.await(() -> messages.getAdapter().getCount() >= 2));
        messages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        messages.layout(0, 0, 1080, 3000);
        List<String> around2 = SignedInSession.texts(messages);
        assertTrue(around2.toString(), around2.contains("standup at nine") && around2.contains("ok, see you"));
    }

    @Test
    public void noTargetOpensNothing() throws Exception {
        android.app.Activity app = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // An empty target id: no activity is started and the toast is the only result.
        ChatMessageSearchActivity.navChatMessageSearchActivity(app, "", "2", "Ann", false);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("暂无聊天记录~", ShadowToast.getTextOfLatestToast());

        // Chat 201 with an empty message id still opens the results screen, which then shows its
        // empty view and hides the list.
        ChatMessageSearchResultActivity.navChatMessageSearchResultActivity(app, "201", "", "Ann", false);
        ChatMessageSearchResultActivity result = (ChatMessageSearchResultActivity) SignedInSession.launch(
                shadowOf(app).getNextStartedActivity());
        assertEquals(View.VISIBLE, result.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.listview).getVisibility());
    }
}
