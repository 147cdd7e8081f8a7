/*
 * Exercises GeneralApprovalActivity for three template types, each stubbed at /options/{type},
 * with the submission expected at /{type}. Each test launches the activity with EXTRA_TYPE and
 * waits for the form to be built. It taps menu item 1 while a required field is empty, and checks
 * both the refusal toast and that nothing reached /{type}. It then supplies the value and waits
 * for the sent body. collect gathers the form's EditTexts, while keyed elements are reached
 * through the form's getElementByKey.
 */
package com.pelvara.app.oa.approval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.stubs.RestServer;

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
 * gct://approve/createbytype?type=general: the form built from the type's elements, checked, then sent; a template
 * holding an amount, a date and a cascade; a radio field picked in GeneralSelectActivity and sent.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralApprovalJobTest {
    private RestServer server;

    @Before
    public void setUp() throws Exception {
        server = new SignedInSession().server;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void emptyRequiredFieldIsRefusedThenFormIsSent() throws Exception {
        SignedInSession.put(server, "/options/general", "{\"id\":\"f1\",\"name\":\"通用审批\",\"type\":\"general\",\"children\":["
                + "{\"id\":\"e1\",\"key\":\"subject\",\"name\":\"申请事项\",\"type\":\"string\",\"properties\":{\"required\":true}},"
                + "{\"id\":\"e2\",\"key\":\"reason\",\"name\":\"申请理由\",\"type\":\"text\",\"properties\":{\"required\":true}}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneralApprovalActivity.class)
                .putExtra(GeneralApprovalActivity.EXTRA_TYPE, "general");
        GeneralApprovalActivity activity = SignedInSession.launch(GeneralApprovalActivity.class, intent);
        List<EditText> fields = new ArrayList<>();
        // The list is cleared on every poll, so a retry does not add the same fields twice.
        assertTrue(SignedInSession.await(() -> { fields.clear(); collect(activity.getForm(), fields); return fields.size() == 2; }));

        // Only 申请事项 is filled, which leaves 申请理由 as the empty required field the refusal must
        // name.
        fields.get(0).setText("购买显示器");
        shadowOf(activity).clickMenuItem(1);
        assertEquals("\"申请理由\"" + activity.getString(R.string.eleent_required_msg), ShadowToast.getTextOfLatestToast());
        // The tests read server.get as what the app sent to that path; null here means the refusal
        // stopped the send.
        assertNull(server.get("/general"));

        fields.get(1).setText("旧显示器损坏");
        shadowOf(activity).clickMenuItem(1);
        assertTrue(SignedInSession.await(() -> server.get("/general") != null));
        String sent = server.get("/general").toString();
        // Both typed values must appear in the sent body.
        assertTrue(sent, sent.contains("购买显示器") && sent.contains("旧显示器损坏"));
    }

    @Test
    public void amountDateAndCascadeAreCheckedAndSent() throws Exception {
        // The date already holds a value and the cascade already holds a chosen node, so the
        // amount is the only empty required element.
        SignedInSession.put(server, "/options/purchase", "{\"id\":\"f2\",\"name\":\"采购申请\",\"type\":\"purchase\",\"children\":["
                + "{\"id\":\"e1\",\"key\":\"money\",\"name\":\"金额\",\"type\":\"amount\",\"properties\":{\"required\":true}},"
                + "{\"id\":\"e2\",\"key\":\"day\",\"name\":\"到货日期\",\"type\":\"date\",\"value\":\"1700000000000\",\"properties\":{\"required\":true}},"
                + "{\"id\":\"e3\",\"key\":\"area\",\"name\":\"区域\",\"type\":\"cascade\",\"properties\":{\"required\":true},"
                + "\"value\":{\"id\":\"c1\",\"name\":\"北京市\",\"children\":[{\"id\":\"c2\",\"name\":\"朝阳区\",\"children\":[]}]}}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneralApprovalActivity.class)
                .putExtra(GeneralApprovalActivity.EXTRA_TYPE, "purchase");
        GeneralApprovalActivity activity = SignedInSession.launch(GeneralApprovalActivity.class, intent);
        List<EditText> fields = new ArrayList<>();
        // There is exactly one EditText, the amount; the date and cascade elements are shown
        // without one.
        assertTrue(SignedInSession.await(() -> { fields.clear(); collect(activity.getForm(), fields); return fields.size() == 1; }));
        // The labels of all three elements are checked through the form's texts, even though only
        // one element takes typing.
        String shown = SignedInSession.texts(activity.getForm()).toString();
        assertTrue(shown, shown.contains("金额") && shown.contains("到货日期") && shown.contains("区域"));

        shadowOf(activity).clickMenuItem(1);
        // The refusal names the amount, because the date and the cascade already have values.
        assertEquals("\"金额\"" + activity.getString(R.string.eleent_required_msg), ShadowToast.getTextOfLatestToast());
        assertNull(server.get("/purchase"));

        fields.get(0).setText("1280.5");
        shadowOf(activity).clickMenuItem(1);
        assertTrue(SignedInSession.await(() -> server.get("/purchase") != null));
        String sent = server.get("/purchase").toString();
        // The body must carry the typed amount, the date as its stubbed millisecond value, and the
        // name of the deepest chosen cascade node.
        assertTrue(sent, sent.contains("1280.5") && sent.contains("1700000000000") && sent.contains("朝阳区"));
    }

    @Test
    public void radioOptionIsPickedInGeneralSelectAndSent() throws Exception {
        // A radio element with three items and no value, so the first submit is refused.
        SignedInSession.put(server, "/options/seal", "{\"id\":\"f3\",\"name\":\"用印申请\",\"type\":\"seal\",\"children\":["
                + "{\"id\":\"e1\",\"key\":\"kind\",\"name\":\"印章类型\",\"type\":\"radio\",\"properties\":{\"required\":true,"
                + "\"items\":[{\"value\":\"公章\"},{\"value\":\"合同章\"},{\"value\":\"财务章\"}]}}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneralApprovalActivity.class)
                .putExtra(GeneralApprovalActivity.EXTRA_TYPE, "seal");
        GeneralApprovalActivity activity = SignedInSession.launch(GeneralApprovalActivity.class, intent);
        // The form has no EditTexts to count here, so containsKey on the element id shows that the
        // form has been built.
        assertTrue(SignedInSession.await(() -> activity.getForm().containsKey("e1")));

        shadowOf(activity).clickMenuItem(1);
        assertEquals("\"印章类型\"" + activity.getString(R.string.eleent_required_msg), ShadowToast.getTextOfLatestToast());
        assertNull(server.get("/seal"));

        // Clicking the element's view starts GeneralSelectActivity. Robolectric only records that
        // intent, so it is launched by hand below.
        activity.getForm().getElementByKey("e1").getView().performClick();
        Intent select = shadowOf(activity).getNextStartedActivity();
        assertEquals(GeneralSelectActivity.class.getName(), select.getComponent().getClassName());
        GeneralSelectActivity picker = SignedInSession.launch(GeneralSelectActivity.class, select);
        ListView list = picker.findViewById(R.id.list_view);
        // populateItems makes the ListView create its rows so they can be read and clicked.
        shadowOf(list).populateItems();
        String shown = SignedInSession.texts(list).toString();
        assertTrue(shown, shown.contains("公章") && shown.contains("合同章") && shown.contains("财务章"));
        ((ViewGroup) list.getChildAt(1)).getChildAt(0).performClick();
        // Picking a row finishes the picker straight away; the choice shows in the form only
        // later, so it is awaited.
        assertTrue(picker.isFinishing());

        assertTrue(SignedInSession.await(() -> SignedInSession.texts(activity.getForm()).contains("合同章")));
        shadowOf(activity).clickMenuItem(1);
        assertTrue(SignedInSession.await(() -> server.get("/seal") != null));
        String sent = server.get("/seal").toString();
        // Row 1 (合同章) is sent as its index: e1 is 1 in the body, not the item's text.
        assertTrue(sent, sent.contains("\"e1\":1"));
    }

    /**
     * Depth-first, pre-order walk that appends every EditText, so indexes follow layout order.
     */
    private static void collect(View view, List<EditText> out) {
        if (view instanceof EditText) out.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
