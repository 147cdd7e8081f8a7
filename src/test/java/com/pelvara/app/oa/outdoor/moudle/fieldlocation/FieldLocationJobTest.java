/*
 * Drives the my-traces screen from an intent with bundle_key false, feeding the outdoorTrace
 * endpoints before each launch, and follows it into the map and stay-list screens. setUp grants
 * fine and coarse location before any screen opens, and tearDown clears the two location system
 * properties the tracking test sets. The first test walks the trace list, the map, the stay list
 * and a refresh that empties the list. The second turns tracking on, starts the recorded
 * ODLocationService by hand and waits for two points posted to outdoorTrace. The third stops a
 * running trace from the wave, then reopens while ifEnded answers 2.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.service.ODLocationService;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.field.ODFieldListActivity;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.field.ODFieldMapActivity;
import com.pelvara.app.oa.outdoor.util.ODPreferences;
import com.pelvara.app.oa.outdoor.widget.ODMapView;
import com.baidu.mapapi.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * 我的轨迹 (ODFieldLocationActivity as ODFieldPermission.startFieldLocation opens it for a traced user): the traces of
 * "outdoorTrace" listed by month; a trace opens its map (outdoorTrace/{id}: distance, camera fitted to the stay
 * points), whose 列表 item lists the stay points. Turning tracking on starts ODLocationService, which sends each fix
 * of the location stand-in to "outdoorTrace"; a tap on the wave ends the trace (outdoorTrace/endtrace), after which
 * another device's trace leaves this one stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldLocationJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so a position set by one test cannot reach the next.
        System.clearProperty("stub.location");
        System.clearProperty("stub.location.address");
        session.stop();
    }

    private static Activity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ODFieldLocationActivity.class)
                .putExtra("bundle_key", false);   // ODFieldLocationActivity.runActivity(context)
        return SignedInSession.launch(ODFieldLocationActivity.class, intent);
    }

    /**
     * Depth-first search for a TextView whose text equals the given one. On a match it walks up to
     * the first view with a click listener, so tapping a label inside a clickable row clicks the
     * row. It returns true once that click is performed. A match with no clickable ancestor falls
     * through, and since a TextView has no children, that branch returns false.
     */
    private static boolean click(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            // At the top of the tree getParent returns a non-View parent, so the walk ends there
            // with null.
            for (View v = root; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) return v.performClick();
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void tracesOpenTheirMapAndStayList() throws Exception {
        // The same ifEnded answer as in the tracking test, where the turn-on button shows.
        session.put("outdoorTrace/ifEnded", "{\"result\":\"1\"}");
        // Two traces in different months, so the adapter puts a month header before each one. Only
        // the first has configFirstTime and configLastTime, 3600000 ms apart, which show as 00:00
        // and 01:00.
        session.put("outdoorTrace", "{\"items\":[{\"id\":11,\"traceDate\":\"20261216\",\"startPlace\":\"人民广场\",\"endPlace\":\"外滩\","
                + "\"configFirstTime\":1797379200000,\"configLastTime\":1797382800000},"
                + "{\"id\":12,\"traceDate\":\"20261105\",\"startPlace\":\"陆家嘴\",\"endPlace\":\"世纪公园\"}]}");
        // Five points: a type 3 point at each end and three type 0 points between them; the middle
        // one has a startTime but no endTime or stayTime.
        session.put("outdoorTrace/11", "{\"totalDistance\":\"3.2\",\"stayPoints\":["
                + "{\"tracePointType\":3,\"coordinate\":\"[\\\"31.2200\\\",\\\"121.4600\\\"]\",\"stayPlace\":\"起\"},"
                + "{\"tracePointType\":0,\"coordinate\":\"[\\\"31.2304\\\",\\\"121.4737\\\"]\",\"stayPlace\":\"人民广场\",\"startTime\":\"1797379200000\",\"endTime\":\"1797380000000\",\"stayTime\":\"13分钟\"},"
                + "{\"tracePointType\":0,\"coordinate\":\"[\\\"31.2350\\\",\\\"121.4800\\\"]\",\"stayPlace\":\"南京东路\",\"startTime\":\"1797380500000\"},"
                + "{\"tracePointType\":0,\"coordinate\":\"[\\\"31.2400\\\",\\\"121.4900\\\"]\",\"stayPlace\":\"外滩\",\"startTime\":\"1797381000000\",\"endTime\":\"1797382800000\",\"stayTime\":\"30分钟\"},"
                + "{\"tracePointType\":3,\"coordinate\":\"[\\\"31.2500\\\",\\\"121.5000\\\"]\",\"stayPlace\":\"止\"}]}");
        Activity screen = open();
        ListView traces = screen.findViewById(R.id.mRecyclerView);
        assertTrue(SignedInSession.await(() -> traces.getAdapter().getCount() == 4));   // a month header before each trace
        StringBuilder rows = new StringBuilder();
        // getView is called with no recycled view, so each row is built and read without laying
        // out the ListView.
        for (int i = 0; i < 4; i++) rows.append(SignedInSession.texts(traces.getAdapter().getView(i, null, traces))).append('\n');
        // startsWith fixes the order: the later month's header and its trace come first, then the
        // earlier month's header.
        assertTrue(rows.toString(), rows.toString().startsWith("[2026年12月]\n[00:00, 人民广场, 01:00, 外滩, 星期三, 16]\n[2026年11月]\n"));
        // The second trace has no config times, yet its places, weekday and day of month still
        // show at the end of its row.
        assertTrue(rows.toString(), rows.toString().contains("陆家嘴") && rows.toString().contains("世纪公园, 星期四, 05]"));
        assertEquals(View.GONE, screen.findViewById(R.id.mEmptyView).getVisibility()); // traces listed: no empty view

        // The place label is clicked through its clickable row; the map intent is only recorded
        // here and launched next.
        assertTrue(click(screen.getWindow().getDecorView(), "人民广场"));
        Intent mapIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ODFieldMapActivity.class.getName(), mapIntent.getComponent().getClassName());
        Activity map = SignedInSession.launch(mapIntent);
        TextView far = map.findViewById(R.id.far_text);
        // The expected text is od_field_far formatted with the fed totalDistance "3.2", so it
        // follows any change to that resource.
        String distance = map.getString(R.string.od_field_far, "3.2");
        assertTrue(SignedInSession.await(() -> distance.equals(far.getText().toString())));
        // the camera takes in the three points left once the virtual start and end points are dropped
        LatLng centre = ((ODMapView) map.findViewById(R.id.mapview)).getAMap().getMapStatus().target;
        // All three type 0 points lie inside these bounds, so a camera fitted to them centres
        // there.
        assertTrue(centre.toString(), centre.latitude > 31.23 && centre.latitude < 31.24 && centre.longitude > 121.47 && centre.longitude < 121.49);

        // The 列表 menu item starts the stay list, which is launched from the intent the map
        // recorded.
        shadowOf(map).clickMenuItem(R.id.list);
        Activity list = SignedInSession.launch(shadowOf(map).getNextStartedActivity());
        assertEquals(ODFieldListActivity.class, list.getClass());
        // The stay list shows the same formatted distance as the map.
        assertTrue(SignedInSession.text(list).contains(distance));
        RecyclerView stayList = list.findViewById(R.id.recyclerview);
        StringBuilder stays = new StringBuilder();
        for (int i = 0; i < stayList.getAdapter().getItemCount(); i++) {
            // Rows are created and bound through the adapter with each position's view type, so no
            // layout pass is needed.
            RecyclerView.ViewHolder row = stayList.getAdapter().onCreateViewHolder(stayList, stayList.getAdapter().getItemViewType(i));
            stayList.getAdapter().onBindViewHolder(row, i);
            stays.append(SignedInSession.texts(row.itemView)).append('\n');
        }
        // The stay starting 1800000 ms (30 minutes) after the first is listed before it, so later
        // stays come first. indexOf above 0 requires at least one row before these two.
        assertTrue(stays.toString(), stays.indexOf("[00:30, 停留30分钟, 外滩]\n[00:00, 停留13分钟, 人民广场]") > 0);
        // a stay without an end time is not listed
        assertFalse(stays.toString(), stays.toString().contains("南京东路"));

        // the traces removed on the server: a pull to refresh empties the list
        session.put("outdoorTrace", "{\"items\":[]}");
        // Each FieldLocationFragment on the screen is refreshed directly, in place of a pull
        // gesture.
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.field.FieldLocationFragment) {
                ((com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.field.FieldLocationFragment) f).onRefresh();
            }
        }
        assertTrue(SignedInSession.await(() -> traces.getAdapter().getCount() == 0));
        // With no traces after the refresh, the empty view shows again.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mEmptyView).getVisibility());
    }

    @Test
    public void turningTrackingOnSendsEachFix() throws Exception {
        // The first position and the address the assertions below expect in the first sent point;
        // tearDown clears both.
        System.setProperty("stub.location", "31.23040,121.47370");
        System.setProperty("stub.location.address", "上海市黄浦区人民大道200号");
        session.put("outdoorTrace/ifEnded", "{\"result\":\"1\"}");
        session.put("outdoorTrace", "{\"items\":[]}");
        Activity screen = open();
        View turnOn = screen.findViewById(R.id.turn_btn);
        // The button is awaited rather than read at launch, and the empty view is checked only
        // after it shows.
        assertTrue(SignedInSession.await(() -> turnOn.getVisibility() == View.VISIBLE));
        // no traces yet: the empty view shows
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mEmptyView).getVisibility());

        turnOn.performClick();
        Intent[] started = new Intent[1];
        // Polls until the application records a started service; the one-slot array lets the
        // lambda hand the intent out.
        assertTrue(SignedInSession.await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null));
        assertEquals(ODLocationService.class.getName(), started[0].getComponent().getClassName());
        // Robolectric only records service starts, so the service is built from the recorded
        // intent and run through onCreate and onStartCommand here; it must then post a foreground
        // notification.
        ODLocationService service = Robolectric.buildService(ODLocationService.class, started[0]).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // Waits until the body recorded for /outdoorTrace carries tracePointType, the field every
        // sent point has.
        assertTrue(SignedInSession.await(() -> session.server.get("/outdoorTrace").getAsJsonObject().has("tracePointType")));
        JsonObject first = session.server.get("/outdoorTrace").getAsJsonObject();
        assertEquals(1, first.get("tracePointType").getAsInt());   // 开启外勤
        assertEquals("上海市黄浦区人民大道200号", first.get("place").getAsString());
        assertTrue(first.get("coordinate").getAsString(), first.get("coordinate").getAsString().contains("31.23"));

        // once the server took it (the time of the last fix sent is kept), the next fix, a minute later (the default
        // interval), is a plain trace point
        assertTrue(SignedInSession.await(() -> ODPreferences.getFieldLastTime() > 0));
        // The position moves before the next interval, so the second point can be told apart by
        // its 31.24 latitude.
        System.setProperty("stub.location", "31.24000,121.49000");
        // 61 seconds: the one-minute default interval plus one second of margin on the main
        // looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The second point is type 0, after the type 1 start point.
        assertTrue(SignedInSession.await(() -> session.server.get("/outdoorTrace").getAsJsonObject().get("tracePointType").getAsInt() == 0));
        assertTrue(session.server.get("/outdoorTrace").getAsJsonObject().get("coordinate").getAsString().contains("31.24"));
    }

    @Test
    public void aTraceStoppedHereShowsTheStartHintWhileAnotherDeviceTraces() throws Exception {
        session.put("outdoorTrace/ifEnded", "{\"result\":\"0\"}");   // tracing on this device
        session.put("outdoorTrace", "{\"items\":[]}");
        session.put("outdoorTrace/endtrace", "{\"result\":true}");
        Activity screen = open();
        View turnOn = screen.findViewById(R.id.turn_btn);
        assertTrue(SignedInSession.await(() -> turnOn.getVisibility() == View.GONE));   // the wave shows instead
        screen.findViewById(R.id.waveview).performClick();   // stops the trace
        // The turn-on button returns once the end call answered true.
        assertTrue(SignedInSession.await(() -> turnOn.getVisibility() == View.VISIBLE));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) ;

        // opened again while another device traces: this device stays stopped
        session.put("outdoorTrace/ifEnded", "{\"result\":\"2\"}");
        // The loop above drains every service start recorded so far, so the check below sees only
        // starts made by this second screen.
        Activity again = open();
        TextView hint = again.findViewById(R.id.incro_text);
        String start = again.getString(R.string.od_field_location_start);
        // With ifEnded at 2 the hint must read the od_field_location_start text.
        assertTrue(SignedInSession.await(() -> start.equals(hint.getText().toString())));
        assertEquals(View.VISIBLE, again.findViewById(R.id.turn_btn).getVisibility());
        // No service may start for this screen while the other device traces.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
