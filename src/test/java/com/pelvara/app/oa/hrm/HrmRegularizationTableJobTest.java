/*
 * Opens the regularization reminder screen and the attendance table through their static
 * navigation helpers from a plain host activity, then launches the intent each helper queued on
 * the host. The reminder half checks that a pending regularization reminder can remind the
 * employee, that a finished one hides its buttons, and that a contract reminder can be marked
 * processed. The table half builds a date list spanning two years and checks the page URL. The URL
 * carries the session token, and also the year and month when the requested month is found in the
 * list.
 */
package com.pelvara.app.oa.hrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.hrm.model.RemindItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** HR: the regularization and contract reminders opened from the alerts, and the attendance table. */
@RunWith(RobolectricTestRunner.class)
public class HrmRegularizationTableJobTest {
    private SignedInSession session;
    /** the screen the app starts it from */
    private android.app.Activity host;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // An empty activity set up only to act as the caller, so the intents the helpers start can
        // be taken from its shadow.
        host = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Builds a reminder as the alerts list would pass it: status 1 and fixed names and update
     * time, with only id and type varying.
     */
    private static RemindItem remind(long id, int remindType) {
        RemindItem item = new RemindItem();
        item.id = id;
        item.remindType = remindType;
        item.status = 1;
        item.remindUserName = "Ann";
        item.receiveUserName = "Li Lei";
        item.updateTime = 1700000000000L;
        return item;
    }

    private HrmRegularizationActivity open(RemindItem item) throws Exception {
        // as a row of the alerts list opens it
        HrmRegularizationActivity.navHrmRegularizationActivity(host, item);
        // The helper only queues the intent on the host; launching it is what actually runs the
        // screen.
        return (HrmRegularizationActivity) SignedInSession.launch(shadowOf(host).getNextStartedActivity());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void regularizationRemindsTheEmployeeAndContractIsProcessed() throws Exception {
        // Detail responses for reminders 5 and 6. Reminder 6 has status 2, type 3 and a finishing
        // user, and is the finished case checked further down.
        session.put("/hrm/remind/5", "{\"id\":5,\"status\":1,\"remindType\":1,\"receiveType\":2,\"remindUserName\":\"Ann\","
                + "\"receiveUserName\":\"Li Lei\",\"remindUserJoinAt\":1690000000000,\"remindUserRegularDate\":1700000000000,"
                + "\"contractEndDate\":1700000000000}");
        session.put("/hrm/remind/6", "{\"id\":6,\"status\":2,\"type\":3,\"remindType\":1,\"receiveType\":2,\"remindUserName\":\"Bob\","
                + "\"finishUserId\":7,\"finishUserName\":\"Li Lei\",\"contractEndDate\":1700000000000}");
        HrmRegularizationActivity activity = open(remind(5, 1));
        // Waits for the title built from the employee's name, which appears once the detail has
        // loaded.
        assertTrue(SignedInSession.await(() -> "Ann试用期到期转正提醒".contentEquals(((TextView) activity.findViewById(R.id.name)).getText())));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llHRMLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llContractLayout).getVisibility()); // no 知道了/已处理
        SignedInSession.tap(activity.findViewById(R.id.regularization_alert_btn));
        android.support.v7.app.AlertDialog dialog = null;
        // Keeps the last support AlertDialog among the shown dialogs and skips dialogs of any
        // other type.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof android.support.v7.app.AlertDialog) dialog = (android.support.v7.app.AlertDialog) shown;
        }
        assertEquals("提醒Ann填写转正申请", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        SignedInSession.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(SignedInSession.await(() -> "提醒成功".equals(ShadowToast.getTextOfLatestToast())));
        // Confirming posts id 5 with type 1 to /hrm/remind/finish, after which the button layout
        // is hidden.
        JsonObject sent = session.server.get("/hrm/remind/finish").getAsJsonObject();
        assertEquals(5, sent.get("id").getAsInt());
        assertEquals(1, sent.get("type").getAsInt());
        assertEquals(View.GONE, activity.findViewById(R.id.llHRMLayout).getVisibility());

        // a reminder the user already set to regularize by itself: no buttons, "you" did it
        HrmRegularizationActivity done = open(remind(6, 1));
        TextView told = done.findViewById(R.id.regularization_alert_tv);
        // The finished reminder's text is expected with 你 in place of the finisher's name.
        assertTrue(SignedInSession.await(() -> told.getText().toString().equals(done.getString(R.string.regularization_auto_change_alert, "你"))));
        assertEquals(View.GONE, done.findViewById(R.id.llHRMLayout).getVisibility());

        // a contract reminder is shown from the list's copy and marked processed
        HrmRegularizationActivity contract = open(remind(7, 2));
        assertEquals("Ann人事合同到期提醒", ((TextView) contract.findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, contract.findViewById(R.id.llInData).getVisibility());
        assertEquals(View.VISIBLE, SignedInSession.withText(contract.getWindow().getDecorView(), contract.getString(R.string.schedule_remind_know)).getVisibility());
        SignedInSession.tap(contract.findViewById(R.id.tvProcessed));
        // Marking the reminder processed posts its id to /remind/contractFinish and closes the
        // screen.
        assertTrue(SignedInSession.await(contract::isFinishing));
        assertEquals(7, session.server.get("/remind/contractFinish").getAsJsonObject().get("id").getAsInt());
        assertEquals("处理完成", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns midnight local time of the given day. clear() drops the current time fields, and
     * month is 1-based here but 0-based in Calendar, so at(2026, 11, 15) sets Calendar month 10.
     */
    private static long at(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    @Test
    public void tableOpensTheMonthOfTheDateListOnTheWebPage() throws Exception {
        // Two years: 2025 with December, and 2026 with November and December.
        session.put("/attendance/dateList", "{\"items\":["
                + "{\"year\":2025,\"attendanceDates\":[{\"month\":\"12\",\"startDate\":" + at(2025, 12, 1) + ",\"endDate\":" + at(2025, 12, 31) + "}]},"
                + "{\"year\":2026,\"attendanceDates\":[{\"month\":\"11\",\"startDate\":" + at(2026, 11, 1) + ",\"endDate\":" + at(2026, 11, 30) + "},"
                + "{\"month\":\"12\",\"startDate\":" + at(2026, 12, 1) + ",\"endDate\":" + at(2026, 12, 31) + "}]}]}");
        // everyone's table for a day of November 2026, as the attendance screen opens it
        HrmTableActivity.navHrmTableActivity(host, at(2026, 11, 15), HrmTableActivity.PAGE_TYPE_ALL);
        HrmTableActivity all = (HrmTableActivity) SignedInSession.launch(shadowOf(host).getNextStartedActivity());
        WebView web = all.findViewById(R.id.webview);
        // years fills once the date list arrives, with one entry per year, hence 2.
        assertTrue(SignedInSession.await(() -> all.years.size() == 2));
        String url = shadowOf(web).getLastLoadedUrl();
        // 15 November 2026 lies within the 2026 November period, so the page gets
        // year=2026&month=11 and the selector shows that period's first and last days.
        assertTrue(url, url.startsWith(session.server.url() + "web-static/attendance/list.html?at=token-1&year=2026&month=11"));
        assertEquals("2026年11月01日-2026年11月30日", ((TextView) all.findViewById(R.id.time_select)).getText().toString());

        // one's own table asked for a year the list lacks: the page opens without year and month
        HrmTableActivity.navHrmTableActivity(host, 5, 0, HrmTableActivity.PAGE_TYPE_SELF);
        // With no matching period, the URL is expected to stop right after at=token-1&, ending in
        // an & with no year or month.
        HrmTableActivity own = (HrmTableActivity) SignedInSession.launch(shadowOf(host).getNextStartedActivity());
        assertTrue(SignedInSession.await(() -> own.years.size() == 2));
        String ownUrl = shadowOf((WebView) own.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(ownUrl, ownUrl.endsWith("web-static/attendance/mylist.html?at=token-1&"));
        assertFalse(ownUrl.contains("year="));
    }
}
