/*
 * Tests the project home and the news screens in Robolectric. setUp registers one project, 5,
 * under both project paths with permission mask 1. Each test registers the answers its screens
 * request, opens a deep link, and waits for the text to appear before it asserts anything. Tests
 * that leave the home click a view and launch the recorded intent themselves. The listed helper
 * lays out every list under a view so that its rows exist and their texts can be read, because
 * list rows are only created by layout. Tests that need other rights swap the permission value in
 * the shared JSON.
 */
package com.pelvara.app.oa.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * gct://project/detail: the project home shows the project of project/projects/v2.2/{id} with its task counts and
 * the two news posts of project/projects/{id}/newsActivity (the news list's empty view hidden). The link without a
 * project is covered by ProjectTaskBoardJobTest. Project news: the home's "create post" opens the news editor, which
 * refuses an empty post with a toast and no request and sends a written one to project/projects/news; gct://project/news
 * opens a post with its project, author, likes and comments.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectHomeJobTest {
    /**
     * The base project: 4 doing and 6 done tasks, leader 7, and userPermission 1, which a later
     * test comment names as the statistics bit.
     */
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
        // Two news posts by different authors; the home has to list both.
        session.put("project/projects/5/newsActivity", "{\"items\":["
                + "{\"id\":\"p1\",\"content\":\"Boxes arrive on Monday\",\"createdById\":\"7\",\"createdAt\":\"1700000000000\"},"
                + "{\"id\":\"p2\",\"content\":\"Movers booked\",\"createdById\":\"8\",\"createdAt\":\"1700000100000\"}]}");
        Activity home = SignedInSession.open("gct://project/detail?projectId=5");
        assertEquals(ProjectHomeActivity.class, home.getClass());
        String[] shown = new String[1];
        // Each poll reads the list texts and the screen text again and keeps them in shown[0], so
        // a failed check can print what was on screen.
        boolean ok = SignedInSession.await(() -> {
            shown[0] = String.join("\n", listed(home.getWindow().getDecorView())) + "\n" + SignedInSession.text(home);
            return shown[0].contains("Movers booked");
        });
        assertTrue(shown[0], ok);
        assertTrue(shown[0], shown[0].contains("Boxes arrive on Monday"));
        // Built from doingTasks 4 and doneTasks 6, with four spaces between the two parts.
        assertTrue(shown[0], shown[0].contains("进行中 4 个    已完成 6 个"));
        assertEquals("Office move", home.getTitle().toString());
        assertEquals(View.GONE, home.findViewById(R.id.emptyView).getVisibility()); // news present
        // Each task-figure view must have a height after layout, which shows it was drawn and not
        // collapsed.
        for (int circle : new int[]{R.id.task_complete_degress, R.id.task_doing_txt, R.id.task_done_txt}) {
            assertTrue(home.findViewById(circle).getHeight() > 0); // the task figures' circles are drawn
        }
    }

    @Test
    public void aMilestoneAfterASystemPostShowsItsOwnOldDates() throws Exception {
        // The first item is a task post with oldContent "15:46"; the milestone after it must show
        // its own old date "12月10日", not a value carried over from the row before it.
        session.put("project/projects/5/newsActivity", "{\"items\":["
                + "{\"id\":\"p1\",\"version\":1,\"title\":\"任务: 管道铺设\",\"content\":\"今天完成\",\"oldContent\":\"15:46\",\"createdAt\":\"1700000000000\"},"
                + "{\"id\":\"p2\",\"version\":2,\"title\":\"里程碑: 一期通水\",\"content\":\"12月20日\",\"oldContent\":\"12月10日\",\"createdAt\":\"1700000100000\"}]}");
        Activity home = SignedInSession.open("gct://project/detail?projectId=5");
        ListView list = home.findViewById(R.id.project_post);
        assertTrue(SignedInSession.await(() -> String.join("\n", listed(home.getWindow().getDecorView())).contains("里程碑: 一期通水")));
        // The loop keeps the old-date view of the last row whose texts include the milestone
        // title; if no row matches, old stays null and the next line fails.
        android.widget.TextView old = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (SignedInSession.texts(list.getChildAt(i)).contains("里程碑: 一期通水")) old = list.getChildAt(i).findViewById(R.id.old_desc);
        }
        assertEquals("12月10日", old.getText().toString());
        // The old date carries exactly one strikethrough span over its whole text.
        assertEquals(1, ((android.text.Spanned) old.getText()).getSpans(0, old.length(), android.text.style.StrikethroughSpan.class).length);
    }

    @Test
    public void homeCreatesAPostAndRefusesAnEmptyOne() throws Exception {
        session.put("project/projects/5/newsActivity", "{\"items\":["
                + "{\"id\":\"p1\",\"content\":\"Boxes arrive on Monday\",\"createdById\":\"7\",\"createdAt\":\"1700000000000\"},"
                + "{\"id\":\"p2\",\"content\":\"Movers booked\",\"createdById\":\"8\",\"createdAt\":\"1700000100000\"}]}");
        Activity home = SignedInSession.open("gct://project/detail?projectId=5");
        assertEquals(ProjectHomeActivity.class, home.getClass());
        home.findViewById(R.id.createPost).performClick();
        Intent toCreate = shadowOf(home).getNextStartedActivity();
        assertEquals(ProjectNewsCreateActivity.class.getName(), toCreate.getComponent().getClassName());
        Activity create = SignedInSession.launch(toCreate);

        // Submitting with nothing typed must show the empty-post toast, send no request to
        // project/projects/news, and leave the editor open.
        shadowOf(create).clickMenuItem(R.id.action_create);
        assertTrue(SignedInSession.await(() -> ShadowToast.showedToast(create.getString(R.string.project_news_empty))));
        assertNull(session.server.get("project/projects/news"));
        assertTrue(!create.isFinishing());

        // The editor is the first child of the toolbar's content group.
        EditText content = (EditText) ((ViewGroup) create.findViewById(R.id.toolbar_content)).getChildAt(0);
        // Padded with spaces; the sent content must arrive trimmed, and projectId must come from
        // the home's project 5.
        content.setText("  Keys handed over  ");
        shadowOf(create).clickMenuItem(R.id.action_create);
        assertTrue(SignedInSession.await(create::isFinishing));
        JsonObject sent = session.server.get("project/projects/news").getAsJsonObject();
        assertEquals(5, sent.get("projectId").getAsLong());
        assertEquals("Keys handed over", sent.get("content").getAsString());
    }

    @Test
    public void newsLinkShowsThePostAndItsComments() throws Exception {
        // The post names project 5 and author 8 (Han Meimei) with likeCount "2" and no
        // attachments.
        session.put("project/projects/news/p1", "{\"id\":\"p1\",\"projectId\":\"5\",\"projectName\":\"Office move\","
                + "\"content\":\"Boxes arrive on Monday\",\"createdById\":\"8\",\"createdByIdInfo\":{\"id\":\"8\",\"fullname\":\"Han Meimei\"},"
                + "\"createdAt\":\"1700000000000\",\"likeCount\":\"2\",\"attachments\":[]}");
        // Two comments, which the list must show after its header views.
        session.put("comments/list/withLog", "[{\"id\":\"c1\",\"content\":\"Noted\",\"createdByIdInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"}},"
                + "{\"id\":\"c2\",\"content\":\"Which dock?\",\"createdByIdInfo\":{\"id\":\"9\",\"fullname\":\"Wang Fang\"}}]");
        Activity screen = SignedInSession.open("gct://project/news?id=p1");
        assertEquals(ProjectNewsDetailActivity.class, screen.getClass());
        assertTrue(SignedInSession.text(screen), SignedInSession.await(() -> SignedInSession.text(screen).contains("Boxes arrive on Monday")));
        String shown = SignedInSession.text(screen);
        assertTrue(shown, shown.contains("Han Meimei"));
        assertTrue(shown, shown.contains(screen.getString(R.string.task_detail_projecttask, "Office move")));
        // The like count is formatted into the screen's like-count string, so the check builds the
        // same text.
        assertTrue(shown, shown.contains(String.format(screen.getString(R.string.text_like_count), "2")));
        ListView comments = (ListView) screen.findViewById(R.id.listview_comment);
        // Adapter count is the header views plus the two comments.
        assertTrue(SignedInSession.await(() -> comments.getAdapter().getCount() == comments.getHeaderViewsCount() + 2));
        // Lays the list out 1080 wide and 5000 tall so that its comment rows are created and their
        // texts can be read.
        comments.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        comments.layout(0, 0, 1080, 5000);
        List<String> listed = SignedInSession.texts(comments);
        assertTrue(listed.toString(), listed.contains("Noted") && listed.contains("Which dock?"));
    }

    @Test
    public void diskOpensTheProjectsFolder() throws Exception {
        // 4096: the disk permission (bit 12); 1: statistics
        String project = PROJECT.replace("\"userPermission\":1", "\"userPermission\":4097,\"folderId\":\"pf5\"");
        session.put("project/projects/v2.2/5", project);
        session.put("project/projects/5", project);
        // The folder holds one subfolder and one file, so the disk screen has to list at least 2
        // items, the folder first.
        session.put("onlinedisk/show/pf5", "{\"id\":\"pf5\",\"name\":\"Office move\",\"total\":2,"
                + "\"children\":[{\"id\":\"f9\",\"name\":\"Floor plans\",\"level\":2}],"
                + "\"fileMetaDataDTOs\":[{\"id\":\"d1\",\"name\":\"keys.xlsx\",\"type\":\"xlsx\",\"length\":\"1024\",\"folderId\":\"pf5\",\"previewTimes\":0,\"downloadTimes\":1}]}");
        Activity home = SignedInSession.open("gct://project/detail?projectId=5");
        View disk = home.findViewById(R.id.file_Layout);
        assertTrue(SignedInSession.await(() -> disk.isShown() && "Office move".equals(home.getTitle().toString())));
        // The result is not used; the call is only there for its side effect of laying out the
        // header's list.
        listed(home.getWindow().getDecorView()); // the header, laid out in its list
        String shown = SignedInSession.text(home);
        // Splitting with limit -1 keeps trailing empty parts, so parts minus one counts how often
        // the progress label occurs even when it sits at the end; the label must appear exactly
        // once.
        assertEquals(shown, 1, shown.split(home.getString(R.string.projects_progress), -1).length - 1);

        SignedInSession.tap(disk);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ProjectNetWorkDiskActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = SignedInSession.launch(intent);
        android.support.v7.widget.RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertTrue(SignedInSession.await(() -> list.getAdapter().getItemCount() >= 2));
        List<?> items = ((com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter<?, ?>) list.getAdapter()).getData();
        assertEquals("Floor plans", ((com.pelvara.app.oa.networkdisk.model.FolderModel) items.get(0)).name);
        assertEquals("keys.xlsx", ((com.pelvara.app.oa.networkdisk.model.NetDiskFileModel) items.get(1)).name);
        // The disk screen must open the project's folder pf5 and never request the tenant's root
        // listing.
        assertEquals(0, session.server.requests("onlinedisk/show/tenant").size());
    }

    @Test
    public void myContractsListsTheProjectsContracts() throws Exception {
        // 1 << 26: the contract permission
        String project = PROJECT.replace("\"userPermission\":1", "\"userPermission\":67108865");
        session.put("project/projects/v2.2/5", project);
        session.put("project/projects/5", project);
        session.put("project/contract/list", "{\"items\":[{\"id\":\"c1\",\"name\":\"Office lease\",\"type\":1,\"amount\":\"120000\",\"status\":1}]}");
        Activity home = SignedInSession.open("gct://project/detail?projectId=5");
        View contracts = home.findViewById(R.id.my_contract_layout);
        assertTrue(SignedInSession.await(() -> contracts.getVisibility() == View.VISIBLE));
        SignedInSession.tap(contracts);
        // Tapping the row starts an activity from the application context; that activity in turn
        // starts the contract list, so the test launches both in turn.
        Activity link = SignedInSession.launch(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Activity list = SignedInSession.launch(shadowOf(link).getNextStartedActivity());
        assertEquals(com.pelvara.app.oa.projects.contract.ContractListActivity.class, list.getClass());
        assertTrue(SignedInSession.await(() -> listed(list.getWindow().getDecorView()).contains("Office lease")));
        // The first contract-list request must carry the home's project as projectId=5 in its
        // text.
        assertTrue(session.server.requests("project/contract/list").toString(), session.server.requests("project/contract/list").get(0).contains("projectId=5"));
    }

    /** The texts of every list under the view, each list laid out on a phone-sized screen. */
    private static List<String> listed(View view) {
        // Collects the texts of each list it finds; it does not look inside a list for further
        // lists, and it walks into the children of any other view group.
        List<String> out = new ArrayList<>();
        if (view instanceof android.support.v7.widget.RecyclerView || view instanceof android.widget.AbsListView) {
            android.view.ViewGroup list = (android.view.ViewGroup) view;
            // Measures the list at exactly 1080 by 20000 so that every row of these short test
            // lists is bound and present to be read.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            out.addAll(SignedInSession.texts(list));
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.addAll(listed(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
