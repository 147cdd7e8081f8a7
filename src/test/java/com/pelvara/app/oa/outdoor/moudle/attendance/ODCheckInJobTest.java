/*
 * Sends field check-ins from the sign-in screen twice, once for each preset place, against a
 * canned field-rule config that makes only the title mandatory. For each place the test sets the
 * two system properties the screen's location comes from, opens the deep link, and waits for the
 * address to appear and the config to load. It then sends and inspects what the server recorded
 * under "/outdoor". Only the first round also tries to send with an empty title, which must be
 * refused with a toast and no request.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.outdoor.OutdoorFieldDelegate;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * gct://outdoor/signIn: the screen locates the user with the location stand-in (its position and address come from the
 * "stub.location" settings), refuses to send without a title, and sends each titled check-in with that place to "outdoor".
 */
@RunWith(RobolectricTestRunner.class)
public class ODCheckInJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // the company's field rules: a title is required, the other fields are optional
        session.put("/outdoorConfig/Extra", "{\"title\":{\"show\":1,\"mustFull\":1},\"report\":{\"show\":1,\"mustFull\":0},"
                + "\"copy\":{\"show\":1,\"mustFull\":0},\"relate\":{\"show\":1,\"mustFull\":0},\"tag\":{\"show\":1,\"mustFull\":0},"
                + "\"describe\":{\"show\":1,\"mustFull\":0}}");
        // Granted up front so the screen can locate at once instead of stopping at a runtime
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so they are cleared to keep these places from reaching
        // later tests.
        System.clearProperty("stub.location");
        System.clearProperty("stub.location.address");
        session.stop();
    }

    @Test
    public void checksInAtTheSetPlacesAndAsksForATitle() throws Exception {
        String[][] places = {{"31.23040,121.47370", "上海市黄浦区人民大道200号"}, {"22.54310,114.05790", "深圳市福田区福中三路1号"}};
        // Each round opens a fresh screen after setting the properties, so each screen locates at
        // that round's place.
        for (int i = 0; i < places.length; i++) {
            System.setProperty("stub.location", places[i][0]);
            System.setProperty("stub.location.address", places[i][1]);
            Activity screen = SignedInSession.open("gct://outdoor/signIn");
            assertTrue(screen instanceof ODAttendanceActivity);
            TextView location = screen.findViewById(R.id.mLocationTextView);
            String address = places[i][1];
            assertTrue(location.getText().toString(), SignedInSession.await(() -> location.getText().toString().contains(address)));
            // Sending waits until the field rules from setUp have loaded; in those rules the
            // report field has mustFull 0, so it is not required.
            assertTrue(SignedInSession.await(() -> OutdoorFieldDelegate.config != null && !OutdoorFieldDelegate.isReportRequired()));
            if (i == 0) {
                shadowOf(screen).clickMenuItem(R.id.send);
                assertEquals(screen.getString(R.string.no_customer), ShadowToast.getTextOfLatestToast());
                // The refused send must not have posted anything to "/outdoor".
                assertNull(session.server.get("/outdoor"));
            }
            ((EditText) screen.findViewById(R.id.mTitleEdit)).setText("拜访 " + i);
            Thread.sleep(700); // the send item ignores a second tap within 600 ms
            shadowOf(screen).clickMenuItem(R.id.send);
            assertTrue(SignedInSession.await(() -> "外勤签到成功".equals(ShadowToast.getTextOfLatestToast())));
            JsonObject sent = session.server.get("/outdoor").getAsJsonObject();
            assertEquals("拜访 " + i, sent.get("title").getAsString());
            assertEquals(address, sent.get("place").getAsString());
            // Only the first four characters are matched, for example "31.2" of "31.23040", so the
            // coordinate's precision and format may differ from the preset.
            assertTrue(sent.get("coordinate").getAsString(), sent.get("coordinate").getAsString().contains(places[i][0].substring(0, 4)));
            // Both rounds end with the same success toast, so clearing it keeps the second round's
            // await from passing on the first round's toast.
            ShadowToast.reset();
        }
    }
}
