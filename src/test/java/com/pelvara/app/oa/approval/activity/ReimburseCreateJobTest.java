package com.pelvara.app.oa.approval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.app.OnSimpleIdNameEvent;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * gct://approve/create, then "报销": the reimbursement form refuses to go on without its project and task, and with a
 * project picked (task reset to "无") but no expense items it asks for items; nothing is sent either time. With two
 * expense items, tapping one opens ChildFormPreviewActivity with its fields; 编辑 makes them editable, 保存 refuses an
 * emptied amount, then hands the changed item back to the reimbursement, which shows the new amount. Sent, the
 * reimbursement carries the picked project and task.
 */
@RunWith(RobolectricTestRunner.class)
public class ReimburseCreateJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        session.put("/options/all/withClassification", "[]");
        // the kinds of expense, each with its item template whose children are the fields
        session.put("/options/reimburse", "{\"id\":\"r1\",\"name\":\"报销\",\"type\":\"reimburse\",\"children\":["
                + kind("k1", "差旅费") + "," + kind("k2", "餐费") + "]}");
        // Details of project p1, the id that the posted project events carry.
        session.put("/project/projects/p1", "{\"id\":\"p1\",\"title\":\"项目A\"}");
    }

    /**
     * Builds one expense kind as JSON: a reimbursechildform whose single childformitem template
     * holds a 事由 string field with id {id}-reason. For kind("k1", "差旅费") that id is k1-reason. The
     * template has no amount field, yet addItem expects two fields, the reason and the amount.
     */
    private static String kind(String id, String name) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"type\":\"reimbursechildform\",\"children\":["
                + "{\"id\":\"" + id + "-t\",\"name\":\"" + name + "\",\"type\":\"childformitem\",\"children\":["
                + "{\"id\":\"" + id + "-reason\",\"name\":\"事由\",\"type\":\"string\"}]}]}";
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void projectAndItemsAreRequired() throws Exception {
        Activity select = SignedInSession.open("gct://approve/create");
        assertTrue(select instanceof ApprovalSelectListActivity);
        select.findViewById(R.id.reimburse_btn).performClick();
        ReimburseCreateActivity form = (ReimburseCreateActivity) SignedInSession.launch(shadowOf(select).getNextStartedActivity());

        // Nothing has been chosen yet, so the first refusal is about the missing project and task.
        shadowOf(form).clickMenuItem(R.id.next_step);
        assertTrue(SignedInSession.await(() -> "审批单所属的项目和任务是必填项".equals(ShadowToast.getTextOfLatestToast())));

        // the project picker (ProjectSingleAdapter) answers with this event
        EventBus.getDefault().post(new OnSimpleIdNameEvent("projectSelect", "p1", "项目A"));
        // The text is read straight after posting, so the event must be handled on the posting
        // thread.
        assertEquals("项目A", ((TextView) form.findViewById(R.id.tv_project)).getText().toString());
        assertEquals("无", ((TextView) form.findViewById(R.id.tv_task)).getText().toString());
        shadowOf(form).clickMenuItem(R.id.next_step);
        // With a project set, the next refusal is about the empty item list.
        assertTrue(SignedInSession.await(() -> "请设置报销项".equals(ShadowToast.getTextOfLatestToast())));
        // Neither the money check nor the reimbursement itself was sent; both paths read null.
        assertNull(session.server.get("/api/expense/detailed/checkApprovalMoney"));
        assertNull(session.server.get("/reimburse"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void addsTwoItemsAndAsksForAnEmptyAmount() throws Exception {
        Activity select = SignedInSession.open("gct://approve/create");
        select.findViewById(R.id.reimburse_btn).performClick();
        ReimburseCreateActivity form = (ReimburseCreateActivity) SignedInSession.launch(shadowOf(select).getNextStartedActivity());
        EventBus.getDefault().post(new OnSimpleIdNameEvent("projectSelect", "p1", "项目A"));
        // The amount field's label, used below to match the refusal toast that names it.
        String amountName = form.getString(R.string.amount_name);

        // A null amount leaves the amount field empty, so 确定 is refused with a toast naming that
        // field.
        addItem(form, 0, "出差北京", null);
        // The refused child screen is left as it is; the next addItem starts a new one from the
        // form's add button.
        assertTrue(SignedInSession.await(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains(amountName)));
        addItem(form, 0, "出差北京", "120.5");
        addItem(form, 1, "客户午餐", "80");
        String shown = SignedInSession.text(form);
        // The names of both kinds and both amounts appear on the form.
        assertTrue(shown, shown.contains("差旅费") && shown.contains("餐费") && shown.contains("120.5") && shown.contains("80"));
        // the items take the screen's width, and their total is reached below them
        View items = ((android.view.ViewGroup) form.findViewById(R.id.container)).getChildAt(0);
        // Under the fixed 360dp-wide qualifier, the item container's first child must be as wide
        // as the window's decor view.
        assertEquals(form.getWindow().getDecorView().getWidth(), items.getWidth());
        // The total is 120.5 + 80 = 200.5, shown as 200.50 with two decimals.
        SignedInSession.tap(SignedInSession.withText(form.getWindow().getDecorView(), "200.50"));
    }

    @Test
    public void totalUnderOneYuanKeepsALeadingZero() throws Exception {
        Activity select = SignedInSession.open("gct://approve/create");
        select.findViewById(R.id.reimburse_btn).performClick();
        ReimburseCreateActivity form = (ReimburseCreateActivity) SignedInSession.launch(shadowOf(select).getNextStartedActivity());
        EventBus.getDefault().post(new OnSimpleIdNameEvent("projectSelect", "p1", "项目A"));
        // Kind index 1 (餐费) with an amount of 0.5.
        addItem(form, 1, "咖啡", "0.5");
        // 0.5 is shown as ￥0.50: two decimals and a zero before the point.
        assertTrue(SignedInSession.text(form), SignedInSession.await(() -> SignedInSession.text(form).contains("￥0.50")));
    }

    @Test
    public void itemIsPreviewedEditedAndSaved() throws Exception {
        Activity select = SignedInSession.open("gct://approve/create");
        select.findViewById(R.id.reimburse_btn).performClick();
        ReimburseCreateActivity form = (ReimburseCreateActivity) SignedInSession.launch(shadowOf(select).getNextStartedActivity());
        EventBus.getDefault().post(new OnSimpleIdNameEvent("projectSelect", "p1", "项目A"));
        addItem(form, 0, "出差北京", "120.5");
        addItem(form, 1, "客户午餐", "80");

        // row finds the clickable item that shows both this kind's name and its amount, which sets
        // it apart from the 餐费 row.
        row(form.getWindow().getDecorView(), "差旅费", "120.5").performClick();
        ChildFormPreviewActivity preview = (ChildFormPreviewActivity) SignedInSession.launch(shadowOf(form).getNextStartedActivity());
        assertTrue(SignedInSession.text(preview), SignedInSession.await(() -> SignedInSession.text(preview).contains("出差北京")));

        shadowOf(preview).clickMenuItem(1); // 编辑
        List<View> edits = new ArrayList<>();
        // Polled until two EditTexts are shown, the reason and the amount, once edit mode has made
        // them editable.
        assertTrue(SignedInSession.await(() -> { edits.clear(); collect(preview.getWindow().getDecorView(), EditText.class, edits); return edits.size() == 2; }));
        String amountName = form.getString(R.string.amount_name);
        // Picks the amount by elimination: whichever of the two fields is not in the reason's row.
        EditText amount = (EditText) (isReason(edits.get(0), amountName) ? edits.get(1) : edits.get(0));
        amount.setText("");
        shadowOf(preview).clickMenuItem(2); // 保存
        // The refusal names the amount, and the preview must stay open.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ShadowToast.getTextOfLatestToast().contains(amountName));
        assertFalse(preview.isFinishing());

        amount.setText("150");
        shadowOf(preview).clickMenuItem(2);
        // A valid save finishes the preview at once.
        assertTrue(preview.isFinishing());
        // Runs the main looper's queued work so the changed item reaches the form before its text
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        String shown = SignedInSession.text(form);
        // 120.5 must be gone, replaced by 150, while the 餐费 item's 80 stays.
        assertTrue(shown, shown.contains("150") && shown.contains("80") && !shown.contains("120.5"));
    }

    @Test
    public void pickedProjectAndTaskAreSent() throws Exception {
        Activity select = SignedInSession.open("gct://approve/create");
        select.findViewById(R.id.reimburse_btn).performClick();
        ReimburseCreateActivity form = (ReimburseCreateActivity) SignedInSession.launch(shadowOf(select).getNextStartedActivity());
        EventBus.getDefault().post(new OnSimpleIdNameEvent("projectSelect", "p1", "项目A"));
        // The task event is posted after the project's, because choosing a project resets the task
        // to 无.
        EventBus.getDefault().post(new OnSimpleIdNameEvent("taskSelect", "t1", "任务一"));
        addItem(form, 0, "出差北京", "120.5");

        // With a project, a task and one item, next_step sends the reimbursement instead of
        // refusing it.
        shadowOf(form).clickMenuItem(R.id.next_step);
        assertTrue(SignedInSession.await(() -> session.server.get("/reimburse") != null));
        String sent = session.server.get("/reimburse").toString();
        // Project and task are sent as id and name objects, built from the ids and names of the
        // posted events.
        assertTrue(sent, sent.contains("\"project\":{\"id\":\"p1\",\"name\":\"项目A\"}")
                && sent.contains("\"task\":{\"id\":\"t1\",\"name\":\"任务一\"}"));
    }

    /** The innermost clickable view whose texts hold all the parts. */
    private static View row(View view, String... parts) {
        // Children are searched first, so the deepest matching clickable view wins over its
        // clickable ancestors.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), parts);
                if (found != null) return found;
            }
        }
        // A view without click listeners is never returned itself, though its descendants can
        // still be.
        if (!view.hasOnClickListeners()) return null;
        // The texts are joined with newlines, so one part cannot match across the boundary of two
        // texts.
        String texts = String.join("\n", SignedInSession.texts(view));
        // Every part must be found; a single missing part rejects the view.
        for (String part : parts) if (!texts.contains(part)) return null;
        return view;
    }

    /** Add button → the kind at kindIndex → its fields filled (reason, amount unless null) → 确定 (as the reimbursement's add flow goes). */
    private static void addItem(ReimburseCreateActivity form, int kindIndex, String reason, String amount) throws Exception {
        // A one-element array lets the lambda keep the intent it found.
        Intent[] next = new Intent[1]; // adding is refused until the form's template has come
        assertTrue(SignedInSession.await(() -> {
            form.findViewById(R.id.add_btn).performClick();
            // Each poll clicks add again and reads the next started intent; polling stops once a
            // click has started the child screen.
            return (next[0] = shadowOf(form).getNextStartedActivity()) != null;
        }));
        ReimburseChildCreateActivity child = (ReimburseChildCreateActivity) SignedInSession.launch(next[0]);
        List<View> kinds = new ArrayList<>();
        // The first shown ListView holds the kinds; clicking position kindIndex picks that kind.
        collect(child.getWindow().getDecorView(), ListView.class, kinds);
        ((ListView) kinds.get(0)).performItemClick(null, kindIndex, kindIndex);
        List<View> edits = new ArrayList<>();
        collect(child.getWindow().getDecorView(), EditText.class, edits);
        String amountName = form.getString(R.string.amount_name);
        // Exactly the reason and amount fields must be shown; the screen's text is the failure
        // message.
        assertEquals(SignedInSession.text(child), 2, edits.size());
        // Each field gets the reason or the amount, depending on which label its row shows.
        for (View edit : edits) ((EditText) edit).setText(isReason(edit, amountName) ? reason : amount);
        // Menu item 1 is 确定.
        shadowOf(child).clickMenuItem(1);
        // Runs the main looper's queued work before the caller goes on to read the form.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the field's row (its nearest ancestor naming a field) is the reason's. */
    private static boolean isReason(View edit, String amountName) {
        // Walks up from the field through its ancestors for as long as each parent is a View.
        for (View view = edit; view.getParent() instanceof View; view = (View) view.getParent()) {
            String texts = String.join("\n", SignedInSession.texts(view));
            boolean reason = texts.contains("事由");
            // The first ancestor whose texts hold exactly one of the two labels decides: 事由 alone
            // means the reason, the amount label alone means not. Ancestors holding both labels or
            // neither are passed over.
            if (reason != texts.contains(amountName)) return reason;
        }
        // No ancestor told the two labels apart, so the field is treated as the amount.
        return false;
    }

    private static void collect(View view, Class<?> type, List<View> found) {
        // Only shown views are collected, so hidden views of the requested type are not counted.
        if (type.isInstance(view) && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
