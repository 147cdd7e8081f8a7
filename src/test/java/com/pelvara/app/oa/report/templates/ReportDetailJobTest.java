package com.pelvara.app.oa.report.templates;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
        SignedInSession.put(server, "/reports/11", "{\"id\":\"11\",\"title\":\"周报第50周\",\"content\":\"完成接口联调\","
                + "\"createdById\":\"u2\",\"createdByIdInfo\":{\"id\":\"u2\",\"fullname\":\"李四\"},\"createdAt\":\"1700000000000\","
                + "\"attachments\":[],\"reportToIdsInfo\":[{\"id\":\"u1\",\"fullname\":\"张三\"},{\"id\":\"u3\",\"fullname\":\"王五\"}]}");
        // as ReportDetailActivity.runActivity(context, reportId) starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportDetailActivity.class).putExtra("reportId", "11");
        ReportDetailActivity activity = SignedInSession.launch(ReportDetailActivity.class, intent);
        assertTrue(SignedInSession.text(activity), SignedInSession.await(() -> SignedInSession.text(activity).contains("完成接口联调")));
        assertTrue(SignedInSession.text(activity), SignedInSession.text(activity).contains("周报第50周"));
    }
}
