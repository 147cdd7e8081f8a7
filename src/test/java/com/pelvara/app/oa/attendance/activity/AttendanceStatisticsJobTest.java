/*
 * Checks that the attendance records and statistics entries open AttendanceWebActivity with H5
 * page URLs built from the attendance login. setUp grants location permissions and loads a login
 * (token kq-1, company c1) plus an arrangement, both timestamped now. The test then opens the
 * punch screen by deep link and follows its entries. The tap helper repeats a click until an
 * intent is recorded, because a single click can be swallowed, and webUrl reads the page URL from
 * that intent.
 */
package com.pelvara.app.oa.attendance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.webactivity.AttendanceWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * gct://kaoqin/sign, then "我的考勤" (records) and "统计": each record/statistics page is the kaoqin H5 page of the
 * signed-in attendance account (its token and company from "api/portal/wbg_app").
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceStatisticsJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // The punch screen is opened in this test, so location permissions are granted before it
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        long now = System.currentTimeMillis();
        session.put("/kaoqin/api/portal/wbg_app", "{\"access_token\":\"kq-1\",\"role\":\"admin\",\"if_cut\":\"0\","
                + "\"company_id\":\"c1\",\"timestamp\":" + now + "}");
        session.put("/kaoqin/api/interval/info_ex", "{\"timestamp\":" + now + ",\"code\":\"0\",\"wifi_or_gps\":\"3\","
                + "\"site_list\":[{\"id\":\"1\",\"name\":\"Head office\",\"latitude\":39.9150,\"longitude\":116.4040,\"allow_distance\":3000},"
                + "{\"id\":\"2\",\"name\":\"Guangzhou branch\",\"latitude\":23.1291,\"longitude\":113.2644,\"allow_distance\":500}],"
                + "\"time_info\":[]}");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** Taps a view (ButterKnife lets one tap through a frame) until the screen starts another; returns its intent. */
    private static Intent tap(android.app.Activity activity, int id) throws InterruptedException {
        // A one-element array lets the lambda pass out the started intent. await keeps calling the
        // lambda until it returns true.
        Intent[] started = new Intent[1];
        assertTrue(SignedInSession.await(() -> {
            activity.findViewById(id).performClick();
            return (started[0] = shadowOf(activity).getNextStartedActivity()) != null;
        }));
        return started[0];
    }

    /**
     * Reads the private login field by reflection. A missing field fails the test as an
     * AssertionError instead of a checked exception.
     */
    private static Object login(AttendanceDayStatistcActivity statistics) {
        try {
            java.lang.reflect.Field field = AttendanceDayStatistcActivity.class.getDeclaredField("login");
            field.setAccessible(true);
            return field.get(statistics);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String webUrl(Intent intent) {
        assertNotNull(intent);
        assertEquals(AttendanceWebActivity.class.getName(), intent.getComponent().getClassName());
        // Only the URL extra is returned. The component check makes the test fail here if some
        // other screen was started.
        return intent.getStringExtra(AttendanceWebActivity.URL_LOAD);
    }

    @Test
    public void recordsAndDayStatisticsOpenTheAccountsPages() throws Exception {
        AttendanceActivity activity = (AttendanceActivity) SignedInSession.open("gct://kaoqin/sign");
        // "我的考勤" does nothing until the attendance login has arrived
        String records = webUrl(tap(activity, R.id.myAttend));
        // The records URL starts with the test server's base URL, then the kaoqin summary page
        // with identity=mine and type=record, then the account's query.
        assertTrue(records, records.startsWith(session.server.url() + "kaoqin/h5/summary.html?identity=mine&type=record&"));
        assertTrue(records, records.contains("access_token=kq-1&company_id=c1"));

        // The statistics entry is tapped with the same retrying helper, and its intent is launched
        // as the next screen.
        AttendanceDayStatistcActivity statistics = (AttendanceDayStatistcActivity) SignedInSession.launch(tap(activity, R.id.mExceptAttend));
        // The day and exception entries build their URLs from the login, so they are tapped only
        // after the login has been loaded.
        assertTrue(SignedInSession.await(() -> login(statistics) != null));
        statistics.findViewById(R.id.day_statistic).performClick();
        String day = webUrl(shadowOf(statistics).getNextStartedActivity());
        assertTrue(day, day.contains("/summary_day.html?&access_token=kq-1&company_id=c1"));
        // The exception page uses the same token and is the summary page opened on its abnormal
        // tab.
        statistics.findViewById(R.id.exception).performClick();
        String abnormal = webUrl(shadowOf(statistics).getNextStartedActivity());
        assertTrue(abnormal, abnormal.contains("/summary.html?currentTab=abnormal&access_token=kq-1"));
    }
}
