package com.pelvara.app.oa.approval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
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

/**
 * A radio field of a general approval form: empty, the form refuses to send it; tapped, it opens GeneralSelectActivity
 * listing the template's options; the option picked comes back to the form (SelectEvent) and is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalSelectJobTest {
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
    public void radioOptionIsPickedInGeneralSelectAndSent() throws Exception {
        SignedInSession.put(server, "/options/seal", "{\"id\":\"f3\",\"name\":\"用印申请\",\"type\":\"seal\",\"children\":["
                + "{\"id\":\"e1\",\"key\":\"kind\",\"name\":\"印章类型\",\"type\":\"radio\",\"properties\":{\"required\":true,"
                + "\"items\":[{\"value\":\"公章\"},{\"value\":\"合同章\"},{\"value\":\"财务章\"}]}}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneralApprovalActivity.class)
                .putExtra(GeneralApprovalActivity.EXTRA_TYPE, "seal");
        GeneralApprovalActivity activity = SignedInSession.launch(GeneralApprovalActivity.class, intent);
        assertTrue(SignedInSession.await(() -> activity.getForm().containsKey("e1")));

        shadowOf(activity).clickMenuItem(1);
        assertEquals("\"印章类型\"" + activity.getString(R.string.eleent_required_msg), ShadowToast.getTextOfLatestToast());
        assertNull(server.get("/seal"));

        activity.getForm().getElementByKey("e1").getView2().performClick();
        Intent select = shadowOf(activity).getNextStartedActivity();
        assertEquals(GeneralSelectActivity.class.getName(), select.getComponent().getClassName());
        GeneralSelectActivity picker = SignedInSession.launch(GeneralSelectActivity.class, select);
        ListView list = picker.findViewById(R.id.list_view);
        shadowOf(list).populateItems();
        String shown = SignedInSession.texts(list).toString();
        assertTrue(shown, shown.contains("公章") && shown.contains("合同章") && shown.contains("财务章"));
        ((ViewGroup) list.getChildAt(1)).getChildAt(0).performClick();
        assertTrue(picker.isFinishing());

        assertTrue(SignedInSession.await(() -> SignedInSession.texts(activity.getForm()).contains("合同章")));
        shadowOf(activity).clickMenuItem(1);
        assertTrue(SignedInSession.await(() -> server.get("/seal") != null));
        String sent = server.get("/seal").toString();
        assertTrue(sent, sent.contains("\"e1\":1"));
    }
}
