/*
 * Drives the forgotten-password screens one at a time against the RestServer of a SignedInSession,
 * checking at each step the toast or note shown, the body sent and the screen started next.
 * Robolectric only records the intent a screen starts, so each next screen is launched by hand
 * from that intent. Input checks are asserted right after the click, while answers from the server
 * are waited for with SignedInSession.await. The first test walks from the login screen's link to
 * the final screen and back; the second opens the picture check on its own.
 */
package com.pelvara.lib.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
 * Forgotten password, from the login screen's "reset password" link: the SMS step (verifycode/code/{mobile},
 * verifycode/verify), the new password (verifycode/password), the final state back to the login screen, and the
 * picture check (verifycode/imgcode/{mobile}, verifycode/verifyimgcode).
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordJobTest {
    /**
     * The server answers are put under paths that end in this number, so it must be the same
     * number the screens send.
     */
    private static final String MOBILE = "13800000001";
    private SignedInSession session;
    private RestServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        server = session.server;
        // Done after the session is built, so the screens run with the process-wide account signed
        // out.
        Account.getInstance().logout();   // someone who can't log in: signed out
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void resetStepsEndOnTheLoginScreen() throws Exception {
        OALoginActivity login = SignedInSession.launch(OALoginActivity.class, OALoginActivity.getIntent(app));
        login.findViewById(R.id.resetPass).performClick();
        // getNextStartedActivity hands each started intent out once, so it is read into a local
        // before being checked and launched.
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), started.getComponent().getClassName());
        ResetPasswordActivity reset = SignedInSession.launch(ResetPasswordActivity.class, started);
        EditText mobile = reset.findViewById(R.id.mobile_num_ed);
        EditText code = reset.findViewById(R.id.validation_ed);
        TextView notify = reset.findViewById(R.id.msg_notify);

        // a short number: the code's toast and red note, no SMS requested
        mobile.setText("1380000");
        // Seven digits are refused before any request: the toast and the red note are asserted
        // straight after the click, with no wait, so this check runs on the main thread during the
        // click.
        reset.findViewById(R.id.countDownBtn).performClick();
        assertEquals(app.getString(R.string.input_mobile), ShadowToast.getTextOfLatestToast());
        assertEquals("请输入正确的手机号！", notify.getText().toString());

        // An empty JSON object is all the SMS request needs here; the note names the number only
        // after the answer arrives, hence the wait below.
        server.put("verifycode/code/" + MOBILE, new JsonObject());
        mobile.setText(MOBILE);
        reset.findViewById(R.id.countDownBtn).performClick();
        assertTrue(SignedInSession.await(() -> notify.getText().toString().contains(MOBILE)));
        assertEquals("我们已给你的手机号码" + MOBILE + "发送了一条验证短信，请注意查收", notify.getText().toString());

        // The test relies on this click starting nothing, since the intent read after the next
        // click must be step two's.
        reset.findViewById(R.id.nextBtn).performClick();
        assertEquals(app.getString(R.string.input_validation), ShadowToast.getTextOfLatestToast());
        code.setText("5678");
        reset.findViewById(R.id.nextBtn).performClick();
        // A one-element array because a lambda can only capture effectively final locals; the
        // condition stores the intent it polled so it is not lost once handed out.
        Intent[] next = new Intent[1];
        assertTrue(SignedInSession.await(() -> (next[0] = shadowOf(reset).getNextStartedActivity()) != null));
        JsonObject verify = (JsonObject) server.get("verifycode/verify");
        assertEquals(MOBILE, verify.get("mobile").getAsString());
        assertEquals("5678", verify.get("code").getAsString());
        assertEquals(ResetPasswordStepTwoActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(reset.isFinishing());

        ResetPasswordStepTwoActivity two = SignedInSession.launch(ResetPasswordStepTwoActivity.class, next[0]);
        EditText pwd = two.findViewById(R.id.password_ed);
        EditText again = two.findViewById(R.id.verify_ed);
        two.findViewById(R.id.nextBtn).performClick();
        assertEquals(app.getString(R.string.hint_password), ShadowToast.getTextOfLatestToast());
        pwd.setText("Reset-pass-1");
        again.setText("Reset-pass-2");
        // A mismatch is caught on the screen: nothing is posted, so the server keeps no body at
        // verifycode/password.
        two.findViewById(R.id.nextBtn).performClick();
        assertEquals(app.getString(R.string.error_password), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, two.findViewById(R.id.pwd_check).getVisibility());
        assertNull(server.get("verifycode/password"));

        again.setText("Reset-pass-1");
        two.findViewById(R.id.nextBtn).performClick();
        assertTrue(SignedInSession.await(() -> (next[0] = shadowOf(two).getNextStartedActivity()) != null));
        assertEquals("Reset-pass-1", ((JsonObject) server.get("verifycode/password")).get("newPassword").getAsString());
        assertEquals(ResetPasswordFinalStausActivity.class.getName(), next[0].getComponent().getClassName());
        // The default 0 makes a missing status extra fail the check rather than pass.
        assertEquals(1, next[0].getIntExtra("status", 0));

        ResetPasswordFinalStausActivity done = SignedInSession.launch(ResetPasswordFinalStausActivity.class, next[0]);
        done.findViewById(R.id.LoginBtn).performClick();
        Intent back = shadowOf(done).getNextStartedActivity();
        assertNotNull(back);
        assertEquals(OALoginActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(done.isFinishing());
    }

    /**
     * Opens the picture screen straight from its getIntent, skipping the SMS step that would lead
     * to it.
     */
    @Test
    public void pictureCheckShowsThePictureAndSendsBackToTheSmsStep() throws Exception {
        // as ResetPasswordActivity starts it when the server asks for a picture code (10080)
        ResetPasswordPicAuthActivity pic = SignedInSession.launch(ResetPasswordPicAuthActivity.class,
                ResetPasswordPicAuthActivity.getIntent(app, MOBILE));
        ImageView image = pic.findViewById(R.id.pic_imgview);
        // no picture kept for this number: the code's toast, nothing shown
        assertTrue(SignedInSession.await(() -> "图片获取失败，请重试！".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(image.getDrawable());

        // The data URI holds a PNG that the test expects to decode to a bitmap 2 pixels wide.
        server.put("verifycode/imgcode/" + MOBILE, JsonParser.parseString("{\"base\":\"data:image/png;base64,"
                + "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==\"}"));
        pic.findViewById(R.id.change_pic).performClick();
        assertTrue(SignedInSession.await(() -> image.getDrawable() instanceof BitmapDrawable));
        assertEquals(2, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(View.INVISIBLE, pic.findViewById(R.id.error_textview).getVisibility());

        ((EditText) pic.findViewById(R.id.pic_edittext)).setText("k7Qz");
        // No answer is kept for verifyimgcode; the test checks only that the request reached the
        // server and that the screen returns to the SMS step with its toast and finishes.
        pic.findViewById(R.id.nextBtn).performClick();
        Intent[] next = new Intent[1];
        assertTrue(SignedInSession.await(() -> (next[0] = shadowOf(pic).getNextStartedActivity()) != null));
        assertNotNull(server.get("verifycode/verifyimgcode"));
        assertEquals(ResetPasswordActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("请重新获取短信验证", ShadowToast.getTextOfLatestToast());
        assertTrue(pic.isFinishing());
    }
}
