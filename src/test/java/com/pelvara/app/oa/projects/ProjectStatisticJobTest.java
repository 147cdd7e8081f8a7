/*
 * Checks the project statistics screen against one stubbed project/projects/5/statistic/task
 * answer per test. The forward/permission answer for project 5 is set to true before the link is
 * opened. Charts are checked through their data entry counts. Taps on them open the bar and detail
 * screens, whose intents the tests launch themselves. The bar screen's processModels field is read
 * directly to check the daily counts.
 */
package com.pelvara.app.oa.projects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * gct://project/statistic: project/projects/{id}/statistic/task gives today's summary, the board bar chart (two
 * boards) and the pies; a section the answer leaves out (member tasks) is hidden. The board chart opens the bar
 * screen with the counts of its first bar; the completion pie opens the detail screen with its todo/done slices.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectStatisticJobTest {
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
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void statisticsShowChartsAndOpenBarAndDetail() throws Exception {
        // The summary comes from todayProcessStatistic, the board chart from two
        // boardTaskStatistic items and the completion pie from taskStatistic; there is no
        // member-task section.
        session.put("project/projects/5/statistic/task", "{\"taskStatistic\":{\"done\":6,\"todo\":4,\"delayedTodo\":1},"
                + "\"todayProcessStatistic\":{\"completed\":5,\"created\":2,\"delayed\":1},"
                + "\"boardTaskStatistic\":[{\"taskBoardId\":\"b1\",\"taskBoardName\":\"Backlog\",\"total\":7,\"done\":3,\"todo\":4},"
                + "{\"taskBoardId\":\"b2\",\"taskBoardName\":\"Doing\",\"total\":3,\"done\":2,\"todo\":1}],"
                + "\"priorityStatistic\":[{\"low\":5,\"middle\":3,\"high\":2}],"
                + "\"distributedStatistic\":[{\"distributed\":8,\"notDistributed\":2}]}");
        session.put("project/projects/forward/permission/5/1", "true");
        Activity stats = SignedInSession.open("gct://project/statistic?projectId=5");
        assertEquals(ProjectStatisticalActivity.class, stats.getClass());
        TextView summary = stats.findViewById(R.id.project_statistic_txt);
        // The sentence takes completed 5, created 2 and delayed 1, in that order.
        assertTrue(SignedInSession.await(() -> "完成了5个任务，新增2个任务，有1个任务变为逾期。".contentEquals(summary.getText())));
        Chart<?> boards = stats.findViewById(R.id.barChart);
        // One bar entry per board, Backlog and Doing.
        assertEquals(2, boards.getData().getEntryCount());
        assertEquals(2, ((Chart<?>) stats.findViewById(R.id.task_complete)).getData().getEntryCount());
        assertEquals(View.GONE, stats.findViewById(R.id.line111).getVisibility()); // no member tasks in the answer

        // performClick on the board section's container opens the bar screen without a touch
        // event.
        stats.findViewById(R.id.ll_opportunity).performClick();
        Intent toBar = shadowOf(stats).getNextStartedActivity();
        assertEquals(ProjectStatisticBarActivity.class.getName(), toBar.getComponent().getClassName());
        Activity bar = SignedInSession.launch(toBar);
        // the chart lists the boards from the last one; the counts are those of its first bar
        assertEquals("Doing", ((TextView) bar.findViewById(R.id.projectName)).getText().toString());
        assertEquals("1", ((TextView) bar.findViewById(R.id.createTaskCount)).getText().toString());
        assertEquals("3", ((TextView) bar.findViewById(R.id.taskAllCount)).getText().toString());
        assertEquals(2, ((Chart<?>) bar.findViewById(R.id.barChart)).getData().getEntryCount());
        assertEquals(View.GONE, bar.findViewById(R.id.empty_view).getVisibility()); // two boards: no "暂无数据" over the chart

        // Sleeping past the guard keeps the pie tap, so soon after the earlier click, from being
        // dropped.
        Thread.sleep(700); // the charts' single-click guard
        SignedInSession.tap(stats.findViewById(R.id.task_complete)); // a finger on the pie
        Intent toDetail = shadowOf(stats).getNextStartedActivity();
        assertEquals(ProjectStatisticDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertArrayEquals(new int[]{4, 6}, toDetail.getIntArrayExtra("data"));
        Activity detail = SignedInSession.launch(toDetail);
        assertEquals(2, ((Chart<?>) detail.findViewById(R.id.pie_chart)).getData().getEntryCount());
        assertTrue(SignedInSession.text(detail), SignedInSession.text(detail).contains("进行中"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void dailyProgressShowsEachDaysCounts() throws Exception {
        // Midnight of the first day in the default time zone, in milliseconds, used as the process
        // section's begin.
        long first = new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2025-12-01").getTime();
        // end is five days of 86400000 ms later; only the 2nd and 4th days have counts.
        session.put("project/projects/5/statistic/task", "{\"taskStatistic\":{\"done\":6,\"todo\":4},"
                + "\"priorityStatistic\":[{\"low\":5,\"middle\":3,\"high\":2}],\"distributedStatistic\":[{\"distributed\":8,\"notDistributed\":2}],"
                + "\"processStatistic\":{\"begin\":" + first + ",\"end\":" + (first + 5 * 86400000L) + ",\"taskProcessStat\":{"
                + "\"2025-12-02\":{\"created\":4,\"completed\":1},\"2025-12-04\":{\"created\":2,\"completed\":3}}}}");
        session.put("project/projects/forward/permission/5/1", "true");
        Activity stats = SignedInSession.open("gct://project/statistic?projectId=5");
        View daily = stats.findViewById(R.id.ll_customer_status);
        // The daily section is tapped only once it is shown, after the answer has loaded.
        assertTrue(SignedInSession.await(() -> daily.isShown()));
        SignedInSession.tap(daily);
        ProjectStatisticBarActivity bar = (ProjectStatisticBarActivity) SignedInSession.launch(shadowOf(stats).getNextStartedActivity());
        assertEquals(View.GONE, bar.findViewById(R.id.empty_view).getVisibility());
        // Five models, one per day from 12-01 to 12-05: the begin day is counted and the end day
        // is not.
        assertEquals(5, bar.processModels.size());
        // Days missing from taskProcessStat count as zero. Index 1 is 12-02 with created 4 and
        // completed 1; index 3 is 12-04 with 2 and 3.
        int[][] counts = {{0, 0}, {4, 1}, {0, 0}, {2, 3}, {0, 0}};
        for (int day = 0; day < 5; day++) {
            assertEquals(counts[day][0], bar.processModels.get(day).created);
            assertEquals(counts[day][1], bar.processModels.get(day).completed);
        }
    }
}
