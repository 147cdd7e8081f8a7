/*
 * Follows a new share from the editor to its detail, and checks the likes list. The create test
 * puts the posts answer as the new id, sends from the next_step menu, and reads the id back out of
 * the closing screen's result. It then starts the detail screen with that id and launches the
 * recorded intent. The likes test opens the praise link twice, once with two likes and once with
 * none, replacing the answer in between.
 */
package com.pelvara.app.oa.share.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.core.views.items.MultiLineEditableItemView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * gct://share/create: the server answers "posts" with the new post's id; the screen says so, hands the id back as
 * its result and closes, and the post opens under that id. gct://share/praise lists the likes of the user's shares.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareCreateJobTest {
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
    public void createdShareIsHandedBackAndOpens() throws Exception {
        // The answer to posts is a bare JSON string, the id the screen hands back.
        session.put("posts", "\"p9\"");
        session.put("posts/p9", "{\"id\":\"p9\",\"content\":\"周末团建照片已上传\",\"createdById\":\"7\","
                + "\"createdByIdInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"},\"scopeInfo\":[{\"id\":\"21\",\"fullname\":\"Ann\"},"
                + "{\"id\":\"22\",\"fullname\":\"Bob\"}],\"likeCount\":\"0\",\"attachments\":[]}");
        // An empty comment list lets the detail screen's comment load finish.
        session.put("comments/list/withLog", "[]");
        // The toids 21 and 22 match the scope names the detail later shows.
        final Activity screen = SignedInSession.open("gct://share/create?toids=21,22");
        ((MultiLineEditableItemView) screen.findViewById(R.id.item_content)).setContent("周末团建照片已上传");
        shadowOf(screen).clickMenuItem(R.id.next_step);
        // The screen finishes only after the send has been answered, so this waits for the round
        // trip.
        assertTrue(SignedInSession.await(screen::isFinishing));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // The server keeps the body it was sent, so the post's content can be read back from it.
        assertEquals("周末团建照片已上传", session.server.get("posts").getAsJsonObject().get("content").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result extra is a JSON string, and the id is read out of it.
        String id = new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("create_result_data")).getString("id");
        assertEquals("p9", id);

        // Starts the detail for the returned id. The recorded intent is launched to run the
        // screen.
        ShareDetailActivity.ActionIntent(screen, id);
        Intent next = shadowOf(screen).getNextStartedActivity();
        final Activity detail = SignedInSession.launch(next);
        assertEquals(ShareDetailActivity.class, detail.getClass());
        assertTrue(SignedInSession.text(detail), SignedInSession.await(() -> SignedInSession.text(detail).contains("周末团建照片已上传")));
        String shown = SignedInSession.text(detail);
        assertTrue(shown, shown.contains("Li Lei") && shown.contains("Ann") && shown.contains("Bob"));
    }

    @Test
    public void praiseListsTheLikes() throws Exception {
        session.put("posts/comments/unread", "{\"items\":["
                + "{\"commentId\":1,\"objectId\":31,\"postShortCut\":\"周报已交\",\"sourceIdInfo\":{\"id\":\"21\",\"fullname\":\"Ann\"}},"
                + "{\"commentId\":2,\"objectId\":32,\"postShortCut\":\"会议改期\",\"sourceIdInfo\":{\"id\":\"22\",\"fullname\":\"Bob\"}}]}");
        final Activity screen = SignedInSession.open("gct://share/praise");
        assertEquals(UnreadCommentListActivity.class, screen.getClass());
        assertEquals("收到的赞", screen.getTitle().toString());
        assertTrue(SignedInSession.await(() -> SignedInSession.text(screen).contains("会议改期")));
        java.util.List<String> shown = SignedInSession.texts(screen.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Ann", "周报已交", "Bob", "会议改期")));
        // Each like row shows the same fixed phrase, so it appears exactly once per item, twice
        // here.
        assertEquals(shown.toString(), 2, java.util.Collections.frequency(shown, "赞了你的分享"));

        // no likes: the list says there is nothing new
        session.put("posts/comments/unread", "{\"items\":[]}");
        final Activity empty = SignedInSession.open("gct://share/praise");
        assertTrue(SignedInSession.await(() -> SignedInSession.text(empty).contains("暂无新消息")));
    }
}
