/*
 * Exercises the task detail screen by simulated taps, each test starting from the same task and
 * empty remind list put on the session before the screen opens. The helpers open the detail by its
 * link and wait for its title, open a row's screen by launching the activity the tap started, and
 * confirm the latest MaterialDialog. Each test drives one action through its screens and dialogs,
 * then checks the body the session's server recorded for the matching endpoint, or the screen the
 * action led to.
 */
package com.pelvara.app.oa.projects;

import static com.pelvara.app.oa.SignedInSession.await;
import static com.pelvara.app.oa.SignedInSession.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.crm.activity.SelectCustomerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * gct://task/detail, by finger: 添加提醒 sends an absolute remind at the hour and half day picked, a customer is linked,
 * one's own task is deleted after its confirm, an attachment is deleted after a long press, and a sub-task's form names
 * the parent's project.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TaskDetailActionsJobTest {
    /**
     * userPermission sets all 31 value bits of an int, so any single-bit permission check finds
     * its bit set; the two attachments and the project title are what later tests remove or look
     * for.
     */
    private static final String TASK = "{\"id\":\"7\",\"title\":\"Write the report\",\"status\":\"0\",\"principalIds\":[7],"
            + "\"projectId\":5,\"project\":{\"id\":5,\"title\":\"HQ move\"},\"userPermission\":2147483647,\"relate\":{},"
            + "\"newAttachments\":[{\"id\":\"f1\",\"name\":\"plan.pdf\"},{\"id\":\"f2\",\"name\":\"budget.xlsx\"}],"
            + "\"createdByIdInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"}}";
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        // The responses are registered before any screen opens, so the first load already finds
        // them.
        session = new SignedInSession();
        session.put("project/projects/tasks/7", TASK);
        session.put("project/projects/task/reminds/7", "{\"id\":7,\"reminds\":[]}");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Returns only after the title is filled in, so callers act on a screen whose task has loaded.
     */
    private static Activity detail() throws Exception {
        Activity detail = SignedInSession.open("gct://task/detail?id=7");
        assertTrue(await(() -> "Write the report".contentEquals(((TextView) detail.findViewById(R.id.tv_title)).getText())));
        return detail;
    }

    /**
     * Taps the row, then builds and returns the activity the detail started in response.
     */
    private static Activity openRow(Activity detail, int rowId) throws Exception {
        tap(detail.findViewById(rowId));
        return SignedInSession.launch(shadowOf(detail).getNextStartedActivity());
    }

    /**
     * Casts the latest dialog to MaterialDialog, so any other kind of dialog fails here with a
     * ClassCastException.
     */
    private static void confirm() {
        tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
    }

    @Test
    public void addedRemindIsSentAsAnAbsoluteTime() throws Exception {
        Activity remind = openRow(detail(), R.id.item_clock);
        tap(remind.findViewById(R.id.create_remind));
        // No wheel is turned: 自定义 then 确定 adds the picker's current time, so only the remind's
        // type and a positive remindTime are checked.
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        tap(picker.findViewById(com.pelvara.lib.design.R.id.self_defined));
        tap(picker.findViewById(com.pelvara.lib.design.R.id.positive_btn));
        assertTrue(await(() -> ((android.view.ViewGroup) remind.findViewById(R.id.task_remind_container)).getChildCount() == 1));
        tap(SignedInSession.menuItem(remind, R.id.send));
        assertTrue(await(() -> session.server.get("project/projects/task/addReminds") != null));
        JsonObject sent = session.server.get("project/projects/task/addReminds").getAsJsonObject().getAsJsonArray("reminds").get(0).getAsJsonObject();
        assertEquals(7, sent.get("type").getAsInt());
        assertTrue(sent.toString(), sent.get("remindTime").getAsLong() > 0);
    }

    /** 添加提醒 → 自定义, the hour wheel turned through the given hours, the half-day wheel (if given) and the minute set, 确定. */
    private static void addCustomRemind(Activity remind, int[] hours, int halfDay, int minute) {
        // Each call reopens the picker from the remind screen, so the latest dialog is the one
        // just shown.
        tap(remind.findViewById(R.id.create_remind));
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        tap(picker.findViewById(com.pelvara.lib.design.R.id.self_defined));
        // The hour wheel is set to each value in turn, so a sequence such as {15, 11} passes
        // through the afternoon before settling, as a turning finger would.
        for (int hour : hours) {
            ((com.pelvara.design.widget.wheel.AbstractWheel) picker.findViewById(com.pelvara.lib.design.R.id.hour_wheel)).setCurrentItem(hour);
        }
        // A negative halfDay leaves the half-day wheel untouched, so its value is whatever the
        // hour turns left it at.
        if (halfDay >= 0) {
            ((com.pelvara.design.widget.wheel.AbstractWheel) picker.findViewById(com.pelvara.lib.design.R.id.half_day_wheel)).setCurrentItem(halfDay);
        }
        ((com.pelvara.design.widget.wheel.AbstractWheel) picker.findViewById(com.pelvara.lib.design.R.id.minute_wheel)).setCurrentItem(minute / 5);
        // By now the minute wheel's index is minute / 5, e.g. 6 for 30 and 3 for 15, taking its
        // items as five-minute steps.
        tap(picker.findViewById(com.pelvara.lib.design.R.id.positive_btn));
    }

    @Test
    public void customRemindKeepsItsHalfDay() throws Exception {
        Activity remind = openRow(detail(), R.id.item_clock);
        android.view.ViewGroup rows = remind.findViewById(R.id.task_remind_container);
        addCustomRemind(remind, new int[]{9}, 1, 30); // 下午 09:30
        assertTrue(await(() -> rows.getChildCount() == 1));
        Thread.sleep(700); // 添加提醒 takes one tap in a short while
        addCustomRemind(remind, new int[]{15, 11}, -1, 15); // from 下午 03 down across noon: 上午 11:15
        assertTrue(await(() -> rows.getChildCount() == 2));
        tap(SignedInSession.menuItem(remind, R.id.send));
        assertTrue(await(() -> session.server.get("project/projects/task/addReminds") != null));
        java.util.List<String> times = new java.util.ArrayList<>();
        for (com.google.gson.JsonElement sent : session.server.get("project/projects/task/addReminds").getAsJsonObject().getAsJsonArray("reminds")) {
            // Each remindTime is formatted as HH:mm in the default time zone, so 下午 09:30 reads as
            // 21:30 and the second remind as 11:15.
            times.add(new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(sent.getAsJsonObject().get("remindTime").getAsLong())));
        }
        // Using contains keeps the check independent of the order of the reminds in the body.
        assertTrue(times.toString(), times.contains("21:30") && times.contains("11:15"));
    }

    @Test
    public void customerIsLinkedAndSent() throws Exception {
        // Two customers are listed; the pick below takes the second, at adapter position 1.
        session.put("customer/web/filter/my", "{\"items\":[{\"id\":3,\"name\":\"Northwind Ltd\"},{\"id\":4,\"name\":\"Contoso\"}]}");
        Activity customers = openRow(detail(), R.id.item_customer);
        assertEquals(TaskCustomerInfoActivity.class, customers.getClass());
        assertTrue(await(() -> customers.findViewById(R.id.add_txt).isShown()));
        tap(customers.findViewById(R.id.bottom_bar));
        Activity picker = SignedInSession.launch(shadowOf(customers).getNextStartedActivity());
        assertEquals(SelectCustomerActivity.class, picker.getClass());
        RecyclerView rows = picker.findViewById(R.id.pull_refresh_list);
        // A holder for position 1 exists only once the list has been laid out, so the wait covers
        // both the load and the layout.
        assertTrue(await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 1 && rows.findViewHolderForAdapterPosition(1) != null));
        SignedInSession.tapRow(rows.findViewHolderForAdapterPosition(1).itemView);
        tap(SignedInSession.menuItem(picker, R.id.ok));
        assertTrue(await(() -> session.server.get("project/projects/tasks/edit") != null));
        // The whole recorded body is searched as text, so the customer's name may sit anywhere in
        // it.
        String sent = session.server.get("project/projects/tasks/edit").toString();
        assertTrue(sent, sent.contains("Contoso"));
    }

    @Test
    public void ownTaskIsDeletedAfterItsConfirm() throws Exception {
        Activity detail = detail();
        shadowOf(detail).clickMenuItem(R.id.task_delete); // the overflow item, as the menu hands it on
        confirm();
        assertTrue(await(detail::isFinishing));
        // Deletion is checked by its request: taskId must be the opened task's id.
        assertEquals("7", session.server.get("project/projects/tasks/delete").getAsJsonObject().get("taskId").getAsString());
    }

    @Test
    public void attachmentIsDeletedAndTheShorterListSent() throws Exception {
        Activity files = openRow(detail(), R.id.item_attachments);
        assertTrue(await(() -> SignedInSession.text(files).contains("plan.pdf")));
        View row = SignedInSession.withText(files.findViewById(R.id.task_attachment_files), "plan.pdf");
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // A long press is built from a down and an up at the row's centre, taken from its window
        // position plus half its size, with the main looper advanced a second in between so the
        // long-press timeout elapses while the finger is down.
        long down = android.os.SystemClock.uptimeMillis();
        row.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        row.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f, 0));
        // The long press asks for confirmation; the edit is sent only after it.
        confirm();
        assertTrue(await(() -> session.server.get("project/projects/tasks/edit") != null));
        String sent = session.server.get("project/projects/tasks/edit").getAsJsonObject().getAsJsonObject("task").get("newAttachments").toString();
        // f1 must be gone from the sent list and f2 kept.
        assertTrue(sent, !sent.contains("\"f1\"") && sent.contains("\"f2\""));
    }

    @Test
    public void subTaskFormNamesTheProject() throws Exception {
        Activity subs = openRow(detail(), R.id.item_sub_task);
        // The create action exists only after the sub-task screen's menu is built, so the wait
        // precedes the menu item lookup.
        assertTrue(await(() -> subs.getWindow().getDecorView().findViewById(R.id.action_create) != null));
        tap(SignedInSession.menuItem(subs, R.id.action_create));
        Activity form = SignedInSession.launch(shadowOf(subs).getNextStartedActivity());
        assertEquals(TaskActivity.class, form.getClass());
        // The form started from the sub-task list must show the parent task's project title.
        assertTrue(SignedInSession.text(form), SignedInSession.text(form).contains("HQ move"));
    }
}
