package com.pelvara.app.oa.approval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The approval routes as a message or the work page opens them: gct://approve/list (the outbox tab lists its two
 * approvals) and gct://approve/detail (the approval's fields); a detail none of whose fields the user may view shows
 * the no-permission view instead of its form.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalRoutesJobTest {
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
    public void listAndDetailRoutesOpenTheirScreens() throws Exception {
        session.put("/approval/outbox/uncomplete", "{\"items\":["
                + "{\"id\":\"a1\",\"title\":\"差旅报销申请\",\"type\":\"general\",\"status\":1,\"startTime\":1700000000000},"
                + "{\"id\":\"a2\",\"title\":\"采购审批申请\",\"type\":\"general\",\"status\":1,\"startTime\":1700000500000}],\"total\":2}");
        // The instance check comes before the cast below, so a wrong route fails as an assertion
        // rather than a ClassCastException.
        Activity list = SignedInSession.open("gct://approve/list");
        assertTrue(list instanceof ApprovalListActivity);
        ApprovalListFragment first = (ApprovalListFragment) ((ApprovalListActivity) list).getSupportFragmentManager().getFragments().get(0);
        // The list tab is checked the same way as in ApprovalListJobTest: both the data list and
        // the adapter must reach two items.
        assertTrue(SignedInSession.await(() -> first.items.size() == 2 && first.adapter.getItemCount() == 2));
        assertEquals("差旅报销申请", first.items.get(0).title);
        assertEquals("采购审批申请", first.items.get(1).title);

        session.put("/general/a1", "{\"id\":\"a1\",\"type\":\"general\",\"title\":\"采购审批\",\"status\":\"1\","
                + "\"owner\":\"u2\",\"ownerInfo\":{\"id\":\"u2\",\"name\":\"李四\"},\"categories\":[{\"id\":\"f1\",\"name\":\"采购\","
                + "\"type\":\"general\",\"children\":["
                + "{\"id\":\"e1\",\"key\":\"item\",\"name\":\"物品\",\"type\":\"string\",\"value\":\"笔记本电脑\"},"
                + "{\"id\":\"e2\",\"key\":\"count\",\"name\":\"数量说明\",\"type\":\"text\",\"value\":\"两台\"}]}]}");
        // type and id travel as query parameters of the route; general and a1 select the
        // /general/a1 stub.
        Activity detail = SignedInSession.open("gct://approve/detail?type=general&id=a1");
        assertTrue(detail instanceof ApprovalDetailActivity);
        // Waits for the values of both a string element and a text element; the screen's text is
        // the failure message.
        assertTrue(SignedInSession.text(detail), SignedInSession.await(() -> SignedInSession.text(detail).contains("笔记本电脑")
                && SignedInSession.text(detail).contains("两台")));

        // The form's single element has viewable false, so no field of this approval may be
        // viewed.
        session.put("/general/a3", "{\"id\":\"a3\",\"type\":\"general\",\"title\":\"人事审批\",\"status\":\"1\","
                + "\"owner\":\"u2\",\"ownerInfo\":{\"id\":\"u2\",\"name\":\"李四\"},\"categories\":[{\"id\":\"f2\",\"name\":\"人事\","
                + "\"type\":\"general\",\"children\":[{\"id\":\"e1\",\"key\":\"salary\",\"name\":\"薪资\",\"type\":\"string\","
                + "\"value\":\"20000\",\"viewable\":false}]}]}");
        Activity hidden = SignedInSession.open("gct://approve/detail?type=general&id=a3");
        // Polled because the detail is only bound once its data has come.
        assertTrue(SignedInSession.await(() -> hidden.findViewById(R.id.no_permission_view).getVisibility() == View.VISIBLE));
        // Checked after the view is visible: the hidden salary value must not appear in any text
        // on the screen.
        assertFalse(SignedInSession.text(hidden), SignedInSession.text(hidden).contains("20000"));
    }
}
