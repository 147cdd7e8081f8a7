package com.pelvara.app.oa.approval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.app.OnSimpleIdNameEvent;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * gct://approve/create, then "报销": the reimbursement form refuses to go on without its project and task, and with a
 * project picked (task reset to "无") but no expense items it asks for items; nothing is sent either time.
 */
@RunWith(RobolectricTestRunner.class)
public class ReimburseCreateJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        session.put("/options/all/withClassification", "[]");
        session.put("/options/reimburse", "{\"id\":\"r1\",\"name\":\"报销\",\"type\":\"reimburse\",\"children\":["
                + "{\"id\":\"d1\",\"key\":\"detail\",\"name\":\"报销明细\",\"type\":\"subform\",\"children\":["
                + "{\"id\":\"d1-0\",\"name\":\"明细\",\"type\":\"general\",\"children\":["
                + "{\"id\":\"e1\",\"key\":\"reason\",\"name\":\"事由\",\"type\":\"string\"}]}]}]}");
        session.put("/project/projects/p1", "{\"id\":\"p1\",\"title\":\"项目A\"}");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void projectAndItemsAreRequired() throws Exception {
        Activity select = SignedInSession.open("gct://approve/create");
        assertTrue(select instanceof ApprovalSelectListActivity);
        select.findViewById(R.id.reimburse_btn).performClick();
        ReimburseCreateActivity form = (ReimburseCreateActivity) SignedInSession.launch(shadowOf(select).getNextStartedActivity());

        shadowOf(form).clickMenuItem(R.id.next_step);
        assertTrue(SignedInSession.await(() -> "审批单所属的项目和任务是必填项".equals(ShadowToast.getTextOfLatestToast())));

        // the project picker (ProjectSingleAdapter) answers with this event
        EventBus.getDefault().post(new OnSimpleIdNameEvent("projectSelect", "p1", "项目A"));
        assertEquals("项目A", ((TextView) form.findViewById(R.id.tv_project)).getText().toString());
        assertEquals("无", ((TextView) form.findViewById(R.id.tv_task)).getText().toString());
        shadowOf(form).clickMenuItem(R.id.next_step);
        assertTrue(SignedInSession.await(() -> "请设置报销项".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(session.server.get("/api/expense/detailed/checkApprovalMoney"));
        assertNull(session.server.get("/reimburse"));
    }
}
