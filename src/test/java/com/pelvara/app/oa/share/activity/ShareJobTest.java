/*
 * Drives the share screens end to end against fixed server answers: the detail with comments,
 * collect and delete from its more menu, comment reply and delete, the unread comment list, the
 * entrance for other apps, and sending a new post. Each test puts the bodies its screen will load
 * before opening it by gct link or intent, then waits for their text. Popups and dialogs are taken
 * from Robolectric's latest popup and dialog and their items tapped. Server calls are checked
 * through the recorded requests or the stored body. Started activities are read from the shadow's
 * started intents.
 */
package com.pelvara.app.oa.share.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.core.views.items.MultiLineEditableItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Shares: gct://share/create sends the post to "posts" (an empty one is refused), gct://share/detail shows posts/{id}
 * with its comments, gct://share/remind lists posts/comments/unread and opens the post tapped, the share entrance takes
 * text another app sends and hands it to the share editor.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {
    /**
     * Created per test and stopped in tearDown, so each test's answers are put on a new server.
     */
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
    public void detailShowsThePostAndItsComments() throws Exception {
        session.put("posts/p1", "{\"id\":\"p1\",\"content\":\"新办公室的照片\",\"createdById\":\"21\","
                + "\"createdByIdInfo\":{\"id\":\"21\",\"fullname\":\"Ann\"},\"scopeInfo\":[{\"id\":\"7\",\"fullname\":\"Li Lei\"},"
                + "{\"id\":\"22\",\"fullname\":\"Bob\"}],\"likeCount\":\"2\",\"attachments\":[]}");
        session.put("comments/list/withLog", "[{\"id\":\"c1\",\"content\":\"真不错\",\"createdByIdInfo\":{\"id\":\"22\",\"fullname\":\"Bob\"}},"
                + "{\"id\":\"c2\",\"content\":\"什么时候搬\",\"createdByIdInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"}}]");
        final Activity screen = SignedInSession.open("gct://share/detail?id=p1");
        assertEquals(ShareDetailActivity.class, screen.getClass());
        assertTrue(SignedInSession.text(screen), SignedInSession.await(() -> SignedInSession.text(screen).contains("新办公室的照片")));
        String shown = SignedInSession.text(screen);
        assertTrue(shown, shown.contains("Ann") && shown.contains("Bob"));
        // The like count is shown through the text_like_count format, with the likeCount value
        // filled in.
        assertTrue(shown, shown.contains(String.format(screen.getString(R.string.text_like_count), "2")));
        final ListView comments = (ListView) screen.findViewById(R.id.listview_comment);
        // The adapter count includes the list's header views, so two comments make the count
        // headers plus 2.
        assertTrue(SignedInSession.await(() -> comments.getAdapter().getCount() == comments.getHeaderViewsCount() + 2));
        comments.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        comments.layout(0, 0, 1080, 5000);
        List<String> listed = SignedInSession.texts(comments);
        assertTrue(listed.toString(), listed.contains("真不错") && listed.contains("什么时候搬"));
    }

    @Test
    public void moreCollectsThePost() throws Exception {
        session.put("posts/p1", "{\"id\":\"p1\",\"content\":\"新办公室的照片\",\"createdById\":\"21\","
                + "\"createdByIdInfo\":{\"id\":\"21\",\"fullname\":\"Ann\"},\"attachments\":[]}");
        // An empty object is enough for the collect call to get an answer.
        session.put("favorites", "{}");
        final Activity screen = SignedInSession.open("gct://share/detail?id=p1");
        assertTrue(SignedInSession.await(() -> SignedInSession.text(screen).contains("新办公室的照片")));
        // The more item opens a popup window, not a menu, so its content view is taken from the
        // application's latest popup.
        SignedInSession.tap(SignedInSession.menuItem(screen, R.id.more));
        View menu = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The post was written by another user, so the test expects no delete entry.
        assertFalse(SignedInSession.texts(menu).toString(), SignedInSession.texts(menu).contains(screen.getString(R.string.shell_delete)));
        SignedInSession.tap(SignedInSession.withText(menu, screen.getString(R.string.shell_collect)));
        assertTrue(SignedInSession.await(() -> session.server.requests("favorites").size() == 1));
        // The collect request names the post by its id in favoriteObjectId.
        assertEquals("p1", session.server.get("favorites").getAsJsonObject().get("favoriteObjectId").getAsString());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aCommentRowRepliesAndOnesOwnIsDeletedByALongPress() throws Exception {
        session.put("posts/p1", "{\"id\":\"p1\",\"content\":\"新办公室的照片\",\"createdById\":\"21\","
                + "\"createdByIdInfo\":{\"id\":\"21\",\"fullname\":\"Ann\"},\"attachments\":[]}");
        session.put("comments/list/withLog", "[{\"id\":\"c1\",\"content\":\"真不错\",\"createdByIdInfo\":{\"id\":\"22\",\"fullname\":\"Bob\"}},"
                + "{\"id\":\"c2\",\"content\":\"什么时候搬\",\"createdByIdInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"}}]");
        // An answer for the comment's own path lets the delete request below complete.
        session.put("comments/c2", "{}");
        final Activity screen = SignedInSession.open("gct://share/detail?id=p1");
        final ListView comments = (ListView) screen.findViewById(R.id.listview_comment);
        // One-element arrays let the waiting lambdas store the rows and intent they find.
        View[] rows = new View[2];
        // Waits until both comment rows are laid out, since row looks only at current children.
        assertTrue(SignedInSession.await(() -> (rows[0] = row(comments, "真不错")) != null && (rows[1] = row(comments, "什么时候搬")) != null));
        SignedInSession.tapRow(rows[0]);
        Intent[] reply = new Intent[1];
        assertTrue(SignedInSession.await(() -> (reply[0] = shadowOf(screen).getNextStartedActivity()) != null)); // a list's tap lands once its press shows
        // The reply screen receives the tapped Comment as a serialized extra, and its id
        // identifies the first comment.
        assertEquals("c1", ((com.pelvara.app.oa.comment.model.Comment) reply[0].getSerializableExtra("comment")).id);

        // a finger held on one's own comment, then lifted
        int[] at = new int[2];
        // Window coordinates of the row's middle, since the events are sent to the root view.
        rows[1].getLocationInWindow(at);
        float x = at[0] + rows[1].getWidth() / 2f, y = at[1] + rows[1].getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        rows[1].getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up share one down time, with a second of looper time between them, so the press
        // counts as long rather than as a tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        rows[1].getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
        View menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        SignedInSession.tap(SignedInSession.withText(menu, screen.getString(R.string.message_action_delete)));
        // The delete entry asks for confirmation first, and the positive button confirms.
        SignedInSession.tap(((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE));
        // Exactly one request to the comment's path shows that the delete was sent once.
        assertTrue(SignedInSession.await(() -> session.server.requests("comments/c2").size() == 1));
    }

    /** The laid-out row of a list that shows a text, or null. */
    private static View row(ListView list, String text) {
        // Only current children are scanned, so a row that is not laid out is not found. The first
        // matching row wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (SignedInSession.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void ownPostIsDeletedFromItsDetail() throws Exception {
        // createdById 7 makes this the signed-in user's post, so its more menu offers delete.
        session.put("posts/p2", "{\"id\":\"p2\",\"content\":\"旧办公室的照片\",\"createdById\":\"7\","
                + "\"createdByIdInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"},\"attachments\":[]}");
        final Activity screen = SignedInSession.open("gct://share/detail?id=p2");
        assertTrue(SignedInSession.await(() -> SignedInSession.text(screen).contains("旧办公室的照片")));
        SignedInSession.tap(SignedInSession.menuItem(screen, R.id.more));
        View menu = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        SignedInSession.tap(SignedInSession.withText(menu, screen.getString(R.string.shell_delete)));
        // The confirmation dialog may show after the tap returns, so its presence is awaited.
        assertTrue(SignedInSession.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null));
        SignedInSession.tap(((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE));
        assertTrue(SignedInSession.await(screen::isFinishing));
        assertEquals(screen.getString(R.string.delete_ok), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // After the delete the server holds no body for the post's path.
        assertEquals(null, session.server.get("posts/p2")); // removed
    }

    @Test
    public void unreadCommentsOpenTheirPost() throws Exception {
        session.put("posts/comments/unread", "{\"items\":["
                + "{\"commentId\":1,\"objectId\":31,\"commentContent\":\"收到\",\"postShortCut\":\"周报已交\",\"sourceIdInfo\":{\"id\":\"21\",\"fullname\":\"Ann\"}},"
                + "{\"commentId\":2,\"objectId\":32,\"commentContent\":\"好的\",\"postShortCut\":\"会议改期\",\"sourceIdInfo\":{\"id\":\"22\",\"fullname\":\"Bob\"}}]}");
        final Activity screen = SignedInSession.open("gct://share/remind");
        assertEquals(UnreadCommentListActivity.class, screen.getClass());
        assertTrue(SignedInSession.await(() -> SignedInSession.text(screen).contains("会议改期")));
        String shown = SignedInSession.text(screen);
        assertTrue(shown, shown.contains("Ann") && shown.contains("收到") && shown.contains("周报已交")
                && shown.contains("Bob") && shown.contains("好的"));
        // The list is found by searching the decor view, not by id.
        ListView list = findList(screen.getWindow().getDecorView());
        // Clicks position 1 with id 2. The started detail must receive that item's objectId, 32,
        // as a string postId.
        list.performItemClick(list.getChildAt(1), 1, 2);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("32", next.getStringExtra("postId"));
    }

    @Test
    public void entranceTakesTextSharedFromAnotherApp() throws Exception {
        // A plain-text send from another app, with both a subject and a text.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .setClass(RuntimeEnvironment.getApplication(), ShareEntranceActivity.class)
                .putExtra(Intent.EXTRA_SUBJECT, "周报").putExtra(Intent.EXTRA_TEXT, "本周完成三项");
        ShareEntranceActivity screen = SignedInSession.launch(ShareEntranceActivity.class, send);
        String shown = SignedInSession.text(screen);
        assertTrue(shown, shown.contains(screen.getString(R.string.share_to_contact_people))
                && shown.contains(screen.getString(R.string.share_to_share)));
        screen.findViewById(R.id.share_btn2).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        // The subject and text are joined with nothing between them into the extra handed to the
        // editor.
        assertEquals("周报本周完成三项", next.getStringExtra("share_form_other_app"));
        // The entrance closes once it has handed the text on.
        assertTrue(screen.isFinishing());

        // a file to open that names no file: the screen says it can't
        Intent view = new Intent(Intent.ACTION_VIEW).setClass(RuntimeEnvironment.getApplication(), ShareEntranceActivity.class);
        SignedInSession.launch(ShareEntranceActivity.class, view);
        assertEquals("加载资源出错，无法打开文件～", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search that returns the first ListView in preorder, or null if the tree has
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void createSendsThePost() throws Exception {
        Activity screen = SignedInSession.open("gct://share/create?toids=21,22");
        // The create link opens ShareActivity with the two ids as its scope.
        assertEquals(ShareActivity.class, screen.getClass());

        // nothing written: refused with a toast, nothing sent
        shadowOf(screen).clickMenuItem(R.id.next_step);
        assertEquals(screen.getString(R.string.no_share_content), ShadowToast.getTextOfLatestToast());
        // No body stored for posts shows that the empty post was never sent.
        assertNull(session.server.get("posts"));

        ((MultiLineEditableItemView) screen.findViewById(R.id.item_content)).setContent("周末团建照片已上传");
        shadowOf(screen).clickMenuItem(R.id.next_step);
        assertTrue(SignedInSession.await(() -> session.server.get("posts") != null));
        JsonObject sent = session.server.get("posts").getAsJsonObject();
        assertEquals("周末团建照片已上传", sent.get("content").getAsString());
        // String.valueOf turns an absent field into the text null, so the ids may sit in either
        // scope field.
        String scope = String.valueOf(sent.get("userScope")) + sent.get("groupScope");
        assertTrue(scope, scope.contains("21") && scope.contains("22"));
        // the stand-in server answers a POST with what was sent, not the new post's id: the screen reports the answer
        // it can't read and stays
        assertTrue(SignedInSession.await(() -> "服务器数据解析错误".equals(ShadowToast.getTextOfLatestToast())));
        // The unreadable answer keeps the editor open.
        assertFalse(screen.isFinishing());
    }
}
