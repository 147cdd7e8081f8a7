/*
 * Opens the collaborative document list by deep link and reads its all-documents tab, once with
 * two documents from the server and once with none. A third test drives the create screen: a blank
 * name is refused with a toast before any request, and a real name sends a create request and
 * closes the screen. Each test gets a fresh SignedInSession, whose server serves canned replies
 * per path and records what the app sent.
 */
package com.pelvara.app.oa.graphite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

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

import java.util.List;

/** gct://smwd/list: the "all documents" tab lists what the server keeps, or says there is none; create sends a name. */
@RunWith(RobolectricTestRunner.class)
public class GraphiteEditorJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * The tab is looked up by the string form of TAB_ALL as its fragment tag. The class check
     * comes first so that a wrong screen fails clearly rather than at the cast.
     */
    private static GraphiteEditorListFragment allTab(Activity screen) {
        assertEquals(GraphiteEditorListActivity.class, screen.getClass());
        Fragment tab = ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(GraphiteEditorListActivity.TAB_ALL));
        return (GraphiteEditorListFragment) tab;
    }

    @Test
    public void listsTheDocuments() throws Exception {
        session.put("/api/v2/editor/createdAndShared", "{\"total\":2,\"items\":["
                + "{\"fileId\":\"g1\",\"name\":\"Roadmap\",\"type\":\"document\",\"creatorId\":\"7\",\"updatedAt\":\"1700000000000\",\"shareType\":1},"
                + "{\"fileId\":\"g2\",\"name\":\"Budget\",\"type\":\"sheet\",\"creatorId\":\"8\",\"updatedAt\":\"1700000900000\",\"shareType\":0}]}");
        Activity screen = SignedInSession.open("gct://smwd/list");
        GraphiteEditorListFragment fragment = allTab(screen);
        // The list loads asynchronously, so the test waits for the fragment's item count.
        assertTrue(SignedInSession.await(() -> fragment.getItemCount() == 2));
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // A measure spec of 0 is UNSPECIFIED in both directions. The layout then gives the list an
        // area, which creates rows whose texts can be read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> shown = SignedInSession.texts(list);
        assertTrue(shown.toString(), shown.toString().contains("Roadmap") && shown.toString().contains("Budget"));
        // With items present, the empty view stays hidden.
        assertEquals(View.GONE, fragment.mEmptyView.getVisibility());
    }

    @Test
    public void noDocumentsShowsTheEmptyMessage() throws Exception {
        // A reply with no items, which should show the empty view.
        session.put("/api/v2/editor/createdAndShared", "{\"total\":0,\"items\":[]}");
        GraphiteEditorListFragment fragment = allTab(SignedInSession.open("gct://smwd/list"));
        assertTrue(SignedInSession.await(() -> fragment.mEmptyView.getVisibility() == View.VISIBLE));
        assertTrue(SignedInSession.texts(fragment.mEmptyView).contains("暂时还没有协作文档哦"));
    }

    @Test
    public void createAsksForANameThenSendsIt() throws Exception {
        // as the list's "new document" sheet starts it
        GraphiteEditorCreateActivity activity = SignedInSession.launch(GraphiteEditorCreateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GraphiteEditorCreateActivity.class).putExtra("type", "document"));
        EditText name = activity.findViewById(R.id.item_name);
        // A name of spaces only counts as empty. It gets the toast, and nothing reaches the create
        // path, so the server has no record for it.
        name.setText("   ");
        shadowOf(activity).clickMenuItem(R.id.done);
        assertEquals("文件名不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(session.server.get("/api/v2/editor/create"));

        name.setText("Roadmap");
        Thread.sleep(700); // menu taps within a short time of each other count once
        shadowOf(activity).clickMenuItem(R.id.done);
        assertTrue(SignedInSession.await(activity::isFinishing));
        JsonObject sent = session.server.get("/api/v2/editor/create").getAsJsonObject();
        assertEquals("Roadmap", sent.get("name").getAsString());
        assertEquals("document", sent.get("type").getAsString());
        // A new document is sent with shareType 1.
        assertEquals(1, sent.get("shareType").getAsInt());
        assertEquals("新建成功", ShadowToast.getTextOfLatestToast());
    }
}
