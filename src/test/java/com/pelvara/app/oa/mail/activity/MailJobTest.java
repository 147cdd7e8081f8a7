/*
 * Exercises the main mail flows under Robolectric against the session's local server: the list
 * screen, opening and marking mails, adding a first mailbox, writing and attaching, and the
 * settings screen. Each test registers the answers it needs before launching, because the list
 * logs in as soon as it opens and does not ask for the inbox when the login asks for a mailbox to
 * be set up. Tests then wait on the adapter or on a finishing screen, lay out lists so their rows
 * exist, and check the JSON bodies the app sent, the values kept in SecurePref, and the toasts
 * shown.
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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.mail.MailConstant;
import com.pelvara.app.oa.mail.model.ActionType;
import com.pelvara.app.oa.mail.model.PersonalContact;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SecurePref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Mail (workbench item 9): the list logs into the mail server, asks for the inbox's first page (a POST query), shows
 * it and keeps it for the next start; a user with no
 * mailbox gets the "add an account" page and adds one; settings list the mailboxes and send the remind switch; writing a mail checks for a receiver and sends to the chosen ones.
 */
@RunWith(RobolectricTestRunner.class)
public class MailJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // the mail host the settings of the login answer name
        Account.getInstance().getAppSetting().mailBaseUrl = session.server.url();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * No extras are passed; everything the list shows comes from the login and inbox answers
     * registered beforehand.
     */
    private static EmailListActivity openList() {
        // as WorkbenchController opens item 9 (EmailListActivity.startActivity)
        return SignedInSession.launch(EmailListActivity.class, new Intent(RuntimeEnvironment.getApplication(), EmailListActivity.class));
    }

    @Test
    public void listLogsInAsksForTheInboxAndOpensAMail() throws Exception {
        // The user from this answer is checked in SecurePref below, and the other fields are the
        // session values later requests use.
        session.put("/action/login/wbgLogin.do", "{\"results\":\"SUCCESS\",\"sid\":\"s-1\",\"groupId\":\"1\","
                + "\"user\":\"lilei@pelvara.com\",\"userIdentity\":\"id-7\"}");
        // Two inbox mails in folder 1; the first has status 0, which the mail view sends on, and
        // the test later waits for the read-mark call.
        session.put("/action/index/indexs.do", "{\"results\":["
                + "{\"eid\":\"e1\",\"from\":\"ann@pelvara.com\",\"fromName\":\"Ann\",\"subject\":\"Budget 2027\",\"dirid\":1,\"status\":0,\"create_time\":1700000000},"
                + "{\"eid\":\"e2\",\"from\":\"bob@pelvara.com\",\"fromName\":\"Bob\",\"subject\":\"Team lunch\",\"dirid\":1,\"create_time\":1700000900}]}");
        EmailListActivity activity = openList();
        RecyclerView list = activity.findViewById(R.id.pull_refresh_list);
        // Waits for at least two rows, then lays the list out so their views exist to read.
        assertTrue(SignedInSession.await(() -> list.getAdapter().getItemCount() >= 2));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> shown = SignedInSession.texts(list);
        assertTrue(shown.toString(), shown.contains("Budget 2027") && shown.contains("Team lunch"));
        JsonObject asked = session.server.get("/action/index/indexs.do").getAsJsonObject();
        // The inbox is folder 1 and the first page starts at 0 with 20 items; beginPos and limit
        // are sent as strings while folderId is a number.
        assertEquals(1, asked.get("folderId").getAsInt());
        assertEquals("0", asked.get("beginPos").getAsString());
        assertEquals("20", asked.get("limit").getAsString());
        assertEquals("lilei@pelvara.com", SecurePref.getInstance().getCommonString("com.weibangong.mail.mail_user"));
        // the first page is kept for the next start
        assertTrue(SecurePref.getInstance().getCommonString(MailConstant.getListCacheKey(1)).contains("Team lunch"));

        // a tap opens the mail and asks for it by id; once shown, the unread mail is marked read
        session.put("/action/mail/mailInfo.do", "{\"results\":{\"emailIdentity\":\"e1\",\"folderId\":1,"
                + "\"subject\":\"Budget 2027\",\"fromName\":\"Ann\",\"from\":\"ann@pelvara.com\",\"mailContent\":\"Numbers\","
                + "\"to\":[\"lilei@pelvara.com\",\"bob@pelvara.com\"],\"toName\":[\"Li Lei\",\"Bob\"],\"sendDateLong\":1700000000000}}");
        // Position 0 is the first mail in the answer's order; its clickable layout opens the mail
        // view, whose intent the test launches.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout).performClick();
        Activity view = SignedInSession.launch(shadowOf(activity).getNextStartedActivity());
        TextView subject = view.findViewById(R.id.tv_mail_subject);
        // The mail loads after the view opens, so the test waits for the subject from mailInfo to
        // appear.
        assertTrue(SignedInSession.await(() -> "Budget 2027".contentEquals(subject.getText())));
        JsonObject asked2 = session.server.get("/action/mail/mailInfo.do").getAsJsonObject();
        assertEquals("e1", asked2.get("emailIdentity").getAsString());
        assertEquals(1, asked2.get("folderId").getAsInt());
        // The list row's status 0 is sent with the request, and the test then waits for the
        // read-mark call.
        assertEquals(0, asked2.get("status").getAsInt());
        assertTrue(SignedInSession.await(() -> session.server.get("/action/index/setReadedMulF.do") != null));
    }

    /** A mail chosen in edit mode is marked unread from the mark sheet. */
    @Test
    public void aChosenMailIsMarkedUnread() throws Exception {
        session.put("/action/login/wbgLogin.do", "{\"results\":\"SUCCESS\",\"sid\":\"s-1\",\"groupId\":\"1\","
                + "\"user\":\"lilei@pelvara.com\",\"userIdentity\":\"id-7\"}");
        session.put("/action/index/indexs.do", "{\"results\":[{\"eid\":\"e1\",\"from\":\"ann@pelvara.com\",\"fromName\":\"Ann\","
                + "\"subject\":\"Budget 2027\",\"dirid\":1,\"status\":1,\"create_time\":1700000000}]}");
        session.put("/action/index/setUnreadMulF.do", "{\"results\":\"SUCCESS\"}");
        EmailListActivity activity = openList();
        RecyclerView list = activity.findViewById(R.id.pull_refresh_list);
        assertTrue(SignedInSession.await(() -> list.getAdapter().getItemCount() >= 1));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout);
        // A long press turns on edit mode; the looper is idled and the list laid out again because
        // the press changes the rows.
        row.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // In edit mode this tap selects the row instead of opening the mail.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout).performClick();
        activity.findViewById(R.id.mail_mark).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The mark sheet is found among the shown dialogs by its type, then its option is found by
        // text and tapped.
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog).findFirst().get();
        SignedInSession.withText(sheet.getWindow().getDecorView(), activity.getString(R.string.mail_list_dialog_bjwwd)).performClick();
        assertTrue(SignedInSession.await(() -> !session.server.requests("/action/index/setUnreadMulF.do").isEmpty()));
        String sent = session.server.get("/action/index/setUnreadMulF.do").toString();
        // The request body must contain the chosen mail's id.
        assertTrue(sent, sent.contains("e1"));
    }

    @Test
    public void userWithoutAMailboxAddsOne() throws Exception {
        // A login result of setCollect means there is no mailbox: the list shows the no-account
        // text and never asks for the inbox.
        session.put("/action/login/wbgLogin.do", "{\"results\":\"setCollect\",\"sid\":\"s-1\",\"userIdentity\":\"id-7\"}");
        EmailListActivity activity = openList();
        TextView message = activity.findViewById(R.id.mEmptyText);
        assertTrue(SignedInSession.await(() -> activity.getString(R.string.email_list_noaccount_txt).contentEquals(message.getText())));
        assertNull(session.server.get("/action/index/indexs.do"));
        activity.findViewById(R.id.add_email_btn).performClick();

        AddAccountActivity add = (AddAccountActivity) SignedInSession.launch(shadowOf(activity).getNextStartedActivity());
        // An address with no domain shows the error and sends nothing.
        add.accoutView.setText("lilei");
        add.passView.setText("secret");
        add.addBtn.performClick();
        assertEquals(View.VISIBLE, add.errorView.getVisibility());
        assertNull(session.server.get("/action/login/setCollectLogin.do"));

        add.accoutView.setText("lilei@pelvara.com");
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one click per frame
        add.addBtn.performClick();
        assertTrue(SignedInSession.await(add::isFinishing));
        // The add request carries the identity from the login, with the address and password as
        // collectVO.
        JsonObject sent = session.server.get("/action/login/setCollectLogin.do").getAsJsonObject();
        assertEquals("id-7", sent.get("userIdentity").getAsString());
        assertEquals("lilei@pelvara.com", sent.getAsJsonObject("collectVO").get("username").getAsString());
        assertEquals("secret", sent.getAsJsonObject("collectVO").get("password").getAsString());
        assertEquals(add.getString(R.string.email_option_succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void writeAsksForAReceiverThenSendsToTheChosenOnes() throws Exception {
        // as the list's edit button starts it (EditEmailActivity.startAction(context))
        EditEmailActivity activity = SignedInSession.launch(EditEmailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditEmailActivity.class).putExtra("mail.action", ActionType.CREATE));
        assertNull(activity.findViewById(R.id.toolbar)); // the title row is the top of the screen
        // The screen's text starts with the title and then the "to" label, each on its own line.
        assertTrue(SignedInSession.text(activity).startsWith(activity.getString(R.string.mail_write_email) + "\n" + activity.getString(R.string.mail_to)));
        View send = activity.findViewById(R.id.nav_imagebutton_right);
        // With no receiver, the send is refused before any request is made.
        send.performClick();
        assertEquals(activity.getString(R.string.mail_send_error_no_receiver), ShadowToast.getTextOfLatestToast());
        assertNull(session.server.get("/action/mail/sendMail.do"));

        // Contacts go straight into the to-row's data without a picker.
        activity.toView.addContactData(new PersonalContact("Ann", "ann@pelvara.com"));
        activity.toView.addContactData(new PersonalContact("Bob", "bob@pelvara.com"));
        activity.subjectView.setText("Budget 2027");
        activity.contentView.setText("See the sheet.");
        Thread.sleep(700); // the send button ignores a second tap within 600 ms
        send.performClick();
        assertTrue(SignedInSession.await(activity::isFinishing));
        JsonObject sent = session.server.get("/action/mail/sendMail.do").getAsJsonObject();
        assertEquals(2, sent.getAsJsonArray("to").size());
        assertEquals("Budget 2027", sent.get("subject").getAsString());
        // startsWith, because the sent text may hold more after the typed content.
        assertTrue(sent.get("text").getAsString().startsWith("See the sheet."));
        assertEquals(activity.getString(R.string.mail_send_succeed), ShadowToast.getTextOfLatestToast());
        // A new mail's body has no operType field.
        assertFalse(sent.has("operType"));
    }

    @Test
    public void aFilePickedWithTheAttachButtonIsUploadedAndListed() throws Exception {
        EditEmailActivity activity = SignedInSession.launch(EditEmailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditEmailActivity.class).putExtra("mail.action", ActionType.CREATE));
        // Read permission is granted so the attach button goes straight to the file picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.addAttachView.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(android.content.Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        java.io.File file = new java.io.File(activity.getCacheDir(), "budget.xlsx");
        java.nio.file.Files.write(file.toPath(), "cells".getBytes("UTF-8"));
        // The picker's answer is a file URI, fed back as if the user had chosen it.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        // The attachment row is listed straight after the pick; the upload request is awaited
        // next.
        assertTrue(SignedInSession.texts(activity.attachLayout).toString(), SignedInSession.texts(activity.attachLayout).contains("budget.xlsx"));
        assertTrue(SignedInSession.await(() -> String.valueOf(session.server.get("/action/attach/attachments.do")).contains("budget.xlsx")));
    }

    @Test
    public void settingsListTheMailboxesAndSendTheRemindSwitch() throws Exception {
        // as a "selectLogin" answer leaves them: the user's mailboxes and the one in use
        SecurePref.getInstance().setCommonString("com.weibangong.mail.user_accounts",
                "[{\"username\":\"lilei@pelvara.com\",\"groupid\":\"1\"},{\"username\":\"lilei@mail.example\",\"groupid\":\"3\"}]");
        SecurePref.getInstance().setCommonString("com.weibangong.mail.mail_user", "lilei@pelvara.com");
        // The answer has the remind switch off, so the switch must end up unchecked after loading.
        session.put("/action/setting/getRemind.do", "{\"remind\":{\"mailSwitchTap\":false}}");
        // as the folder menu's "settings" row opens it
        MailSettingActivity activity = SignedInSession.launch(MailSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MailSettingActivity.class));
        android.support.v7.widget.SwitchCompat remind = activity.findViewById(R.id.notify_onoff);
        assertTrue(SignedInSession.await(() -> !remind.isChecked()));
        List<String> rows = SignedInSession.texts(activity.findViewById(R.id.header_layout));
        assertTrue(rows.toString(), rows.contains("lilei@pelvara.com") && rows.contains("lilei@mail.example"));
        // no company mailbox (group "2") among them: the "add another mailbox" row is offered
        assertTrue(rows.toString(), rows.contains(activity.getString(R.string.mail_add_other_email_txt)));

        // Turning the switch on sends setRemind with mailSwitchTap as the number 1, and the switch
        // stays on afterwards.
        remind.setChecked(true);
        assertTrue(SignedInSession.await(() -> session.server.get("/action/setting/setRemind.do") != null
                && session.server.get("/action/setting/setRemind.do").getAsJsonObject().getAsJsonObject("remind")
                .get("mailSwitchTap").getAsInt() == 1));
        assertTrue(remind.isChecked());
    }
}
