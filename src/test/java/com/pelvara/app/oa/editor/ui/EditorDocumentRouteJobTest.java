package com.pelvara.app.oa.editor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Documents reached the way the app reaches them, by the gct://xzwd/list route: the "all documents" tab lists them. */
@RunWith(RobolectricTestRunner.class)
public class EditorDocumentRouteJobTest {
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
    public void routeOpensTheListWithTheDocuments() throws Exception {
        session.put("/editor/createdAndShared", "{\"total\":2,\"items\":["
                + "{\"fileId\":\"f1\",\"name\":\"Plan 2027\",\"creatorId\":\"7\",\"updatedAt\":\"1700000000000\",\"shareType\":1},"
                + "{\"fileId\":\"f2\",\"name\":\"Minutes\",\"creatorId\":\"8\",\"updatedAt\":\"1700000900000\",\"shareType\":0}]}");
        Activity screen = SignedInSession.open("gct://xzwd/list");
        assertEquals(EditorDocumentListActivity.class, screen.getClass());
        EditorDocumentListFragment all = (EditorDocumentListFragment) ((EditorDocumentListActivity) screen)
                .getSupportFragmentManager().findFragmentByTag(String.valueOf(EditorDocumentListActivity.TAB_ALL));
        assertTrue(SignedInSession.await(() -> all.getItemCount() == 2));
        View root = all.getView();
        // Measured at exactly 1080 by 1920 and laid out so the RecyclerView binds its rows before
        // their texts are gathered; without a layout there are no rows to read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> texts = SignedInSession.texts(root);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Plan 2027", "Minutes")));
        assertEquals(View.GONE, all.mEmptyView.getVisibility());
    }
}
