/*
 * Robolectric tests cover two pickers that other screens start: the report select screen that a
 * report link opens and the date select screen that a report's date row opens. Each test gets a
 * fresh session, whose server holds the stubs, and a plain host activity that starts the pickers
 * and gives the date row a context. The report test ticks a report and catches what the screen
 * posts on the default EventBus. The date test builds the date row the way the report form does,
 * then follows the intent that row's tap starts.
 */
package com.pelvara.app.oa.report.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.ReportAssociateType;
import com.pelvara.app.oa.report.utils.ReportDateUtils;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.templates.elements.TimeLabelElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Report select screen (a report link's "关联汇报" starts it, ReportAssociateType.onClick): the reports of "reports"
 * to tick, the ticked ones posted as an AssociateEvent; a search without results gives a tip.
 * Date select (the date row of a day/week/month report, TimeLabelElement): the recent days with the shown one
 * marked, a tap puts the picked day on the row; a month the list doesn't hold marks the first row.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportPickersJobTest {
    private SignedInSession session;
    /**
     * A plain set-up activity that serves as the context for onClick and for the date row's views.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * A subscriber on the default EventBus, which calls public methods named onEvent for events of
     * their parameter type.
     */
    public static class Received {
        final List<AssociateEvent> events = new ArrayList<>();

        /**
         * Posting-thread delivery runs this during the post itself, so the list is filled by the
         * time the OK click returns.
         */
        public void onEvent(AssociateEvent event) {
            events.add(event);
        }
    }

    /**
     * Lays the list out at 1080×3000 px first, because RecyclerView rows exist only after layout.
     */
    private static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        return SignedInSession.texts(list);
    }

    @Test
    public void ticksReportsAndPostsThem() throws Exception {
        session.put("/reports", "{\"items\":["
                + "{\"id\":11,\"title\":\"周报第50周\",\"type\":2,\"createdAt\":1700000000000,\"content\":\"完成接口联调\"},"
                + "{\"id\":12,\"title\":\"日报12月16日\",\"type\":1,\"createdAt\":1700000500000,\"content\":\"修复登录问题\"}],\"total\":2}");
        // The search screen's type query gets no elements, so only the text search runs.
        session.put("search/type", "{\"elements\":[]}");
        ReportAssociateType type = new ReportAssociateType();
        type.onClick(host, type, true);
        ReportSelectActivity screen = (ReportSelectActivity) SignedInSession.launch(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        final RecyclerView list = (RecyclerView) screen.selectFragment.getView().findViewById(R.id.recycler_view);
        assertTrue(SignedInSession.await(() -> rows(list).contains("日报12月16日")));
        assertTrue(rows(list).contains("周报第50周"));
        TextView sum = (TextView) screen.findViewById(R.id.sum_select);
        // No report is ticked at the start, so the count reads 0.
        assertEquals("已选择0个汇报", sum.getText().toString());
        // The row is found by its text, as the list's order is not asserted.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (SignedInSession.texts(list.getChildAt(i)).contains("周报第50周")) list.getChildAt(i).performClick();
        }
        // One tap ticks one report, and the count follows at once.
        assertEquals("已选择1个汇报", sum.getText().toString());

        // a search that finds nothing: a tip, and the list stays
        screen.searchView.setQuery("无此汇报", true);
        // The tip is a toast, so await polls the latest toast text.
        assertTrue(SignedInSession.await(() -> "暂无搜索结果".equals(ShadowToast.getTextOfLatestToast())));

        Received received = new Received();
        // Registers only around the OK click, and unregisters in finally so the subscriber never
        // stays on the shared bus.
        EventBus.getDefault().register(received);
        try {
            shadowOf(screen).clickMenuItem(R.id.ok);
        } finally {
            EventBus.getDefault().unregister(received);
        }
        assertTrue(screen.isFinishing());
        // Exactly one event is posted, and its data holds the ticked report.
        assertEquals(1, received.events.size());
        assertEquals("周报第50周", received.events.get(0).getType().getData().get(0).title);
    }

    /** The date row as ReportCreateActivity builds it for a report of the type. */
    private TextView dateRow(int reportType, String content) {
        // Without content set the row shows today, which is what the first check in the next test
        // relies on.
        EModel model = new EModel();
        model.setName("日期");
        if (content != null) model.setSimpleContent(content);
        TimeLabelElement element = new TimeLabelElement(model);
        element.setEditable(true);
        // The report type sets which dates the row offers: 1 gives days, 3 gives months in the
        // checks below.
        element.setDateType(reportType);
        FrameLayout parent = new FrameLayout(host);
        View row = element.createView(parent);
        parent.addView(row);
        // The click makes the element start the date select screen, which the test reads from the
        // application's started intents.
        row.performClick();
        return (TextView) row.findViewById(R.id.item_detail);
    }

    @Test
    public void dateSelectPutsThePickedDayOnTheRow() throws Exception {
        TextView date = dateRow(1, null);
        // Type 1 with no content shows today's date followed by its weekday.
        String today = ReportDateUtils.formatToday() + " " + ReportDateUtils.weekdayToday();
        assertEquals(today, date.getText().toString());
        DateSelectActivity screen = (DateSelectActivity) SignedInSession.launch(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ListView list = (ListView) screen.findViewById(R.id.listview);
        // The day list holds seven entries; entry 2 is the day two days ago, so entry 0 is today.
        assertEquals(7, list.getAdapter().getCount());
        String twoDaysAgo = ReportDateUtils.formatTwoDaysAgo() + " " + ReportDateUtils.weekdayTwoDaysAgo();
        assertEquals(twoDaysAgo, list.getAdapter().getItem(2));
        View first = list.getAdapter().getView(0, null, list);
        // Only the shown day is marked; entry 2 is not.
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_select).getVisibility()); // the shown day is marked
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.iv_select).getVisibility());
        // Picking position 2 closes the screen and writes that day back onto the row.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertTrue(screen.isFinishing());
        assertEquals(twoDaysAgo, date.getText().toString());

        // a month the list doesn't hold: the first of the four months is marked
        Intent months = DateSelectActivity.getIntent(host, 3, "1999年01月");
        // Type 3 gives months; 1999年01月 is outside the four offered.
        DateSelectActivity monthScreen = SignedInSession.launch(DateSelectActivity.class, months);
        ListView monthList = (ListView) monthScreen.findViewById(R.id.listview);
        assertEquals(4, monthList.getAdapter().getCount());
        // The list starts with this month, and that first row is the one marked for the unknown
        // month.
        assertEquals(ReportDateUtils.formatThisMonth(), monthList.getAdapter().getItem(0));
        assertEquals(View.VISIBLE, monthList.getAdapter().getView(0, null, monthList).findViewById(R.id.iv_select).getVisibility());
    }
}
