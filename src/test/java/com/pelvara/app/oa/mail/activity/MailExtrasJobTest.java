/*
 * Covers three smaller mail screens under Robolectric, each started from a plain host activity
 * whose recorded intent the test launches. The apply screen checks the domain as it is typed,
 * enables its button only for a valid value, and sends the trimmed domain with the feature name.
 * The help screen loads either a URL or an HTML string into its web view. The original-mail editor
 * hands its HTML back through App.takeObject with RESULT_OK on confirm, and ends cancelled when
 * left by the back arrow.
 */
package com.pelvara.app.oa.mail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.mail.net.MailNet;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Mail: applying for the mailbox feature, the help pages and editing the original of a reply. */
@RunWith(RobolectricTestRunner.class)
public class MailExtrasJobTest {
    private SignedInSession session;
    /** the screen the app starts it from */
    private android.app.Activity host;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        host = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        Account.getInstance().getAppSetting().mailBaseUrl = session.server.url();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void applyChecksTheDomainAndSendsIt() throws Exception {
        MailApplyActivity.actionStart(host, "mail");
        MailApplyActivity activity = (MailApplyActivity) SignedInSession.launch(shadowOf(host).getNextStartedActivity());
        EditText domain = activity.findViewById(R.id.et_domain);
        Button ok = activity.findViewById(R.id.btn_ok);
        TextView error = activity.findViewById(R.id.tv_error_message);
        // Checking runs on each text change, so the error text and the disabled button appear
        // without any tap.
        domain.setText("bad domain");
        assertEquals(activity.getString(R.string.mail_error_invalid_domain), error.getText().toString());
        assertFalse(ok.isEnabled());
        // null means nothing was posted to the apply path while the domain was invalid.
        assertNull(session.server.get("/feature/openapply/v1"));

        // Surrounding spaces pass the check and are trimmed from the value sent below.
        domain.setText(" mail.pelvara.com ");
        assertEquals("", error.getText().toString());
        assertTrue(ok.isEnabled());
        ok.performClick();
        // The screen closes once the answer arrives, so finishing marks the request as done.
        assertTrue(SignedInSession.await(activity::isFinishing));
        JsonObject sent = session.server.get("/feature/openapply/v1").getAsJsonObject();
        assertEquals("mail", sent.get("feature").getAsString());
        assertEquals("mail.pelvara.com", sent.get("domain").getAsString());
        // the stand-in answers with the request itself, not "true": the code takes that as refused
        assertEquals(activity.getString(R.string.application_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpOpensThePageOrTheGivenText() throws Exception {
        // as the add-account screen's "help" link opens it
        String url = MailNet.getBaseUrl() + "/h5/help/index.html";
        // The title given here becomes the nav title, and the URL is loaded unchanged into the web
        // view.
        HelpPageActivity.actionOpenUrl(host, "帮助", url);
        HelpPageActivity page = (HelpPageActivity) SignedInSession.launch(shadowOf(host).getNextStartedActivity());
        assertEquals("帮助", ((TextView) page.findViewById(R.id.nav_title_textview)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.help_content)).getLastLoadedUrl());

        // actionOpenData takes HTML text instead of a URL and loads it with a base URL, which the
        // shadow records separately from plain URL loads.
        HelpPageActivity.actionOpenData(host, "隐私", "<p>Privacy</p>");
        HelpPageActivity data = (HelpPageActivity) SignedInSession.launch(shadowOf(host).getNextStartedActivity());
        assertEquals("<p>Privacy</p>", shadowOf((WebView) data.findViewById(R.id.help_content)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void originalIsHandedBackOnlyWhenConfirmed() throws Exception {
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        // as the mail editor's "edit original" opens it, with the quoted mail's HTML
        EditOriginalActivity.startAction(editor, "原文", "<p>Budget</p>");
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        EditOriginalActivity original = SignedInSession.launch(EditOriginalActivity.class, intent);
        assertEquals("原文", ((TextView) original.findViewById(R.id.nav_title_textview)).getText().toString());
        original.findViewById(R.id.nav_button_right).performClick();
        // Idles the main looper so any work the confirm click queued has run before the result is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(original.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(original).getResultCode());
        // The HTML comes back through App.takeObject, keyed by the class, rather than in the
        // result intent.
        assertEquals("<p>Budget</p>", App.takeObject(EditOriginalActivity.class));

        // leaving by the back arrow hands nothing back
        EditOriginalActivity.startAction(editor, "原文", "<p>Costs</p>");
        EditOriginalActivity left = SignedInSession.launch(EditOriginalActivity.class, shadowOf(editor).getNextStartedActivityForResult().intent);
        // The left nav area is the back arrow.
        left.findViewById(R.id.nav_left_parent).performClick();
        assertTrue(left.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());
    }
}
