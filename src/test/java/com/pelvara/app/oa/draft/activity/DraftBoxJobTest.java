package com.pelvara.app.oa.draft.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.draft.DraftUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** gct://setting/draft: DraftBoxActivity lists draftBox/get/list, clears the unread mark, and reloads on a refresh event (empty view for none). */
@RunWith(RobolectricTestRunner.class)
public class DraftBoxJobTest {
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
    public void listsTheDrafts() throws Exception {
        session.put("draftBox/get/list", "[{\"id\":\"d1\",\"workType\":\"104\",\"title\":\"放假通知\",\"content\":\"国庆放假七天\"},"
                + "{\"id\":\"d2\",\"workType\":\"101\",\"title\":\"\",\"type\":\"2\",\"content\":\"\"}]");
        final Activity screen = SignedInSession.open("gct://setting/draft");
        assertEquals(DraftBoxActivity.class, screen.getClass());
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        assertTrue(SignedInSession.await(() -> list.getAdapter().getItemCount() == 2));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> shown = SignedInSession.texts(list);
        assertTrue(shown.toString(), shown.contains("公告") && shown.contains("放假通知") && shown.contains("国庆放假七天"));
        // a report draft with an empty title and content is shown as its kind (weekly) with "(无内容)"
        assertTrue(shown.toString(), shown.contains("汇报") && shown.contains("周报") && shown.contains("(无内容)"));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.empty_view).getVisibility());
        assertNotNull("the unread mark is cleared", session.server.get("draftBox/clear/unread"));

        // a draft deleted elsewhere posts the refresh event; the box reloads and, now empty, shows its empty view
        session.put("draftBox/get/list", "[]");
        DraftUtil.postRefreshEvent();
        assertTrue(SignedInSession.await(() -> list.getAdapter().getItemCount() == 0));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
