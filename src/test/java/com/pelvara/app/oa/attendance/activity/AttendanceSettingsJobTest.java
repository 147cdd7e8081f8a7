/*
 * A Robolectric test starts the attendance settings screen directly, with a stub server answering
 * the attendance login, the Wi-Fi list and the site list. From there it walks to the Wi-Fi list,
 * that list's add screen and the site list. Each child screen is launched by hand from the intent
 * its tap recorded. Each list is laid out on a fixed area before its texts are read, since a
 * RecyclerView binds no rows until it is laid out.
 */
package com.pelvara.app.oa.attendance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The attendance admin's settings ("考勤管理", opened from the punch screen's settings): "考勤WiFi" lists the company's
 * Wi-Fi networks and its add screen, off Wi-Fi, shows the "connect to Wi-Fi" tip instead of a network to add;
 * "考勤地点" lists the sites with their allowed distances.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceSettingsJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        session.put("/kaoqin/api/portal/wbg_app", "{\"access_token\":\"kq-1\",\"role\":\"admin\",\"if_cut\":\"0\",\"company_id\":\"c1\"}");
        // Exactly two networks, as shownItems waits for an item count of two.
        session.put("/kaoqin/api/wifi/list", "{\"wifi_list\":[{\"id\":\"w1\",\"name\":\"Office-5G\",\"company_id\":\"c1\",\"mac_address\":\"a4:50:46:11:22:33\"},"
                + "{\"id\":\"w2\",\"name\":\"Office-Guest\",\"company_id\":\"c1\",\"mac_address\":\"a4:50:46:44:55:66\"}]}");
        // Distances come as the strings "300" and "500"; the site list must show them as 300米 and
        // 500米.
        session.put("/kaoqin/api/admin/site", "{\"site_list\":[{\"id\":\"s1\",\"site\":\"总部大楼\",\"allow_distance\":\"300\",\"latitude\":39.90882,\"longitude\":116.39747},"
                + "{\"id\":\"s2\",\"site\":\"上海分部\",\"allow_distance\":\"500\",\"latitude\":31.2304,\"longitude\":121.4737}]}");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void wifiAndSitesAreListed() throws Exception {
        Activity settings = SignedInSession.launch(AttendanceSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AttendanceSettingActivity.class));

        settings.findViewById(R.id.tv_wifi).performClick();
        Activity wifi = SignedInSession.launch(shadowOf(settings).getNextStartedActivity());
        assertEquals("考勤WiFi", wifi.getTitle().toString());
        String networks = shownItems(wifi);
        assertTrue(networks, networks.contains("Office-5G") && networks.contains("Office-Guest"));

        // The add menu item only records an intent, which is then launched by hand.
        shadowOf(wifi).clickMenuItem(R.id.add);
        Activity add = SignedInSession.launch(shadowOf(wifi).getNextStartedActivity());
        assertTrue(add instanceof AddKaoQinWifiActivity);
        // Nothing in the test sets up a Wi-Fi connection, so the empty tip is visible and the
        // network view is gone.
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_empty_view).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.show_wifi_view).getVisibility());

        settings.findViewById(R.id.tv_loaction).performClick();
        Activity sites = SignedInSession.launch(shadowOf(settings).getNextStartedActivity());
        assertEquals("考勤地点", sites.getTitle().toString());
        String places = shownItems(sites);
        assertTrue(places, places.contains("总部大楼") && places.contains("300米") && places.contains("上海分部") && places.contains("500米"));
    }

    /** The texts of the screen's list once it holds two items (laid out on a phone-sized area). */
    private static String shownItems(Activity screen) throws InterruptedException {
        // Waits for exactly two items, so each list answer used here must hold two entries.
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        assertTrue(SignedInSession.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
        // Measuring and laying out at 1080×1920 px binds the rows, so their texts can be
        // collected.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Joined with newlines into one string, so one contains check can cover several names.
        return String.join("\n", SignedInSession.texts(list));
    }
}
