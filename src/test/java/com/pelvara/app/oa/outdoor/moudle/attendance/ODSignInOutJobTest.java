package com.pelvara.app.oa.outdoor.moudle.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.outdoor.OutdoorFieldDelegate;
import com.pelvara.app.oa.outdoor.db.ODOutdoorManager;
import com.pelvara.app.oa.outdoor.model.CreateOutdoorModel;
import com.pelvara.app.oa.outdoor.widget.ODOffsetDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * gct://outdoor/signInOut (ODAttendanceActivity in its in/out mode): the screen shows the place the location stand-in
 * reports ("stub.location" settings) and the make-up punch times the attendance server offers; the 签入 button keeps
 * the open check-in on the phone with that place (tag 2); the 签出 button locates again, asks "确定签出吗?" and keeps
 * the leaving place (tag 3); sending refuses an empty note where the company requires one, then sends the whole
 * record (sign-in and sign-out places) to "outdoor" and drops the kept check-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ODSignInOutJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // the company's field rules: a note (describe) is required, the other fields are optional
        session.put("/outdoorConfig/Extra", "{\"title\":{\"show\":1,\"mustFull\":0},\"report\":{\"show\":1,\"mustFull\":0},"
                + "\"copy\":{\"show\":1,\"mustFull\":0},\"relate\":{\"show\":1,\"mustFull\":0},\"tag\":{\"show\":1,\"mustFull\":0},"
                + "\"describe\":{\"show\":1,\"mustFull\":1}}");
        // two work periods: 09:00-12:00 and 13:30-18:00 (as millis of a day)
        session.put("/kaoqin/api/out/kaoqin/interval", "{\"intervals\":["
                + "{\"interval_type\":\"0\",\"start\":\"1797382800000\",\"start_offset\":0,\"stop\":\"1797393600000\",\"stop_offset\":0},"
                + "{\"interval_type\":\"0\",\"start\":\"1797399000000\",\"start_offset\":0,\"stop\":\"1797415200000\",\"stop_offset\":0}]}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.location");
        System.clearProperty("stub.location.address");
        session.stop();
    }

    private static CreateOutdoorModel kept() {
        return ODOutdoorManager.getInstance().findByUserId("7");
    }

    /** The screen's buttons and send item ignore a second tap within 600 ms. */
    private static void pastTapGuard() throws InterruptedException {
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    @Test
    public void signsInThenOutAndSendsTheRecord() throws Exception {
        System.setProperty("stub.location", "31.23040,121.47370");
        System.setProperty("stub.location.address", "上海市黄浦区人民大道200号");
        Activity screen = SignedInSession.open("gct://outdoor/signInOut");
        assertTrue(screen instanceof ODAttendanceActivity);
        TextView location = screen.findViewById(R.id.mLocationTextView);
        TextView button = screen.findViewById(R.id.mOutDoorText);
        assertTrue(location.getText().toString(), SignedInSession.await(() -> "上海市黄浦区人民大道200号".equals(location.getText().toString())));
        assertEquals(screen.getString(R.string.od_out_door_in_text), button.getText().toString());
        assertTrue(SignedInSession.await(() -> OutdoorFieldDelegate.config != null && OutdoorFieldDelegate.isDescribeRequired()));

        // the make-up punch times: start and end of each of the two periods
        screen.findViewById(R.id.mOffsetView).performClick();
        assertTrue(SignedInSession.await(() -> ShadowDialog.getLatestDialog() instanceof ODOffsetDialog));
        Dialog offsets = ShadowDialog.getLatestDialog();
        RecyclerView rows = offsets.findViewById(R.id.mRecyclerView);
        assertEquals(4, rows.getAdapter().getItemCount());
        offsets.dismiss();

        // 签入: the open check-in is kept on the phone with the located place
        pastTapGuard();
        screen.findViewById(R.id.mOutDoorImage).performClick();
        assertTrue(SignedInSession.await(() -> kept() != null
                && screen.getString(R.string.od_out_door_out_text).equals(button.getText().toString())));
        assertEquals(2, kept().outdoorTag);
        assertEquals("上海市黄浦区人民大道200号", kept().place);
        assertNull(session.server.get("/outdoor"));

        // 签出 somewhere else: located again, confirmed, kept with the leaving place
        System.setProperty("stub.location", "31.23900,121.48000");
        System.setProperty("stub.location.address", "上海市黄浦区南京东路300号");
        pastTapGuard();
        screen.findViewById(R.id.mOutDoorImage).performClick();
        assertTrue(SignedInSession.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(SignedInSession.await(() -> kept() != null && kept().outdoorTag == 3));
        assertEquals("上海市黄浦区南京东路300号", kept().leavePlace);
        assertTrue(SignedInSession.await(() -> screen.findViewById(R.id.mOutDoorInView).getVisibility() == View.GONE));

        // sending without the required note is refused
        shadowOf(screen).clickMenuItem(R.id.out_send);
        assertEquals(screen.getString(R.string.no_outdoor_content), ShadowToast.getTextOfLatestToast());
        assertNull(session.server.get("/outdoor"));

        ((EditText) screen.findViewById(R.id.mReportContentEdit)).setText("签了合同");
        pastTapGuard();
        shadowOf(screen).clickMenuItem(R.id.out_send);
        assertTrue(SignedInSession.await(() -> "外勤签到成功".equals(ShadowToast.getTextOfLatestToast())));
        JsonObject sent = session.server.get("/outdoor").getAsJsonObject();
        assertEquals("签了合同", sent.get("content").getAsString());
        assertEquals("上海市黄浦区人民大道200号", sent.get("place").getAsString());
        assertEquals("上海市黄浦区南京东路300号", sent.get("leavePlace").getAsString());
        assertTrue(sent.get("coordinate").getAsString(), sent.get("coordinate").getAsString().contains("31.2"));
        assertTrue(sent.get("leaveCoordinate").getAsString(), sent.get("leaveCoordinate").getAsString().contains("31.2"));
        assertTrue(SignedInSession.await(() -> kept() == null && screen.isFinishing()));
    }
}
