/*
 * Drives three mailbox screens under Robolectric against the session's local server, which each
 * test starts and stops: the password update screen, the advanced server settings it opens, and
 * the entry screen built from parallel label and class-name lists. setUp points the mail base URL
 * at that server, stores the session id, user and identity that the screens put into their
 * requests, and answers updateCollect with success so both save paths can complete. Each test acts
 * through widgets or launched intents, then checks the JSON body the server recorded and the toast
 * or finishing state that follows.
 */
package com.pelvara.app.oa.mail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SecurePref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A mailbox's own screens: updating its password (reached from the settings' account menu), its advanced server
 * settings (the password screen's menu) and the entry screen listing mail screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MailAccountScreensJobTest {
    /**
     * Created fresh per test; tearDown stops its server, so no recorded request carries over from
     * one test to the next.
     */
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // Sends mail requests to the session's server, so the assertions below can read what each
        // screen sent.
        Account.getInstance().getAppSetting().mailBaseUrl = session.server.url();
        // as the mail login ("wbgLogin") leaves them
        SecurePref.getInstance().setCommonString("com.weibangong.mail.mail_sid", "s-1");
        // The sid and identity stored here come back in the updateCollect body checked in the
        // first test.
        SecurePref.getInstance().setCommonString("com.weibangong.mail.mail_user", "lilei@pelvara.com");
        SecurePref.getInstance().setCommonString("com.weibangong.mail.user_identity", "id-7");
        // Both the password screen and the advanced settings save through this path, and the tests
        // wait for each screen to finish after this success answer.
        session.put("/action/setting/updateCollect.do", "{\"results\":\"SUCCESS\"}");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** As the settings' account menu "edit" opens it (MailUpdatePassActivtiy.actionStart). */
    private static MailUpdatePassActivtiy openPassword() {
        // Only the address extra is passed; the first test finds it in a disabled field, so the
        // user cannot change which mailbox is updated.
        return SignedInSession.launch(MailUpdatePassActivtiy.class, new Intent(RuntimeEnvironment.getApplication(),
                MailUpdatePassActivtiy.class).putExtra("mail_address", "lilei@mail.example"));
    }

    @Test
    public void updatePasswordAsksForOneThenSendsIt() throws Exception {
        MailUpdatePassActivtiy activity = openPassword();
        assertEquals("lilei@mail.example", activity.mailAddr.getText().toString());
        assertFalse(activity.mailAddr.isEnabled());
        // With the password field still empty, the save is refused with a toast and no collectVO
        // is sent.
        activity.save.performClick();
        assertEquals(activity.getString(R.string.mail_input_passward), ShadowToast.getTextOfLatestToast());
        assertFalse(session.server.get("/action/setting/updateCollect.do").getAsJsonObject().has("collectVO"));

        // The spaces are deliberate: the password sent below is the trimmed value.
        activity.mail_pass.setText(" new-secret ");
        Thread.sleep(700); // the button ignores a second tap within 600 ms
        activity.save.performClick();
        // Finishing marks the end of the save round trip, so the recorded body is read only after
        // it.
        assertTrue(SignedInSession.await(activity::isFinishing));
        JsonObject sent = session.server.get("/action/setting/updateCollect.do").getAsJsonObject();
        // sid and userIdentity come from the values setUp stored, not from the intent.
        assertEquals("s-1", sent.get("sid").getAsString());
        assertEquals("id-7", sent.get("userIdentity").getAsString());
        assertEquals("lilei@mail.example", sent.getAsJsonObject("collectVO").get("username").getAsString());
        assertEquals("new-secret", sent.getAsJsonObject("collectVO").get("password").getAsString());
        assertEquals(activity.getString(R.string.email_option_succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void advancedSettingsLoadTheServersAndSaveThem() throws Exception {
        // The answer has POP SSL on and SMTP SSL off with port 25, so the later SMTP toggle can be
        // seen changing the port.
        session.put("/action/setting/getCollect.do", "{\"results\":{\"collect\":{\"popUser\":\"lilei\",\"popPass\":\"p1\","
                + "\"popAddr\":\"pop.mail.example\",\"popPort\":\"995\",\"popSSL\":\"1\",\"smtpUser\":\"lilei\","
                + "\"smtpPass\":\"p1\",\"smtpAddr\":\"smtp.mail.example\",\"smtpPort\":\"25\",\"smtpSSL\":\"0\"}}}");
        MailUpdatePassActivtiy password = openPassword();
        // The right nav button starts the advanced settings; Robolectric does not start activities
        // by itself, so the test takes the started intent and launches it.
        password.findViewById(R.id.nav_imagebutton_right).performClick();
        Intent advancedIntent = shadowOf(password).getNextStartedActivity();
        assertEquals(AdvancedMailSetting.class.getName(), advancedIntent.getComponent().getClassName());
        AdvancedMailSetting advanced = (AdvancedMailSetting) SignedInSession.launch(advancedIntent);

        EditText popAddr = advanced.findViewById(R.id.mail_pop_address);
        // Loading is asynchronous, so the test waits for the POP address to fill before it reads
        // the other fields and the recorded request's user, which is the address from the password
        // screen's intent.
        assertTrue(SignedInSession.await(() -> "pop.mail.example".equals(popAddr.getText().toString())));
        assertEquals("lilei@mail.example", session.server.get("/action/setting/getCollect.do").getAsJsonObject().get("user").getAsString());
        assertEquals("995", ((EditText) advanced.findViewById(R.id.mail_pop_port)).getText().toString());
        assertEquals("25", ((EditText) advanced.findViewById(R.id.mail_smtp_port)).getText().toString());
        // popSSL "1" in the answer shows as a checked switch.
        assertTrue(((SwitchCompat) advanced.findViewById(R.id.mail_enable_pop_ssl)).isChecked());
        assertEquals("smtp.mail.example", ((EditText) advanced.findViewById(R.id.mail_smtp_address)).getText().toString());
        // The address stays read-only on this screen as well.
        assertFalse(advanced.findViewById(R.id.mail_address).isEnabled());

        // SSL on for sending: the port turns to the SSL default
        ((SwitchCompat) advanced.findViewById(R.id.mail_enable_smpt_ssl)).setChecked(true);
        // 25 is the plain-mail default, so turning SSL on replaces it with 465; the add-mailbox
        // test shows that a port off the defaults is kept.
        assertEquals("465", ((EditText) advanced.findViewById(R.id.mail_smtp_port)).getText().toString());
        // Saving posts the form as collectVO, with each switch state sent as the string "1" or
        // "0".
        advanced.findViewById(R.id.nav_button_right).performClick();
        assertTrue(SignedInSession.await(advanced::isFinishing));
        // Read after finishing, so this body is the save's and not an earlier request.
        JsonObject vo = session.server.get("/action/setting/updateCollect.do").getAsJsonObject().getAsJsonObject("collectVO");
        assertEquals("lilei@mail.example", vo.get("username").getAsString());
        assertEquals("pop.mail.example", vo.get("popAddr").getAsString());
        assertEquals("1", vo.get("popSSL").getAsString());
        assertEquals("smtp.mail.example", vo.get("smtpAddr").getAsString());
        assertEquals("1", vo.get("smtpSSL").getAsString());
        assertEquals("465", vo.get("smtpPort").getAsString());
        // the saved settings close the password screen too
        assertTrue(password.isFinishing());
    }

    @Test
    public void addingAMailboxAsksForAConfigWithThePasswordInTheBody() throws Exception {
        String conf = "/action/login/getCollectConfLogin.do";
        // Ports 1995 and 2525 are off the usual defaults, so the checks at the end can tell kept
        // values from replaced ones.
        session.put(conf, "{\"collectConf\":{\"popAddr\":\"pop.mail.example\",\"popPort\":\"1995\",\"popSSL\":\"1\","
                + "\"smtpAddr\":\"smtp.mail.example\",\"smtpPort\":\"2525\",\"smtpSSL\":\"0\"}}");
        AddAccountActivity add = SignedInSession.launch(AddAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddAccountActivity.class));
        add.accoutView.setText("lilei@mail.example");
        add.passView.setText("secret");
        // The typed address and password go on to the advanced settings, whose config request
        // carries the password.
        add.findViewById(R.id.nav_imagebutton_right).performClick();
        AdvancedMailSetting advanced = (AdvancedMailSetting) SignedInSession.launch(shadowOf(add).getNextStartedActivity());
        EditText popAddr = advanced.findViewById(R.id.mail_pop_address);
        assertTrue(SignedInSession.await(() -> "pop.mail.example".equals(popAddr.getText().toString())));
        // the password goes in the body, not in the address
        assertEquals("secret", session.server.get(conf).getAsJsonObject().get("collectPass").getAsString());
        // The first recorded entry for the path serves as the failure message and also as the text
        // that must not contain the password.
        assertFalse(session.server.requests(conf).get(0), session.server.requests(conf).get(0).contains("secret"));
        // ports that are not the SSL defaults stay as the server gave them
        assertTrue(((SwitchCompat) advanced.findViewById(R.id.mail_enable_pop_ssl)).isChecked());
        assertEquals("1995", ((EditText) advanced.findViewById(R.id.mail_pop_port)).getText().toString());
        assertEquals("2525", ((EditText) advanced.findViewById(R.id.mail_smtp_port)).getText().toString());
    }

    @Test
    public void entryShowsAButtonPerScreenAndStopsAtAnUnknownOne() throws Exception {
        // A bare set-up activity is the starting context; the entry screen's intent is read back
        // from its shadow.
        android.app.Activity host = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Labels and class names are parallel lists; the third class name does not exist, and the
        // assertion below shows the list stops there while the two buttons before it remain.
        EntryActivty.startActivity(host,
                new ArrayList<>(Arrays.asList("设置", "帮助", "旧页面")),
                new ArrayList<>(Arrays.asList(MailSettingActivity.class.getName(), HelpPageActivity.class.getName(),
                        "com.pelvara.app.oa.mail.activity.RemovedActivity")));
        EntryActivty entry = (EntryActivty) SignedInSession.launch(shadowOf(host).getNextStartedActivity());
        LinearLayout root = entry.findViewById(R.id.entry_root);
        // the unknown class ends the list; the buttons before it stay
        assertEquals(Arrays.asList("设置", "帮助"), SignedInSession.texts(root));
        // Buttons follow list order, so child 1 opens the second class and child 0 the first.
        root.getChildAt(1).performClick();
        assertEquals(HelpPageActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        root.getChildAt(0).performClick();
        assertEquals(MailSettingActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }
}
