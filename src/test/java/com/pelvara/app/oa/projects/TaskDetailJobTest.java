/*
 * Opens the task detail the way the app resolves a link, through the Router and DeepLinkActivity,
 * against a RestServer that answers each path with the JSON put on it. route performs the two-step
 * dispatch, await polls a view's text while running the main looper, and texts flattens a view
 * tree into its strings so assertions can search it. The tests drive edits through pickers,
 * dialogs and result intents, then check both the body the server recorded and what the screen
 * shows after the server's answer.
 */
package com.pelvara.app.oa.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lanritor.module.Router;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.core.schema.DeepLinkActivity;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.stubs.RestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** gct://task/detail: the task with its sub-tasks from the server; a link without id is answered "任务不存在". */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailJobTest {
    private RestServer server;

    @Before
    public void signIn() throws Exception {
        // Only the session's server is kept, and tearDown stops that server.
        server = new SignedInSession().server;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the link as the app does (Router → DeepLinkActivity) and starts the screen it dispatches to. */
    static Activity route(Router.Builder link) {
        // open() must report success, and the intent it starts on the application must target
        // DeepLinkActivity, which is then created with that intent so it can dispatch.
        assertTrue(link.setContext(RuntimeEnvironment.getApplication()).open());
        Intent toDeepLink = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeepLinkActivity.class.getName(), toDeepLink.getComponent().getClassName());
        Activity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, toDeepLink).create().get();
        // The intent DeepLinkActivity started names the target screen; its class is loaded by name
        // and built through setup, so it is created, started and resumed.
        Intent screen = shadowOf(deepLink).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(screen.getComponent().getClassName());
            return Robolectric.buildActivity(type, screen).setup().get();
        } catch (ClassNotFoundException e) {
            // A class that can't be loaded becomes an AssertionError, so the test fails without
            // the method declaring the checked exception.
            throw new AssertionError(e);
        }
    }

    static void await(Activity activity, int viewId, String text) throws InterruptedException {
        // Up to 250 rounds of idling the main looper and sleeping 20 ms, about five seconds in
        // all, before the final assertEquals fails showing the expected and actual text.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (text.contentEquals(((TextView) activity.findViewById(viewId)).getText())) return;
            Thread.sleep(20);
        }
        assertEquals(text, ((TextView) activity.findViewById(viewId)).getText().toString());
    }

    static String texts(android.view.View view) {
        StringBuilder out = new StringBuilder();
        // Depth first: each TextView, buttons included, adds its text and a newline, and each
        // ViewGroup adds its children in order, so callers search the result with contains.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void showsTaskFromServer() throws Exception {
        // Two children with completedChildTask 1 must read as 1/2 in the sub-task row.
        server.put("/project/projects/tasks/7", JsonParser.parseString("{\"id\":\"7\",\"title\":\"Write the report\","
                + "\"content\":\"Quarterly numbers\",\"status\":\"0\",\"principalIds\":[1,2],"
                + "\"children\":[{\"id\":\"8\",\"title\":\"Collect\"},{\"id\":\"9\",\"title\":\"Draft\"}],"
                + "\"completedChildTask\":1}"));
        Activity detail = route(new Router.Builder().setUrl("gct://task/detail").setId("7"));
        assertEquals(TaskDetailActivity.class, detail.getClass());
        await(detail, R.id.tv_title, "Write the report");
        assertEquals("Quarterly numbers", ((TextView) detail.findViewById(R.id.tv_desc)).getText().toString());
        assertTrue(texts(detail.findViewById(R.id.item_sub_task)).contains("1/2")); // one of two sub-tasks done
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aMonthEndDueDateMovedToAShorterMonthKeepsItsMonth() throws Exception {
        // The due date is January 31 at 18:00 of next year, the last day of a month longer than
        // February.
        java.util.Calendar due = new java.util.GregorianCalendar(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1, java.util.Calendar.JANUARY, 31, 18, 0);
        // The task helper writes a fixed startDate; replacing that text gives this task a dueDate
        // and no startDate.
        String withDue = task("0", 0).replace("\"startDate\":\"1767225600000\"", "\"dueDate\":\"" + due.getTimeInMillis() + "\"");
        server.put("/project/projects/tasks/7", JsonParser.parseString(withDue));
        // The edit endpoint answers with the same task.
        server.put("/project/projects/tasks/edit", JsonParser.parseString(withDue));
        Activity detail = route(new Router.Builder().setUrl("gct://task/detail").setId("7"));
        await(detail, R.id.tv_title, "Write the report");
        SignedInSession.tap(detail.findViewById(R.id.item_due_time));
        android.app.Dialog dates = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        com.pelvara.design.widget.wheel.AbstractWheel months = dates.findViewById(com.pelvara.lib.design.R.id.month_wheel);
        months.setCurrentItem(months.getCurrentItem() + 1); // February
        SignedInSession.tap(dates.findViewById(com.pelvara.lib.design.R.id.positive_btn));
        assertTrue(SignedInSession.await(() -> server.get("/project/projects/tasks/edit").getAsJsonObject().has("task")));
        // February's length is taken for the due year, so the expected date is its 28th in a
        // common year and its 29th in a leap year: January 31 moved one month lands on February's
        // last day instead of rolling into March.
        int lastOfFebruary = new java.util.GregorianCalendar(due.get(java.util.Calendar.YEAR), java.util.Calendar.FEBRUARY, 1)
                .getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        assertEquals(due.get(java.util.Calendar.YEAR) + "-02-" + lastOfFebruary, DateUtils.formatDate(server.get("/project/projects/tasks/edit").getAsJsonObject()
                .getAsJsonObject("task").get("dueDate").getAsString()));
    }

    /**
     * Builds the task JSON with the given status and priority; userPermission is 1 << 10, that is
     * 1024, and the startDate text is what other tests replace.
     */
    private static String task(String status, int priority) {
        return "{\"id\":\"7\",\"title\":\"Write the report\",\"content\":\"Quarterly numbers\",\"status\":\"" + status + "\","
                + "\"priority\":" + priority + ",\"startDate\":\"1767225600000\",\"principalIds\":[7],"
                + "\"userPermission\":" + (1 << 10) + ",\"likeCount\":\"0\",\"createdByIdInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"}}";
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void commentsPriorityDueDateStatusAndLike() throws Exception {
        server.put("/project/projects/tasks/7", JsonParser.parseString(task("0", 2)));
        // Two comments, each expected on screen as the author's name, a colon and the content.
        server.put("/comments/list/withLog", JsonParser.parseString("[{\"id\":\"c1\",\"content\":\"Numbers checked\",\"createdByIdInfo\":{\"id\":\"8\",\"fullname\":\"Ann\"}},"
                + "{\"id\":\"c2\",\"content\":\"Send on Friday\",\"createdByIdInfo\":{\"id\":\"9\",\"fullname\":\"Bob\"}}]"));
        Activity detail = route(new Router.Builder().setUrl("gct://task/detail").setId("7"));
        await(detail, R.id.tv_title, "Write the report");
        // both comments, and the dates as dates
        assertTrue(SignedInSession.await(() -> texts(detail.findViewById(R.id.task_comment_list)).contains("Send on Friday")));
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Ann: Numbers checked") && shown.contains("Bob: Send on Friday"));
        assertTrue(shown, shown.contains(DateUtils.formatDate("1767225600000")) && !shown.contains("1767225600000")); // the start

        // the priority, picked in its picker; the server answers the saved task
        server.put("/project/projects/tasks/edit", JsonParser.parseString(task("0", 0)));
        SignedInSession.tap(detail.findViewById(R.id.item_priority));
        // The picker is started for a result; Robolectric doesn't deliver it back on its own, so
        // once the tap finishes the picker its result code and intent are handed to the detail by
        // receiveResult.
        Intent toPicker = shadowOf(detail).getNextStartedActivity();
        Activity picker = SignedInSession.launch(toPicker);
        android.support.v7.widget.RecyclerView options = picker.findViewById(R.id.recycleView);
        // The idle lets the options list lay out so position 0 has a view holder.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        SignedInSession.tap(options.findViewHolderForAdapterPosition(0).itemView); // 普通
        assertTrue(picker.isFinishing());
        shadowOf(detail).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(SignedInSession.await(() -> server.get("/project/projects/tasks/edit").getAsJsonObject().has("task")));
        // The saved body must carry priority 0, the first option.
        assertEquals(0, server.get("/project/projects/tasks/edit").getAsJsonObject().getAsJsonObject("task").get("priority").getAsInt());

        // the due date (today), then the start date, each a year on in the picker's year wheel: it is sent, and the
        // saved task shows it as a date
        java.util.Calendar due = java.util.Calendar.getInstance();
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.setTimeInMillis(1767225600000L);
        // Two rounds, due date first, then start date; each moves a year on and checks the sent
        // field and the row.
        for (java.util.Calendar date : new java.util.Calendar[]{due, start}) {
            date.add(java.util.Calendar.YEAR, 1);
            // Identity comparison picks the field name: the due calendar in the first round, the
            // start calendar in the second.
            String field = date == due ? "dueDate" : "startDate";
            String picked = DateUtils.formatDate(String.valueOf(date.getTimeInMillis()));
            // The saved task holds both dates as they then stand: in the first round the due date
            // a year on with the original start, in the second both a year on, so the earlier
            // change survives the later reload.
            String saved = task("0", 0).replace("\"startDate\":\"1767225600000\"",
                    "\"dueDate\":\"" + due.getTimeInMillis() + "\",\"startDate\":\"" + start.getTimeInMillis() + "\"");
            Thread.sleep(700); // past the fast-tap guard
            android.view.View row = detail.findViewById(date == due ? R.id.item_due_time : R.id.item_start_time);
            SignedInSession.tap(row);
            android.app.Dialog dates = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // the server holds the saved task once the picker is open: a reload still under way would open it there
            server.put("/project/projects/tasks/edit", JsonParser.parseString(saved));
            server.put("/project/projects/tasks/7", JsonParser.parseString(saved));
            com.pelvara.design.widget.wheel.AbstractWheel years = dates.findViewById(com.pelvara.lib.design.R.id.year_wheel);
            // One step on the year wheel matches the year added to the calendar above, so picked
            // is the date the picker should send.
            years.setCurrentItem(years.getCurrentItem() + 1);
            SignedInSession.tap(dates.findViewById(com.pelvara.lib.design.R.id.positive_btn));
            assertTrue(SignedInSession.await(() -> server.get("/project/projects/tasks/edit").getAsJsonObject().has("task")));
            assertEquals(picked, DateUtils.formatDate(server.get("/project/projects/tasks/edit").getAsJsonObject()
                    .getAsJsonObject("task").get(field).getAsString()));
            // The row must show the picked date once the screen has the saved task.
            assertTrue(SignedInSession.await(() -> texts(row).contains(picked)));
        }

        // the like reaches the server
        SignedInSession.tap(detail.findViewById(R.id.btn_like));
        assertTrue(SignedInSession.await(() -> server.get("/likes") != null));
        // The like is recorded with the task id as objectId.
        assertEquals("7", server.get("/likes").getAsJsonObject().get("objectId").getAsString());

        // 完成任务: the task is fetched again and the button offers 重新打开
        server.put("/project/projects/tasks/7", JsonParser.parseString(task("1", 0)));
        TextView status = detail.findViewById(R.id.btn_task_status);
        assertEquals(detail.getString(R.string.task_complete), status.getText().toString());
        SignedInSession.tap(status);
        assertTrue(SignedInSession.await(() -> detail.getString(R.string.task_reopen).contentEquals(status.getText())));
        // The status request must carry action "3".
        assertEquals("3", server.get("/project/projects/tasks/status").getAsJsonObject().get("action").getAsString());

        // 附件 opens the task's attachments
        SignedInSession.tap(detail.findViewById(R.id.item_attachments));
        assertEquals(TaskAttachmentsActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void customersCountAcceptorChangeAndAddedAttachment() throws Exception {
        String task = "{\"id\":\"7\",\"title\":\"Write the report\",\"status\":\"0\",\"principalIds\":[7],"
                + "\"userPermission\":2147483647,\"relate\":{\"customer\":[{\"id\":\"1\",\"title\":\"Acme\"},{\"id\":\"2\",\"title\":\"Beta\"}]},"
                + "\"newAttachments\":[{\"id\":\"f1\",\"name\":\"plan.pdf\"}],\"createdByIdInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"}}";
        server.put("/project/projects/tasks/7", JsonParser.parseString(task));
        Activity detail = route(new Router.Builder().setUrl("gct://task/detail").setId("7"));
        await(detail, R.id.tv_title, "Write the report");
        // two customers read as their count
        String customers = texts(detail.findViewById(R.id.item_customer));
        // The count is shown with 个; the check also rules out a "null" in the row.
        assertTrue(customers, customers.contains("2个") && !customers.contains("null"));

        // 验收人 changed to Bob: the row shows him
        SignedInSession.tap(detail.findViewById(R.id.item_acceptor));
        Activity acceptor = SignedInSession.launch(shadowOf(detail).getNextStartedActivity());
        SignedInSession.tap(acceptor.findViewById(R.id.btn_update));
        ((com.lanritor.contact.ContactBookParam) com.pelvara.lib.sdk.utils.App.takeObject(com.lanritor.contact.ContactBookActivity.class))
                .selectDone.onSelect(java.util.Arrays.asList(12L), 0);
        assertTrue(SignedInSession.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.afollestad.materialdialogs.MaterialDialog));
        // Both answers are replaced while the confirm dialog is open, so the update and the task
        // fetched after it name user 12 as acceptor.
        server.put("/project/projects/surveyor/update", JsonParser.parseString("{\"createdByIdInfo\":{\"id\":\"12\",\"fullname\":\"Bob\"}}"));
        server.put("/project/projects/tasks/7", JsonParser.parseString(task.replace("\"7\",\"fullname\":\"Li Lei", "\"12\",\"fullname\":\"Bob")));
        SignedInSession.tap(((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE));
        assertTrue(SignedInSession.await(() -> texts(detail.findViewById(R.id.item_acceptor)).contains("Bob")));
        // The update body names the picked contact by createdById.
        assertEquals(12, server.get("/project/projects/surveyor/update").getAsJsonObject().get("createdById").getAsLong());

        // 添加附件: the picked file is sent with the one already there
        Thread.sleep(700); // past the fast-tap guard
        SignedInSession.tap(detail.findViewById(R.id.item_attachments));
        Activity files = SignedInSession.launch(shadowOf(detail).getNextStartedActivity());
        assertTrue(SignedInSession.await(() -> SignedInSession.text(files).contains("plan.pdf")));
        SignedInSession.tap(files.findViewById(R.id.task_attachment_add));
        // The add button starts an activity for a result; receiveResult hands back result code
        // 1002 with one picked file under fileList.
        Intent toExplorer = shadowOf(files).getNextStartedActivity();
        com.lanritor.file.model.CommonFileModel picked = new com.lanritor.file.model.CommonFileModel();
        picked.id = "f2";
        picked.name = "budget.xlsx";
        shadowOf(files).receiveResult(toExplorer, 1002, new Intent().putExtra("fileList", new java.util.ArrayList<>(java.util.Arrays.asList(picked))));
        assertTrue(SignedInSession.await(() -> server.get("/project/projects/tasks/edit") != null));
        String sent = server.get("/project/projects/tasks/edit").getAsJsonObject().getAsJsonObject("task").get("newAttachments").toString();
        // The edit must send the existing f1 together with the new f2.
        assertTrue(sent, sent.contains("\"f1\"") && sent.contains("\"f2\""));
    }

    @Test
    public void linkWithoutIdIsRefused() throws Exception {
        // No setId, so the screen built from the dispatched intent gets no task id.
        Activity detail = route(new Router.Builder().setUrl("gct://task/detail"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("任务不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }
}
