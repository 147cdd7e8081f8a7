/*
 * Exercises the Me and settings screens through their gct links against the session's server. Each
 * test opens a screen with SignedInSession.open, acts on it, and polls with await until the screen
 * or a recorded request shows the effect. setUp registers the profile the server answers with.
 * server.get reads back what a screen sent, so tests check both the UI and the request body.
 * Screens started for a result are built separately, and their results are passed back by hand
 * with receiveResult.
 */
package com.pelvara.app.oa.work.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.work.view.MeInfoItemView;
import com.pelvara.lib.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Me and settings: gct://setting/me (MeDetail, personal note, phone), /notify, /about, /help with feedback, and the web login confirm. */
@RunWith(RobolectricTestRunner.class)
public class MeSettingsJobTest {
    /**
     * Built fresh in setUp and stopped in tearDown.
     */
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // Two phones stored comma-separated, an empty email and a zero birthday give the edge
        // cases the detail test checks.
        session.put("auth/profile", "{\"profile\":{\"id\":\"7\",\"access_token\":\"token-1\",\"fullname\":\"Li Lei\","
                + "\"mobile\":\"13800000001\",\"phone\":\"010-1111,010-2222\",\"introduction\":\"Hello all\",\"email\":\"\","
                + "\"jobTitle\":\"Engineer\",\"birthday\":0},\"settings\":{\"HZUID\":\"7\",\"sslHttpApi\":\"" + session.server.url() + "\"}}");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Reads the detail text of a MeInfoItemView row; the fields read here are such rows.
     */
    private static String detail(Activity screen, int id) {
        return ((MeInfoItemView) screen.findViewById(id)).getDetail();
    }

    /**
     * The job title appearing marks the server profile as loaded, so callers only read rows after
     * that.
     */
    private MeDetailAcitvity openMeDetail() throws Exception {
        MeDetailAcitvity me = (MeDetailAcitvity) SignedInSession.open("gct://setting/me");
        assertTrue(SignedInSession.await(() -> "Engineer".equals(detail(me, R.id.jobTitle))));
        return me;
    }

    @Test
    public void meDetailShowsTheServerProfile() throws Exception {
        MeDetailAcitvity me = openMeDetail();
        assertEquals("Li Lei", detail(me, R.id.fullname));
        // The stored comma separator is shown as 、 between the numbers.
        assertEquals("010-1111、010-2222", detail(me, R.id.phone));
        assertEquals("Hello all", detail(me, R.id.personal_note));
        // No e-mail: the row says so; no birthday (0): the row stays blank.
        assertEquals(me.getString(R.string.unbinded), detail(me, R.id.email));
        assertEquals("", detail(me, R.id.birthday));
    }

    @Test
    public void personalNoteIsSavedToTheProfile() throws Exception {
        MeDetailAcitvity me = openMeDetail();
        me.findViewById(R.id.personal_note).performClick();
        // Builds the note editor from the intent the row tap started.
        Activity note = SignedInSession.launch(shadowOf(me).getNextStartedActivity());
        EditText text = note.findViewById(R.id.edittext_personal_note);
        assertEquals("Hello all", text.getText().toString());
        text.setText("Out until Monday");
        // The next_step menu item saves; the note goes to the server in the profile body.
        shadowOf(note).clickMenuItem(R.id.next_step);
        assertTrue(SignedInSession.await(() -> "Out until Monday".equals(detail(me, R.id.personal_note))));
        JsonElement sent = session.server.get("profile");
        assertEquals("Out until Monday", sent.getAsJsonObject().get("introduction").getAsString());
        // Fields that were not edited are sent as loaded: birthday is still 0.
        assertEquals(0, sent.getAsJsonObject().get("birthday").getAsLong());
        // the account holds the saved note (later profile saves send it), the rest of it unchanged
        assertEquals("Out until Monday", Account.getInstance().getIntroduction());
        assertEquals("13800000001", Account.getInstance().getMobile());
        assertEquals("token-1", Account.getInstance().getAccessToken());
    }

    @Test
    public void phonesAreEditedAndJoined() throws Exception {
        MeDetailAcitvity me = openMeDetail();
        me.findViewById(R.id.phone).performClick();
        // The phone editor is started for a result; the intent is kept so the result can be
        // matched to it later.
        Intent edit = shadowOf(me).getNextStartedActivityForResult().intent;
        Activity phones = SignedInSession.launch(edit);
        assertEquals("010-1111", ((EditText) phones.findViewById(R.id.edittext1)).getText().toString());
        assertEquals("010-2222", ((EditText) phones.findViewById(R.id.edittext2)).getText().toString());
        // A blank field in the middle is skipped.
        ((EditText) phones.findViewById(R.id.edittext2)).setText("");
        ((EditText) phones.findViewById(R.id.edittext3)).setText("010-3333");
        // With the middle field cleared, only the non-blank fields are comma-joined: 010-1111 and
        // 010-3333.
        shadowOf(phones).clickMenuItem(R.id.next_step);
        assertTrue(phones.isFinishing());
        Intent result = shadowOf(phones).getResultIntent();
        assertEquals("010-1111,010-3333", result.getStringExtra("phone"));
        // The result is handed to the detail screen by hand, with the intent it was started with.
        shadowOf(me).receiveResult(edit, Activity.RESULT_OK, result);
        assertTrue(SignedInSession.await(() -> "010-1111、010-3333".equals(detail(me, R.id.phone))));
        // The screen shows 、 between the numbers, but the server gets them comma-joined.
        assertEquals("010-1111,010-3333", session.server.get("profile").getAsJsonObject().get("phone").getAsString());
    }

    @Test
    public void notifySettingsFollowTheServerAndAreSaved() throws Exception {
        // start and end are milliseconds from midnight: 79200000 / 3600000 = 22 hours shows as
        // 22:00, and 28800000 is 8 hours, shown as 08:00.
        session.put("config/getnotify", "{\"all\":\"1\",\"reply\":\"0\",\"detail\":\"1\",\"disturb\":\"1\","
                + "\"start\":\"79200000\",\"end\":\"28800000\"}");
        Activity notify = SignedInSession.open("gct://setting/notify");
        SwitchCompat reply = notify.findViewById(R.id.accept_reply_notification_switch);
        // The start time appearing means the server's answer has been applied to the screen.
        assertTrue(SignedInSession.await(() -> "22:00".equals(
                ((TextView) notify.findViewById(R.id.textview_disturb_start_time)).getText().toString())));
        assertFalse(reply.isChecked());
        assertTrue(((SwitchCompat) notify.findViewById(R.id.show_notification_detail_switch)).isChecked());
        assertTrue(((SwitchCompat) notify.findViewById(R.id.no_disturb_model_switch)).isChecked());
        assertEquals("08:00", ((TextView) notify.findViewById(R.id.textview_disturb_end_time)).getText().toString());

        // Toggling one switch saves the whole set: reply becomes 1 while start keeps the loaded
        // 79200000.
        reply.setChecked(true);
        assertTrue(SignedInSession.await(() -> session.server.get("config/notify") != null));
        assertEquals("1", session.server.get("config/notify").getAsJsonObject().get("reply").getAsString());
        assertEquals("79200000", session.server.get("config/notify").getAsJsonObject().get("start").getAsString());
        // The master switch off disables the others.
        ((SwitchCompat) notify.findViewById(R.id.message_switch)).setChecked(false);
        assertFalse(reply.isEnabled());
    }

    @Test
    public void aboutShowsVersionAndCopyright() throws Exception {
        Activity about = SignedInSession.open("gct://setting/about");
        assertEquals("V4.6.4", ((TextView) about.findViewById(R.id.version)).getText().toString());
        assertEquals(about.getString(R.string.copyright, Calendar.getInstance().get(Calendar.YEAR)),
                ((TextView) about.findViewById(R.id.copyright)).getText().toString());
        // Build info shows only on the ninth tap of the icon.
        ShadowToast.reset();
        // The null check after eight taps only holds because the toast record was reset just
        // before.
        for (int i = 0; i < 8; i++) about.findViewById(R.id.about_icon_image).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        about.findViewById(R.id.about_icon_image).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("50\n"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void helpLoadsFaqAndFeedbackIsSent() throws Exception {
        // Two modules, checked as the list length once the chooser gets them.
        session.put("feedback/types", "{\"types\":[\"Chat\",\"Approval\"]}");
        Activity faq = SignedInSession.open("gct://setting/help");
        // The FAQ page is the API base plus a fixed path.
        assertEquals(session.server.url() + "h5/faq/index.html",
                shadowOf((WebView) faq.findViewById(R.id.webview_container)).getLastLoadedUrl());
        shadowOf(faq).clickMenuItem(R.id.next_step);
        FeedBackActivity feedback = (FeedBackActivity) SignedInSession.launch(shadowOf(faq).getNextStartedActivity());
        ((EditText) feedback.findViewById(R.id.edit_textview)).setText("Crash when sending a picture");
        // No module chosen yet: a tip, nothing sent.
        shadowOf(feedback).clickMenuItem(R.id.next_step);
        // The tip text is matched exactly, and no feedback request reached the server.
        assertEquals("请选择模块并填写反馈意见后提交", ShadowToast.getTextOfLatestToast());
        assertNull(session.server.get("feedback"));

        // The chooser gets the module list once feedback/types has answered.
        Intent[] choose = new Intent[1];
        // The chooser is tapped again on each poll, since a tap before feedback/types answers
        // starts it with no list.
        assertTrue(SignedInSession.await(() -> {
            feedback.findViewById(R.id.textView_feedback_choose).performClick();
            choose[0] = shadowOf(feedback).getNextStartedActivityForResult().intent;
            return choose[0].getStringArrayExtra("list") != null;
        }));
        assertEquals(2, choose[0].getStringArrayExtra("list").length);
        FeedBackChooseActivity modules = SignedInSession.launch(FeedBackChooseActivity.class, choose[0]);
        android.support.v7.widget.RecyclerView rows = modules.findViewById(R.id.recyclerView_feedback_choose);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the window's frame
        // Position 1 is the second module, Approval.
        SignedInSession.tapRow(rows.findViewHolderForAdapterPosition(1).itemView); // a finger at the list's centre
        assertTrue(modules.isFinishing());
        // The chooser's result code and intent are fed back to the feedback screen by hand, as
        // with the phone editor.
        shadowOf(feedback).receiveResult(choose[0], shadowOf(modules).getResultCode(), shadowOf(modules).getResultIntent());
        assertEquals("Approval", ((TextView) feedback.findViewById(R.id.textView_feedback_choose)).getText().toString());
        shadowOf(feedback).clickMenuItem(R.id.next_step);
        assertTrue(SignedInSession.await(feedback::isFinishing));
        assertEquals(feedback.getString(R.string.feedback_info), ShadowToast.getTextOfLatestToast());
        String sent = session.server.get("feedback").toString();
        // The body is checked as text and passed as the failure message, so a mismatch shows what
        // was sent.
        assertTrue(sent, sent.contains("\"module\":\"Approval\"") && sent.contains("Crash when sending a picture"));
    }

    @Test
    public void webLoginIsConfirmedForTheScannedCode() throws Exception {
        // The uuid query parameter comes back as the uuid field of the confirm request.
        Activity confirm = SignedInSession.open("gct://qrcode/scan?uuid=web-42");
        assertTrue(SignedInSession.text(confirm).contains("确认登录"));
        clickText(confirm, "确认登录");
        assertTrue(SignedInSession.await(confirm::isFinishing));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("web-42", session.server.get("auth/qrcode/confirm").getAsJsonObject().get("uuid").getAsString());
    }

    @Test
    public void webLoginWithoutCodeSaysItIsInvalid() throws Exception {
        Activity confirm = SignedInSession.open("gct://qrcode/scan");
        // Without a uuid, the screen finishes during setup and shows its toast.
        assertTrue(confirm.isFinishing());
        assertEquals("二维码无效，请刷新网页后重新扫描", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Collects the window's views whose text matches and clicks the first; if nothing matches,
     * get(0) throws.
     */
    private static void clickText(Activity screen, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
