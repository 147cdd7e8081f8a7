/*
 * Opens the document list screen with a direct intent and checks its all-documents tab against a
 * created-and-shared answer fed through the session. openAllTab finds the tab's fragment by the
 * tag made from TAB_ALL. Because the list loads asynchronously, each test polls that fragment's
 * item count or its empty view.
 */
package com.pelvara.app.oa.editor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** gct://xzwd/list: the "all documents" tab lists what the server keeps; an empty answer shows the empty message. */
@RunWith(RobolectricTestRunner.class)
public class EditorDocumentListJobTest {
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
     * The tab fragments are found by the string form of their tab constant; a lookup before the
     * fragment is added returns null.
     */
    private static EditorDocumentListFragment openAllTab() {
        EditorDocumentListActivity activity = SignedInSession.launch(EditorDocumentListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditorDocumentListActivity.class));
        return (EditorDocumentListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(EditorDocumentListActivity.TAB_ALL));
    }

    @Test
    public void listsTheDocuments() throws Exception {
        // Two documents from different creator ids; with a filled list the empty view must be
        // hidden.
        session.put("/editor/createdAndShared", "{\"total\":2,\"items\":["
                + "{\"fileId\":\"f1\",\"name\":\"Plan 2027\",\"creatorId\":\"7\",\"updatedAt\":\"1700000000000\",\"shareType\":1},"
                + "{\"fileId\":\"f2\",\"name\":\"Minutes\",\"creatorId\":\"8\",\"updatedAt\":\"1700000900000\",\"shareType\":0}]}");
        final EditorDocumentListFragment fragment = openAllTab();
        assertTrue(SignedInSession.await(() -> fragment.getItemCount() == 2));
        assertEquals(View.GONE, fragment.mEmptyView.getVisibility());
    }

    @Test
    public void emptyAnswerShowsEmptyMessage() throws Exception {
        session.put("/editor/createdAndShared", "{\"total\":0,\"items\":[]}");
        final EditorDocumentListFragment fragment = openAllTab();
        // The test waits on the empty view becoming visible, and only then checks that the count
        // is 0.
        assertTrue(SignedInSession.await(() -> fragment.mEmptyView.getVisibility() == View.VISIBLE));
        assertEquals(0, fragment.getItemCount());
    }
}
