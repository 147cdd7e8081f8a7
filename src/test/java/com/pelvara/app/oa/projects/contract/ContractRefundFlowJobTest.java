package com.pelvara.app.oa.projects.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.projects.ProjectSingleActivity;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.lib.sdk.utils.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * Contract refunds: a running receipt contract's "more" menu opens the refund application (the contract's figures
 * shown, an amount above what was received cut back to it, an empty amount refused, the refund types of
 * project/contract/supplier/getSecDict offered); a refund under approval opens the approval screen for its approver
 * (an empty required comment refused, the comment and two notified people sent to funds/highGrant); a done refund's
 * "abolish" opens the edit screen (an empty reason refused, the reason sent to payRecord/disuse).
 */
@RunWith(RobolectricTestRunner.class)
public class ContractRefundFlowJobTest {
    /**
     * Running (status 3) receipt contract c2 with amount 10000 and 2500 received. That gives the
     * 25% completion and the 2500 refund ceiling checked below.
     */
    private static final String CONTRACT = "{\"id\":\"c2\",\"name\":\"Cloud service\",\"number\":\"HT-002\",\"type\":2,\"status\":3,"
            + "\"amount\":\"10000\",\"principalById\":8,\"contractType\":{\"id\":\"t1\",\"name\":\"Sales\",\"types\":[2],\"typeAdmin\":[\"7\"]},"
            + "\"supplier\":{\"id\":\"s1\",\"name\":\"Acme\",\"supplierType\":\"Customer\"},\"payReceive\":{\"received\":\"2500\",\"receivables\":\"7500\"},"
            + "\"invoice\":{\"received\":\"0\",\"receivables\":\"10000\"},\"principalByIdInfo\":{\"id\":\"8\",\"fullname\":\"Han Meimei\"},"
            + "\"signPsnInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"},\"customSigner\":\"Bob\",\"remark\":\"Yearly\","
            + "\"spec\":[{\"type\":2,\"amount\":\"5000\",\"percent\":\"50\"},{\"type\":2,\"amount\":\"5000\",\"percent\":\"50\"}]}";
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // Every test can load contract c2; the refund tests also point at it through `contractId`.
        session.put("project/contract/c2", CONTRACT);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Depth-first search for the first EditText under `view`, or null. The amount and reason
     * inputs sit inside wrapper views, so their ids do not name the EditText itself.
     */
    private static EditText editOf(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editOf(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts under a view laid out on a phone-sized window. */
    private static List<String> laidOut(View root) {
        // Exact 1080 by 1920 passes make a list create its row children before the texts are read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return SignedInSession.texts(root);
    }

    @Test
    public void moreMenuOpensTheRefundApplication() throws Exception {
        // Two refund types; the picker should show exactly these two rows.
        session.put("project/contract/supplier/getSecDict", "[{\"id\":\"r1\",\"title\":\"Overpaid\"},{\"id\":\"r2\",\"title\":\"Cancelled order\"}]");
        Activity detail = SignedInSession.open("gct://project/contract/detail?id=c2");
        assertEquals(ContractDetailActivity.class, detail.getClass());
        View more = detail.findViewById(R.id.bottom_more);
        // The more button shows only once the contract has loaded, so wait for it.
        assertTrue(SignedInSession.await(() -> more.getVisibility() == View.VISIBLE));
        more.performClick();
        // The more menu is a PopupWindow, reached through the application shadow's latest popup
        // rather than the activity's views.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_refund).performClick();
        Intent toRefund = shadowOf(detail).getNextStartedActivity();
        assertEquals(ContractApplyRefundActivity.class.getName(), toRefund.getComponent().getClassName());

        Activity refund = SignedInSession.launch(toRefund);
        TextView number = refund.findViewById(R.id.tv_number);
        // The detail is filled in after the contract answer arrives; waiting on the number means
        // the other fields are set too.
        assertTrue(SignedInSession.await(() -> "HT-002".contentEquals(number.getText())));
        assertEquals("Cloud service", ((TextView) refund.findViewById(R.id.tv_name)).getText().toString());
        // Completion is received over amount: 2500 / 10000 gives 25%.
        assertEquals("25%", ((TextView) refund.findViewById(R.id.tv_completion)).getText().toString());

        EditText amount = editOf(refund.findViewById(R.id.refund_amount));
        // 5000 is above the 2500 received. The screen warns with a toast and cuts the field back
        // to the formatted 2500, as the next two asserts show.
        amount.setText("5000");
        assertEquals("退款金额不能大于可退款金额", ShadowToast.getTextOfLatestToast());
        assertEquals(ContractUtils.formatAmount(2500), amount.getText().toString());

        // With the amount emptied, create must raise the amount-required toast. The send path
        // stays null because nothing was ever stored there.
        amount.setText("");
        shadowOf(refund).clickMenuItem(R.id.action_create);
        assertEquals(ContractUtils.getToastText(refund.getResources(), refund.getString(R.string.contract_refund_amount)),
                ShadowToast.getTextOfLatestToast());
        assertNull(session.server.get("api/project/contract/funds/nextstep"));

        refund.findViewById(R.id.refund_type).performClick();
        Intent[] started = new Intent[1];
        // The type picker may start after a delay, so poll until an intent appears.
        assertTrue(SignedInSession.await(() -> (started[0] = shadowOf(refund).getNextStartedActivity()) != null));
        assertEquals(ProjectSingleActivity.class.getName(), started[0].getComponent().getClassName());
        Activity types = SignedInSession.launch(started[0]);
        android.support.v7.widget.RecyclerView list = types.findViewById(R.id.recycleView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(laidOut(list).toString(), laidOut(list).containsAll(Arrays.asList("Overpaid", "Cancelled order")));
        list.getChildAt(1).performClick(); // the row itself picks its type
        assertTrue(types.isFinishing());
        // Robolectric does not pass the picker's result back on its own; it is delivered here by
        // hand so the refund screen shows the picked type.
        shadowOf(refund).receiveResult(started[0], shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertTrue(SignedInSession.texts(refund.findViewById(R.id.refund_type)).contains("Cancelled order"));
    }

    @Test
    public void approverApprovesARefundWithACommentAndNotifiedPeople() throws Exception {
        // Refund f1 is under approval (status 2) and belongs to contract c2.
        session.put("project/contract/payRecord/f1", "{\"id\":\"f1\",\"type\":3,\"amount\":\"300\",\"payType\":\"Overpaid\",\"payDate\":1600000000000,"
                + "\"status\":2,\"newPayRecord\":true,\"createdById\":8,\"contractId\":\"c2\"}");
        // The process asks for an approval comment (`approvalComment` true) and lists two
        // approvers, ids 9 and 7.
        session.put("api/custom_process/get_process/f1/1", "{\"usingProcess\":{\"approvalComment\":true},"
                + "\"approver\":[{\"type\":1,\"assigneeInfo\":{\"id\":\"9\"}},{\"type\":1,\"assigneeInfo\":{\"id\":\"7\"}}]}");
        Activity detail = SignedInSession.open("gct://project/refund/detail?id=f1");
        View approve = detail.findViewById(R.id.bottom_approval);
        assertTrue(SignedInSession.await(() -> approve.getVisibility() == View.VISIBLE));
        approve.performClick();
        Intent toApproval = shadowOf(detail).getNextStartedActivity();
        assertEquals(ContractApprovalActivity.class.getName(), toApproval.getComponent().getClassName());

        Activity approval = SignedInSession.launch(toApproval);
        // Ok with an empty comment is refused with `approve_success_required`, and nothing is
        // posted to `highGrant`.
        shadowOf(approval).clickMenuItem(R.id.ok);
        assertEquals(approval.getString(R.string.approve_success_required), ShadowToast.getTextOfLatestToast());
        assertNull(session.server.get("api/project/contract/funds/highGrant"));

        approval.findViewById(R.id.notify_content).performClick();
        // Tapping notify hands a `ContactBookParam` to the contact book. Taking it back and
        // calling `selectDone` answers as though people 11 and 12 were picked.
        ContactBookParam param = (ContactBookParam) App.takeObject(ContactBookActivity.class);
        param.selectDone.onSelect(Arrays.asList(11L, 12L), 0);
        ((EditText) approval.findViewById(R.id.reject_content)).setText("Agreed");
        shadowOf(approval).clickMenuItem(R.id.ok);
        // The screen finishes only after a successful send, so the body is read back once that has
        // happened.
        assertTrue(SignedInSession.await(approval::isFinishing));
        assertEquals("批准成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = session.server.get("api/project/contract/funds/highGrant").getAsJsonObject();
        assertEquals("f1", sent.get("id").getAsString());
        assertTrue(sent.get("granted").getAsBoolean());
        assertEquals("Agreed", sent.get("remark").getAsString());
        // The picked ids are sent as a JSON array in the order picked.
        assertEquals("[11,12]", sent.get("newScopeMbr").toString());
    }

    @Test
    public void typeAdminAbolishesADoneRefundWithAReason() throws Exception {
        // A done refund (status 3) whose contract type has admins 9 and 7.
        session.put("project/contract/payRecord/f1", "{\"id\":\"f1\",\"type\":3,\"amount\":\"300\",\"payType\":\"Overpaid\",\"payDate\":1600000000000,"
                + "\"status\":3,\"createdById\":8,\"contractId\":\"c2\",\"contractTypeInfo\":{\"id\":\"t1\",\"typeAdmin\":[\"9\",\"7\"]}}");
        Activity detail = SignedInSession.open("gct://project/refund/detail?id=f1");
        View abolish = detail.findViewById(R.id.bottom_abolish);
        assertTrue(SignedInSession.await(() -> abolish.getVisibility() == View.VISIBLE));
        abolish.performClick();
        Intent toEdit = shadowOf(detail).getNextStartedActivity();
        assertEquals(ContractEditActivity.class.getName(), toEdit.getComponent().getClassName());

        Activity edit = SignedInSession.launch(toEdit);
        assertEquals("作废记录", edit.getTitle().toString());
        shadowOf(edit).clickMenuItem(R.id.action_create);
        // An empty reason is refused with a toast, and nothing reaches `disuse`.
        assertEquals("审批理由不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(session.server.get("api/project/contract/payRecord/disuse"));

        // The first EditText under the content root is the reason field.
        EditText reason = editOf(edit.findViewById(android.R.id.content));
        reason.setText("Entered twice");
        shadowOf(edit).clickMenuItem(R.id.action_create);
        assertTrue(SignedInSession.await(edit::isFinishing));
        assertEquals("作废成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = session.server.get("api/project/contract/payRecord/disuse").getAsJsonObject();
        assertEquals("f1", sent.get("id").getAsString());
        assertEquals("Entered twice", sent.get("remark").getAsString());
    }
}
