package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * gct://crm/opportunity/create: CrmDeepLinkActivity fetches opportunity/create/pre and opens the new-opportunity form
 * with its custom fields, the level options of its field rules and the lowest stage of its progress; an amount with
 * three decimals is refused, and the opportunity is posted to opportunity/create.
 */
@RunWith(RobolectricTestRunner.class)
public class OpportunityCreateJobTest {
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
    public void createsAnOpportunityAfterRefusingThreeDecimals() throws Exception {
        session.put("opportunity/create/pre", "{\"customFieldView\":[{\"id\":1,\"type\":1,\"name\":\"Budget owner\"},{\"id\":2,\"type\":1,\"name\":\"Competitor\"}],"
                + "\"progressView\":[{\"id\":3,\"progressStageItem\":[{\"id\":32,\"stageName\":\"Proposal\",\"order\":2},{\"id\":31,\"stageName\":\"Contact\",\"order\":1}]}],"
                + "\"fieldRule\":{\"items\":[{\"field\":\"level\",\"options\":[{\"id\":1,\"name\":\"Key\"},{\"id\":2,\"name\":\"Normal\"}]}]}}");
        Activity deepLink = SignedInSession.open("gct://crm/opportunity/create");
        assertEquals(CrmDeepLinkActivity.class, deepLink.getClass());
        Intent[] next = new Intent[1];
        assertTrue(SignedInSession.await(() -> deepLink.isFinishing() && (next[0] = shadowOf(deepLink).getNextStartedActivity()) != null));
        Activity form = SignedInSession.launch(next[0]);
        assertEquals(CrmOpportunityActivity.class, form.getClass());
        assertEquals("添加商机", form.getTitle().toString());
        String shown = SignedInSession.text(form);
        assertTrue(shown, shown.contains("Budget owner") && shown.contains("Competitor"));

        form.findViewById(R.id.item_level).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(CrmDictsActivity.class.getName(), pick.getComponent().getClassName());
        Activity levels = SignedInSession.launch(pick);
        ListView list = levels.findViewById(R.id.customer_select_listView);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        assertEquals("Normal", ((CrmCustomSelectItemView) form.findViewById(R.id.item_level)).getContent());

        ((CrmCustomEditText) form.findViewById(R.id.et_name)).setText("Fleet renewal");
        CrmCustomEditText amount = form.findViewById(R.id.et_amount);
        amount.setText("1200.505");
        shadowOf(form).clickMenuItem(R.id.tv_right);
        assertEquals("商机成交金额小数位不能超过2位", ShadowToast.getTextOfLatestToast());
        SignedInSession.await(() -> false);
        assertNull(session.server.get("opportunity/create"));

        amount.setText("1200.5");
        Thread.sleep(600); // one save per 500 ms
        shadowOf(form).clickMenuItem(R.id.tv_right);
        assertTrue(SignedInSession.await(() -> "创建商机成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(form.isFinishing());
        JsonObject sent = session.server.get("opportunity/create").getAsJsonObject();
        assertEquals("Fleet renewal", sent.get("name").getAsString());
        assertEquals("1200.5", sent.get("expectedAmount").getAsString());
        assertEquals(2, sent.get("level").getAsInt());
        assertEquals(3, sent.get("progressId").getAsInt());
        assertEquals(31, sent.get("stageId").getAsInt());
    }
}
