/*
 * Robolectric tests open the attendance punch screen against a stub server that gives an
 * attendance login, a day of two shifts and a punch answer. They tap the punch button from a given
 * location and read the result dialog. Times are built around the current clock, so the first
 * shift spans now and the second lies hours ahead. The location is a "lat,lng" string in the
 * system property stub.location, set by each test before opening and cleared in tearDown so it
 * does not leak into later tests.
 */
package com.pelvara.app.oa.attendance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** gct://kaoqin/sign: the day's arrangement from the server, a punch at a site in range, and one out of range. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AttendancePunchJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // Granted up front so the screen can locate without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        long now = System.currentTimeMillis();
        session.put("/kaoqin/api/portal/wbg_app", "{\"access_token\":\"kq-1\",\"role\":\"admin\",\"if_cut\":\"0\","
                + "\"company_id\":\"c1\",\"timestamp\":" + now + "}");
        // Head office allows 3000 m and Guangzhou branch 500 m. The first shift runs from an hour
        // before now to an hour after, with start and stop windows two hours either side, so now
        // falls inside it. The second shift is 4 to 6 hours ahead.
        session.put("/kaoqin/api/interval/info_ex", "{\"timestamp\":" + now + ",\"code\":\"0\",\"wifi_or_gps\":\"3\","
                + "\"site_list\":[{\"id\":\"1\",\"name\":\"Head office\",\"latitude\":39.9150,\"longitude\":116.4040,\"allow_distance\":3000},"
                + "{\"id\":\"2\",\"name\":\"Guangzhou branch\",\"latitude\":23.1291,\"longitude\":113.2644,\"allow_distance\":500}],"
                + "\"time_info\":[{\"start\":" + (now - 3600000) + ",\"stop\":" + (now + 3600000) + ",\"start_begin\":" + (now - 7200000)
                + ",\"time_info_type\":\"0\",\"interval_type\":[\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\"],\"start_end\":" + (now + 7200000) + ",\"stop_begin\":" + (now - 7200000) + ",\"stop_end\":" + (now + 7200000) + "},"
                + "{\"start\":" + (now + 4 * 3600000) + ",\"stop\":" + (now + 6 * 3600000) + ",\"time_info_type\":\"0\",\"interval_type\":[\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\"]}]}");
        // The punch answer gives now as the punch time.
        session.put("/kaoqin/api/punch/do", "{\"punch_time\":" + now + "}");
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.location");
        session.stop();
    }

    private AttendanceActivity openAndPunch() throws Exception {
        final AttendanceActivity activity = SignedInSession.launch(AttendanceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AttendanceActivity.class));
        // Waits until the button is enabled and the map delegate holds a point of interest, i.e.
        // the position has been resolved.
        assertTrue("arrangement loaded", SignedInSession.await(() ->
                activity.findViewById(R.id.signBtn).isEnabled() && located(activity)));
        // Two shifts of two rows each give 4.
        assertEquals("two rows a shift", 4, activity.mRecyclerView.getAdapter().getItemCount());
        // the second shift's rows are reached on the screen, and the punch button is tapped as a finger does
        SignedInSession.tap(activity.mRecyclerView.findViewHolderForAdapterPosition(3).itemView);
        SignedInSession.tap(activity.findViewById(R.id.signBtn));
        // Waits for the button text to read 打卡 again after the punch.
        SignedInSession.await(() -> "打卡".contentEquals(activity.mSignText.getText()));
        return activity;
    }

    private static boolean located(AttendanceActivity activity) {
        try {
            // Reads the private field mapDelegate by name; if that field is renamed, this throws
            // an AssertionError.
            java.lang.reflect.Field field = AttendanceActivity.class.getDeclaredField("mapDelegate");
            field.setAccessible(true);
            return ((AttendanceMapDelegate) field.get(activity)).getPoi() != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String punchDialogStatus() {
        // The latest dialog must be MySigninMesgDialog. Its status and message are joined with "|"
        // so one contains check covers both.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof com.pelvara.app.oa.attendance.dialog.MySigninMesgDialog);
        return ((TextView) dialog.findViewById(R.id.tv_status)).getText() + "|"
                + ((TextView) dialog.findViewById(R.id.tv_mesg)).getText();
    }

    @Test
    public void punchInRangeIsRecorded() throws Exception {
        // About 0.9 km from Head office (≈690 m north-south, ≈560 m east-west), well inside its
        // 3000 m.
        System.setProperty("stub.location", "39.90882,116.39747");
        AttendanceActivity activity = openAndPunch();
        String shown = punchDialogStatus();
        assertTrue(shown, shown.contains("打卡成功"));
    }

    @Test
    public void punchOutOfRangeIsRefused() throws Exception {
        // Roughly a thousand kilometres or more from both sites, beyond either allowed distance.
        System.setProperty("stub.location", "31.23040,121.47370");
        AttendanceActivity activity = openAndPunch();
        String shown = punchDialogStatus();
        assertTrue(shown, shown.contains(activity.getString(R.string.kaoqin_no_position)));
    }
}
