/*
 * Two tests drive place search through system properties: stub.places supplies the POI search's
 * candidates, and stub.location with stub.location.address supplies the located position. All
 * three are cleared in tearDown so they cannot leak into other tests. The first test opens a
 * schedule, then its editor, then the search started from the place row; it types keywords and
 * checks the rows, the clearing, and the place returned on a tap. The second goes through
 * MapActivity with page_type 1 to the check-in place picker and checks which nearby places are
 * listed, in what order, and what OK returns.
 */
package com.pelvara.app.oa.outdoor.other.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODSelectLocationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索地点 as the schedule editor opens it (地点 row of a schedule that has a place): the typed text is the first
 * choice, then the map search's places round the schedule's place that hold the text (the POI search stand-in
 * searches the places given in "stub.places"), nearest first; an emptied keyword clears the list and searches nothing.
 * The check-in's place picker (选择位置) lists the offices and homes round the located position from the same search.
 */
@RunWith(RobolectricTestRunner.class)
public class PoiSearchJobTest {
    /**
     * The schedule's loc seeds the search box and its coordinate is the point the search works
     * around; the coordinate is a JSON array inside a string.
     */
    private static final String SCHEDULE = "{\"id\":\"s1\",\"content\":\"Client visit\",\"startAt\":1797379200000,"
            + "\"endAt\":1797382800000,\"loc\":\"人民广场\",\"coordinate\":\"[\\\"31.2350\\\",\\\"121.4800\\\"]\","
            + "\"createdAt\":1797300000000,\"createdById\":\"7\",\"createdByIdInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"},"
            + "\"invited\":{\"singleInviteItems\":[7],\"total\":1,\"accepted\":1}}";
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // Four candidates: two cafés near the schedule's place, a museum whose name lacks the
        // keyword, and a café in another city that the keyword search must leave out.
        System.setProperty("stub.places", "["
                + "{\"name\":\"星巴克咖啡(来福士店)\",\"address\":\"西藏中路268号\",\"province\":\"上海市\",\"city\":\"上海市\",\"district\":\"黄浦区\",\"latitude\":31.2330,\"longitude\":121.4750},"
                + "{\"name\":\"Manner咖啡(南京东路店)\",\"address\":\"南京东路300号\",\"province\":\"上海市\",\"city\":\"上海市\",\"district\":\"黄浦区\",\"latitude\":31.2390,\"longitude\":121.4800},"
                + "{\"name\":\"上海博物馆\",\"address\":\"人民大道201号\",\"province\":\"上海市\",\"city\":\"上海市\",\"district\":\"黄浦区\",\"latitude\":31.2290,\"longitude\":121.4700},"
                + "{\"name\":\"Seesaw咖啡(苏州店)\",\"address\":\"观前街1号\",\"province\":\"江苏省\",\"city\":\"苏州市\",\"district\":\"姑苏区\",\"latitude\":31.3100,\"longitude\":120.6200}]");
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.places");
        System.clearProperty("stub.location");
        System.clearProperty("stub.location.address");
        session.stop();
    }

    /**
     * Rows are read from the adapter items with String.valueOf, so each row is its item's string
     * form; the test expects the title and address joined by a newline.
     */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(String.valueOf(list.getAdapter().getItem(i)));
        return out;
    }

    /**
     * Depth-first search returning the first ListView in child order, or null when none is found.
     */
    private static ListView listOf(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listOf(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void findsNearbyPlacesForTheKeyword() throws Exception {
        // The detail screen loads the schedule and its comment log from these two paths, so both
        // are seeded before it opens.
        session.put("schedule/s1", SCHEDULE);
        session.put("comments/list/withLog", "[{\"id\":\"c1\",\"objectId\":\"s1\",\"content\":\"See you there\","
                + "\"createdAt\":\"1797300100000\",\"createdByIdInfo\":{\"id\":\"8\",\"fullname\":\"Dan\"}}]");
        Activity detail = SignedInSession.open("gct://schedule/detail?id=s1");
        assertTrue(SignedInSession.await(() -> SignedInSession.text(detail).contains("Client visit")));
        // its 编辑 item (a schedule that doesn't repeat)
        ScheduleCreateActivity.runActivity(detail, ScheduleData.builder(SCHEDULE), 0L, 0);
        // The editor was started from the detail, so its intent is taken from the detail's queue
        // and launched.
        Activity editor = SignedInSession.launch(shadowOf(detail).getNextStartedActivity());
        editor.findViewById(R.id.item_location).performClick();
        // The place row starts the search for a result, so its intent is read from the for-result
        // record.
        Intent search = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(PoiSearchActivity.class.getName(), search.getComponent().getClassName());
        Activity screen = SignedInSession.launch(search);
        ListView list = listOf(screen.findViewById(R.id.custom_layout));
        // The keyword box is taken to be the first child of the list's parent.
        EditText keyword = (EditText) ((ViewGroup) list.getParent()).getChildAt(0);
        // opened with the schedule's place as the text: nothing nearby is called 人民广场
        assertTrue(SignedInSession.await(() -> rows(list).size() == 1));
        // The first row echoes the typed text in the 使用 "…" form, here and again after 咖啡.
        assertEquals("使用 \"人民广场\"", rows(list).get(0));

        keyword.setText("咖啡");
        // With 咖啡, only the two cafés in the schedule's city match, giving three rows with the
        // typed-text row.
        assertTrue(SignedInSession.await(() -> rows(list).size() == 3));
        assertEquals("使用 \"咖啡\"", rows(list).get(0));
        assertEquals("星巴克咖啡(来福士店)\n西藏中路268号", rows(list).get(1));
        assertEquals("Manner咖啡(南京东路店)\n南京东路300号", rows(list).get(2));

        // an emptied keyword clears the list, and no search answers later
        keyword.setText("");
        // The rows are checked straight after the text change, before any main-thread task runs,
        // so the clearing must happen at once.
        assertTrue(rows(list).isEmpty());
        // Running every queued main-thread task gives any late search reply its chance to refill
        // the list, and the list must still be empty afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows(list).isEmpty());

        keyword.setText("咖啡");
        assertTrue(SignedInSession.await(() -> rows(list).size() == 3));
        // Position 2 is the second café, because row 0 is the typed-text choice.
        shadowOf(list).performItemClick(2);
        assertEquals(PoiSearchActivity.RESULT_CODE, shadowOf(screen).getResultCode());
        // The chosen place comes back as a Serializable under "data_poi", together with
        // PoiSearchActivity.RESULT_CODE.
        PoiData chosen = (PoiData) shadowOf(screen).getResultIntent().getSerializableExtra("data_poi");
        assertEquals("Manner咖啡(南京东路店)", chosen.addressTitle);
        assertEquals("黄浦区", chosen.district);
        // The given latitude of 31.2390 lies outside this window, so the returned place must carry
        // the converted coordinate rather than the raw input.
        assertTrue(String.valueOf(chosen.latitude), chosen.latitude > 31.24 && chosen.latitude < 31.25);   // BD-09, as Baidu's search gives it
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly, or
     * null when none matches.
     */
    private static View viewWithText(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** 选择位置 (the check-in's place picker): the offices and homes within 500 m of the located position. */
    @Test
    public void selectLocationListsNearbyOfficesAndHomes() throws Exception {
        // Location permissions are granted so the picker takes its locating path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Located position as "lat,lng"; the address string is what the picker shows as its first
        // row.
        System.setProperty("stub.location", "31.23040,121.47370");
        System.setProperty("stub.location.address", "上海市黄浦区人民大道200号");
        // Replaces setUp's candidates with four tagged places: an office and a housing estate near
        // the position, a café whose tag is not listed, and an office farther off.
        System.setProperty("stub.places", "["
                + "{\"name\":\"来福士广场办公楼\",\"tag\":\"写字楼\",\"address\":\"西藏中路268号\",\"province\":\"上海市\",\"city\":\"上海市\",\"district\":\"黄浦区\",\"latitude\":31.2320,\"longitude\":121.4745},"
                + "{\"name\":\"福州路小区\",\"tag\":\"小区\",\"address\":\"福州路600号\",\"province\":\"上海市\",\"city\":\"上海市\",\"district\":\"黄浦区\",\"latitude\":31.2312,\"longitude\":121.4741},"
                + "{\"name\":\"星巴克咖啡\",\"tag\":\"咖啡厅\",\"address\":\"人民大道100号\",\"province\":\"上海市\",\"city\":\"上海市\",\"district\":\"黄浦区\",\"latitude\":31.2306,\"longitude\":121.4739},"
                + "{\"name\":\"陆家嘴金融中心\",\"tag\":\"写字楼\",\"address\":\"世纪大道8号\",\"province\":\"上海市\",\"city\":\"上海市\",\"district\":\"浦东新区\",\"latitude\":31.2360,\"longitude\":121.5010}]");
        // page_type 1 with location_from 100 makes MapActivity forward to the place picker.
        Activity map = SignedInSession.launch(new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
                .putExtra("page_type", 1).putExtra("location_from", 100));
        // A start may be recorded on the activity's shadow or on the application's, so each poll
        // checks both; the one-element array carries the hit out of the lambda.
        Intent[] next = new Intent[1];
        assertTrue(SignedInSession.await(() -> (next[0] = shadowOf(map).getNextStartedActivity()) != null
                || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        Activity screen = SignedInSession.launch(next[0]);
        assertTrue(SignedInSession.await(() -> SignedInSession.text(screen).contains("来福士广场办公楼")));
        String shown = SignedInSession.text(screen);
        // the located place first, then the matches nearest first; the café (no such category) and the office
        // 2.6 km away are not listed
        assertTrue(shown, shown.indexOf("上海市黄浦区人民大道200号") < shown.indexOf("福州路小区")
                && shown.indexOf("福州路小区") < shown.indexOf("来福士广场办公楼"));
        assertFalse(shown, shown.contains("星巴克咖啡") || shown.contains("陆家嘴金融中心"));
        assertTrue(shown, shown.contains("上海市黄浦区西藏中路268号"));   // the detail gets the province and district in front

        View row = viewWithText(screen.getWindow().getDecorView(), "来福士广场办公楼");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        // Idling the main looper lets the selection settle before menu item 1 returns the chosen
        // place under EXTRA_RESULT.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen).clickMenuItem(1);
        PoiData chosen = (PoiData) shadowOf(screen).getResultIntent().getSerializableExtra(ODSelectLocationActivity.EXTRA_RESULT);
        assertEquals("来福士广场办公楼", chosen.addressTitle);
    }
}
