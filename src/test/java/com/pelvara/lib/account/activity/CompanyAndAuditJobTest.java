/*
 * Drives the account library's company and join-request screens under Robolectric against a local
 * REST server owned by a SignedInSession. Each test seeds canned JSON per path with server.put,
 * opens a screen by deep link or intent, then checks the views the answer fills, the intents that
 * clicks start and the request bodies the server recorded, read back with server.get. Screens that
 * return results are chained by hand: the started intent is launched as its own activity, and its
 * result code and intent are fed back with receiveResult. Answers that arrive asynchronously are
 * polled with SignedInSession.await instead of being asserted at once.
 */
package com.pelvara.lib.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.account.model.RegisterAuditItemModel;
import com.pelvara.lib.account.utils.AccountUtils;
import com.pelvara.stubs.RestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Companies and join requests: choose company (from the "me" screen), the application info of a request still
 * waiting, invite members (gct://account/invite), pending requests with reject / approve and the department choice,
 * and the passed requests.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyAndAuditJobTest {
    /**
     * Written into the profile's loginAccount, and expected back unchanged on the application info
     * screen.
     */
    private static final String LOGIN = "13800000001";
    /**
     * Recreated for every test; the server field is the session's own server, kept separately so
     * tests can both seed answers and read recorded requests.
     */
    private SignedInSession session;
    private RestServer server;
    /**
     * Used for string resources, for building intents and for the clipboard service.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * A new session per test gives each test its own server instance and signed-in state.
     */
    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        server = session.server;
    }

    /**
     * Runs after every test, whether it passed or failed, and stops the session started in setUp.
     */
    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Shows that the company switch is reached from the "me" screen, that the list keeps only
     * plan-45 companies, that a tap sends a run-as request for the chosen profile, and that an
     * empty profile list closes the screen.
     */
    @Test
    public void chooseCompanyListsTheAccountsCompanies() throws Exception {
        Profile.ProfileBean profile = Account.getInstance().getProfile();
        profile.loginAccount = LOGIN;
        // The current organization is o1, so profile p1's company is the one expected on the "last
        // company" button.
        profile.organization = new Gson().fromJson("{\"id\":\"o1\",\"fullname\":\"Acme\",\"plan\":45}", Profile.OrganizationBean.class);
        // There are three profiles, but p3's company has plan 1, so the list should drop it and
        // show two. The JSON puts p2 ahead of p1, so the asserted order comes from the screen, not
        // from the input.
        profile.allProfiles = new Gson().fromJson("{\"allProfiles\":["
                + "{\"id\":\"p2\",\"status\":1,\"organization\":{\"id\":\"o2\",\"fullname\":\"Beta Ltd\",\"plan\":45}},"
                + "{\"id\":\"p3\",\"status\":1,\"organization\":{\"id\":\"o3\",\"fullname\":\"Trial Co\",\"plan\":1}},"
                + "{\"id\":\"p1\",\"status\":1,\"organization\":{\"id\":\"o1\",\"fullname\":\"Acme\",\"plan\":45}}]}",
                Profile.ProfileBean.class).allProfiles;
        // Pushes the edited profile into Account so the "me" screen sees several companies and
        // shows the switch.
        Account.getInstance().update(profile);
        // the "me" screen shows the company switch to an account in more than one company
        Activity me = SignedInSession.open("gct://setting");
        assertEquals(View.VISIBLE, me.findViewById(com.pelvara.app.oa.R.id.btn_company).getVisibility());
        me.findViewById(com.pelvara.app.oa.R.id.btn_company).performClick();
        Intent choose = shadowOf(me).getNextStartedActivity();
        assertEquals(ChoiceCompanyActivity.class.getName(), choose.getComponent().getClassName());
        // The switch flag travels as an extra on the intent that is launched next, so the list
        // screen opens in switch mode.
        assertTrue(choose.getBooleanExtra(ChoiceCompanyActivity.INTENT_EXCHANGE_COMPANY, false));

        ChoiceCompanyActivity screen = SignedInSession.launch(ChoiceCompanyActivity.class, choose);
        ListView list = screen.findViewById(R.id.company_list);
        // Without measure and layout the ListView creates no child views, and texts() and
        // getChildAt would have nothing to read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // only the companies of plan 45, by name; the current one on the "last company" button
        assertEquals(2, list.getAdapter().getCount());
        List<String> shown = SignedInSession.texts(list);
        assertEquals("[Acme, Beta Ltd]", shown.toString());
        assertEquals("Acme", ((Button) screen.findViewById(R.id.last_btn)).getText().toString());

        // Position 1 is the second shown row, "Beta Ltd", so the run-as body should carry profile
        // p2.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The stand-in answers the POST with what was sent, which is no profile: the main thread is left there, so
        // that answer is not handed to the screen; the request itself is what this shows.
        for (int i = 0; i < 250 && server.get("auth/runas") == null; i++) Thread.sleep(20);
        assertEquals("p2", ((JsonObject) server.get("auth/runas")).get("id").getAsString());

        // a profile without companies: the screen closes at once
        Profile.ProfileBean none = new Gson().fromJson("{\"id\":\"7\",\"allProfiles\":[]}", Profile.ProfileBean.class);
        // Only create() runs: with an empty profile list the activity is already finishing after
        // onCreate, so it is never resumed.
        ChoiceCompanyActivity empty = org.robolectric.Robolectric.buildActivity(ChoiceCompanyActivity.class,
                ChoiceCompanyActivity.getIntent(app, null, none, false)).create().get();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void applicationInfoOfARequestStillWaiting() throws Exception {
        // An empty object is enough for the remind request to succeed, which produces the success
        // toast awaited at the end of the test.
        server.put("openaccount/noticeadmin", new JsonObject());
        Profile.ProfileBean profile = Account.getInstance().getProfile();
        profile.loginAccount = LOGIN;
        // Status 2 drives the frozen branch first. The empty jobtitle later checks the placeholder
        // text on the info screen.
        Profile.CompanyBean company = new Gson().fromJson("{\"id\":\"p2\",\"status\":2,\"fullname\":\"Han Mei\",\"jobtitle\":\"\","
                + "\"organization\":{\"id\":\"o2\",\"fullname\":\"Beta Ltd\",\"plan\":45}}", Profile.CompanyBean.class);
        profile.allProfiles = new java.util.ArrayList<>(java.util.Collections.singletonList(company));
        // the company list, which hands the chosen company's answer to AccountUtils.handleCompanyStatus
        ChoiceCompanyActivity host = SignedInSession.launch(ChoiceCompanyActivity.class,
                ChoiceCompanyActivity.getIntent(app, null, profile, false));
        // a frozen account (status 2): the code's toast, nothing opens
        assertFalse(AccountUtils.handleCompanyStatus(host, profile, company));
        // A frozen account yields only a toast, and the started-activity queue stays empty.
        assertEquals(app.getString(R.string.account_freezed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());

        company.status = 0;   // still waiting for the administrator
        // This still returns false; the started info screen is the only visible effect of the
        // waiting status.
        assertFalse(AccountUtils.handleCompanyStatus(host, profile, company));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(SuccessfulApplicationInfoActivity.class.getName(), started.getComponent().getClassName());
        SuccessfulApplicationInfoActivity info = SignedInSession.launch(SuccessfulApplicationInfoActivity.class, started);
        assertEquals("Han Mei", text(info, R.id.tv_user_name));
        assertEquals("未填写", text(info, R.id.tv_user_position));   // an empty job title
        assertEquals("Beta Ltd", text(info, R.id.tv_corporation_name));
        // The login account shown here comes from the profile, not from the company entry.
        assertEquals(LOGIN, text(info, R.id.tv_login_account));

        info.findViewById(R.id.btn_remind_admin).performClick();
        // Awaited because the remind request completes asynchronously before the toast appears.
        assertTrue(SignedInSession.await(() -> app.getString(R.string.remind_admin_success).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void inviteMembersShowsTheSettingAndTheRequests() throws Exception {
        // pendingCount arrives as a string, "3", and the screen renders it with a suffix as
        // "3条申请", which the status view must show.
        server.put("user/settings/invitation", JsonParser.parseString("{\"shareTitle\":\"Acme\",\"shareMessage\":\"Join Acme: https://acme.example/j/42\","
                + "\"shareUrl\":\"https://acme.example/j/42\",\"pendingCount\":\"3\"}"));
        Activity invite = SignedInSession.open("gct://account/invite");
        assertEquals(InviteMembersActivity.class, invite.getClass());
        TextView status = invite.findViewById(R.id.inviteStatus);
        // The invitation setting loads asynchronously, so the status text is polled for.
        assertTrue(SignedInSession.await(() -> "3条申请".contentEquals(status.getText())));

        invite.findViewById(R.id.copy_invitation_message).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();   // ButterKnife takes one click a frame
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the shareMessage, not the shareUrl or the shareTitle.
        assertEquals("Join Acme: https://acme.example/j/42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        invite.findViewById(R.id.invite_by_message_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The SMS intent carries the same shareMessage in its sms_body extra.
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("Join Acme: https://acme.example/j/42", sms.getStringExtra("sms_body"));
        invite.findViewById(R.id.to_be_permitted_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(PendingAuditActivity.class.getName(), shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
        invite.findViewById(R.id.have_been_permitted_layout).performClick();
        assertEquals(HasAuditPassedActivity.class.getName(), shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pendingRequestsRejectedAndApprovedWithoutDepartment() throws Exception {
        // Two requests, both with status "0" (pending). The second has an empty jobTitle.
        server.put("user/pending", JsonParser.parseString("{\"total\":2,\"items\":["
                + "{\"id\":\"a1\",\"fullName\":\"Wang Fang\",\"jobTitle\":\"Designer\",\"status\":\"0\"},"
                + "{\"id\":\"a2\",\"fullName\":\"Zhao Lei\",\"jobTitle\":\"\",\"status\":\"0\"}]}"));
        PendingAuditActivity pending = SignedInSession.launch(PendingAuditActivity.class, new Intent(app, PendingAuditActivity.class));
        ListView list = pending.findViewById(R.id.listview_pending_audit);
        assertTrue(SignedInSession.await(() -> list.getAdapter().getCount() == 3));   // the header and two requests
        layout(list);
        List<String> shown = SignedInSession.texts(list);
        assertTrue(shown.toString(), shown.contains("Wang Fang") && shown.contains("Designer") && shown.contains("Zhao Lei"));

        // Child 0 is the header, so child 1 is the first request, a1, and its refuse button sends
        // the rejection.
        list.getChildAt(1).findViewById(R.id.refuse_btn).performClick();
        assertTrue(SignedInSession.await(() -> list.getAdapter().getCount() == 2));
        JsonObject rejected = (JsonObject) server.get("user/reject");
        assertEquals("a1", rejected.get("id").getAsString());
        // The pending item carries no approver field, so the approverId in the body comes from
        // outside it.
        assertEquals("7", rejected.get("approverId").getAsString());

        // The list shrank to the header plus a2, so layout runs again to rebuild children before
        // child 1 is used.
        layout(list);
        list.getChildAt(1).findViewById(R.id.agree_btn).performClick();
        // Started for a result, so the pending screen gets the department choice back.
        Intent pick = shadowOf(pending).getNextStartedActivityForResult().intent;
        assertEquals(ApproveNewWithDepartment.class.getName(), pick.getComponent().getClassName());
        ApproveNewWithDepartment approve = SignedInSession.launch(ApproveNewWithDepartment.class, pick);
        // no department chosen: the code's toast, nothing returned
        click(approve, "确定");
        // Confirming with no department chosen is refused by the screen itself, and it stays open.
        assertEquals("请选择部门", ShadowToast.getTextOfLatestToast());
        assertFalse(approve.isFinishing());
        click(approve, "暂不分配部门，直接同意");
        assertTrue(approve.isFinishing());
        // Robolectric does not deliver activity results by itself; the approve screen's result is
        // handed to the pending screen here.
        shadowOf(pending).receiveResult(pick, shadowOf(approve).getResultCode(), shadowOf(approve).getResultIntent());

        // Approving the last request empties the list, so the empty-state layout becomes visible.
        assertTrue(SignedInSession.await(() -> pending.findViewById(R.id.pending_audit_null_ll).getVisibility() == View.VISIBLE));
        JsonObject approved = (JsonObject) server.get("user/approve");
        assertEquals("a2", approved.get("id").getAsString());
        // A direct approval sends an empty deptIds array rather than omitting the field.
        assertEquals(0, approved.getAsJsonArray("deptIds").size());
        assertEquals("操作成功,请及时在管理后台设置新人所属部门", ShadowToast.getTextOfLatestToast());
        assertEquals("没有申请记录", text(pending, R.id.audit_null_tv));
    }

    @Test
    public void passedRequestsWithTheirDates() throws Exception {
        // b1 has an approval time in milliseconds; b2 has 0, which the screen shows as "无".
        server.put("user/pending", JsonParser.parseString("{\"total\":2,\"items\":["
                + "{\"id\":\"b1\",\"fullName\":\"Sun Li\",\"jobTitle\":\"Sales\",\"status\":\"1\",\"approvalTime\":1700049600000},"
                + "{\"id\":\"b2\",\"fullName\":\"Qian Yu\",\"jobTitle\":\"Support\",\"status\":\"1\",\"approvalTime\":0}]}"));
        HasAuditPassedActivity passed = SignedInSession.launch(HasAuditPassedActivity.class, new Intent(app, HasAuditPassedActivity.class));
        ListView list = passed.findViewById(R.id.listview_pending_audit);
        assertTrue(SignedInSession.await(() -> list.getAdapter().getCount() == 3));
        layout(list);
        List<String> shown = SignedInSession.texts(list);
        // The millisecond timestamp is shown as a Chinese year-month-day date, and the row must
        // hold it.
        assertTrue(shown.toString(), shown.contains("Sun Li") && shown.contains("Sales") && shown.contains("2023年11月15日"));
        // no approval time: "无"
        assertTrue(shown.toString(), shown.contains("Qian Yu") && shown.contains("无"));

        // Position 2 is b2, with the header at 0.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent detail = shadowOf(passed).getNextStartedActivity();
        assertEquals(AuditDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The passed list opens the detail screen with fromPage 102 and the whole item as a
        // Serializable.
        assertEquals(102, detail.getIntExtra("fromPage", 0));
        assertEquals("b2", ((RegisterAuditItemModel) detail.getSerializableExtra("userInfo")).getId());
    }

    /** Approving a join request with a department: ChooseDeptActivity lists security/dept/manager, root first. */
    @Test
    public void departmentChosenForTheNewColleague() throws Exception {
        // The root d0 has no parentIds and comes last in the answer, yet it must be listed first.
        // Its two children follow it.
        server.put("security/dept/manager", JsonParser.parseString("{\"items\":["
                + "{\"id\":\"d1\",\"fullname\":\"Design\",\"parentIds\":[\"d0\"]},"
                + "{\"id\":\"d2\",\"fullname\":\"Sales\",\"parentIds\":[\"d0\"]},"
                + "{\"id\":\"d0\",\"fullname\":\"Acme\"}]}"));
        ApproveNewWithDepartment approve = SignedInSession.launch(ApproveNewWithDepartment.class,
                new Intent(app, ApproveNewWithDepartment.class));
        // The department picker is reached through its visible label, with the click helper below.
        click(approve, "选择部门 >");
        Intent choose = shadowOf(approve).getNextStartedActivityForResult().intent;
        assertEquals(ChooseDeptActivity.class.getName(), choose.getComponent().getClassName());
        ChooseDeptActivity depts = SignedInSession.launch(ChooseDeptActivity.class, choose);
        ListView list = depts.findViewById(R.id.listview_deptname);
        assertTrue(SignedInSession.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        layout(list);
        // Blank texts from row views are filtered out so only the department names are compared.
        assertEquals("[Acme, Design, Sales]", SignedInSession.texts(list).stream()
                .filter(t -> !t.trim().isEmpty()).collect(java.util.stream.Collectors.toList()).toString());

        // Position 2 is "Sales", d2, with the root at 0.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertTrue(depts.isFinishing());
        // The picker finishes with result code 602, which is passed on unchanged to the approve
        // screen.
        assertEquals(602, shadowOf(depts).getResultCode());
        shadowOf(approve).receiveResult(choose, 602, shadowOf(depts).getResultIntent());
        // the chosen department now stands where "选择部门 >" stood
        assertTrue(SignedInSession.texts(approve.findViewById(android.R.id.content)).contains("Sales"));
        click(approve, "确定");
        assertTrue(approve.isFinishing());
        // With a department chosen, confirm returns RESULT_DEPT plus the department's id and name
        // as extras.
        assertEquals(ApproveNewWithDepartment.RESULT_DEPT, shadowOf(approve).getResultCode());
        assertEquals("d2", shadowOf(approve).getResultIntent().getStringExtra("deptid"));
        assertEquals("Sales", shadowOf(approve).getResultIntent().getStringExtra("deptname"));
    }

    /**
     * Casts the found view to TextView, so the id must belong to one.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Exact 1080×1920 measure specs give the list a real size, so its rows are created as child
     * views.
     */
    private static void layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** Taps the view of the screen that shows this text. */
    private static void click(Activity activity, String label) {
        // Searches from the content root, which holds every view the activity set.
        View root = activity.findViewById(android.R.id.content);
        List<View> found = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text that contains the label, ignoring case, so the loop
        // below keeps only an exact match. The cast holds because found is an ArrayList.
        root.findViewsWithText((java.util.ArrayList<View>) found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (label.contentEquals(((TextView) view).getText())) {
                view.performClick();
                return;
            }
        }
        // Fails the test with the label when no view shows exactly that text.
        throw new AssertionError("no view shows " + label);
    }
}
