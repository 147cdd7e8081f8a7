/*
 * Checks how the account screens react when the local REST server refuses a request.
 * server.refuse(path, code, message) makes a path answer with that error, and each test asserts
 * the toast or text shown, the body the server recorded, and that nothing else was started. On the
 * login screen, code 1001 reveals the picture-code field and 1002 the SMS-code field. Empty
 * required fields are caught locally before any request goes out, which the unchanged recorded
 * body confirms.
 */
package com.pelvara.lib.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.stubs.RestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The server refusing account requests: a wrong password at log in (codes 1001/1002 bring in the picture check and
 * the SMS code), a refused old password at the password check and at change password, and a refused SMS request
 * while resetting the password.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRefusedJobTest {
    /**
     * Used both as the login name and inside the data-centre and verify-code paths.
     */
    private static final String USER = "13800000001";
    private SignedInSession session;
    private RestServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Each test gets a new signed-in session. Tests that need to be signed out call logout
     * themselves.
     */
    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        server = session.server;
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Polls because refusals arrive asynchronously. On timeout, the failure message shows the
     * toast that was last seen.
     */
    private static void toast(String text) throws InterruptedException {
        assertTrue("last toast: " + ShadowToast.getTextOfLatestToast(),
                SignedInSession.await(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void wrongPasswordBringsInThePictureCheckThenTheSmsCode() throws Exception {
        Account.getInstance().logout();   // signed out: the login screen stays, the data centre is looked up first
        // The data-centre answer points the host back at the local server, with its trailing slash
        // removed.
        session.put("security/idc/" + USER, "{\"host\":\"" + server.url().replaceAll("/$", "") + "\"}");
        // A count of 0 and not locked, so the picture check is not required before the first login
        // attempt.
        session.put("verifycode/login/count/" + USER, "{\"count\":0,\"locked\":false}");
        session.put("verifycode/login/imgcode", "{\"uuid\":\"img-1\",\"base\":\"data:image/png;base64,"
                + "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==\"}");
        // The first login attempt is refused with 1001, which should bring in the picture code.
        server.refuse("auth/login", "1001", "密码错误，请输入图形验证码");
        OALoginActivity login = SignedInSession.launch(OALoginActivity.class, OALoginActivity.getIntent(app));
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        EditText password = login.findViewById(R.id.password);
        EditText imgCode = login.findViewById(R.id.et_img_code);
        EditText smsCode = login.findViewById(R.id.et_code);
        ((EditText) login.findViewById(R.id.username)).setText(USER);
        // The picture-code field stays hidden until the first refusal.
        assertEquals(View.GONE, imgCode.getVisibility());
        password.setText("wrong-1");
        login.findViewById(R.id.login_button).performClick();
        toast("密码错误，请输入图形验证码");
        // The recorded body is that of the refused attempt, carrying the first password.
        assertEquals("wrong-1", ((JsonObject) server.get("auth/login")).get("password").getAsString());
        assertEquals(View.VISIBLE, imgCode.getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_get_img_code).getVisibility());
        assertEquals(View.GONE, smsCode.getVisibility());

        // the picture code left empty: the code's tip, nothing sent
        password.setText("wrong-2");
        login.findViewById(R.id.login_button).performClick();
        assertEquals("图形验证码不能为空", ShadowToast.getTextOfLatestToast());
        // The body still holds the first password, which shows that the second click sent nothing.
        assertEquals("wrong-1", ((JsonObject) server.get("auth/login")).get("password").getAsString());

        // with the picture code, 1002: the SMS code is asked for as well
        server.refuse("auth/login", "1002", "请输入短信验证码");
        imgCode.setText("k7Qz");
        login.findViewById(R.id.login_button).performClick();
        toast("请输入短信验证码");
        JsonObject sent = (JsonObject) server.get("auth/login");
        assertEquals("wrong-2", sent.get("password").getAsString());
        // The picture code is sent with the password as imgCode.
        assertEquals("k7Qz", sent.get("imgCode").getAsString());
        assertEquals(View.VISIBLE, smsCode.getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_get_code).getVisibility());
        login.findViewById(R.id.login_button).performClick();
        // With the SMS field shown but empty, the screen refuses locally. The login stays open and
        // no screen is started.
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void refusedOldPasswordAtCheckAndAtChange() throws Exception {
        // The password check answers with code 1 and a message.
        server.refuse("user/passwordauth", "1", "密码错误");
        PwdAuthActivity auth = SignedInSession.launch(PwdAuthActivity.class,
                new Intent(app, PwdAuthActivity.class).putExtra("from", SecretActivity.CHANGE_PSD));
        ((EditText) auth.findViewById(R.id.edittext_confirm_pwd)).setText("Bad-pass-1");
        auth.findViewById(R.id.complete_btn).performClick();
        toast("密码错误");
        assertEquals("Bad-pass-1", ((JsonObject) server.get("user/passwordauth")).get("password").getAsString());
        // A refused check starts no next screen.
        assertNull(shadowOf(auth).getNextStartedActivity());

        // the old password refused when the change is sent: the server's message, still signed in, screen open
        server.refuse("profile/password", "10010", "原密码不正确");
        // The old password comes in as an extra, and it is what the change request sends as
        // oldPassword.
        ChangePwdActivity change = SignedInSession.launch(ChangePwdActivity.class,
                new Intent(app, ChangePwdActivity.class).putExtra("oldPassword", "Old-pass-1"));
        ((EditText) change.findViewById(R.id.passwordnew)).setText("New-pass-2");
        ((EditText) change.findViewById(R.id.checkpasswordnew)).setText("New-pass-2");
        change.findViewById(R.id.finish_btn).performClick();
        toast("原密码不正确");
        assertEquals("Old-pass-1", ((JsonObject) server.get("profile/password")).get("oldPassword").getAsString());
        assertFalse(change.isFinishing());
        // The refusal neither signs out nor starts anything at the application level.
        assertTrue(Account.getInstance().isLogin());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void refusedSmsRequestWhileResettingThePassword() throws Exception {
        // Password reset is tested while signed out.
        Account.getInstance().logout();
        ResetPasswordActivity reset = SignedInSession.launch(ResetPasswordActivity.class,
                new Intent(app, ResetPasswordActivity.class));
        TextView notify = reset.findViewById(R.id.msg_notify);
        ((EditText) reset.findViewById(R.id.mobile_num_ed)).setText(USER);
        // an ordinary refusal: its message in red under the fields
        server.refuse("verifycode/code/" + USER, "500", "服务繁忙，请稍后再试");
        reset.findViewById(R.id.countDownBtn).performClick();
        assertTrue(SignedInSession.await(() -> "服务繁忙，请稍后再试".equals(notify.getText().toString())));
        // The ordinary refusal's text is shown in red in the notify view.
        assertEquals(android.graphics.Color.RED, notify.getCurrentTextColor());

        // too many requests today (10083): the final state screen with the server's message
        server.refuse("verifycode/code/" + USER, "10083", "今日发送次数已达上限");
        reset.findViewById(R.id.countDownBtn).performClick();
        // A one-element array lets the polling lambda store the started intent, since locals
        // captured by a lambda must be effectively final.
        Intent[] next = new Intent[1];
        assertTrue(SignedInSession.await(() -> (next[0] = shadowOf(reset).getNextStartedActivity()) != null));
        assertEquals(ResetPasswordFinalStausActivity.class.getName(), next[0].getComponent().getClassName());
        // The final-state screen receives status -1 and the server's message as info.
        assertEquals(-1, next[0].getIntExtra("status", 0));
        assertEquals("今日发送次数已达上限", next[0].getStringExtra("info"));
    }
}
