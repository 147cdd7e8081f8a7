/*
 * Drives the two filter lists of the search-by-type screen and checks what they write back into
 * the screen's factors. Each filter activity is started by the search screen, picked out of the
 * shadow's started intents and launched by hand. A row tap then closes it and sets the factor
 * label. The second round of each test reopens the list to check that the chosen value is marked,
 * and pauses first because rows ignore taps that come too soon.
 */
package com.pelvara.app.oa.search.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The filters of gct://work/searchbytype: the approval search's status list (ten statuses; the one tapped becomes the
 * filter, tapping the checked one clears it) and the file search's doc type select (seven types, "全部" checked when
 * none is chosen; the one tapped becomes the filter and is checked when the list opens again).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchByTypeJobTest {
    /**
     * Created per test and stopped in tearDown. Its server records requests, which the approval
     * test reads.
     */
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // Empty answers for tag and search/type, so the screen's loads get a reply that holds no
        // items.
        session.put("tag", "{\"items\":[]}");
        session.put("search/type", "{\"elements\":[]}");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void approvalStatusListSetsAndClearsTheFilter() throws Exception {
        SearchByTypeActivity search = (SearchByTypeActivity) SignedInSession.open("gct://work/searchbytype?type=7&text=" + android.net.Uri.encode("申请"));
        // The filter panel is opened before its status factor is tapped.
        SignedInSession.tap(search.findViewById(R.id.filter_switch));
        SignedInSession.tap(search.mFactorStatus);
        // Robolectric records the start of the status list without running it, so the next started
        // intent is launched here to get the list activity.
        ApprovalStatusListActivity statuses = (ApprovalStatusListActivity) SignedInSession.launch(shadowOf(search).getNextStartedActivity());
        RecyclerView rows = statuses.findViewById(R.id.list);
        // At least three laid-out rows are needed, because the tap below uses the third child.
        assertTrue(SignedInSession.await(() -> rows.getChildCount() > 2));
        // Only four of the ten statuses are checked by text.
        assertEquals(10, rows.getAdapter().getItemCount());
        List<String> shown = SignedInSession.texts(rows);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("全部", "未提交", "已撤回", "审批中")));
        // a finger at the row's middle
        SignedInSession.tapRow(rows.getChildAt(2));
        // Picking a row closes the list and writes that status's label into the status factor.
        assertTrue(statuses.isFinishing());
        assertEquals("已撤回", search.mFactorStatus.getContentView().getText().toString());
        Thread.sleep(700); // the app's fast-tap guard
        // filter_btn runs the search. The request for the third status must carry
        // approvalStatus=1.
        SignedInSession.tap(search.findViewById(R.id.filter_btn));
        // All recorded search/type requests are joined, so a match in any of them passes.
        assertTrue(SignedInSession.await(() -> String.join(" ", session.server.requests("search/type")).contains("approvalStatus=1")));

        // opened again, the chosen status is checked; tapping it again clears the filter
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(700); // the row ignores a second tap within 600 ms
        SignedInSession.tap(search.findViewById(R.id.filter_switch));
        SignedInSession.tap(search.mFactorStatus);
        ApprovalStatusListActivity again = (ApprovalStatusListActivity) SignedInSession.launch(shadowOf(search).getNextStartedActivity());
        RecyclerView rowsAgain = again.findViewById(R.id.list);
        assertTrue(SignedInSession.await(() -> rowsAgain.getChildCount() > 2));
        // Child 2 checked and child 1 not shows that the list marks the current filter, not the
        // first row.
        assertTrue(((android.widget.CheckBox) rowsAgain.getChildAt(2).findViewById(R.id.check)).isChecked());
        assertFalse(((android.widget.CheckBox) rowsAgain.getChildAt(1).findViewById(R.id.check)).isChecked());
        SignedInSession.tapRow(rowsAgain.getChildAt(2));
        assertTrue(again.isFinishing());
        // Tapping the already checked row clears the filter, leaving the factor label empty.
        assertEquals("", search.mFactorStatus.getContentView().getText().toString());
    }

    @Test
    public void docTypeSelectSetsTheFileTypeFilter() throws Exception {
        // For type 5 the doc type factor is shown, which the next assertion requires.
        SearchByTypeActivity search = (SearchByTypeActivity) SignedInSession.open("gct://work/searchbytype?type=5&text=" + android.net.Uri.encode("方案"));
        assertEquals(View.VISIBLE, search.mFactorDocType.getVisibility());
        search.mFactorDocType.performClick();
        // The doc type list is started for a result, so its intent comes from the for-result
        // record.
        SelectDocTypeActivity types = (SelectDocTypeActivity) SignedInSession.launch(shadowOf(search).getNextStartedActivityForResult().intent);
        // Without a measure and layout the ListView has no child rows for the text and child
        // lookups below.
        ListView list = layout((ListView) types.findViewById(R.id.list_view));
        assertEquals(7, list.getAdapter().getCount());
        List<String> shown = SignedInSession.texts(list);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("全部", "文档", "图片", "音频", "视频", "压缩文件", "其他")));
        // nothing chosen yet: "全部" is checked
        assertEquals(0, list.getCheckedItemPosition());
        // Clicks the row at position 2 with id 0.
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertTrue(types.isFinishing());
        assertEquals("图片", search.mFactorDocType.getContentView().getText().toString());

        // opened again, the list shows the chosen type checked
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(700); // the row ignores a second tap within 600 ms
        search.mFactorDocType.performClick();
        // Other activities may have been recorded. The loop skips them until one targets
        // SelectDocTypeActivity and ends with null if none does.
        android.content.Intent again = shadowOf(search).getNextStartedActivity();
        while (again != null && !SelectDocTypeActivity.class.getName().equals(again.getComponent().getClassName())) {
            again = shadowOf(search).getNextStartedActivity();
        }
        types = (SelectDocTypeActivity) SignedInSession.launch(again);
        // The checked position matches the position tapped in the first round.
        assertEquals(2, ((ListView) types.findViewById(R.id.list_view)).getCheckedItemPosition());
    }

    /**
     * Measures the view at exactly 1080 by 5000 pixels and lays it out at those bounds, so the
     * rows of a short list all exist as children. The same view is returned for chaining.
     */
    private static <T extends View> T layout(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
        return view;
    }
}
