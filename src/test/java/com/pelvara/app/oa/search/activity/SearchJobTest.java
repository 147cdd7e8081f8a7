/*
 * Checks the global search screen and the one-kind search screen against fixed answers from
 * search/v1.8/group and search/type. Each test puts its answers, opens the screen by gct link, and
 * waits for the adapter to fill before reading or tapping rows. Lists are measured and laid out by
 * hand where their row texts are read. Taps on business cloud hits go through a link activity,
 * which must itself be launched to see the module download screen it starts. Approval hits open
 * their detail directly.
 */
package com.pelvara.app.oa.search.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.reactNative.DownloadRNAppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * gct://work/search?text=..: SearchActivity searches search/v1.8/group right away and shows one block per kind of
 * hit; an empty query typed in the box is answered with a toast, a query with no hits with the empty view.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // Every test here answers tag with no items.
        session.put("tag", "{\"items\":[]}");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void showsTheGroupsOfHits() throws Exception {
        // Two groups: docTypeId 4 with numFound 5 but only two elements, and docTypeId 3 with one
        // element. The first title holds em markup, which is expected to be shown without its
        // tags.
        session.put("search/v1.8/group", "{\"groupElements\":["
                + "{\"docTypeId\":\"4\",\"numFound\":\"5\",\"elements\":["
                + "{\"docId\":\"n1\",\"title\":\"年会<em>通知</em>\",\"content\":\"周五晚上\",\"createByInfo\":{\"fullname\":\"Ann\"}},"
                + "{\"docId\":\"n2\",\"title\":\"放假通知\",\"content\":\"七天\",\"createByInfo\":{\"fullname\":\"Bob\"}}]},"
                + "{\"docTypeId\":\"3\",\"numFound\":\"1\",\"elements\":["
                + "{\"docId\":\"t1\",\"title\":\"写通知\",\"content\":\"今天\",\"createByInfo\":{\"fullname\":\"Cid\"}}]}]}");
        final Activity screen = SignedInSession.open("gct://work/search?text=" + android.net.Uri.encode("通知"));
        assertEquals(SearchActivity.class, screen.getClass());
        final ListView list = (ListView) screen.findViewById(R.id.listview);
        // A count of 2 means one adapter entry per group, not one per hit.
        assertTrue(SignedInSession.await(() -> list.getAdapter().getCount() == 2));
        // A list with no layout has no child rows, so it is measured and laid out before its texts
        // are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<String> shown = SignedInSession.texts(list);
        // The test expects group 4 under the announcementCenter header and group 3 under
        // taskCenter.
        String announcements = screen.getString(R.string.announcementCenter);
        assertTrue(shown.toString(), shown.contains(announcements) && shown.contains("年会通知")
                && shown.contains("放假通知") && shown.contains("Ann") && shown.contains("Bob"));
        // five announcements found, two shown: the block offers the rest
        assertTrue(shown.toString(), shown.contains(screen.getString(R.string.more_result, announcements)));
        assertTrue(shown.toString(), shown.contains(screen.getString(R.string.taskCenter)) && shown.contains("写通知"));
        // With hits shown, the empty view stays gone.
        assertEquals(View.GONE, screen.findViewById(R.id.empty_imageview).getVisibility());
    }

    @Test
    public void emptyQueryAndNoHits() throws Exception {
        session.put("search/v1.8/group", "{\"groupElements\":[]}");
        // No text parameter, so the box starts empty and no hits are loaded from it.
        final Activity screen = SignedInSession.open("gct://work/search");
        EditText box = (EditText) screen.findViewById(R.id.search_view);

        // A search action on the empty box is refused with the input_search_kye toast.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(screen.getString(R.string.input_search_kye), ShadowToast.getTextOfLatestToast());

        box.setText("无此内容");
        // A typed query whose group answer is empty brings up the empty view with no_search_result
        // and leaves the adapter at 0.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final View empty = screen.findViewById(R.id.empty_imageview);
        assertTrue(SignedInSession.await(() -> empty.getVisibility() == View.VISIBLE
                && SignedInSession.texts(empty).contains(screen.getString(R.string.no_search_result))));
        assertEquals(0, ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void businessCloudHitOpensItsModule() throws Exception {
        // The search/type answer is a single group object, unlike the groupElements array of the
        // global search. docTypeId 10 is the business cloud kind.
        session.put("search/type", "{\"docTypeId\":\"10\",\"numFound\":\"1\",\"elements\":["
                + "{\"docId\":\"b1\",\"approvalDbId\":\"b1\",\"title\":\"采购申请\",\"content\":\"显示器\",\"createByInfo\":{\"fullname\":\"Ann\"}}]}");
        final SearchByTypeActivity screen = (SearchByTypeActivity) SignedInSession.open("gct://work/searchbytype?type=10&text=" + android.net.Uri.encode("采购"));
        // The adapter may still be null before the first load, hence the null check in the wait.
        final ListView list = screen.mPullToRefreshWidget.getRefreshableView();
        assertTrue(SignedInSession.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 1));
        SignedInSession.tap(SignedInSession.withText(list, "采购申请"));
        // The first started intent is a link. Launching its activity records the next start, the
        // module download screen.
        Intent link = shadowOf(screen).getNextStartedActivity();
        Intent next = shadowOf(SignedInSession.launch(link)).getNextStartedActivity();
        // the module isn't downloaded yet: its download screen, with the link's module and page
        assertEquals(DownloadRNAppActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("bpm", next.getStringExtra("module"));
        // The page parameter carries the hit's approvalDbId, b1.
        assertEquals("{initPage:formPost,params:{id:'b1'}}", next.getStringExtra("param"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void globalBusinessCloudHitOpensItsModule() throws Exception {
        // The same hit as in the test above, this time reached through the global search's group
        // answer.
        session.put("search/v1.8/group", "{\"groupElements\":[{\"docTypeId\":\"10\",\"numFound\":\"1\",\"elements\":["
                + "{\"docId\":\"b1\",\"approvalDbId\":\"b1\",\"title\":\"采购申请\",\"content\":\"显示器\",\"createByInfo\":{\"fullname\":\"Ann\"}}]}]}");
        final Activity screen = SignedInSession.open("gct://work/search?text=" + android.net.Uri.encode("采购"));
        final ListView list = (ListView) screen.findViewById(R.id.listview);
        assertTrue(SignedInSession.await(() -> list.getAdapter().getCount() == 1));
        SignedInSession.tap(SignedInSession.withText(list, "采购申请"));
        // The same two hops, link and then download screen, written on one line.
        Intent next = shadowOf(SignedInSession.launch(shadowOf(screen).getNextStartedActivity())).getNextStartedActivity();
        assertEquals(DownloadRNAppActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("bpm", next.getStringExtra("module"));
        assertEquals("{initPage:formPost,params:{id:'b1'}}", next.getStringExtra("param"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void approvalHitOpensAtItsRowsMiddle() throws Exception {
        session.put("search/type", "{\"docTypeId\":\"7\",\"numFound\":\"1\",\"elements\":["
                + "{\"docId\":\"a1\",\"approvalDbId\":\"a1\",\"type\":\"general\",\"title\":\"请假申请\",\"content\":\"两天\",\"createByInfo\":{\"fullname\":\"Ann\"}}]}");
        final SearchByTypeActivity screen = (SearchByTypeActivity) SignedInSession.open("gct://work/searchbytype?type=7&text=" + android.net.Uri.encode("请假"));
        final ListView list = screen.mPullToRefreshWidget.getRefreshableView();
        assertTrue(SignedInSession.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 1));
        // withText finds the text view, and the loop climbs to the list's direct child so the tap
        // lands on the whole row.
        View row = SignedInSession.withText(list, "请假申请");
        while (row.getParent() != list) row = (View) row.getParent();
        SignedInSession.tap(row);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // An approval hit of type general opens ApprovalDetailActivity straight away with its
        // approvalDbId as the id, with no link hop.
        assertEquals(com.pelvara.app.oa.approval.activity.ApprovalDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a1", next.getStringExtra("id"));
    }

    @Test
    public void searchByTypeListsTheHitsOfOneKind() throws Exception {
        session.put("search/type", "{\"docTypeId\":\"4\",\"numFound\":\"2\",\"elements\":["
                + "{\"docId\":\"n1\",\"title\":\"年会<em>通知</em>\",\"content\":\"周五晚上\",\"createByInfo\":{\"fullname\":\"Ann\"}},"
                + "{\"docId\":\"n2\",\"title\":\"放假通知\",\"content\":\"七天\",\"createByInfo\":{\"fullname\":\"Bob\"}}]}");
        final Activity screen = SignedInSession.open("gct://work/searchbytype?type=4&text=" + android.net.Uri.encode("通知"));
        assertEquals(SearchByTypeActivity.class, screen.getClass());
        final ListView list = ((SearchByTypeActivity) screen).mPullToRefreshWidget.getRefreshableView();
        // Waits for at least two entries, which allows for extra header or footer entries in the
        // adapter.
        assertTrue(SignedInSession.text(screen), SignedInSession.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        // List texts and the whole screen text are joined, so the kind header counts wherever it
        // is drawn.
        String shown = String.join("\n", SignedInSession.texts(list)) + "\n" + SignedInSession.text(screen);
        assertTrue(shown, shown.contains("年会通知") && shown.contains("周五晚上") && shown.contains("Ann") && shown.contains("Bob"));
        assertTrue(shown, shown.contains(screen.getString(R.string.announcementCenter)));
    }

    @Test
    public void approvalSearchTakesTheCategoryChosenInItsList() throws Exception {
        session.put("search/type", "{\"docTypeId\":\"7\",\"elements\":[]}");
        // Two server forms under the approval category root. The list adds them to its fixed rows.
        session.put("options/general", "{\"id\":\"0\",\"name\":\"审批\",\"children\":["
                + "{\"id\":\"g1\",\"name\":\"采购申请\",\"type\":\"general\"},{\"id\":\"g2\",\"name\":\"用车申请\",\"type\":\"general\"}]}");
        final SearchByTypeActivity search = (SearchByTypeActivity) SignedInSession.open("gct://work/searchbytype?type=7&text=" + android.net.Uri.encode("申请"));
        // nothing found for the approval search: its empty view says so
        assertTrue(SignedInSession.await(() -> SignedInSession.text(search).contains(search.getString(R.string.no_search_result))));

        // Opening the category factor starts ApprovalCategoryListActivity, launched here from the
        // recorded intent.
        search.mFactorCategory.performClick();
        final ApprovalCategoryListActivity categories = (ApprovalCategoryListActivity) SignedInSession.launch(shadowOf(search).getNextStartedActivity());
        final android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) categories.findViewById(R.id.list);
        // "全部", the two fixed kinds (报销, 请假) and the server's two forms
        assertTrue(SignedInSession.await(() -> rows.getAdapter().getItemCount() == 5));
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 5000);
        List<String> shown = SignedInSession.texts(rows);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("全部", "报销", "请假", "采购申请", "用车申请")));
        // Child 3 is the first server form, after the all row and the two fixed kinds.
        rows.getChildAt(3).performClick();
        assertTrue(categories.isFinishing());
        // The chosen category's name becomes the factor label and the list closes.
        assertEquals("采购申请", search.mFactorCategory.getContentView().getText().toString());
    }
}
