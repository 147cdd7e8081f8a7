/*
 * Opens the schedule detail screen by deep link against canned schedule and comment replies. It
 * checks what the screen shows, which toolbar actions it offers, deletion, and the unknown-id
 * case. Each test puts its replies into the session before opening the screen and then waits on
 * the screen's text, because loading is asynchronous. findOverflow walks the view tree looking for
 * a shown child of an ActionMenuView that is not a menu item, and is used to show the toolbar has
 * no overflow button. The delete test uses a phone-sized configuration so the toolbar menu is laid
 * out and can be tapped.
 */
package com.pelvara.app.oa.calendar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * gct://schedule/detail?id=: the schedule at schedule/{id} (content, place, creator, two invitees of whom one
 * accepted) after its comments; a schedule the server doesn't know closes the screen with the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleDetailJobTest {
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
    public void showsScheduleFromServer() throws Exception {
        // Tomorrow at 10:00 local time, in epoch milliseconds. The schedule lasts one hour from
        // then.
        long start = java.time.LocalDate.now().plusDays(1).atTime(10, 0)
                .atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        // One of two invitees has accepted, and the acceptance line checked below is built from
        // these counts.
        session.put("schedule/s1", "{\"id\":\"s1\",\"title\":\"Design review\",\"content\":\"Design review of the bridge\","
                + "\"startAt\":" + start + ",\"endAt\":" + (start + 3600000L) + ",\"loc\":\"Room 5\","
                + "\"createdAt\":1700000000000,\"createdById\":\"9\",\"createdByIdInfo\":{\"id\":\"9\",\"fullname\":\"Carol\"},"
                + "\"invited\":{\"singleInviteItems\":[7,8],\"total\":2,\"accepted\":1}}");
        // One comment on s1, so the screen's comment request gets an answer.
        session.put("comments/list/withLog", "[{\"id\":\"c1\",\"objectId\":\"s1\",\"content\":\"Bring the drawings\","
                + "\"createdAt\":\"1700000100000\",\"createdByIdInfo\":{\"id\":\"8\",\"fullname\":\"Dan\"}}]");
        final Activity screen = SignedInSession.open("gct://schedule/detail?id=s1");
        // The deep link must resolve to the detail screen itself.
        assertEquals(ScheduleDetailActivity.class, screen.getClass());
        assertTrue(SignedInSession.await(() -> SignedInSession.text(screen).contains("Design review of the bridge")));
        String shown = SignedInSession.text(screen);
        assertTrue(shown, shown.contains("Room 5") && shown.contains("Carol"));
        // Formats the resource string with 1 accepted and 2 in total, so the expected text follows
        // the current resource wording.
        assertTrue(shown, shown.contains(String.format(screen.getString(R.string.schedule_format_accept), 1, 2)));
    }

    @Test
    public void pendingInvitesToolbarHoldsNoCollectOrDelete() throws Exception {
        long start = java.time.LocalDate.now().plusDays(1).atTime(10, 0)
                .atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        session.put("schedule/s1", "{\"id\":\"s1\",\"title\":\"Design review\",\"content\":\"Design review of the bridge\","
                + "\"startAt\":" + start + ",\"endAt\":" + (start + 3600000L) + ",\"inviteStatus\":0,"
                + "\"createdAt\":1700000000000,\"createdById\":\"9\",\"createdByIdInfo\":{\"id\":\"9\",\"fullname\":\"Carol\"},"
                + "\"invited\":{\"singleInviteItems\":[7,8],\"total\":2,\"accepted\":1}}");
        final Activity screen = SignedInSession.open("gct://schedule/detail?id=s1");
        assertTrue(SignedInSession.await(() -> SignedInSession.text(screen).contains("Design review of the bridge")));
        // Runs the work the load posted, so the toolbar menu is built before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.View bar = screen.findViewById(R.id.toolbar);
        java.util.List<String> shown = SignedInSession.texts(bar);
        assertTrue(shown.toString(), !shown.contains(screen.getString(R.string.shell_collect)) && !shown.contains(screen.getString(R.string.shell_delete)));
        // The more item is looked up in the whole window, and it must be either absent or hidden.
        android.view.View more = screen.getWindow().getDecorView().findViewById(R.id.more);
        assertTrue(more == null || !more.isShown());
        assertEquals(null, findOverflow(bar));
    }

    /** The toolbar's overflow button (the "more options" of items that don't fit), or null. */
    private static android.view.View findOverflow(android.view.View view) {
        // Inside an ActionMenuView, any shown child that is not a menu item view is the overflow
        // button.
        if (view instanceof android.support.v7.widget.ActionMenuView) {
            android.support.v7.widget.ActionMenuView menu = (android.support.v7.widget.ActionMenuView) view;
            for (int i = 0; i < menu.getChildCount(); i++) {
                if (!(menu.getChildAt(i) instanceof android.support.v7.view.menu.ActionMenuItemView) && menu.getChildAt(i).isShown()) return menu.getChildAt(i);
            }
        }
        // Searches depth-first over every child of a ViewGroup and returns the first match. A leaf
        // view with no match yields null.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View found = findOverflow(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void ownScheduleIsDeletedFromItsDetail() throws Exception {
        long start = java.time.LocalDate.now().plusDays(2).atTime(10, 0)
                .atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        // inviteStatus 1 and isInvited 1, created by user 7, with two invitees.
        session.put("schedule/s3", "{\"id\":\"s3\",\"title\":\"Budget talk\",\"content\":\"Budget talk with finance\","
                + "\"startAt\":" + start + ",\"endAt\":" + (start + 3600000L) + ",\"createdAt\":1700000000000,\"inviteStatus\":1,\"isInvited\":1,"
                + "\"createdById\":\"7\",\"createdByIdInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"},"
                + "\"invited\":{\"singleInviteItems\":[7,8],\"total\":2,\"accepted\":1}}");
        // An empty comment list, so the comment request still gets an answer.
        session.put("comments/list/withLog", "[]");
        final Activity screen = SignedInSession.open("gct://schedule/detail?id=s3");
        // Waits for both the content and the more item to exist before tapping it.
        assertTrue(SignedInSession.await(() -> SignedInSession.text(screen).contains("Budget talk with finance")
                && screen.getWindow().getDecorView().findViewById(R.id.more) != null));
        // The more item opens a dialog of choices, and the delete row is tapped through its row
        // view.
        SignedInSession.tap(SignedInSession.menuItem(screen, R.id.more));
        android.app.Dialog choices = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        SignedInSession.tapRow(SignedInSession.withText(choices.getWindow().getDecorView(), screen.getString(R.string.delete)));
        assertTrue(SignedInSession.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != choices)); // the row's tap lands after the press delay
        // The delete confirmation is a MaterialDialog, and its positive button sends the delete.
        SignedInSession.tap(((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE));
        assertTrue(SignedInSession.await(screen::isFinishing)); // closed once the delete was answered
        assertEquals(null, session.server.get("schedule/s3")); // and the schedule removed
    }

    @Test
    public void unknownScheduleClosesWithMessage() throws Exception {
        // Nothing is put for s404, so the screen cannot load it.
        final Activity screen = SignedInSession.open("gct://schedule/detail?id=s404");
        assertTrue(SignedInSession.await(screen::isFinishing));
        // Only checks that some toast appeared, since the message text comes from the server.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ShadowToast.getTextOfLatestToast() != null);
    }
}
