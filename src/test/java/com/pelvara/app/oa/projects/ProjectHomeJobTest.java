package com.pelvara.app.oa.projects;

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

import java.util.ArrayList;
import java.util.List;

/**
 * gct://project/detail: the project home shows the project of project/projects/v2.2/{id} with its task counts and
 * the two news posts of project/projects/{id}/newsActivity (the news list's empty view hidden). The link without a
 * project is covered by ProjectTaskBoardJobTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectHomeJobTest {
    private static final String PROJECT = "{\"id\":5,\"title\":\"Office move\",\"ownerTitle\":\"Li Lei\",\"doingTasks\":4,\"doneTasks\":6,"
            + "\"taskStat\":{\"done\":6,\"todo\":4},\"leaders\":[7],\"userPermission\":1}";
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        session.put("project/projects/v2.2/5", PROJECT);
        session.put("project/projects/5", PROJECT);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void showsTheProjectAndItsNews() throws Exception {
        session.put("project/projects/5/newsActivity", "{\"items\":["
                + "{\"id\":\"p1\",\"content\":\"Boxes arrive on Monday\",\"createdById\":\"7\",\"createdAt\":\"1700000000000\"},"
                + "{\"id\":\"p2\",\"content\":\"Movers booked\",\"createdById\":\"8\",\"createdAt\":\"1700000100000\"}]}");
        Activity home = SignedInSession.open("gct://project/detail?projectId=5");
        assertEquals(ProjectHomeActivity.class, home.getClass());
        String[] shown = new String[1];
        boolean ok = SignedInSession.await(() -> {
            shown[0] = String.join("\n", listed(home.getWindow().getDecorView())) + "\n" + SignedInSession.text(home);
            return shown[0].contains("Movers booked");
        });
        assertTrue(shown[0], ok);
        assertTrue(shown[0], shown[0].contains("Boxes arrive on Monday"));
        assertTrue(shown[0], shown[0].contains("进行中 4 个    已完成 6 个"));
        assertEquals("Office move", home.getTitle().toString());
        assertEquals(View.GONE, home.findViewById(com.pelvara.app.oa.R.id.emptyView).getVisibility()); // news present
    }

    /** The texts of every list under the view, each list laid out on a phone-sized screen. */
    private static List<String> listed(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof android.support.v7.widget.RecyclerView || view instanceof android.widget.AbsListView) {
            android.view.ViewGroup list = (android.view.ViewGroup) view;
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            out.addAll(SignedInSession.texts(list));
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.addAll(listed(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
