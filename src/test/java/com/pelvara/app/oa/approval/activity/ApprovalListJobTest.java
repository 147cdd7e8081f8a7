/*
 * Checks that the first tab of the approval list shows the approvals that the stubbed server
 * returns for the uncompleted outbox. setUp builds a signed-in session and keeps only its server.
 * The test stubs the list endpoint, launches the activity by plain intent and waits for the first
 * fragment to fill. tearDown stops the server after each test.
 */
package com.pelvara.app.oa.approval.activity;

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

/** gct://approve/list: ApprovalListActivity's first tab ("进行中", my approvals) lists what the server keeps. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalListJobTest {
    private RestServer server;

    @Before
    public void setUp() throws Exception {
        server = new SignedInSession().server;
    }

    @After
    public void tearDown() {
        // Runs after every test, so each test's server is stopped before the next test builds a
        // new session.
        server.stop();
    }

    @Test
    public void listsOutboxApprovals() throws Exception {
        SignedInSession.put(server, "/approval/outbox/uncomplete", "{\"items\":["
                + "{\"id\":\"a1\",\"title\":\"差旅报销申请\",\"type\":\"general\",\"status\":1,\"startTime\":1700000000000},"
                + "{\"id\":\"a2\",\"title\":\"采购审批申请\",\"type\":\"general\",\"status\":1,\"startTime\":1700000500000}],\"total\":2}");
        ApprovalListActivity activity = SignedInSession.launch(ApprovalListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApprovalListActivity.class));
        // Index 0 is taken as the first tab, which relies on the fragment manager listing the tab
        // fragments in tab order.
        ApprovalListFragment first = (ApprovalListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Both counts must reach 2: the fragment's data list and what its adapter reports to the
        // view.
        assertTrue(SignedInSession.await(() -> first.items.size() == 2 && first.adapter.getItemCount() == 2));
        // The order follows the stubbed response: a1 first, then a2.
        assertEquals("差旅报销申请", first.items.get(0).title);
        assertEquals("采购审批申请", first.items.get(1).title);
    }
}
