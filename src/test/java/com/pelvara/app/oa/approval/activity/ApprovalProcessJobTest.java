package com.pelvara.app.oa.approval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The pending approver (the signed-in user "7") on an approval's detail page: 批准 sends the approve body
 * (agree "true") and 驳回 the reject body (agree "false"), each to "{type}/{id}/approval"; an empty reject
 * reason is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalProcessJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        for (String id : new String[]{"a1", "a2"}) {
            session.put("/general/" + id, "{\"id\":\"" + id + "\",\"type\":\"general\",\"title\":\"采购审批 " + id + "\","
                    + "\"status\":\"2\",\"owner\":\"u2\",\"ownerInfo\":{\"id\":\"u2\",\"name\":\"李四\"},"
                    + "\"approver\":\"7\",\"approverInfo\":{\"id\":\"7\",\"name\":\"Li Lei\",\"type\":2},"
                    + "\"reviews\":[{\"owner\":\"u2\",\"result\":\"1\",\"flowIndex\":0},{\"owner\":\"7\",\"result\":\"0\",\"flowIndex\":1}],"
                    + "\"reviewFlow\":{\"type\":\"0\"}," // a system flow whose form lets a reject pass through
                    + "\"categories\":[{\"id\":\"f1\",\"name\":\"采购\",\"type\":\"general\",\"passThrough\":true,\"children\":["
                    + "{\"id\":\"e1\",\"key\":\"item\",\"name\":\"物品\",\"type\":\"string\",\"value\":\"显示器\"}]}]}");
        }
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** Opens the detail as the app's list does, taps the footer button, and starts the screen it opens. */
    private static RejectApprovalActivity tap(String id, int button) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApprovalDetailActivity.class)
                .putExtra("id", id).putExtra("type", "general").putExtra("_intent_detail_type", 2);
        ApprovalDetailActivity detail = SignedInSession.launch(ApprovalDetailActivity.class, intent);
        assertTrue(SignedInSession.await(() -> detail.findViewById(button).isShown()));
        detail.findViewById(button).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(RejectApprovalActivity.class.getName(), next.getComponent().getClassName());
        return (RejectApprovalActivity) SignedInSession.launch(next);
    }

    private JsonObject sent(String id) throws InterruptedException {
        SignedInSession.await(() -> session.server.get("/general/" + id + "/approval") != null);
        return session.server.get("/general/" + id + "/approval").getAsJsonObject();
    }

    @Test
    public void approveSendsTheApproveBody() throws Exception {
        RejectApprovalActivity screen = tap("a1", R.id.positive_btn);
        assertEquals("采购", screen.getTitle().toString()); // the form's name, as ApprovalDetailModel.getTitle() gives it
        ((EditText) screen.findViewById(R.id.reject_content)).setText("同意购买");
        shadowOf(screen).clickMenuItem(R.id.ok);
        JsonObject body = sent("a1");
        assertEquals(body.toString(), "true", body.get("agree").getAsString());
        assertEquals("同意购买", body.get("cause").getAsString());
        assertEquals(0, body.get("decreaseStore").getAsInt());
        assertTrue(SignedInSession.await(() -> "批准成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void rejectWithoutReasonIsRefusedThenSendsTheRejectBody() throws Exception {
        RejectApprovalActivity screen = tap("a2", R.id.negative_btn);
        assertTrue(screen.findViewById(R.id.reject_btn).isShown());
        shadowOf(screen).clickMenuItem(R.id.ok);
        assertEquals(screen.getString(R.string.reject_content_required), ShadowToast.getTextOfLatestToast());
        assertNull(session.server.get("/general/a2/approval"));

        // the reason is typed at the top of the screen and sent with the toolbar's 确定, as a finger does
        SignedInSession.tap(screen.findViewById(R.id.reject_content));
        ((EditText) screen.findViewById(R.id.reject_content)).setText("预算不足");
        // the 重新提交后直接由我审批 switch under the empty signature grid is in reach
        SignedInSession.tap(screen.findViewById(R.id.penetration_btn));
        SignedInSession.tap(SignedInSession.menuItem(screen, R.id.ok));
        JsonObject body = sent("a2");
        assertEquals(body.toString(), "false", body.get("agree").getAsString());
        assertEquals("预算不足", body.get("cause").getAsString());
        assertTrue(body.toString(), body.get("passThrough").getAsBoolean());
        assertTrue(SignedInSession.await(() -> "已驳回至发起人".equals(ShadowToast.getTextOfLatestToast())));
    }
}
