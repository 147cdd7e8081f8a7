/*
 * Drives the follow-record list and the reply screen under Robolectric against canned server
 * replies, with a fresh SignedInSession built before each test and stopped after it. The list test
 * registers two records, lays the RecyclerView out at a fixed size until the second writer's name
 * appears, then checks the texts, the hidden empty view and the paging body that was posted. The
 * reply test opens a record's detail and follows the intent its bottom bar starts. It then presses
 * the reply's menu action, first with an empty field and then with text, and checks what reached
 * the server each time.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The latest follow records (from the CRM notification card) are posted for at crm/comment/feed/platform and listed
 * with their writers and customers; a record without text reads "点击查看图片或附件". A follow record's reply, opened from
 * its detail, refuses an empty reply and posts a typed one to comments for the record.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowRecordListJobTest {
    /**
     * A new session per test, so the canned replies and recorded requests of one test do not carry
     * into the next.
     */
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        // @After runs even when an assertion fails, so the session is stopped after every test.
        session.stop();
    }

    @Test
    public void listShowsTheLatestRecordsOfTheTeam() throws Exception {
        // The second record has an empty content string, which is the row the placeholder text is
        // checked against.
        session.put("crm/comment/feed/platform", "{\"items\":["
                + "{\"id\":41,\"content\":\"Sent the proposal\",\"subType\":0,\"createdAt\":1597492800000,"
                + "\"createdByIdInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"},\"customerNames\":[\"Northwind Ltd\"]},"
                + "{\"id\":42,\"content\":\"\",\"subType\":0,\"createdAt\":1597492800000,"
                + "\"createdByIdInfo\":{\"id\":\"8\",\"fullname\":\"Han Meimei\"},\"customerNames\":[\"Contoso\"]}]}");
        Activity records = SignedInSession.launch(FollowRecordListActivity.class,
                FollowRecordListActivity.getIntent(RuntimeEnvironment.getApplication(), new ArrayList<>()));
        RecyclerView list = records.findViewById(R.id.pull_refresh_list);
        // A one-element array lets the lambda keep the last text it saw, so a failed wait prints
        // what was actually on screen.
        String[] shown = new String[1];
        // Waiting for the second writer's name means both rows have been bound before the other
        // texts are checked.
        boolean awaited = SignedInSession.await(() -> (shown[0] = laidOut(list)).contains("Han Meimei"));
        assertTrue(shown[0], awaited);
        assertTrue(shown[0], shown[0].contains("Sent the proposal") && shown[0].contains("Li Lei")
                && shown[0].contains("Northwind Ltd") && shown[0].contains("Contoso"));
        assertTrue(shown[0], shown[0].contains("点击查看图片或附件")); // no text
        assertEquals(View.GONE, records.findViewById(R.id.empty_view).getVisibility());
        JsonObject sent = session.server.get("crm/comment/feed/platform").getAsJsonObject();
        // The first page is asked from offset 0 with a limit of 20 rows.
        assertEquals(0, sent.get("offset").getAsInt());
        assertEquals(20, sent.get("limit").getAsInt());
    }

    @Test
    public void replyRefusesAnEmptyTextThenPostsIt() throws Exception {
        // The detail's view reply carries the writer's name the test waits on, and the empty
        // comment list gives the detail's comments request an answer.
        session.put("crm/comment/21/view", "{\"id\":21,\"customerId\":3,\"subType\":3,\"content\":\"Met the CTO\","
                + "\"createdByIdInfo\":{\"id\":\"8\",\"fullname\":\"Han Meimei\"}}");
        session.put("comments/list/withLog", "[]");
        Activity detail = SignedInSession.launch(FollowRecordDetailActivity.class,
                FollowRecordDetailActivity.getIntent(RuntimeEnvironment.getApplication(), 21L));
        TextView user = detail.findViewById(R.id.tv_user_name);
        assertTrue(SignedInSession.await(() -> "Han Meimei".contentEquals(user.getText())));
        // Under Robolectric the click only records the started intent, so the test launches that
        // intent itself to get the reply screen.
        detail.findViewById(R.id.bottom_layout).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(CreateFollowRecordCommentActivity.class.getName(), next.getComponent().getClassName());
        Activity reply = SignedInSession.launch(next);
        // With the field still empty, the menu action must raise the toast and post nothing to
        // comments, which the null check confirms.
        shadowOf(reply).clickMenuItem(R.id.next_step);
        assertEquals(reply.getString(R.string.please_input_reply), ShadowToast.getTextOfLatestToast());
        assertNull(session.server.get("comments"));
        ((EditText) reply.findViewById(R.id.report_content)).setText("Send the quote");
        shadowOf(reply).clickMenuItem(R.id.next_step);
        // The reply screen finishing marks that the post went through; the body is read only after
        // it.
        assertTrue(SignedInSession.await(reply::isFinishing));
        JsonObject sent = session.server.get("comments").getAsJsonObject();
        assertEquals("Send the quote", sent.get("content").getAsString());
        // objectId is the record id of the detail's intent, 21, sent as a string.
        assertEquals("21", sent.get("objectId").getAsString());
        assertEquals("407", sent.get("objectType").getAsString());
    }

    /**
     * Measures and lays the list out at a fixed 1080 by 1920 px, since a RecyclerView binds no
     * rows without a layout pass, then joins every text it holds, one per line.
     */
    private static String laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return String.join("\n", SignedInSession.texts(list));
    }
}
