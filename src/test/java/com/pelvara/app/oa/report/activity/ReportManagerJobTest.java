package com.pelvara.app.oa.report.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.report.ReportManagerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Report manager (ReportListActivity's manager menu item): one tab per template of reports/templates (type 0 left
 * out), each tab's reports and who committed from reports/statistics; a report without its author shows "佚名".
 * Remind all (the uncommitted holder's remind button): the uncommitted users of reports/statistics/users get the
 * message by POST assistant/remind/batch, and the screen closes.
 * Who needs to report (the manager's menu): the subordinates of reports/subordinates/get named from the contact
 * book; none shows the empty view.
 * More info (a holder's count): the committed users of reports/statistics/users, late ones flagged.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportManagerJobTest {
    /**
     * One session per test: its server holds the stubbed answers and records posted bodies, and
     * tearDown stops it.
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
    public void tabsPerTemplateAndStatisticsOfTheFirst() throws Exception {
        // Three templates, but the type 0 one is expected to be left out, which is why the pager
        // below counts two tabs.
        session.put("reports/templates", "[{\"id\":\"t1\",\"type\":1,\"name\":\"日报\"},{\"id\":\"t2\",\"type\":2,\"name\":\"周报\"},"
                + "{\"id\":\"t0\",\"type\":0,\"name\":\"草稿\"}]");
        // r2 carries no createdByIdInfo, so its row is the one expected to show "佚名"; r1 names its
        // author.
        session.put("reports/statistics", "{\"committed\":1,\"uncommitted\":1,"
                + "\"uncommittedUsersInfo\":[{\"id\":\"12\",\"fullname\":\"Bob\",\"avatar\":\"a12.png\"}],"
                + "\"committedUsers\":[{\"userIdInfo\":{\"id\":\"11\",\"fullname\":\"Alice\",\"avatar\":\"a11.png\"},\"delayed\":false}],"
                + "\"reportList\":{\"total\":2,\"items\":["
                + "{\"id\":\"r1\",\"type\":1,\"title\":\"Alice的日报\",\"content\":\"fixed login\",\"createdAt\":1700000000000,"
                + "\"createdByIdInfo\":{\"id\":\"11\",\"fullname\":\"Alice\",\"avatar\":\"a11.png\"}},"
                + "{\"id\":\"r2\",\"type\":1,\"title\":\"Old report\",\"content\":\"wrote docs\",\"createdAt\":1700000100000}]}}");
        final ReportManagerActivity screen = SignedInSession.launch(ReportManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReportManagerActivity.class));
        final ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        // The adapter is set only once the templates have answered, so its presence marks the end
        // of that fetch.
        assertTrue(SignedInSession.await(() -> pager.getAdapter() != null));
        // Two tabs from three templates; the titles follow the server's order, type 1 before type
        // 2.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("日报", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("周报", pager.getAdapter().getPageTitle(1).toString());

        // The first page's fragment is created through the adapter, since nothing has attached it
        // yet.
        final ReportManagerFragment first = (ReportManagerFragment) pager.getAdapter().instantiateItem(pager, 0);
        // Under the PagerAdapter contract, finishUpdate must follow instantiateItem; it commits
        // the fragment so that its view gets created.
        pager.getAdapter().finishUpdate(pager);
        // Waits for both the fragment's view and the bound rows, since the statistics fetch starts
        // only after the view exists.
        assertTrue(SignedInSession.await(() -> first.getView() != null
                && ((RecyclerView) first.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() >= 4));
        RecyclerView list = (RecyclerView) first.getView().findViewById(R.id.recycler_view);
        // The 5000 px height leaves room for every row the statistics give, so none of them is
        // left unbound off screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<String> shown = SignedInSession.texts(list);
        assertTrue(shown.toString(), shown.contains("Alice的日报") && shown.contains("Old report"));
        // The missing author falls back to the placeholder, while r1's content shows as given.
        assertTrue(shown.toString(), shown.contains("fixed login") && shown.contains("佚名"));
        // With reports present, the empty-state view must stay gone.
        assertEquals(View.GONE, first.getView().findViewById(R.id.ll_no_sub_view).getVisibility());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void switchTemplateShowsTheTemplatesAndOpensThePickedTab() throws Exception {
        session.put("reports/templates", "[{\"id\":\"t1\",\"type\":1,\"name\":\"日报\"},{\"id\":\"t2\",\"type\":2,\"name\":\"周报\"}]");
        session.put("reports/statistics", "{\"committed\":0,\"uncommitted\":0,\"reportList\":{\"total\":0,\"items\":[]}}");
        final ReportManagerActivity screen = fromTheReportList();
        final ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        // Waits for the count itself, since the adapter may exist before both templates are in.
        assertTrue(SignedInSession.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2));
        SignedInSession.tap(screen.findViewById(R.id.drop_down_btn)); // 切换模板
        // The drop-down's template list is drawn into the container view.
        View templates = screen.findViewById(R.id.container);
        assertTrue(SignedInSession.await(() -> SignedInSession.texts(templates).contains("周报")));
        // Child 1 of the container holds the second template; withText finds the "周报" view inside
        // it to tap.
        SignedInSession.tap(SignedInSession.withText(((android.view.ViewGroup) templates).getChildAt(1), "周报"));
        // Picking the second template moves the pager to index 1.
        assertTrue(SignedInSession.await(() -> pager.getCurrentItem() == 1));
    }

    /**
     * Also pinned to a 360×640 dp xhdpi screen.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aRowsMiddleOpensTheReport() throws Exception {
        session.put("reports/templates", "[{\"id\":\"t1\",\"type\":1,\"name\":\"日报\"}]");
        session.put("reports/statistics", "{\"committed\":1,\"uncommitted\":1,"
                + "\"uncommittedUsersInfo\":[{\"id\":\"12\",\"fullname\":\"Bob\"}],"
                + "\"committedUsers\":[{\"userIdInfo\":{\"id\":\"11\",\"fullname\":\"Alice\"},\"delayed\":false}],"
                + "\"reportList\":{\"total\":1,\"items\":["
                + "{\"id\":\"r1\",\"type\":1,\"title\":\"Alice的日报\",\"content\":\"fixed login\",\"createdAt\":1700000000000,"
                + "\"createdByIdInfo\":{\"id\":\"11\",\"fullname\":\"Alice\"}}]}}");
        final ReportManagerActivity screen = fromTheReportList();
        // A one-slot array lets the lambda below store the row it finds, since a lambda may only
        // capture effectively final locals.
        View[] row = new View[1];
        // Searches the whole window each time, because the manager's list is inside a fragment
        // whose rows appear only after the fetch.
        boolean found = SignedInSession.await(() -> (row[0] = rowOf(screen.getWindow().getDecorView(), "Alice的日报")) != null);
        assertTrue(found);
        // tapRow taps the row itself, and the report detail screen must be the next activity
        // started.
        SignedInSession.tapRow(row[0]);
        assertEquals(com.pelvara.app.oa.report.templates.ReportDetailActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** gct://report/list, then its 汇报管理 item, which a report admin (feature role 1) sees. */
    private static ReportManagerActivity fromTheReportList() throws Exception {
        com.pelvara.lib.account.model.Profile.ProfileBean profile = com.pelvara.lib.account.model.Account.getInstance().getProfile();
        profile.featureRoles = java.util.Collections.singletonList(1);
        // The changed profile must be stored before the list opens, so that the report list built
        // next sees feature role 1.
        com.pelvara.lib.account.model.Account.getInstance().update(profile);
        android.app.Activity list = SignedInSession.open("gct://report/list");
        SignedInSession.tap(SignedInSession.menuItem(list, R.id.menu_item_report_manager));
        // The manager item starts the manager screen, which is built here from the list's next
        // started intent.
        return (ReportManagerActivity) SignedInSession.launch(shadowOf(list).getNextStartedActivity());
    }

    /** The list row that shows a text: the child of its RecyclerView. */
    private static View rowOf(View view, String text) {
        // A shown child of any RecyclerView that holds the text is returned as the row; hidden
        // children, such as those of an off-screen page, are skipped.
        if (view instanceof RecyclerView) {
            for (int i = 0; i < ((RecyclerView) view).getChildCount(); i++) {
                View child = ((RecyclerView) view).getChildAt(i);
                if (child.isShown() && SignedInSession.texts(child).contains(text)) return child;
            }
        }
        // Otherwise it goes depth first through every ViewGroup's children, RecyclerViews
        // included, and returns the first match.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = rowOf(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        // Null when no shown row anywhere under the view holds the text.
        return null;
    }

    @Test
    public void moreInfoListsCommittedUsersAndFlagsLateOnes() throws Exception {
        session.put("reports/statistics/users", "{\"committedUsers\":["
                + "{\"userIdInfo\":{\"id\":\"11\",\"fullname\":\"Alice\",\"avatar\":\"a11.png\"},\"delayed\":false},"
                + "{\"userIdInfo\":{\"id\":\"12\",\"fullname\":\"Bob\",\"avatar\":\"a12.png\"},\"delayed\":true}]}");
        // as the manager screen's committed holder starts it
        android.app.Activity caller = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The screen is started the way the manager's committed holder starts it, with a plain
        // activity as caller.
        ReportManagerMoreInfoActivity.actionStartActivity(caller, 1001, 1700000000000L, 1, 2);
        ReportManagerMoreInfoActivity screen = (ReportManagerMoreInfoActivity) SignedInSession.launch(
                shadowOf(caller).getNextStartedActivity());
        // The title is the commitedNum string with 2, which matches the two committed users
        // stubbed above.
        assertEquals(screen.getString(R.string.commitedNum, 2), screen.getTitle().toString());
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycleview);
        // Waits for both rows from reports/statistics/users before laying them out.
        assertTrue(SignedInSession.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        List<String> shown = SignedInSession.texts(list);
        assertTrue(shown.toString(), shown.contains("Alice"));
        assertTrue(shown.toString(), shown.contains("Bob"));
        // Children follow the server's order: the first user has delayed false, so no late flag is
        // shown.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_flag).getVisibility());
        // The second user has delayed true, so the flag is shown.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.tv_flag).getVisibility());
    }

    @Test
    public void remindSendsTheMessageToTheUncommitted() throws Exception {
        session.put("reports/statistics/users", "{\"uncommittedUsersInfo\":[{\"id\":\"12\",\"fullname\":\"Bob\"},"
                + "{\"id\":\"13\",\"fullname\":\"Carol\"}]}");
        // Extras as the screen reads them: the report's display date for the message text, its
        // time in ms and the report type.
        Intent all = new Intent(RuntimeEnvironment.getApplication(), SendMesRemindCommitActivity.class);
        all.putExtra("reportdate", "11月14日的日报");
        all.putExtra("date", 1700000000000L);
        all.putExtra("type", 1);
        final SendMesRemindCommitActivity screen = SignedInSession.launch(SendMesRemindCommitActivity.class, all);
        String text = ((android.widget.EditText) screen.findViewById(R.id.tv_remind_text)).getText().toString();
        // The prefilled message names the report date passed in the extras.
        assertTrue(text, text.contains("11月14日的日报"));
        // the list of the uncommitted is fetched on start
        long until = System.currentTimeMillis() + 800;
        // A plain 800 ms wait, with await used as a clock, so the start-up fetch of the
        // uncommitted users can answer before the commit tap.
        SignedInSession.await(() -> System.currentTimeMillis() > until);
        shadowOf(screen).clickMenuItem(R.id.menu_item_report_text_commit);
        // Polls until the server has recorded a body posted to the batch remind path.
        assertTrue(SignedInSession.await(() -> session.server.get("assistant/remind/batch") != null));
        com.google.gson.JsonObject sent = session.server.get("assistant/remind/batch").getAsJsonObject();
        // The targets are the ids of both uncommitted users, in the order the server gave them.
        assertEquals("[\"12\",\"13\"]", sent.get("targetIds").toString());
        // The message sent is the edited text, trimmed.
        assertEquals(text.trim(), sent.get("messageContent").getAsString());
        // After the post succeeds the screen closes and the last toast confirms the reminder.
        assertTrue(SignedInSession.await(screen::isFinishing));
        assertEquals("提醒成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whoNeedsReportListsSubordinates() throws Exception {
        // ContactDoc is a shared singleton; releasing it here and again in finally keeps these
        // entries out of every other test.
        com.lanritor.contact.ContactDoc.release();
        try {
            // Three contacts with ids 7, 11 and 12, though only 11 and 12 are subordinates, so id
            // 7 must not be listed.
            String[] names = {"Li Lei", "Alice", "Bob"};
            long[] ids = {7, 11, 12};
            for (int i = 0; i < ids.length; i++) {
                com.lanritor.contact.UserObj user = new com.lanritor.contact.UserObj();
                user.setId(ids[i]);
                user.setName(names[i]);
                user.setJobTitle("工程师");
                com.lanritor.contact.ContactDoc.getInstance().addContact(user);
            }
            // The subordinates come as id strings, which the screen matches to the contact book
            // for names.
            session.put("reports/subordinates/get", "{\"subordinates\":[\"11\",\"12\"],\"subordinateGroups\":[]}");
            SetWhoNeedReportActivity screen = SignedInSession.launch(SetWhoNeedReportActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), SetWhoNeedReportActivity.class));
            final android.widget.ListView list = (android.widget.ListView) screen.findViewById(R.id.subreport_listview);
            // Exactly two rows: each subordinate found in the contact book, and not the third
            // contact.
            assertTrue(SignedInSession.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 3000);
            List<String> shown = SignedInSession.texts(list);
            assertTrue(shown.toString(), shown.contains("Alice") && shown.contains("Bob"));
            // With subordinates present, the empty view stays gone.
            assertEquals(View.GONE, screen.findViewById(R.id.ll_nosub_view).getVisibility());

            // The stub is replaced before a second, separate launch, which then fetches an empty
            // list.
            session.put("reports/subordinates/get", "{\"subordinates\":[],\"subordinateGroups\":[]}");
            final SetWhoNeedReportActivity none = SignedInSession.launch(SetWhoNeedReportActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), SetWhoNeedReportActivity.class));
            // With no subordinates the empty view turns visible, and the list view is hidden.
            assertTrue(SignedInSession.await(() -> none.findViewById(R.id.ll_nosub_view).getVisibility() == View.VISIBLE));
            assertEquals(View.GONE, none.findViewById(R.id.subreport_listview).getVisibility());
        } finally {
            com.lanritor.contact.ContactDoc.release();
        }
    }
}
