/*
 * Checks that ApprovalDetailActivity, started with an id and type, fetches the stubbed approval
 * and renders the values of its string and text elements. Only the session's RestServer is kept,
 * and it is stopped after the test.
 */
package com.pelvara.app.oa.approval.activity;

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

/** gct://approve/detail?type=general&id=a1: ApprovalDetailActivity loads "{type}/{id}" and shows its filled elements. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalDetailJobTest {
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
    public void showsTheApprovalsElements() throws Exception {
        // The static put takes the server as an argument because no session object is kept in this
        // class.
        SignedInSession.put(server, "/general/a1", "{\"id\":\"a1\",\"type\":\"general\",\"title\":\"采购审批\",\"status\":\"1\","
                + "\"owner\":\"u2\",\"ownerInfo\":{\"id\":\"u2\",\"name\":\"李四\"},\"categories\":[{\"id\":\"f1\",\"name\":\"采购\","
                + "\"type\":\"general\",\"children\":["
                + "{\"id\":\"e1\",\"key\":\"item\",\"name\":\"物品\",\"type\":\"string\",\"value\":\"笔记本电脑\"},"
                + "{\"id\":\"e2\",\"key\":\"count\",\"name\":\"数量说明\",\"type\":\"text\",\"value\":\"两台\"}]}]}");
        // as ApprovalDetailActivity.navApprovalDetailActivity(context, id, type) starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApprovalDetailActivity.class)
                .putExtra("id", "a1").putExtra("type", "general").putExtra("_intent_detail_type", 2);
        ApprovalDetailActivity activity = SignedInSession.launch(ApprovalDetailActivity.class, intent);
        // The first value is polled because the detail loads asynchronously; once it shows, the
        // second is checked without waiting.
        assertTrue(SignedInSession.text(activity), SignedInSession.await(() -> SignedInSession.text(activity).contains("笔记本电脑")));
        assertTrue(SignedInSession.text(activity), SignedInSession.text(activity).contains("两台"));
    }
}
