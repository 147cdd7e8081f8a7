/*
 * Starts the device list through its own runActivity from a bare host. It then checks the rows fed
 * from outdoor/device, that a failing next page leaves them in place, and that an empty uuid gives
 * the empty view. The helper start launches the intent runActivity recorded on the host, so the
 * filled and the empty screen both come from that entry point. The middle part makes the server
 * refuse the endpoint and calls onLoad directly. It then waits on the request count and OkHttp's
 * running calls before idling the main looper.
 */
package com.pelvara.app.oa.outdoor.moudle.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The device list (the check-ins made from one device on a day). Nothing in the app starts it; it is opened with its own
 * ODDeviceListActivity.runActivity. Fed at GET "outdoor/device": the user count header, the records and the masked
 * device id as footer; without a uuid it shows its empty view at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ODDeviceListJobTest {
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
    public void listsTheDevicesCheckInsAndNeedsAUuid() throws Exception {
        session.put("/outdoor/device", "{\"personCount\":2,\"items\":["
                + "{\"id\":11,\"title\":\"拜访客户\",\"place\":\"东湖路1号\",\"createdAt\":1600000000000,\"createdByIdInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"}},"
                + "{\"id\":12,\"title\":\"设备巡检\",\"place\":\"西山路2号\",\"createdAt\":1600003600000,\"createdByIdInfo\":{\"id\":\"8\",\"fullname\":\"Han Meimei\"}}]}");
        // The createAt passed equals the first fed record's createdAt.
        Activity list = start("ABCDEFGH", 1600000000000L);
        RecyclerView rows = list.findViewById(R.id.mRecyclerView);
        // Four adapter items: the user-count header, the two records and the device-id footer.
        assertTrue(SignedInSession.await(() -> rows.getAdapter().getItemCount() == 4));
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        String shown = String.join("\n", SignedInSession.texts(rows));
        // The uuid ABCDEFGH shows as ABC****FGH: its first three and last three characters around
        // four asterisks.
        assertTrue(shown, shown.contains("当天共有2人使用该设备") && shown.contains("拜访客户") && shown.contains("Han Meimei")
                && shown.contains("西山路2号") && shown.contains("设备号：ABC****FGH"));
        assertEquals(View.GONE, list.findViewById(R.id.mEmptyView).getVisibility());
        // a next page that fails leaves the devices shown
        session.server.refuse("/outdoor/device", "500", "busy");
        ((ODDeviceListActivity) list).onLoad();
        // The wait needs both a second recorded request and no OkHttp call still running, so the
        // failed call has ended before the main looper is idled.
        assertTrue(SignedInSession.await(() -> session.server.requests("/outdoor/device").size() == 2
                && com.pelvara.lib.sdk.net.http.PelvaraRestClient.getOkHttpClient().dispatcher().runningCallsCount() == 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the failed page the adapter still holds the same four items.
        assertEquals(4, rows.getAdapter().getItemCount());

        // With an empty uuid, the empty view shows and the swipe layout is gone right after
        // launch, with nothing fed or awaited.
        Activity empty = start("", 1600000000000L);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.mEmptyView).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.swipe_layout).getVisibility());
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount());
    }

    private static Activity start(String uuid, long createAt) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ODDeviceListActivity.runActivity(host, uuid, createAt);
        return SignedInSession.launch(shadowOf(host).getNextStartedActivity());
    }
}
