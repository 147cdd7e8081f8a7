package com.pelvara.app.oa.announce.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.stubs.RestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Announcement detail: gct://announce/detail?id= shows what announcements/{id} holds; no type name falls back to the plain title. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementDetailJobTest {
    @Test
    public void showsAnnouncementFromServer() throws Exception {
        RestServer server = new SignedInSession().server;
        try {
            // The body is put on the server as an already parsed JSON element instead of a string.
            server.put("announcements/a1", JsonParser.parseString("{\"id\":\"a1\",\"title\":\"Office move\","
                    + "\"content\":\"We move on Monday\",\"annTypeName\":\"\",\"attachments\":[],"
                    + "\"createdById\":\"9\",\"createdByIdInfo\":{\"id\":\"9\",\"fullname\":\"Carol\"},"
                    + "\"scopeInfo\":[{\"id\":\"1\",\"fullname\":\"Ann\"},{\"id\":\"2\",\"fullname\":\"Bob\"}]}"));
            final Activity screen = SignedInSession.open("gct://announce/detail?id=a1");
            assertEquals(AnnouncementDetailActivity.class, screen.getClass());
            final TextView title = (TextView) screen.findViewById(R.id.textview_work_title);
            assertTrue(SignedInSession.await(() -> "Office move".contentEquals(title.getText())));
            assertEquals("We move on Monday", ((TextView) screen.findViewById(R.id.textview_work_content)).getText().toString());
            assertEquals("Carol", ((TextView) screen.findViewById(R.id.textview_create_name)).getText().toString());
            String shown = SignedInSession.texts(screen.getWindow().getDecorView()).toString();
            // The two scope entries show as their names joined by 、, giving Ann、Bob.
            assertTrue(shown, shown.contains("Ann、Bob"));
            // the empty type name: the plain detail title
            assertEquals(screen.getString(R.string.announcement_detail), screen.getTitle().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void adminsOwnAnnouncementAddsItsPublicPeriod() throws Exception {
        RestServer server = new SignedInSession().server;
        try {
            // an announcement admin: the profile (as a profile refresh stores it) carries role "4"
            com.pelvara.lib.account.model.Profile.ProfileBean me = com.pelvara.lib.account.model.Account.getInstance().getProfile();
            me.roles = java.util.Arrays.asList("4");
            com.pelvara.lib.account.model.Account.getInstance().update(me);
            // an id of its own: the other case's a1 (someone else's) may still be cached and shown first
            server.put("announcements/a2", JsonParser.parseString("{\"id\":\"a2\",\"title\":\"Office move\",\"content\":\"We move on Monday\","
                    + "\"attachments\":[],\"createdById\":\"7\",\"createdByIdInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"}}"));
            final Activity screen = SignedInSession.open("gct://announce/detail?id=a2");
            final TextView title = (TextView) screen.findViewById(R.id.textview_work_title);
            assertTrue(SignedInSession.await(() -> "Office move".contentEquals(title.getText())));
            // The admin-only menu entry is found through its placeHold item, and its view carries
            // the label.
            View period = SignedInSession.menuItem(screen, R.id.placeHold);
            assertEquals("添加公示期", ((TextView) period).getText().toString());
            SignedInSession.tap(period);
            android.app.Dialog wheel = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(wheel instanceof com.pelvara.design.dialog.TimePickerDialog);
            // Confirms the wheel without changing it, then polls until what the server holds for
            // announcements/a2 carries publicPeriodUntil.
            SignedInSession.tap(wheel.findViewById(com.pelvara.lib.design.R.id.positive_btn));
            assertTrue(SignedInSession.await(() -> server.get("announcements/a2").getAsJsonObject().has("publicPeriodUntil")));
            // The picker's confirmed time lies after the test's current time, so the stored period
            // ends in the future.
            assertTrue(server.get("announcements/a2").getAsJsonObject().get("publicPeriodUntil").getAsLong() > System.currentTimeMillis());
        } finally {
            server.stop();
        }
    }
}
