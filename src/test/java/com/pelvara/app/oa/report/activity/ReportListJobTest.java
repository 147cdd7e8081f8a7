package com.pelvara.app.oa.report.activity;

import static org.junit.Assert.assertEquals;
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

/** gct://report/list: ReportListActivity's first category lists the reports the server keeps at "reports". */
@RunWith(RobolectricTestRunner.class)
public class ReportListJobTest {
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
    public void listsReports() throws Exception {
        SignedInSession.put(server, "/reports", "{\"items\":["
                + "{\"id\":11,\"title\":\"周报第50周\",\"type\":2,\"createdAt\":1700000000000,\"content\":\"完成接口联调\"},"
                + "{\"id\":12,\"title\":\"日报12月16日\",\"type\":1,\"createdAt\":1700000500000,\"content\":\"修复登录问题\"}],\"total\":2}");
        ReportListActivity activity = SignedInSession.launch(ReportListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReportListActivity.class));
        ReportListFragment first = (ReportListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(SignedInSession.await(() -> first.items.size() == 2));
        assertEquals("周报第50周", first.items.get(0).title);
        assertEquals("修复登录问题", first.items.get(1).content);
    }
}
