/*
 * Exercises the account-security screens under Robolectric with a signed-in session whose profile
 * login is set to LOGIN in `setUp`. Each test launches a screen directly or by its link, taps its
 * views, and checks the toasts, started intents and request bodies that the stub RestServer
 * recorded. A refusal is shown by its toast together with `server.get` of the path still being
 * null. Flows that end the session wait for the application to start the login screen and then
 * check that Account reports logged out. `press` works the SMS screen's custom keypad through its
 * adapter's view holders.
 */
package com.pelvara.lib.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.signature.SignatureManageActivity;
import com.pelvara.app.oa.work.activity.MeSettingActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.stubs.RestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Account security, from the settings screen's "account and security" entry: the secret screen, the password check
 * (pwd auth), change password, change login account, the security centre with its SMS verification
 * (AuthenticationActivity), the verification record and the account log-out (LogOutActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityJobTest {
    /**
     * The account's login. The secret and password-check screens show it, and SMS verification
     * sends it as mobile.
     */
    private static final String LOGIN = "13800000001";
    private SignedInSession session;
    private RestServer server;
    /**
     * The application context, used to build intents and to read the string resources the screens
     * show.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        server = session.server;
        // the login answer carries the account's login name and its companies
        Profile.ProfileBean profile = Account.getInstance().getProfile();
        profile.loginAccount = LOGIN;
        // Saves the edited profile back into Account, so screens reading the login see LOGIN.
        Account.getInstance().update(profile);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void secretScreenOpensItsEntries() throws Exception {
        MeSettingActivity settings = SignedInSession.launch(MeSettingActivity.class, new Intent(app, MeSettingActivity.class));
        // This button lives in the app module's resources, hence the fully named R rather than the
        // account module's.
        settings.findViewById(com.pelvara.app.oa.R.id.btn_password).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(SecretActivity.class.getName(), started.getComponent().getClassName());
        SecretActivity secret = SignedInSession.launch(SecretActivity.class, started);
        assertEquals(LOGIN, ((TextView) secret.findViewById(R.id.textview_account)).getText().toString());

        secret.findViewById(R.id.btn_account).performClick();
        Intent next = shadowOf(secret).getNextStartedActivity();
        assertEquals(PwdAuthActivity.class.getName(), next.getComponent().getClassName());
        // The same password-check screen serves both actions. The "from" extra tells it which form
        // to open next.
        assertEquals(SecretActivity.CHANGE_ACCOUNT, next.getStringExtra("from"));
        secret.findViewById(R.id.btn_password_reset).performClick();
        next = shadowOf(secret).getNextStartedActivity();
        assertEquals(PwdAuthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SecretActivity.CHANGE_PSD, next.getStringExtra("from"));
        secret.findViewById(R.id.btn_security_center).performClick();
        assertEquals(SecurityCenterActivity.class.getName(), shadowOf(secret).getNextStartedActivity().getComponent().getClassName());
        secret.findViewById(R.id.btn_signature_manage).performClick();
        assertEquals(SignatureManageActivity.class.getName(), shadowOf(secret).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pwdAuthThenChangePasswordThenLoggedOut() throws Exception {
        // The password change ends with a logout call, so its answer is stored up front.
        server.put("profile/logout", new JsonObject());
        PwdAuthActivity auth = SignedInSession.launch(PwdAuthActivity.class,
                new Intent(app, PwdAuthActivity.class).putExtra("from", SecretActivity.CHANGE_PSD));
        // The label puts three spaces between its text and the login.
        assertEquals("登录账号   " + LOGIN, ((TextView) auth.findViewById(R.id.edittext_confirm_account)).getText().toString());
        // an empty password: the code's toast, nothing sent
        auth.findViewById(R.id.complete_btn).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // Nothing was sent for an empty password.
        assertNull(server.get("user/passwordauth"));

        ((EditText) auth.findViewById(R.id.edittext_confirm_pwd)).setText("Old-pass-1");
        auth.findViewById(R.id.complete_btn).performClick();
        Intent[] next = new Intent[1];
        // Polls until the check's answer makes the screen start the next one, capturing that
        // intent in the array.
        assertTrue(SignedInSession.await(() -> (next[0] = shadowOf(auth).getNextStartedActivity()) != null));
        assertEquals("Old-pass-1", ((JsonObject) server.get("user/passwordauth")).get("password").getAsString());
        assertEquals(ChangePwdActivity.class.getName(), next[0].getComponent().getClassName());
        // The checked old password travels to the change form, which later sends it as
        // `oldPassword`.
        assertEquals("Old-pass-1", next[0].getStringExtra("oldPassword"));

        ChangePwdActivity change = SignedInSession.launch(ChangePwdActivity.class, next[0]);
        EditText newPwd = change.findViewById(R.id.passwordnew);
        EditText confirm = change.findViewById(R.id.checkpasswordnew);
        // too few kinds of characters, then a confirmation that differs: the code's tips, nothing sent
        newPwd.setText("abcdefgh");
        confirm.setText("abcdefgh");
        change.findViewById(R.id.finish_btn).performClick();
        // A password of lowercase letters only is refused with the `hint_type` tip.
        assertEquals(app.getString(R.string.hint_type), ShadowToast.getTextOfLatestToast());
        newPwd.setText("New-pass-2");
        confirm.setText("New-pass-3");
        change.findViewById(R.id.finish_btn).performClick();
        assertEquals(app.getString(R.string.change_error), ShadowToast.getTextOfLatestToast());
        // Neither refused attempt reached the server.
        assertNull(server.get("profile/password"));

        confirm.setText("New-pass-2");
        change.findViewById(R.id.finish_btn).performClick();
        assertTrue(SignedInSession.await(() -> server.get("profile/password") != null));
        JsonObject sent = (JsonObject) server.get("profile/password");
        assertEquals("Old-pass-1", sent.get("oldPassword").getAsString());
        assertEquals("New-pass-2", sent.get("newPassword").getAsString());
        // `fullname` is not typed on this screen. It comes from the signed-in profile.
        assertEquals("Li Lei", sent.get("fullname").getAsString());
        // after the change the session ends: profile/logout, then the login screen
        Intent[] login = new Intent[1];
        // The login screen is started from the application context, so the application's shadow is
        // polled, not the activity's.
        assertTrue(SignedInSession.await(() -> (login[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(app.getString(R.string.update_password_success), ShadowToast.getTextOfLatestToast());
        assertEquals(OALoginActivity.class.getName(), login[0].getComponent().getClassName());
        // After the logout, Account no longer counts as logged in.
        assertFalse(Account.getInstance().isLogin());
    }

    @Test
    public void changeLoginAccountWithSmsCode() throws Exception {
        Profile.ProfileBean profile = Account.getInstance().getProfile();
        // Two profiles, parsed through Gson the way a login answer would be, give the "2" in the
        // notice below.
        profile.allProfiles = new com.google.gson.Gson().fromJson("{\"allProfiles\":[{\"id\":\"p1\"},{\"id\":\"p2\"}]}",
                Profile.ProfileBean.class).allProfiles;
        Account.getInstance().update(profile);
        // the security screen it is reached from (SecretActivity → 账号 → PwdAuthActivity)
        org.robolectric.android.controller.ActivityController<SecretActivity> secret = org.robolectric.Robolectric
                .buildActivity(SecretActivity.class, new Intent(app, SecretActivity.class)).setup();
        // as PwdAuthActivity starts it after the password check
        ChangeLoginAccountActivity change = SignedInSession.launch(ChangeLoginAccountActivity.class,
                new Intent(app, ChangeLoginAccountActivity.class).putExtra("password", "Old-pass-1"));
        // an account in two companies is told, once, that both will log in with the new account
        change.onWindowFocusChanged(true);
        // The notice is a PopupWindow, found through the application's shadow.
        android.widget.PopupWindow note = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(note);
        assertEquals("你加入的2家公司将使用新账号登陆",
                ((TextView) note.getContentView().findViewById(R.id.notify_note)).getText().toString());
        // Its own button dismisses it.
        note.getContentView().findViewById(R.id.complete_btn).performClick();
        assertFalse(note.isShowing());
        EditText mobile = change.findViewById(R.id.edittext_login_account);
        EditText code = change.findViewById(R.id.edittext_validation);
        // a number shorter than 11: the code's toast, no code requested
        mobile.setText("1390000");
        change.findViewById(R.id.countDownBtn).performClick();
        // An input_mobile toast, and no code request for a short number.
        assertEquals(app.getString(R.string.input_mobile), ShadowToast.getTextOfLatestToast());
        assertNull(server.get("user/verifycode"));

        mobile.setText("13900000002");
        change.findViewById(R.id.countDownBtn).performClick();
        TextView notice = change.findViewById(R.id.wrong_notice);
        // `getText` is a CharSequence, hence `contentEquals`. The notice text appears after the
        // code request.
        assertTrue(SignedInSession.await(() -> app.getString(R.string.verifycode_notice).contentEquals(notice.getText())));
        assertEquals("13900000002", ((JsonObject) server.get("user/verifycode")).get("mobile").getAsString());

        change.findViewById(R.id.complete_btn).performClick();
        // A missing code is refused with the validation toast.
        assertEquals(app.getString(R.string.validation), ShadowToast.getTextOfLatestToast());
        code.setText("4321");
        change.findViewById(R.id.complete_btn).performClick();
        assertTrue(SignedInSession.await(() -> server.get("user/updatemobile") != null));
        JsonObject sent = (JsonObject) server.get("user/updatemobile");
        assertEquals("13900000002", sent.get("mobile").getAsString());
        assertEquals("4321", sent.get("code").getAsString());
        // The password from the starting intent is sent with the new mobile and code.
        assertEquals("Old-pass-1", sent.get("password").getAsString());
        assertTrue(SignedInSession.await(() -> app.getString(R.string.update_loginaccount_success).equals(ShadowToast.getTextOfLatestToast())));
        // The result code tells the caller that the account changed.
        assertEquals(ChangeLoginAccountActivity.RESULT_CODE, shadowOf(change).getResultCode());
        assertTrue(change.isFinishing()); // the form closes, and its caller acts on the result
        // Pause and resume make the secret screen read the account again, now the new number.
        secret.pause().resume(); // back on the security screen: the new number
        assertEquals("13900000002", ((TextView) secret.get().findViewById(R.id.textview_account)).getText().toString());
    }

    @Test
    public void securityCentreSmsVerification() throws Exception {
        // `verificationOpen` 1 makes the screen turn the SMS switch on and sets the Account flag.
        server.put("security/secondly/verification", parse("{\"verificationOpen\":1}"));
        server.put("security/secondly/verification/sms", new JsonObject());
        // Opened by its link, so the router's mapping is exercised too.
        Activity screen = SignedInSession.open("gct://account/security");
        assertEquals(SecurityCenterActivity.class, screen.getClass());
        SwitchCompat sms = screen.findViewById(R.id.btn_text_msg_btn);
        assertTrue(SignedInSession.await(sms::isChecked));
        assertTrue(Account.getInstance().isSmsVertifyOpen());

        // The record entry and the log-out entry each start their own screen.
        screen.findViewById(R.id.btn_auth_list).performClick();
        assertEquals(AuthenticationRecordActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.llLogOut).performClick();
        assertEquals(LogOutActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // turning SMS verification off first asks for an SMS code
        sms.performClick();
        Intent verify = shadowOf(screen).getNextStartedActivity();
        // Flipping the switch off does not change it directly. It starts AuthenticationActivity
        // instead.
        assertEquals(AuthenticationActivity.class.getName(), verify.getComponent().getClassName());
        AuthenticationActivity auth = SignedInSession.launch(AuthenticationActivity.class, verify);
        assertEquals(app.getString(R.string.input_verify_code_title), ((TextView) auth.findViewById(R.id.auth_title)).getText().toString());
        GridView keys = auth.findViewById(R.id.keyboard);
        // The keypad is laid out so its key views exist for `press`. The height is a bound, not an
        // exact size.
        keys.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        keys.layout(0, 0, 1080, 1200);
        // Six digits submit the code with no extra confirm tap.
        for (String digit : new String[]{"1", "2", "3", "4", "5", "6"}) press(keys, digit);
        // Waits on the record request, whose result depends on the verify answer, then reads the
        // verify body.
        assertTrue(SignedInSession.await(() -> server.get("security/secondly/verification/record") != null));
        JsonObject sent = (JsonObject) server.get("security/secondly/verification/sms/verify");
        assertEquals("123456", sent.get("code").getAsString());
        // Source 3 marks a check made from this screen. The mobile is the login set in `setUp`.
        assertEquals(3, sent.get("source").getAsInt());
        assertEquals(LOGIN, sent.get("mobile").getAsString());
        // an answer without verificationResult=1 is a failed check: the tip, and a record of result 2
        assertEquals("验证失败", ((TextView) auth.findViewById(R.id.account_error_hint)).getText().toString());
        // Result 2 records the failed check.
        assertEquals(2, ((JsonObject) server.get("security/secondly/verification/record")).get("verificationResult").getAsInt());
    }

    @Test
    public void verificationRecordListsChecks() throws Exception {
        // Two records with sources 1 and 3, so both source labels must appear.
        server.put("security/secondly/verification/history", parse("{\"total\":2,\"data\":["
                + "{\"id\":\"r1\",\"deviceName\":\"Pixel 7\",\"source\":1,\"status\":1},"
                + "{\"id\":\"r2\",\"deviceName\":\"MatePad\",\"source\":3,\"status\":2}]}"));
        AuthenticationRecordActivity records = SignedInSession.launch(AuthenticationRecordActivity.class,
                new Intent(app, AuthenticationRecordActivity.class));
        RecyclerView list = records.findViewById(R.id.auth_record_list);
        // Polls until both records reach the adapter.
        assertTrue(SignedInSession.await(() -> list.getAdapter().getItemCount() >= 2));
        // Unspecified measure specs let the list size itself before the fixed layout.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> shown = SignedInSession.texts(list);
        // Each record's device name and a source label show as text in the list.
        assertTrue(shown.toString(), shown.contains("Pixel 7") && shown.contains("审批"));
        assertTrue(shown.toString(), shown.contains("MatePad") && shown.contains("安全中心"));

        // a refresh whose first page is empty shows the empty view
        server.put("security/secondly/verification/history", parse("{\"total\":0,\"data\":[]}"));
        // Calls the refresh handler directly, as pull-to-refresh would, loading the first page
        // again.
        records.onRefresh();
        assertTrue(SignedInSession.await(() -> records.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE));
        // An empty first page hides the list as well as showing the empty view.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void logOutNeedsAgreementThenEndsTheAccount() throws Exception {
        // The log-out ends with a logout call, so its answer is stored first.
        server.put("profile/logout", new JsonObject());
        LogOutActivity logOut = SignedInSession.launch(LogOutActivity.class, new Intent(app, LogOutActivity.class));
        // Without agreement to the notice, a tap gives only a toast and no confirmation dialog.
        logOut.findViewById(R.id.tvLogOut).performClick();
        assertEquals("请先同意《注销须知》", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Tapping the notice counts as agreement here, so the next tap asks for confirmation.
        logOut.findViewById(R.id.tvLogOutDoc).performClick();
        logOut.findViewById(R.id.tvLogOut).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming sends status "2" for contact 7, then waits for that request.
        assertTrue(SignedInSession.await(() -> server.get("api/contacts/7") != null));
        assertEquals("2", ((JsonObject) server.get("api/contacts/7")).get("status").getAsString());
        Intent[] login = new Intent[1];
        assertTrue(SignedInSession.await(() -> (login[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(OALoginActivity.class.getName(), login[0].getComponent().getClassName());
        // The screen finishes with result code 20 as the login screen starts.
        assertEquals(20, shadowOf(logOut).getResultCode());
        assertFalse(Account.getInstance().isLogin());
    }

    private static JsonObject parse(String json) {
        // Parses JSON text into an object that can be stored as a stub answer.
        return com.google.gson.JsonParser.parseString(json).getAsJsonObject();
    }

    /** Taps the keypad key whose tag is the digit, as a finger on the grid does. */
    private static void press(GridView keys, String digit) {
        // Scans only the keypad's laid-out children, so the key must be on screen.
        for (int i = 0; i < keys.getChildCount(); i++) {
            View key = keys.getChildAt(i);
            Object holder = key.getTag();
            // Each key view carries the KeyboardAdaper view holder as its tag, and that holder's
            // `keyText` carries the digit as its own tag.
            TextView text = ((com.pelvara.lib.account.adapter.KeyboardAdaper.ViewHolder) holder).keyText;
            if (digit.equals(text.getTag())) {
                // The adapter position is the child index plus the first visible position, as a
                // real tap on the grid would report.
                keys.performItemClick(key, keys.getFirstVisiblePosition() + i, i);
                return;
            }
        }
        // Fails the test when no laid-out key has that digit.
        throw new AssertionError("no key " + digit);
    }
}
