package com.pelvara.app.oa.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanritor.contact.ContactDoc;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The rows of gct://task/detail open the task's sub-screens: the sub-task list (count, progress, a tap opens the
 * sub-task), the reminds (loaded from project/projects/task/reminds/{id}, saved with the ticked options), the
 * principals grouped by done / not done, and the visible range named from the address book.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskSubScreensJobTest {
    /**
     * userPermission is (1<<8)|(1<<9) = 256+512 = 768. Principals 11 and 12 are not done and 13 is
     * done; scope is 11 and 12. Of the two children, completedChildTask is 1, so the sub-task
     * screen shows "1/2".
     */
    private static final String TASK = "{\"id\":\"7\",\"title\":\"Write the report\",\"content\":\"Quarterly numbers\",\"status\":\"0\","
            + "\"projectId\":5,\"project\":{\"id\":5,\"title\":\"HQ move\"},\"userPermission\":" + ((1 << 8) | (1 << 9)) + ",\"principalIds\":[11,12,13],"
            + "\"uncompletedPrincipalIdsInfo\":[{\"id\":\"11\",\"fullname\":\"Alice\"},{\"id\":\"12\",\"fullname\":\"Bob\"}],"
            + "\"completedPrincipalIdsInfo\":[{\"id\":\"13\",\"fullname\":\"Carol\"}],\"scope\":[11,12],\"atScope\":[12],"
            + "\"children\":[{\"id\":\"8\",\"title\":\"Collect\"},{\"id\":\"9\",\"title\":\"Draft\"}],\"completedChildTask\":1}";
    /**
     * Three users, the root user 7 plus 11 and 12, so the visible range [11,12] can be named Alice
     * and Bob.
     */
    private static final String BOOK = "{\"updatedAt\":\"1700000000\",\"items\":["
            + "{\"id\":7,\"fullname\":\"Li Lei\",\"type\":\"1\",\"status\":\"1\",\"root\":true},"
            + "{\"id\":11,\"fullname\":\"Alice\",\"type\":\"1\",\"status\":\"1\"},"
            + "{\"id\":12,\"fullname\":\"Bob\",\"type\":\"1\",\"status\":\"1\"}]}";
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        // ContactDoc is released before and after each test so the address book synced in one test
        // is not seen by another.
        ContactDoc.release();
        session = new SignedInSession();
        session.put("project/projects/tasks/7", TASK);
    }

    @After
    public void tearDown() {
        session.stop();
        ContactDoc.release();
    }

    /**
     * Waits for the title so the row is tapped after the task loaded; the started intent is then
     * launched by hand and returned.
     */
    private static Activity openRow(int rowId) throws Exception {
        Activity detail = SignedInSession.open("gct://task/detail?id=7");
        assertEquals(TaskDetailActivity.class, detail.getClass());
        assertTrue(SignedInSession.await(() -> "Write the report".contentEquals(((TextView) detail.findViewById(R.id.tv_title)).getText())));
        detail.findViewById(rowId).performClick();
        return SignedInSession.launch(shadowOf(detail).getNextStartedActivity());
    }

    /**
     * A 5000 px tall exact layout so every row or group of a list binds.
     */
    private static List<String> laidOut(ViewGroup list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return SignedInSession.texts(list);
    }

    @Test
    public void subTaskListShowsChildrenAndOpensOne() throws Exception {
        Activity subs = openRow(R.id.item_sub_task);
        assertEquals(SubTaskListActivity.class, subs.getClass());
        // Two children give "2个子任务".
        assertTrue(SignedInSession.await(() -> "2个子任务".contentEquals(((TextView) subs.findViewById(R.id.tv_desc)).getText())));
        assertEquals("1/2", ((TextView) subs.findViewById(R.id.tv_progress)).getText().toString());
        android.support.v7.widget.RecyclerView list = subs.findViewById(R.id.recycleView);
        List<String> shown = laidOut(list);
        assertTrue(shown.toString(), shown.contains("Collect") && shown.contains("Draft"));
        // The second row is child "9"; the check on the extras is a substring match on their
        // string form.
        list.getChildAt(1).performClick();
        Intent next = shadowOf(subs).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getExtras().toString(), next.getExtras().toString().contains("9"));
    }

    @Test
    public void remindsAreShownAndSaved() throws Exception {
        // Two reminds, with remindCreator true and remindScope false.
        session.put("project/projects/task/reminds/7", "{\"id\":7,\"remindCreator\":true,\"remindScope\":false,"
                + "\"reminds\":[{\"type\":4,\"ahead\":1},{\"type\":5,\"ahead\":2}]}");
        Activity remind = openRow(R.id.item_clock);
        assertEquals(TaskRemindActivity.class, remind.getClass());
        ViewGroup rows = remind.findViewById(R.id.task_remind_container);
        // One row per remind, so two rows.
        assertTrue(SignedInSession.await(() -> rows.getChildCount() == 2));
        String shown = SignedInSession.texts(rows).toString();
        // Type 4 with ahead 1 shows as one day unit, and type 5 with ahead 2 as two hour units.
        assertTrue(shown, shown.contains(remind.getString(R.string.task_remind_text, "1" + remind.getString(R.string.day_unit)))
                && shown.contains(remind.getString(R.string.task_remind_text, "2" + remind.getString(R.string.hour_unit))));
        assertTrue(((CheckBox) remind.findViewById(R.id.checkbox2)).isChecked());

        remind.findViewById(R.id.layout3).performClick(); // tick "remind the visible range"
        shadowOf(remind).clickMenuItem(R.id.send);
        assertTrue(SignedInSession.await(remind::isFinishing));
        assertTrue(SignedInSession.await(() -> ShadowToast.showedToast("保存成功")));
        // The saved body must carry the task id, the two reminds and all three flags true,
        // including remindScope, which the tap on layout3 turned on.
        JsonObject sent = session.server.get("project/projects/task/addReminds").getAsJsonObject();
        assertEquals(7, sent.get("id").getAsLong());
        assertTrue(sent.get("remindPrincipal").getAsBoolean() && sent.get("remindCreator").getAsBoolean() && sent.get("remindScope").getAsBoolean());
        assertEquals(2, sent.getAsJsonArray("reminds").size());
    }

    @Test
    public void principalsAreGroupedByDone() throws Exception {
        Activity principals = openRow(R.id.item_principal);
        assertEquals(TaskPrincipalActivity.class, principals.getClass());
        ExpandableListView list = principals.findViewById(R.id.listview);
        // Two groups, one for not done and one for done.
        assertTrue(SignedInSession.await(() -> list.getExpandableListAdapter().getGroupCount() == 2));
        List<String> shown = laidOut(list);
        assertTrue(shown.toString(), shown.contains("Alice") && shown.contains("Bob") && shown.contains("Carol"));
        // Group headers begin with 未完成 or 已完成.
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.startsWith("未完成")) && shown.stream().anyMatch(s -> s.startsWith("已完成")));
    }

    @Test
    public void scopeNamesTheVisibleRangeFromTheAddressBook() throws Exception {
        // The address book is stubbed before the sync reads it.
        session.put("addressbook/sync/v2", BOOK);
        ContactDoc doc = ContactDoc.getInstance();
        doc.syncFromServer();
        // The sync runs asynchronously, so this waits until both scope ids resolve to contacts.
        assertTrue(SignedInSession.await(() -> doc.getUser(12) != null && doc.getContactsByIds(java.util.Arrays.asList(11L, 12L)).size() == 2));
        Activity scope = openRow(R.id.item_scope);
        assertEquals(TaskScopeActivity.class, scope.getClass());
        ListView list = scope.findViewById(R.id.listview);
        // The scope [11,12] gives two rows.
        assertTrue(SignedInSession.await(() -> list.getAdapter().getCount() == 2));
        List<String> shown = laidOut(list);
        assertTrue(shown.toString(), shown.contains("Alice") && shown.contains("Bob"));
        assertEquals(View.GONE, scope.findViewById(R.id.empty_view).getVisibility());
    }
}
