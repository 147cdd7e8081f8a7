package com.pelvara.app.oa.approval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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
 * A general approval form whose template holds an amount, a date and a cascade: the empty required amount is
 * refused with the form's toast and nothing is sent; once typed, the body carries all three values.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalFormElementsJobTest {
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
    public void amountDateAndCascadeAreCheckedAndSent() throws Exception {
        SignedInSession.put(server, "/options/purchase", "{\"id\":\"f2\",\"name\":\"采购申请\",\"type\":\"purchase\",\"children\":["
                + "{\"id\":\"e1\",\"key\":\"money\",\"name\":\"金额\",\"type\":\"amount\",\"properties\":{\"required\":true}},"
                + "{\"id\":\"e2\",\"key\":\"day\",\"name\":\"到货日期\",\"type\":\"date\",\"value\":\"1700000000000\",\"properties\":{\"required\":true}},"
                + "{\"id\":\"e3\",\"key\":\"area\",\"name\":\"区域\",\"type\":\"cascade\",\"properties\":{\"required\":true},"
                + "\"value\":{\"id\":\"c1\",\"name\":\"北京市\",\"children\":[{\"id\":\"c2\",\"name\":\"朝阳区\",\"children\":[]}]}}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneralApprovalActivity.class)
                .putExtra(GeneralApprovalActivity.EXTRA_TYPE, "purchase");
        GeneralApprovalActivity activity = SignedInSession.launch(GeneralApprovalActivity.class, intent);
        List<EditText> fields = new ArrayList<>();
        assertTrue(SignedInSession.await(() -> { fields.clear(); collect(activity.getForm(), fields); return fields.size() == 1; }));
        String shown = SignedInSession.texts(activity.getForm()).toString();
        assertTrue(shown, shown.contains("金额") && shown.contains("到货日期") && shown.contains("区域"));

        shadowOf(activity).clickMenuItem(1);
        assertEquals("\"金额\"" + activity.getString(R.string.eleent_required_msg), ShadowToast.getTextOfLatestToast());
        assertNull(server.get("/purchase"));

        fields.get(0).setText("1280.5");
        shadowOf(activity).clickMenuItem(1);
        assertTrue(SignedInSession.await(() -> server.get("/purchase") != null));
        String sent = server.get("/purchase").toString();
        assertTrue(sent, sent.contains("1280.5") && sent.contains("1700000000000") && sent.contains("朝阳区"));
    }

    private static void collect(View view, List<EditText> out) {
        if (view instanceof EditText) out.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
