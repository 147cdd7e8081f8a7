/*
 * Drives the mail view screen under Robolectric against a stub server held by SignedInSession.
 * Each test stores canned JSON answers with session.put, opens ViewEmailActivity with a row
 * abstract, waits for the screen to fill, and then checks both the views and the request bodies
 * the server recorded. setUp has to point the account's mail base URL at the stub server before
 * any activity starts, and tearDown stops the server after each test. The tests cover the full
 * display with read-marking, moving the mail with the trash button, and the "view all" receiver
 * list when the name and address arrays differ in length.
 */
package com.pelvara.app.oa.mail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.mail.model.EmailAbstract;
import com.pelvara.lib.account.model.Account;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Viewing a mail: the screen asks the mail host for the mail by id (action/mail/mailInfo.do) and shows its subject,
 * sender, receivers, body and attachments, then marks it read; "view all" on a long receiver list opens the contact
 * display.
 */
@RunWith(RobolectricTestRunner.class)
public class MailViewJobTest {
    /**
     * A new session is made for each test; it owns the stub server whose recorded requests the
     * assertions read back.
     */
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // the mail host the settings of the login answer name
        Account.getInstance().getAppSetting().mailBaseUrl = session.server.url();
        // This is stored up front so the mark-read request, which the screen sends after loading,
        // gets a SUCCESS answer in every test and not just the one that checks it.
        session.put("/action/index/setReadedMulF.do", "{\"results\":\"SUCCESS\"}");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** As the inbox's tap opens a row (ViewEmailActivity.actionStart with the row's abstract). */
    private static ViewEmailActivity open() throws Exception {
        // The row's eid e1 is what the screen sends back as emailIdentity in the mailInfo request,
        // and att_number 2 matches the two attachments that putMail serves.
        EmailAbstract row = EmailAbstract.fromJson(new JSONObject("{\"eid\":\"e1\",\"from\":\"ann@pelvara.com\","
                + "\"fromName\":\"Ann\",\"subject\":\"Budget 2027\",\"dirid\":1,\"status\":0,\"att_number\":2}"));
        // The abstract travels as the EMAIL_ABSTRACT extra, and the session's launch helper starts
        // the activity from that intent.
        return SignedInSession.launch(ViewEmailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ViewEmailActivity.class).putExtra(ViewEmailActivity.EMAIL_ABSTRACT, row));
    }

    private static String quoted(String[] values) {
        // Builds a JSON string array with no escaping; for example {"a","b"} gives ["a","b"], so
        // the values must not contain quotes or backslashes.
        return "[\"" + String.join("\",\"", values) + "\"]";
    }

    /**
     * Serves mail e1 with a fixed subject, body and two attachments. toNames and toAddrs are
     * spliced in raw as JSON arrays, so callers pass text that is already quoted and may give
     * arrays of different lengths.
     */
    private void putMail(String toNames, String toAddrs) {
        session.put("/action/mail/mailInfo.do", "{\"results\":{\"emailIdentity\":\"e1\",\"folderId\":1,"
                + "\"subject\":\"Budget 2027\",\"mailContent\":\"<p>See the two sheets attached.</p>\","
                + "\"fromName\":\"Ann\",\"from\":\"ann@pelvara.com\",\"toName\":" + toNames + ",\"to\":" + toAddrs + ","
                + "\"sendDateLong\":1700000000000,\"attachCount\":2,\"attachFileIds\":[\"a1\",\"a2\"],"
                + "\"attachNames\":[\"budget.xlsx\",\"notes.pdf\"],\"urls\":[\"attach/a1\",\"attach/a2\"],"
                + "\"attachByteSizes\":[2048,1024]}}");
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void mailShowsSubjectSenderBodyReceiversAndAttachments() throws Exception {
        putMail("[\"Li Lei\",\"Bob\"]", "[\"lilei@pelvara.com\",\"bob@pelvara.com\"]");
        ViewEmailActivity activity = open();
        TextView sender = activity.findViewById(R.id.tv_mail_sender);
        // The sender line fills only once the mailInfo answer has been bound, so waiting on it
        // shows that the request went out before the recorded body is read.
        assertTrue(SignedInSession.await(() -> sender.getText().toString().contains("ann@pelvara.com")));
        JsonObject asked = session.server.get("/action/mail/mailInfo.do").getAsJsonObject();
        assertEquals("e1", asked.get("emailIdentity").getAsString());

        assertEquals("Budget 2027", ((TextView) activity.findViewById(R.id.tv_mail_subject)).getText().toString());
        // The sender is shown as name<address> with no space between the parts, and the receiver
        // rows below use the same form.
        assertEquals("Ann<ann@pelvara.com>", sender.getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_mail_attach_count_2)).getText().toString());
        // The body is loaded into a WebView with loadDataWithBaseURL, so its HTML is read from the
        // WebView's shadow rather than from a text view.
        String body = shadowOf((android.webkit.WebView) activity.findViewById(R.id.re_mail_content)).getLastLoadDataWithBaseURL().data;
        assertTrue(body, body.contains("<p>See the two sheets attached.</p>"));
        List<String> attachments = SignedInSession.texts(activity.findViewById(R.id.mail_attachments));
        assertTrue(attachments.toString(), attachments.contains("budget.xlsx") && attachments.contains("notes.pdf"));

        // 详情, tapped: the full header lists both receivers; only two: no "view all"; the body is still there to read
        SignedInSession.tap(activity.findViewById(R.id.tv_mail_unfold_header));
        // (Robolectric's WebView takes no frame, so its measured room stands for the drawn one)
        View page = activity.findViewById(R.id.re_mail_content);
        // Advances the main looper by 100 ms so that work posted by the unfold tap runs before
        // visibility and size are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue(page.isShown() && page.getMeasuredHeight() > 0);
        List<String> to = SignedInSession.texts(activity.findViewById(R.id.ll_mail_to));
        assertTrue(to.toString(), to.contains("Li Lei<lilei@pelvara.com>") && to.contains("Bob<bob@pelvara.com>"));
        // With only two receivers the view-all link stays hidden; the last test shows it appearing
        // with eleven.
        assertEquals(View.GONE, activity.findViewById(R.id.view_all_to).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_mail_cc).getVisibility());

        // the unread mail is marked read
        assertTrue(SignedInSession.await(() -> session.server.get("/action/index/setReadedMulF.do") instanceof JsonObject));
        assertEquals("e1", session.server.get("/action/index/setReadedMulF.do").getAsJsonObject()
                .getAsJsonArray("emailIdentitys").get(0).getAsString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void deleteMovesTheMailToTheTrash() throws Exception {
        putMail("[\"Li Lei\"]", "[\"lilei@pelvara.com\"]");
        // The move answer is stored before the screen opens so the trash tap's request gets a
        // SUCCESS answer.
        session.put("/action/index/moveMail.do", "{\"results\":\"SUCCESS\"}");
        ViewEmailActivity activity = open();
        TextView sender = activity.findViewById(R.id.tv_mail_sender);
        assertTrue(SignedInSession.await(() -> sender.getText().toString().contains("ann@pelvara.com")));
        // The tap comes only after the sender is shown, so the mail has loaded and its id is known
        // to the screen.
        SignedInSession.tap(activity.findViewById(R.id.mail_trash));
        // The screen finishing is the sign that the move answer has been handled.
        assertTrue(SignedInSession.await(activity::isFinishing));
        JsonObject sent = session.server.get("/action/index/moveMail.do").getAsJsonObject();
        assertEquals("e1", sent.getAsJsonArray("emailIdentitys").get(0).getAsString());
        // The mail is sent as a one-element emailIdentitys array with destination folder 3.
        assertEquals(3, sent.get("destFolderId").getAsInt());
        assertEquals(activity.getString(R.string.email_option_succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewAllOpensTheReceiversAndFlagsUnpairedData() throws Exception {
        // eleven receivers (more than the header's ten), and one address more than there are names
        String[] names = new String[11];
        String[] addrs = new String[12];
        for (int i = 0; i < addrs.length; i++) {
            if (i < names.length) names[i] = "User " + i;
            addrs[i] = "user" + i + "@pelvara.com";
        }
        putMail(quoted(names), quoted(addrs));
        ViewEmailActivity activity = open();
        View viewAll = activity.findViewById(R.id.view_all_to);
        assertTrue(SignedInSession.await(() -> viewAll.getVisibility() == View.VISIBLE));
        // The header holds at most ten receiver rows, so with eleven receivers only ten are added
        // and view-all becomes visible.
        assertEquals(10, ((android.view.ViewGroup) activity.findViewById(R.id.ll_mail_to)).getChildCount());

        activity.findViewById(R.id.tv_mail_unfold_header).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // ButterKnife takes one click per frame
        viewAll.performClick();
        // View-all starts DisplayContactActivity rather than expanding the header in place; its
        // intent is taken from the activity's shadow and launched by hand.
        Intent display = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplayContactActivity.class.getName(), display.getComponent().getClassName());
        DisplayContactActivity contacts = (DisplayContactActivity) SignedInSession.launch(display);
        // The contact screen shows this toast because the arrays differ in length, with 11 names
        // against 12 addresses.
        assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
        List<String> shown = SignedInSession.texts(contacts.findViewById(R.id.contact_container));
        // Eleven rows are expected, one for each name, even though there is a twelfth address.
        assertEquals(11, shown.size());
        assertTrue(shown.toString(), shown.contains("User 0<user0@pelvara.com>") && shown.contains("User 10<user10@pelvara.com>"));
        // The contact screen's text includes the mail_to label, which shows it was opened for the
        // To list.
        assertTrue(SignedInSession.text(contacts).contains(activity.getString(R.string.mail_to)));
    }
}
