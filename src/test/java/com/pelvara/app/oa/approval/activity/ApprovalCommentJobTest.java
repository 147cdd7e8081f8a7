/*
 * Opens an approval detail whose category allows comments, waits for the footer's comment button
 * and follows it to ApprovalCommentActivity. The same menu action is tried twice: with an empty
 * comment it must toast and send nothing, and with text it must post the text as "input", show the
 * success toast and finish.
 */
package com.pelvara.app.oa.approval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * An approval the user may comment on shows "评论" in its detail's footer; the comment screen refuses an empty
 * comment and sends a typed one to api/{type}/{id}/comment.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalCommentJobTest {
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
    public void commentIsSentFromTheDetail() throws Exception {
        // The category's commentAble flag is what the detail is expected to answer with a visible
        // comment button.
        session.put("/general/a1", "{\"id\":\"a1\",\"type\":\"general\",\"title\":\"采购审批\",\"status\":\"1\","
                + "\"owner\":\"u2\",\"ownerInfo\":{\"id\":\"u2\",\"name\":\"李四\"},\"categories\":[{\"id\":\"f1\",\"name\":\"采购\","
                + "\"type\":\"general\",\"commentAble\":true,\"children\":["
                + "{\"id\":\"e1\",\"key\":\"item\",\"name\":\"物品\",\"type\":\"string\",\"value\":\"笔记本电脑\"},"
                + "{\"id\":\"e2\",\"key\":\"count\",\"name\":\"数量说明\",\"type\":\"text\",\"value\":\"两台\"}]}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApprovalDetailActivity.class)
                .putExtra("id", "a1").putExtra("type", "general").putExtra("_intent_detail_type", 2);
        ApprovalDetailActivity detail = SignedInSession.launch(ApprovalDetailActivity.class, intent);
        View commentButton = detail.findViewById(R.id.comment_btn);
        // Both the element value and the button's visibility are awaited, so the click happens
        // only after the detail has loaded.
        assertTrue(SignedInSession.await(() -> SignedInSession.text(detail).contains("两台") && commentButton.isShown()));

        commentButton.performClick();
        Activity comment = SignedInSession.launch(shadowOf(detail).getNextStartedActivity());
        assertTrue(comment instanceof ApprovalCommentActivity);
        shadowOf(comment).clickMenuItem(R.id.next_step);
        assertEquals(comment.getString(R.string.please_input_comment), ShadowToast.getTextOfLatestToast());
        // No recorded body at the comment path proves the empty attempt made no request.
        assertNull(session.server.get("/api/general/a1/comment"));

        ((EditText) comment.findViewById(R.id.report_content)).setText("同意采购两台");
        shadowOf(comment).clickMenuItem(R.id.next_step);
        // The toast and finishing follow the asynchronous post, so both are polled together.
        assertTrue(SignedInSession.await(() -> comment.isFinishing() && "回复成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("同意采购两台", session.server.get("/api/general/a1/comment").getAsJsonObject().get("input").getAsString());
    }
}
