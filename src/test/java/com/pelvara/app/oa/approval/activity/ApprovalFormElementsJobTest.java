/*
 * Opens new approval forms through the create-by-type link and drives their fields as a user
 * would, against per-test fake server replies. The first test defines a required multiple-choice
 * field and a required child form, sends with menu item 1 after each step, and checks the toast
 * and that nothing reaches "/trip" until both have values; it then checks that the posted body
 * carries the typed cities and the chosen options' positions. The second defines a number field
 * and an expression that reads it, types a number and waits for the computed result.
 */
package com.pelvara.app.oa.approval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.approval.element.ChildFormExpandableElement;
import com.pelvara.app.oa.approval.form.InnerForm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * gct://approve/createbytype?type=trip: a multiple-choice field ("checkbox", CheckBoxElement) picked in
 * GeneralSelectActivity and a child form ("subform", ChildFormExpandableElement) whose rows are added with its add
 * button; each refuses to be sent empty ("required"), then both are sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalFormElementsJobTest {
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
    public void checkboxOptionsAndChildRowsAreCheckedAndSent() throws Exception {
        // e1 is a required multiple-choice field with three options; e2 is a required child form
        // whose single row template holds one text field, c1.
        session.put("/options/trip", "{\"id\":\"f8\",\"name\":\"出差申请\",\"type\":\"trip\",\"children\":["
                + "{\"id\":\"e1\",\"key\":\"ways\",\"name\":\"出行方式\",\"type\":\"checkbox\",\"properties\":{\"required\":true,"
                + "\"items\":[{\"value\":\"飞机\"},{\"value\":\"火车\"},{\"value\":\"汽车\"}]}},"
                + "{\"id\":\"e2\",\"key\":\"stops\",\"name\":\"行程\",\"type\":\"subform\",\"properties\":{\"required\":true},"
                + "\"children\":[{\"id\":\"row\",\"name\":\"行程\",\"children\":["
                + "{\"id\":\"c1\",\"key\":\"city\",\"name\":\"城市\",\"type\":\"string\"}]}]}]}");
        GeneralApprovalActivity form = (GeneralApprovalActivity) SignedInSession.open("gct://approve/createbytype?type=trip");
        // Waits until e1 is built and the child form's add button exists, since the form is built
        // after its definition loads.
        assertTrue(SignedInSession.await(() -> form.getForm().containsKey("e1") && form.getForm().findViewById(R.id.add_btn) != null));

        // Menu item 1 sends; with e1 empty the toast is the field name in quotes followed by the
        // required message, and no body is stored.
        shadowOf(form).clickMenuItem(1);
        assertEquals("\"出行方式\"" + form.getString(R.string.eleent_required_msg), ShadowToast.getTextOfLatestToast());
        assertNull(session.server.get("/trip"));

        // Tapping the field's view starts the option picker.
        form.getForm().getElementByKey("e1").getView().performClick();
        GeneralSelectActivity picker = (GeneralSelectActivity) SignedInSession.launch(shadowOf(form).getNextStartedActivity());
        ListView list = picker.findViewById(R.id.list_view);
        // Lays the adapter's rows into the list so getChildAt returns them below.
        shadowOf(list).populateItems();
        String shown = SignedInSession.texts(list).toString();
        assertTrue(shown, shown.contains("飞机") && shown.contains("火车") && shown.contains("汽车"));
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        ((ViewGroup) list.getChildAt(2)).getChildAt(0).performClick();
        assertFalse(picker.isFinishing()); // a multiple choice waits for 确定
        // Confirms the two ticks and closes the picker.
        shadowOf(picker).clickMenuItem(1);
        assertTrue(picker.isFinishing());
        // Options 0 and 2 were ticked; the field shows their values joined by "、".
        assertTrue(SignedInSession.await(() -> SignedInSession.texts(form.getForm()).contains("飞机、汽车")));

        // e1 now has a value, so the send stops at the empty child form instead; the toast is
        // awaited because it may come later.
        shadowOf(form).clickMenuItem(1);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                SignedInSession.await(() -> "请添加行程".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(session.server.get("/trip"));

        ChildFormExpandableElement stops = (ChildFormExpandableElement) form.getForm().getElementByKey("stops");
        View add = form.getForm().findViewById(R.id.add_btn);
        // Each tap adds one row, so two taps give two row forms in the element's value map.
        add.performClick();
        add.performClick();
        assertEquals(2, stops.getValue().size());
        String[] cities = {"北京", "上海"};
        int i = 0;
        // Cities go to rows in the map's iteration order; each row holds a single EditText.
        for (InnerForm row : stops.getValue().values()) {
            List<EditText> edits = new ArrayList<>();
            collect(row, edits);
            edits.get(0).setText(cities[i++]);
        }
        shadowOf(form).clickMenuItem(1);
        assertTrue(SignedInSession.await(() -> session.server.get("/trip") != null));
        String sent = session.server.get("/trip").toString();
        // "index" 0 and 2 are the ticked options' positions, so the body must record both choices
        // as well as both cities.
        assertTrue(sent, sent.contains("北京") && sent.contains("上海") && sent.contains("\"index\":0") && sent.contains("\"index\":2"));
    }

    @Test
    public void aFormulaWithAFractionComputesFromTheTypedNumber() throws Exception {
        // price sits at position ["1","1"]; the expression's postfix rpn names it by "1,1" and
        // multiplies by 0.5, so typing 300 gives 300 × 0.5 = 150.
        session.put("/options/buy", "{\"id\":\"f9\",\"name\":\"采购申请\",\"type\":\"buy\",\"children\":["
                + "{\"id\":\"e1\",\"key\":\"price\",\"name\":\"单价\",\"type\":\"number\",\"properties\":{\"position\":[\"1\",\"1\"]}},"
                + "{\"id\":\"e2\",\"key\":\"half\",\"name\":\"半价\",\"type\":\"expression\","
                + "\"properties\":{\"rpn\":[\"1,1\",\"0.5\",\"*\"]}}]}");
        GeneralApprovalActivity form = (GeneralApprovalActivity) SignedInSession.open("gct://approve/createbytype?type=buy");
        assertTrue(SignedInSession.await(() -> form.getForm().containsKey("e1") && form.getForm().containsKey("e2")));
        List<EditText> edits = new ArrayList<>();
        collect(form.getForm(), edits);
        // The number field is the form's first EditText.
        edits.get(0).setText("300");
        assertTrue(SignedInSession.texts(form.getForm()).toString(),
                SignedInSession.await(() -> SignedInSession.texts(form.getForm()).toString().contains("150")));
    }

    /**
     * Depth-first, parent before children, so EditTexts come out in view-tree order.
     */
    private static void collect(View view, List<EditText> out) {
        if (view instanceof EditText) out.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
