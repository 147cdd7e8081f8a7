/*
 * Drives one comment round trip on an announcement's detail screen under Robolectric. Canned
 * responses are put on the session, the detail opens through its gct link, the comment bar's
 * started-for-result intent is launched by hand, and the comment screen's result is fed back to
 * the detail. The same session and the same intent object tie the steps together, so the result
 * has to be delivered with the intent the detail started. The session is stopped in finally, so a
 * failed assertion still releases it.
 */
package com.pelvara.app.oa.comment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Comments on an announcement: the detail lists comments/list/withLog; its comment bar opens CommentActivity, which
 * refuses an empty comment with a toast and posts a written one to "comments", and the detail then reloads its list.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentJobTest {
    /**
     * C1 and C2 are reused when the list response is replaced, so after the reload the list holds
     * three rows with the new comment last.
     */
    private static final String C1 = "{\"id\":\"c1\",\"content\":\"Good news\",\"createdAt\":\"1700000000000\","
            + "\"createdByIdInfo\":{\"id\":\"9\",\"fullname\":\"Carol\"}}";
    private static final String C2 = "{\"id\":\"c2\",\"content\":\"Finally\",\"createdAt\":\"1700000100000\","
            + "\"createdByIdInfo\":{\"id\":\"8\",\"fullname\":\"Dan\"}}";

    @Test
    public void commentsOnAnnouncement() throws Exception {
        SignedInSession session = new SignedInSession();
        try {
            session.put("announcements/a1", "{\"id\":\"a1\",\"title\":\"Office move\",\"content\":\"We move on Monday\","
                    + "\"attachments\":[],\"createdById\":\"9\",\"createdByIdInfo\":{\"id\":\"9\",\"fullname\":\"Carol\"}}");
            session.put("comments/list/withLog", "[" + C1 + "," + C2 + "]");
            Activity detail = SignedInSession.open("gct://announce/detail?id=a1");
            final ListView comments = (ListView) detail.findViewById(R.id.listview_comment);
            // Loading is asynchronous, so the test polls until the second row's text appears
            // before asserting the first; the first assert's message is the whole shown list.
            assertTrue(SignedInSession.await(() -> shown(comments).contains("Finally")));
            assertTrue(shown(comments).toString(), shown(comments).contains("Good news"));

            detail.findViewById(R.id.bottom_layout).performClick();
            // The comment bar starts CommentActivity for a result; the intent is kept because
            // receiveResult later has to be given this same intent.
            ShadowActivity.IntentForResult write = shadowOf(detail).getNextStartedActivityForResult();
            Activity comment = SignedInSession.launch(write.intent);
            assertEquals(CommentActivity.class, comment.getClass());

            // First tap with the field still empty: the latest toast is the reply prompt, and a
            // null at the comments path shows nothing was posted.
            shadowOf(comment).clickMenuItem(R.id.next_step);
            assertEquals(comment.getString(R.string.please_input_reply), ShadowToast.getTextOfLatestToast());
            assertNull(session.server.get("comments"));

            ((EditText) comment.findViewById(R.id.report_content)).setText("Where is the new office?");
            shadowOf(comment).clickMenuItem(R.id.next_step);
            // Waiting on isFinishing lets the asynchronous post complete before its body is read
            // back from the server.
            assertTrue(SignedInSession.await(() -> comment.isFinishing()));
            JsonObject sent = session.server.get("comments").getAsJsonObject();
            assertEquals("a1", sent.get("objectId").getAsString());
            assertEquals(104, sent.get("objectType").getAsInt());
            assertEquals("Where is the new office?", sent.get("content").getAsString());
            assertEquals("回复成功", ShadowToast.getTextOfLatestToast());

            // the server now lists the new comment too; the detail reloads when the comment screen returns OK
            session.put("comments/list/withLog", "[" + C1 + "," + C2 + ",{\"id\":\"c3\",\"content\":\"Where is the new office?\","
                    + "\"createdAt\":\"1700000200000\",\"createdByIdInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"}}]");
            // The list response is replaced before the result is delivered, so the reload that the
            // result triggers reads three comments; the result code and data come from the
            // finished comment screen rather than being built by hand.
            shadowOf(detail).receiveResult(write.intent, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
            assertTrue(SignedInSession.await(() -> shown(comments).contains("Where is the new office?")));
            // With rows present, the no-comment hint stays gone.
            assertEquals(View.GONE, detail.findViewById(R.id.tv_no_conment).getVisibility());
        } finally {
            session.stop();
        }
    }

    /**
     * Measures the list and lays it out on a 1080 by 4000 pixel area so its row views exist before
     * their texts are collected.
     */
    private static List<String> shown(ListView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return SignedInSession.texts(list);
    }
}
