/*
 * Launches the pay-plan form for a contract, checks the fields it fills in, then submits it twice.
 * The first submit keeps the stage the form proposes and must be refused locally with nothing
 * posted. The second uses a valid stage, and its body is read back from the stubbed server.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A new pay plan of a contract (CrmPayPlanActivity's create form; nothing in the app starts it, so it is opened through
 * its own buildIntent(context, contractId, customerName, stage)): the form takes the customer, the next stage and the
 * signed-in owner, refuses a stage beyond 30, and posts the plan to contract/plan/create.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmPayPlanCreateJobTest {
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
    public void createsThePlanAfterRefusingAStageBeyondThirty() throws Exception {
        // The current stage passed in is 30, so the form proposes 31, the first number outside the
        // allowed 1 to 30.
        Activity form = SignedInSession.launch(CrmPayPlanActivity.class,
                CrmPayPlanActivity.buildIntent(RuntimeEnvironment.getApplication(), 9L, "Northwind Ltd", 30));
        assertEquals("添加回款计划", form.getTitle().toString());
        CrmCustomEditText stage = form.findViewById(R.id.et_number);
        assertEquals("Northwind Ltd", ((CrmCustomSelectItemView) form.findViewById(R.id.item_customer)).getContent());
        // The proposed stage is the one passed in plus one: 30 + 1 = 31.
        assertEquals("31", stage.getContent());
        // The owner field starts with the signed-in user's name.
        assertEquals("Li Lei", ((CrmCustomSelectItemView) form.findViewById(R.id.et_response_person)).getContent());
        ((CrmCustomEditText) form.findViewById(R.id.et_should_get)).setText("123456.5");
        ((CrmCustomEditText) form.findViewById(R.id.et_desc)).setText("Second instalment");

        shadowOf(form).clickMenuItem(R.id.tv_right);
        assertEquals("期数必须在1-30之间", ShadowToast.getTextOfLatestToast());
        // A condition that never turns true makes await wait its full time, giving a post that
        // should not happen the chance to appear before its absence is asserted.
        SignedInSession.await(() -> false);
        assertNull(session.server.get("contract/plan/create"));

        stage.setText("2");
        shadowOf(form).clickMenuItem(R.id.tv_right);
        // Polled, since the success toast only shows once the post has completed.
        assertTrue(SignedInSession.await(() -> "新增回款计划成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(form.isFinishing());
        JsonObject sent = session.server.get("contract/plan/create").getAsJsonObject();
        assertEquals(9, sent.get("contractId").getAsLong());
        assertEquals(2, sent.get("stage").getAsInt());
        // A delta of 0.001 absorbs double rounding in the posted amount.
        assertEquals(123456.5, sent.get("receivable").getAsDouble(), 0.001);
        // The owner is posted as a string id, not as the name the form shows.
        assertEquals("7", sent.get("owner").getAsString());
        assertEquals("Second instalment", sent.get("description").getAsString());
    }
}
