/*
 * Punches on the attendance screen under a Wi-Fi-only arrangement and checks that the connected
 * network's BSSID decides the outcome. setUp fixes a position through a system property and loads
 * a login, an arrangement listing two company networks and one site, a punch reply and the Wi-Fi
 * list. tearDown clears the property and stops the session. Each test first sets the connected
 * network with onWifi, then openAndPunch opens the screen by deep link, waits for the arrangement,
 * taps the punch button and waits for the result dialog, whose two text lines status() joins.
 */
package com.pelvara.app.oa.attendance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * gct://kaoqin/sign with a Wi-Fi-only arrangement ("wifi_or_gps":"2", the company's two networks): on one of them the
 * punch succeeds though the position is far from every site, and "WiFi信息" lists the networks with the connected tip;
 * on another network the punch is refused with the no-Wi-Fi message.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceWifiPunchJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // Sets the position used for the punch. It is far more than 3000 metres from the only
        // listed site, so a GPS check alone would not let the punch through.
        System.setProperty("stub.location", "31.23040,121.47370");
        long now = System.currentTimeMillis();
        // The two company networks. The arrangement and the Wi-Fi list reply share this array.
        String wifi = "[{\"id\":\"w1\",\"name\":\"Office-5G\",\"company_id\":\"c1\",\"mac_address\":\"a4:50:46:11:22:33\"},"
                + "{\"id\":\"w2\",\"name\":\"Office-Guest\",\"company_id\":\"c1\",\"mac_address\":\"a4:50:46:44:55:66\"}]";
        session.put("/kaoqin/api/portal/wbg_app", "{\"access_token\":\"kq-1\",\"role\":\"admin\",\"if_cut\":\"0\","
                + "\"company_id\":\"c1\",\"timestamp\":" + now + "}");
        // wifi_or_gps is 2, with one slot whose start and stop are an hour before and after now
        // and whose punch windows open and close two hours before and after now, so a punch made
        // now falls inside the slot.
        session.put("/kaoqin/api/interval/info_ex", "{\"timestamp\":" + now + ",\"code\":\"0\",\"wifi_or_gps\":\"2\",\"wifi_list\":" + wifi + ","
                + "\"site_list\":[{\"id\":\"1\",\"name\":\"Head office\",\"latitude\":39.9150,\"longitude\":116.4040,\"allow_distance\":3000}],"
                + "\"time_info\":[{\"start\":" + (now - 3600000) + ",\"stop\":" + (now + 3600000) + ",\"start_begin\":" + (now - 7200000)
                + ",\"time_info_type\":\"0\",\"interval_type\":[\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\"],\"start_end\":" + (now + 7200000)
                + ",\"stop_begin\":" + (now - 7200000) + ",\"stop_end\":" + (now + 7200000) + "}]}");
        // The reply to the punch itself, which returns now as the punch time.
        session.put("/kaoqin/api/punch/do", "{\"punch_time\":" + now + "}");
        // The reply the Wi-Fi info screen loads its list from.
        session.put("/kaoqin/api/wifi/get_wifi", "{\"wifi_list\":" + wifi + "}");
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.location");
        session.stop();
    }

    @Test
    public void punchOnACompanyNetworkAndItsList() throws Exception {
        // This BSSID is Office-Guest's address in upper case, while the list stores it in lower
        // case, and the test still expects the punch to succeed.
        onWifi("A4:50:46:44:55:66");
        AttendanceActivity activity = openAndPunch();
        assertTrue(status(), status().contains("打卡成功"));

        activity.findViewById(R.id.mWifiInfo).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The Wi-Fi entry opens the manager screen in its worker Wi-Fi mode.
        assertEquals(AttendanceManagerActivity.WORKER_WIFI_TYPE, next.getIntExtra(AttendanceManagerActivity.SHOW_WIFI_TYPE, -1));
        Activity networks = SignedInSession.launch(next);
        android.support.v7.widget.RecyclerView list = networks.findViewById(R.id.recyclerview);
        assertTrue(SignedInSession.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
        // The list is measured by hand at 1080 by 1920 pixels so both rows exist as child views
        // that can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        String shown = String.join("\n", SignedInSession.texts(list));
        assertTrue(shown, shown.contains("Office-Guest") && shown.contains("Office-5G"));
        // The connected-network tip is visible, with the device on one of the listed networks.
        assertEquals(View.VISIBLE, networks.findViewById(R.id.tv_connect_wifi).getVisibility());
    }

    @Test
    public void punchOnAnotherNetworkIsRefused() throws Exception {
        // This BSSID matches neither company network.
        onWifi("00:11:22:33:44:55");
        AttendanceActivity activity = openAndPunch();
        assertTrue(status(), status().contains(activity.getString(R.string.kaoqin_no_wifi)));
    }

    /**
     * Makes the active network a connected Wi-Fi network and sets the BSSID the Wi-Fi manager
     * reports. Both come from the application context's system services.
     */
    private static void onWifi(String bssid) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private static AttendanceActivity openAndPunch() throws Exception {
        AttendanceActivity activity = (AttendanceActivity) SignedInSession.open("gct://kaoqin/sign");
        // Waits until the punch button is enabled and the screen's list shows two rows, meaning
        // the arrangement has been applied.
        assertTrue("arrangement loaded", SignedInSession.await(() -> activity.findViewById(R.id.signBtn).isEnabled()
                && activity.mRecyclerView.getAdapter() != null && activity.mRecyclerView.getAdapter().getItemCount() == 2));
        activity.findViewById(R.id.signBtn).performClick();
        // The result of this await is not asserted. If no result dialog appeared, status() fails
        // instead.
        SignedInSession.await(() -> ShadowDialog.getLatestDialog() instanceof com.pelvara.app.oa.attendance.dialog.MySigninMesgDialog);
        return activity;
    }

    private static String status() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof com.pelvara.app.oa.attendance.dialog.MySigninMesgDialog);
        // Returns the status and the message joined by |, so a single contains check covers both
        // lines.
        return ((TextView) dialog.findViewById(R.id.tv_status)).getText() + "|" + ((TextView) dialog.findViewById(R.id.tv_mesg)).getText();
    }
}
