/*
 * Checks the report detail screen against a local server that answers fixed JSON for reports/{id}.
 * One test starts the activity directly with a reportId extra. The other opens it through gct
 * links, once for a report by the signed-in user and once for a template report. Each test
 * registers the report body before the screen starts, because the screen reads it while it loads.
 * It then waits for a text from that body before asserting anything else.
 */
package com.pelvara.app.oa.report.templates;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.pelvara.app.oa.R;

import com.pelvara.app.oa.SignedInSession;
import com.pelvara.stubs.RestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** gct://report/detail?id=11: ReportDetailActivity loads "reports/{id}" and shows title, content and receivers. */
@RunWith(RobolectricTestRunner.class)
public class ReportDetailJobTest {
    /**
     * Taken from a new signed-in session in setUp and stopped in tearDown, so paths put in one
     * test are registered on that test's server.
     */
    private RestServer server;

    @Before
    public void setUp() throws Exception {
        server = new SignedInSession().server;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsReport() throws Exception {
        // The two receivers in reportToIdsInfo and the creator's info are given so the screen has
        // them to render. Only the title and content are asserted below.
        SignedInSession.put(server, "/reports/11", "{\"id\":\"11\",\"title\":\"周报第50周\",\"content\":\"完成接口联调\","
                + "\"createdById\":\"u2\",\"createdByIdInfo\":{\"id\":\"u2\",\"fullname\":\"李四\"},\"createdAt\":\"1700000000000\","
                + "\"attachments\":[],\"reportToIdsInfo\":[{\"id\":\"u1\",\"fullname\":\"张三\"},{\"id\":\"u3\",\"fullname\":\"王五\"}]}");
        // as ReportDetailActivity.runActivity(context, reportId) starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportDetailActivity.class).putExtra("reportId", "11");
        ReportDetailActivity activity = SignedInSession.launch(ReportDetailActivity.class, intent);
        // The screen's whole text is the failure message, so a failed wait shows what was on
        // screen. The title is checked only after the content has arrived, since both come from
        // the same load.
        assertTrue(SignedInSession.text(activity), SignedInSession.await(() -> SignedInSession.text(activity).contains("完成接口联调")));
        assertTrue(SignedInSession.text(activity), SignedInSession.text(activity).contains("周报第50周"));
    }

    /** One's own report shows its label row with its divider; a template report shows its fields in the header. */
    @Test
    public void ownAndTemplateReportsOpen() throws Exception {
        SignedInSession.put(server, "/reports/71", "{\"id\":\"71\",\"title\":\"我的日报\",\"content\":\"巡检泵站\","
                + "\"createdById\":\"7\",\"createdAt\":\"1700000000000\",\"attachments\":[]}");
        // createdById 7 is what the test expects to mark the report as the signed-in user's own,
        // which is the case in which the label row and its divider show.
        Activity own = SignedInSession.open("gct://report/detail?id=71");
        assertTrue(SignedInSession.text(own), SignedInSession.await(() -> SignedInSession.text(own).contains("巡检泵站")));
        assertTrue(own.findViewById(R.id.label_view_divider).isShown());

        // This body has no content field. Its shown text comes from returnFormatedContent, a list
        // of fields that each carry a name and a simpleContent value.
        SignedInSession.put(server, "/reports/72", "{\"id\":\"72\",\"title\":\"模板汇报\",\"createdById\":\"u2\","
                + "\"createdAt\":\"1700000000000\",\"attachments\":[],\"returnFormatedContent\":["
                + "{\"id\":\"f1\",\"name\":\"今日完成\",\"type\":\"textarea\",\"simpleContent\":\"管网巡查\"},"
                + "{\"id\":\"f2\",\"name\":\"明日计划\",\"type\":\"textarea\",\"simpleContent\":\"阀门检修\"}]}");
        Activity template = SignedInSession.open("gct://report/detail?id=72");
        // Waiting for the last field's value and then checking the other name and value shows that
        // both fields were rendered.
        assertTrue(SignedInSession.text(template), SignedInSession.await(() -> SignedInSession.text(template).contains("阀门检修")));
        String shown = SignedInSession.text(template);
        assertTrue(shown, shown.contains("今日完成") && shown.contains("管网巡查") && shown.contains("明日计划"));
    }
}
