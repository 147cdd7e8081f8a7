/*
 * Drives the re-edit path against a stubbed detail. The detail screen is opened with the same
 * extras the list uses, and the test waits for the re_edit toolbar item and clicks it. The intent
 * that click starts is launched as ReeditApprovalActivity. collect gathers the form's text fields
 * in view order, and the test checks their values and input types. It then empties one required
 * field to see the save refused, and saves a filled value. Each test gets a fresh SignedInSession
 * from setUp, which tearDown stops.
 */
package com.pelvara.app.oa.approval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * An approver of a processing approval with editable fields gets "重新编辑" in its detail: the form filled with the
 * approval's values (only the elements the approval marks editable can be changed), which refuses an emptied required
 * field and saves the edit (PUT {type}/{id}).
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalReeditJobTest {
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
    public void approverReeditsTheFields() throws Exception {
        // Approver "7" has a pending review (result "0"). e1 and e2 are editable and required; e3
        // is shown but cannot be edited.
        session.put("/general/a2", "{\"id\":\"a2\",\"type\":\"general\",\"title\":\"采购审批\",\"status\":\"2\","
                + "\"owner\":\"u2\",\"approver\":\"7\",\"reviews\":[{\"result\":\"0\",\"flowIndex\":0}],\"ownerInfo\":{\"id\":\"u2\",\"name\":\"李四\"},\"categories\":[{\"id\":\"f1\","
                + "\"name\":\"通用审批\",\"type\":\"general\",\"children\":["
                + "{\"id\":\"e1\",\"key\":\"subject\",\"name\":\"申请事项\",\"type\":\"string\",\"editable\":true,\"properties\":{\"required\":true},\"value\":\"购买显示器\"},"
                + "{\"id\":\"e2\",\"key\":\"reason\",\"name\":\"申请理由\",\"type\":\"text\",\"editable\":true,\"properties\":{\"required\":true},\"value\":\"旧显示器损坏\"},"
                + "{\"id\":\"e3\",\"key\":\"supplier\",\"name\":\"供应商\",\"type\":\"string\",\"editable\":false,\"properties\":{},\"value\":\"华星电子\"}]}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApprovalDetailActivity.class)
                .putExtra("id", "a2").putExtra("type", "general").putExtra("_intent_detail_type", 2);
        ApprovalDetailActivity detail = SignedInSession.launch(ApprovalDetailActivity.class, intent);
        // Waits for a field value, not just the title, so the form's categories have been bound;
        // the screen's text serves as the failure message.
        assertTrue(SignedInSession.text(detail), SignedInSession.await(() -> SignedInSession.text(detail).contains("旧显示器损坏")));
        Menu menu = ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu();
        // The item can appear only once the detail has loaded, so the test polls for both its
        // presence and its visibility.
        assertTrue(SignedInSession.await(() -> menu.findItem(R.id.re_edit) != null && menu.findItem(R.id.re_edit).isVisible()));

        shadowOf(detail).clickMenuItem(R.id.re_edit);
        // Robolectric only records the started intent, so the re-edit screen is launched from it
        // by hand.
        ReeditApprovalActivity reedit = SignedInSession.launch(ReeditApprovalActivity.class, shadowOf(detail).getNextStartedActivity());
        List<EditText> fields = new ArrayList<>();
        collect(reedit.getForm(), fields);
        // There are three EditTexts in view order: e1, e2, then the read-only e3, following the
        // stub's children.
        assertEquals(3, fields.size());
        assertTrue(fields.get(0).getInputType() != InputType.TYPE_NULL && fields.get(1).getInputType() != InputType.TYPE_NULL);
        // 供应商 is not editable: shown, but it takes no input
        assertEquals("华星电子", fields.get(2).getText().toString());
        // A non-editable element still shows its value but has input type TYPE_NULL, so it takes
        // no typing.
        assertEquals(InputType.TYPE_NULL, fields.get(2).getInputType());
        assertEquals("购买显示器", fields.get(0).getText().toString());
        assertEquals("旧显示器损坏", fields.get(1).getText().toString());

        fields.get(0).setText("");
        // Menu item id 1 is the save action on this screen.
        shadowOf(reedit).clickMenuItem(1);
        // The toast is the element's name in double quotes, followed by the required-field
        // message.
        assertEquals("\"申请事项\"" + reedit.getString(R.string.eleent_required_msg), ShadowToast.getTextOfLatestToast());
        fields.get(0).setText("购买两台显示器");
        shadowOf(reedit).clickMenuItem(1);
        // Finishing is awaited as the sign that the save completed; the success toast is checked
        // only after it.
        assertTrue(SignedInSession.await(reedit::isFinishing));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The body is read from the same path the stub was put on, and the stub already holds
        // 旧显示器损坏. Only the changed e1 value proves that the edit was sent.
        String sent = session.server.get("/general/a2").toString();
        assertTrue(sent, sent.contains("购买两台显示器") && sent.contains("旧显示器损坏"));
    }

    /**
     * Depth-first, pre-order walk that appends every EditText it meets, so list indexes follow
     * layout order.
     */
    private static void collect(View view, List<EditText> out) {
        if (view instanceof EditText) out.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
