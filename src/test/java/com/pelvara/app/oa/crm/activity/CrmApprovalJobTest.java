/*
 * Covers four cases: listing one customer's deal approvals, opening and passing one, refusing one
 * the user may not view, and the to-do list reached by a link. Each test serves JSON through the
 * session and launches a screen. It then polls with SignedInSession.await until the expected text
 * or state appears, and reads back from session.server the JSON the screen posted. Lists are laid
 * out by hand so their rows are bound before their texts are read; the listed helper walks a whole
 * window and lays out every list it finds. Clicks made in quick succession are spaced 700 ms
 * apart.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.crm.model.CustomerModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * CRM deal approvals: a customer's deal records (customer/approval/deal/feed/{customer}) are listed (one without a
 * type as "未知类型"), creating one
 * without APPROVAL_CREATE is refused, and a row opens the approval (customer/approval/deal/{id}); its approver passes
 * it (customer/approval/deal/process; the stand-in answers the request back instead of a count of changed approvals,
 * which the code reports as "操作失败"). An approval without APPROVAL_ACCESS is refused and closed. gct://crm/todo/approval
 * asks crm-platform/schedule/approval/deal for the user's submitted approvals and lists them by customer and type.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmApprovalJobTest {
    /**
     * One session per test; it serves the answers put into it and keeps what each endpoint was
     * sent.
     */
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
    public void customerDealsAreListedAndOneIsPassed() throws Exception {
        // Its empty operations carry no APPROVAL_CREATE, so the add button is refused. The third
        // record, id 54, has no approvalType.
        session.put("customer/approval/deal/feed/3", "{\"operations\":[],\"items\":["
                + "{\"id\":51,\"customerName\":\"Northwind Ltd\",\"approvalType\":\"DEAL\",\"status\":0,\"createdByIdInfo\":{\"id\":\"8\",\"fullname\":\"Han Meimei\"}},"
                + "{\"id\":52,\"customerName\":\"Northwind Ltd\",\"approvalType\":\"DEAL\",\"status\":1,\"createdByIdInfo\":{\"id\":\"9\",\"fullname\":\"Ann\"}},"
                + "{\"id\":54,\"customerName\":\"Northwind Ltd\",\"status\":0,\"createdByIdInfo\":{\"id\":\"9\",\"fullname\":\"Ann\"}}]}");
        // This is the approval opened from the first row, id 51. APPROVAL_PASS in its operations
        // lets the pass entry post.
        session.put("customer/approval/deal/51", "{\"operations\":[\"APPROVAL_ACCESS\",\"APPROVAL_PASS\",\"APPROVAL_REJECT\"],"
                + "\"item\":{\"id\":51,\"customerName\":\"Northwind Ltd\",\"contractName\":\"Annual support\",\"approvalType\":\"DEAL\","
                + "\"status\":0,\"description\":\"Signed on site\",\"createdByIdInfo\":{\"id\":\"8\",\"fullname\":\"Han Meimei\"}}}");
        // The list is requested by this customer's id, 3.
        CustomerModel customer = new CustomerModel();
        customer.setId(3);
        customer.setName("Northwind Ltd");
        // as the customer detail's "deal records" entry opens it
        Activity deals = SignedInSession.launch(CustomerApprovalListActivity.class,
                CustomerApprovalListActivity.buildIntent(RuntimeEnvironment.getApplication(), customer, "DEAL"));
        RecyclerView list = deals.findViewById(R.id.pull_refresh_list);
        String[] shown = new String[1];
        boolean listed = SignedInSession.await(() -> {
            // Laid out 20000 pixels tall so all three rows are bound at once, not only those that
            // fit a phone-sized screen.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            List<String> texts = SignedInSession.texts(list);
            shown[0] = texts.toString();
            // contains on the list matches a whole text exactly, unlike the substring checks on
            // the joined string that follow.
            return texts.contains("Ann");
        });
        assertTrue(shown[0], listed);
        assertTrue(shown[0], shown[0].contains("Han Meimei") && shown[0].contains("成交记录"));
        assertTrue(shown[0], shown[0].contains("未知类型")); // a record without a type

        deals.findViewById(R.id.fab).performClick(); // no APPROVAL_CREATE
        assertEquals(deals.getString(R.string.crm_no_permission_create_crm_approval), ShadowToast.getTextOfLatestToast());

        Thread.sleep(700); // one click per 600 ms
        // Row 0 is the first record, id 51, whose detail is served above.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent toDetail = shadowOf(deals).getNextStartedActivity();
        assertEquals(CrmApprovalDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        Activity detail = SignedInSession.launch(toDetail);
        TextView contract = detail.findViewById(R.id.tv_approval_contract_name);
        assertTrue(SignedInSession.await(() -> "Annual support".contentEquals(contract.getText())));
        assertEquals("Signed on site", ((TextView) detail.findViewById(R.id.tv_approval_description)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.layout_bottom_cancel).getVisibility());

        Thread.sleep(700); // one click per 600 ms
        detail.findViewById(R.id.layout_pass_approval).performClick();
        // Waits until the pass has been posted and the 操作失败 toast has been shown.
        assertTrue(SignedInSession.await(() -> session.server.get("customer/approval/deal/process") != null && ShadowToast.showedToast("操作失败")));
        JsonObject sent = session.server.get("customer/approval/deal/process").getAsJsonObject();
        assertEquals(51, sent.get("approvalId").getAsLong());
        assertEquals("PASS", sent.get("action").getAsString());
        // the stand-in answers the request back, not the count of changed approvals the code wants
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void approvalWithoutAccessIsRefused() throws Exception {
        // The empty operations carry no APPROVAL_ACCESS, so the detail is expected to close
        // itself.
        session.put("customer/approval/deal/53", "{\"operations\":[],\"item\":{\"id\":53,\"approvalType\":\"DEAL\"}}");
        Activity detail = SignedInSession.launch(CrmApprovalDetailActivity.class,
                CrmApprovalDetailActivity.buildIntent(RuntimeEnvironment.getApplication(), 53L));
        // isFinishing turns true once the screen calls finish, which is how the refusal is
        // observed.
        assertTrue(SignedInSession.await(detail::isFinishing));
        assertEquals(detail.getString(R.string.crm_no_permission_view_approval), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void todoListShowsMySubmittedApprovals() throws Exception {
        // Two submitted approvals of different types, DEAL and REFUND. The list is expected to
        // label them 成交记录 and 合同退款.
        session.put("crm-platform/schedule/approval/deal", "{\"items\":[{\"id\":51,\"customerName\":\"Northwind Ltd\",\"approvalType\":\"DEAL\","
                + "\"status\":0,\"submittedAt\":1700000000000,\"createdByIdInfo\":{\"id\":7,\"fullname\":\"Li Lei\"}},"
                + "{\"id\":52,\"customerName\":\"Contoso\",\"approvalType\":\"REFUND\",\"status\":1,\"submittedAt\":1700000100000,"
                + "\"createdByIdInfo\":{\"id\":7,\"fullname\":\"Li Lei\"}}]}");
        // Opened through the router link. The test checks that the link lands on
        // CrmApprovalListActivity.
        Activity todo = SignedInSession.open("gct://crm/todo/approval");
        assertEquals(CrmApprovalListActivity.class, todo.getClass());
        View root = todo.getWindow().getDecorView();
        assertTrue(SignedInSession.await(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920); // the pager builds its pages
            // listed walks into the pager's pages, so text in any page that has been built counts.
            return String.join("\n", listed(root)).contains("Contoso");
        }));
        String shown = String.join("\n", listed(root));
        assertTrue(shown, shown.contains("Northwind Ltd") && shown.contains("成交记录") && shown.contains("合同退款"));
        JsonObject sent = session.server.get("crm-platform/schedule/approval/deal").getAsJsonObject();
        assertEquals("SUBMITTED", sent.get("category").getAsString()); // "我的审批" first
        // offset is posted as a string: "0" for the first page.
        assertEquals("0", sent.get("offset").getAsString());
        // The title reads 我的审批, matching the SUBMITTED category that was posted.
        assertEquals("我的审批", ((TextView) todo.findViewById(R.id.tv_text_with_icon)).getText().toString());
    }

    /** The texts of every list under the view, each list laid out on a phone-sized screen. */
    private static java.util.List<String> listed(android.view.View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // Both kinds of list are laid out 5000 pixels tall, so more rows are bound than a
        // 1920-pixel screen would hold.
        if (view instanceof android.support.v7.widget.RecyclerView || view instanceof android.widget.AbsListView) {
            view.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(5000, android.view.View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 5000);
            out.addAll(SignedInSession.texts(view));
        } else if (view instanceof android.view.ViewGroup) {
            // Recursion stops at each list it finds; that list's rows are read by
            // SignedInSession.texts.
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.addAll(listed(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
