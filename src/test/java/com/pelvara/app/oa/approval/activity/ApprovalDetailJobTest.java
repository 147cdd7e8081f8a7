package com.pelvara.app.oa.approval.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelvara.app.oa.approval.JobEnv;
import com.pelvara.stubs.RestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** gct://approve/detail?type=general&id=a1: ApprovalDetailActivity loads "{type}/{id}" and shows its filled elements. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalDetailJobTest {
    private RestServer server;

    @Before
    public void setUp() throws Exception {
        server = JobEnv.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheApprovalsElements() throws Exception {
        JobEnv.put(server, "/general/a1", "{\"id\":\"a1\",\"type\":\"general\",\"title\":\"采购审批\",\"status\":\"1\","
                + "\"owner\":\"u2\",\"ownerInfo\":{\"id\":\"u2\",\"name\":\"李四\"},\"categories\":[{\"id\":\"f1\",\"name\":\"采购\","
                + "\"type\":\"general\",\"children\":["
                + "{\"id\":\"e1\",\"key\":\"item\",\"name\":\"物品\",\"type\":\"string\",\"value\":\"笔记本电脑\"},"
                + "{\"id\":\"e2\",\"key\":\"count\",\"name\":\"数量说明\",\"type\":\"text\",\"value\":\"两台\"}]}]}");
        // as ApprovalDetailActivity.navApprovalDetailActivity(context, id, type) starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApprovalDetailActivity.class)
                .putExtra("id", "a1").putExtra("type", "general").putExtra("_intent_detail_type", 2);
        ApprovalDetailActivity activity = JobEnv.launch(ApprovalDetailActivity.class, intent);
        assertTrue(JobEnv.text(activity), JobEnv.await(() -> JobEnv.text(activity).contains("笔记本电脑")));
        assertTrue(JobEnv.text(activity), JobEnv.text(activity).contains("两台"));
    }
}
