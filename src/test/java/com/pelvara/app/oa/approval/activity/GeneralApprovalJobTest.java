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

/** gct://approve/createbytype?type=general: the form built from the type's elements, checked, then sent. */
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
        assertTrue(SignedInSession.await(() -> { fields.clear(); collect(activity.getForm(), fields); return fields.size() == 2; }));

        fields.get(0).setText("购买显示器");
        shadowOf(activity).clickMenuItem(1);
        assertEquals("\"申请理由\"" + activity.getString(R.string.eleent_required_msg), ShadowToast.getTextOfLatestToast());
        assertNull(server.get("/general"));

        fields.get(1).setText("旧显示器损坏");
        shadowOf(activity).clickMenuItem(1);
        assertTrue(SignedInSession.await(() -> server.get("/general") != null));
        String sent = server.get("/general").toString();
        assertTrue(sent, sent.contains("购买显示器") && sent.contains("旧显示器损坏"));
    }

    private static void collect(View view, List<EditText> out) {
        if (view instanceof EditText) out.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
