package com.pelvara.app.oa.hrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.List;

/** HR: my attendance of this month, the reminders, an attendance category's people and an HR notice. */
@RunWith(RobolectricTestRunner.class)
public class HrmJobsTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Measures and lays the list out at 1080 by 1920 first, because a RecyclerView creates no row
     * views, and so shows no texts, until it has been laid out.
     */
    private static List<String> shown(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return SignedInSession.texts(list);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void attendanceShowsThisMonthsCountsAndExceptions() throws Exception {
        Calendar now = Calendar.getInstance();
        // The single period runs from ten days ago (10 × 86 400 000 ms) to now and carries the
        // current month number, so it matches the current month whatever day the test runs on.
        long start = now.getTimeInMillis() - 10L * 86400000;
        session.put("/hrm/attendance/dateList", "{\"items\":[{\"year\":" + now.get(Calendar.YEAR) + ",\"attendanceDates\":["
                + "{\"startDate\":" + start + ",\"endDate\":" + now.getTimeInMillis() + ",\"month\":\"" + (now.get(Calendar.MONTH) + 1) + "\"}]}]}");
        // Two exceptions: one on the period's first day with clockTime 0, and one the next day,
        // clocked ten minutes (600 000 ms) after its time point. The counts 2, 18 and 1 are
        // expected back as text in the three header fields.
        session.put("/hrm/attendance/exception", "{\"exceptionDays\":2,\"normalDays\":18,\"overTimes\":1,\"attendanceExceptions\":["
                + "{\"id\":1,\"timePoint\":" + start + ",\"clockTime\":0,\"exception\":\"缺卡\",\"attendanceDate\":\"" + start + "\"},"
                + "{\"id\":2,\"timePoint\":" + (start + 86400000) + ",\"clockTime\":" + (start + 86400000 + 600000)
                + ",\"exception\":\"迟到\",\"attendanceDate\":\"" + (start + 86400000) + "\"}]}");
        // as HrmMainActivity opens it (HrmAttendanceActivity.navHrmAttendanceActivity) for a member
        HrmAttendanceActivity activity = SignedInSession.launch(HrmAttendanceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HrmAttendanceActivity.class).putExtra("_intent_admin", false));
        RecyclerView list = activity.findViewById(R.id.list);
        // The adapter is set only after the fetch returns, so the test waits until it holds both
        // exception rows.
        assertTrue(SignedInSession.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
        assertEquals("2", ((TextView) activity.findViewById(R.id.attendance_error)).getText().toString());
        assertEquals("18", ((TextView) activity.findViewById(R.id.attendance_normal)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.attendance_over)).getText().toString());
        List<String> rows = shown(list);
        // rows.toString() is the failure message, so a failure shows what was on screen.
        assertTrue(rows.toString(), rows.contains("缺卡") && rows.contains("迟到"));

        // 提醒 on the toolbar opens the reminders
        SignedInSession.tap(SignedInSession.withText(activity.getWindow().getDecorView(), activity.getString(R.string.to_remind)));
        assertEquals(HrmAlertActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alertsKeepRegularizationAndContractReminders() throws Exception {
        // Three reminders with remind types 1, 2 and 3; only the first two are expected in the
        // list, so the type-3 one named Cid must be dropped.
        session.put("/hrm/remind/list", "{\"items\":["
                + "{\"id\":1,\"status\":1,\"remindType\":1,\"remindUserName\":\"Ann\",\"updateTime\":1700000000000},"
                + "{\"id\":2,\"status\":2,\"remindType\":2,\"remindUserName\":\"Bob\",\"updateTime\":1700000900000},"
                + "{\"id\":3,\"status\":1,\"remindType\":3,\"remindUserName\":\"Cid\",\"updateTime\":1700000900000}]}");
        // as the attendance screen's bell opens it
        HrmAlertActivity activity = SignedInSession.launch(HrmAlertActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HrmAlertActivity.class));
        // remindItems is read straight from the activity; it reaches 2 only after the filtered
        // response has been applied.
        assertTrue(SignedInSession.await(() -> activity.remindItems.size() == 2));
        List<String> rows = shown(activity.recyclerView);
        assertTrue(rows.toString(), rows.contains("Ann") && rows.contains("Bob") && !rows.contains("Cid"));
        assertEquals(View.GONE, activity.emptyView.getVisibility());
    }

    /** The form that the app opens with the fields of a fetched form filled: field name to value. */
    private static java.util.Map<String, Object> openedForm(android.app.Activity from) throws Exception {
        // A one-element array lets the lambda store the intent it found, because a lambda can
        // capture only effectively final locals.
        Intent[] next = new Intent[1];
        // Polls because the app fetches the form definition before it starts the next activity.
        assertTrue(SignedInSession.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
        assertEquals(com.pelvara.app.oa.approval.activity.GeneralApprovalActivity.class.getName(), next[0].getComponent().getClassName());
        java.util.Map<String, Object> values = new java.util.HashMap<>();
        // The form definition travels as the serializable _options extra; each child field is
        // keyed by its properties fieldName.
        for (com.pelvara.app.oa.approval.model.ApprovalOptionsModel field : ((com.pelvara.app.oa.approval.model.ApprovalOptionsModel)
                next[0].getSerializableExtra("_options")).getChildren()) {
            values.put(field.propertiesFieldName(), field.getValue());
        }
        return values;
    }

    private static String form(String type, String... fields) {
        // Builds a form JSON with id f1 and the given type as both name and type. Field i gets id
        // "e"+i, type string, and its own name as fieldName; for example, form("t", "a", "b")
        // yields children e0 named a and e1 named b, joined by a comma.
        StringBuilder json = new StringBuilder("{\"id\":\"f1\",\"name\":\"" + type + "\",\"type\":\"" + type + "\",\"children\":[");
        for (int i = 0; i < fields.length; i++) {
            json.append(i == 0 ? "" : ",").append("{\"id\":\"e").append(i).append("\",\"name\":\"").append(fields[i])
                    .append("\",\"type\":\"string\",\"properties\":{\"fieldName\":\"").append(fields[i]).append("\"}}");
        }
        return json.append("]}").toString();
    }

    /** HR (gct://hrm) → 考勤: my attendance, as a member. */
    private HrmAttendanceActivity attendance() throws Exception {
        session.put("/feature/featureopen/2", "{\"open\":true}");
        android.app.Activity hrm = SignedInSession.open("gct://hrm");
        View button = hrm.findViewById(R.id.attendance_btn);
        // The attendance button is waited for rather than tapped at once, since it is shown only
        // after the feature check returns.
        assertTrue(SignedInSession.await(button::isShown));
        SignedInSession.tap(button);
        // peek leaves the intent queued, so the next line can still take it with
        // getNextStartedActivity.
        assertTrue(SignedInSession.await(() -> shadowOf(hrm).peekNextStartedActivity() != null));
        return (HrmAttendanceActivity) SignedInSession.launch(shadowOf(hrm).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void regularizationReminderOpensTheRegularizationFormFilled() throws Exception {
        // The employee's name, department, job title and join time are the values expected to be
        // copied into the hrm_member form.
        session.put("/hrm/remind/list", "{\"items\":[{\"id\":1,\"status\":1,\"receiveType\":1,\"remindType\":1,\"remindUserName\":\"Ann\","
                + "\"remindUserDepartment\":\"R&D\",\"remindUserJobTitle\":\"Engineer\",\"remindUserJoinAt\":1690000000000,\"updateTime\":1700000000000}]}");
        // The field names of this form definition are the keys checked below.
        session.put("options/hrm_member", form("hrm_member", "userName", "department", "jobTitle", "joinDate"));
        HrmAttendanceActivity attendance = attendance();
        SignedInSession.tap(SignedInSession.withText(attendance.getWindow().getDecorView(), attendance.getString(R.string.to_remind)));
        HrmAlertActivity activity = (HrmAlertActivity) SignedInSession.launch(shadowOf(attendance).getNextStartedActivity());
        // A single row child means the list has been laid out with its one reminder.
        assertTrue(SignedInSession.await(() -> activity.recyclerView.getChildCount() == 1));
        SignedInSession.tapRow(activity.recyclerView.getChildAt(0));
        java.util.Map<String, Object> values = openedForm(activity);
        assertEquals("Ann", values.get("userName"));
        assertEquals("R&D", values.get("department"));
        assertEquals("Engineer", values.get("jobTitle"));
        // joinDate comes back as a number, so it is compared as a long.
        assertEquals(1690000000000L, ((Number) values.get("joinDate")).longValue());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void exceptionRowsAppealOpensFilled() throws Exception {
        Calendar now = Calendar.getInstance();
        long start = now.getTimeInMillis() - 10L * 86400000;
        session.put("/hrm/attendance/dateList", "{\"items\":[{\"year\":" + now.get(Calendar.YEAR) + ",\"attendanceDates\":["
                + "{\"startDate\":" + start + ",\"endDate\":" + now.getTimeInMillis() + ",\"month\":\"" + (now.get(Calendar.MONTH) + 1) + "\"}]}]}");
        // One exception with clockTime 0, that is, no clock-in.
        session.put("/hrm/attendance/exception", "{\"exceptionDays\":1,\"attendanceExceptions\":["
                + "{\"id\":1,\"timePoint\":" + start + ",\"clockTime\":0,\"exception\":\"缺卡\",\"attendanceDate\":\"" + start + "\"}]}");
        session.put("options/hrm_exception", form("hrm_exception", "absenceDate", "checkInTime", "absenceResult"));
        HrmAttendanceActivity activity = attendance();
        RecyclerView list = activity.findViewById(R.id.list);
        assertTrue(SignedInSession.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
        // Tapping the exception row opens a menu dialog; its 考勤异常 entry is what starts the appeal
        // form.
        SignedInSession.tap(SignedInSession.withText(list, "缺卡"));
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        SignedInSession.tap(SignedInSession.withText(menu.getWindow().getDecorView(), "考勤异常"));
        java.util.Map<String, Object> values = openedForm(activity);
        // The expected date is DateUtils.formatDate applied to the millisecond string, the same
        // form in which attendanceDate was sent.
        assertEquals(com.pelvara.lib.sdk.utils.DateUtils.formatDate(String.valueOf(start)), values.get("absenceDate"));
        assertEquals("缺卡", values.get("absenceResult"));
        // With clockTime 0, the check-in field is expected to read 无.
        assertEquals("无", values.get("checkInTime"));
    }

    @Test
    public void alertsWithNoneShowTheEmptyView() throws Exception {
        session.put("/hrm/remind/list", "{\"items\":[]}");
        HrmAlertActivity activity = SignedInSession.launch(HrmAlertActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HrmAlertActivity.class));
        assertTrue(SignedInSession.await(() -> activity.emptyView.getVisibility() == View.VISIBLE));
    }

    @Test
    public void contactListShowsTheCategorysPeopleOrTheEmptyView() throws Exception {
        session.put("/hrm/attendance/userListByType", "{\"items\":[{\"name\":\"Ann\",\"department\":\"Sales\"},"
                + "{\"name\":\"Bob\",\"department\":\"R&D\"}]}");
        // as the "all attendance" tab opens a category (HrmContactListActivity.navHrmContactListActivity)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HrmContactListActivity.class)
                .putExtra("_intent_title", "迟到").putExtra("_intent_params_time", 1700000000000L).putExtra("_intent_type", 1);
        // Both launches use the same intent; only the server response changes between them.
        HrmContactListActivity activity = SignedInSession.launch(HrmContactListActivity.class, intent);
        assertTrue(SignedInSession.await(() -> activity.recyclerView.getAdapter() != null));
        List<String> rows = shown(activity.recyclerView);
        assertTrue(rows.toString(), rows.contains("Ann") && rows.contains("Sales") && rows.contains("Bob"));

        // An empty items list must show the empty view and hide the list.
        session.put("/hrm/attendance/userListByType", "{\"items\":[]}");
        HrmContactListActivity empty = SignedInSession.launch(HrmContactListActivity.class, intent);
        assertTrue(SignedInSession.await(() -> empty.emptyView.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, empty.recyclerView.getVisibility());
    }

    @Test
    public void noticeDetailShowsARegularizationNotice() throws Exception {
        // The notice carries regularName, department, jobTitle and the join and regular times,
        // which is why the regularization block is expected to be visible.
        session.put("/hrm/notice/n1", "{\"title\":\"转正通知\",\"content\":\"Ann becomes a regular employee.\",\"createTime\":1700000000000,"
                + "\"receiverNames\":[\"Li Lei\",\"Han Meimei\"],\"regularName\":\"Ann\",\"department\":\"Sales\",\"jobTitle\":\"Engineer\","
                + "\"joinAtTime\":1690000000000,\"regularTime\":1700000000000}");
        // as a notification opens it (HrmDetailActivity.navHrmDetailActivity)
        HrmDetailActivity activity = SignedInSession.launch(HrmDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HrmDetailActivity.class).putExtra("_intent_id", "n1"));
        assertTrue(SignedInSession.await(() -> SignedInSession.text(activity).contains("Ann becomes a regular employee.")));
        String text = SignedInSession.text(activity);
        // The two receiver names are expected joined by 、.
        assertTrue(text, text.contains("Li Lei、Han Meimei") && text.contains("Engineer"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.regularization_layout).getVisibility());
    }
}
